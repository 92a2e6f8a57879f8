/*
 * Feeds synthetic KeyEvents and a joystick MotionEvent into the object from Input.getInput() and
 * reads the results back for pad 0 through Input's static isButtonDown and getStickValue. Because
 * the queries are static, button state can outlast a test. Each test therefore releases what it
 * pressed.
 */
package com.briderex.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private final Input input = Input.getInput();

	@Test
	public void gamepadKeysMapToButtonsAndOtherKeysAreIgnored() {
		// Each row pairs a key code with the pad button it should set; DPAD_CENTER and BUTTON_A
		// both map to vBUTTON_X.
		int[][] map = {
			{KeyEvent.KEYCODE_DPAD_LEFT, Gamepad.vBUTTON_Left}, {KeyEvent.KEYCODE_DPAD_RIGHT, Gamepad.vBUTTON_Right},
			{KeyEvent.KEYCODE_DPAD_UP, Gamepad.vBUTTON_Up}, {KeyEvent.KEYCODE_DPAD_DOWN, Gamepad.vBUTTON_Down},
			{KeyEvent.KEYCODE_DPAD_CENTER, Gamepad.vBUTTON_X}, {KeyEvent.KEYCODE_BUTTON_A, Gamepad.vBUTTON_X},
			{KeyEvent.KEYCODE_BUTTON_B, Gamepad.vBUTTON_Circle}, {KeyEvent.KEYCODE_BUTTON_X, Gamepad.vBUTTON_Square},
			{KeyEvent.KEYCODE_BUTTON_Y, Gamepad.vBUTTON_Triangle}, {KeyEvent.KEYCODE_BUTTON_L1, Gamepad.vBUTTON_L1},
			{KeyEvent.KEYCODE_BUTTON_R1, Gamepad.vBUTTON_R1}, {KeyEvent.KEYCODE_BUTTON_L2, Gamepad.vBUTTON_L2},
			{KeyEvent.KEYCODE_BUTTON_R2, Gamepad.vBUTTON_R2}};
		for (int[] m : map) {
			// A mapped key is reported as handled on both down and up; the up clears the same
			// button again.
			assertTrue(input.onKeyDown(m[0], new KeyEvent(KeyEvent.ACTION_DOWN, m[0])));
			assertTrue(Input.isButtonDown(0, m[1]));
			assertTrue(input.onKeyUp(m[0], new KeyEvent(KeyEvent.ACTION_UP, m[0])));
			assertFalse(Input.isButtonDown(0, m[1]));
		}
		// An unmapped key returns false, telling Android the key was not consumed.
		assertFalse(input.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void motionSetsSticksAndTriggersPastTheThreshold() {
		// X and Y feed the left stick, Z and RZ the right stick, BRAKE the L2 trigger and GAS the
		// R2 trigger.
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.setAxisValue(MotionEvent.AXIS_X, 0.5f);
		c.setAxisValue(MotionEvent.AXIS_Y, -0.25f);
		c.setAxisValue(MotionEvent.AXIS_Z, 0.75f);
		c.setAxisValue(MotionEvent.AXIS_RZ, -1f);
		c.setAxisValue(MotionEvent.AXIS_BRAKE, 0.06f);
		c.setAxisValue(MotionEvent.AXIS_GAS, 0.05f);
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
		// R2 is held down first, so the test shows that gas at 0.05 releases it while brake at
		// 0.06 presses L2.
		input.setButtonMake(0, Gamepad.vBUTTON_R2);

		// One pointer with an unknown tool type, sent from SOURCE_JOYSTICK as a move.
		input.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {p},
				new MotionEvent.PointerCoords[] {c}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));

		assertEquals(0.5f, Input.getStickValue(0, Gamepad.vLEFT_X), 0f);
		assertEquals(-0.25f, Input.getStickValue(0, Gamepad.vLEFT_Y), 0f);
		assertEquals(0.75f, Input.getStickValue(0, Gamepad.vRIGHT_X), 0f);
		assertEquals(-1f, Input.getStickValue(0, Gamepad.vRIGHT_Y), 0f);
		assertTrue(Input.isButtonDown(0, Gamepad.vBUTTON_L2));
		assertFalse(Input.isButtonDown(0, Gamepad.vBUTTON_R2));
		// L2 is left down by the event, so it is released here for later tests.
		input.setButtonBreak(0, Gamepad.vBUTTON_L2);
	}
}
