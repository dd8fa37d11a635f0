/* Stand-in for the Amazon GameCircle SDK: a pending asynchronous answer; only the members this library calls. */
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

public class AGResponseHandle<T> {
	private final T response;

	public AGResponseHandle(T response) {
		this.response = response;
	}

	/** The answer comes on the main looper a turn later. */
	public void setCallback(AGResponseCallback<T> callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(response));
	}
}
