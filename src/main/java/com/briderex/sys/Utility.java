/*
 * Builds the expansion storage folder path and expansion file names from a package name.
 */
package com.briderex.sys;

import android.os.Environment;

import com.google.android.vending.expansion.downloader.Constants;

public class Utility {
    public static String getExpansionPath(String packageName) {
        return Environment.getExternalStorageDirectory().toString() + Constants.EXP_PATH + packageName + "/";
    }
    
    public static String getExpansionAPKFileName(String packageName, boolean isMain, int expansionFileVersion) {
        // e.g. main, version 66 and package "pkg" give "main.66.pkg.obb".
        return (isMain ? "main." : "patch.") + expansionFileVersion + "." + packageName + ".obb";
    }
}
