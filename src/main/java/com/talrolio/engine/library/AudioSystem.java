/*
 * Plays the engine's audio from bundled assets, opened through the activity's AssetManager: music
 * and voice on one MediaPlayer each, sounds from a SoundPool, and videos over the game in the
 * activity's overlay layout. The engine calls all of these from its render thread. The visualizer
 * samples the music player's audio session with a SamplingSoundMeter, and each level it measures
 * is handed back to the engine.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AudioSystem implements SoundLevelUpdateable {
	private static final String TAG = "audioSystem";
	private static final int MAX_SOUND_STREAMS = 16;
	private static final int SOUND_METER_INTERVAL_MS = 100;

	private libActivity activity_;
	private Player music_;
	private Player voice_;
	SoundPool soundPool_;
	// the streams started for each loaded sound, oldest first, and how many of them may play at once
	SparseArray<ArrayList<Integer>> soundStreams_ = new SparseArray<ArrayList<Integer>>();
	private SparseIntArray soundMaxStreams_ = new SparseIntArray();
	SamplingSoundMeter soundMeter_;

	private static native void nativeSetSoundValue(float value);

	/**
	 * Made in onCreate on the UI thread, so the players' events and the sound meter's handler run on
	 * the main looper. The music player is kept for the whole run, so its audio session stays the
	 * one that the visualizer samples.
	 */
	public AudioSystem(Context context, libActivity thisActivity) {
		activity_ = thisActivity;
		music_ = new Player();
		voice_ = new Player();
		soundPool_ = new SoundPool(MAX_SOUND_STREAMS, AudioManager.STREAM_MUSIC, 0);
		soundMeter_ = new SamplingSoundMeter(this);
	}

	/** One MediaPlayer, reset for each asset; resume only restarts what pause paused. */
	private class Player {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		boolean paused;

		boolean play(String fname, boolean looping) {
			paused = false;
			mediaPlayer.reset();
			if (!open(mediaPlayer, fname, looping)) {
				return false;
			}
			mediaPlayer.start();
			return true;
		}

		void pause() {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				paused = true;
			}
		}

		void resume() {
			if (paused) {
				paused = false;
				mediaPlayer.start();
			}
		}

		void stop() {
			paused = false;
			mediaPlayer.reset();
		}
	}

	/** Sets the asset as the player's source and prepares it; false when it can't be played. */
	private boolean open(MediaPlayer player, String fname, boolean looping) {
		try {
			AssetFileDescriptor afd = activity_.getAssets().openFd(fname);
			try {
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				afd.close();
			}
			player.setLooping(looping);
			player.prepare();
			return true;
		} catch (Exception e) {
			// missing or compressed asset, or a source the player refuses or can't prepare
			Log.w(TAG, "cannot play " + fname + ": " + e);
			return false;
		}
	}

	public boolean musicPlay(String fname, boolean looping) {
		return music_.play(fname, looping);
	}

	public void musicPause() {
		music_.pause();
	}

	public void musicResume() {
		music_.resume();
	}

	public void musicStop() {
		music_.stop();
	}

	public void musicVolume(float volume) {
		music_.mediaPlayer.setVolume(volume, volume);
	}

	/**
	 * SoundPool loads the sound by path, from a copy of the asset in the cache directory. 0 when
	 * the asset can't be read.
	 */
	public int soundLoad(String fname, int maxSimultaneous) {
		int soundID;
		try {
			soundID = soundPool_.load(copyToCache(fname), 1);
		} catch (IOException e) {
			Log.w(TAG, "cannot load sound " + fname + ": " + e);
			return 0;
		}
		if (soundID != 0) {
			soundStreams_.put(soundID, new ArrayList<Integer>());
			soundMaxStreams_.put(soundID, maxSimultaneous);
		}
		return soundID;
	}

	private String copyToCache(String fname) throws IOException {
		File file = new File(activity_.getCacheDir(), fname);
		file.getParentFile().mkdirs();
		InputStream in = activity_.getAssets().open(fname);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return file.getPath();
	}

	public void soundUnload(int soundID) {
		soundPool_.unload(soundID);
		soundStreams_.remove(soundID);
		soundMaxStreams_.delete(soundID);
	}

	/**
	 * Plays at the volume given on both sides and at the pitch given as the rate. Once more than
	 * maxSimultaneous streams of the sound have been started, the oldest one is stopped.
	 */
	public int soundPlay(int soundID, float volume, float pitch) {
		int streamID = soundPool_.play(soundID, volume, volume, 1, 0, pitch);
		ArrayList<Integer> streams = soundStreams_.get(soundID);
		if (streamID != 0 && streams != null) {
			streams.add(streamID);
			if (streams.size() > soundMaxStreams_.get(soundID)) {
				soundPool_.stop(streams.remove(0));
			}
		}
		return streamID;
	}

	public void soundStop(int streamID) {
		soundPool_.stop(streamID);
		for (int i = 0; i < soundStreams_.size(); i++) {
			soundStreams_.valueAt(i).remove(Integer.valueOf(streamID));
		}
	}

	public void soundVolume(int streamID, float volume) {
		soundPool_.setVolume(streamID, volume, volume);
	}

	public boolean voicePlay(String fname, boolean looping) {
		return voice_.play(fname, looping);
	}

	public void voicePause() {
		voice_.pause();
	}

	public void voiceResume() {
		voice_.resume();
	}

	public void voiceStop() {
		voice_.stop();
	}

	public void voiceVolume(float volume) {
		voice_.mediaPlayer.setVolume(volume, volume);
	}

	/**
	 * The video is opened on the calling (render) thread, so a missing or unplayable asset gives
	 * false at once; its view is added to the overlay layout and played on the UI thread (posted),
	 * and removed when the video ends.
	 */
	public boolean videoPlay(String fname) {
		final MediaPlayer player = new MediaPlayer();
		if (!open(player, fname, false)) {
			player.release();
			return false;
		}
		activity_.runOnUiThread(new Runnable() {
			public void run() {
				final RelativeLayout layout = activity_.getRelativeParentLayout();
				final SurfaceView view = new SurfaceView(activity_);
				view.setZOrderMediaOverlay(true);
				view.getHolder().addCallback(new SurfaceHolder.Callback() {
					public void surfaceCreated(SurfaceHolder holder) {
						player.setDisplay(holder);
					}

					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					}

					public void surfaceDestroyed(SurfaceHolder holder) {
						player.setDisplay(null);
					}
				});
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						layout.removeView(view);
						mp.release();
					}
				});
				layout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				player.start();
			}
		});
		return true;
	}

	/**
	 * Starts or stops sampling the music player's audio session. False when the visualizer can't be
	 * started (the platform refuses it, for one, without the record-audio permission).
	 */
	public boolean enableVisualizer(boolean enable) {
		if (!enable) {
			soundMeter_.Stop();
			return true;
		}
		try {
			soundMeter_.Start(music_.mediaPlayer.getAudioSessionId(), SOUND_METER_INTERVAL_MS);
			return true;
		} catch (RuntimeException e) {
			Log.w(TAG, "cannot start the visualizer: " + e);
			return false;
		}
	}

	/** The meter's levels come on the main looper; the engine takes them on its render thread. */
	public void setSoundValue(final float value) {
		activity_.runOnRenderThread(new Runnable() {
			public void run() {
				nativeSetSoundValue(value);
			}
		});
	}
}
