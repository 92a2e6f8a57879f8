// Stand-in for the InMobi SDK's entry point (com.zalvebex.im.commons.InMobi): remembers the
// property id it was started with.
package com.zalvebex.im.commons;

import android.app.Activity;

public final class InMobi {

    private static String propertyId;

    private InMobi() {
    }

    public static void initialize(Activity activity, String id) {
        propertyId = id;
    }

    public static boolean isInitialized() {
        return propertyId != null;
    }
}
