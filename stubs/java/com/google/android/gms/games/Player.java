/* Stand-in for Google Play Games services: a player; only the members this library calls. */
package com.google.android.gms.games;

public class Player {
	public String getPlayerId() {
		return null;
	}

	public String getDisplayName() {
		return null;
	}
}
