package com.talrolio.engine.library;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's equalizer as a device gives it, or, while missing is set, refuses it as a device
 * without one does. Named in robolectric.properties, so every test shares it.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer
{
    static boolean missing = false;

    @RealObject
    private Equalizer equalizer;

    @Implementation
    protected void __constructor__(int priority, int audioSession)
    {
        if (missing) {
            throw new UnsupportedOperationException("Effect library not loaded");
        }
        Shadow.invokeConstructor(Equalizer.class, equalizer, ClassParameter.from(int.class, priority), ClassParameter.from(int.class, audioSession));
    }
}
