/*
 * Acts as the single SDK callback target for AirPush. It records cache availability in a public
 * flag and forwards each event to the most recently set main listener, doing nothing when none is
 * set.
 */
package com.zalvebex.ads.adapters;

import com.zalvebex.ap.AdListener;

import java.util.HashSet;
import java.util.Set;

public class AirPushListener implements AdListener {

    Set<AdListener> listeners = new HashSet<AdListener>();
    public boolean available;
    private AdListener listener;

    /**
     * The constructor is package-private, so only adapters in this package create it.
     */
    AirPushListener() {
    }

    public void setMainListener(AdListener listener) {
        add(listener);
        this.listener = listener;
    }

    @Override
    public void onSmartWallAdShowing() {
        if (listener != null) {
            listener.onSmartWallAdShowing();
        }
    }

    @Override
    public void onSmartWallAdClosed() {
        if (listener != null) {
            listener.onSmartWallAdClosed();
        }
    }

    @Override
    public void onAdError(String string) {
        // The SDK's already-cached message is treated as a cache event, which sets available to
        // true. Any other error string is not forwarded.
        if (string.equals("SmartWall Ad already available in cache. Request Ignored.")) {
            onAdCached(AdType.smartwall);
        }
    }

    @Override
    public void onSDKIntegrationError(String string) {
        if (listener != null) {
            listener.onSDKIntegrationError(string);
        }
    }

    @Override
    public void onAdCached(AdType adType) {
        // The flag is set even when no main listener is present, so isAdAvailable still reports
        // the cached ad.
        available = true;
        if (listener != null) {
            listener.onAdCached(adType);
        }
    }

    @Override
    public void noAdAvailableListener() {
        if (listener != null) {
            listener.noAdAvailableListener();
        }
    }

    public void add(AdListener listener) {
        // A listener that is already present is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
