/* Stand-in for Google Play services (common): an answer still to come; only the members this library calls. */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	public R await() {
		return null;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
	}
}
