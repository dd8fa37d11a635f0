/* Stand-in for the Amazon GameCircle SDK: Whispersync; only the members this library calls. */
package com.amazon.ags.api.whispersync;

public class WhispersyncClient {
	public GameDataMap getGameData() {
		return null;
	}

	public void setWhispersyncEventListener(WhispersyncEventListener listener) {
	}

	public void synchronize() {
	}

	public void flush() {
	}
}
