// Stand-in for the expansion downloader library (com.google.android.vending.expansion.downloader): what a download client hears.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	int STATE_COMPLETED = 1;
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 2;
	int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 3;
	int STATE_FAILED_UNLICENSED = 4;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
