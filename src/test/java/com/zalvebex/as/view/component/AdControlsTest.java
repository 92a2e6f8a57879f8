/*
 * Checks two ad view components: InterstitialCloseButton is placed top right at 40 dip, and
 * UnityAdsBufferingView holds a "Buffering" label followed by a row of three dots.
 */
package com.zalvebex.as.view.component;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvebex.u1.view.UnityAdsBufferingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdControlsTest {

    @Test
    public void closeButtonSitsTopRightAt40Dip() {
        // xhdpi is density 2, so 40 dip comes to 80 pixels.
        RuntimeEnvironment.setQualifiers("xhdpi");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        InterstitialCloseButton button = new InterstitialCloseButton(activity);
        layout.addView(button);
        activity.setContentView(layout);
        // Idling runs the layout pass, so positions and widths are set before they are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // 40 dip asked for; the theme's minimum button size may still make it larger on screen
        assertEquals(80, button.getMaxWidth());
        assertEquals(80, button.getMaxHeight());
        // The button's right edge meets the layout's right edge and its top is 0, so it sits in
        // the top-right corner.
        assertEquals(layout.getWidth(), button.getRight());
        assertEquals(0, button.getTop());
    }

    @Test
    public void bufferingViewHoldsItsTextAndThreeDots() {
        UnityAdsBufferingView view = new UnityAdsBufferingView(RuntimeEnvironment.getApplication());
        // The first child is the label and the second a LinearLayout holding exactly three dot
        // views.
        assertEquals("Buffering", ((TextView) view.getChildAt(0)).getText().toString());
        assertEquals(3, ((LinearLayout) view.getChildAt(1)).getChildCount());
    }
}
