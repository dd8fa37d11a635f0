/*
 * Wraps Chartboost interstitials at the single "Default" location and forwards load, display and
 * dismiss events to the AdvertManager, tagged as Chartboost. setupInterstitials must run first,
 * because it starts the SDK, installs the delegate and calls onCreate and onStart. After that,
 * requestInterstitial caches an ad and showInterstitial shows it. pause, resume and onBackPressed
 * pass activity events through to the SDK.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class AdvertProviderChartboost
{
	private static final String TAG = "advertProviderChartboost";
	/**
	 * Static, so it is shared by all instances and overwritten by each construction.
	 */
	private static libActivity activity_ = null;
	private static AdvertManager advertManager_ = null;
	
	/**
	 * Callbacks go through the static manager, so they reach whichever manager was passed in most
	 * recently.
	 */
	private ChartboostDelegate delegate_ = new ChartboostDelegate()
	{
		@Override
		public void didCacheInterstitial(String location)
		{
			Log.i(TAG, "Chartboost Interstitial loaded");
			advertManager_.interstitialLoadResponse(true, AdvertManager.AdvertProviderType.ADVERT_PROVIDER_CHARTBOOST);
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
		{
			String errorReason = error.name();
			Log.i(TAG, "Failed to load chartboost interstitial " + errorReason);
			advertManager_.interstitialLoadResponse(false, AdvertManager.AdvertProviderType.ADVERT_PROVIDER_CHARTBOOST);
		}

		@Override
		public void didDisplayInterstitial(String location)
		{
			//De minimus Impression = A user saw the interstitial
			advertManager_.interstitialStartingToDisplayResponse(AdvertManager.AdvertProviderType.ADVERT_PROVIDER_CHARTBOOST);
		}

		@Override
		public void didDismissInterstitial(String location)
		{
			Log.i(TAG, "Chartboost Ad dismissed");
			// Only dismissal reports a close to the manager; didCloseInterstitial just logs, so
			// one close is sent per dismissal.
			advertManager_.interstitialClosedResponse(AdvertManager.AdvertProviderType.ADVERT_PROVIDER_CHARTBOOST);
		}

		@Override
		public void didCloseInterstitial(String location)
		{
			Log.i(TAG, "Chartboost Ad closed");
		}

	};

	public AdvertProviderChartboost(Context context, libActivity thisActivity, AdvertManager thisAdvertManager)
	{
		activity_ = thisActivity;
		advertManager_ = thisAdvertManager;
	}

	public void setupInterstitials(String advertTitleID, String advertAppSignature)
	{
		Log.i(TAG, "setting up Chartboost " + advertTitleID);
		Chartboost.startWithAppId(activity_, advertTitleID, advertAppSignature);
		Chartboost.setDelegate(delegate_);
		Chartboost.setImpressionsUseActivities(true);
		Chartboost.onCreate(activity_);
		Chartboost.onStart(activity_);
	}
	
	public void requestInterstitial()
	{
		Log.i(TAG, "requesting chartboost interstitialAd");
		Chartboost.cacheInterstitial("Default");
	}
	
	public boolean hasInterstitial()
	{
		return Chartboost.hasInterstitial("Default");
	}
	
	public boolean showInterstitial()
	{
		// Returns false without showing anything when no interstitial is cached.
		if (hasInterstitial()) 
		{
			Chartboost.showInterstitial("Default");
			return true;
		}
		else
		{
			return false;
		}
	}

	public void pause()
	{
		Chartboost.onPause(activity_);
	}

	public void resume()
	{
		Chartboost.onResume(activity_);
	}

	/**
	 * Returns the SDK's answer, which is true when Chartboost consumed the back press.
	 */
	public boolean onBackPressed()
	{
		return Chartboost.onBackPressed();
	}
}
