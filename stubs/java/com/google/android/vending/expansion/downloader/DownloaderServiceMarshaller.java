// Stand-in for the expansion downloader library (com.google.android.vending.expansion.downloader): carries a client's
// requests to the download service through Messengers.
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
	static final int MSG_SET_DOWNLOAD_FLAGS = 1;
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	static final int MSG_CLIENT_UPDATED = 3;

	public static IDownloaderService CreateProxy(final Messenger service) {
		// Carries only three requests; the library's proxy also sends abort, pause and status
		// requests.
		return new IDownloaderService() {
			public void setDownloadFlags(int flags) {
				send(Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
			}

			public void requestContinueDownload() {
				send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
			}

			public void onClientUpdated(Messenger clientMessenger) {
				Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
				msg.replyTo = clientMessenger;
				send(msg);
			}

			private void send(Message msg) {
				try {
					service.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}

	// The service's end: hands each request to the service.
	static Messenger createStub(final IDownloaderService service) {
		return new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SET_DOWNLOAD_FLAGS:
					service.setDownloadFlags(msg.arg1);
					break;
				case MSG_REQUEST_CONTINUE_DOWNLOAD:
					service.requestContinueDownload();
					break;
				case MSG_CLIENT_UPDATED:
					service.onClientUpdated(msg.replyTo);
					break;
				}
			}
		});
	}
}
