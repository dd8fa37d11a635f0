/* Stand-in for Google Play services (common): an answer's status; only the members this library calls. */
package com.google.android.gms.common.api;

public class Status {
	public int getStatusCode() {
		return 0;
	}
}
