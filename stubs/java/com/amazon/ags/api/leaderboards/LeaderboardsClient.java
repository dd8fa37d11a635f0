/* Stand-in for the Amazon GameCircle SDK: leaderboards; only the members this library calls. */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.constants.LeaderboardFilter;

public class LeaderboardsClient {
	public void showLeaderboardsOverlay() {
	}

	public void showLeaderboardOverlay(String leaderboardId) {
	}

	public void submitScore(String leaderboardId, long score) {
	}

	public AGResponseHandle<GetScoresResponse> getScores(String leaderboardId, LeaderboardFilter filter) {
		return null;
	}
}
