/* Stand-in for the Vungle publisher SDK: the publisher entry point; only the members this library calls. */
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
	public static VunglePub getInstance() {
		return null;
	}

	public boolean init(Context context, String appId) {
		return false;
	}

	public AdConfig getGlobalAdConfig() {
		return null;
	}

	public void setEventListeners(EventListener... listeners) {
	}

	public void playAd(AdConfig config) {
	}
}
