/*
 * Sends stored crash reports to a configured HTTP endpoint and deletes each one once it is
 * handled. Sending is rate-limited by a burst window: each window allows a configured number of
 * sends. The window start, the remaining count and an alarm flag are loaded from the store in
 * onCreate and written back in onDestroy, so the limits carry across service instances. Server
 * errors and I/O failures are retried with a doubling sleep up to a configured attempt count.
 * Other failures drop the report. If reports remain after a pass, a single RTC alarm restarts the
 * service with restartAction once the window length has passed.
 */
package com.google.android.gms.crash.internal.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.common.annotation.KeepName;
import com.google.android.gms.dynamic.zzd;
import com.google.android.gms.dynamic.zze;
import com.google.android.gms.internal.zzpg;
import com.google.android.gms.internal.zzpi;
import com.google.android.gms.internal.zzpj;
import com.google.android.gms.internal.zzpk;
import com.google.android.gms.internal.zzpl;
import com.google.android.gms.internal.zzpn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

@KeepName
public class CrashSenderServiceImpl extends zzpg.zza {
    private static final String LOG_TAG = CrashSenderServiceImpl.class.getSimpleName();
    private static final String className = CrashSenderService.class.getName();
    /**
     * Action used only by the restart alarm; onHandleIntent clears the alarm flag when it arrives.
     */
    private static final String restartAction = className + ".RESTARTSERVICE";
    private static Random random = new Random();

    /**
     * -1 means no burst window has started yet.
     */
    private long burstStartTime = -1;
    /**
     * Number of sends still allowed in the current burst window.
     */
    private int burstSize = -1;
    /**
     * Set to 1 while a restart alarm is outstanding, so at most one alarm is set at a time.
     */
    private int alarmPending = 0;
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private Service service;
    private zzpl dbHelper;
    private zzpj crashStore;

