/* Stand-in for the Amazon In-App Purchasing API: the answer to purchase; only the members this library calls. */
package com.amazon.device.iap.model;

public class PurchaseResponse {
	public enum RequestStatus {
		SUCCESSFUL, ALREADY_PURCHASED, INVALID_SKU, FAILED, NOT_SUPPORTED
	}

	private final RequestId requestId_;
	private final RequestStatus status_;
	private final UserData userData_;
	private final Receipt receipt_;

	/** receipt: null unless the purchase succeeded. */
	public PurchaseResponse(RequestId requestId, RequestStatus status, UserData userData, Receipt receipt) {
		requestId_ = requestId;
		status_ = status;
		userData_ = userData;
		receipt_ = receipt;
	}

	public RequestId getRequestId() {
		return requestId_;
	}

	public RequestStatus getRequestStatus() {
		return status_;
	}

	public UserData getUserData() {
		return userData_;
	}

	public Receipt getReceipt() {
		return receipt_;
	}
}
