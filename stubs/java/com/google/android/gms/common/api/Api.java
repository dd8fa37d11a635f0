/* Stand-in for Google Play services (common): an API that a client is built for; only the members this library calls. */
package com.google.android.gms.common.api;

public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	/** Throws as a service does when it is called through a client that is not connected with this API. */
	public void requireConnected(GoogleApiClient client) {
		if (!client.hasConnectedApi(this))
			throw new IllegalStateException(name + " is not connected");
	}
}
