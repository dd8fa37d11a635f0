/* Stand-in for the Amazon GameCircle SDK: the local player; only the members this library calls. */
package com.amazon.ags.api.player;

import com.amazon.ags.api.AGResponseHandle;

public class PlayerClient {
	public AGResponseHandle<RequestPlayerResponse> getLocalPlayer() {
		return null;
	}
}
