package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.briderex.sys.Input;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SkateActivityTest {
	private static final int GAMEPAD_BUTTON_LEFT = 12; // Gamepad.vBUTTON_Left

	private ActivityController<SkateActivity> controller;
	private SkateActivity activity;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(SkateActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void queuedProcessingRunsOnceOnTheNextFrame() {
		final int[] runs = {0};
		SkateActivity.processingQueue.add(() -> runs[0]++);
		ViewGroup content = activity.findViewById(android.R.id.content);
		SkateView view = (SkateView) content.getChildAt(0);

		view.mRenderer.onDrawFrame(null);
		view.mRenderer.onDrawFrame(null);

		assertEquals(1, runs[0]);
		assertTrue(SkateActivity.processingQueue.isEmpty());
	}

	@Test
	public void dpadKeysSetAndClearTheGamepadButton() {
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(Input.isButtonDown(0, GAMEPAD_BUTTON_LEFT));
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertFalse(Input.isButtonDown(0, GAMEPAD_BUTTON_LEFT));
	}

	@Test
	public void pauseAndResumeFlipIsPaused() {
		controller.pause();
		assertTrue(SkateActivity.isPaused());
		controller.resume();
		assertFalse(SkateActivity.isPaused());
	}

	@Test
	public void processingShowsTheDialogUntilThePurchaseEnds() {
		activity.setProcessingRequestPurchase(true, true, "");
		assertTrue(ShadowDialog.getLatestDialog() instanceof SkateProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		activity.setProcessingRequestPurchase(false, false, "");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
