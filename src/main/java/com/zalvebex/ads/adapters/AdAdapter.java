package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.zalvebex.ads.APIVersion;
import com.zalvebex.util.FuseProviderError;

import java.util.HashMap;

/**
 * Base of the adapters the ad-mediation SDK loads. The SDK builds each one with an id, sets its
 * listener, reward and timeout settings, then calls onSettingsUpdated, loadAd and displayAd.
 */
public abstract class AdAdapter {

    protected final Context context;
    private final int id;
    protected AdAdapterListener listener;
    /** Why the last load or display failed; null after a load starts. */
    public FuseProviderError error;
    public boolean isRewarded;
    /** How long, in ms, a rewarded ad must stay open to earn the reward. */
    public long rewardTimer;
    /** How long, in ms, a load may take. */
    public long timeout;

    public AdAdapter(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public AdAdapterListener getListener() {
        return listener;
    }

    public void setListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    public abstract void onSettingsUpdated(Activity currentActivity, HashMap<String, String> settings);

    public abstract boolean loadAd();

    public abstract boolean isAdAvailable();

    public abstract boolean displayAd();

    public abstract boolean isCapableOfLoading();

    public abstract String getName();

    public abstract APIVersion providerVersion();

    public abstract APIVersion adapterVersion();

    public abstract APIVersion minimumAPIVersion();

    /** Whether a true loadAd result means an ad is on its way; false for adapters that always say true. */
    public boolean doesAdLoadedActuallyMeanSomething() {
        return true;
    }
}
