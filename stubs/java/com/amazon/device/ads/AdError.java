/* Stand-in for the Amazon Mobile Ads SDK: why a load failed; only the members this library calls. */
package com.amazon.device.ads;

public class AdError {
	private final int code_;
	private final String message_;

	AdError(int code, String message) {
		code_ = code;
		message_ = message;
	}

	public int getCode() {
		return code_;
	}

	public String getMessage() {
		return message_;
	}
}
