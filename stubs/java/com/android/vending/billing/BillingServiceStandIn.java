/* Stand-in for Google Play's in-app billing service (the store side of IInAppBillingService, version 3): answers unpaid from the store catalogue. Only the calls IabHelper makes. */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Knows the products and prices of /store-catalogue.properties and owns nothing. Its buy intent
 * opens the PurchaseScreen below, where nothing can be paid: the purchase ends cancelled. Bound
 * by the host for the intent "com.android.vending.billing.InAppBillingService.BIND".
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context_;
	private final Properties catalogue_ = new Properties();

	public BillingServiceStandIn(Context context) {
		context_ = context;
		try (InputStream in = BillingServiceStandIn.class.getResourceAsStream("/store-catalogue.properties")) {
			catalogue_.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("store catalogue unreadable", e);
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	/** The details of the catalogue's products among those asked for; unknown ids are left out. */
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			String price = catalogue_.getProperty(sku);
			if (price != null) {
				try {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", price).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!catalogue_.containsKey(sku)) {
			return response(RESULT_ITEM_UNAVAILABLE);
		}
		Intent screen = new Intent(context_, PurchaseScreen.class);
		Bundle answer = response(RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context_, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/** Nothing is owned. */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	/** Nothing was sold here, so no token is owned. */
	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	/** The store's purchase screen: no payment can be made, so it ends cancelled by the user. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
			finish();
		}
	}
}
