/*
 * Loads an interstitial placement without a host view and relays its lifecycle events to an
 * optional ASAdListener. loadAd refuses to start while a load is pending; otherwise it runs
 * ExecutePlacementCommand on a new thread with its own Looper, passing null where ASAdView passes
 * its ViewLocator key. The command calls back through executePlacementListener, which clears
 * isLoading on load or error and posts each event to the context Activity's UI thread.
 */
package com.zalvebex.as;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.zalvebex.as.controller.command.ExecutePlacementCommand;
import com.zalvebex.as.controller.listener.ExecutePlacementListener;

public class ASInterstitial implements Facade {

    private Context context;
    private String id;
    private ASAdListener adListener;
    private boolean isTesting = false;
    /**
     * Set by loadAd on the caller's thread and cleared only by the onPlacementLoaded and
     * onPlacementError callbacks.
     */
    private boolean isLoading = false;
    private final int DEFAULT_LOAD_AD_TIMEOUT_MILLIS = Integer.MAX_VALUE;

    public ASInterstitial(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    /**
     * The testing flag can only be set here; no setter exists, so it stays fixed for the life of
     * the object.
     */
    public ASInterstitial(Context context, String id, boolean isTesting) {
        this.context = context;
        this.id = id;
        this.isTesting = isTesting;
    }

    @Override
    public FacadeType getType() {
        return FacadeType.INTERSTITIAL;
    }

    @Override
    public void loadAd() {
        loadAd(DEFAULT_LOAD_AD_TIMEOUT_MILLIS);
    }

    public void loadAd(int timeoutInMillis) {
        // While a load is pending, the call reports "Already loading an ad!" through onAdFailed
        // and starts nothing.
        if (isLoading) {
            sendClientAdFailedEvent("Already loading an ad!");
            return;
        }

        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread gets a Looper so Looper-bound code in the command can run.
                // Looper.loop blocks, keeping the thread alive afterwards.
                Looper.prepare();
                new ExecutePlacementCommand(context, getType(), id, executePlacementListener, null, isTesting, timeoutInMillis).execute();
                Looper.loop();
            }
        }).start();

    }

    /**
     * Loaded and error events end the loading state; shown, clicked and dismissed only forward to
     * the client.
     */
    private ExecutePlacementListener executePlacementListener = new ExecutePlacementListener() {

        @Override
        public void onPlacementLoaded() {
            sendClientAdLoadedEvent();
            isLoading = false;
        }

        @Override
        public void onPlacementShown() {
            sendClientAdShownEvent();
        }

        @Override
        public void onPlacementClicked() {
            sendClientAdClickedEvent();
        }

        @Override
        public void onPlacementDismissed() {
            sendClientAdDismissedEvent();
        }

        @Override
        public void onPlacementError(String errorMessage) {
            sendClientAdFailedEvent(errorMessage);
            isLoading = false;
        }
    };

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    private void sendClientAdLoadedEvent() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    private void sendClientAdShownEvent() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdShown();
                }
            }
        });
    }

    private void sendClientAdClickedEvent() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
    }

    private void sendClientAdDismissedEvent() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdDismissed();
                }
            }
        });
    }

    private void sendClientAdFailedEvent(final String errorMessage) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailed(errorMessage);
                }
            }
        });
    }

    @Deprecated
    public void show() {
    }
    /**
     * Calls loadAd with the default timeout, so during a pending load it reports the "Already
     * loading" failure rather than restarting.
     */
    public void forceRefresh() {
        loadAd();
    }

    public void setAdListener(ASAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void kill() {
    }

}
