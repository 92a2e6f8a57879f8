/*
 * Robolectric test of SkateProgressDialog. It shows the dialog over a started SkateActivity and
 * gives it window focus. It then checks the message text, and that the parent (640x800) and body
 * (512x512) are sized by the activity's screen scale, truncated to int. It also checks that the
 * body's background is a running frame animation of at least two frames.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.briderex.endlessskater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkateProgressDialogTest {
	@Test
	public void showsTheMessageAndAnimatesAFrameSizedByTheScreenScale() {
		SkateActivity activity = Robolectric.buildActivity(SkateActivity.class).setup().get();
		SkateProgressDialog dialog = SkateProgressDialog.show(activity, "", "Processing...");
		// Focus is given before the checks, so the sizes and the animation are read as they stand
		// after the window gains focus.
		dialog.onWindowFocusChanged(true);

		assertTrue(dialog.isShowing());
		assertEquals("Processing...", ((TextView) dialog.findViewById(R.id.dlg_text)).getText().toString());
		View parent = dialog.findViewById(R.id.dlg_parent);
		assertEquals((int) (640 * activity.getScreenScaleX()), parent.getLayoutParams().width);
		assertEquals((int) (800 * activity.getScreenScaleY()), parent.getLayoutParams().height);
		View body = dialog.findViewById(R.id.dlg_bg);
		assertEquals((int) (512 * activity.getScreenScaleX()), body.getLayoutParams().width);
		assertEquals((int) (512 * activity.getScreenScaleY()), body.getLayoutParams().height);
		AnimationDrawable frames = (AnimationDrawable) body.getBackground();
		assertTrue(frames.getNumberOfFrames() >= 2);
		assertTrue(frames.isRunning());
		dialog.dismiss();
	}
}
