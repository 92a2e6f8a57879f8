/*
 * Implements the crash reporting bridge. init must run first, on the main thread, because it sets
 * the application, resource reader and report queue that every other method uses. init checks the
 * app id and API key resources, builds the report queue from two configuration values and chains a
 * new default uncaught exception handler in front of the existing one. It also schedules a delayed
 * save request. The log methods add timestamped messages to the queue. report turns a throwable
 * plus the queued messages into a serialized report and sends it with its time to
 * CrashReceiverService as an ACTION_SAVE intent.
 */
package com.google.android.gms.crash.internal.api;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.crash.internal.service.CrashReceiverService;
import com.google.android.gms.dynamic.zzd;
import com.google.android.gms.dynamic.zze;
import com.google.android.gms.internal.zzaaf;
import com.google.android.gms.internal.zzpe;
import com.google.android.gms.internal.zzpi;
import com.google.android.gms.internal.zzpm;
import com.google.android.gms.internal.zzpn;
import com.google.android.gms.internal.zzpo;
import com.google.android.gms.internal.zzpp;
import com.google.android.gms.internal.zzpq;
import com.google.android.gms.internal.zzps;
import com.google.android.gms.internal.zzpt;
import com.google.android.gms.internal.zzpv;

import java.util.Random;

public class CrashApiImpl extends zzpe.zza {
    private Application application;
    private static final String LOG_TAG = CrashApiImpl.class.getSimpleName();
    private zzpm appResources;
    private zzpt<zzps> reportQueue;
    /**
     * Shared static generator used only for the jitter on the delayed save.
     */
    private static Random random = new Random();

    public CrashApiImpl() {
        Log.i(LOG_TAG, CrashApiImpl.class.getSimpleName() + " created by ClassLoader " + this.getClass().getClassLoader());
    }

    /**
     * Returns a value inclusive at both ends: nextInt(max - min + 1) gives 0 to max - min, then
     * min is added. For 5000 and 15000, nextInt(10001) plus 5000 gives 5000 to 15000.
     */
    private static int randomInRange(int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * Throws if the resource reader returns null for the app id, so init stops before the queue
     * and handler exist.
     */
    private void checkGoogleAppId() {
        if (appResources.zzqm() != null) {
            return;
        } else {
            throw new RuntimeException("Missing an expected resource: 'R.string.google_app_id' for initializing Google services.  Possible causes are missing google-services.json or com.google.gms.google-services gradle plugin.");
        }
    }

    /**
     * Null and empty keys fail with different messages; only a non-empty key lets init continue.
     */
    private void checkApiKey() {
        String apiKey = appResources.zzni();
        if (apiKey != null) {
            if (!apiKey.isEmpty()) {
                return;
            } else {
                throw new RuntimeException("Expected resource is empty: 'R.string.google_api_key' for initializing Google services.");
            }
        } else {
            throw new RuntimeException("Missing an expected resource: 'R.string.google_api_key' for initializing Google services.  Possible causes are missing google-services.json or com.google.gms.google-services gradle plugin.");
        }
    }

    /**
     * Each call wraps whatever default handler is current, so the previous handler is handed to
     * zzpq together with the resources and queue.
     */
    private void installUncaughtHandler() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new zzpq(currentHandler, appResources, reportQueue));
    }

    private void scheduleSave() {
        // The no-argument Handler binds to the calling thread's looper, which is the main looper
        // because init only proceeds on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This save intent carries no report extras, so the receiver stores nothing and
                // goes straight to its cleanup and send steps.
                Intent intent = new Intent(application, CrashReceiverService.class);
                intent.setAction(CrashReceiverService.ACTION_SAVE);
                application.startService(intent);
            }
        }, randomInRange(5000, 15000));
    }

    private static boolean isMainThread() {
        // Compares thread ids rather than thread objects to decide whether the caller is the main
        // looper's thread.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            return true;
        }
        return false;
    }

    /**
     * The resource checks run before the queue and handler are created, so a missing id or key
     * throws with no handler installed.
     */
    @Override
    public void init(@NonNull zzd appContext) {
        if (isMainThread()) {
            application = (Application) zze.zzp(appContext);
            // Configuration must be initialized before the flag values are read on the queue line
            // below.
            zzpi.initialize(application);
            this.appResources = new zzpn(this.application);
            checkGoogleAppId();
            checkApiKey();
            this.reportQueue = new zzpt<>(zzpi.zzaqC.get(), zzpi.zzaqD.get());
            installUncaughtHandler();
            scheduleSave();
            Log.d(LOG_TAG, "Crash reporting API initialized");
        } else {
            throw new RuntimeException("Crash reporting may only be initialized on the main thread (preferably in your app's Application.onCreate)");
        }
    }

    @Override
    public void logWithLogcat(int level, @NonNull String tag, @NonNull String msg) {
        Log.println(level, tag, msg);
        // Requires init; reportQueue is null until then. Each entry records the wall-clock time at
        // which it was added.
        reportQueue.zza(new zzps(System.currentTimeMillis(), msg));
    }

    @Override
    public void logWithoutLogcat(@NonNull String msg) {
        // Same queueing as logWithLogcat but without printing to logcat.
        reportQueue.zza(new zzps(System.currentTimeMillis(), msg));
    }

    @Override
    public void report(@NonNull zzd wrappedThrowable) {
        // Unwraps the throwable that Crash.report wrapped with zze.zzC.
        Throwable throwable = (Throwable) zze.zzp(wrappedThrowable);
        Log.d(LOG_TAG, "throwable " + throwable);
        long now = System.currentTimeMillis();
        zzpp sysInfoCollector = new zzpp(appResources);
        // Builds the report from the throwable with its flag set to false, stamps it with now,
        // attaches the queued log entries and finishes it.
        zzpv.zzh report = sysInfoCollector.zzc(throwable, false)
                .zzH(now)
                .zza(reportQueue)
                .zzuh();
        Bundle payload = new Bundle();
        // The fatal value of 0 marks this as the handled, non-fatal report path.
        payload.putInt("fatal", 0);
        payload.putLong("timestamp", now);
        zzpo.zza(appResources.getApplication().getApplicationContext(), payload);
        Intent intent = new Intent(application, CrashReceiverService.class);
        intent.setAction(CrashReceiverService.ACTION_SAVE);
        // The receiver saves only when this blob is present and the time is greater than zero,
        // which now always is.
        intent.putExtra(CrashReceiverService.EXTRA_CRASH_REPORT, zzaaf.toByteArray(report));
        intent.putExtra(CrashReceiverService.EXTRA_CRASH_TIME, now);
        application.startService(intent);
    }
}
