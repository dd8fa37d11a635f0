/* Stand-in for the Amazon GameCircle SDK: a player; only the members this library calls. */
package com.amazon.ags.api.player;

public class Player {
	public String getPlayerId() {
		return null;
	}

	public String getAlias() {
		return null;
	}
}
