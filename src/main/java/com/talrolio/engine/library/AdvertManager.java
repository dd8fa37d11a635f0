/*
 * Routes the game's advert calls to four provider objects and relays their callbacks back to the
 * game through static native methods. The constructor builds every provider with this manager, so
 * each provider reports events through the *Response methods near the end. The banner,
 * interstitial and video slots each hold an AdvertProviderType. The setup methods fill these slots
 * and the stop methods clear them, and later show, hide and request calls reach only the provider
 * recorded there. Most public calls post their work to the UI thread through the activity.
 * Interstitials keep a primary and a secondary provider, and request and show fall back to the
 * secondary when the primary gives no result.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.util.Log;

public class AdvertManager
{
	/**
	 * Names the provider behind a slot; ADVERT_PROVIDER_NONE marks an empty slot and is the value
	 * every stop method writes back.
	 */
	public enum AdvertProviderType
	{
		ADVERT_PROVIDER_NONE,
		ADVERT_PROVIDER_ADMOB,
		ADVERT_PROVIDER_AMAZON,
		ADVERT_PROVIDER_VUNGLE,
		ADVERT_PROVIDER_CHARTBOOST

	}
	AdvertProviderType bannerProviderType_;
	/**
	 * Filled in order by setInterstitialProvider: this slot first, then the secondary one.
	 */
	AdvertProviderType interstitialPrimaryProviderType_;
	AdvertProviderType interstitialSecondaryProviderType_;
	AdvertProviderType videoProviderType_;

	AdvertProviderAdmob			providerAdmob_;
	AdvertProviderAmazon			providerAmazon_;
	AdvertProviderVungle			providerVungle_;
	AdvertProviderChartboost	providerChartboost_;



	/**
	 * Static, so it is shared by all instances and replaced by each construction; every
	 * runOnUiThread call below goes through it.
	 */
	private static libActivity activity_;
	/**
	 * Holds this instance so it can be handed to each provider as its callback target.
	 */
	private AdvertManager		advertManager_;

	private static final String TAG = "advertManager";


	public AdvertManager(Context context, libActivity thisActivity)
	{
		this.bannerProviderType_ = AdvertProviderType.ADVERT_PROVIDER_NONE;
		this.interstitialPrimaryProviderType_ = AdvertProviderType.ADVERT_PROVIDER_NONE;
		this.interstitialSecondaryProviderType_ = AdvertProviderType.ADVERT_PROVIDER_NONE;
		this.videoProviderType_ = AdvertProviderType.ADVERT_PROVIDER_NONE;


		this.providerAdmob_ = null;
		this.providerAmazon_ = null;
		this.providerVungle_ = null;
		this.providerChartboost_ = null;

		activity_  = thisActivity;
		advertManager_ = this;
		
		// Each provider receives this manager, so its load, display and close events come back
		// through interstitialLoadResponse and the other *Response methods.
		providerAdmob_ = new AdvertProviderAdmob(context, thisActivity, advertManager_);
		providerAmazon_ = new AdvertProviderAmazon(context, thisActivity, advertManager_);
		providerVungle_ = new AdvertProviderVungle(context, thisActivity, advertManager_);
		providerChartboost_ = new AdvertProviderChartboost(context, thisActivity, advertManager_);

	}
	/**
	 * Forwarded only to providerChartboost_, and only while Chartboost holds one of the two
	 * interstitial slots.
	 */
	public void pause()
	{
		if(isInterstitialProvider(AdvertProviderType.ADVERT_PROVIDER_CHARTBOOST) && providerChartboost_ != null)
		{
			Log.i(TAG,"pause Chartboost");
			providerChartboost_.pause();
			Log.i(TAG,"finished pause Chartboost");
		}
	}
	public void resume()
	{
		if(isInterstitialProvider(AdvertProviderType.ADVERT_PROVIDER_CHARTBOOST) && providerChartboost_ != null)
		{
			Log.i(TAG,"resumeChartboost");
			providerChartboost_.resume();
			Log.i(TAG,"finishedResumeChartboost");
		}
	}

	/**
	 * Returns true only when the Chartboost provider reports it consumed the back press; otherwise
	 * false, so the caller can handle it.
	 */
	public boolean onBackPressed()
	{
		boolean actionTaken = false;
		if(isInterstitialProvider(AdvertProviderType.ADVERT_PROVIDER_CHARTBOOST) && providerChartboost_ != null)
		{
			actionTaken = providerChartboost_.onBackPressed();
		}
		return actionTaken;
	}
	/**
	 * Only an AdMob banner is ticked; timePassed counts down its retry timeout, in the same units
	 * as the 5 set after a failed banner load.
	 */
	public void tick(float timePassed)
	{
		if(bannerProviderType_ == AdvertProviderType.ADVERT_PROVIDER_ADMOB && providerAdmob_ != null)
		{
			providerAdmob_.tickBanner(timePassed);
		}

	}
	/**
	 * providerID goes through String.matches, which is a whole-string regex match, so only exactly
	 * "admob" or "amazon" selects a provider. Any other ID leaves bannerProviderType_ as it was.
	 * largeBanner reaches only the AdMob provider.
	 */
	public void setupBanners(final String providerID, final String advertTitleID, final boolean largeBanner)
	{

    	activity_.runOnUiThread(new Runnable()
    	{
    		@Override
    		public void run()
    		{

    			if(providerID.matches("admob") && providerAdmob_ != null)
    			{
	    			bannerProviderType_ = AdvertProviderType.ADVERT_PROVIDER_ADMOB;
	    			providerAdmob_.setupBanners(advertTitleID, largeBanner);
    	    	}
    			else if(providerID.matches("amazon") && providerAmazon_ != null)
    			{
    				bannerProviderType_ = AdvertProviderType.ADVERT_PROVIDER_AMAZON;
	    			providerAmazon_.setupBanners(advertTitleID);
    			}
    	    }
        });
	}
	public void stopBanners()
	{

    	activity_.runOnUiThread(new Runnable()
    	{
    		@Override
    		public void run()
    		{

    			if(bannerProviderType_ == AdvertProviderType.ADVERT_PROVIDER_ADMOB  && providerAdmob_ != null)
    			{
	    			providerAdmob_.stopBanners();
    	    	}
    			else if(bannerProviderType_ == AdvertProviderType.ADVERT_PROVIDER_AMAZON  && providerAmazon_ != null)
    			{
    			}
    	    	// Cleared whichever branch ran, so later refresh, show and hide calls do nothing
    	    	// until setupBanners runs again.
    	    	bannerProviderType_ = AdvertProviderType.ADVERT_PROVIDER_NONE;
    	    }
        });
	}
	/**
	 * Runs on the caller's thread and stores the margins in both providers regardless of the
	 * active banner type, so they are ready for whichever provider is set up later.
	 */
	public void setBannerArea(float marginLeft, float marginTop, float marginRight, float marginBottom)
	{
		if(this.providerAdmob_ != null)
		{
			this.providerAdmob_.setBannerArea(marginLeft, marginTop, marginRight, marginBottom);
		}
		if(this.providerAmazon_ != null)
		{
			this.providerAmazon_.setBannerArea(marginLeft, marginTop, marginRight, marginBottom);
		}
	}
	public void refreshBanner()
	{
    	activity_.runOnUiThread(new Runnable()
    	{
            public void run()
            {
                Log.i(TAG,"AdvertRefreshBanner");
                if(bannerProviderType_ == AdvertProviderType.ADVERT_PROVIDER_ADMOB  && providerAdmob_ != null)
                {
	    			providerAdmob_.refreshBanner();
                }
                else if(bannerProviderType_ == AdvertProviderType.ADVERT_PROVIDER_AMAZON  && providerAmazon_ != null)
                {
	    			providerAmazon_.refreshBanner();
                }
    	    }
        });
	}
	public void showBanner()
	{
    	activity_.runOnUiThread(new Runnable()
    	{
            public void run()
            {
                if(bannerProviderType_ == AdvertProviderType.ADVERT_PROVIDER_ADMOB  && providerAdmob_ != null)
                {
	    			providerAdmob_.showBanner();
                }
                else if(bannerProviderType_ == AdvertProviderType.ADVERT_PROVIDER_AMAZON  && providerAmazon_ != null)
                {
	    			providerAmazon_.showBanner();
                }
    	    }
        });
	}
	public void hideBanner()
	{
		activity_.runOnUiThread(new Runnable()
    	{
            public void run()
            {
                if(bannerProviderType_ == AdvertProviderType.ADVERT_PROVIDER_ADMOB  && providerAdmob_ != null)
                {
	    			providerAdmob_.hideBanner();
                }
                else if(bannerProviderType_ == AdvertProviderType.ADVERT_PROVIDER_AMAZON  && providerAmazon_ != null)
                {
	    			providerAmazon_.hideBanner();
                }
    	    }
        });
	}
	/**
	 * Checks both slots; for example, with primary ADMOB and secondary CHARTBOOST, asking for
	 * CHARTBOOST returns true.
	 */
	boolean isInterstitialProvider(AdvertProviderType providerType)
	{
		return interstitialPrimaryProviderType_ == providerType || interstitialSecondaryProviderType_ == providerType;
	}
	/**
	 * Fills the first empty slot; once both slots are set, further calls are ignored. Registering
	 * ADMOB and then CHARTBOOST gives primary ADMOB and secondary CHARTBOOST, while registering
	 * the same type twice fills both slots with it.
	 */
	public void setInterstitialProvider(AdvertProviderType providerType)
	{
		if(interstitialPrimaryProviderType_ == AdvertProviderType.ADVERT_PROVIDER_NONE)
		{
			interstitialPrimaryProviderType_ = providerType;
		}
		else if(interstitialSecondaryProviderType_ == AdvertProviderType.ADVERT_PROVIDER_NONE)
		{
			interstitialSecondaryProviderType_ = providerType;
		}
	}
	/**
	 * Each call registers at most one slot, because providerID matches at most one of the literal
	 * names; advertAppSignature is used only by the Chartboost provider.
	 */
	public void setupInterstitials(final String providerID, final String advertTitleID, final String advertAppSignature)
	{
    	activity_.runOnUiThread(new Runnable()
    	{
            public void run()
            {

            	if(providerID.matches("admob") && providerAdmob_ != null)
            	{
            		setInterstitialProvider(AdvertProviderType.ADVERT_PROVIDER_ADMOB);
	    			providerAdmob_.setupInterstitials(advertTitleID);
	    		}
            	else if (providerID.matches("amazon") && providerAmazon_ != null)
            	{
            		setInterstitialProvider(AdvertProviderType.ADVERT_PROVIDER_AMAZON);
            	}

    			if(providerID.matches("chartboost") && providerChartboost_ != null)
    			{
            		setInterstitialProvider(AdvertProviderType.ADVERT_PROVIDER_CHARTBOOST);
	    			providerChartboost_.setupInterstitials(advertTitleID, advertAppSignature);
    			}

			}
        });
	}
	/**
	 * Runs directly rather than on the UI thread and only clears both slots, so after it the
	 * request and show calls find no provider.
	 */
	public void stopInterstitials()
	{
		interstitialPrimaryProviderType_ = AdvertProviderType.ADVERT_PROVIDER_NONE;
		interstitialSecondaryProviderType_ = AdvertProviderType.ADVERT_PROVIDER_NONE;
	}
	/**
	 * Returns true when a load request was handed to a provider, not when an ad has loaded; the
	 * load outcome arrives later through interstitialLoadResponse. NONE returns false.
	 */
	public boolean requestInterstitialFromProvider(AdvertProviderType providerType)
	{
		boolean result = false;
       	if(providerType == AdvertProviderType.ADVERT_PROVIDER_ADMOB  && providerAdmob_ != null)
        {
			providerAdmob_.requestInterstitial();
			result = true;
        }
       	else if(providerType == AdvertProviderType.ADVERT_PROVIDER_AMAZON  && providerAmazon_ != null)
        {
       	}
       	else if(providerType == AdvertProviderType.ADVERT_PROVIDER_CHARTBOOST && providerChartboost_ != null)
        {
			providerChartboost_.requestInterstitial();
			result = true;
       	}
		return result;	
	}
	/**
	 * The secondary provider is asked only when no request could be issued for the primary, for
	 * example when the primary slot holds AMAZON.
	 */
	public void requestInterstitial()
	{
    	activity_.runOnUiThread(new Runnable()
    	{
            public void run()
            {
            	Log.d(TAG,"advertRequestInterstitial");
            	boolean result = requestInterstitialFromProvider(interstitialPrimaryProviderType_);
            	if(result == false)
            	{
            		if(interstitialSecondaryProviderType_ != AdvertProviderType.ADVERT_PROVIDER_NONE)
            		{
    	            	requestInterstitialFromProvider(interstitialSecondaryProviderType_);
            		}
            	}
            }
        });
	}
	/**
	 * Runs on the caller's thread; a slot holding NONE or AMAZON counts as not loaded.
	 */
	public boolean isInterstitialLoaded()
	{
		return isInterstitialLoadedFromProvider(interstitialPrimaryProviderType_) || isInterstitialLoadedFromProvider(interstitialSecondaryProviderType_);
	}
	public boolean isInterstitialLoadedFromProvider(AdvertProviderType providerType)
	{
		boolean result = false;
		if(providerType == AdvertProviderType.ADVERT_PROVIDER_ADMOB  && providerAdmob_ != null)
		{
			result = providerAdmob_.isInterstitialLoaded();
		}
		else if(providerType == AdvertProviderType.ADVERT_PROVIDER_CHARTBOOST && providerChartboost_ != null)
		{
			result = providerChartboost_.hasInterstitial();
		}
		return result;
	}
	/**
	 * True only when the provider itself reports that it started showing an ad.
	 */
	public boolean showInterstitialFromProvider(AdvertProviderType providerType)
	{
		boolean result = false;
        if(providerType == AdvertProviderType.ADVERT_PROVIDER_ADMOB  && providerAdmob_ != null)
        {
			if(providerAdmob_.showInterstitial())
			{
				result = true;
			}
	    }
        else if(providerType == AdvertProviderType.ADVERT_PROVIDER_AMAZON  && providerAmazon_ != null)
        {

        }
       	else if(providerType == AdvertProviderType.ADVERT_PROVIDER_CHARTBOOST && providerChartboost_ != null)
        {
			if(providerChartboost_.showInterstitial())
			{
				result = true;
			}
       	}
		return result;
	}
	/**
	 * Falls back to the secondary provider when the primary one has nothing ready to show.
	 */
	public void showInterstitial()
	{
    	activity_.runOnUiThread(new Runnable()
    	{
            public void run()
            {
            	Log.d(TAG,"advertShowInterstitial");
            	boolean result = showInterstitialFromProvider(interstitialPrimaryProviderType_);
            	if(result == false)
            	{
            		if(interstitialSecondaryProviderType_ != AdvertProviderType.ADVERT_PROVIDER_NONE)
            		{
	    				showInterstitialFromProvider(interstitialSecondaryProviderType_);
            		}
            	}
            }
        });
	}
	/**
	 * Only the exact ID "vungle" is accepted; any other ID leaves videoProviderType_ unchanged.
	 */
	public void setupVideos(final String providerID, final String advertTitleID)
	{
    	activity_.runOnUiThread(new Runnable()
    	{
            public void run()
            {
            	if(providerID.matches("vungle") && providerVungle_ != null)
            	{
	    			videoProviderType_  = AdvertProviderType.ADVERT_PROVIDER_VUNGLE;
	    			providerVungle_.setupVideos(advertTitleID);
	    		}
            }
        });
	}
	public void stopVideos()
	{
		videoProviderType_ = AdvertProviderType.ADVERT_PROVIDER_NONE;
	}
	/**
	 * incentivized is passed through unchanged to the Vungle provider.
	 */
	public void playVideo(final boolean incentivized)
	{
    	activity_.runOnUiThread(new Runnable()
    	{
            public void run()
            {
            	Log.d(TAG,"playVideo");

            	if(videoProviderType_ == AdvertProviderType.ADVERT_PROVIDER_VUNGLE && providerVungle_ != null)
            	{
            		providerVungle_.playVideo(incentivized);
            	}

            }
        });
	}
	
	
	/**
	 * On a failure reported by the primary provider while a secondary is set, the game is not told
	 * yet; the secondary is asked to load instead. For example, with primary ADMOB and secondary
	 * CHARTBOOST, an ADMOB failure requests from CHARTBOOST. A later CHARTBOOST failure does not
	 * match the primary, so nativeInterstitialLoadResponse(false) is sent.
	 */
	public void interstitialLoadResponse(boolean success, AdvertProviderType providerType)
	{
		if(success == false)
		{
			if(providerType == this.interstitialPrimaryProviderType_ && this.interstitialSecondaryProviderType_ != AdvertProviderType.ADVERT_PROVIDER_NONE)
			{
	            requestInterstitialFromProvider(this.interstitialSecondaryProviderType_);
	        }
			else
			{
				nativeInterstitialLoadResponse(success);
			}
		}
		else
		{
			nativeInterstitialLoadResponse(success);
		}
	}
	/**
	 * providerType is ignored here and in the other forwarding callbacks below; the game hears
	 * only the event.
	 */
	public void interstitialStartingToDisplayResponse(AdvertProviderType providerType)
	{
		nativeInterstitialStartingToDisplayResponse();
	}
	public void interstitialClosedResponse(AdvertProviderType providerType)
	{
		nativeInterstitialClosedResponse();
	}
	public void videoCachedResponse(AdvertProviderType providerType)
	{
		nativeVideoCachedResponse();
	}
	public void videoStartingResponse(AdvertProviderType providerType)
	{
		nativeVideoStartingResponse();
	}
	public void videoClosedResponse(boolean success, AdvertProviderType providerType)
	{
		nativeVideoClosedResponse(success);
	}
	public void videoCompletedResponse(AdvertProviderType providerType)
	{
		nativeVideoCompletedResponse();
	}
	/*  Native calls implemented within the game  */
	public static native void nativeInterstitialLoadResponse(boolean success);
	/**
	 * These natives are bound through JNI to the game's library; calling one before that library
	 * is loaded throws UnsatisfiedLinkError.
	 */
	public static native void nativeInterstitialStartingToDisplayResponse();
	public static native void nativeInterstitialClosedResponse();
	
	public static native void nativeVideoCachedResponse();
	public static native void nativeVideoStartingResponse();
	public static native void nativeVideoClosedResponse(boolean success);
	public static native void nativeVideoCompletedResponse();
}
