/*
 * Wraps a lazily created InMobi IMInterstitial behind the AdAdapter contract. Settings supply the
 * property id and activity. loadAd initializes the SDK and interstitial once, and later calls only
 * reload. Availability and display depend on the interstitial's READY state, and its callbacks map
 * SDK events and error codes onto the adapter listener, timing display for rewarded ads.
 */
package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.zalvebex.ads.APIVersion;
import com.zalvebex.im.commons.InMobi;
import com.zalvebex.im.monetization.IMErrorCode;
import com.zalvebex.im.monetization.IMInterstitial;
import com.zalvebex.im.monetization.IMInterstitialListener;
import com.zalvebex.util.FuseProviderError;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InMobiAdAdapter extends AdAdapter implements IMInterstitialListener {
    private final static String TAG = "InMobiAdAdapter";
    private String mAppId;
    private IMInterstitial mInterstitial;
    private Activity mActivity;
    private Date mStartDisplayTime;
    public static final String name = "InMobi";

    public InMobiAdAdapter(Context c, int id) {
        super(c, id);


    }

    public void onSettingsUpdated(Activity currentActivity, HashMap<String, String> s) {
        if (s != null) {
            String idString = s.get("inmobi_property_id");
            if (idString != null) {
                // A settings map without the key keeps the earlier id, and a null activity keeps
                // the earlier activity.
                mAppId = idString;
            }
        }

        if (currentActivity != null) {
            mActivity = currentActivity;
        }
    }

    public boolean loadAd() {
        if (mAppId == null || mActivity == null) {
            return false;
        }

        error = null;
        // The SDK is initialized and the interstitial created only on the first successful load.
        // Later loads reuse the same object and listener, even if the activity has changed since.
        if (mInterstitial == null) {
            InMobi.initialize(mActivity, mAppId);
            mInterstitial = new IMInterstitial(mActivity, mAppId);
            mInterstitial.setIMInterstitialListener(this);
        }
        // A load already in progress counts as success without a second request.
        if (mInterstitial.getState() == IMInterstitial.State.LOADING) {
            return true; // Already loading so we don't need to do anything
        }
        // The id is reapplied on each load, so a property id changed through settings takes effect
        // on reuse.
        mInterstitial.setAppId(mAppId);
        mInterstitial.loadInterstitial();

        return true;
    }

    public boolean isAdAvailable() {
        if (mInterstitial == null) {
            return false;
        }
        // Only the READY state counts, so the loading and failed states both report no ad.
        return mInterstitial.getState() == IMInterstitial.State.READY;
    }

    public boolean displayAd() {
        if (mInterstitial != null && mInterstitial.getState() == IMInterstitial.State.READY) {
                mInterstitial.show();
                return true;
        }
        error = FuseProviderError.PROVIDER_NO_FILL;
        return false;
    }

    @Override
    public APIVersion providerVersion() {
        return new APIVersion(4, 5, 2);
    }

    @Override
    public APIVersion adapterVersion() {
        return new APIVersion(1, 0, 0);
    }

    @Override
    public APIVersion minimumAPIVersion() {
        return new APIVersion(1, 3, 7);
    }


    public void onInterstitialFailed(IMInterstitial ad, IMErrorCode errorCode) {
        // NO_FILL maps to no fill and INTERNAL_ERROR maps to an adapter error. Every other code
        // becomes unrecognized before the listener is told.
        if (errorCode == IMErrorCode.NO_FILL) {
            error = FuseProviderError.PROVIDER_NO_FILL;
        } else if (errorCode == IMErrorCode.INTERNAL_ERROR) {
            error = FuseProviderError.PROVIDER_ADAPTER_ERROR;
        } else {
            error = FuseProviderError.PROVIDER_UNRECOGNIZED;
        }
        if (getListener() != null) {
            getListener().onAdFailedToLoad(this);
        }
    }

    public void onInterstitialLoaded(IMInterstitial ad) {
        if (getListener() != null) {
            getListener().onAdAvailable(this);
        }
    }

    public void onShowInterstitialScreen(IMInterstitial ad) {
        if (getListener() != null) {
            getListener().onAdDisplayed(this);
        }
        // The start time is recorded only for rewarded ads, and checkRewarded reads it after
        // dismissal.
        if (isRewarded) {
            mStartDisplayTime = new Date();
        }
    }

    public void onDismissInterstitialScreen(IMInterstitial ad) {
        if (getListener() != null) {
            getListener().onAdClosed(this);
        }
        if (isRewarded) {
            checkRewarded();
        }
    }
    public void onInterstitialInteraction(IMInterstitial ad,
                                          Map<String, String> params) {
        if (getListener() != null) {
            getListener().onAdClicked(this);
        }
    }
    public void onLeaveApplication(IMInterstitial ad) {
        if (getListener() != null) {
            getListener().onWillLeaveApp(this);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    private void checkRewarded() {
        if (isRewarded && mStartDisplayTime != null) {
            Date now = new Date();
            // The reward fires only when more than rewardTimer milliseconds passed between show
            // and dismiss. For example, 31000 ms against a timer of 30000 fires it.
            if (now.getTime() - mStartDisplayTime.getTime() > rewardTimer && getListener() != null) {
                getListener().onRewardedVideoCompleted(this);
            }
        }
    }

    @Override
    public boolean isCapableOfLoading() {
        return true;
    }

}
