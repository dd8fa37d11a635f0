/* Stand-in for the Amazon Mobile Ads SDK: the banner view; only the members this library calls. */
package com.amazon.device.ads;

import android.app.Activity;
import android.view.View;

public class AdLayout extends View {
	public AdLayout(Activity activity) {
		super(activity);
	}

	public void setListener(AdListener listener) {
	}

	public boolean loadAd(AdTargetingOptions options) {
		return false;
	}
}
