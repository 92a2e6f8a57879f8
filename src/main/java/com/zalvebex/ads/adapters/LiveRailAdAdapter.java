/*
 * Loads LiveRail VPAID ads into an AdView and shows them in a separate LRActivity. Each adapter
 * registers itself in a static id-keyed registry so the activity, started with the id as an intent
 * extra, can find it and take its AdView. loadAd builds a fresh AdView, and its AdLoaded event
 * marks the ad available. The activity reports start, click, skip, stop, completion and error back
 * through the public callbacks, which relay them to the adapter listener. While the activity is
 * registered through setLiveRailActivity, new loads are refused.
 */
package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.zalvebex.ads.APIVersion;
import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.AdView;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;
import com.zalvebex.util.FuseProviderError;

import java.util.HashMap;
import java.util.Map;

public class LiveRailAdAdapter extends AdAdapter {

    private static final String TAG = "LiveRailAdAdapter";
    private static final boolean LOL_NO_IT_DOES_NOT = false;
    /**
     * This registry maps an adapter id to its instance. A later adapter built with the same id
     * replaces the earlier entry.
     */
    private static SparseArray<LiveRailAdAdapter> instances = new SparseArray<LiveRailAdAdapter>();

    private Activity activity;
    private String adId;

    AdView adView;
    LRActivity liveRailActivity;
    public static final String INSTANCE_ID = "instance_id";
    private boolean adAvailable = false;
    public static final String name = "LiveRail";

    public LiveRailAdAdapter(Context c, int id) {
        super(c, id);
        // Registering here lets getInstance resolve the id that displayAd puts in the intent.
        instances.put(id, this);
    }

    public static LiveRailAdAdapter getInstance(int i) {
        return instances.get(i);
    }

