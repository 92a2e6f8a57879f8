/*
 * Handles any broadcast it receives by asking the expansion downloader library to start
 * SkateDownloaderService if a download is required. A NameNotFoundException from that check is
 * only printed, so the broadcast ends quietly.
 */
package com.briderex.skate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class SkateAlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, SkateDownloaderService.class);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
