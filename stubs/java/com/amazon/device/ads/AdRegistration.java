/* Stand-in for the Amazon Mobile Ads SDK: app registration; only the members this library calls. */
package com.amazon.device.ads;

public class AdRegistration {
	public static void setAppKey(String appKey) {
	}

	public static void enableLogging(boolean enable) {
	}
}
