/* Stand-in for Google Play Games services: a saved game; only the members this library calls. */
package com.google.android.gms.games.snapshot;

public class Snapshot {
	public SnapshotMetadata getMetadata() {
		return null;
	}

	public SnapshotContents getSnapshotContents() {
		return null;
	}
}
