/* Stand-in for the Amazon GameCircle SDK: a player; only the members this library calls. */
package com.amazon.ags.api.player;

public class Player {
	private final String playerId;
	private final String alias;

	/** A test may make another player, for instance to play another player's score. */
	public Player(String playerId, String alias) {
		this.playerId = playerId;
		this.alias = alias;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getAlias() {
		return alias;
	}
}
