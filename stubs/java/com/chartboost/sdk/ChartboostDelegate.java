/* Stand-in for the Chartboost SDK: interstitial events; only the members this library calls. */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {
	void didCacheInterstitial(String location);

	void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

	void didDisplayInterstitial(String location);

	void didDismissInterstitial(String location);

	void didCloseInterstitial(String location);
}
