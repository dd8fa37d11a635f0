/*
 * Stand-in for the Google Mobile Ads (AdMob) SDK: the banner view; only the members this library calls.
 * Every request with an ad unit id is filled, a turn later on the main looper, with a placeholder ad
 * (a solid box with the word "Ad"); a request without one fails as an invalid request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private String adUnitId_;
	private AdListener listener_;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void setAdUnitId(String adUnitId) {
		adUnitId_ = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		// the placeholder fills the area that the layout gives it, whatever the size
	}

	public void setAdListener(AdListener listener) {
		listener_ = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener_ == null) {
				return;
			}
			if (adUnitId_ == null || adUnitId_.isEmpty()) {
				listener_.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			} else {
				showPlaceholder();
				listener_.onAdLoaded();
			}
		});
	}

	void showPlaceholder() {
		setBackgroundColor(Color.DKGRAY);
		setText("Ad");
	}

	public void destroy() {
		listener_ = null;
	}
}
