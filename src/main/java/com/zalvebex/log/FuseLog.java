/*
 * Static logging calls that pass each tag and message unchanged to the android.util.Log method of
 * the same level, from verbose to error; the private constructor keeps the class from being
 * instantiated.
 */
package com.zalvebex.log;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log.
 */
public final class FuseLog {

    private FuseLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
