/* Stand-in for the Amazon In-App Purchasing API: a purchase receipt; only the members this library calls. */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt {
	private final String receiptId_;
	private final String sku_;
	private final ProductType productType_;
	private final boolean canceled_;

	public Receipt(String receiptId, String sku, ProductType productType, boolean canceled) {
		receiptId_ = receiptId;
		sku_ = sku;
		productType_ = productType;
		canceled_ = canceled;
	}

	public String getReceiptId() {
		return receiptId_;
	}

	public String getSku() {
		return sku_;
	}

	public ProductType getProductType() {
		return productType_;
	}

	public boolean isCanceled() {
		return canceled_;
	}

	public JSONObject toJSON() {
		try {
			return new JSONObject().put("receiptId", receiptId_).put("sku", sku_)
					.put("productType", productType_).put("canceled", canceled_);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
