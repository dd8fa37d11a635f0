/*
 * Stand-in for Google Play Games services: saved games, kept in memory; only the members this library calls.
 * A copy committed over a save that changed since the copy was opened (another device's commit) is kept beside it as a
 * conflict, which the next open reports until it is resolved.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public class Snapshots {
	private static final int STATUS_OK = 0;
	private static final int STATUS_NOT_FOUND = 4000;
	private static final int STATUS_CONFLICT = 4004;

	public static class OpenSnapshotResult implements Result {
		private final int statusCode;
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;

		OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot) {
			this.statusCode = statusCode;
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
		}

		@Override
		public Status getStatus() {
			return new Status(statusCode);
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return conflictingSnapshot;
		}

		/** A conflict is named after its save. */
		public String getConflictId() {
			return conflictingSnapshot == null ? null : snapshot.name;
		}
	}

	/** The committed copy of each save, and the copy in conflict with it, by save name. */
	private final Map<String, Snapshot> saved = new HashMap<>();
	private final Map<String, Snapshot> conflicts = new HashMap<>();

	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient apiClient, String snapshotName, boolean createIfNotFound) {
		Games.SNAPSHOTS_API.requireConnected(apiClient);
		Snapshot current = saved.get(snapshotName);
		if (conflicts.containsKey(snapshotName))
			return result(STATUS_CONFLICT, opened(current), opened(conflicts.get(snapshotName)));
		if (current != null)
			return result(STATUS_OK, opened(current), null);
		if (!createIfNotFound)
			return result(STATUS_NOT_FOUND, null, null);
		return result(STATUS_OK, new Snapshot(snapshotName, new SnapshotMetadata(0), new byte[0], null), null);
	}

	/** Keeps the chosen copy as the save and opens it. */
	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient apiClient, String conflictId, Snapshot snapshot) {
		Games.SNAPSHOTS_API.requireConnected(apiClient);
		if (conflicts.remove(conflictId) == null)
			return result(STATUS_NOT_FOUND, null, null);
		Snapshot resolved = new Snapshot(conflictId, snapshot.getMetadata(), snapshot.getSnapshotContents().data, null);
		saved.put(conflictId, resolved);
		return result(STATUS_OK, opened(resolved), null);
	}

	public synchronized void commitAndClose(GoogleApiClient apiClient, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
		Games.SNAPSHOTS_API.requireConnected(apiClient);
		Snapshot committed = new Snapshot(snapshot.name, new SnapshotMetadata(System.currentTimeMillis()), snapshot.getSnapshotContents().data, null);
		if (saved.get(snapshot.name) == snapshot.base)
			saved.put(snapshot.name, committed);
		else
			conflicts.put(snapshot.name, committed);
	}

	/** Closes an opened copy without committing it: the save stays as it was. */
	public void discardAndClose(GoogleApiClient apiClient, Snapshot snapshot) {
		Games.SNAPSHOTS_API.requireConnected(apiClient);
	}

	private static Snapshot opened(Snapshot committed) {
		return new Snapshot(committed.name, committed.getMetadata(), committed.getSnapshotContents().data, committed);
	}

	private static PendingResult<OpenSnapshotResult> result(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot) {
		return new PendingResult<>(new OpenSnapshotResult(statusCode, snapshot, conflictingSnapshot));
	}
}
