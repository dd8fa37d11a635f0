/*
 * Exercises libActivity's music, sound, voice, video and visualizer calls under Robolectric, with
 * EngineLog.launch first in each test. Before each test, the two media assets are registered with
 * ShadowMediaPlayer so that players opened on them can prepare. Each MediaPlayer made is appended
 * to players, which puts the music player at 0, the voice player at 1 and a video's player at 2.
 * Results are read from the players' shadows, from audioSystem_ fields reached directly or by
 * reflection, and from the native callbacks that EngineLog records.
 */
package com.talrolio.engine.library;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music, sounds, voice, video and the visualizer, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class AudioSystemTest
{
    // the players in the order they are made: music and voice at launch, then one per video
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    /** The host plays the two media assets (known by where they start in the APK) for half a second. */
    @Before
    public void hostKnowsTheMediaAssets() throws Exception
    {
        // Keying a data source by the asset's start offset lets the descriptor opened here match
        // any other descriptor for the same asset, which is how the code under test will open it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        for (String name : new String[] {"sample.ogg", "sample.mp4"}) {
            try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(name)) {
                // MediaInfo gives 500 ms of media and no preparation delay; assets not listed
                // here, such as the png used later, get no media info.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), new MediaInfo(500, 0));
            }
        }
        // JUnit makes a fresh test instance for each test method, so each test gets its own list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void musicPlaysPausesResumesStopsAndChangesVolume()
    {
        EngineLog.launch(null);
        MediaPlayer music = players.get(0);
        // a call in a state where the platform refuses it throws, as on a device
        shadowOf(music).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
        assertTrue(libActivity.musicPlay("sample.ogg", true));
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        libActivity.musicPause();
        assertEquals(State.PAUSED, shadowOf(music).getState());
        libActivity.musicResume();
        assertTrue(music.isPlaying());
        libActivity.musicVolume(0.25f);
        assertEquals(0.25f, shadowOf(music).getLeftVolume(), 0);
        assertEquals(0.25f, shadowOf(music).getRightVolume(), 0);
        libActivity.musicStop();
        assertFalse(music.isPlaying());
        libActivity.musicPause();
        libActivity.musicResume();
        // After a stop, pause and resume must neither throw under the ASSERT behaviour nor start
        // playback again.
        assertFalse(music.isPlaying());
    }

    @Test
    public void twoSoundsLoadAndPlayAtTheirVolumeAndPitch()
    {
        libActivity activity = EngineLog.launch(null).get();
        int first = libActivity.soundLoad("sample.ogg", 2);
        // The second argument is the most streams a sound keeps at once, as the stream-limit test
        // shows; the ids returned are nonzero and distinct.
        int second = libActivity.soundLoad("click.ogg", 2);
        assertTrue(first != 0 && second != 0 && first != second);
        assertTrue(libActivity.soundPlay(first, 0.5f, 1.5f) != 0);
        int stream = libActivity.soundPlay(second, 1f, 0.75f);
        ShadowSoundPool pool = shadowOf(libActivity.audioSystem_.soundPool_);
        // The volume fills both channels, priority is 1 and loop is 0, and the third argument
        // becomes the rate; sounds are played from a copy in the cache directory, whose path
        // cached builds.
        assertEquals(Arrays.asList(new Playback(first, 0.5f, 0.5f, 1, 0, 1.5f)), pool.getPathPlaybacks(cached(activity, "sample.ogg")));
        assertEquals(Arrays.asList(new Playback(second, 1f, 1f, 1, 0, 0.75f)), pool.getPathPlaybacks(cached(activity, "click.ogg")));
        libActivity.soundStop(stream);
        // Stopping the stream takes it out of that sound's stream list.
        assertTrue(libActivity.audioSystem_.soundStreams_.get(second).isEmpty());
    }

    @Test
    public void voicePlaysBesideTheMusicAndPausesAndStopsAlone()
    {
        EngineLog.launch(null);
        MediaPlayer music = players.get(0);
        // Music and voice are separate players, both made at launch.
        MediaPlayer voice = players.get(1);
        assertTrue(libActivity.musicPlay("sample.ogg", true));
        libActivity.musicVolume(0.8f);
        assertTrue(libActivity.voicePlay("sample.ogg", false));
        libActivity.voiceVolume(0.5f);
        assertEquals(0.5f, shadowOf(voice).getLeftVolume(), 0);
        assertEquals(0.8f, shadowOf(music).getLeftVolume(), 0);
        libActivity.voicePause();
        assertEquals(State.PAUSED, shadowOf(voice).getState());
        assertTrue(music.isPlaying());
        libActivity.voiceResume();
        // One second passes the 500 ms length, so the non-looping voice completes while the
        // looping music plays on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(voice).getState());
        assertTrue(music.isPlaying());
        libActivity.voiceStop();
        assertTrue(music.isPlaying());
    }

    /** The engine starts the video from its render thread. */
    @Test
    public void videoPlaysOverTheGameAndIsRemovedWhenItEnds() throws Exception
    {
        libActivity activity = EngineLog.launch(null).get();
        ViewGroup overlay = activity.getRelativeParentLayout();
        AtomicBoolean played = new AtomicBoolean();
        CountDownLatch called = new CountDownLatch(1);
        // The call is made from the render thread, and the latch makes the test wait up to five
        // seconds for it.
        activity.runOnRenderThread(() -> {
            played.set(libActivity.videoPlay("sample.mp4"));
            called.countDown();
        });
        assertTrue(called.await(5, TimeUnit.SECONDS));
        assertTrue(played.get());
        // The surface is added on the main thread, so the looper is drained before the overlay is
        // checked; being the last child means it is drawn on top.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.getChildAt(overlay.getChildCount() - 1) instanceof SurfaceView);
        assertTrue(players.get(2).isPlaying());
        // One second passes the video's 500 ms, so its completion removes the surface and releases
        // the player, which then reaches END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < overlay.getChildCount(); i++) {
            assertFalse(overlay.getChildAt(i) instanceof SurfaceView);
        }
        assertEquals(State.END, shadowOf(players.get(2)).getState());
    }

    @Test
    public void visualizerLevelsOfTheMusicReachTheEngine()
    {
        EngineLog.launch(null);
        libActivity.musicPlay("sample.ogg", true);
        assertTrue(libActivity.enableVisualizer(true));
        // A device captures 8-bit unsigned mono: half scale around 0x80 is about -6 dB.
        byte[] waveform = {0x40, (byte) 0xc0};
        // visualizer and equalizer are private fields of soundMeter_, read here by reflection.
        Visualizer visualizer = ReflectionHelpers.getField(libActivity.audioSystem_.soundMeter_, "visualizer");
        captureWaveform(visualizer, waveform);
        assertTrue(EngineLog.await("nativeSetSoundValue(-5.95141)"));
        // The equalizer is taken before disabling, so that it can still be checked afterwards.
        Equalizer equalizer = ReflectionHelpers.getField(libActivity.audioSystem_.soundMeter_, "equalizer");
        assertTrue(libActivity.enableVisualizer(false));
        assertNull(ReflectionHelpers.getField(libActivity.audioSystem_.soundMeter_, "visualizer"));
        assertThrows(IllegalStateException.class, equalizer::getEnabled); // released

        // The static flag is reset in finally, so later tests get the equalizer back even if this
        // assertion fails.
        ShadowDeviceEqualizer.missing = true; // a device without an equalizer still has the visualizer
        try {
            assertTrue(libActivity.enableVisualizer(true));
        } finally {
            ShadowDeviceEqualizer.missing = false;
        }
    }

    @Test
    public void missingOrUnplayableAssetsGiveFalseOrZero()
    {
        libActivity activity = EngineLog.launch(null).get();
        int overlayViews = activity.getRelativeParentLayout().getChildCount();
        assertFalse(libActivity.musicPlay("missing.ogg", true));
        // The png exists but has no registered media info, so music fails on it just as it does on
        // a missing file.
        assertFalse(libActivity.musicPlay("sample.png", true));
        assertTrue(libActivity.musicPlay("sample.ogg", false));
        assertFalse(libActivity.videoPlay("missing.mp4"));
        assertEquals(0, libActivity.soundLoad("missing.ogg", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // A failed video leaves the overlay with the same number of views as before.
        assertEquals(overlayViews, activity.getRelativeParentLayout().getChildCount());
    }

    @Test
    public void eachSoundKeepsAtMostMaxSimultaneousStreamsUntilUnloaded()
    {
        EngineLog.launch(null);
        int sound = libActivity.soundLoad("click.ogg", 2);
        for (int i = 0; i < 3; i++) {
            // Three plays against a maximum of two: only two streams are kept for the sound.
            libActivity.soundPlay(sound, 1f, 1f);
        }
        assertEquals(2, libActivity.audioSystem_.soundStreams_.get(sound).size());
        libActivity.soundUnload(sound);
        libActivity.soundPlay(sound, 1f, 1f);
        // After unloading, the sound has no stream list, and a play does not make one.
        assertNull(libActivity.audioSystem_.soundStreams_.get(sound));
    }

    private static String cached(libActivity activity, String name)
    {
        return new File(activity.getCacheDir(), name).getPath();
    }

    private static void captureWaveform(Visualizer visualizer, final byte[] waveform)
    {
        ShadowVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            public int getWaveForm(byte[] bytes) {
                for (int i = 0; i < bytes.length; i++) {
                    // Fills every capture buffer by repeating the bytes (0x40, 0xc0, 0x40 and so
                    // on), whatever the buffer's length.
                    bytes[i] = waveform[i % waveform.length];
                }
                return AudioEffect.SUCCESS;
            }
        });
        // Delivers one capture to the visualizer's listener.
        shadow.triggerDataCapture();
    }
}
