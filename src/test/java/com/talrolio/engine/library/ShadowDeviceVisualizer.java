package com.talrolio.engine.library;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The host's visualizer as a device gives it: Robolectric's own leaves the capture size range and
 * the capture rate unanswered. Named in robolectric.properties, so every test shares it.
 */
@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer
{
    @Implementation
    protected static int[] getCaptureSizeRange()
    {
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate()
    {
        return 20000;
    }
}
