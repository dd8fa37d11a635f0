package com.talrolio.engine.library.googlePlayBilling3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them (JSON): its id and its price, formatted by the store.
 */
public class SkuDetails {
	private final String sku_;
	private final String price_;

	public SkuDetails(String json) throws JSONException {
		JSONObject details = new JSONObject(json);
		sku_ = details.getString("productId");
		price_ = details.getString("price");
	}

	String getSku() {
		return sku_;
	}

	public String getPrice() {
		return price_;
	}
}
