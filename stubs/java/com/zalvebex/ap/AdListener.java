// Stand-in for the AirPush SDK's ad listener (com.zalvebex.ap.AdListener): the callbacks Prm fires.
package com.zalvebex.ap;

public interface AdListener {

    enum AdType {
        smartwall
    }

    void onSmartWallAdShowing();

    void onSmartWallAdClosed();

    void onAdError(String message);

    void onSDKIntegrationError(String message);

    void onAdCached(AdType adType);

    void noAdAvailableListener();
}
