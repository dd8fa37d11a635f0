package com.talrolio.engine.library;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrolio.engine.library.googlePlayBilling3.IabHelper;
import com.talrolio.engine.library.googlePlayBilling3.IabResult;
import com.talrolio.engine.library.googlePlayBilling3.Inventory;
import com.talrolio.engine.library.googlePlayBilling3.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManagerGoogle {
	private final static String TAG = "purchaseManagerGoogle";
	
	private static libActivity activity_;
	private PurchaseManager purchaseManager_;
	private Context context_;	
	
	private String purchasingProductID_ = null;
	
	// google in app billing stuff
	ArrayList googleItemList_ = null;
	IabHelper googleIabHelper_ = null;
	Inventory googleRecentInventory_ = null;
	
    static final int GOOGLE_RC_REQUEST = 1001; // (arbitrary) request code for the purchase flow
    
    // (arbitrary) developer payload attached to purchases and checked when they come back
	static final String GOOGLE_PAYLOAD = "QuellPayload";	
	
	public PurchaseManagerGoogle(Context aContext, libActivity thisActivity, PurchaseManager purchaseManager) {
		activity_ = thisActivity;
		purchaseManager_ = purchaseManager;
		context_ = aContext;

		googleRecentInventory_ = new Inventory();
		googleItemList_ = new ArrayList();
	}
	
	public void setup(String publicKey) {
        googleIabHelper_ = new IabHelper(context_, publicKey);
        googleIabHelper_.enableDebugLogging(false);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        googleIabHelper_.startSetup(new IabHelper.OnIabSetupFinishedListener() {
           public void onIabSetupFinished(IabResult result) {
               if (!result.isSuccess())
               {
                   Log.v(TAG, "Problem setting up Google IAB " + result);
               }
               else
               {                   
                   purchaseManager_.onGoogleSetupComplete();
               }
           }
        });
	}
	
	// We're being destroyed. It's important to dispose of the helper here so we don't leak resources
	public void close() {
		if (googleIabHelper_!=null) {
			googleIabHelper_.dispose();
		}
       	googleIabHelper_ = null;
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (googleIabHelper_!=null) {
			return googleIabHelper_.handleActivityResult(requestCode, resultCode, data);
		}
		return false;
	}
    
    // initiate the purchase of an item
    public void purchase(String itemID) {
    	// cache the productID we're about to purchase so we know which one
    	// we purchased if we get redirected
    	purchasingProductID_ = itemID;

    	if (googleIabHelper_ != null) {
    		googleRecentInventory_.clear();
        	
            Log.i(TAG, "Requesting purchase of item "+itemID);
            final String productID = itemID;

            // run it on the UI thread. Can't display the purchase dialog otherwise.
            activity_.runOnUiThread(new Runnable() {
                public void run() {
                    googleIabHelper_.launchPurchaseFlow(activity_, productID, GOOGLE_RC_REQUEST,
                            googlePurchaseFinishedListener_, GOOGLE_PAYLOAD);
                }
            });
        }
    }
    
    IabHelper.OnIabPurchaseFinishedListener googlePurchaseFinishedListener_ = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            if (result.isFailure()) 
            {
               Log.i(TAG, "Error purchasing: " + result);
               purchaseManager_.handlePurchaseAndFinish(false);
               return;
            }
            if (!googleVerifyDeveloperPayload(purchase)) 
            {
               Log.i(TAG, "Error purchasing. Authenticity verification failed.");
               purchaseManager_.handlePurchaseAndFinish(false);
               return;
            }

            googleRecentInventory_.addPurchase(purchase);            
            purchaseManager_.handlePurchaseAndFinish(true);
        }
    };     
    
    IabHelper.OnConsumeFinishedListener googleConsumeFinishedListener_ = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            if (!result.isSuccess()) 
            {
               Log.i(TAG, "Error while consuming: " + result);
            }
        }
    };
    
    // called when Google Play returns with inventory check
    IabHelper.QueryInventoryFinishedListener googleRestoreInventoryListener_ = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {    
           if (result.isFailure()) 
           {
              Log.i(TAG, "Failed to query inventory: " + result);
              purchaseManager_.handleRestoreDone(false);
              return;
           }

           List<Purchase> purchases = inventory.getAllPurchases();

           if (purchases!=null) {        	   
        	   for (int i=0; i<purchases.size(); i++) {
        		   Purchase purchase = purchases.get(i);
        		   if (googleVerifyDeveloperPayload(purchase)) {
        			   googleRecentInventory_.addPurchase(purchase);
        			   
        			   purchaseManager_.handleRestorePurchase(purchase.getSku());
        		   }
        	   }
           }

           purchaseManager_.handleRestoreDone(true);
        }
    };
    
    // called when Google Play returns with the item details
    IabHelper.QueryInventoryFinishedListener googleDetailsInventoryListener_ = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {    
           if (result.isFailure()) 
           {
        	   purchaseManager_.queryItemListDone(false);
        	   return;
           }
           googleRecentInventory_ = inventory;

           purchaseManager_.queryItemListDone(true);
        }
    };         
 
    // checks that the purchase carries our developer payload
    boolean googleVerifyDeveloperPayload(Purchase p) 
    {
    	String payload = p.getDeveloperPayload();
    	if (payload.equals(GOOGLE_PAYLOAD)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    // queries the items the user already owns and reports each verified one to the purchase manager
    public void restoreMissingPurchases() 
    {
        googleRecentInventory_.clear();

        // run it on the UI thread since we call up to the google play service via intent
        activity_.runOnUiThread(new Runnable() {
            public void run() {
                googleIabHelper_.queryInventoryAsync(googleRestoreInventoryListener_);
            }
        });        
    }   
    
    public void consumeItem(String itemID) {
    	Purchase p = googleRecentInventory_.getPurchase(itemID);
    	if (p!=null) {
            activity_.runOnUiThread(new Runnable() {
                public void run() {
                	googleIabHelper_.consumeAsync(p, googleConsumeFinishedListener_);
                }
            });            
    	}
    }
    
    
   ///////////////////////// ITEM LIST DATA
    
    public void clearItemList() {
    	googleItemList_.clear();
    }
    
    public void addItemToList(String productID) {
    	googleItemList_.add(productID);
    }
    
    public void queryItemListDetails() {
   		googleRecentInventory_.clear();

   		// run it on the UI thread since we call up to the google play service via intent
   		activity_.runOnUiThread(new Runnable() {
   			public void run() {
   				googleIabHelper_.queryInventoryAsync(true, googleItemList_, googleDetailsInventoryListener_);
   			}
   		});          	
    }
    
    public String getItemPrice(String productID) {
    	if (googleRecentInventory_.hasDetails(productID)) {
    		return googleRecentInventory_.getSkuDetails(productID).getPrice();
    	}
    	return "";
    }
}
