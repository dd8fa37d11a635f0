/* Stand-in for Google Play Games services: a saved game's metadata; only the members this library calls. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
	public long getLastModifiedTimestamp() {
		return 0;
	}
}
