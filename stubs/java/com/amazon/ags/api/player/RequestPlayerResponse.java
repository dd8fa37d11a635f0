/* Stand-in for the Amazon GameCircle SDK: the answer to getLocalPlayer; only the members this library calls. */
package com.amazon.ags.api.player;

public class RequestPlayerResponse {
	private final Player player;

	RequestPlayerResponse(Player player) {
		this.player = player;
	}

	public boolean isError() {
		return player == null;
	}

	public Player getPlayer() {
		return player;
	}
}
