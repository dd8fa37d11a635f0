/* Stand-in for the AppLovin SDK: its start-up call; only the members this library calls. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
	public static void initializeSdk(Context context) {
	}
}
