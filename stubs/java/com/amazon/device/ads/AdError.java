/* Stand-in for the Amazon Mobile Ads SDK: a load failure; only the members this library calls. */
package com.amazon.device.ads;

public class AdError {
	public int getCode() {
		return 0;
	}

	public String getMessage() {
		return null;
	}
}
