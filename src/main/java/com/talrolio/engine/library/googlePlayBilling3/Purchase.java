/*
 * Parses one purchase record from its JSON text when it is constructed, keeping the product id,
 * payload and token. A missing productId throws JSONException, while a missing payload or token
 * becomes an empty string through optString.
 */
package com.talrolio.engine.library.googlePlayBilling3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store's purchase data (JSON) describes it.
 */
public class Purchase {
	private final String sku_;
	private final String developerPayload_;
	private final String token_;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		sku_ = json.getString("productId");
		developerPayload_ = json.optString("developerPayload");
		token_ = json.optString("purchaseToken");
	}

	public String getSku() {
		return sku_;
	}

	public String getDeveloperPayload() {
		return developerPayload_;
	}

	String getToken() {
		return token_;
	}
}
