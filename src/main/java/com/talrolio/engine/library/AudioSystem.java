package com.talrolio.engine.library;

import android.content.Context;

public class AudioSystem {
	private static native void nativeSetSoundValue(float value);

	public AudioSystem(Context context, libActivity thisActivity) {
	}

	public boolean musicPlay(String fname, boolean looping) {
		return false;
	}

	public void musicPause() {
	}

	public void musicResume() {
	}

	public void musicStop() {
	}

	public void musicVolume(float volume) {
	}

	public int soundLoad(String fname, int maxSimultaneous) {
		return 0;
	}

	public void soundUnload(int soundID) {
	}

	public int soundPlay(int soundID, float volume, float pitch) {
		return 0;
	}

	public void soundStop(int streamID) {
	}

	public void soundVolume(int streamID, float volume) {
	}

	public boolean voicePlay(String fname, boolean looping) {
		return false;
	}

	public void voicePause() {
	}

	public void voiceResume() {
	}

	public void voiceStop() {
	}

	public void voiceVolume(float volume) {
	}

	public boolean videoPlay(String fname) {
		return false;
	}

	public boolean enableVisualizer(boolean enable) {
		return false;
	}
}
