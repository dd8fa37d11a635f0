/* Stand-in for the Amazon GameCircle SDK: the start-up callback; only the members this library calls. */
package com.amazon.ags.api;

public interface AmazonGamesCallback {
	void onServiceReady(AmazonGamesClient client);

	void onServiceNotReady(AmazonGamesStatus status);
}
