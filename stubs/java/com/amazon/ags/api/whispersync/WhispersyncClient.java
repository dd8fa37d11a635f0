/*
 * Stand-in for the Amazon GameCircle SDK: Whispersync; only the members this library calls.
 * The cloud is kept in memory with this device's game data; synchronising takes new cloud data and uploads this
 * device's changes a turn later, and tells the listener.
 */
package com.amazon.ags.api.whispersync;

import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

public class WhispersyncClient {
	private final GameDataMap gameData = new GameDataMap();
	private volatile WhispersyncEventListener listener;

	public GameDataMap getGameData() {
		return gameData;
	}

	public void setWhispersyncEventListener(WhispersyncEventListener listener) {
		this.listener = listener;
	}

	public void synchronize() {
		new Handler(Looper.getMainLooper()).post(() -> {
			boolean newCloudData = false;
			boolean uploaded = false;
			for (SyncableDeveloperString string : gameData.developerStrings()) {
				int outcome = string.synchronizeWithCloud();
				newCloudData |= outcome == SyncableDeveloperString.NEW_CLOUD_DATA;
				uploaded |= outcome == SyncableDeveloperString.UPLOADED;
			}
			if (newCloudData && listener != null)
				listener.onNewCloudData();
			if (uploaded && listener != null)
				listener.onDataUploadedToCloud();
		});
	}

	/** This device's data is kept in memory, so there is nothing to write out. */
	public void flush() {
	}
}
