/* Stand-in for Google Play Games services: a player; only the members this library calls. */
package com.google.android.gms.games;

public class Player {
	private final String playerId;
	private final String displayName;

	/** A test may make another player, for instance to play another player's score. */
	public Player(String playerId, String displayName) {
		this.playerId = playerId;
		this.displayName = displayName;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}
}
