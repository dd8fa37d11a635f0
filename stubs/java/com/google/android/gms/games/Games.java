/* Stand-in for Google Play Games services: the entry points; only the members this library calls. The services keep their state in memory. */
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public class Games {
	/** Players, leaderboards and achievements. */
	public static final Api API = new Api("Games.API");
	/** Saved games. */
	public static final Api SNAPSHOTS_API = new Api("Games.SNAPSHOTS_API");

	public static final Players Players = new Players();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();
	public static final Snapshots Snapshots = new Snapshots();

	private static volatile int popupGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

	public static void setGravityForPopups(GoogleApiClient apiClient, int gravity) {
		API.requireConnected(apiClient);
		popupGravity = gravity;
	}

	/** Stand-in: shows a popup (such as an unlocked achievement) over the game, where setGravityForPopups asked, a turn later. */
	public static void showPopup(GoogleApiClient apiClient, String text) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Toast toast = Toast.makeText(apiClient.getContext(), text, Toast.LENGTH_SHORT);
			toast.setGravity(popupGravity, 0, 0);
			toast.show();
		});
	}
}
