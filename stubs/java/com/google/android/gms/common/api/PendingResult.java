/* Stand-in for Google Play services (common): an answer still to come; only the members this library calls. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/** For callers on a background thread: the answer at once. The UI thread may not wait. */
	public R await() {
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("await must not be called on the UI thread");
		return result;
	}

	/** The answer comes on the main looper a turn later. */
	public void setResultCallback(ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
	}
}
