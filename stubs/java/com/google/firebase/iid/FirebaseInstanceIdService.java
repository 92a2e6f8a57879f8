// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid): the real one needs
// Google's servers. A service whose subclass is told, through onTokenRefresh, that the instance-ID token changed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service
{
	public void onTokenRefresh()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
