/* Stand-in for the MOGA controller SDK: the controller; only the members this library calls. */
package com.bda.controller;

public class Controller {
	public static final int STATE_CONNECTION = 1;
	public static final int ACTION_CONNECTED = 1;

	public int getState(int state) {
		return 0;
	}

	public float getAxisValue(int axis) {
		return 0;
	}

	public int getKeyCode(int keyCode) {
		return 0;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void exit() {
	}
}
