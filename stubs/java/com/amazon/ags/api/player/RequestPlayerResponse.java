/* Stand-in for the Amazon GameCircle SDK: the answer to getLocalPlayer; only the members this library calls. */
package com.amazon.ags.api.player;

public class RequestPlayerResponse {
	public boolean isError() {
		return false;
	}

	public Player getPlayer() {
		return null;
	}
}
