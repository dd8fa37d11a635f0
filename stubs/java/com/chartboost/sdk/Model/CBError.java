/* Stand-in for the Chartboost SDK: error kinds; only the members this library calls. */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
	}
}
