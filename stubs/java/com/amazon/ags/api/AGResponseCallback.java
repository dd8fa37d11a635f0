/* Stand-in for the Amazon GameCircle SDK: the callback for an asynchronous answer; only the members this library calls. */
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
	void onComplete(T result);
}
