/* Stand-in for Google Play services (common): the availability check; only the members this library calls. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/** The services are this stand-in, which is always present. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
