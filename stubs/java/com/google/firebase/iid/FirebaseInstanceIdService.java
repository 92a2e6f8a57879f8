// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid): the real one needs
// Google's servers. A service whose subclass is told, through onTokenRefresh, that the instance-ID token changed:
// started with Firebase's token-refresh event, it calls onTokenRefresh and stops itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service
{
	private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

	public void onTokenRefresh()
	{
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction()))
		{
			onTokenRefresh();
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
