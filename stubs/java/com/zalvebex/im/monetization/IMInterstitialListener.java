// Stand-in for InMobi's interstitial listener (com.zalvebex.im.monetization.IMInterstitialListener).
package com.zalvebex.im.monetization;

import java.util.Map;

public interface IMInterstitialListener {

    void onInterstitialFailed(IMInterstitial ad, IMErrorCode errorCode);

    void onInterstitialLoaded(IMInterstitial ad);

    void onShowInterstitialScreen(IMInterstitial ad);

    void onDismissInterstitialScreen(IMInterstitial ad);

    /**
     * The IMInterstitial stub never calls this or onLeaveApplication, though InMobi's own
     * interstitial reports them.
     */
    void onInterstitialInteraction(IMInterstitial ad, Map<String, String> params);

    void onLeaveApplication(IMInterstitial ad);
}
