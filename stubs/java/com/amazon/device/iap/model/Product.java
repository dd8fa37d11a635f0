/* Stand-in for the Amazon In-App Purchasing API: a catalogue product; only the members this library calls. */
package com.amazon.device.iap.model;

public class Product {
	public String getPrice() {
		return null;
	}
}
