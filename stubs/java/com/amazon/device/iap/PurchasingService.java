/* Stand-in for the Amazon In-App Purchasing API: the store's requests, answered unpaid from the store catalogue; only the members this library calls. */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Knows the products and prices of /store-catalogue.properties; one local user owns nothing, so
 * a purchase fails (INVALID_SKU for ids not in the catalogue) and purchase updates hold no
 * receipts. Each request returns a new RequestId; its response, carrying that id, reaches the
 * registered listener on the main looper a turn later.
 */
public class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;

	private static final String TAG = "PurchasingService";
	private static PurchasingListener listener_;
	private static final Properties catalogue_ = new Properties();

	static {
		try (InputStream in = PurchasingService.class.getResourceAsStream("/store-catalogue.properties")) {
			catalogue_.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("store catalogue unreadable", e);
		}
	}

	public static void registerListener(Context context, PurchasingListener listener) {
		listener_ = listener;
	}

	private static void answer(Runnable response) {
		new Handler(Looper.getMainLooper()).post(response);
	}

	private static UserData localUser() {
		return new UserData("local-user", Locale.getDefault().getCountry());
	}

	public static RequestId getUserData() {
		final RequestId id = new RequestId();
		final UserData user = localUser();
		answer(new Runnable() {
			public void run() {
				listener_.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, user));
			}
		});
		return id;
	}

	public static RequestId getProductData(Set<String> skus) {
		final Map<String, Product> products = new HashMap<String, Product>();
		final Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (catalogue_.containsKey(sku)) {
				products.put(sku, new Product(catalogue_.getProperty(sku)));
			} else {
				unavailable.add(sku);
			}
		}
		answer(new Runnable() {
			public void run() {
				listener_.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, unavailable, products));
			}
		});
		return new RequestId();
	}

	public static RequestId purchase(String sku) {
		final RequestId id = new RequestId();
		final UserData user = localUser();
		final PurchaseResponse.RequestStatus status = catalogue_.containsKey(sku)
				? PurchaseResponse.RequestStatus.FAILED : PurchaseResponse.RequestStatus.INVALID_SKU;
		answer(new Runnable() {
			public void run() {
				listener_.onPurchaseResponse(new PurchaseResponse(id, status, user, null));
			}
		});
		return id;
	}

	public static RequestId getPurchaseUpdates(boolean reset) {
		final RequestId id = new RequestId();
		final UserData user = localUser();
		answer(new Runnable() {
			public void run() {
				listener_.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
						user, new ArrayList<Receipt>(), false));
			}
		});
		return id;
	}

	/** Nothing is sold here, so a fulfilment is only recorded in the log. */
	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		Log.i(TAG, "notifyFulfillment(" + receiptId + ", " + result + ")");
	}
}
