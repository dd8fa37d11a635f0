/* Stand-in for the Amazon GameCircle SDK: which scores a leaderboard query covers; only the members this library calls. */
package com.amazon.ags.constants;

public enum LeaderboardFilter {
	GLOBAL_ALL_TIME, FRIENDS_ALL_TIME
}
