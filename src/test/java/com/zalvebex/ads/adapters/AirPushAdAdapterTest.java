/*
 * Runs AirPushAdAdapter with a Calls listener and idles the main looper wherever the adapter posts
 * its callbacks. Loading needs both the airpush_app_id and airpush_api_key settings. A rewarded ad
 * reports "rewarded" on close only once rewardTimer has run out.
 */
package com.zalvebex.ads.adapters;

import static org.junit.Assert.*;

import android.app.Activity;

import com.zalvebex.ap.Prm;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirPushAdAdapterTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Calls calls = new Calls();
    final AirPushAdAdapter adapter = new AirPushAdAdapter(activity, 1);

    @Test
    public void loadsOnlyWithSettingsAndTakesTheCacheErrorAsCached() {
        adapter.setListener(calls);
        // Without settings, loadAd refuses.
        assertFalse(adapter.loadAd());
        adapter.onSettingsUpdated(activity, Calls.settings("airpush_app_id", "7", "airpush_api_key", "k1"));
        assertTrue(adapter.loadAd());
        // The adapter hands the key on prefixed as "android*k1".
        assertEquals("android*k1", Prm.apiKey);
        Calls.idle();
        assertTrue(adapter.isAdAvailable());
        // A second load clears availability until the looper runs, then reports it available
        // again.
        assertTrue(adapter.loadAd());
        assertFalse(adapter.isAdAvailable());
        Calls.idle();
        assertTrue(adapter.isAdAvailable());
        assertTrue(adapter.displayAd());
        Calls.idle();
        assertEquals(Arrays.asList("available", "available", "displayed"), calls.list);
    }

    @Test
    public void rewardsOnlyWhenClosedAfterRewardTimer() throws Exception {
        adapter.setListener(calls);
        adapter.isRewarded = true;
        adapter.onSettingsUpdated(activity, Calls.settings("airpush_app_id", "7", "airpush_api_key", "k1"));
        // With 60000 ms to wait, an immediate close gives no reward.
        adapter.rewardTimer = 60000;
        showAndClose();
        assertEquals(Arrays.asList("available", "displayed", "closed"), calls.list);
        calls.list.clear();
        adapter.rewardTimer = 20;
        showAndClose();
        assertEquals(Arrays.asList("available", "displayed", "closed", "rewarded"), calls.list);
    }

    private void showAndClose() throws Exception {
        adapter.loadAd();
        Calls.idle();
        assertTrue(adapter.displayAd());
        Calls.idle();
        // 40 ms outlasts the 20 ms timer; with the long timer no wait is made.
        Thread.sleep(adapter.rewardTimer < 1000 ? 40 : 0);
        adapter.onSmartWallAdClosed();
    }
}
