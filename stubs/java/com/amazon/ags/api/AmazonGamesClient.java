/* Stand-in for the Amazon GameCircle SDK: the client and its start-up; only the members this library calls. */
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames {
	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
	}

	public static AmazonGamesClient getInstance() {
		return null;
	}

	public static WhispersyncClient getWhispersyncClient() {
		return null;
	}

	public PlayerClient getPlayerClient() {
		return null;
	}

	@Override
	public void setPopUpLocation(PopUpLocation location) {
	}

	@Override
	public LeaderboardsClient getLeaderboardsClient() {
		return null;
	}

	@Override
	public AchievementsClient getAchievementsClient() {
		return null;
	}
}
