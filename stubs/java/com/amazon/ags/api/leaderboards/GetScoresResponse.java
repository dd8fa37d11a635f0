/* Stand-in for the Amazon GameCircle SDK: the answer to getScores; only the members this library calls. */
package com.amazon.ags.api.leaderboards;

import java.util.List;

public class GetScoresResponse {
	public boolean isError() {
		return false;
	}

	public int getNumScores() {
		return 0;
	}

	public List<Score> getScores() {
		return null;
	}
}
