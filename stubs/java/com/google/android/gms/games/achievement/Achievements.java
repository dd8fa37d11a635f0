/* Stand-in for Google Play Games services: achievements, kept in memory; only the members this library calls. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;

public class Achievements {
	/** The achievements screen; EXTRA_UNLOCKED lists the unlocked achievements it shows. */
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_UNLOCKED = "unlocked";

	private final ArrayList<String> unlocked = new ArrayList<>();

	public synchronized Intent getAchievementsIntent(GoogleApiClient apiClient) {
		Games.API.requireConnected(apiClient);
		return new Intent(ACTION_SHOW_ACHIEVEMENTS).putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(unlocked));
	}

	public synchronized void unlock(GoogleApiClient apiClient, String achievementId) {
		Games.API.requireConnected(apiClient);
		if (!unlocked.contains(achievementId)) {
			unlocked.add(achievementId);
			Games.showPopup(apiClient, "Achievement unlocked: " + achievementId);
		}
	}
}
