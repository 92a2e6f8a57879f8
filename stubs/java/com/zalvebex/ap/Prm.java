// Stand-in for the AirPush SDK (com.zalvebex.ap.Prm): caches one SmartWall ad and shows it, firing
// the listener's callbacks on the main looper. Closing the wall is the person's part: a run or test
// calls onSmartWallAdClosed itself.
package com.zalvebex.ap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Prm {

    public static String appId;
    public static String apiKey;

    private final AdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cached;

    public Prm(Activity activity, AdListener listener, boolean caching) {
        this.listener = listener;
    }

    public void runSmartWallAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty() || apiKey == null || apiKey.isEmpty()) {
                    listener.onSDKIntegrationError("appId and apiKey must be set");
                } else if (cached) {
                    listener.onAdError("SmartWall Ad already available in cache. Request Ignored.");
                } else {
                    cached = true;
                    listener.onAdCached(AdListener.AdType.smartwall);
                }
            }
        });
    }

    public void runCachedAd(Activity activity, final AdListener.AdType adType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cached) {
                    cached = false;
                    listener.onSmartWallAdShowing();
                } else {
                    listener.noAdAvailableListener();
                }
            }
        });
    }
}
