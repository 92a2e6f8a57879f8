/*
 * Fetches the Firebase instance-ID token on the intent service's worker thread, stores only
 * whether one was obtained, and broadcasts that registration finished.
 */
package com.briderex.skate;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService
{
	private static final String TAG = "RegIntentService";

	public RegistrationIntentService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// The game names no server to send the token to: only the outcome is kept.
		String token = FirebaseInstanceId.getInstance().getToken();
		// The flag is false whenever the token is still null, so a later run can set it true.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, token != null).apply();

		Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
		// setPackage limits delivery of the broadcast to receivers in this app.
		registrationComplete.setPackage(getPackageName());
		sendBroadcast(registrationComplete);
	}
}
