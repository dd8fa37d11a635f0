/* Stand-in for the Amazon In-App Purchasing API: a purchase receipt; only the members this library calls. */
package com.amazon.device.iap.model;

import org.json.JSONObject;

public class Receipt {
	public String getReceiptId() {
		return null;
	}

	public String getSku() {
		return null;
	}

	public ProductType getProductType() {
		return null;
	}

	public boolean isCanceled() {
		return false;
	}

	public JSONObject toJSON() {
		return null;
	}
}
