/* Stand-in for the Amazon GameCircle SDK: this device's Whispersync game data; only the members this library calls. */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameDataMap {
	private final Map<String, SyncableDeveloperString> developerStrings = new HashMap<>();

	public synchronized SyncableDeveloperString getDeveloperString(String name) {
		return developerStrings.computeIfAbsent(name, key -> new SyncableDeveloperString());
	}

	synchronized List<SyncableDeveloperString> developerStrings() {
		return new ArrayList<>(developerStrings.values());
	}
}
