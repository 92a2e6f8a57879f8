// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (firebase-iid): the real one gets its token
// from Google's servers; this one issues a random token and keeps it for the life of the process.
package com.google.firebase.iid;

import java.math.BigInteger;
import java.security.SecureRandom;

public class FirebaseInstanceId
{
	private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
	private String mToken;

	public static FirebaseInstanceId getInstance()
	{
		return sInstance;
	}

	public synchronized String getToken()
	{
		if (mToken == null)
		{
			mToken = new BigInteger(160, new SecureRandom()).toString(32);
		}
		return mToken;
	}
}
