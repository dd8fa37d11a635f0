/* Stand-in for the Amazon In-App Purchasing API: the answer to getPurchaseUpdates; only the members this library calls. */
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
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

	public List<Receipt> getReceipts() {
		return null;
	}

	public boolean hasMore() {
		return false;
	}
}
