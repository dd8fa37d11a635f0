/* Stand-in for Google Play Games services: a change to a saved game's metadata; only the members this library calls. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
	public static class Builder {
		public Builder setDescription(String description) {
			return this;
		}

		public SnapshotMetadataChange build() {
			return null;
		}
	}
}
