/* Stand-in for the Amazon In-App Purchasing API: the answer to purchase; only the members this library calls. */
package com.amazon.device.iap.model;

public class PurchaseResponse {
	public enum RequestStatus {
		SUCCESSFUL, ALREADY_PURCHASED, INVALID_SKU, FAILED, NOT_SUPPORTED
	}

	public RequestId getRequestId() {
		return null;
	}

	public RequestStatus getRequestStatus() {
		return null;
	}

	public UserData getUserData() {
		return null;
	}

	public Receipt getReceipt() {
		return null;
	}
}
