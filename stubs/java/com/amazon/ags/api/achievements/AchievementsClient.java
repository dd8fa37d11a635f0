/* Stand-in for the Amazon GameCircle SDK: achievements, kept in memory; only the members this library calls. */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AmazonGamesClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
	/** Each achievement's progress in percent. */
	private static final Map<String, Float> PROGRESS = new LinkedHashMap<>();

	private final AmazonGamesClient client;

	public AchievementsClient(AmazonGamesClient client) {
		this.client = client;
	}

	public void showAchievementsOverlay() {
		StringBuilder text = new StringBuilder();
		synchronized (PROGRESS) {
			for (Map.Entry<String, Float> achievement : PROGRESS.entrySet())
				text.append(achievement.getKey()).append(' ').append(Math.round(achievement.getValue())).append("%\n");
		}
		client.showOverlay("Achievements", text.toString().trim());
	}

	/** Progress only grows; reaching 100 unlocks the achievement with a pop-up. */
	public void updateProgress(String achievementId, float percentComplete) {
		float before;
		synchronized (PROGRESS) {
			before = PROGRESS.getOrDefault(achievementId, 0f);
			if (percentComplete <= before)
				return;
			PROGRESS.put(achievementId, percentComplete);
		}
		if (percentComplete >= 100f && before < 100f)
			client.showPopUp("Achievement unlocked: " + achievementId);
	}
}
