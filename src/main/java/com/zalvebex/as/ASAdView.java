/*
 * A RelativeLayout that loads one ad placement at a time and reports its lifecycle to an optional
 * ASAdListener. Each instance registers itself with ViewLocator under a random key and passes that
 * same key to every ExecutePlacementCommand it starts. loadAd clears the child views, sets
 * isLoading and runs the command on a new thread that has its own Looper. The command reports back
 * through executePlacementListener, which clears isLoading on load or error and forwards every
 * event to the host Activity's UI thread.
 */
package com.zalvebex.as;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalvebex.as.controller.command.ExecutePlacementCommand;
import com.zalvebex.as.controller.listener.ExecutePlacementListener;
import com.zalvebex.as.view.View;
import com.zalvebex.as.view.ViewLocator;

import java.util.UUID;

public class ASAdView extends RelativeLayout implements Facade, View {

    private Context context;
    /**
     * A random key made once per instance, so two views never share a ViewLocator entry unless the
     * UUIDs collide.
     */
    private final String VIEW_ID = UUID.randomUUID().toString();
    private final int REFRESH_DELAY_MILLIS = 30000;
    /**
     * The fallback timeout when none is given, so loadAd() becomes loadAd(2147483647).
     */
    private final int DEFAULT_LOAD_AD_TIMEOUT_MILLIS = Integer.MAX_VALUE;
    private ASAdListener adListener;
    private Handler refreshHandler = new Handler();
    private boolean isTesting = false;
    private String id;
    /**
     * Volatile because the flag is set by loadAd on the caller's thread and cleared by listener
     * callbacks that may arrive from the command's side.
     */
    private volatile boolean isLoading = false;

    /**
     * Constructors without an id leave it null until loadAd(Context, String) or loadAd(Context,
     * String, int) assigns one.
     */
    public ASAdView(Context context) {
        super(context);
        this.context = context;
        ViewLocator.getInstance().registerView(VIEW_ID, this);
    }

    public ASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ViewLocator.getInstance().registerView(VIEW_ID, this);
    }

    public ASAdView(Context context, AttributeSet attrs, String id) {
        super(context, attrs);
        this.context = context;
        this.id = id;
        ViewLocator.getInstance().registerView(VIEW_ID, this);
    }

    public ASAdView(Context context, String id) {
        super(context);
        this.context = context;
        this.id = id;
        ViewLocator.getInstance().registerView(VIEW_ID, this);
    }

    @Override
    public FacadeType getType() {
        return FacadeType.ADVIEW;
    }

    private void clearViews() {
        removeAllViews();
    }

    @Override
    public void loadAd() {
        loadAd(DEFAULT_LOAD_AD_TIMEOUT_MILLIS);
    }

    public void loadAd(int timeoutInMillis){
        // A second call while a load is in flight starts no thread; it posts "Already loading an
        // ad!" to onAdFailed and leaves isLoading true.
        if (isLoading) {
            sendClientAdFailedEvent("Already loading an ad!");
            return;
        }

        // Old ad content is removed before the new placement starts, not when it arrives.
        clearViews();
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives the worker thread a message queue so the command can use
                // Looper-bound APIs such as Handler. Looper.loop then blocks and keeps the thread
                // alive to handle those messages.
                Looper.prepare();
                new ExecutePlacementCommand(context, getType(), id, executePlacementListener, VIEW_ID, isTesting, timeoutInMillis).execute();
                Looper.loop();
            }
        }).start();
    }

    public void loadAd(Context context, String id){
        // The new context replaces the old one and is the one later cast to Activity for every
        // callback.
        this.context = context;
        this.id = id;
        loadAd();
    }

    public void loadAd(Context context, String id, int timeoutInMillis){
        this.context = context;
        this.id = id;
        loadAd(timeoutInMillis);
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void kill() {
        clearViews();
    }

    public void setTesting(boolean isTesting) {
        this.isTesting = isTesting;
    }

    public void setAdListener(ASAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Only onPlacementLoaded and onPlacementError end the loading state; shown, clicked and
     * dismissed events leave isLoading unchanged.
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

}
