/*
 * Stand-in for the Google Mobile Ads (AdMob) SDK: a full-screen interstitial; only the members this
 * library calls. A load with an ad unit id is filled a turn later on the main looper, one without
 * fails as an invalid request. A loaded ad is shown once, as a full-screen dialog holding the
 * placeholder; the user closes it with back or by tapping it (its close button), which reports the close.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Context context_;
	private String adUnitId_;
	private AdListener listener_;
	private boolean loaded_;

	public InterstitialAd(Context context) {
		context_ = context;
	}

	public void setAdUnitId(String adUnitId) {
		adUnitId_ = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		listener_ = listener;
	}

	public boolean isLoaded() {
		return loaded_;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adUnitId_ == null || adUnitId_.isEmpty()) {
				listener_.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			} else {
				loaded_ = true;
				listener_.onAdLoaded();
			}
		});
	}

	public void show() {
		if (!loaded_) {
			return;
		}
		loaded_ = false;
		final Dialog dialog = new Dialog(context_, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		AdView ad = new AdView(context_);
		ad.showPlaceholder();
		ad.setOnClickListener(view -> dialog.dismiss());
		dialog.setContentView(ad);
		dialog.setOnDismissListener(closed -> listener_.onAdClosed());
		dialog.show();
		new Handler(Looper.getMainLooper()).post(() -> listener_.onAdOpened());
	}
}
