/*
 * Drives libActivity's input handling under Robolectric. Devices are registered with the shadow
 * input manager, key and motion events are dispatched to a launched activity, and the engine calls
 * they cause are read back from EngineLog as text. It matters whether a device is registered
 * before or after EngineLog.launch, because the controller type is looked up both at start and
 * from the device of each event. The last argument of each logged key or controller call is not
 * the device id: it changes with device name, model and MOGA version, and the tests pin its values
 * without relying on their meaning.
 */
package com.talrolio.engine.library;

import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowKeyCharacterMap;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.view.InputDevice.SOURCE_DPAD;
import static android.view.InputDevice.SOURCE_GAMEPAD;
import static android.view.InputDevice.SOURCE_JOYSTICK;
import static android.view.InputDevice.SOURCE_KEYBOARD;
import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Controller detection, gamepad keys and sticks, the MOGA controller, the gamepad's buttons. */
@RunWith(RobolectricTestRunner.class)
public class InputManagerTest
{
    /**
     * Device id used for the plain gamepad in several tests. The same id logs 6 as its last
     * argument in the first test and 1 in the others, so the id alone does not decide that value.
     */
    private static final int PAD = 5;

    @Test
    public void controllerTypeIsFoundAtStartAndFromTheDeviceOfEachKey()
    {
        // Registered before launch so the keypad is already present at start, where isXperia() is
        // expected to turn true.
        addDevice(7, "game-zeus-keypad", SOURCE_GAMEPAD | SOURCE_DPAD);
        // the Xperia pad's key map labels the D-pad centre with the O sign: X and O are swapped
        Map<Integer, Character> labels = ReflectionHelpers.getStaticField(ShadowKeyCharacterMap.class, "KEY_CODE_TO_CHAR");
        // Robolectric's static key-to-character map is edited in place. The finally block removes
        // the label again, so a failed assertion cannot leave it behind.
        labels.put(KEYCODE_DPAD_CENTER, (char) 0x25CB);
        libActivity activity;
        try {
            activity = EngineLog.launch(null).get();
            assertTrue(libActivity.isXperia());
            EngineGLSurfaceView.EngineRenderer renderer = activity.getSurfaceView().GetRenderer();
            renderer.onDrawFrame(null);
            renderer.onDrawFrame(null);
        } finally {
            labels.remove(KEYCODE_DPAD_CENTER);
        }
        assertTrue(libActivity.xperiaAreXOkeysSwapped());
        // the Xperia's keys count whatever their source: its O button comes as the D-pad centre
        key(activity, ACTION_DOWN, 7, KEYCODE_DPAD_CENTER, SOURCE_DPAD);
        // 23 is KEYCODE_DPAD_CENTER. Unlike the plain gamepad in the last test, this keypad's
        // centre key still reaches the engine when it arrives with SOURCE_DPAD.
        assertEquals(asList("nativeKeyDown(23, true, 2)"), inputLines());

        // The new model only takes effect on the next launch, because EngineLog.launch resets
        // libActivity's streaming-box flag.
        ShadowBuild.setModel("AFTS");
        addDevice(3, "Amazon Fire TV Remote", SOURCE_DPAD | SOURCE_KEYBOARD);
        addDevice(PAD, "Gamepad", SOURCE_GAMEPAD | SOURCE_JOYSTICK);
        activity = EngineLog.launch(null).get();
        key(activity, ACTION_DOWN, 3, KEYCODE_DPAD_CENTER, SOURCE_DPAD);
        key(activity, ACTION_DOWN, PAD, KEYCODE_BUTTON_A, SOURCE_GAMEPAD);
        // Both devices were known at launch. The remote logs 5 and the gamepad logs 6, while the
        // same gamepad logs 1 in the next test, which runs under the default model.
        assertEquals(asList("nativeKeyDown(23, false, 5)", "nativeKeyDown(96, false, 6)"), inputLines());
    }

