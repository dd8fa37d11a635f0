/* Stand-in for Google Play Games services: players; only the members this library calls. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	public Player getCurrentPlayer(GoogleApiClient apiClient) {
		return null;
	}
}
