/* Stand-in for Google Play services (common): connection result codes; only the members this library calls. */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
