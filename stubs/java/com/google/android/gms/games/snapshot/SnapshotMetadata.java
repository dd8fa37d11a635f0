/* Stand-in for Google Play Games services: a saved game's metadata; only the members this library calls. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
	private final long lastModifiedTimestamp;

	SnapshotMetadata(long lastModifiedTimestamp) {
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	/** When the save was committed (0 for a new save not yet committed). */
	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}
}
