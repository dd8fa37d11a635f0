/*
 * Stand-in for the Chartboost SDK: its static entry points; only the members this library calls.
 * With an app id, every cache request is filled a turn later on the main looper with a placeholder
 * interstitial (a solid box with the word "Ad"); with an empty or missing one it fails to load.
 * A shown interstitial covers the host activity until the user closes it, by tapping it (its close
 * button) or with back, which the host hands to onBackPressed.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static Activity activity_;
	private static String appId_;
	private static ChartboostDelegate delegate_;
	private static final Set<String> cached_ = new HashSet<String>();
	private static TextView shown_;
	private static String shownLocation_;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		activity_ = activity;
		appId_ = appId;
		cached_.clear();
		shown_ = null;
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		delegate_ = delegate;
	}

	public static void setImpressionsUseActivities(boolean useActivities) {
		// the placeholder is always shown over the host activity
	}

	public static void onCreate(Activity activity) {
		activity_ = activity;
	}

	public static void onStart(Activity activity) {
		activity_ = activity;
	}

	public static void onPause(Activity activity) {
		// nothing of the placeholder runs in the background
	}

	public static void onResume(Activity activity) {
		activity_ = activity;
	}

	public static boolean onBackPressed() {
		if (shown_ == null) {
			return false;
		}
		close();
		return true;
	}

	public static void cacheInterstitial(final String location) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (appId_ == null || appId_.isEmpty()) {
				delegate_.didFailToLoadInterstitial(location, CBError.CBImpressionError.INVALID_APP_ID);
			} else {
				cached_.add(location);
				delegate_.didCacheInterstitial(location);
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return cached_.contains(location);
	}

	public static void showInterstitial(String location) {
		if (shown_ != null || !cached_.remove(location)) {
			return;
		}
		shownLocation_ = location;
		shown_ = new TextView(activity_);
		shown_.setGravity(Gravity.CENTER);
		shown_.setTextColor(Color.WHITE);
		shown_.setBackgroundColor(Color.DKGRAY);
		shown_.setText("Ad");
		shown_.setOnClickListener(view -> close());
		activity_.addContentView(shown_, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		new Handler(Looper.getMainLooper()).post(() -> delegate_.didDisplayInterstitial(location));
	}

	private static void close() {
		((ViewGroup) shown_.getParent()).removeView(shown_);
		shown_ = null;
		delegate_.didDismissInterstitial(shownLocation_);
		delegate_.didCloseInterstitial(shownLocation_);
	}
}
