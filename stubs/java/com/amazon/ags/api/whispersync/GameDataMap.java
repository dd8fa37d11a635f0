/* Stand-in for the Amazon GameCircle SDK: Whispersync game data; only the members this library calls. */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

public class GameDataMap {
	public SyncableDeveloperString getDeveloperString(String name) {
		return null;
	}
}
