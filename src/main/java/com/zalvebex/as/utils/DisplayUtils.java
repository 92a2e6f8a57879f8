package com.zalvebex.as.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen size helpers.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Converts a size in dip to pixels on this screen, rounded.
     */
    public static int convertToDip(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }
}
