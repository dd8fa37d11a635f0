package com.talrolio.engine.library.googlePlayBilling3;

/**
 * The outcome of a billing call: the store's response code (or one of IabHelper's own negative
 * codes) and a message.
 */
public class IabResult {
	private final int response_;
	private final String message_;

	public IabResult(int response, String message) {
		response_ = response;
		message_ = message;
	}

	public boolean isSuccess() {
		return response_ == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message_ + " (response " + response_ + ")";
	}
}
