/*
 * Robolectric test of the token-refresh path. It resolves the service registered for the Firebase
 * instance-ID event and starts it. It checks that the service stops itself after starting
 * RegistrationIntentService, then runs that service's handler and checks the saved flag and the
 * completion broadcast.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
	@Test
	public void tokenRefreshEventRegistersAndBroadcastsCompletion() {
		Application app = RuntimeEnvironment.getApplication();
		// Firebase finds the app's service by the event's action and starts it with the event.
		Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
		ResolveInfo found = app.getPackageManager().resolveService(event, 0);
		assertEquals(SkateInstanceIDListenerService.class.getName(), found.serviceInfo.name);
		// The resolved class name goes into the intent, so buildService receives the explicit
		// intent that Android would deliver.
		event.setClassName(app, found.serviceInfo.name);
		SkateInstanceIDListenerService listener = Robolectric.buildService(SkateInstanceIDListenerService.class, event)
				.create().startCommand(0, 1).get();
		assertTrue(shadowOf(listener).isStoppedBySelf());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

		// onHandleIntent runs directly on the test thread, so the checks below see its effects
		// without waiting.
		Robolectric.buildService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);

		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
		boolean broadcast = false;
		// Every broadcast sent so far is kept, so the loop only asks whether any of them carried
		// the completion action.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			broadcast |= QuickstartPreferences.REGISTRATION_COMPLETE.equals(intent.getAction());
		assertTrue(broadcast);
	}
}
