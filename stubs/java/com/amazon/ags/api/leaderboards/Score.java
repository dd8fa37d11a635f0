/* Stand-in for the Amazon GameCircle SDK: a leaderboard entry; only the members this library calls. */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.player.Player;

public class Score {
	private final Player player;
	private final long scoreValue;
	private final int rank;

	Score(Player player, long scoreValue, int rank) {
		this.player = player;
		this.scoreValue = scoreValue;
		this.rank = rank;
	}

	public Player getPlayer() {
		return player;
	}

	public long getScoreValue() {
		return scoreValue;
	}

	public int getRank() {
		return rank;
	}
}
