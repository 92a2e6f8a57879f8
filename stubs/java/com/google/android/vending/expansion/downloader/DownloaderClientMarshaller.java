// Stand-in for the expansion downloader library (com.google.android.vending.expansion.downloader): starts the download
// service when the main expansion file is missing, and links a client to the service through Messengers.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	static final int MSG_ON_DOWNLOAD_STATE_CHANGED = 10;

	// No notification is shown here, so the notification's target is not needed.
	public static int startDownloadServiceIfRequired(Context c, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
		return startIfRequired(c, serviceClass);
	}

	public static int startDownloadServiceIfRequired(Context c, Intent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
		return startIfRequired(c, serviceClass);
	}

	// A download is required when the main file for this version is missing or has another size than the service expects.
	private static int startIfRequired(Context c, Class<?> serviceClass) throws NameNotFoundException {
		int versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		String fileName = Helpers.getExpansionAPKFileName(c, true, versionCode);
		long size;
		try {
			size = ((DownloaderService) serviceClass.getDeclaredConstructor().newInstance()).getMainFileSize();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
		if (Helpers.doesFileExist(c, fileName, size, false)) {
			return NO_DOWNLOAD_REQUIRED;
		}
		c.startService(new Intent(c, serviceClass));
		return DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_ON_DOWNLOAD_STATE_CHANGED) {
					client.onDownloadStateChanged(msg.arg1);
				}
			}
		});
		final ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				client.onServiceConnected(new Messenger(service));
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};
		return new IStub() {
			private boolean mBound;

			public void connect(Context c) {
				mBound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c) {
				if (mBound) {
					c.unbindService(connection);
					mBound = false;
				}
			}

			public Messenger getMessenger() {
				return messenger;
			}
		};
	}
}
