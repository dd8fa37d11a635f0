/* Stand-in for the AppLovin SDK (mediation behind AdMob): its start-up call; only the members this library calls. The stand-in networks need no mediation, so there is nothing to start. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
	public static void initializeSdk(Context context) {
	}
}
