/* Stand-in for the Google Mobile Ads (AdMob) SDK: the banner sizes a view is asked for; only the members this library calls. */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize FULL_BANNER = new AdSize();
}
