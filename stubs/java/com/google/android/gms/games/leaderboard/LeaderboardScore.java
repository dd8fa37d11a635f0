/* Stand-in for Google Play Games services: a leaderboard entry; only the members this library calls. */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
	private final long rank;
	private final long rawScore;
	private final Player scoreHolder;
	final long submittedAt;

	LeaderboardScore(long rank, long rawScore, Player scoreHolder, long submittedAt) {
		this.rank = rank;
		this.rawScore = rawScore;
		this.scoreHolder = scoreHolder;
		this.submittedAt = submittedAt;
	}

	public long getRank() {
		return rank;
	}

	public long getRawScore() {
		return rawScore;
	}

	public String getScoreHolderDisplayName() {
		return scoreHolder.getDisplayName();
	}

	public Player getScoreHolder() {
		return scoreHolder;
	}
}
