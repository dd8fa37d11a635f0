/* Stand-in for Google Play Games services: leaderboards; only the members this library calls. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class Leaderboards {
	public static class LoadScoresResult implements Result {
		@Override
		public Status getStatus() {
			return null;
		}

		public LeaderboardScoreBuffer getScores() {
			return null;
		}
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
		return null;
	}

	public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
		return null;
	}

	public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int boardType, int leaderboardCollectionType, int maxResults, boolean forceReload) {
		return null;
	}

	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient apiClient, String leaderboardId, int boardType, int leaderboardCollectionType, int maxResults, boolean forceReload) {
		return null;
	}
}
