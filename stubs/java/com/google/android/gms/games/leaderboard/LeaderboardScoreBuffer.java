/* Stand-in for Google Play Games services: a list of leaderboard entries; only the members this library calls. */
package com.google.android.gms.games.leaderboard;

public class LeaderboardScoreBuffer {
	public int getCount() {
		return 0;
	}

	public LeaderboardScore get(int position) {
		return null;
	}
}
