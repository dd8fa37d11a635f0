/* Stand-in for the Flurry analytics SDK: the agent; only the members this library calls. */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {
	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String apiKey) {
	}

	public static void logEvent(String eventId) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}
}
