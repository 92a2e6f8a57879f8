package com.briderex.skate;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class SkateInstanceIDListenerService extends FirebaseInstanceIdService 
{
    private static final String TAG = "SkateInstanceIDLS";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() 
    {
        // Start the registration service.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
