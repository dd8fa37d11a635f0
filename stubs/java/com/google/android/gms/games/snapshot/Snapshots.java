/* Stand-in for Google Play Games services: saved games; only the members this library calls. */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class Snapshots {
	public static class OpenSnapshotResult implements Result {
		@Override
		public Status getStatus() {
			return null;
		}

		public Snapshot getSnapshot() {
			return null;
		}

		public Snapshot getConflictingSnapshot() {
			return null;
		}

		public String getConflictId() {
			return null;
		}
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient apiClient, String snapshotName, boolean createIfNotFound) {
		return null;
	}

	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient apiClient, String conflictId, Snapshot snapshot) {
		return null;
	}

	public void commitAndClose(GoogleApiClient apiClient, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
	}
}
