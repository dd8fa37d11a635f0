/* Stand-in for Google Play services (common): the callback for a pending answer; only the members this library calls. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
