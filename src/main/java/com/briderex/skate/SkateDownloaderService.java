/*
 * Expansion-file download service that reports the shell activity's main file size to the
 * downloader library.
 */
package com.briderex.skate;

import com.google.android.vending.expansion.downloader.DownloaderService;

public class SkateDownloaderService extends DownloaderService {

	@Override
	public long getMainFileSize() {
		return SkateShellActivity.MAIN_FILE_SIZE;
	}
}
