/* Stand-in for Google Play Games services: a saved game as opened; only the members this library calls. */
package com.google.android.gms.games.snapshot;

public class Snapshot {
	final String name;
	/** The committed copy this one was opened from (null for a new save). */
	final Snapshot base;
	private final SnapshotMetadata metadata;
	private final SnapshotContents contents;

	Snapshot(String name, SnapshotMetadata metadata, byte[] data, Snapshot base) {
		this.name = name;
		this.metadata = metadata;
		this.contents = new SnapshotContents(data);
		this.base = base;
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}
}
