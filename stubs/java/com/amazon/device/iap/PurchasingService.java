/* Stand-in for the Amazon In-App Purchasing API: the store's requests; only the members this library calls. */
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;

import java.util.Set;

public class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;

	public static void registerListener(Context context, PurchasingListener listener) {
	}

	public static RequestId getUserData() {
		return null;
	}

	public static RequestId getProductData(Set<String> skus) {
		return null;
	}

	public static RequestId purchase(String sku) {
		return null;
	}

	public static RequestId getPurchaseUpdates(boolean reset) {
		return null;
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
	}
}
