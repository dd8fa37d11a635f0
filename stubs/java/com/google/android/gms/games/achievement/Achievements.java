/* Stand-in for Google Play Games services: achievements; only the members this library calls. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Achievements {
	public Intent getAchievementsIntent(GoogleApiClient apiClient) {
		return null;
	}

	public void unlock(GoogleApiClient apiClient, String achievementId) {
	}
}
