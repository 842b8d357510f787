package com.taltalia.eye.device.choice;

/**
 * SINGLE and MULTIPLE say how many play windows are shown; OTHER is neither.
 */
public enum PlayWindowMode {
	SINGLE,   //Single window mode
	MULTIPLE, //Multi window mode
	OTHER
}
