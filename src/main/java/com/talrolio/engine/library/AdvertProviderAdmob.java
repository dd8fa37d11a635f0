/*
 * Wraps a Google Mobile Ads AdView banner and InterstitialAd for the advert manager. The banner is
 * created once by setupBanners and armed by showBanner. tickBanner, driven each frame by the
 * manager, then starts a load when no load is in flight, the banner is not shown and the retry
 * timeout has run out. A successful load attaches the view to the activity's relative layout with
 * the stored margins and fades it in. A failed load sets a retry timeout, and hideBanner fades the
 * view out and detaches it 1000 ms later. The interstitial listener forwards load, open and close
 * events to the manager tagged ADMOB.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdk;
import com.talrolio.engine.library.AdvertManager.AdvertProviderType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdvertProviderAdmob
{
	/**
	 * Both static fields are shared by all instances and overwritten by each construction.
	 */
	private static libActivity activity_;
	private static AdvertManager			advertManager_;

	private static final String TAG = "advertProviderAdmob";
	
	private AdView						bannerAdView_;
	private InterstitialAd  interstitialAd_;
	/**
	 * True once a loaded banner has been attached and faded in; hideBanner clears it.
	 */
	private boolean   bannerShown_;
	/**
	 * Set by showBanner and cleared by hideBanner; tickBanner loads and onAdLoaded attaches only
	 * while it is true.
	 */
	private boolean   bannerAllowedToShow_;
	/**
	 * Stops tickBanner from starting a second load while one is in flight.
	 */
	private boolean   bannerAdLoading_;
	/**
	 * Countdown before the next tick-driven load; it is set to 5 after a failure and never goes
	 * below 0.
	 */
	private float   bannerAdTimeout_;
	/**
	 * The margins are cast to int when the banner is attached, so setBannerArea must run before a
	 * load completes to take effect.
	 */
	private float marginLeft_;
	private float marginTop_;
	private float marginRight_;
	private float marginBottom_;


	
	public AdvertProviderAdmob(Context context, libActivity thisActivity, AdvertManager thisAdvertManager)
	{
		activity_  = thisActivity;
		advertManager_ = thisAdvertManager;
		
		bannerAdView_  = null;
		bannerShown_ = false;
		bannerAllowedToShow_ = false;
		bannerAdLoading_ = false;
		bannerAdTimeout_ = 0;

		AppLovinSdk.initializeSdk(context);
	}
	public void setBannerArea(float marginLeft, float marginTop, float marginRight, float marginBottom)
	{
		this.marginLeft_ = marginLeft;
		this.marginTop_ = marginTop;
		this.marginRight_ = marginRight;
		this.marginBottom_ = marginBottom;
	}

	/**
	 * Does nothing while a view exists, so a new ad unit or size needs stopBanners first.
	 */
	public void setupBanners(final String advertTitleID, final boolean largeBanner)
	{
        if(bannerAdView_ == null)
        {
            bannerShown_ = false;
            bannerAllowedToShow_ = false;
            bannerAdLoading_ = false;
            bannerAdTimeout_ = 0;
            Log.i(TAG,"admob banner setup: about to create Adview ");
            AdSize type;
            if(largeBanner)
            {
            	// largeBanner selects FULL_BANNER; otherwise the standard BANNER size is used.
            	type = AdSize.FULL_BANNER;
            }
            else
            {
            	type = AdSize.BANNER;
            }
            try
            {
	            bannerAdView_ = new AdView(activity_);
	            
	            
	            if (null != bannerAdView_)
	            {
	                bannerAdView_.setAdUnitId(advertTitleID);
	                bannerAdView_.setAdSize(type);
	                bannerAdView_.setAdListener(new AdListener()
	                {
	                    @Override
	                    public void onAdLoaded()
	                    {
	                        super.onAdLoaded();
	                        Log.d(TAG,"Banner onAdLoaded");
	                        // Cleared on success as well as failure, so the loading flag never
	                        // blocks tickBanner after a response.
	                        bannerAdLoading_ = false;
	                        if(bannerAdView_ != null)
	                        {
	                        	bannerAdView_.setVisibility(AdView.VISIBLE);
	                            // Only a load that completes while the banner is allowed and not
	                            // yet shown attaches the view; later loads only make it visible
	                            // again.
	                            if(bannerShown_ == false && bannerAllowedToShow_ == true)
	                            {                           	
	                            	Log.d(TAG,"Banner Ad loaded now showing");
	                                //try to make sure we don't load it twice, then add again so it shows
									try
									{
										// Removing first avoids the IllegalStateException Android
										// throws when adding a view that already has a parent; any
										// exception is swallowed and bannerShown_ is still set.
										activity_.getRelativeParentLayout().removeView(bannerAdView_);
										RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
										lp2.setMargins((int)marginLeft_, (int)marginTop_, (int)marginRight_, (int)marginBottom_);
										activity_.getRelativeParentLayout().addView(bannerAdView_, lp2);
									}
									catch (Exception er)
									{

									}
	                                bannerShown_ = true;
	                                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
	                                aa.setDuration(1000);
	                                aa.setFillAfter(true);
	                                aa.setStartTime(SystemClock.uptimeMillis());
	                                bannerAdView_.setAnimation(aa);
	                            }
	                        }
	                    }
	                    public void onAdFailedToLoad(int errorCode)
	                    {                
	                          Log.d(TAG,"banner onAdFailedToLoad");
	                          bannerAdLoading_ = false;
	                          // For example, with the manager ticking 0.016 per frame, about 313
	                          // ticks pass before tickBanner retries.
	                          bannerAdTimeout_ = 5;
	                    }  
	                });
	            }
            }
            catch (Exception er)
            {
            	
            }
        }

	}
	/**
	 * Detaches and destroys the view; the banner flags are reset on the next setupBanners.
	 */
	public void stopBanners()
	{
		if(bannerAdView_ != null)
        {
            if(activity_.getRelativeParentLayout() != null)
            	activity_.getRelativeParentLayout().removeView(bannerAdView_);
            bannerAdView_.destroy();
            bannerAdView_ = null;
        }
	}
	/**
	 * Loads directly, bypassing bannerAdLoading_ and the retry timeout.
	 */
	public void refreshBanner()
	{
        if(bannerAdView_ != null)
        {
            Log.i(TAG,"AdvertRequestBanner");
        	AdRequest adRequest = new AdRequest.Builder().build();
            
            bannerAdView_.loadAd(adRequest);
        }

	}
	/**
	 * Only marks the banner as allowed; tickBanner does the actual load. It has no effect before
	 * setupBanners.
	 */
	public void showBanner()
	{
        if(bannerAdView_ != null)
        {
        	bannerAllowedToShow_ = true;
        }

	}
	public void tickBanner(float timePassed)
	{		
		if(bannerAdView_ != null)
        {       	
    		// Clamped at 0: with a timeout of 5 and ticks of 2, the values are 3, 1, then max(0,
    		// -1) = 0, so that tick starts a load.
    		bannerAdTimeout_ = Math.max(0,bannerAdTimeout_ - timePassed);
    		if(bannerAdLoading_ == false)
    		{
    			if(bannerShown_ == false && bannerAllowedToShow_)
    			{
    				if(bannerAdTimeout_ <= 0)
    				{
		    			bannerAdLoading_ = true;
			        	AdRequest adRequest = new AdRequest.Builder().build();
		                Log.i(TAG,"Start to load banner ad");
		                bannerAdView_.loadAd(adRequest);
    				}
    			}
    		}
		}
	}
	public void hideBanner()
	{
		// Runs only for a banner that is currently shown.
		if(bannerAdView_ != null && bannerShown_ == true)
		{
            bannerShown_ = false;
            bannerAllowedToShow_ = false;
            	
            float alpha = 1.0f;
            // Reads the current alpha so the fade-out starts from wherever an unfinished fade-in
            // has reached, instead of jumping to full opacity.
            Animation currentAnim = bannerAdView_.getAnimation();
            if(currentAnim != null)
            {
                Transformation currentTrans = new Transformation();
                // getTransformation returns true while the animation is still running; otherwise
                // alpha stays 1.
                if(currentAnim.getTransformation(SystemClock.uptimeMillis(), currentTrans))
                {
                	alpha = currentTrans.getAlpha();
                }
            }            
            AlphaAnimation aa = new AlphaAnimation(alpha, 0.0f);
            aa.setDuration(1000);
            aa.setFillAfter(true);
            bannerAdView_.startAnimation(aa);
            
            // A no-argument Handler binds to the current thread's Looper; the manager calls this
            // on the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            { 
               public void run()
               {              	            	
            	   // The null check also covers a view destroyed by stopBanners during the delay.
            	   if(bannerAdView_ != null && !bannerAllowedToShow_) // not shown again meanwhile
            	   {
            		   try
					   {
						   Log.i(TAG,"Hiding advert");
						   bannerAdView_.setVisibility(AdView.GONE);
						   activity_.getRelativeParentLayout().removeView(bannerAdView_);
					   }
					   catch (Exception er)
					   {

					   }
				   }
               }
            }, 1000); 
            

		}
	}

    /**
     * Creates the interstitial only once; later calls keep the first ad unit ID.
     */
    public void setupInterstitials(final String advertTitleID)
    {
		if(interstitialAd_ == null)
		{
	        interstitialAd_ = new InterstitialAd(activity_);
	        interstitialAd_.setAdUnitId(advertTitleID);

	        interstitialAd_.setAdListener(new AdListener()
	        {
	            @Override
	            public void onAdLoaded()
	            {
	            	Log.i(TAG,"Interstitial  loaded");
	            	advertManager_.interstitialLoadResponse(true, AdvertProviderType.ADVERT_PROVIDER_ADMOB);
	            }

	            @Override
	            public void onAdFailedToLoad(int errorCode)
	            {
	            	// The reason is only logged; an unlisted code logs an empty reason.
	            	String errorReason = "";
	            	switch (errorCode) {
	            	    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	            	        errorReason = "Internal error";
	            	        break;
	            	    case AdRequest.ERROR_CODE_INVALID_REQUEST:
	            	        errorReason = "Invalid request";
	            	        break;
	            	    case AdRequest.ERROR_CODE_NETWORK_ERROR:
	            	        errorReason = "Network Error";
	            	        break;
	            	    case AdRequest.ERROR_CODE_NO_FILL:
	            	        errorReason = "No fill";
	            	        break;
	            	}
		            Log.i(TAG,"Failed to load interstitial "+errorReason);
	            	// The manager may respond by asking a secondary provider to load.
	            	advertManager_.interstitialLoadResponse(false, AdvertProviderType.ADVERT_PROVIDER_ADMOB);
	            }
	            @Override
	            public void onAdOpened()
	            {
	            	Log.i(TAG,"Ad opened");
	            	advertManager_.interstitialStartingToDisplayResponse(AdvertProviderType.ADVERT_PROVIDER_ADMOB);
	            }
	            @Override
	            public void onAdClosed()
	            {
	            	Log.i(TAG,"Ad closed");
	            	advertManager_.interstitialClosedResponse(AdvertProviderType.ADVERT_PROVIDER_ADMOB);
	            }			
	        });
		}
    }
    /**
     * If an ad is already loaded, success is reported immediately instead of reloading, so the
     * manager receives the same callback either way.
     */
    public void requestInterstitial()
    {
	    if(interstitialAd_ != null && interstitialAd_.isLoaded() == false)
		{
            Log.i(TAG,"requesting interstitialAd");
	        AdRequest adRequest = new AdRequest.Builder().build();
	 		interstitialAd_.loadAd(adRequest);
	    }
	    else if(interstitialAd_ != null && interstitialAd_.isLoaded())
	    {
	    	advertManager_.interstitialLoadResponse(true, AdvertProviderType.ADVERT_PROVIDER_ADMOB);
	    }
    }
    public boolean isInterstitialLoaded()
    {
	    return interstitialAd_ != null && interstitialAd_.isLoaded();
    }
    /**
     * Returns true only when a loaded ad was shown; opening and closing are then reported through
     * the listener.
     */
    public boolean showInterstitial()
    {
    	boolean result = false;
	    if (interstitialAd_ != null && interstitialAd_.isLoaded())
		{
	    	interstitialAd_.show();
	    	result = true;
		}
	    return result;    	
    }
    
	

}
