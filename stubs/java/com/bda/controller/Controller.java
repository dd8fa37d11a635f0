/*
 * Stand-in for the MOGA controller SDK: the controller, a device that the library's caller hands to
 * InputManager.mogaController_. It is disconnected until a connected state is given to it, and
 * answers with the states, axis values and key actions it was last given; exit forgets them.
 * Only the members this library calls, and the setters that give the device its state.
 */
package com.bda.controller;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;

public class Controller {
	public static final int STATE_CONNECTION = 1;
	public static final int STATE_CURRENT_PRODUCT_VERSION = 4;
	public static final int ACTION_CONNECTED = 1;
	public static final int ACTION_VERSION_MOGA = 0;
	public static final int ACTION_VERSION_MOGAPRO = 1;

	// a state never given reads 0: not connected, product version 0 (MOGA Pocket)
	private final SparseIntArray states_ = new SparseIntArray();
	private final SparseArray<Float> axes_ = new SparseArray<Float>();
	private final SparseIntArray keys_ = new SparseIntArray();

	public void setState(int state, int value) {
		states_.put(state, value);
	}

	public void setAxisValue(int axis, float value) {
		axes_.put(axis, value);
	}

	// action is KeyEvent.ACTION_DOWN while the key is held, ACTION_UP once released
	public void setKeyCode(int keyCode, int action) {
		keys_.put(keyCode, action);
	}

	public int getState(int state) {
		return states_.get(state);
	}

	public float getAxisValue(int axis) {
		return axes_.get(axis, 0f);
	}

	public int getKeyCode(int keyCode) {
		return keys_.get(keyCode, KeyEvent.ACTION_UP);
	}

	// The device keeps its state while the game is paused; a paused game does not poll it.
	public void onPause() {
	}

	public void onResume() {
	}

	public void exit() {
		states_.clear();
		axes_.clear();
		keys_.clear();
	}
}
