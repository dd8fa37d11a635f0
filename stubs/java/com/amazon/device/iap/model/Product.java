/* Stand-in for the Amazon In-App Purchasing API: a catalogue product; only the members this library calls. */
package com.amazon.device.iap.model;

public class Product {
	private final String price_;

	public Product(String price) {
		price_ = price;
	}

	public String getPrice() {
		return price_;
	}
}
