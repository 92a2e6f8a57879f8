/*
 * Adapts the AirPush Prm SDK to the AdAdapter contract. onSettingsUpdated stores the app id, API
 * key and activity, and it must run before loadAd can succeed. The first loadAd sets Prm's static
 * fields and builds one Prm shared by every instance, then requests a smart wall ad. SDK callbacks
 * reach the single static AirPushListener, which sets its available flag and forwards events to
 * whichever adapter last called setMainListener. displayAd shows the cached ad, and for rewarded
 * ads the time between display and close decides the reward.
 */
package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.zalvebex.ads.APIVersion;
import com.zalvebex.ap.AdListener;
import com.zalvebex.ap.Prm;
import com.zalvebex.log.FuseLog;
import com.zalvebex.util.FuseProviderError;

import java.util.Date;
import java.util.HashMap;

public class AirPushAdAdapter extends AdAdapter implements AdListener {

    private static final String TAG = "AirPushAdAdapter";
    /**
     * Static flag shared by all instances; it guards the one-time creation of the static Prm
     * inside loadAd under the class lock.
     */
    private static boolean initialized;
    private static Prm airPush;
    private Date startDisplayTime;
    private String appId;
    private String apiKey;

    /**
     * One callback object handed to Prm for the whole process; each adapter registers with it, and
     * the latest caller of setMainListener receives the forwarded events.
     */
    private static AirPushListener airPushListener = new AirPushListener();
    Activity lastActivity;
    public static final String name = "AirPush";

    public AirPushAdAdapter(Context context, int id) {
        super(context, id);
        // Clearing the shared flag means the next loadAd from any instance builds a new Prm from
        // that instance's settings.
        initialized = false;
        airPushListener.add(this);
    }

    @Override
    public void onSettingsUpdated(Activity currentActivity, HashMap<String, String> s) {
        if (s == null) {
            return;
        }
        String idString = s.get("airpush_app_id");
        String apiString = s.get("airpush_api_key");
        if (idString != null) {
            appId = idString;
        }
        if (apiString != null) {
            // The key is stored with a fixed prefix, so a setting of "abc" becomes "android*abc".
            // A missing key leaves the earlier value in place.
            apiKey = "android*" + apiString;
        }
        if (currentActivity != null && currentActivity != lastActivity) {
            lastActivity = currentActivity;
        }

    }

    @Override
    public boolean loadAd() {

        // All three values come only from onSettingsUpdated, so loading fails until settings with
        // both keys and a non-null activity have arrived.
        if (appId == null || apiKey == null || lastActivity == null) {
            return false;
        }

        error = null;
        // Callbacks are pointed at this adapter before the request, so cache and no-fill events
        // reach the right instance.
        airPushListener.setMainListener(this);
        // Prm's static appId and apiKey must be set before its constructor runs.
        synchronized (this.getClass()) {
            if (!initialized) {
                initialized = true;
                Prm.appId = appId;
                Prm.apiKey = apiKey;
                airPush = new Prm(lastActivity, airPushListener, true);
                airPushListener.available = false;
            }
        }
        airPush.runSmartWallAd();
        // Availability is cleared after each request and becomes true again only when the
        // listener's onAdCached fires.
        airPushListener.available = false;
        return true;
    }

    @Override
    public boolean isAdAvailable() {
        return airPushListener.available;
    }

    @Override
    public boolean displayAd() {
        if (!isAdAvailable()) {
            error = FuseProviderError.PROVIDER_NO_FILL;
            return false;
        }
        try {
            airPushListener.setMainListener(this);
            airPush.runCachedAd(lastActivity, AdType.smartwall);
            // The cached ad is consumed, so a second displayAd fails with no fill until another
            // load caches one.
            airPushListener.available = false;
            if (isRewarded) {
                // This start time is read by onSmartWallAdClosed for the reward check.
                startDisplayTime = new Date();
            }
            return true;
        } catch (Exception e) {
            error = FuseProviderError.PROVIDER_ADAPTER_ERROR;
            FuseLog.w(TAG, e.toString());
            return false;
        }
    }

    @Override
    public APIVersion providerVersion() {
        return new APIVersion(2, 1, 0);
    }

    @Override
    public APIVersion adapterVersion() {
        return new APIVersion(1, 0, 0);
    }

    @Override
    public APIVersion minimumAPIVersion() {
        return new APIVersion(1, 37, 0);
    }

    @Override
    public void onSmartWallAdShowing() {
        listener.onAdDisplayed(this);
    }

    @Override
    public void onSmartWallAdClosed() {
        if (listener != null) {
            listener.onAdClosed(this);
            if (isRewarded && startDisplayTime != null) {
                Date now = new Date();
                // Elapsed milliseconds since display are compared with rewardTimer. With
                // rewardTimer at 30000, an ad closed after 31000 ms fires the reward and one
                // closed after 29000 ms does not.
                if (now.getTime() - startDisplayTime.getTime() > rewardTimer) {
                    listener.onRewardedVideoCompleted(this);
                }
            }
        }
    }

    @Override
    public void onAdError(String string) {
        error = FuseProviderError.PROVIDER_UNRECOGNIZED;
    }

    @Override
    public void onSDKIntegrationError(String string) {
        FuseLog.e(TAG, string);
        error = FuseProviderError.PROVIDER_ADAPTER_ERROR;
    }

    @Override
    public void onAdCached(AdType adType) {
        listener.onAdAvailable(this);
    }

    @Override
    public void noAdAvailableListener() {
        error = FuseProviderError.PROVIDER_NO_FILL;
        listener.onAdFailedToLoad(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isCapableOfLoading() {
        return true;
    }
}
