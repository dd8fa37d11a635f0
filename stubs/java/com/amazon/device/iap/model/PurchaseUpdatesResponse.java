/* Stand-in for the Amazon In-App Purchasing API: the answer to getPurchaseUpdates; only the members this library calls. */
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestId requestId_;
	private final RequestStatus status_;
	private final UserData userData_;
	private final List<Receipt> receipts_;
	private final boolean hasMore_;

	public PurchaseUpdatesResponse(RequestId requestId, RequestStatus status, UserData userData, List<Receipt> receipts, boolean hasMore) {
		requestId_ = requestId;
		status_ = status;
		userData_ = userData;
		receipts_ = receipts;
		hasMore_ = hasMore;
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

	public List<Receipt> getReceipts() {
		return receipts_;
	}

	public boolean hasMore() {
		return hasMore_;
	}
}
