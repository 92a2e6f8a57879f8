// Stand-in for InMobi's interstitial (com.zalvebex.im.monetization.IMInterstitial): each load
// finishes on the main looper, READY when InMobi was initialized and the id is set, else failed;
// show moves READY to ACTIVE. Dismissing is the person's part: a run or test calls
// onDismissInterstitialScreen itself.
package com.zalvebex.im.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalvebex.im.commons.InMobi;

public class IMInterstitial {

    public enum State {
        INIT, LOADING, READY, ACTIVE
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appId;
    private IMInterstitialListener listener;
    private State state = State.INIT;

    public IMInterstitial(Activity activity, String appId) {
        this.appId = appId;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public State getState() {
        return state;
    }

    public void loadInterstitial() {
        state = State.LOADING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!InMobi.isInitialized()) {
                    state = State.INIT;
                    listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.INTERNAL_ERROR);
                } else if (appId == null || appId.isEmpty()) {
                    state = State.INIT;
                    listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.INVALID_REQUEST);
                } else {
                    state = State.READY;
                    listener.onInterstitialLoaded(IMInterstitial.this);
                }
            }
        });
    }

    public void show() {
        if (state != State.READY) {
            return;
        }
        state = State.ACTIVE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onShowInterstitialScreen(IMInterstitial.this);
            }
        });
    }
}
