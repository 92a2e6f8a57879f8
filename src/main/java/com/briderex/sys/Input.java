/*
 * Keeps a single Input holding four Gamepad records and writes Android key and motion events into
 * the first of them. The static isButtonDown and getStickValue let the game read any pad by player
 * index. onKeyDown and onKeyUp return whether the key had a mapping.
 */
package com.briderex.sys;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class Input {
	private static Input sInput = new Input();
	/**
	 * Indexed by device or player, 0 to 3; other indices throw.
	 */
	Gamepad m_Gamepads[];
	
	private Input() {
		m_Gamepads = new Gamepad[4];
		
		for (int i=0; i<4; ++i) {
			m_Gamepads[i] = new Gamepad();
		}
	}
	
	public static Input getInput() {
		return sInput;
	}
	
	public void setButtonMake(int device, int button) {
		m_Gamepads[device].setButtonMake(button);
	}
	
	public void setButtonBreak(int device, int button) {
		m_Gamepads[device].setButtonBreak(button);
	}
	
	public float getAnalogValue(int device, int analog) {
		return m_Gamepads[device].getAnalogValue(analog);
	}
	
	public void setAnalogValue(int device, int analog, float value) {
		m_Gamepads[device].setAnalogValue(analog, value);
	}
	
	/**
	 * The player argument is not consulted: the method returns true when any connected device has
	 * the D-pad source and a non-alphabetic keyboard type.
	 */
	static boolean isPlayerUsingRemote(int player) {
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int deviceId : deviceIds) {
		    InputDevice device = InputDevice.getDevice(deviceId);
		    int sources = device.getSources();
		    
		    boolean isRemote = (
		            ((sources & InputDevice.SOURCE_DPAD) 
		            == InputDevice.SOURCE_DPAD) &&
		            (device.getKeyboardType() == 
		            InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC));
		    
		    if (isRemote)
		    	return true;
		}
		
		return false;
	}
	
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		int button = getButtonMapping(keyCode);
		
		if (button >= 0) {
			// Key events always update pad 0, whichever device sent them.
			m_Gamepads[0].setButtonMake(button);
			return true;
		}
		else
			return false;
	}
	
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		int button = getButtonMapping(keyCode);
		
		if (button >= 0) {
			m_Gamepads[0].setButtonBreak(button);
			return true;
		}
		else
			return false;
	}
	
	public boolean onGenericMotionEvent (MotionEvent m) {
		int action = m.getAction();
		
		if (action == MotionEvent.ACTION_MOVE) {
			// The triggers become digital L2 and R2 at a 0.05 threshold; e.g. 0.04 releases the
			// button and 0.06 presses it.
			if (m.getAxisValue(MotionEvent.AXIS_BRAKE) > 0.05f) {
				m_Gamepads[0].setButtonMake(Gamepad.vBUTTON_L2);
			}
			else {
				m_Gamepads[0].setButtonBreak(Gamepad.vBUTTON_L2);
			}
			
			if (m.getAxisValue(MotionEvent.AXIS_GAS) > 0.05f) {
				m_Gamepads[0].setButtonMake(Gamepad.vBUTTON_R2);
			}
			else {
				m_Gamepads[0].setButtonBreak(Gamepad.vBUTTON_R2);
			}
			
			// The left stick comes from the event's X and Y, the right stick from the Z and RZ
			// axes.
			m_Gamepads[0].setAnalogValue(Gamepad.vLEFT_X, m.getX());
			m_Gamepads[0].setAnalogValue(Gamepad.vLEFT_Y, m.getY());
			m_Gamepads[0].setAnalogValue(Gamepad.vRIGHT_X, m.getAxisValue(MotionEvent.AXIS_Z));
			m_Gamepads[0].setAnalogValue(Gamepad.vRIGHT_Y, m.getAxisValue(MotionEvent.AXIS_RZ));
		}
		
		// Always false, so the event is never reported as consumed, even when pad 0 was updated.
		return false;
	}
	
	public static boolean isButtonDown(int player, int button) {
		return sInput.m_Gamepads[player].isButtonPressed(button);
	}
	
	public static float getStickValue(int player, int axis) {
		return sInput.m_Gamepads[player].getAnalogValue(axis);
	}
	
	private int getButtonMapping(int keyCode)
	{
		// -1 marks keys with no slot; the callers test button >= 0.
		int button = -1;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
				button = Gamepad.vBUTTON_Left;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				button = Gamepad.vBUTTON_Right;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				button = Gamepad.vBUTTON_Up;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				button = Gamepad.vBUTTON_Down;
				break;
			// D-pad center and A share one face slot; Y, B and X map to triangle, circle and
			// square.
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
				button = Gamepad.vBUTTON_X;
				break;
			case KeyEvent.KEYCODE_BUTTON_Y:
				button = Gamepad.vBUTTON_Triangle;
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				button = Gamepad.vBUTTON_Circle;
				break;
			case KeyEvent.KEYCODE_BUTTON_X:
				button = Gamepad.vBUTTON_Square;
				break;
			case KeyEvent.KEYCODE_BUTTON_L1:
				button = Gamepad.vBUTTON_L1;
				break;
			case KeyEvent.KEYCODE_BUTTON_R1:
				button = Gamepad.vBUTTON_R1;
				break;
			case KeyEvent.KEYCODE_BUTTON_L2:
				button = Gamepad.vBUTTON_L2;
				break;
			case KeyEvent.KEYCODE_BUTTON_R2:
				button = Gamepad.vBUTTON_R2;
				break;
		}
		
		return button;
	}
}