    public CrashSenderServiceImpl() {
        Log.i(LOG_TAG, CrashSenderServiceImpl.class.getSimpleName() + " created by ClassLoader " + this.getClass().getClassLoader());
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. For example, byte 0xA7 gives
     * v = 167, 167 >>> 4 = 10 gives 'A', and 167 & 0x0F = 7 gives '7', so the result is "A7".
     * Masking with 0xFF turns -1 into 255, which gives "FF".
     */
    public static String bytesToStringUppercase(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        int j = 0;
        for (int i = 0; i < bytes.length; ++i) {
            v = bytes[i] & 0xFF;
            hexChars[j++] = HEX_DIGITS[v >>> 4];
            hexChars[j++] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static double randomDouble(double min, double max) {
        // nextDouble is in [0, 1), so the result lies in [min, max).
        return min + (max - min) * random.nextDouble();
    }

    /**
     * Gzips the given bytes onto the connection and classifies the outcome. A 2xx response returns
     * normally, a 5xx response or any IOException throws TransientSendException, and any other
     * status throws ReportRejectedException. Neither exception is an IOException, so both pass
     * through the outer catch unchanged.
     */
    private void sendPayload(byte[] zippedData, String apiKey) throws ReportRejectedException, TransientSendException {
        Log.d(LOG_TAG, "Sending payload size=" + zippedData.length);
        try {
            String encodedApiKey = URLEncoder.encode(apiKey, "UTF-8");
            // Keeps only the part before the first '?' so the key is the only query parameter
            // added. For example, "a/b?x=1" becomes "a/b".
            String gaeEndpoint = zzpi.zzaqB.get().split("\\?")[0];
            URL url = new URL(gaeEndpoint + "?key=" + encodedApiKey + "&alt=json");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            String packageName = service.getApplicationContext().getApplicationInfo().packageName;
            urlConnection.setRequestProperty("X-Android-Package", packageName);
            try {
                // The SHA1 fingerprint of the first signing certificate goes out as uppercase hex.
                // If it cannot be obtained, the failure is only logged and the request is sent
                // without this header.
                PackageInfo packInfo = service.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                byte[] rawCert = packInfo.signatures[0].toByteArray();
                MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                byte[] certFingerprint = sha1.digest(rawCert);
                String androidCert = bytesToStringUppercase(certFingerprint);
                urlConnection.setRequestProperty("X-Android-Cert", androidCert);
            } catch (Exception e) {
                Log.d(LOG_TAG, "Unable to get Android certificate of application");
            }
            urlConnection.setRequestProperty("Content-Type", "application/x-protobuf");
            urlConnection.setRequestProperty("Content-Encoding", "gzip");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            GZIPOutputStream gzipStream = new GZIPOutputStream(urlConnection.getOutputStream());
            gzipStream.write(zippedData);
            gzipStream.flush();
            gzipStream.close();
            int resCode = urlConnection.getResponseCode();
            Log.d(LOG_TAG, "Response code: " + resCode);
            // Integer division groups status codes by class: 201 gives 2, 503 gives 5 and 404
            // gives 4, which falls to the default case.
            switch (resCode / 100) {
                case 2:
                    // HTTP status code 2XX is the desired response
                    Log.d(LOG_TAG, "Report sent");
                    break;
                case 5:
                    // HTTP status code 5XX is a server error, so try again later
                    throw new TransientSendException("Server failure: " + urlConnection.getHeaderField(0));
                default:
                    // Any other status: the report is rejected and not retried
                    String errMsg = "";
                    ByteArrayOutputStream msgBytes;
                    // Uses the declared length as the buffer's initial size when positive,
                    // otherwise 512 bytes.
                    int contentLength = urlConnection.getContentLength();
                    if (contentLength > 0) {
                        msgBytes = new ByteArrayOutputStream(contentLength);
                    } else {
                        msgBytes = new ByteArrayOutputStream(512);
                    }
                    byte[] buf = new byte[4096];
                    InputStream is = urlConnection.getErrorStream();
                    int ret;
                    // Reads the error body in 4096-byte chunks until read returns 0 or -1.
                    while ((ret = is.read(buf, 0, buf.length)) > 0) {
                        msgBytes.write(buf, 0, ret);
                    }
                    msgBytes.close();
                    String encoding = "";
                    // Takes the charset parameter if present. For example, "application/json;
                    // charset=ISO-8859-1" gives "ISO-8859-1". The default is UTF-8.
                    String[] contentTypeParams = urlConnection.getContentType().split(";");
                    for (String item : contentTypeParams) {
                        String param = item.trim();
                        if (param.startsWith("charset=")) {
                            encoding = param.split("=")[1];
                        }
                    }
                    if (encoding.isEmpty()) {
                        encoding = "UTF-8";
                    }
                    String errMsgJsonText = new String(msgBytes.toByteArray(), encoding);
                    try {
                        // Extracts error.message from the JSON body; if parsing fails, errMsg
                        // stays empty and the rejection is still thrown.
                        JSONObject root = new JSONObject(errMsgJsonText);
                        errMsg = root.getJSONObject("error").getString("message");
                    } catch (JSONException e2) {
                        Log.d(LOG_TAG, "Unable to parse Json response string to get message: " + e2.getMessage());
                    }
                    throw new ReportRejectedException("Server did not receive report: " + urlConnection.getHeaderField(0) + " Error message: " + errMsg);
            }
        } catch (IOException e) {
            // Every I/O failure, including a failed connection or a failed write, counts as
            // transient and is eligible for retry.
            throw new TransientSendException("IOException while sending a crash report", e);
        }
    }

    /**
     * Sends stored crash reports within the current burst limit, retrying transient failures with
     * exponential backoff, and schedules a restart alarm if reports remain.
     */
    private void sendPendingCrashes(Intent intent) {
        // Without a non-empty API key, nothing is sent and the stored reports stay in place.
        zzpn sysInfoCollector = new zzpn((Application) service.getApplicationContext());
        final String apiKey = sysInfoCollector.zzni();
        if (apiKey != null && !apiKey.isEmpty()) {
            zzpk crash;
            // Scales the base interval by a factor in [1.0, 1.5). For example, a base of 1000 ms
            // gives 1000 to 1499 ms.
            long firstSendInterval = (long) (zzpi.zzaqG.get() * (1.0 + randomDouble(0.0, 0.5)));
            // When burstStartTime is -1, this is now + 1, so it normally exceeds the window length
            // and also clears a pending alarm flag.
            long burstWindow = System.currentTimeMillis() - burstStartTime;
            // Starts a new window with a full send budget once the previous window has elapsed or
            // none has started.
            if (burstStartTime == -1 || burstWindow > zzpi.zzaqK.get()) {
                burstStartTime = System.currentTimeMillis();
                burstSize = zzpi.zzaqJ.get();
                if (burstWindow > zzpi.zzaqK.get() && alarmPending == 1) {
                    alarmPending = 0;
                }
            }
            long nextSendTime = firstSendInterval;
            int retryCount = 1;
            for (; ; ) {
                // Fetches the next stored report each pass. The loop ends when none are left or
                // the budget is used up.
                crash = crashStore.zztL();
                if (crash == null || burstSize <= 0) {
                    break;
                }
                try {
                    Log.d(LOG_TAG, "Sending crash report id=" + crash.id);
                    sendPayload(crash.zzaqM, apiKey);
                    // The report is deleted only after a successful send, and only a success uses
                    // up the budget. The backoff also resets for the next report.
                    crashStore.zzcA(crash.id);
                    --burstSize;
                    nextSendTime = firstSendInterval;
                    retryCount = 1;
                } catch (TransientSendException e) {
                    Log.e(LOG_TAG, "Error sending crash report: " + e.getMessage());
                    // retryCount starts at 1, so with a limit of 3, the third consecutive
                    // transient failure on the same report stops the pass and leaves the report
                    // stored.
                    if (retryCount >= zzpi.zzaqI.get()) {
                        Log.d(LOG_TAG, "Quitting transmission after " + retryCount + " attempts");
                        break;
                    } else {
                        try {
                            Thread.sleep(nextSendTime);
                            // Sleeps, caps the interval, then doubles it. For example, with a
                            // first interval of 1000 and a cap of 4000, the sleeps are 1000, 2000,
                            // 4000, then 8000 repeatedly, because the cap applies before the
                            // doubling.
                            nextSendTime = Math.min(nextSendTime, zzpi.zzaqH.get());
                            retryCount++;
                            nextSendTime *= 2;
                        } catch (InterruptedException e2) {
                            // Restores the interrupt flag and ends the pass, leaving the report
                            // stored.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error sending crash report", e);
                    crashStore.zzcA(crash.id);
                    nextSendTime = firstSendInterval;
                    retryCount = 1;
                }
            }
            // Sets one restart alarm for the end of a window length from now, and only while
            // reports remain and no alarm is outstanding.
            if (!crashStore.isEmpty() && alarmPending != 1) {
                Intent restartIntent = new Intent(service, CrashSenderService.class);
                restartIntent.setAction(restartAction);
                // Request code 0 and flags 0 for the restart PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getService(service.getApplicationContext(), 0, restartIntent, 0);
                AlarmManager alarm = (AlarmManager) service.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                alarm.set(AlarmManager.RTC, System.currentTimeMillis() + zzpi.zzaqK.get(), pendingIntent);
                alarmPending = 1;
            }
        } else {
            Log.d(LOG_TAG, "No API Key available so unable to send crashes");
        }
    }

    @Override
    public void onCreate(zzd svc) {
        Log.d(LOG_TAG, "onCreate");
        service = (Service) zze.zzp(svc);
        zzpi.initialize(service);
        dbHelper = zzpl.zzaI(service);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        crashStore = new zzpj(db);
        // Restores the persisted burst state; a stored start time later than now is discarded, so
        // a new window begins.
        burstStartTime = crashStore.zze("burst_start_time", -1);
        if (burstStartTime > System.currentTimeMillis()) {
            burstStartTime = -1;
        }
        // Falls back to a full budget and no pending alarm when nothing was stored.
        burstSize = crashStore.zzo("burst_size", zzpi.zzaqJ.get());
        alarmPending = crashStore.zzo("alarm_pending", 0);
    }

    @Override
    public void onDestroy() {
        // crashStore is null only if onCreate never completed; otherwise all three values are
        // saved for the next instance.
        if (crashStore != null) {
            crashStore.zzn("burst_size", burstSize);
            crashStore.zzd("burst_start_time", burstStartTime);
            crashStore.zzn("alarm_pending", alarmPending);
        }
    }

    @Override
    public void onHandleIntent(zzd intentObj) {
        if (!zzpi.zzaqA.get()) {
            Log.d(LOG_TAG, "SDK is not enabled.");
            return;
        }
        Intent intent = (Intent) zze.zzp(intentObj);
        if (intent != null) {
            if (CrashSenderService.ACTION_SEND.equals(intent.getAction())) {
                sendPendingCrashes(intent);
            } else if (restartAction.equals(intent.getAction())) {
                // Clears the flag before sending, so this pass can set a new alarm if reports
                // remain.
                alarmPending = 0;
                sendPendingCrashes(intent);
            }
        }
    }

    /**
     * Thrown for responses outside the 2xx and 5xx classes; the caller deletes the report rather
     * than retrying it.
     */
    static class ReportRejectedException extends Exception {
        public ReportRejectedException() {
            super();
        }

        public ReportRejectedException(String msg) {
            super(msg);
        }
    }

    /**
     * Thrown for 5xx responses and I/O failures; the caller retries the same report with backoff.
     */
    static class TransientSendException extends Exception {
        public TransientSendException() {
            super();
        }

        public TransientSendException(String msg) {
            super(msg);
        }

        public TransientSendException(String msg, Throwable e) {
            super(msg, e);
        }
    }
}
