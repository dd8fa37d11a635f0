package com.talrolio.engine.library;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches libActivity as Android launches it, and reads the calls that reached the stand-in
 * engine from its log ($GAME_LIBRARY_LOG).
 */
final class EngineLog
{
    private static final Path LOG = Paths.get(System.getenv("GAME_LIBRARY_LOG"));

    static ActivityController<libActivity> launch(String flags)
    {
        clear();
        // libActivity keeps the streaming-box flag for the process, as a device's model never
        // changes; the tests share one process while ShadowBuild changes the model.
        ReflectionHelpers.setStaticField(libActivity.class, "amazonStreambox_", false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (flags != null) {
            intent.putExtra("ANDROID_FLAGS", flags);
        }
        ActivityController<libActivity> controller = Robolectric.buildActivity(libActivity.class, intent);
        controller.create().start().resume().visible().windowFocusChanged(true);
        return controller;
    }

    static void clear()
    {
        try {
            Files.deleteIfExists(LOG);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> lines()
    {
        try {
            return Files.exists(LOG) ? Files.readAllLines(LOG) : new ArrayList<String>();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper and waits up to five seconds for the line, which the render thread may write. */
    static boolean await(String line)
    {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (lines().contains(line)) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
