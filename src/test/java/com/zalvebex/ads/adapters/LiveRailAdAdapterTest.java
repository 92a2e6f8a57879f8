/*
 * Runs LiveRailAdAdapter with a Calls listener. It checks that an adapter without settings can
 * neither load nor display, and that a later empty lr_id keeps the id set before. The timeout in
 * milliseconds is passed to the AdView in seconds. Clicks and a completed rewarded video report
 * their callbacks in order.
 */
package com.zalvebex.ads.adapters;

import static org.junit.Assert.*;

import android.app.Activity;

import com.zalvebex.util.FuseProviderError;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveRailAdAdapterTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Calls calls = new Calls();
    final LiveRailAdAdapter adapter = new LiveRailAdAdapter(activity, 3);

    @Test
    public void loadsWithTheKeptIdAndTimeoutInSeconds() {
        adapter.setListener(calls);
        // Without settings both calls fail and the error is set to PROVIDER_NO_FILL.
        assertFalse(adapter.loadAd());
        assertFalse(adapter.displayAd());
        assertEquals(FuseProviderError.PROVIDER_NO_FILL, adapter.error);
        assertFalse(adapter.isCapableOfLoading());
        adapter.onSettingsUpdated(activity, Calls.settings("lr_id", "pub"));
        // the mediation SDK asks this before it calls loadAd
        assertTrue(adapter.isCapableOfLoading());
        // An update with a null activity and an empty lr_id keeps "pub", as the parameters below
        // show.
        adapter.onSettingsUpdated(null, Calls.settings("lr_id", ""));
        adapter.timeout = 15000;
        assertTrue(adapter.loadAd());
        Map<String, Object> init = adapter.getAdView().getParameters();
        assertEquals("pub", init.get("LR_PUBLISHER_ID"));
        // 15000 ms is passed as the text "15.0" seconds.
        assertEquals("15.0", init.get("LR_TIMEOUT_DELIVERY"));
        Calls.idle();
        assertTrue(adapter.isAdAvailable());
        assertEquals(Arrays.asList("available"), calls.list);
    }

    @Test
    public void reportsClickAfterLeavingAndRewardsOnCompletion() {
        adapter.setListener(calls);
        adapter.isRewarded = true;
        adapter.onClicked();
        adapter.onCompleted();
        // A click reports leaving the app before the click itself; with isRewarded set, completion
        // adds "rewarded" after "completed".
        assertEquals(Arrays.asList("willLeaveApp", "clicked", "completed", "rewarded"), calls.list);
    }
}