    @Test
    public void gamepadKeysAndStickReachTheEngineThroughTheGlView()
    {
        libActivity activity = EngineLog.launch(null).get();
        // Added only after launch, so this gamepad can only be found from the device of each
        // event.
        addDevice(PAD, "Gamepad", SOURCE_GAMEPAD | SOURCE_JOYSTICK);
        key(activity, ACTION_DOWN, PAD, KEYCODE_BUTTON_A, SOURCE_GAMEPAD);
        key(activity, ACTION_UP, PAD, KEYCODE_BUTTON_A, SOURCE_GAMEPAD);
        MotionEvent.PointerCoords axes = new MotionEvent.PointerCoords();
        axes.x = 0.5f;
        axes.y = -0.25f;
        axes.setAxisValue(MotionEvent.AXIS_Z, 0.75f);
        axes.setAxisValue(MotionEvent.AXIS_HAT_X, 1f);
        axes.setAxisValue(MotionEvent.AXIS_RTRIGGER, 1f);
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[] {axes}, 0, 0, 1, 1, PAD, 0, SOURCE_JOYSTICK, 0));
        // x, y and z appear first in that order, and the axes the event leaves unset appear as 0.
        assertEquals(asList("nativeKeyDown(96, false, 1)", "nativeKeyUp(96, false, 1)",
                "nativeControllerInput(0.5, -0.25, 0.75, 0, 1, 0, 0, 1, 1)"), inputLines());
    }

    @Test
    public void connectedMogaIsPolledEachFrame()
    {
        // The MOGA controller is swapped in by assigning the field directly, and each frame is
        // driven by calling the renderer by hand.
        EngineGLSurfaceView.EngineRenderer renderer = EngineLog.launch(null).get().getSurfaceView().GetRenderer();
        Controller moga = new Controller();
        libActivity.inputManager_.mogaController_ = moga;
        // Before the controller reports a connected state, a frame logs no input line.
        renderer.onDrawFrame(null);
        assertEquals(Collections.emptyList(), inputLines());

        moga.setState(Controller.STATE_CONNECTION, Controller.ACTION_CONNECTED);
        moga.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        moga.setAxisValue(MotionEvent.AXIS_RTRIGGER, 1f);
        moga.setKeyCode(KEYCODE_BUTTON_A, ACTION_DOWN);
        renderer.onDrawFrame(null);
        List<String> lines = inputLines();
        // Once connected, a frame logs 13 input lines. Only the first three are pinned: the axes,
        // button A (96) held, then button B (97) released.
        assertEquals(13, lines.size());
        assertEquals(asList("nativeControllerInput(0.5, 0, 0, 0, 0, 0, 0, 1, 3)", "nativeKeyState(96, true, false, 3)",
                "nativeKeyState(97, false, false, 3)"), lines.subList(0, 3));

        moga.setState(Controller.STATE_CURRENT_PRODUCT_VERSION, Controller.ACTION_VERSION_MOGAPRO);
        moga.setKeyCode(KEYCODE_BUTTON_A, ACTION_UP);
        // The log is cleared so that index 1 is this frame's state for button A. After the
        // product-version change, the last argument moves from 3 to 4.
        EngineLog.clear();
        renderer.onDrawFrame(null);
        assertEquals("nativeKeyState(96, false, false, 4)", inputLines().get(1));
    }

    @Test
    public void dumpGamepadButtonsListsTheKeysTheSystemHasAndFindGamepadTheFirstDevice()
    {
        EngineLog.launch(null);
        InputManager input = libActivity.inputManager_;
        assertNull(input.findGamepad());
        assertEquals("", input.dumpGamepadButtons());
        assertEquals(0, input.gamepadButtonIndices.length);

        addDevice(PAD, "Gamepad", SOURCE_GAMEPAD | SOURCE_JOYSTICK);
        assertEquals("Gamepad", input.findGamepad().getName());
        // deviceHasKey asks about every device (id -1, the virtual keyboard's); Robolectric answers
        // from the keys registered for that id
        addDevice(KeyCharacterMap.VIRTUAL_KEYBOARD, "Virtual", SOURCE_KEYBOARD);
        // ENTER is registered but absent from the expected dump. The expected order A, START, UP
        // also differs from the registration order, so the dump follows its own list of keys to
        // ask about.
        host().addInputDeviceKeys(KeyCharacterMap.VIRTUAL_KEYBOARD,
                new int[] {KEYCODE_DPAD_UP, KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_ENTER});
        int[] found = {KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_START, KEYCODE_DPAD_UP};
        String names = "Has Buttons: ";
        for (int keyCode : found) {
            names += KeyEvent.keyCodeToString(keyCode) + " "; // the host's names: Robolectric's are the numbers
        }
        assertEquals(names, input.dumpGamepadButtons());
        // The indices are read only after dumpGamepadButtons, which is expected to fill them in
        // the same order as the names.
        assertArrayEquals(found, input.gamepadButtonIndices);
    }

    @Test
    public void nameRulesXperiaBeforeTheStreamingBoxThenRemoteOrAmazonMeansTheRemote()
    {
        ShadowBuild.setModel("AFTS");
        // All three devices exist at launch under the streaming-box model. The keypad name still
        // logs 2, its Xperia value, while both names containing Remote or Amazon log 5, including
        // the game controller.
        addDevice(1, "game-zeus-keypad", SOURCE_GAMEPAD);
        addDevice(2, "Fire TV Remote", SOURCE_GAMEPAD);
        addDevice(3, "Amazon Fire Game Controller", SOURCE_GAMEPAD);
        libActivity activity = EngineLog.launch(null).get();
        for (int id = 1; id <= 3; id++) {
            key(activity, ACTION_DOWN, id, KEYCODE_BUTTON_A, SOURCE_GAMEPAD);
        }
        assertEquals(asList("nativeKeyDown(96, false, 2)", "nativeKeyDown(96, false, 5)", "nativeKeyDown(96, false, 5)"),
                inputLines());
    }

    @Test
    public void dpadDirectionsAreGameKeysFromAnySourceEvenAKeyboardButOtherKeysOnlyFromGamepads()
    {
        libActivity activity = EngineLog.launch(null).get();
        addDevice(PAD, "Gamepad", SOURCE_GAMEPAD | SOURCE_DPAD);
        addDevice(2, "Keyboard", SOURCE_KEYBOARD);
        key(activity, ACTION_DOWN, PAD, KEYCODE_DPAD_UP, SOURCE_DPAD);
        key(activity, ACTION_DOWN, PAD, KEYCODE_DPAD_CENTER, SOURCE_DPAD);
        key(activity, ACTION_DOWN, 2, KEYCODE_DPAD_LEFT, SOURCE_KEYBOARD);
        key(activity, ACTION_UP, 2, KEYCODE_DPAD_LEFT, SOURCE_KEYBOARD);
        key(activity, ACTION_DOWN, 2, KeyEvent.KEYCODE_Q, SOURCE_KEYBOARD);
        // UP (19) from the pad, and LEFT (21) down and up from the keyboard, reach the engine. The
        // pad's DPAD_CENTER sent with SOURCE_DPAD and the keyboard's Q are dropped.
        assertEquals(asList("nativeKeyDown(19, false, 1)", "nativeKeyDown(21, false, 1)", "nativeKeyUp(21, false, 1)"),
                inputLines());
    }

    private static ShadowInputManager host()
    {
        // The platform InputManager is written out in full because this package has its own
        // InputManager class.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.hardware.input.InputManager.class));
    }

    private static void addDevice(int id, String name, int sources)
    {
        host().addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setName(name).setSources(sources).build());
    }

    private static void key(libActivity activity, int action, int deviceId, int keyCode, int source)
    {
        // Argument order is downTime, eventTime, action, code, repeat, metaState, deviceId,
        // scancode, flags, source.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, 0, 0, source));
    }

    /** The key and controller calls that reached the engine. */
    private static List<String> inputLines()
    {
        List<String> lines = new ArrayList<String>();
        for (String line : EngineLog.lines()) {
            // Drops the lifecycle and render lines that EngineLog also records, such as
            // nativeInit().
            if (line.startsWith("nativeKey") || line.startsWith("nativeController")) {
                lines.add(line);
            }
        }
        return lines;
    }
}
