/* Stand-in for the Amazon In-App Purchasing API: a fulfilment outcome; only the members this library calls. */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	FULFILLED
}
