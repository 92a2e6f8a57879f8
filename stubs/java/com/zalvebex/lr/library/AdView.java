// Stand-in for LiveRail's VPAID ad player view (com.zalvebex.lr.library.AdView): initAd delivers
// the ad (AdLoaded) on the main looper; startAd fires AdStarted and AdVideoStart and plays a video
// of VIDEO_MS on the main looper's clock, then fires AdVideoComplete and AdStopped; pauseAd and
// resumeAd hold and go on with the video; stopAd ends it and fires AdStopped to the listeners still
// attached, as a VPAID ad does. Clicks and skips are the person's part.
package com.zalvebex.lr.library;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdView extends FrameLayout {

    public static final long VIDEO_MS = 15000;

    private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<String, List<VPAIDEventListener>>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, Object> parameters;
    private long remainingMs = VIDEO_MS;
    private long playingSince;
    private boolean playing;

    private final Runnable videoEnd = new Runnable() {
        @Override
        public void run() {
            fire("AdVideoComplete");
            stopAd();
        }
    };

    public AdView(Activity activity) {
        super(activity);
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<VPAIDEventListener>());
        }
        listeners.get(type).add(listener);
    }

    public void removeEventListener(String type, VPAIDEventListener listener) {
        if (listeners.containsKey(type)) {
            listeners.get(type).remove(listener);
        }
    }

    /** The parameters initAd was given. */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void initAd(Map<String, Object> parameters) {
        this.parameters = parameters;
        handler.post(new Runnable() {
            @Override
            public void run() {
                fire("AdLoaded");
            }
        });
    }

    public void startAd() {
        fire("AdStarted");
        fire("AdVideoStart");
        resumeAd();
    }

    public void pauseAd() {
        if (playing) {
            handler.removeCallbacks(videoEnd);
            remainingMs -= SystemClock.uptimeMillis() - playingSince;
            playing = false;
        }
    }

    public void resumeAd() {
        if (!playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(videoEnd, remainingMs);
        }
    }

    public void stopAd() {
        handler.removeCallbacks(videoEnd);
        playing = false;
        fire("AdStopped");
    }

    private void fire(String type) {
        if (listeners.containsKey(type)) {
            for (VPAIDEventListener l : new ArrayList<VPAIDEventListener>(listeners.get(type))) {
                l.onEvent(new VPAIDEvent(type));
            }
        }
    }
}
