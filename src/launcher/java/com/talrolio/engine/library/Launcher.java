package com.talrolio.engine.library;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts libActivity as Android starts a launcher activity, with Robolectric as the host and the
 * stand-in engine printing each call it receives. It does the host's part only: create, start,
 * resume, window focus, a few frames through the renderer, a back press, destroy. The system
 * property ANDROID_FLAGS goes into the launch intent, as a game's launch would give it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    public static void main(String[] args)
    {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String flags = System.getProperty("ANDROID_FLAGS", "");
        if (!flags.isEmpty()) {
            intent.putExtra("ANDROID_FLAGS", flags);
        }
        ActivityController<libActivity> controller = Robolectric.buildActivity(libActivity.class, intent);
        libActivity activity = controller.create().start().resume().visible().windowFocusChanged(true).get();
        System.out.println("host: requested orientation " + activity.getRequestedOrientation());

        EngineGLSurfaceView.EngineRenderer renderer = activity.getSurfaceView().GetRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 720);
        for (int frame = 0; frame < 3; frame++) {
            renderer.onDrawFrame(null);
        }

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(activity.getMainLooper()).idle();
        System.out.println("host: back pressed, activity finishing = " + activity.isFinishing());

        controller.pause().stop().destroy();
    }
}
