/*
 * Receives save requests for crash reports in a background service and stores them in a
 * SQLite-backed crash log. onCreate must run before onHandleIntent because it sets the service and
 * the database helper. Each ACTION_SAVE request may insert one report, then calls the store with a
 * configured value and an age-based cutoff, and always starts the sender service with ACTION_SEND.
 * Requests are ignored entirely while the enabled flag is off.
 */
package com.google.android.gms.crash.internal.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.common.annotation.KeepName;
import com.google.android.gms.dynamic.zzd;
import com.google.android.gms.dynamic.zze;
import com.google.android.gms.internal.zzpf;
import com.google.android.gms.internal.zzpi;
import com.google.android.gms.internal.zzpj;
import com.google.android.gms.internal.zzpk;
import com.google.android.gms.internal.zzpl;

@KeepName
public class CrashReceiverServiceImpl extends zzpf.zza {
    private static final String LOG_TAG = CrashReceiverServiceImpl.class.getSimpleName();
    private Service service;
    private zzpl dbHelper;

    public CrashReceiverServiceImpl() {
        Log.i(LOG_TAG, CrashReceiverServiceImpl.class.getSimpleName() + " created by ClassLoader " + this.getClass().getClassLoader());
    }

    /**
     * Reads the blob and time written by CrashApiImpl.report; a missing time defaults to 0.
     */
    private void saveCrash(Intent intent) {
        byte[] crashBlob = intent.getByteArrayExtra(CrashReceiverService.EXTRA_CRASH_REPORT);
        long crashTimestamp = intent.getLongExtra(CrashReceiverService.EXTRA_CRASH_TIME, 0);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        zzpj crashLog = new zzpj(db);

        // Skips the insert when either extra is absent. The delayed save from CrashApiImpl init
        // has no extras, so only the store call and the sender start run for it.
        if (crashBlob != null && crashTimestamp > 0) {
            Log.d(LOG_TAG, "Saving crash");
            zzpk crash = new zzpk();
            crash.ts = crashTimestamp;
            crash.zzaqM = crashBlob;
            crashLog.zza(crash);
        }

        // The cutoff named deleteBefore is now minus a configured age. For example, with an age of
        // 1000 ms at time 50000, the cutoff is 49000.
        long deleteBefore = System.currentTimeMillis() - zzpi.zzaqF.get();
        crashLog.zza(zzpi.zzaqE.get(), deleteBefore);

        // Starts the sender even when nothing new was saved, so previously stored reports are
        // retried.
        Intent nextIntent = new Intent(service, CrashSenderService.class);
        nextIntent.setAction(CrashSenderService.ACTION_SEND);
        service.startService(nextIntent);
    }

    @Override
    public void onCreate(zzd svc) {
        Log.d(LOG_TAG, "onCreate");
        service = (Service) zze.zzp(svc);
        zzpi.initialize(service);
        // Keeps the helper for every later request; the database is opened per request in
        // saveCrash.
        dbHelper = zzpl.zzaI(service);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onHandleIntent(zzd intentObj) {
        // Checked before unwrapping, so nothing is read or written while disabled.
        if (!zzpi.zzaqA.get()) {
            Log.d(LOG_TAG, "SDK is not enabled.");
            return;
        }
        Intent intent = (Intent) zze.zzp(intentObj);
        if (intent != null) {
            String action = intent.getAction();
            // Any other action, or a null intent, does nothing.
            if (CrashReceiverService.ACTION_SAVE.equals(action)) {
                saveCrash(intent);
            }
        }
    }
}
