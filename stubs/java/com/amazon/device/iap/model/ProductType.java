/* Stand-in for the Amazon In-App Purchasing API: a product's kind; only the members this library calls. */
package com.amazon.device.iap.model;

public enum ProductType {
	ENTITLED
}
