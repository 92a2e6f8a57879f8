/*
 * Robolectric tests of the game screen. setUp builds a fully started SkateActivity before each
 * test. Tests reach its SkateView as the content view's first child and call the renderer's frame
 * and surface callbacks by hand, with no GL thread. A shadow of SkateJNILib records engine calls
 * as strings, so a whole sequence can be compared at once. Other tests cover D-pad input, the
 * pause flag and the purchase progress dialog.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.briderex.sys.Input;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkateActivityTest {
	/**
	 * Must equal the engine's left-button index, because the test reads the button back through
	 * Input.isButtonDown.
	 */
	private static final int GAMEPAD_BUTTON_LEFT = 12; // Gamepad.vBUTTON_Left

	/** Notes the engine calls that the game screen makes (in place of libSkate). */
	@Implements(SkateJNILib.class)
	public static class EngineCalls {
		/**
		 * Static, so calls from every test that uses the shadow accumulate here; the touch test
		 * clears the list before it acts.
		 */
		static final List<String> calls = new ArrayList<String>();

		/**
		 * Only these four methods are replaced. init records just its size and ignores the paths,
		 * intents and times.
		 */
		@Implementation
		protected static void init(Activity activity, int width, int height, boolean useAccel, String dir, String assetDir,
				String intentOnLaunch, String intentOnResume, long firstTime, long timeOfLastSave) {
			calls.add("init " + width + "x" + height);
		}

		@Implementation
		protected static void reinit(Activity activity, int width, int height) {
			calls.add("reinit " + width + "x" + height);
		}

		@Implementation
		protected static void resize(int width, int height) {
			calls.add("resize " + width + "x" + height);
		}

		@Implementation
		protected static void touch(int kind, int action, float x, float y, boolean fromMouse) {
			// Coordinates are cast to int so the recorded strings compare exactly; for example,
			// 10.0f is written as "10".
			calls.add("touch " + kind + " " + action + " " + (int) x + "," + (int) y);
		}
	}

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

		// Two frames run, and the count stays 1 only if the first frame both runs the queued task
		// and removes it.
		view.mRenderer.onDrawFrame(null);
		view.mRenderer.onDrawFrame(null);

		assertEquals(1, runs[0]);
		assertTrue(SkateActivity.processingQueue.isEmpty());
	}

	@Test
	@Config(shadows = EngineCalls.class, instrumentedPackages = "com.briderex.skate.SkateJNILib")
	public void everyFingerMovesAndASurfaceCreatedAgainReinitializesTheEngine() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		SkateView view = (SkateView) content.getChildAt(0);
		EngineCalls.calls.clear();

		// Expected, per the list below: the first surface creation gives init at the first size, a
		// later size change gives resize, and a second surface creation gives reinit at the size
		// that follows.
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, 1280, 800);
		view.mRenderer.onSurfaceChanged(null, 800, 1280);
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, 800, 1280);
		// The pointer index sits in the action's upper bits, so ORing this value with a pointer
		// action addresses the second finger (index 1).
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 10, 20));
		view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 300, 400));
		view.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 15, 25, 310, 410));
		view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, 15, 25, 310, 410));
		view.onTouchEvent(fingers(MotionEvent.ACTION_UP, 15, 25));

		// Action codes: DOWN 0, UP 1, MOVE 2, POINTER_DOWN 5, POINTER_UP 6. A pointer action
		// reports only its own finger, while MOVE reports every finger. The first number matches
		// each finger's id and index, 0 or 1.
		assertEquals(Arrays.asList("init 1280x800", "resize 800x1280", "reinit 800x1280",
				"touch 0 0 10,20", "touch 1 5 300,400", "touch 0 2 15,25", "touch 1 2 310,410",
				"touch 1 6 310,410", "touch 0 1 15,25"), EngineCalls.calls);
	}

	/** A touch event with one pointer per (x, y) pair, pointer ids 0, 1, ... */
	private static MotionEvent fingers(int action, float... xy) {
		// Values are taken in (x, y) pairs, in order; with an odd count the integer division drops
		// the last value.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are 0, precision is 1 and the source is the touchscreen; every
		// pointer shares this single action.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void dpadKeysSetAndClearTheGamepadButton() {
		// Pressing D-pad left sets gamepad 0's left button, and releasing the key clears it.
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
		// The latest dialog is read again here, so this check also fails if ending the purchase
		// opens a second dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
