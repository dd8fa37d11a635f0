/*
 * Stand-in for the Amazon GameCircle SDK: the client and its start-up; only the members this library calls.
 * Starting signs in one local player a turn later; overlays are dialogs over the game, pop-ups are toasts.
 */
package com.amazon.ags.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames {
	private static final WhispersyncClient WHISPERSYNC = new WhispersyncClient();
	private static volatile AmazonGamesClient instance;

	private final Activity activity;
	private final EnumSet<AmazonGamesFeature> features;
	private final PlayerClient playerClient = new PlayerClient();
	private final LeaderboardsClient leaderboardsClient = new LeaderboardsClient(this);
	private final AchievementsClient achievementsClient = new AchievementsClient(this);
	private volatile PopUpLocation popUpLocation = PopUpLocation.TOP_CENTER;

	private AmazonGamesClient(Activity activity, EnumSet<AmazonGamesFeature> features) {
		this.activity = activity;
		this.features = features;
	}

	/**
	 * Always reports ready a turn later on the main looper and never calls onServiceNotReady,
	 * unlike GameCircle, whose start-up can fail and report a status there.
	 */
	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		AmazonGamesClient client = new AmazonGamesClient(activity, features);
		new Handler(Looper.getMainLooper()).post(() -> {
			instance = client;
			callback.onServiceReady(client);
		});
	}

	public static AmazonGamesClient getInstance() {
		return instance;
	}

	public static WhispersyncClient getWhispersyncClient() {
		return WHISPERSYNC;
	}

	public PlayerClient getPlayerClient() {
		return playerClient;
	}

	@Override
	public void setPopUpLocation(PopUpLocation location) {
		popUpLocation = location;
	}

	@Override
	public LeaderboardsClient getLeaderboardsClient() {
		return features.contains(AmazonGamesFeature.Leaderboards) ? leaderboardsClient : null;
	}

	@Override
	public AchievementsClient getAchievementsClient() {
		return features.contains(AmazonGamesFeature.Achievements) ? achievementsClient : null;
	}

	/** Stand-in: shows an overlay over the game a turn later. */
	public void showOverlay(String title, String text) {
		new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
				.setPositiveButton(android.R.string.ok, null).show());
	}

	/** Stand-in: shows a pop-up where setPopUpLocation asked, a turn later. */
	public void showPopUp(String text) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
			toast.setGravity((popUpLocation == PopUpLocation.BOTTOM_CENTER ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		});
	}
}
