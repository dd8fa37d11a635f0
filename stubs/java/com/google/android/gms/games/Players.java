/* Stand-in for Google Play Games services: players; only the members this library calls. One local player signs in. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	private static final Player LOCAL_PLAYER = new Player("local", "Local player");

	/** The signed-in player, or null while the client is not connected. */
	public Player getCurrentPlayer(GoogleApiClient apiClient) {
		return apiClient.hasConnectedApi(Games.API) ? LOCAL_PLAYER : null;
	}
}
