/*
 * Launches libActivity through EngineLog and checks the engine calls and Android state each stage
 * produces. It covers the start-up order of engine calls and the orientation that follows, the
 * main-looper timer tied to resume and window focus, frame pacing through the renderer, and how
 * quit, back and menu are split between the engine and Android's defaults. Flags such as
 * LANDSCAPE, HANDLE_BACK and HANDLE_MENU reach the engine through the launch intent's
 * ANDROID_FLAGS extra.
 */
package com.talrolio.engine.library;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, pause and resume, the frame loop, quit, back and menu. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void launchPassesFlagsAsksForLandscapeAndBuildsTheViews()
    {
        libActivity activity = EngineLog.launch("LANDSCAPE").get();
        // The intent's flags are passed after an empty call, and the engine is asked about
        // landscape only after both; the requested orientation follows its answer.
        assertEquals(Arrays.asList("nativeInit()", "nativePassFlags(\"\")", "nativePassFlags(\"LANDSCAPE\")",
                "nativeDoesPreferLandscape() -> true"), EngineLog.lines().subList(0, 4));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertNotNull(libActivity.audioSystem_);
        assertNotNull(libActivity.inputManager_);
        assertNotNull(libActivity.purchaseManager_);
        assertNotNull(libActivity.onlineManager_);
        assertTrue(activity.getSurfaceView().isAttachedToWindow());
        assertTrue(activity.getRelativeParentLayout().isAttachedToWindow());
    }

    @Test
    public void streamingBoxGetsItsOwnFlagInsteadOfTheIntentsAndStaysPortrait()
    {
        ShadowBuild.setModel("AFTS");
        // Under this model the intent's LANDSCAPE is never passed. The model's own flag replaces
        // it, and portrait is requested despite the intent.
        libActivity activity = EngineLog.launch("LANDSCAPE").get();
        assertTrue(EngineLog.lines().contains("nativePassFlags(\"AMAZONSTREAMBOX_VERSION\")"));
        assertFalse(EngineLog.lines().contains("nativePassFlags(\"LANDSCAPE\")"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void timerRunsOnlyWhileTheGameIsResumedWithFocus()
    {
        ActivityController<libActivity> controller = EngineLog.launch(null);
        // Idling first lets work queued by launch run, so the timer is what is left scheduled. A
        // next task time of 0 means nothing is scheduled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        // Losing focus and pausing each stop the timer, and regaining focus or resuming restarts
        // it.
        controller.windowFocusChanged(false);
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        controller.windowFocusChanged(true);
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        controller.pause();
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        controller.resume();
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    @Test
    public void framesRunTheEngineUnderTheFrameCap()
    {
        libActivity activity = EngineLog.launch(null).get();
        EngineGLSurfaceView.EngineRenderer renderer = activity.getSurfaceView().GetRenderer();
        // The surface callbacks are called by hand before the frames, and their engine calls are
        // checked below.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 480);
        // With the lock at 20, the test expects at least 40 ms per frame: two frames take 80 ms or
        // more, and timePassed_ ends at 0.04 or more.
        libActivity.setFrameRateLock(20);
        long start = System.currentTimeMillis();
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertTrue(System.currentTimeMillis() - start >= 80);
        assertTrue(EngineLog.lines().containsAll(Arrays.asList("nativeSurfaceCreated()", "nativeSurfaceChanged(640, 480)", "nativeRender()")));
        assertTrue(activity.timePassed_ >= 0.04f);
    }

    @Test
    public void exitGameFinishesOnTheNextFrameAndDestroyEndsTheEngine()
    {
        ActivityController<libActivity> controller = EngineLog.launch(null);
        // exitGame alone does not finish the activity; the next drawn frame does.
        libActivity.exitGame();
        assertFalse(controller.get().isFinishing());
        controller.get().getSurfaceView().GetRenderer().onDrawFrame(null);
        assertTrue(controller.get().isFinishing());
        // nativeDone() must be the last logged line after destroy, and the activity no longer
        // holds a surface view.
        controller.pause().stop().destroy();
        assertEquals("nativeDone()", EngineLog.lines().get(EngineLog.lines().size() - 1));
        assertNull(controller.get().getSurfaceView());
    }

    @Test
    public void backGoesToTheEngineBeforeTheDefaultFinish()
    {
        libActivity activity = EngineLog.launch(null).get();
        // Without HANDLE_BACK the engine answers false and the default back finishes the activity.
        // With HANDLE_BACK it answers true and the activity stays.
        pressBack(activity);
        assertTrue(EngineLog.lines().contains("nativeHandleBack() -> false"));
        assertTrue(activity.isFinishing());

        activity = EngineLog.launch("HANDLE_BACK").get();
        pressBack(activity);
        assertTrue(EngineLog.lines().contains("nativeHandleBack() -> true"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void menuIsSuppressedOnlyWhenTheEngineHandlesIt()
    {
        Menu menu = null;
        assertTrue(EngineLog.launch(null).get().onCreateOptionsMenu(menu));
        // A false return from onCreateOptionsMenu keeps Android's options menu from showing, which
        // is expected only with HANDLE_MENU.
        assertFalse(EngineLog.launch("HANDLE_MENU").get().onCreateOptionsMenu(menu));
    }

    private static void pressBack(libActivity activity)
    {
        // Down and up are both sent, then the main looper is idled so that any back handling
        // posted there has run before the checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
