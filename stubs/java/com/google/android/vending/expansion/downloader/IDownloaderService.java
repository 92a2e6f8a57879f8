// Stand-in for the expansion downloader library (com.google.android.vending.expansion.downloader): what a client asks the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void setDownloadFlags(int flags);

	void requestContinueDownload();

	void onClientUpdated(Messenger clientMessenger);
}