    private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent event) {
            // This flag is set on the AdLoaded event, and display is refused until it is true.
            adAvailable = true;
            if (listener != null) {
                listener.onAdAvailable(LiveRailAdAdapter.this);
            }
        }
    };

    public void onSettingsUpdated(Activity currentActivity, HashMap<String, String> s) {

        // A null activity keeps the earlier one.
        if (currentActivity != null && currentActivity != activity) {
            activity = currentActivity;
        }

        if (s == null) {
            return;
        }

        String idString = s.get("lr_id");
        // Empty or missing lr_id values are ignored, so the earlier id remains.
        if (idString != null && idString.length() > 0) {
            adId = idString;
        }
    }

    @Override
    public boolean isCapableOfLoading() {
        // True once settings have given an activity and an lr_id; loadAd creates the adView.
        return activity != null && adId != null;
    }

    @Override
    public boolean loadAd() {
        if (activity == null || adId == null) {
            // The stale view is dropped, so isAdAvailable turns false when settings are
            // incomplete.
            adView = null;
            return false;
        }
        // No new load starts while LRActivity holds the current adView.
        if (liveRailActivity != null) {
            FuseLog.i(TAG, "Could not start loading as it is currently displayed");
            return false;
        }
        error = null;

        // resetAdView detaches the AdLoaded listener from the previous view before it is replaced.
        resetAdView();
        adView = new AdView(activity);
        adView.addEventListener("AdLoaded", onAdLoaded); // added when ad available

        /*
         * initialize the ad view with an ad using the specified publisher id and other parameters
         * see the API documentation for a full list of initialization parameters that can be used.
         */
        Map adInit = new HashMap<String,Object>();
        adInit.put("LR_PUBLISHER_ID", adId);        
        adInit.put("LR_AUTOPLAY", 0);               // if enabled, don't forget to add a listener for AD_VIDEO_START
        // The timeout is passed in seconds as a string, so a timeout of 5000 becomes "5.0".
        adInit.put("LR_TIMEOUT_DELIVERY", Float.toString(timeout / 1000.0F));
        adInit.put("LR_TIMEOUT_STREAM", Float.toString(timeout / 1000.0F));
        String id = getAppIdentifier();
        adInit.put("LR_VIDEO_ID", id);
        adInit.put("LR_TITLE", id);

        adView.initAd(adInit);

        return true;
    }

    private void resetAdView() {
        // remove old liverail view if necessary
        if (adView != null) {
            adView.removeEventListener("AdLoaded", onAdLoaded);
        }
        adView = null;
    }

    private String getAppIdentifier() {
        String id;
        String pkgName = FuseAPI.packageName;
        String appName = FuseAPI.appName;
        // The package and app names are joined directly, so "org.demo" and "Run" give
        // "org.demoRun.android". If either name is null or empty, the fixed default is used.
        if ((pkgName != null) && (pkgName.length() > 0) && (appName != null) && (appName.length() > 0)) {
            id = pkgName + appName + ".android";
        } else {
            id = "com.zalvebex.app.android";
        }

        return id;
    }

    @Override
    public boolean displayAd() {
        if (!isAdAvailable()) {
            error = FuseProviderError.PROVIDER_NO_FILL;
            return false;
        }

        try {
            Intent i = new Intent(activity, LRActivity.class);
            // The activity resolves this id through getInstance to reach this adapter and its
            // adView.
            i.putExtra(INSTANCE_ID, getId());
            activity.startActivity(i);
            // Availability is cleared once the activity launches, so the same ad cannot be
            // displayed twice.
            adAvailable = false;
            return true;
        } catch (ActivityNotFoundException e) {
            error = FuseProviderError.PROVIDER_ADAPTER_ERROR;
            FuseLog.e(TAG, "Could not start LRActivity, check manifest entry");
            return false;
        }
    }

    @Override
    public boolean isAdAvailable() {
        // All three conditions must hold: an activity, a loaded view, and an AdLoaded event since
        // the last display or error.
        return activity != null && adView != null && adAvailable;
    }

    @Override
    public APIVersion providerVersion() {
        return new APIVersion(2, 3, 3);
    }

    @Override
    public APIVersion adapterVersion() {
        return new APIVersion(1, 0, 0);
    }

    @Override
    public APIVersion minimumAPIVersion() {
        return new APIVersion(1, 3, 7);
    }

    @Override
    public boolean doesAdLoadedActuallyMeanSomething() {
        // the trueness of an ad load result doesn't really do anything meaningful here
        return LOL_NO_IT_DOES_NOT;
    }

    public void onStarted() {
        if (listener != null) {
            listener.onAdDisplayed(this);
        }
    }

    /**
     * onWillLeaveApp is reported before onAdClicked.
     */
    public void onClicked() {
        if (listener != null) {
            listener.onWillLeaveApp(this);
            listener.onAdClicked(this);
        }
    }

    public void onAdSkipped() {
        if (listener != null) {
            listener.onAdSkipped(this);
        }
    }

    public void onAdStopped() {
        if (listener != null) {
            listener.onAdClosed(this);
        }
    }

    public void onCompleted() {
        if (listener != null) {
            listener.onAdCompleted(this);
            // For rewarded ads, video completion alone grants the reward, with no timer check.
            if (isRewarded) {
                listener.onRewardedVideoCompleted(this);
            }
        }
    }

    public void onError() {
        FuseLog.v(TAG, "onError() callback fired");
        // A display error clears availability and records no fill before the listener hears of the
        // failure.
        adAvailable = false;
        error = FuseProviderError.PROVIDER_NO_FILL;
        if (listener != null) {
            listener.onAdFailedToDisplay(this);
        }
    }


    public AdView getAdView() {
        return adView;
    }

    /**
     * A non-null value blocks loadAd, and LRActivity clears it with null when it finishes.
     */
    public void setLiveRailActivity(LRActivity lrActivity) {
        liveRailActivity = lrActivity;
    }

    public long getTimeout() {
        return timeout;
    }

    @Override
    public String getName() {
        return name;
    }

}
