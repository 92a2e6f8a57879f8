/*
 * Serves the adapter tests in this package. list keeps callback names in call order, so tests
 * compare whole sequences. settings builds a map from alternating key and value arguments, and
 * idle runs the main looper's pending tasks.
 */
package com.zalvebex.ads.adapters;

import java.util.ArrayList;
import java.util.List;

/** Records an adapter's callbacks by name. */
class Calls implements AdAdapterListener {
    /**
     * Each test class builds its own Calls, and tests clear list themselves when they need a fresh
     * sequence.
     */
    final List<String> list = new ArrayList<String>();

    public void onAdAvailable(AdAdapter a) { list.add("available"); }
    public void onAdFailedToLoad(AdAdapter a) { list.add("failedToLoad"); }
    public void onAdDisplayed(AdAdapter a) { list.add("displayed"); }
    public void onAdFailedToDisplay(AdAdapter a) { list.add("failedToDisplay"); }
    public void onAdClicked(AdAdapter a) { list.add("clicked"); }
    public void onWillLeaveApp(AdAdapter a) { list.add("willLeaveApp"); }
    public void onAdSkipped(AdAdapter a) { list.add("skipped"); }
    public void onAdCompleted(AdAdapter a) { list.add("completed"); }
    public void onAdClosed(AdAdapter a) { list.add("closed"); }
    public void onRewardedVideoCompleted(AdAdapter a) { list.add("rewarded"); }

    static java.util.HashMap<String, String> settings(String... kv) {
        java.util.HashMap<String, String> s = new java.util.HashMap<String, String>();
        // Arguments are taken two at a time; with an odd count the last key has no value and
        // indexing past the end throws, and a repeated key keeps the later value.
        for (int i = 0; i < kv.length; i += 2) {
            s.put(kv[i], kv[i + 1]);
        }
        return s;
    }

    static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
