/*
 * The listener an AdAdapter reports to, set through setListener: one callback per event in an ad's
 * life, covering the load outcome, the display outcome, user actions, close and an earned reward.
 */
package com.zalvebex.ads.adapters;

/**
 * What an adapter tells the ad-mediation SDK about its ad.
 */
public interface AdAdapterListener {

    void onAdAvailable(AdAdapter adapter);

    void onAdFailedToLoad(AdAdapter adapter);

    void onAdDisplayed(AdAdapter adapter);

    void onAdFailedToDisplay(AdAdapter adapter);

    void onAdClicked(AdAdapter adapter);

    void onWillLeaveApp(AdAdapter adapter);

    void onAdSkipped(AdAdapter adapter);

    void onAdCompleted(AdAdapter adapter);

    void onAdClosed(AdAdapter adapter);

    void onRewardedVideoCompleted(AdAdapter adapter);
}
