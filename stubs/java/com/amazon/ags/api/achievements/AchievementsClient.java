/* Stand-in for the Amazon GameCircle SDK: achievements; only the members this library calls. */
package com.amazon.ags.api.achievements;

public class AchievementsClient {
	public void showAchievementsOverlay() {
	}

	public void updateProgress(String achievementId, float percentComplete) {
	}
}
