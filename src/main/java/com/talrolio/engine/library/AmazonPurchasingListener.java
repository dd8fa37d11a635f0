package com.talrolio.engine.library;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Set;

public class AmazonPurchasingListener implements PurchasingListener
{
    private static final String TAG = "AmazonPurchasingListener";
    
    private PurchaseManagerAmazon purchaseManagerAmazon_;
    private PurchaseManager purchaseManager_;
    
    public AmazonPurchasingListener(PurchaseManagerAmazon purchaseManagerAmazon, PurchaseManager purchaseManager)
    {
    	purchaseManagerAmazon_ = purchaseManagerAmazon;
    	purchaseManager_ = purchaseManager;
    }

    /**
     * This is the callback for {@link PurchasingService#getUserData}. On
     * success the Amazon user id and marketplace are stored on the purchase
     * manager; on failure they are cleared.
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response)
    {
        Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
                + ") userIdRequestStatus: "
                + response.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status)
        {
	        case SUCCESSFUL:
	            Log.d(TAG,
	                    "onUserDataResponse: get user id ("
	                            + response.getUserData().getUserId()
	                            + ", marketplace ("
	                            + response.getUserData().getMarketplace() + ") ");
	            purchaseManagerAmazon_.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
	            break;
	
	        case FAILED:
	        case NOT_SUPPORTED:
	        	Log.d(TAG, "onUserDataResponse failed, status code is " + status);
	        	purchaseManagerAmazon_.setAmazonUserId(null, null);
	        	break;
	        	
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getProductData}. On
     * success the available products are passed to the purchase manager; the
     * manager is told whether the item query succeeded.
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response)
    {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");
        
        switch (status)
        {
	        case SUCCESSFUL:
	        	Log.d(TAG,"onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
	            final Set<String> unavailableSkus = response.getUnavailableSkus();
	            Log.d(TAG,"onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
	
	            // set the products on the manager
	            purchaseManagerAmazon_.setAvailableProducts(response.getProductData());
	            purchaseManager_.queryItemListDone(true);
	            break;
	            
	        case FAILED:
	        case NOT_SUPPORTED:
	        	Log.d(TAG, "onProductDataResponse: failed, should retry request");
	        	purchaseManager_.queryItemListDone(false);
	        	break;
	        	
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getPurchaseUpdates}.
     * Each receipt is passed on to be restored. If more receipts remain, the
     * next batch is requested; otherwise the restore is reported as finished.
     * On failure the restore is reported as unsuccessful.
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response)
    {
        Log.d(TAG,
                "onPurchaseUpdatesResponse: requestId ("
                        + response.getRequestId()
                        + ") purchaseUpdatesResponseStatus ("
                        + response.getRequestStatus()
                        + ") userId ("
                        + response.getUserData().getUserId() + ")");
        
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status)
        {
	        case SUCCESSFUL:
	            purchaseManagerAmazon_.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
	            for (Receipt receipt : response.getReceipts())
	            {
       	            purchaseManagerAmazon_.handleRestoreReceipt(response.getRequestId(), receipt, response.getUserData());
	            }
	
	            // if hasMore is set, initiate a call to getPurchaseUpdates to load the next batch of receipts
	            if (response.hasMore())
	            {
	                PurchasingService.getPurchaseUpdates(false);
	            }
	            else
	            {
	            	// finished with restoring
					purchaseManager_.handleRestoreDone(true);
	            }
	            break;
	
	        case FAILED:
	        case NOT_SUPPORTED:
	        	Log.d(TAG, "onProductDataResponse: failed, should retry request");
            	// finished with restoring 
				purchaseManager_.handleRestoreDone(false);
	        	break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#purchase}. Successful
     * receipts are handed to the Amazon purchase manager; already purchased,
     * invalid and failed requests are reported to it as well.
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response)
    {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG,
                "onPurchaseResponse: requestId (" + requestId
                        + ") userId (" + userId
                        + ") purchaseRequestStatus (" + status
                        + ")");

        switch (status)
        {
	        case SUCCESSFUL:
	            final Receipt receipt = response.getReceipt();
	            purchaseManagerAmazon_.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
	            
	           	Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
	            purchaseManagerAmazon_.handlePurchaseReceipt(response.getRequestId(), receipt, response.getUserData());
	            break;
	
	        // already entitled, let the manager handle the existing purchase
	        case ALREADY_PURCHASED:
				Log.i(TAG, "onPurchaseResponse: already purchased, you should verify the entitlement purchase on your side and make sure the purchase was granted to customer");
				purchaseManagerAmazon_.handleAlreadyPurchasedReceipt(response.getRequestId());
	            break;
	
	        case INVALID_SKU:
	        	Log.d(TAG, "onPurchaseResponse: invalid SKU!");
	        	purchaseManagerAmazon_.purchaseFailed(response.getRequestId());
	            break;
	            
	        case FAILED:
	        case NOT_SUPPORTED:
	        	Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
	        	purchaseManagerAmazon_.purchaseFailed(response.getRequestId());
	            break;
	            
        }
    }    
}
