/*
 * Stand-in for the Amazon GameCircle SDK: leaderboards, kept in memory; only the members this library calls.
 * Each player's best score counts, higher first; the local player has no friends here, so a friends query holds only
 * that player.
 */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
	/** Each player's best score by player id, by leaderboard. */
	private static final Map<String, Map<String, Score>> BOARDS = new LinkedHashMap<>();

	private final AmazonGamesClient client;

	public LeaderboardsClient(AmazonGamesClient client) {
		this.client = client;
	}

	public void showLeaderboardsOverlay() {
		synchronized (BOARDS) {
			client.showOverlay("Leaderboards", String.join("\n", BOARDS.keySet()));
		}
	}

	public void showLeaderboardOverlay(String leaderboardId) {
		StringBuilder text = new StringBuilder();
		for (Score score : ranked(leaderboardId, LeaderboardFilter.GLOBAL_ALL_TIME))
			text.append(score.getRank()).append(". ").append(score.getPlayer().getAlias()).append(' ').append(score.getScoreValue()).append('\n');
		client.showOverlay(leaderboardId, text.toString().trim());
	}

	public void submitScore(String leaderboardId, long score) {
		submitScore(PlayerClient.LOCAL_PLAYER, leaderboardId, score);
	}

	/** A score from any player: how a test plays another player's score. */
	public void submitScore(Player player, String leaderboardId, long score) {
		synchronized (BOARDS) {
			Map<String, Score> board = BOARDS.computeIfAbsent(leaderboardId, id -> new LinkedHashMap<>());
			Score best = board.get(player.getPlayerId());
			if (best == null || score > best.getScoreValue())
				board.put(player.getPlayerId(), new Score(player, score, 0));
		}
	}

	public AGResponseHandle<GetScoresResponse> getScores(String leaderboardId, LeaderboardFilter filter) {
		return new AGResponseHandle<>(new GetScoresResponse(ranked(leaderboardId, filter)));
	}

	private static List<Score> ranked(String leaderboardId, LeaderboardFilter filter) {
		List<Score> sorted = new ArrayList<>();
		synchronized (BOARDS) {
			for (Score score : BOARDS.getOrDefault(leaderboardId, new LinkedHashMap<>()).values())
				if (filter != LeaderboardFilter.FRIENDS_ALL_TIME || score.getPlayer().getPlayerId().equals(PlayerClient.LOCAL_PLAYER.getPlayerId()))
					sorted.add(score);
		}
		sorted.sort((a, b) -> Long.compare(b.getScoreValue(), a.getScoreValue()));
		List<Score> ranked = new ArrayList<>();
		for (Score score : sorted)
			ranked.add(new Score(score.getPlayer(), score.getScoreValue(), ranked.size() + 1));
		return ranked;
	}
}
