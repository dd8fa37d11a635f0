/* Stand-in for the Amazon GameCircle SDK: a pending asynchronous answer; only the members this library calls. */
package com.amazon.ags.api;

public class AGResponseHandle<T> {
	public void setCallback(AGResponseCallback<T> callback) {
	}
}
