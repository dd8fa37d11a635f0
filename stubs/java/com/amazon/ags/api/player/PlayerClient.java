/* Stand-in for the Amazon GameCircle SDK: the local player; only the members this library calls. */
package com.amazon.ags.api.player;

import com.amazon.ags.api.AGResponseHandle;

public class PlayerClient {
	/** The one local player who is signed in. */
	public static final Player LOCAL_PLAYER = new Player("local", "Local player");

	public AGResponseHandle<RequestPlayerResponse> getLocalPlayer() {
		return new AGResponseHandle<>(new RequestPlayerResponse(LOCAL_PLAYER));
	}
}
