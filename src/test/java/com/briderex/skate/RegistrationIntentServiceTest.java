package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
	@Test
	public void tokenRefreshRegistersAndBroadcastsCompletion() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(SkateInstanceIDListenerService.class).create().get().onTokenRefresh();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);

		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
		boolean broadcast = false;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			broadcast |= QuickstartPreferences.REGISTRATION_COMPLETE.equals(intent.getAction());
		assertTrue(broadcast);
	}
}
