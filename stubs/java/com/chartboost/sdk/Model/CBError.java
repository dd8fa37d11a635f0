/* Stand-in for the Chartboost SDK: why an impression failed; only the members this library calls. */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
		INVALID_APP_ID
	}
}
