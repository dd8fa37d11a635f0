/*
 * Routes in-app purchase requests to a Google or an Amazon backend, chosen by the service string
 * passed to start, which takes effect only once. purchaseServiceType_ stays NONE until a backend
 * is active: Amazon is selected at once in start, while Google is selected only when
 * onGoogleSetupComplete is called, so purchase, restore and list calls made before then do
 * nothing. The backends report back through the handle methods and queryItemListDone, which post
 * results to native code on the render thread via the activity.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.content.Intent;

public class PurchaseManager 
{
	PurchaseServiceType purchaseServiceType_;

	public enum PurchaseServiceType
	{
		PURCHASE_SERVICE_NONE,
		PURCHASE_SERVICE_GOOGLE,
		PURCHASE_SERVICE_AMAZON
	};

	private static libActivity activity_;
	private PurchaseManager purchaseManager_;
	private static final String TAG = "purchaseManager";
	private Context context_;

	private String purchasingProductID_ = null;
	
	private PurchaseManagerGoogle  purchaseManagerGoogle_  = null;
	private PurchaseManagerAmazon  purchaseManagerAmazon_  = null;
	private boolean started_;

	// native interface
	private native void nativeFinishedTransaction(boolean success);
	private native void nativeHandleItemState(String productID, boolean purchased);
	private native void nativeFinishedQueryItemList(boolean success);
	
	/**
	 * Both backends are built up front whatever service is used later; neither talks to a store
	 * until start.
	 */
	public PurchaseManager(Context context, libActivity thisActivity) {
		activity_ = thisActivity;
		purchaseManager_ = this;
		context_ = context;
		started_ = false;
		purchaseServiceType_ = PurchaseServiceType.PURCHASE_SERVICE_NONE;
		
		purchaseManagerGoogle_  = new PurchaseManagerGoogle(context, thisActivity, this);
		purchaseManagerAmazon_  = new PurchaseManagerAmazon(context, thisActivity, this);
	}
	
	public void onGoogleSetupComplete() {
		purchaseServiceType_ = PurchaseServiceType.PURCHASE_SERVICE_GOOGLE;
	}
	
	/**
	 * The started_ guard makes start one-shot, so a second call returns at once, even with another
	 * service. String.matches needs the whole string to match, so "google" selects Google, but
	 * "Google" or "google-play" selects nothing and the type stays NONE.
	 */
	public void start(String service, String publicKey) {
		if (!started_) {
			started_ = true;
		} else {
			return;
		}
		
		// -- selects google
		if (service.matches("google")) {
			purchaseManagerGoogle_.setup(publicKey);
		}

		// -- selects amazon
		if (service.matches("amazon")) {
			purchaseServiceType_ = PurchaseServiceType.PURCHASE_SERVICE_AMAZON;
			purchaseManagerAmazon_.setup();
		}
	}
	
	/**
	 * Only the Google backend is closed; with Amazon, or before Google setup completes, this does
	 * nothing.
	 */
	public void close() {
		if (started_) {
			if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
				purchaseManagerGoogle_.close();
			}
		}
	}
	
	/**
	 * Returns true only when the Google backend says it consumed the result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			return purchaseManagerGoogle_.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}
	
	public void unpaused() {
		if (started_) {
			if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON) {
				purchaseManagerAmazon_.unpaused();
			}
		}
	}

	/**
	 * The product ID is kept so handlePurchaseAndFinish can report which item changed. With no
	 * active backend the ID is still stored, but no request is made.
	 */
	public void purchase(final String productID) {
		purchasingProductID_ = productID;
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			purchaseManagerGoogle_.purchase(productID);
		}
		else if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON) {
			purchaseManagerAmazon_.purchase(productID);
		}
	}
	
	public boolean isPurchaseSupported() {
		return true;	
	}

	public void restoreMissingPurchases() {
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			purchaseManagerGoogle_.restoreMissingPurchases();
		}
		else if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON) {
			purchaseManagerAmazon_.restoreMissingPurchases();
		}
	}

	public void consumeItem(final String productId) {
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			purchaseManagerGoogle_.consumeItem(productId);
		}
	}
	
	// Called after purchase is completed.
	public void handlePurchaseAndFinish(final boolean purchased) {
		// Item state is posted before the finish notice, so on the render thread the native side
		// sees the item's new state before the transaction ends. A null or empty remembered ID
		// sends only the finish notice.
		if (purchasingProductID_!=null && purchasingProductID_.length() > 0) {
			activity_.runOnRenderThread(new Runnable()
			{
				@Override
				public void run() {
					nativeHandleItemState(purchasingProductID_, purchased);
				}
			});
		}

		activity_.runOnRenderThread(new Runnable()
		{
			@Override
			public void run() {
				nativeFinishedTransaction(true);
			}
		});
	}

	// Called during restore purchase process, each item available for restoring is passed through this function. 
	public void handleRestorePurchase(final String productID) {
		// Null or empty IDs are dropped; each valid one is posted to native code as purchased.
		if (productID != null && productID.length() > 0)
		{
			activity_.runOnRenderThread(new Runnable() {
				@Override
				public void run() {
					nativeHandleItemState(productID, true);
				}
			});
		}
	}

	// Called after restore purchase process is completed
	public void handleRestoreDone(final boolean success) {
		activity_.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeFinishedTransaction(success);
			}
		});
	}

	public void clearItemList() {
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			purchaseManagerGoogle_.clearItemList();
		} else if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON) {
			purchaseManagerAmazon_.clearItemList();
		}
	}

	public void addItemToList(final String productID) {
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			purchaseManagerGoogle_.addItemToList(productID);
		} else if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON) {
			purchaseManagerAmazon_.addItemToList(productID);
		}
	}
	
	/**
	 * Returns false only when no backend is active. True means a request was handed on, and
	 * completion arrives later through queryItemListDone.
	 */
	public boolean queryItemListDetails() {
		boolean request = true;
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			purchaseManagerGoogle_.queryItemListDetails();
		} else if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON) {
			purchaseManagerAmazon_.queryItemListDetails();
		} else {
			request = false;
		}

		return request;
	}

	public void queryItemListDone(final boolean success) {
		activity_.runOnRenderThread(new Runnable() {
			@Override
			public void run() {
				nativeFinishedQueryItemList(success);
			}
		});
	}

	/**
	 * Returns an empty string when no backend is active, as the Amazon backend also does for
	 * unknown products.
	 */
	public String getItemPrice(final String productID) {
		if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) {
			return purchaseManagerGoogle_.getItemPrice(productID);
		} else if(purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON) {
			return purchaseManagerAmazon_.getItemPrice(productID);
		}
		return "";
	}
}
