/* Stand-in for the Amazon Mobile Ads SDK: app registration; only the members this library calls. An empty or missing app key is refused with an exception. */
package com.amazon.device.ads;

public class AdRegistration {
	static String appKey_;
	static boolean logging_;

	public static void setAppKey(String appKey) {
		if (appKey == null || appKey.isEmpty()) {
			throw new IllegalArgumentException("an app key is required");
		}
		appKey_ = appKey;
	}

	public static void enableLogging(boolean enable) {
		logging_ = enable;
	}
}
