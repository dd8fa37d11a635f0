/*
 * Stand-in for Google Play Games services: leaderboards, kept in memory; only the members this library calls.
 * Each player's best score counts, higher first; the local player has no friends here, so the social collection holds
 * only that player.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
	/** The leaderboard screens; EXTRA_LEADERBOARD_ID names the one leaderboard shown. */
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

	private static final int TIME_SPAN_DAILY = 0;
	private static final int TIME_SPAN_WEEKLY = 1;
	private static final int COLLECTION_SOCIAL = 1;
	/** A page holds at most this many scores. */
	private static final int MAX_RESULTS = 25;
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	public static class LoadScoresResult implements Result {
		private final LeaderboardScoreBuffer scores;

		LoadScoresResult(List<LeaderboardScore> scores) {
			this.scores = new LeaderboardScoreBuffer(scores);
		}

		@Override
		public Status getStatus() {
			return new Status(0);
		}

		public LeaderboardScoreBuffer getScores() {
			return scores;
		}
	}

	/** Every score submitted, by leaderboard. */
	private final Map<String, List<LeaderboardScore>> submitted = new HashMap<>();

	public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
		Games.API.requireConnected(apiClient);
		return new Intent(ACTION_SHOW_LEADERBOARDS);
	}

	public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
		Games.API.requireConnected(apiClient);
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
		Games.API.requireConnected(apiClient);
		submitScore(Games.Players.getCurrentPlayer(apiClient), leaderboardId, score);
	}

	/** A score from any player: how a test plays another player's score. */
	public synchronized void submitScore(Player player, String leaderboardId, long score) {
		submitted.computeIfAbsent(leaderboardId, id -> new ArrayList<>()).add(new LeaderboardScore(0, score, player, System.currentTimeMillis()));
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int boardType, int leaderboardCollectionType, int maxResults, boolean forceReload) {
		List<LeaderboardScore> ranked = ranked(apiClient, leaderboardId, boardType, leaderboardCollectionType, maxResults);
		return new PendingResult<>(new LoadScoresResult(ranked.subList(0, Math.min(maxResults, ranked.size()))));
	}

	/** The window of maxResults entries with the player's own in the middle (none when the player has no score). */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient apiClient, String leaderboardId, int boardType, int leaderboardCollectionType, int maxResults, boolean forceReload) {
		List<LeaderboardScore> ranked = ranked(apiClient, leaderboardId, boardType, leaderboardCollectionType, maxResults);
		String me = Games.Players.getCurrentPlayer(apiClient).getPlayerId();
		int mine = 0;
		while (mine < ranked.size() && !ranked.get(mine).getScoreHolder().getPlayerId().equals(me))
			mine++;
		int start = Math.max(0, Math.min(mine - maxResults / 2, ranked.size() - maxResults));
		List<LeaderboardScore> window = mine == ranked.size() ? new ArrayList<>() : ranked.subList(start, Math.min(ranked.size(), start + maxResults));
		return new PendingResult<>(new LoadScoresResult(window));
	}

	/** Each player's best score in the time span and collection, highest first, with its rank; the page size is checked. */
	private synchronized List<LeaderboardScore> ranked(GoogleApiClient apiClient, String leaderboardId, int timeSpan, int collection, int maxResults) {
		Games.API.requireConnected(apiClient);
		if (maxResults < 1 || maxResults > MAX_RESULTS)
			throw new IllegalArgumentException("maxResults must be between 1 and " + MAX_RESULTS);
		String me = Games.Players.getCurrentPlayer(apiClient).getPlayerId();
		long since = timeSpan == TIME_SPAN_DAILY ? System.currentTimeMillis() - DAY_MS
				: timeSpan == TIME_SPAN_WEEKLY ? System.currentTimeMillis() - 7 * DAY_MS : Long.MIN_VALUE;
		Map<String, LeaderboardScore> best = new LinkedHashMap<>();
		for (LeaderboardScore score : submitted.getOrDefault(leaderboardId, new ArrayList<>())) {
			String holder = score.getScoreHolder().getPlayerId();
			if (score.submittedAt < since || (collection == COLLECTION_SOCIAL && !holder.equals(me)))
				continue;
			if (!best.containsKey(holder) || score.getRawScore() > best.get(holder).getRawScore())
				best.put(holder, score);
		}
		List<LeaderboardScore> sorted = new ArrayList<>(best.values());
		sorted.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
		List<LeaderboardScore> ranked = new ArrayList<>();
		for (LeaderboardScore score : sorted)
			ranked.add(new LeaderboardScore(ranked.size() + 1, score.getRawScore(), score.getScoreHolder(), score.submittedAt));
		return ranked;
	}
}
