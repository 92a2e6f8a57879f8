// Stand-in for the expansion downloader library (com.google.android.vending.expansion.downloader): its constants.
package com.google.android.vending.expansion.downloader;

public class Constants {
	// expansion files live in <external storage>/Android/obb/<package>/
	public static final String EXP_PATH = "/Android/obb/";
}
