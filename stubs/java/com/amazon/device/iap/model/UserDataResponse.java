/* Stand-in for the Amazon In-App Purchasing API: the answer to getUserData; only the members this library calls. */
package com.amazon.device.iap.model;

public class UserDataResponse {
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
}
