/*
 * Stand-in for the Amazon Mobile Ads SDK: the banner view; only the members this library calls.
 * Once an app key is registered, every load is filled a turn later on the main looper with a
 * placeholder ad (a solid box with the word "Ad"); without one the load fails.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdLayout extends TextView {
	private AdListener listener_;

	public AdLayout(Activity activity) {
		super(activity);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void setListener(AdListener listener) {
		listener_ = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		if (AdRegistration.logging_) {
			Log.d("AdLayout", "loading an ad for app key " + AdRegistration.appKey_);
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (AdRegistration.appKey_ == null) {
				listener_.onAdFailedToLoad(this, new AdError(1, "no app key registered"));
			} else {
				setBackgroundColor(Color.DKGRAY);
				setText("Ad");
				listener_.onAdLoaded(this, new AdProperties());
			}
		});
		return true;
	}
}
