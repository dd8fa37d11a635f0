/* Stand-in for the Amazon GameCircle SDK: the answer to getScores; only the members this library calls. */
package com.amazon.ags.api.leaderboards;

import java.util.List;

public class GetScoresResponse {
	private final List<Score> scores;

	GetScoresResponse(List<Score> scores) {
		this.scores = scores;
	}

	public boolean isError() {
		return scores == null;
	}

	public int getNumScores() {
		return scores.size();
	}

	public List<Score> getScores() {
		return scores;
	}
}
