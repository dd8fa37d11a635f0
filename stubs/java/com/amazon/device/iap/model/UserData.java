/* Stand-in for the Amazon In-App Purchasing API: the signed-in user; only the members this library calls. */
package com.amazon.device.iap.model;

public class UserData {
	private final String userId_;
	private final String marketplace_;

	public UserData(String userId, String marketplace) {
		userId_ = userId;
		marketplace_ = marketplace;
	}

	public String getUserId() {
		return userId_;
	}

	public String getMarketplace() {
		return marketplace_;
	}
}
