// Stand-in for the expansion downloader library's download service (com.google.android.vending.expansion.downloader).
// Before a download it checks the licence; that check stands in for the licence server and always refuses, so the
// client is told STATE_FAILED_UNLICENSED and nothing is downloaded.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class DownloaderService extends Service implements IDownloaderService {
	private Messenger mServiceMessenger;
	private Messenger mClient;
	private int mState;

	// Size of the main expansion file the app expects; a file of another size counts as missing.
	public abstract long getMainFileSize();

	@Override
	public void onCreate() {
		super.onCreate();
		mServiceMessenger = DownloaderServiceMarshaller.createStub(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startDownload();
		return START_NOT_STICKY;
	}

	private void startDownload() {
		mState = checkLicence();
		sendState();
	}

	// The licence server stand-in: it refuses every request.
	private int checkLicence() {
		return IDownloaderClient.STATE_FAILED_UNLICENSED;
	}

	private void sendState() {
		if (mClient == null || mState == 0) {
			return;
		}
		try {
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ON_DOWNLOAD_STATE_CHANGED, mState, 0));
		} catch (RemoteException e) {
			mClient = null;
		}
	}

	// No download ever runs (the licence is refused), so the flags change nothing.
	public void setDownloadFlags(int flags) {
	}

	public void requestContinueDownload() {
		startDownload();
	}

	public void onClientUpdated(Messenger clientMessenger) {
		mClient = clientMessenger;
		sendState();
	}
}
