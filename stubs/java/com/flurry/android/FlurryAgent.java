/*
 * Stand-in for the Flurry analytics SDK: the agent; only the members this library calls. It keeps
 * the events it is given, in order, and logs the start and each event under the tag "FlurryAgent"
 * (at info level while its logging is enabled, at verbose level otherwise).
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
	private static final List<String> events = new ArrayList<String>();
	private static boolean logEnabled = true;
	private static String apiKey = null;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String apiKey) {
		FlurryAgent.apiKey = apiKey;
		log("init " + apiKey + " for " + context.getPackageName());
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		events.add(parameters == null ? eventId : eventId + " " + parameters);
		log("event " + events.size() + " for " + apiKey + ": " + events.get(events.size() - 1));
	}

	private static void log(String line) {
		Log.println(logEnabled ? Log.INFO : Log.VERBOSE, "FlurryAgent", line);
	}
}
