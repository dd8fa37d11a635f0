/* Stand-in for Google Play Games services: a leaderboard entry; only the members this library calls. */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
	public long getRank() {
		return 0;
	}

	public long getRawScore() {
		return 0;
	}

	public String getScoreHolderDisplayName() {
		return null;
	}

	public Player getScoreHolder() {
		return null;
	}
}
