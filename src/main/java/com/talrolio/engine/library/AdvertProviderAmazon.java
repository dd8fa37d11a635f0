/*
 * Shows a single Amazon banner inside the activity's relative parent layout, inset by margins set
 * through setBannerArea. setupBanners must run first: it registers the app key, creates the banner
 * view, adds it to the layout and attaches a load listener. showBanner sets the allowed flag and
 * requests an ad, and the first load after that fades the banner in over 1000 ms. hideBanner
 * clears both flags, fades out from the current alpha and, after 1000 ms, removes the view unless
 * showBanner was called in the meantime.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

public class AdvertProviderAmazon
{
	private static final String TAG = "advertProviderAmazon";
	/**
	 * Static, so it is shared by every instance and each construction overwrites it.
	 */
	private static libActivity activity_ = null;
	private static AdvertManager advertManager_ = null;
	
	// adverts
	private AdLayout amazonAdView_ = null;
	/**
	 * Becomes true once a fade-in has started, so later loads from refreshBanner do not restart
	 * it.
	 */
	private boolean advertShown_ = false;
	/**
	 * Set by showBanner and cleared by hideBanner; gates the fade-in and the delayed removal.
	 */
	private boolean advertAllowedToShow_ = false;

	// advert layout position
	private int displayAreaHeight_;
	/**
	 * Margins are in pixels and truncated to int when applied, e.g. 12.9 becomes 12.
	 */
	private float marginLeft_;
	private float marginTop_;
	private float marginRight_;
	private float marginBottom_;

    
	public AdvertProviderAmazon(Context context, libActivity thisActivity, AdvertManager thisAdvertManager)
	{
		activity_ = thisActivity;
		advertManager_ = thisAdvertManager;

		amazonAdView_ = null;
		advertShown_ = false;
		advertAllowedToShow_ = false;
	}

	/**
	 * Only stores the values; they take effect at the next setBannerLayout call.
	 */
	public void setBannerArea(float marginLeft, float marginTop, float marginRight, float marginBottom)
	{		
		marginLeft_ = marginLeft;
		marginTop_ = marginTop;
		marginRight_ = marginRight;
		marginBottom_ = marginBottom;
	}

	public void setupBanners(String advertTitleID)
	{
		Log.i(TAG, "Setting up adverts for amazon");

		try
		{
			// On failure it returns before the view is created, so the view stays null and
			// refresh, show and hide do nothing.
			AdRegistration.setAppKey(advertTitleID);
		}
		catch (Exception e)
		{
			Log.i(TAG, "Error setting app key: " + e.toString());
			return;
		}
		AdRegistration.enableLogging(true);

		amazonAdView_ = new AdLayout(activity_);
		if (amazonAdView_!=null)
		{
			// Adds the view to the layout before any ad has loaded.
			setBannerLayout();
	
			amazonAdView_.setListener(new AdListener()
			{
				@Override
				public void onAdLoaded(AdLayout view, AdProperties adProperties)
				{
					Log.d(TAG, "onAdLoaded");
					if (amazonAdView_!=null)
					{
						amazonAdView_.setVisibility(View.VISIBLE);
	
						Log.d(TAG, "Ad setVisibility");
						if ((!advertShown_)&&(advertAllowedToShow_))
						{
							// Re-adds the view with the current margins, because hideBanner may
							// have removed it.
							setBannerLayout();
							
							advertShown_ = true;
							
							AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
							aa.setDuration(1000);
				            aa.setFillAfter(true);
				            // The fade is attached with a start time of now rather than through
				            // startAnimation.
				            aa.setStartTime(SystemClock.uptimeMillis());
				            amazonAdView_.setAnimation(aa);
						}
					}
				}

				@Override
				public void onAdFailedToLoad(AdLayout view, AdError error)
				{
					Log.w(TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
				}

				@Override
				public void onAdExpanded(AdLayout view)
				{
					Log.d(TAG, "Ad expanded.");
				}

				@Override
				public void onAdCollapsed(AdLayout view)
				{
					Log.d(TAG, "Ad collapsed.");
				}
			});
		}
		Log.i(TAG, "Finished setting up adverts for amazon");
	}
	
	//-------------------------------------------------------------------------
	
	public void setBannerLayout()
	{	
		try
		{
			// Removing first stops addView from throwing when the view already has a parent.
			activity_.getRelativeParentLayout().removeView(amazonAdView_); // remove advert if already added
	
			// Both dimensions are MATCH_PARENT, so the banner fills whatever area the margins
			// leave.
			RelativeLayout.LayoutParams adsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			adsLayoutParams.setMargins((int)marginLeft_, (int)marginTop_, (int)marginRight_, (int)marginBottom_);
            activity_.getRelativeParentLayout().addView(amazonAdView_, adsLayoutParams); // add advert to window
		}
		catch (Exception e)
		{
		}
	}
	
	//-------------------------------------------------------------------------
	
	public void refreshBanner()
	{
		// Loads without setting the allowed flag, so a load started here never begins a fade-in.
		if (amazonAdView_!=null)
		{
			Log.i(TAG, "AdvertRequestBanner");
			AdTargetingOptions adOptions = new AdTargetingOptions();
			amazonAdView_.loadAd(adOptions);
		}
	}
	
	public void showBanner()
	{
		if (amazonAdView_!=null)
		{
			// Set before loading so the onAdLoaded callback sees it and fades the banner in.
			advertAllowedToShow_ = true;
			 
			Log.i(TAG, "Show Adview " + amazonAdView_);
			AdTargetingOptions adOptions = new AdTargetingOptions();
			amazonAdView_.loadAd(adOptions);
		}
	}

	public void hideBanner()
	{
		// fade the advert out, then set visibility to gone and remove it, unless it is shown again meanwhile
		if (amazonAdView_!=null)
		{
			advertShown_ = false;
			advertAllowedToShow_ = false;
			
			// Starting from the running fade's alpha avoids a jump: halfway through a fade-in,
			// alpha 0.5 fades from 0.5 to 0; if no fade is running, alpha stays 1.0.
			float alpha = 1.0f;
	        Animation currentAnim = amazonAdView_.getAnimation();
	        if (currentAnim!=null)
	        {
	            Transformation currentTrans = new Transformation();
	            if (currentAnim.getTransformation(SystemClock.uptimeMillis(), currentTrans))
	            {
	            	alpha = currentTrans.getAlpha();
	            }
	        }
			AlphaAnimation aa = new AlphaAnimation(alpha,0.0f);
			aa.setDuration(1000);
            aa.setFillAfter(true);
            amazonAdView_.startAnimation(aa);

			// The Handler posts to the calling thread's looper.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// If showBanner ran within the 1000 ms, the flag is set again and the view is
					// kept.
					if (amazonAdView_!=null && !advertAllowedToShow_)
					{
						try
						{
							Log.i(TAG, "Hiding advert");
							amazonAdView_.setVisibility(View.GONE);
	            			activity_.getRelativeParentLayout().removeView(amazonAdView_);
						}
						catch (java.lang.Exception e)
						{
						}
					}
				}
			}, 1000);
		}
	}	
}
