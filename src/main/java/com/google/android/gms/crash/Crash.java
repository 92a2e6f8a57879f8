package com.google.android.gms.crash;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.dynamic.zze;
import com.google.android.gms.internal.zzpe;
import com.google.android.gms.internal.zzph;
import com.google.android.gms.internal.zzpi;

/**
 * Static entry point to the crash reporting service.
 */
public class Crash {
    /**
     * Stays null until init succeeds. A failed init resets it to null, so later calls log an error
     * and return instead of throwing.
     */
    private static zzpe crashApi = null;
    private static boolean enabled = false;
    private static final String LOG_TAG = Crash.class.getSimpleName();
    private static final String className = Crash.class.getSimpleName();


    /* This class cannot be instantiated */
    private Crash() {

    }

    /**
     * Initializes the crash reporting service. This must be called before any other call is made to the service.
     * The service may only be initialized from the main thread.
     *
     * @param context Context to initialize the service with
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            Log.e(LOG_TAG, "Failed to get application context");
            return;
        }
        zzpi.initialize(appContext);
        // enabled is re-read on every init, so a later init can turn reporting off even while
        // crashApi is still set.
        enabled = zzpi.zzaqA.get();
        if (enabled) {
            // Only the first successful init builds crashApi; later calls skip this block.
            if (crashApi == null) {
                try {
                    zzph.zztC().init(appContext);
                    crashApi = zzph.zztC().zztD();
                    crashApi.init(zze.zzC(appContext));
                    Log.i(LOG_TAG, "Crash reporting initialized " + zzph.zztC().toString());
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Failed to initialize crash reporting", e);
                    crashApi = null;
                }
            }
        } else {
            Log.i(LOG_TAG, "Crash reporting is disabled");
        }
    }

    /**
     * A drop-in replacement for android.util.Log.println that also records the message with the crash service.
     *
     * @param level the log level.
     * @param tag   the log tag.
     * @param msg   the log message.
     */
    public static void log(int level, String tag, String msg) {
        // When reporting is disabled, every entry point returns silently before the init check
        // runs.
        if (!enabled) {
            return;
        }
        if (crashApi == null) {
            Log.e(LOG_TAG, "Can't call " + className + ".log() before " + className + ".init()");
            return;
        }
        // A null message is dropped, but a null tag is replaced with an empty string.
        if (msg == null) {
            Log.w(LOG_TAG, "Ignoring null log message");
            return;
        }
        if (null == tag) {
            tag = "";
        }
        // A remote failure is logged and not rethrown, so logging never throws into the app.
        try {
            crashApi.logWithLogcat(level, tag, msg);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "log remoting failed", e);
        }
    }

    /**
     * Logs a message to crash service without printing to Log cat.
     *
     * @param msg the message to record.
     */
    public static void log(String msg) {
        if (!enabled) {
            return;
        }
        if (crashApi == null) {
            Log.e(LOG_TAG, "Can't call " + className + ".log() before " + className + ".init()");
            return;
        }
        if (msg == null) {
            Log.w(LOG_TAG, "Ignoring null log message");
            return;
        }
        try {
            crashApi.logWithoutLogcat(msg);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "log remoting failed", e);
        }
    }

    /**
     * Report a throwable to the crash service.
     *
     * @param throwable the throwable to report.
     */
    public static void report(Throwable throwable) {
        if (!enabled) {
            return;
        }
        if (crashApi == null) {
            Log.e(LOG_TAG, "Can't call " + className + ".report() before " + className + ".init()");
            return;
        }
        // A null throwable is dropped with a warning instead of being sent.
        if (throwable == null) {
            Log.w(LOG_TAG, "Ignoring null throwable");
            return;
        }
        try {
            crashApi.report(zze.zzC(throwable));
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "report remoting failed", e);
        }
    }
}
