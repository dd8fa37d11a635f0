/* Stand-in for the Amazon In-App Purchasing API: the answer to getUserData; only the members this library calls. */
package com.amazon.device.iap.model;

public class UserDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestId requestId_;
	private final RequestStatus status_;
	private final UserData userData_;

	public UserDataResponse(RequestId requestId, RequestStatus status, UserData userData) {
		requestId_ = requestId;
		status_ = status;
		userData_ = userData;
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
}
