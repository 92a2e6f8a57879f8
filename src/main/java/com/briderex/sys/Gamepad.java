/*
 * Stores the state of one virtual controller as 32 float slots: indices 0–16 are buttons held at
 * 1.0 or 0.0, and 17–28 are stick directions and axes holding raw values.
 */
package com.briderex.sys;

public class Gamepad {
	final static float DEAD_ZONE = 0.0f;
	
	final static int
		vBUTTON_Triangle = 0,
		vBUTTON_Circle = 1,
		vBUTTON_X = 2,
		vBUTTON_Square = 3,
		vBUTTON_L1 = 4,
		vBUTTON_R1 = 5,
		vBUTTON_L2 = 6,
		vBUTTON_R2 = 7,
		vBUTTON_Start = 8,
		vBUTTON_Select = 9,
		vBUTTON_L3 = 10,
		vBUTTON_R3 = 11,
		vBUTTON_Left = 12,
		vBUTTON_Right = 13,
		vBUTTON_Up = 14,
		vBUTTON_Down = 15,
		vBUTTON_System = 16;
	
	final static int
		vLEFTSTICK_Left = 17,
		vLEFTSTICK_Right = 18,
		vLEFTSTICK_Up = 19,
		vLEFTSTICK_Down = 20,
		vRIGHTSTICK_Left = 21,
		vRIGHTSTICK_Right = 22,
		vRIGHTSTICK_Up = 23,
		vRIGHTSTICK_Down = 24,
		vLEFT_X = 25,
		vLEFT_Y = 26,
		vRIGHT_X = 27,
		vRIGHT_Y = 28;
	
	float m_Inputs[];
	
	Gamepad() {
		m_Inputs = new float[32];
		
		for (int i=0; i<32; ++i) {
			m_Inputs[i] = 0.0f;
		}
	}
	
	public boolean isButtonPressed(int button) {
		// Any positive value counts as pressed, so an analog slot read this way is pressed when
		// above zero; an index outside 0–31 throws.
		return m_Inputs[button] > 0.0f;
	}
	public float getAnalogValue(int analog) {
		return m_Inputs[analog];
	}
	
	public void setButtonMake(int button) {
		m_Inputs[button] = 1.0f;
	}
	public void setButtonBreak(int button) {
		m_Inputs[button] = 0.0f;
	}
	public void setAnalogValue(int analog, float value) {
		m_Inputs[analog] = value;
	}
}
