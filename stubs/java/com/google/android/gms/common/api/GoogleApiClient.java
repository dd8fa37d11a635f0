/* Stand-in for Google Play services (common): the connection to the services; only the members this library calls. */
package com.google.android.gms.common.api;

public class GoogleApiClient {
	public boolean isConnected() {
		return false;
	}

	public void disconnect() {
	}
}
