/*
 * Runs InMobiAdAdapter with a Calls listener. It checks that loading needs an inmobi_property_id
 * and that a second load while one is pending reports availability once. A dismissal gives a
 * reward only after rewardTimer has run out. Load errors from the library are mapped to
 * FuseProviderError values on the adapter's error field.
 */
package com.zalvebex.ads.adapters;

import static org.junit.Assert.*;

import android.app.Activity;

import com.zalvebex.im.monetization.IMErrorCode;
import com.zalvebex.util.FuseProviderError;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InMobiAdAdapterTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Calls calls = new Calls();
    final InMobiAdAdapter adapter = new InMobiAdAdapter(activity, 2);

    @Test
    public void loadsOnceWhileLoadingAndRewardsOnDismissalAfterRewardTimer() throws Exception {
        adapter.setListener(calls);
        adapter.isRewarded = true;
        assertFalse(adapter.loadAd());
        adapter.onSettingsUpdated(activity, Calls.settings("inmobi_property_id", "p1"));
        // Both loads return true, but only one "available" follows once the looper runs.
        assertTrue(adapter.loadAd());
        assertTrue(adapter.loadAd());
        Calls.idle();
        assertEquals(Arrays.asList("available"), calls.list);
        adapter.rewardTimer = 60000;
        assertTrue(adapter.displayAd());
        Calls.idle();
        // Dismissed well inside the 60000 ms timer, so only "closed" is reported.
        adapter.onDismissInterstitialScreen(null);
        assertEquals(Arrays.asList("available", "displayed", "closed"), calls.list);
        calls.list.clear();
        adapter.rewardTimer = 20;
        adapter.loadAd();
        Calls.idle();
        assertTrue(adapter.displayAd());
        Calls.idle();
        // 40 ms outlasts the 20 ms timer, so this dismissal adds "rewarded" after "closed".
        Thread.sleep(40);
        adapter.onDismissInterstitialScreen(null);
        assertEquals(Arrays.asList("available", "displayed", "closed", "rewarded"), calls.list);
    }

    @Test
    public void mapsLoadErrors() {
        adapter.setListener(calls);
        // NO_FILL maps to PROVIDER_NO_FILL and INTERNAL_ERROR to PROVIDER_ADAPTER_ERROR; a code
        // without its own mapping, such as NETWORK_ERROR, becomes PROVIDER_UNRECOGNIZED. Each
        // failure also reports "failedToLoad".
        adapter.onInterstitialFailed(null, IMErrorCode.NO_FILL);
        assertEquals(FuseProviderError.PROVIDER_NO_FILL, adapter.error);
        adapter.onInterstitialFailed(null, IMErrorCode.INTERNAL_ERROR);
        assertEquals(FuseProviderError.PROVIDER_ADAPTER_ERROR, adapter.error);
        adapter.onInterstitialFailed(null, IMErrorCode.NETWORK_ERROR);
        assertEquals(FuseProviderError.PROVIDER_UNRECOGNIZED, adapter.error);
        assertEquals(Arrays.asList("failedToLoad", "failedToLoad", "failedToLoad"), calls.list);
    }
}
