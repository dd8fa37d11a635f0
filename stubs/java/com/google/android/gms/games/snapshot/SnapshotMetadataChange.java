/* Stand-in for Google Play Games services: a change to a saved game's metadata; only the members this library calls. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
	private SnapshotMetadataChange() {
	}

	public static class Builder {
		/** Nothing here shows a save's description, so it is not kept. */
		public Builder setDescription(String description) {
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange();
		}
	}
}
