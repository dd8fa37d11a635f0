/*
 * Stand-in for the Vungle publisher SDK: the publisher entry point; only the members this library
 * calls. With an app id, init caches a placeholder video (a solid box with the word "Ad") a turn
 * later on the main looper and reports it playable; without one, playAd reports the ad unavailable.
 * The video plays as a full-screen dialog for VIDEO_MILLIS; the user closes it by tapping it (its
 * close button) or, once the video has run or when the config allows it at once, with back. The
 * close reports the time watched and the end.
 */
package com.vungle.publisher;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VunglePub {
	static final int VIDEO_MILLIS = 15000;
	private static final VunglePub instance_ = new VunglePub();
	private final Handler handler_ = new Handler(Looper.getMainLooper());
	private final AdConfig globalAdConfig_ = new AdConfig();
	private Context context_;
	private String appId_;
	private List<EventListener> listeners_ = Collections.emptyList();

	public static VunglePub getInstance() {
		return instance_;
	}

	public boolean init(Context context, String appId) {
		context_ = context;
		appId_ = appId;
		if (appId == null || appId.isEmpty()) {
			return false;
		}
		handler_.post(() -> {
			for (EventListener listener : listeners_) {
				listener.onAdPlayableChanged(true);
			}
		});
		return true;
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig_;
	}

	public void setEventListeners(EventListener... listeners) {
		listeners_ = Arrays.asList(listeners);
	}

	public void playAd(AdConfig config) {
		final List<EventListener> listeners = listeners_;
		if (appId_ == null || appId_.isEmpty()) {
			handler_.post(() -> {
				for (EventListener listener : listeners) {
					listener.onAdUnavailable("no app id");
				}
			});
			return;
		}
		final Dialog dialog = new Dialog(context_, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView video = new TextView(context_);
		video.setGravity(Gravity.CENTER);
		video.setTextColor(Color.WHITE);
		video.setBackgroundColor(Color.DKGRAY);
		video.setText("Ad");
		video.setOnClickListener(view -> dialog.dismiss());
		dialog.setContentView(video);
		dialog.setCancelable(globalAdConfig_.backButtonImmediatelyEnabled_);
		handler_.postDelayed(() -> dialog.setCancelable(true), VIDEO_MILLIS);
		final long start = SystemClock.uptimeMillis();
		dialog.setOnDismissListener(closed -> {
			int watched = (int) Math.min(SystemClock.uptimeMillis() - start, VIDEO_MILLIS);
			for (EventListener listener : listeners) {
				listener.onVideoView(watched == VIDEO_MILLIS, watched, VIDEO_MILLIS);
				listener.onAdEnd(false);
			}
		});
		dialog.show();
		handler_.post(() -> {
			for (EventListener listener : listeners) {
				listener.onAdStart();
			}
		});
	}
}
