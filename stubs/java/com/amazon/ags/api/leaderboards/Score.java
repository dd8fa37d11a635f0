/* Stand-in for the Amazon GameCircle SDK: a leaderboard entry; only the members this library calls. */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.player.Player;

public class Score {
	public Player getPlayer() {
		return null;
	}

	public long getScoreValue() {
		return 0;
	}

	public int getRank() {
		return 0;
	}
}
