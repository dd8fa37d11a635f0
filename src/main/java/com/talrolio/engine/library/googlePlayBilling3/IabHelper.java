package com.talrolio.engine.library.googlePlayBilling3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String publicKey) {
	}

	public void enableDebugLogging(boolean enabled) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
	}

	public void dispose() {
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void launchPurchaseFlow(Activity activity, String productID, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
	}

	public void queryInventoryAsync(boolean queryDetails, List<String> productIDs, QueryInventoryFinishedListener listener) {
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
	}
}
