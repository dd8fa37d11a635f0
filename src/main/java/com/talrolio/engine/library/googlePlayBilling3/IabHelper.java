/*
 * service_ is set only in onServiceConnected. Any purchase, query or consume made before that, or
 * after dispose, gets the not-set-up result. A purchase needs two steps: launchPurchaseFlow stores
 * one pending request code and listener, and the activity must forward its results to
 * handleActivityResult, which clears them and answers exactly once. Launching again before a
 * result arrives replaces the pending pair. The Async calls wait for the service on the calling
 * thread but post their listener call, so the listener never runs before the call returns.
 */
package com.talrolio.engine.library.googlePlayBilling3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3) for one app: binds the service, buys
 * through the store's buy intent, lists owned purchases and product details, consumes. A purchase
 * counts only when the store's signature over its data verifies against the app's public key.
 * The service is called on the caller's (UI) thread; the async calls answer on the main looper.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Sent with every service call, and every call here also uses ITEM_TYPE_INAPP, so only that
	 * item type is bought, listed or consumed.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	// the store's response codes, and the helper's own (negative) ones
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int IABHELPER_NOT_SET_UP = -1008;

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

	private final Context context_;
	private final String publicKey_;
	private boolean debugLog_ = false;
	/**
	 * Bound to the main looper whichever thread creates the helper.
	 */
	private final Handler mainHandler_ = new Handler(Looper.getMainLooper());

	private IInAppBillingService service_;
	private ServiceConnection serviceConnection_;

	// the purchase flow waiting for its activity result
	private int purchaseRequestCode_;
	/**
	 * Only one purchase can be pending; a non-null listener means a flow is waiting for its
	 * result.
	 */
	private OnIabPurchaseFinishedListener purchaseListener_;

	public IabHelper(Context context, String publicKey) {
		// The application context is used for both binding and unbinding, so the binding does not
		// depend on one activity's life.
		context_ = context.getApplicationContext();
		publicKey_ = publicKey;
	}

	public void enableDebugLogging(boolean enabled) {
		debugLog_ = enabled;
	}

	private void logDebug(String message) {
		if (debugLog_) {
			Log.d(TAG, message);
		}
	}

	/**
	 * Binds the billing service; once connected, asks whether in-app billing is supported and
	 * tells the listener.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		serviceConnection_ = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// ServiceConnection callbacks run on the main thread, so isBillingSupported below
				// is a blocking call on it.
				service_ = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					int response = service_.isBillingSupported(API_VERSION, context_.getPackageName(), ITEM_TYPE_INAPP);
					// Callers should test the code, not the message; for instance a response of 3
					// gives "not supported".
					result = new IabResult(response, "In-app billing " + (response == BILLING_RESPONSE_RESULT_OK ? "supported" : "not supported"));
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while setting up in-app billing");
				}
				logDebug("Setup finished: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// serviceConnection_ is kept, so dispose still unbinds. If the system reconnects,
				// onServiceConnected runs again, sets service_ and tells the setup listener once
				// more.
				service_ = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// bindService returns false when no matching service exists. The failure is posted, so in
		// both cases the listener runs after startSetup has returned.
		if (!context_.bindService(intent, serviceConnection_, Context.BIND_AUTO_CREATE)) {
			serviceConnection_ = null;
			mainHandler_.post(new Runnable() {
				public void run() {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
				}
			});
		}
	}

	public void dispose() {
		// A second call does nothing, because serviceConnection_ is then null. Dropping
		// purchaseListener_ makes a late purchase result return false from handleActivityResult.
		if (serviceConnection_ != null) {
			context_.unbindService(serviceConnection_);
		}
		serviceConnection_ = null;
		service_ = null;
		purchaseListener_ = null;
	}

	/**
	 * Asks the store for a buy intent and starts it for result; the result comes back through
	 * handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity activity, String productID, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		if (service_ == null) {
			// Unlike the Async calls, this failure reaches the listener synchronously.
			listener.onIabPurchaseFinished(notSetUp(), null);
			return;
		}
		try {
			Bundle buyIntentBundle = service_.getBuyIntent(API_VERSION, context_.getPackageName(), productID, ITEM_TYPE_INAPP, payload);
			// A null bundle gives BAD_RESPONSE; a bundle without RESPONSE_CODE counts as OK.
			int response = responseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + productID), null);
				return;
			}
			PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the intent is started, because the result can arrive only afterwards;
			// the catch blocks clear the listener again.
			purchaseRequestCode_ = requestCode;
			purchaseListener_ = listener;
			logDebug("Launching buy intent for " + productID);
			// The fill-in intent is empty, and the three zeros are the flags mask, the flag values
			// and the extra flags.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			purchaseListener_ = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		} catch (IntentSender.SendIntentException e) {
			purchaseListener_ = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send buy intent"), null);
		}
	}

	/**
	 * Takes the result of the purchase flow (other request codes are not ours: false). The
	 * purchase succeeds only with RESULT_OK, a response code of OK, and purchase data whose
	 * signature verifies against the public key.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also false when no flow is pending, for example after dispose or for a second result
		// with the same code.
		if (requestCode != purchaseRequestCode_ || purchaseListener_ == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener_;
		// Cleared before any listener call, so each flow answers once, and a listener that starts
		// a new purchase keeps its new pending pair.
		purchaseListener_ = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result"), null);
			return true;
		}
		// A missing code is read as OK, so RESULT_OK without a code goes on to verification.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// When either extra is missing, verifyPurchase returns false and the result is
			// VERIFICATION_FAILED.
			if (!verifyPurchase(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
				return true;
			}
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful"), new Purchase(purchaseData));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data"), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// The activity finished normally but the store reported a problem; the store's own
			// code is passed on unchanged.
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item"), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled activity gets the helper's code whatever the store's code was.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled"), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response"), null);
		}
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * Lists the owned purchases whose signatures verify and, when asked, the details of the
	 * given products; the store leaves out products it does not know.
	 */
	public void queryInventoryAsync(boolean queryDetails, List<String> productIDs, final QueryInventoryFinishedListener listener) {
		// A fresh inventory is always posted, even on error, so the listener can receive a partial
		// one: when details fail, it gets the details' code with the owned purchases already
		// filled in.
		final Inventory inventory = new Inventory();
		// Stays not-set-up when service_ is null.
		IabResult result = notSetUp();
		try {
			if (service_ != null) {
				int response = queryPurchases(inventory);
				// Details are fetched only after purchases succeed; a null or empty id list skips
				// them, and the result stays OK.
				if (response == BILLING_RESPONSE_RESULT_OK && queryDetails && productIDs != null && !productIDs.isEmpty()) {
					response = querySkuDetails(inventory, productIDs);
				}
				result = new IabResult(response, "Inventory query");
			}
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
		} catch (JSONException e) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse inventory");
		}
		final IabResult answer = result;
		mainHandler_.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(answer, inventory);
			}
		});
	}

	/**
	 * Reads pages until the continuation token is null or empty. In each page the two lists are
	 * parallel, the i-th signature belonging to the i-th data string. A page that is not OK ends
	 * the loop with its code, and purchases from earlier pages stay in the inventory.
	 */
	private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		String continuationToken = null;
		do {
			Bundle owned = service_.getPurchases(API_VERSION, context_.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			int response = responseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < dataList.size(); i++) {
				if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
					inventory.addPurchase(new Purchase(dataList.get(i)));
				} else {
					// An unverified purchase is only logged and skipped; the query still returns
					// OK.
					Log.w(TAG, "Owned purchase with a signature that does not verify, left out");
				}
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null && continuationToken.length() > 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inventory, List<String> productIDs) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		// Copied into an ArrayList, since putStringArrayList takes only that type.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(productIDs));
		Bundle details = service_.getSkuDetails(API_VERSION, context_.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = responseCode(details);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		// A JSONException from any entry propagates to queryInventoryAsync and becomes
		// BAD_RESPONSE.
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			inventory.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		IabResult result = notSetUp();
		try {
			if (service_ != null) {
				// Consumes by purchase token; the store's code is reported as is, 0 on success.
				int response = service_.consumePurchase(API_VERSION, context_.getPackageName(), purchase.getToken());
				result = new IabResult(response, "Consume " + purchase.getSku());
			}
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
		}
		final IabResult answer = result;
		mainHandler_.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, answer);
			}
		});
	}

	private static IabResult notSetUp() {
		return new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up");
	}

	private static int responseCode(Bundle bundle) {
		// Only a null bundle is an error here; a missing RESPONSE_CODE is taken as OK.
		return bundle == null ? IABHELPER_BAD_RESPONSE : bundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
	}

	/**
	 * True only when the signature (base64) is an SHA1withRSA signature of the purchase data by
	 * the key whose X.509 encoding (base64) the app was given.
	 */
	private boolean verifyPurchase(String purchaseData, String signature) {
		// Any null input fails verification without throwing.
		if (purchaseData == null || signature == null || publicKey_ == null) {
			return false;
		}
		try {
			// The key is decoded and built again on each call; a malformed key throws into the
			// catch, so every verification returns false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey_, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature is checked over the UTF-8 bytes of the data exactly as received,
			// before any JSON parsing.
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
