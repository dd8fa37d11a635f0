/*
 * Detects which game controller is attached and forwards its keys, axes and polled state to native
 * code, tagging each call with a controller type code. The type lives in static state
 * (controllerSpec_ and the Xperia X/O swap flag). controllerCheck sets it by scanning all input
 * devices, each key or motion event re-derives it from its own device, and poll overrides it when
 * a connected MOGA controller is present. setup runs the first scan, while pause, resume and close
 * pass lifecycle calls on to the MOGA controller object when one is set. dumpGamepadButtons
 * separately reports which gamepad keycodes the system knows and records them in
 * gamepadButtonIndices.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;

public class InputManager {
	/**
	 * Static, so every instance shares the activity passed to the most recent constructor;
	 * getSpecFromName reads it to ask whether the device is an Amazon streaming box.
	 */
	private static libActivity activity_;
	private InputManager inputManager_;
	
	private static final String TAG = "InputManager";
	
	/**
	 * Candidate keycodes probed by dumpGamepadButtons: 16 numbered buttons, 6 face buttons, 4
	 * shoulder buttons, then start, select, mode, home and the five D-pad keys, 35 entries in all.
	 * Their order here fixes the order of gamepadButtonIndices.
	 */
	static int[] gamepadButtonMapping = new int [] {
		 KeyEvent.KEYCODE_BUTTON_1,
		 KeyEvent.KEYCODE_BUTTON_2,
		 KeyEvent.KEYCODE_BUTTON_3,
		 KeyEvent.KEYCODE_BUTTON_4,
		 KeyEvent.KEYCODE_BUTTON_5,
		 KeyEvent.KEYCODE_BUTTON_6,
		 KeyEvent.KEYCODE_BUTTON_7,
		 KeyEvent.KEYCODE_BUTTON_8,
		 KeyEvent.KEYCODE_BUTTON_9,
		 KeyEvent.KEYCODE_BUTTON_10,
		 KeyEvent.KEYCODE_BUTTON_11,
		 KeyEvent.KEYCODE_BUTTON_12,
		 KeyEvent.KEYCODE_BUTTON_13,
		 KeyEvent.KEYCODE_BUTTON_14,
		 KeyEvent.KEYCODE_BUTTON_15,
		 KeyEvent.KEYCODE_BUTTON_16,
		 
		 KeyEvent.KEYCODE_BUTTON_A,
		 KeyEvent.KEYCODE_BUTTON_B,
		 KeyEvent.KEYCODE_BUTTON_C,
		 KeyEvent.KEYCODE_BUTTON_X,
		 KeyEvent.KEYCODE_BUTTON_Y,
		 KeyEvent.KEYCODE_BUTTON_Z,
		 
		 KeyEvent.KEYCODE_BUTTON_L1,
		 KeyEvent.KEYCODE_BUTTON_L2,
		 KeyEvent.KEYCODE_BUTTON_R1,
		 KeyEvent.KEYCODE_BUTTON_R2,
		 
		 KeyEvent.KEYCODE_BUTTON_START,
		 KeyEvent.KEYCODE_BUTTON_SELECT,
		 KeyEvent.KEYCODE_BUTTON_MODE,
		 KeyEvent.KEYCODE_HOME,
		 KeyEvent.KEYCODE_DPAD_UP,
		 KeyEvent.KEYCODE_DPAD_DOWN,
		 KeyEvent.KEYCODE_DPAD_LEFT,
		 KeyEvent.KEYCODE_DPAD_RIGHT,
		 KeyEvent.KEYCODE_DPAD_CENTER
	};

	/**
	 * Builds a space-separated list of the keycodes in gamepadButtonMapping that
	 * KeyCharacterMap.deviceHasKey reports. As a side effect it replaces gamepadButtonIndices with
	 * exactly those keycodes. When none are found it returns an empty string and
	 * gamepadButtonIndices becomes a zero-length array rather than null.
	 */
	public String dumpGamepadButtons() {
		String infoString = "";
		boolean hasButtons = false;
		int deviceHasKeyCount = 0;
		
		// This first pass only counts matches so the array below can be sized exactly; both passes
		// must use the same test or the fill would overrun or leave trailing zeros.
		for (int i=0 ; i < gamepadButtonMapping.length ; i++) {
			int keyCode = gamepadButtonMapping[i];
			if (KeyCharacterMap.deviceHasKey(keyCode)) {
				deviceHasKeyCount++;
			}
		}
		
		this.gamepadButtonIndices = new int[deviceHasKeyCount];
		int thisGamepadButtonIndex = 0;
		
		for (int i=0 ; i < gamepadButtonMapping.length ; i++) {
			int keyCode = gamepadButtonMapping[i];
			if (KeyCharacterMap.deviceHasKey(keyCode)) {
				if (!hasButtons) {
					infoString += "Has Buttons: ";
					hasButtons = true;
				}
				
				// keyCodeToString needs API 12, so on older systems the text holds only the prefix
				// while the keycode is still recorded below. For example, three matches give "Has
				// Buttons: KEYCODE_BUTTON_A KEYCODE_BUTTON_B KEYCODE_DPAD_UP " with a trailing
				// space.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					infoString += KeyEvent.keyCodeToString(keyCode);
					infoString += " ";
				}
				this.gamepadButtonIndices[thisGamepadButtonIndex++] = keyCode;
			}
		}
		
		return infoString;
	}
	
	// Returns the first input device whose sources hold every bit of the given source.
	public InputDevice findBySource(int source) {
		InputDevice targetDevice = null;
		int [] deviceNums = InputDevice.getDeviceIds();
		for (int i = 0; targetDevice == null && i < deviceNums.length; i++) {
			InputDevice device = InputDevice.getDevice(deviceNums[i]);
			int thisSource = device.getSources();
			Log.i(TAG, "Source " + i + " = " + thisSource);
			if ((thisSource & source) == source) targetDevice = device;
		}
		return targetDevice;
	}
	
	/**
	 * Returns null when no input device has the source.
	 */
	public InputDevice findGamepad() {
		return findBySource(InputDevice.SOURCE_CLASS_BUTTON);
	}
	
	/**
	 * Public per-axis and per-button tables. Within this class only gamepadButtonIndices is ever
	 * filled, by dumpGamepadButtons, and the axis arrays stay null.
	 */
	public int[] gamepadAxisIndices = null;
	public float[] gamepadAxisMinVals = null;
	public float[] gamepadAxisMaxVals = null;
	public int[] gamepadButtonIndices = null;
	
	
    /**
     * Stores the activity in the static field and leaves mogaController_ null, so pause, resume,
     * close and the MOGA branch of poll do nothing until that public field is assigned.
     */
    public InputManager(Context context, libActivity thisActivity) {
		activity_ = thisActivity;
		inputManager_ = this;
		mogaController_ = null;
	}	
    
    /**
     * Runs one device scan with logging enabled.
     */
    void setup() {
    	controllerCheck(true);
    }
    
    /**
     * Calls exit on the MOGA controller and drops the reference so later pause, resume and poll
     * calls skip it; repeated calls do nothing more.
     */
    void close() {
    	if(mogaController_ != null) {
	    	mogaController_.exit();
	    	mogaController_ = null;
    	}
    }
    
    void pause() {
    	if(mogaController_ != null) {
    		mogaController_.onPause();
    	}
    }
    
    void resume() {
    	if(mogaController_ != null) {
	    	mogaController_.onResume();
    	}
    }	
    
    // Controller types. See controllerCheck for specific devices supported.
    public static final int CONTROLLER_SPEC_DEFAULT 					= 0;	// unknown
    public static final int CONTROLLER_SPEC_ANDROID_GENERIC 			= 1;	// full android controller support
    public static final int CONTROLLER_SPEC_XPERIA 						= 2;	// limited feature support e.g. on DPAD + center
    public static final int CONTROLLER_SPEC_MOGA_POCKET 				= 3;	// use 3rd party libs
    public static final int CONTROLLER_SPEC_MOGA_PRO 					= 4;	// use 3rd party libs
    public static final int CONTROLLER_SPEC_AMAZON_REMOTE 				= 5; 	// typically the Fire TV Remote behaves differently to ANDROID_GENERIC
    public static final int CONTROLLER_SPEC_AMAZON_STREAMINGBOX_CONTROLLER = 6; // other controllers on an Amazon streaming box
    
    /**
     * Shared by every caller and sent with every native call. It is overwritten by
     * controllerCheck, by setControllerSpecFromKeyEvent on each accepted event, and by poll for
     * MOGA devices.
     */
    private static int controllerSpec_ = CONTROLLER_SPEC_DEFAULT;
    
    public static boolean isXperia() { return controllerSpec_ == CONTROLLER_SPEC_XPERIA; }
    
    // true when the Xperia maps the O button to DPAD_CENTER, i.e. X and O are swapped
    private static boolean xperia_areXOkeysSwapped_ = false; 
    
    private String controllerName_ = null;
    /**
     * Compared against the display label that the Xperia key map gives DPAD_CENTER, to decide
     * whether X and O are swapped.
     */
    private final char DEFAULT_O_BUTTON_LABEL = 0x25CB; 
    
    // Identify controller (active).
    public void controllerCheck(boolean consolidatedReporting)
    {
    	// Both values are reset at the start of every scan, so a scan that finds nothing special
    	// leaves the generic type and no swap. Below API 9 the device list is not read and these
    	// defaults stand.
    	controllerSpec_ = CONTROLLER_SPEC_ANDROID_GENERIC;
    	xperia_areXOkeysSwapped_ = false;
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    		int[] deviceIds = InputDevice.getDeviceIds();
    		// Every device is visited, but a device's name replaces the current choice only while
    		// the type is still generic or Amazon streaming-box controller. Example: devices
    		// [touchscreen, game-zeus keypad, headset] give XPERIA at the second, and the headset
    		// is then only logged. If all devices are generic, controllerName_ ends as the last
    		// device's name.
    		for(int i = 0; deviceIds != null && i < deviceIds.length ; i++) {
    			InputDevice dev = InputDevice.getDevice(deviceIds[i]);

    			// getDevice can return null for an ID that vanished between the two calls; such
    			// entries are skipped.
    			if (dev == null)
    				continue;
    			
    			if (consolidatedReporting) {
        			Log.i(TAG, "Found input device " + dev.getName());
        			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        				if ((dev.getSources() & InputDevice.SOURCE_GAMEPAD) != 0)
        					Log.i(TAG, "Gamepad");
        	
        				if ((dev.getSources() & InputDevice.SOURCE_JOYSTICK) != 0)
        					Log.i(TAG, "Joystick");
        	
        				if ((dev.getSources() & InputDevice.SOURCE_DPAD) != 0)
        					Log.i(TAG, "D-pad");
        			}
    			}
    			
    			if (controllerSpec_ == CONTROLLER_SPEC_ANDROID_GENERIC || controllerSpec_ == CONTROLLER_SPEC_AMAZON_STREAMINGBOX_CONTROLLER) {
    				
    				controllerName_ = dev.getName();
    				controllerSpec_ = getSpecFromName(controllerName_);

    				if(consolidatedReporting) {
    					Log.i(TAG, "Selecting input device " + dev.getName());
    				}
    				
    				// The swap test loads the key map for this device on every scan; only its logging
    				// depends on consolidatedReporting.
    				if(controllerSpec_ == CONTROLLER_SPEC_XPERIA) {
    					if(consolidatedReporting) {
        					Log.i(TAG, "Xperia detected");
    					}
    					KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(deviceIds[i]);
    					if (keyCharacterMap != null && DEFAULT_O_BUTTON_LABEL == keyCharacterMap.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER)) {
    						if(consolidatedReporting) {
    			    			Log.i(TAG, " O button is mapped with DPAD_CENTER! X and O are swapped!");
    						}
    			    		xperia_areXOkeysSwapped_ = true;
    			    	}
    				}
    			}
    		}
    	}
    }
    
	/**
	 * Maps a device name to a type. Names containing "game-zeus" give XPERIA. Otherwise, on an
	 * Amazon streaming box, a name containing "Remote" or "Amazon" gives AMAZON_REMOTE and any
	 * other name gives AMAZON_STREAMINGBOX_CONTROLLER; elsewhere the result is ANDROID_GENERIC.
	 * The Amazon test reads controllerName_, and both callers assign it the same name just before
	 * calling.
	 */
	public int getSpecFromName(String nameString) {
		
		int controllerSpec = CONTROLLER_SPEC_ANDROID_GENERIC;
		
		if (nameString.contains("game-zeus")) {
			controllerSpec = CONTROLLER_SPEC_XPERIA;
		} else if (activity_.isAmazonStreambox()) {
			if(controllerName_.contains("Remote") || controllerName_.contains("Amazon")) {
				controllerSpec = CONTROLLER_SPEC_AMAZON_REMOTE;
			} else {
				controllerSpec = CONTROLLER_SPEC_AMAZON_STREAMINGBOX_CONTROLLER;
			}
		}
		
		return controllerSpec;
	}
	
    /**
     * Implemented in native code. Every call carries the current controller type, and key calls
     * also carry the Xperia swap flag, so the native side can interpret codes per controller.
     */
    private native void	nativeKeyDown(int keyCode, boolean xperiaAreXOkeysSwapped, int controllerSpec);
    private native void	nativeKeyUp(int keyCode, boolean xperiaAreXOkeysSwapped, int controllerSpec);
    private native void	nativeKeyState(int keyCode, boolean released, boolean control, int controllerSpec);
    private native void	nativeControllerInput(float analog1_x, float analog1_y, float analog2_x, float analog2_y, float dpad_x, float dpad_y, float trigger_left, float trigger_right, int controllerSpec);
    
    public static boolean xperiaAreXOkeysSwapped() { return xperia_areXOkeysSwapped_; }
    
    /**
     * Keys from Xperia and Amazon remote controllers count as gamepad keys whatever their source.
     * Otherwise the event source must contain every bit of SOURCE_GAMEPAD, and below API 9 the
     * answer is false.
     */
    boolean isGamepadKey(KeyEvent event) {
    	boolean isGamepad = false;
    	if (controllerSpec_ == CONTROLLER_SPEC_XPERIA || controllerSpec_ == CONTROLLER_SPEC_AMAZON_REMOTE) {
    		isGamepad = true;	// keys from these controllers always count as gamepad keys
    	} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    		isGamepad = (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    	}
    	    	
    	return isGamepad;
    }
    
    // true if the keycode corresponds to the gamepad
    public boolean isGameKey(int keyCode, KeyEvent event) 
	{
		// D-pad direction keys count as game keys from any device, for example the arrow keys of a
		// keyboard; everything else falls back to the source test in isGamepadKey.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		}
		return isGamepadKey(event);
	}

	/**
	 * Forwards the key only when its device reports a gamepad or joystick source. That same check
	 * refreshes controllerSpec_ first, so the native call sees the type of the device that sent
	 * this key.
	 */
	public void keyDown(int keyCode, KeyEvent event) 
	{
		if(setControllerSpecFromKeyEvent(event)) {
	        nativeKeyDown(keyCode, xperiaAreXOkeysSwapped(), controllerSpec_);
		}
    }
    
	public void keyUp(int keyCode, KeyEvent event) 
	{
		if(setControllerSpecFromKeyEvent(event)) {
    		nativeKeyUp(keyCode, xperiaAreXOkeysSwapped(), controllerSpec_);
		}
    }
	
    /**
     * Detect controller type, i.e. set controllerSpec_ and controllerName_ from event data.
     * @param event
     * @return true if one of the recognised sources is detected
     */
	public boolean setControllerSpecFromKeyEvent(InputEvent event) {
		
   		// Device ID 0 is skipped, as are devices the system no longer knows, so such events return
   		// false and leave the current type unchanged.
   		int deviceID = event.getDeviceId();

   		if(deviceID != 0) {
			InputDevice dev = InputDevice.getDevice(deviceID);
			if(dev != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					// Either bit is enough, so a device that is only a joystick, or only a
					// gamepad, is accepted.
					if((dev.getSources() & (InputDevice.SOURCE_GAMEPAD | 
											InputDevice.SOURCE_JOYSTICK)) != 0) {
						controllerName_ = dev.getName();
						controllerSpec_ = getSpecFromName(controllerName_);
						return true;
					}
				}
			}
		}
   		return false;
   	}
   

	/**
	 * Process a controller event. Will update controllerName_ and controllerSpec_ and forward
	 * parsed data to native land.
	 * @param event
	 */
   	public void handleControllerEvent(MotionEvent event) {

   		// getAxisValue with these axis constants needs API 12; on older systems motion events are
   		// dropped.
   		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
   			if(setControllerSpecFromKeyEvent(event)) {
   				// Axes are read in the order the native call expects: left stick X/Y, right stick
   				// from Z/RZ, the hat axes as the D-pad, then the analog triggers.
   				float lx = event.getX();
	   			float ly = event.getY();
	   			float cx = event.getAxisValue(MotionEvent.AXIS_Z);
	   			float cy = event.getAxisValue(MotionEvent.AXIS_RZ);
	   			float dx = event.getAxisValue(MotionEvent.AXIS_HAT_X);
	   			float dy = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
	   			float ldt = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
	   			float rdt = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
	   			nativeControllerInput(lx, ly, cx, cy, dx, dy, ldt, rdt, controllerSpec_);
   			}
   		}
   	}
   	
   	/**
   	 * Manually poll controller devices. Currently only for the MOGA controller.
   	 */
    void poll() {
    	 // The device scan runs first and resets controllerSpec_ to a scanned type, so when a MOGA
    	 // is connected the switch below must override it again on every poll.
    	 controllerCheck(false);
    	
   		 if(mogaController_ != null && mogaController_.getState(Controller.STATE_CONNECTION) == Controller.ACTION_CONNECTED) {
			 // current product version: 0 = MOGA Pocket, 1 = MOGA Pro
			 switch (mogaController_.getState(Controller.STATE_CURRENT_PRODUCT_VERSION))
			    {
			        case Controller.ACTION_VERSION_MOGA:
			        	controllerSpec_ = CONTROLLER_SPEC_MOGA_POCKET;
			        	controllerName_ = "moga";
			            break;
			        case Controller.ACTION_VERSION_MOGAPRO:
			        	controllerSpec_ = CONTROLLER_SPEC_MOGA_PRO;
			        	controllerName_ = "mogapro";
			            break;
			        // Any other product value keeps the type and name chosen by the scan above.
			        default:
			        	break;
			    }
			 float lx = mogaController_.getAxisValue(MotionEvent.AXIS_X);
			 float ly = mogaController_.getAxisValue(MotionEvent.AXIS_Y);
			 
			 float rx = mogaController_.getAxisValue(MotionEvent.AXIS_Z);
			 float ry = mogaController_.getAxisValue(MotionEvent.AXIS_RZ);
			 
			 // D-pad axes are not forwarded; the D-pad is sent as key states below.
			 float dx = 0,dy = 0;
		     
		     float trigger_left = mogaController_.getAxisValue(MotionEvent.AXIS_LTRIGGER);
		     float trigger_right = mogaController_.getAxisValue(MotionEvent.AXIS_RTRIGGER);
		     
		     // Sticks and triggers go to the native side in one call with zeroed D-pad axes. The
		     // D-pad, face, shoulder, start and select buttons then follow as separate key states,
		     // each true when the controller reports ACTION_DOWN for that key.
		     nativeControllerInput(lx, ly, rx, ry, dx, dy, trigger_left, trigger_right, controllerSpec_);

		     nativeKeyState(KeyEvent.KEYCODE_BUTTON_A , mogaController_.getKeyCode(KeyEvent.KEYCODE_BUTTON_A) == KeyEvent.ACTION_DOWN, false, controllerSpec_);
		     nativeKeyState(KeyEvent.KEYCODE_BUTTON_B,  mogaController_.getKeyCode(KeyEvent.KEYCODE_BUTTON_B) == KeyEvent.ACTION_DOWN, false, controllerSpec_);
		     nativeKeyState(KeyEvent.KEYCODE_BUTTON_X, mogaController_.getKeyCode(KeyEvent.KEYCODE_BUTTON_X) == KeyEvent.ACTION_DOWN, false, controllerSpec_);
		     nativeKeyState(KeyEvent.KEYCODE_BUTTON_Y, mogaController_.getKeyCode(KeyEvent.KEYCODE_BUTTON_Y) == KeyEvent.ACTION_DOWN, false, controllerSpec_);
		     
		     nativeKeyState(KeyEvent.KEYCODE_DPAD_DOWN,  mogaController_.getKeyCode(KeyEvent.KEYCODE_DPAD_DOWN)  == KeyEvent.ACTION_DOWN, false, controllerSpec_);
		     nativeKeyState(KeyEvent.KEYCODE_DPAD_LEFT,  mogaController_.getKeyCode(KeyEvent.KEYCODE_DPAD_LEFT)  == KeyEvent.ACTION_DOWN, false, controllerSpec_);
		     nativeKeyState(KeyEvent.KEYCODE_DPAD_RIGHT, mogaController_.getKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT) == KeyEvent.ACTION_DOWN, false, controllerSpec_);
		     nativeKeyState(KeyEvent.KEYCODE_DPAD_UP,   mogaController_.getKeyCode(KeyEvent.KEYCODE_DPAD_UP)    == KeyEvent.ACTION_DOWN, false, controllerSpec_);
		     
		     nativeKeyState(KeyEvent.KEYCODE_BUTTON_L1,   mogaController_.getKeyCode(KeyEvent.KEYCODE_BUTTON_L1) == KeyEvent.ACTION_DOWN, false, controllerSpec_);
		     nativeKeyState(KeyEvent.KEYCODE_BUTTON_R1,   mogaController_.getKeyCode(KeyEvent.KEYCODE_BUTTON_R1) == KeyEvent.ACTION_DOWN, false, controllerSpec_);
		     
		     nativeKeyState(KeyEvent.KEYCODE_BUTTON_START,  mogaController_.getKeyCode(KeyEvent.KEYCODE_BUTTON_START)  == KeyEvent.ACTION_DOWN, false, controllerSpec_);
		     nativeKeyState(KeyEvent.KEYCODE_BUTTON_SELECT, mogaController_.getKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT) == KeyEvent.ACTION_DOWN, false, controllerSpec_);
   		 }
   	}
    
    /**
	 * Required for polling controller devices that can't send input events.
	 */
   	public Controller mogaController_ = null;
}
