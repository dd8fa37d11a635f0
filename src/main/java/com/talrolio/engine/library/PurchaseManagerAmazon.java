/*
 * Backs purchases with Amazon's PurchasingService on behalf of PurchaseManager. setup registers a
 * listener, and purchase and restore calls store the RequestId the service returns. The listener's
 * callbacks land in the handle methods and purchaseFailed, which act only when the callback's ID
 * equals the stored one and then report to PurchaseManager. Product IDs gathered with
 * addItemToList are sent in one product data request, whose result setAvailableProducts keeps for
 * getItemPrice.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PurchaseManagerAmazon {
	private static libActivity activity_;
	private PurchaseManager purchaseManager_;
	private static final String TAG = "purchaseManagerAmazon";
	private Context context_;

	private String purchasingProductID_ = null;

	/**
	 * Set of useful items to check
	 */
	Set<String> amazonItemList_ = null;
	private Map<String, Product> productData_ = null; // Populated once we've queried Amazon for current pricing data

	AmazonPurchasingListener amazonPurchasingListener_ = null;

	public PurchaseManagerAmazon(Context context, libActivity thisActivity, PurchaseManager purchaseManager) {
		activity_ = thisActivity;
		purchaseManager_ = purchaseManager;
		context_ = context;

		// A set, so adding the same product ID twice sends it only once.
		amazonItemList_ = new HashSet<String>();
	}

	/**
	 * Registering the listener routes the service's responses into the handle methods below, so
	 * this must precede purchase, restore and query calls.
	 */
	public void setup() {

		/**
		 * Create listener
		 */
		amazonPurchasingListener_ = new AmazonPurchasingListener(this, purchaseManager_);

		/**
		 * Set listener
		 */
		PurchasingService.registerListener(context_, amazonPurchasingListener_);

		Log.i(TAG, "Amazon IAP sandboxmode = " + PurchasingService.IS_SANDBOX_MODE);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// No activity results are handled for Amazon.
		return false;
	}

	public void unpaused() {

		/*
		 * Update user data.
		 */
		PurchasingService.getUserData();
	}

	/**
	 * Each new request overwrites its ID, so only the latest purchase or restore is matched and
	 * responses to earlier requests are ignored.
	 */
	RequestId purchasingRequestID_;
	RequestId restoreRequestID_;
	public void purchase(final String productID) {
		purchasingProductID_ = productID;
		purchasingRequestID_ = PurchasingService.purchase(productID);
	}

	// Requests all purchases of the user from Amazon.
	public void restoreMissingPurchases() {
		restoreRequestID_ = PurchasingService.getPurchaseUpdates(true); // Reset true to force a sync of purchases.
	}

	public void consumeItem(final String productId) {
		// Not used for Amazon.
	}

	public void clearItemList() {
		amazonItemList_.clear();
	}

	public void addItemToList(final String productID) {
		amazonItemList_.add(productID);
	}

	/**
	 * As the name suggests, we need to ask Amazon for the latest pricing data
	 * @return always true
	 */
	public boolean queryItemListDetails() {
		// Passes the current set as it stands; prices arrive later through the listener and
		// setAvailableProducts.
		PurchasingService.getProductData(amazonItemList_);
		return true;
	}

	/**
	 * productData_ stays null until the first product data result, so prices are empty strings
	 * before then.
	 */
	public String getItemPrice(final String productID) {
		if (productData_ != null) {
			Product product = productData_.get(productID);
			if (product != null) {
				return product.getPrice();
			}
		}
		return "";
	}

	/**
	 * Called when the user has been determined. The user id and marketplace are not used.
	 */
	public void setAmazonUserId(String newAmazonUserId, String newAmazonMarketplace)
	{
		return;
	}

	/**
	 * We need to keep tabs on the data that we get back for the apps prices
	 * @param productData
	 */
	public void setAvailableProducts(Map<String, Product> productData) {
		// Replaces any earlier map entirely with the one passed in.
		productData_ = productData;
	}

	/**
	 * Called from within the purchasing listener to relay whether we've received a receipt
	 * @param requestId The base request.
	 * @param receipt The receipt to check.
	 * @param userData Assigned user details.
	 */
	public void handlePurchaseReceipt(RequestId requestId, Receipt receipt, UserData userData) {
		// Fulfillment is reported before the result is passed on. If notifyFulfillment throws, the
		// error is only logged and the purchase is still reported, as purchased unless the receipt
		// is canceled.
		if (requestId.equals(purchasingRequestID_)) {
			//Purchased one
			try {
				PurchasingService.notifyFulfillment(receipt.getReceiptId(),
						FulfillmentResult.FULFILLED);
			} catch (Throwable e) {
				Log.e(TAG, "Failed to notify fulfillment of purchase, with error " + e.getMessage());
			}
			purchaseManager_.handlePurchaseAndFinish(!receipt.isCanceled());
		}
	}

	/**
	 * An already-owned item on the current purchase request counts as a successful purchase.
	 */
	public void handleAlreadyPurchasedReceipt(RequestId requestId) {
		if (requestId.equals(purchasingRequestID_)) {
			purchaseManager_.handlePurchaseAndFinish(true);
		}
	}

	/**
	 * Called from within the purchasing listener.  Means we don't have one.
	 */
	public void purchaseFailed(RequestId requestId) {
		if (requestId.equals(purchasingRequestID_)) {
			purchaseManager_.handlePurchaseAndFinish(false);
		}
	}

	/**
	 * Handle a restore purchase receipt
	 */
	public void handleRestoreReceipt(RequestId requestId, Receipt receipt, UserData userData) {
		// Only non-canceled entitlement receipts for the current restore request are fulfilled and
		// restored; consumable and subscription receipts are ignored here.
		if (requestId.equals(restoreRequestID_)) {
			if (receipt.getProductType() == ProductType.ENTITLED) {
				if (!receipt.isCanceled()) {
					try {
						PurchasingService.notifyFulfillment(receipt.getReceiptId(),
								FulfillmentResult.FULFILLED);
					} catch (Throwable e) {
						Log.e(TAG, "Failed to grant entitlement purchase, with error " + e.getMessage());
					}


					// Handle this transaction
					purchaseManager_.handleRestorePurchase(receipt.getSku());
				}
			}
		}
	}
}
