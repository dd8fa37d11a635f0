/*
 * Plays Vungle video ads and turns Vungle events into AdvertManager video responses tagged as
 * Vungle. setupVideos initialises the shared publisher, sets global sound, orientation and
 * back-button options, and registers the listener. playVideo then overrides only the incentivized
 * flag for each play. Completion is reported separately from closing, and only when the view
 * counted as complete.
 */
package com.talrolio.engine.library;

import android.content.Context;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

public class AdvertProviderVungle
{
	private static final String TAG = "advertProviderVungle";
	private static libActivity activity_ = null;
	private static AdvertManager advertManager_ = null;
	
    /**
     * The SDK's shared publisher instance.
     */
    final VunglePub vunglePub = VunglePub.getInstance();

	 private final EventListener vungleListener = new EventListener()
	 {
	        @Override
	        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis)
	        {
	            if (isCompletedView) //A user viewed the ad for the required length of time, or visited the advertiser's store.
	            {
	            	advertManager_.videoCompletedResponse(AdvertManager.AdvertProviderType.ADVERT_PROVIDER_VUNGLE);
	            }
	        }

	        @Override
	        public void onAdStart()
	        {
	        	// Reports that a video is starting.
	        	advertManager_.videoStartingResponse(AdvertManager.AdvertProviderType.ADVERT_PROVIDER_VUNGLE);
	        }

	        @Override
	        public void onAdEnd(boolean wasCallToActionClicked)
	        {
	        	// Always reports a successful close, whether or not the video was completed;
	        	// completion is reported separately from onVideoView.
	        	advertManager_.videoClosedResponse(true, AdvertManager.AdvertProviderType.ADVERT_PROVIDER_VUNGLE);
	        }

	        @Override
	        public void onAdPlayableChanged(boolean isAdPlayable)
	        {
	            // Only a change to playable is reported; a change to not playable sends nothing.
	            if (isAdPlayable)
	            {
	            	advertManager_.videoCachedResponse(AdvertManager.AdvertProviderType.ADVERT_PROVIDER_VUNGLE);
	            }
	        }

	        @Override
	        public void onAdUnavailable(String reason)
	        {
		        // no ad could be played, so report the video as closed unsuccessfully
	        	advertManager_.videoClosedResponse(false, AdvertManager.AdvertProviderType.ADVERT_PROVIDER_VUNGLE);
	        }
	 };
	    
	public AdvertProviderVungle(Context context, libActivity thisActivity, AdvertManager thisAdvertManager)
	{
		activity_ = thisActivity;
		advertManager_ = thisAdvertManager;
	}
	
	public void setupVideos(String advertTitleID)
	{
	    // Initialisation comes before the global config is read and changed.
	    vunglePub.init(activity_, advertTitleID);
		AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
	    
	    // change any default configuration here
		globalAdConfig.setSoundEnabled(true);
	    globalAdConfig.setOrientation(Orientation.autoRotate);
	    // The back button is not enabled immediately during playback.
	    globalAdConfig.setBackButtonImmediatelyEnabled(false);
	    vunglePub.setEventListeners(vungleListener);
   	}

	public void playVideo(boolean incentivized)
	{
		// A fresh AdConfig per play changes only the incentivized setting; every other option
		// comes from the global config.
		AdConfig overrideConfig = new AdConfig();
		overrideConfig.setIncentivized(incentivized);
		vunglePub.playAd(overrideConfig);
	}

}
