/*
 * Plays the mediation SDK's side for three ad adapters under Robolectric. Each gets the shared
 * printing listener, a timeout and one settings map, then loads, and the listener displays an ad
 * the moment it is reported available. Two main-looper idles per adapter let posted work run
 * before the next adapter starts. Closing is played through adapter callbacks, and the third
 * adapter's display screen is built from the intent it started and run for the video's length.
 * Last, the two standalone controls are laid out in a plain activity and their geometry is
 * printed.
 */
package com.zalvebex.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvebex.ads.adapters.AdAdapter;
import com.zalvebex.ads.adapters.AdAdapterListener;
import com.zalvebex.ads.adapters.AirPushAdAdapter;
import com.zalvebex.ads.adapters.InMobiAdAdapter;
import com.zalvebex.ads.adapters.LRActivity;
import com.zalvebex.ads.adapters.LiveRailAdAdapter;
import com.zalvebex.as.view.component.InterstitialCloseButton;
import com.zalvebex.lr.library.AdView;
import com.zalvebex.u1.view.UnityAdsBufferingView;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

/**
 * Does the ad-mediation SDK's part: creates each adapter, gives it settings and an activity,
 * loads, and displays the ad once it is available, printing the listener's callbacks. A person
 * closing an ad is played by calling the adapter's callback. Then shows the two controls.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMediationExample {

    /**
     * Runs the messages due now on the main looper; delayed ones stay queued until the clock is
     * advanced.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each child's subtree is indented by replacing its newlines, so every level adds two spaces:
     * a grandchild line starts with four. Sizes and positions are relative to the parent and stay
     * 0 until a layout has run.
     */
    static String tree(View v) {
        String s = v.getClass().getSimpleName() + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "")
                + " " + v.getWidth() + "x" + v.getHeight() + " at " + v.getLeft() + "," + v.getTop();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                s += "\n  " + tree(g.getChildAt(i)).replace("\n", "\n  ");
            }
        }
        return s;
    }

    /**
     * Shared by all three adapters; every line is prefixed with the adapter's name, so interleaved
     * output can be told apart.
     */
    final AdAdapterListener mediation = new AdAdapterListener() {
        void say(AdAdapter a, String what) {
            System.out.println(a.getName() + ": " + what);
        }
        public void onAdAvailable(AdAdapter a) {
            say(a, "available");
            // Displaying from inside the availability callback shows each ad as soon as it loads;
            // the printed value is whatever displayAd returned.
            say(a, "displayAd " + a.displayAd());
        }
        // The adapter's error field is read at callback time, so it shows the failure that
        // triggered this call.
        public void onAdFailedToLoad(AdAdapter a) { say(a, "failed to load, " + a.error); }
        public void onAdDisplayed(AdAdapter a) { say(a, "displayed"); }
        public void onAdFailedToDisplay(AdAdapter a) { say(a, "failed to display, " + a.error); }
        public void onAdClicked(AdAdapter a) { say(a, "clicked"); }
        public void onWillLeaveApp(AdAdapter a) { say(a, "will leave app"); }
        public void onAdSkipped(AdAdapter a) { say(a, "skipped"); }
        public void onAdCompleted(AdAdapter a) { say(a, "completed"); }
        public void onAdClosed(AdAdapter a) { say(a, "closed"); }
        public void onRewardedVideoCompleted(AdAdapter a) { say(a, "rewarded"); }
    };

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("airpush_app_id", "1001");
        settings.put("airpush_api_key", "example-key");
        settings.put("inmobi_property_id", "example-property");
        settings.put("lr_id", "example-publisher");
        AdAdapter[] adapters = { new AirPushAdAdapter(activity, 1), new InMobiAdAdapter(activity, 2),
                new LiveRailAdAdapter(activity, 3) };
        // The three adapters are configured identically and in array order; the settings map
        // carries keys for every network.
        for (AdAdapter a : adapters) {
            a.timeout = 15000;
            a.setListener(mediation);
            a.onSettingsUpdated(activity, settings);
            System.out.println(a.getName() + ": loadAd " + a.loadAd());
            // Idling twice gives work posted during the first pass a second chance to run before
            // the next adapter loads.
            idle();
            idle();
        }
        // the person closes the AirPush wall and the InMobi interstitial
        ((AirPushAdAdapter) adapters[0]).onSmartWallAdClosed();
        ((InMobiAdAdapter) adapters[1]).onDismissInterstitialScreen(null);

        // the system opens the screen LiveRail's displayAd asked for; its video plays to the end
        Activity lr = Robolectric.buildActivity(LRActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        // Runs the screen's posted setup so the printed tree shows its views.
        idle();
        System.out.println("LRActivity screen:\n" + tree(lr.getWindow().getDecorView().findViewById(android.R.id.content)));
        // Advances the looper clock by the video's length and runs everything due within it, so
        // the next line shows whether the screen finished after playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdView.VIDEO_MS));
        System.out.println("LRActivity finishing " + lr.isFinishing());

        // A fresh plain activity hosts the two controls, apart from any ad screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(screen);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the buffering view is centred; the close button is added with default parameters
        // and no rules, so RelativeLayout places it at the top-left.
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(new UnityAdsBufferingView(screen), center);
        layout.addView(new InterstitialCloseButton(screen));
        // the buffering dots pulse for ever; Robolectric's own view-animation runner would step them
        // without end, Android's runs them as the view draws
        ShadowView.setUseRealViewAnimations(true);
        // The flag is set before the content is attached, so animations started from then on
        // follow the chosen runner.
        screen.setContentView(layout);
        idle();
        // Printed after idling, so the sizes and positions come from a completed layout pass.
        System.out.println("Controls screen:\n" + tree(layout));
    }
}
