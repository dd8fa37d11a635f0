/* Stand-in for the Amazon In-App Purchasing API: the signed-in user; only the members this library calls. */
package com.amazon.device.iap.model;

public class UserData {
	public String getUserId() {
		return null;
	}

	public String getMarketplace() {
		return null;
	}
}
