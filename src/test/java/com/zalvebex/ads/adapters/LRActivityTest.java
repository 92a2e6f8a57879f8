/*
 * Covers LRActivity, the screen a LiveRailAdAdapter opens from displayAd. display() builds an
 * adapter under the given instance id, configures, loads and displays it, then builds LRActivity
 * from the intent the host activity started. The activity shows the adapter's AdView, plays for
 * AdView.VIDEO_MS, and reports completion and closing. While it plays, loadAd refuses. Each test
 * uses its own id, and LRActivity finds its adapter from the INSTANCE_ID extra.
 */
package com.zalvebex.ads.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.zalvebex.lr.library.AdView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LRActivityTest {

    private final Calls calls = new Calls();
    private LiveRailAdAdapter adapter;

    /** Loads and displays a LiveRail ad as the mediation SDK does, and shows LRActivity with it. */
    private ActivityController<LRActivity> display(int id) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new LiveRailAdAdapter(activity, id);
        adapter.setListener(calls);
        adapter.onSettingsUpdated(activity, Calls.settings("lr_id", "pub"));
        adapter.loadAd();
        Calls.idle();
        assertTrue(adapter.displayAd());
        // The intent is taken from the host activity's started-activity queue, so displayAd must
        // have started LRActivity.
        return Robolectric.buildActivity(LRActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void playsTheLoadedAdAndRefusesLoadsUntilItStops() {
        LRActivity lr = display(4).get();
        AdView adView = adapter.getAdView();
        ViewGroup content = lr.findViewById(android.R.id.content);
        // The AdView is expected as the first child of a container that is itself the first child
        // of the content view.
        assertSame(adView, ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertFalse(adapter.loadAd());
        // Running the full video length completes the ad, closes the screen and lets loading start
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdView.VIDEO_MS));
        assertEquals(Arrays.asList("available", "displayed", "completed", "closed"), calls.list);
        assertTrue(lr.isFinishing());
        assertTrue(adapter.loadAd());
    }

    @Test
    public void backDuringTheVideoClosesTheAdAndAllowsANewLoad() {
        ActivityController<LRActivity> lr = display(5);
        // Back is pressed 3000 ms in, part way through the video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        lr.get().onBackPressed();
        assertTrue(lr.get().isFinishing());
        // The rest of the lifecycle runs so closing is reported, with no "completed" because the
        // video was cut short.
        lr.pause().stop().destroy();
        assertEquals(Arrays.asList("available", "displayed", "closed"), calls.list);
        assertTrue(adapter.loadAd());
    }

    @Test
    public void finishesWhenTheAdapterIdIsUnknownOrItHasLoadedNoAd() {
        // on a device an activity that finishes in onCreate is not resumed, so only create runs
        Intent intent = new Intent().putExtra(LiveRailAdAdapter.INSTANCE_ID, 404);
        // Id 404 was never given to an adapter, so the activity finishes in onCreate.
        assertTrue(Robolectric.buildActivity(LRActivity.class, intent).create().get().isFinishing());

        // An adapter built under 405 but never loaded makes the activity finish just the same.
        new LiveRailAdAdapter(Robolectric.buildActivity(Activity.class).setup().get(), 405);
        intent.putExtra(LiveRailAdAdapter.INSTANCE_ID, 405);
        assertTrue(Robolectric.buildActivity(LRActivity.class, intent).create().get().isFinishing());
    }
}
