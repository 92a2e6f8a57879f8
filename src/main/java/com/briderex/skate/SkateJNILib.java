/*
 * Binds the game's Java side to its native library. The static block loads the library named Skate
 * the first time the class is used, and each method here is implemented in native code. Java calls
 * in for setup, stepping, pause and resume, resizing, touch and tilt input, audio mixing, and the
 * results of saves, loads and purchases.
 */
package com.briderex.skate;

import android.app.Activity;

public class SkateJNILib
{
    static
    {
        System.out.println("SkateJNILib : preLoad");
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize.
        System.loadLibrary("Skate");
        System.out.println("SkateJNILib : postLoad");
    }

    public static SkateActivity sActivity = null;
    public static native void init(Activity activity, int width, int height, boolean useAccel, String dir, String assetDir, String intentOnLaunch, String intentOnResume, long firstTime, long timeOfLastSave);
    public static native void loginComplete(boolean success, String skatePlusID);
    public static native void step();
    public static native void pause();
    public static native void resume();
    public static native void resize(int width, int height);
    public static native void reinit(Activity activity, int screen_glWidth, int screen_glHeight);
    public static native void touch(int kind, int action, float x, float y, boolean fromMouse);
    public static native void tilt(float xGravity, float zGravity, float tiltAngle);
    public static native void mix(byte[] streamBuffer, int bufferSize);
    public static native void pauseLowBattery();

    public static native void saveComplete(int slot, boolean success);
    public static native void loadComplete(int slot, boolean success);
    public static native void addCurrency(int amount, int type);
    public static native void purchaseSucceeded(String productId);
    public static native void purchaseComplete(boolean success);

    public static native boolean adsDisabled();
    public static native String getsk();
    public static native String getak();
}
