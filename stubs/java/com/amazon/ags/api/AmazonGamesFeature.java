/* Stand-in for the Amazon GameCircle SDK: the features a game asks for; only the members this library calls. */
package com.amazon.ags.api;

public enum AmazonGamesFeature {
	Achievements, Leaderboards, Whispersync
}
