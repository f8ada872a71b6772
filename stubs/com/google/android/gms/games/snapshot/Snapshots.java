// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/** Keeps each save by name; a conflict's id is the save's name. */
public class Snapshots {

    public static class OpenSnapshotResult {
        private final Status status;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        OpenSnapshotResult(Status status, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.status = status;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public String getConflictId() {
            return conflictingSnapshot == null ? null : conflictingSnapshot.name;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    public static class CommitSnapshotResult {
        private final Status status;

        CommitSnapshotResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    private final Map<String, Snapshot> saves = new HashMap<>();
    private final Map<String, Snapshot> conflicts = new HashMap<>();

    /** A test's own call: another device's copy of the save reaches the service, so the next open is in conflict. */
    public void storeConflictingCopy(String name, byte[] data, long lastModifiedTimestamp) {
        conflicts.put(name, new Snapshot(name, data, new SnapshotMetadata(null, lastModifiedTimestamp)));
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
        // A missing name always opens as an empty save here, whatever createIfNotFound says; the
        // real service reports the snapshot as not found when it is false.
        Snapshot saved = saves.getOrDefault(name, new Snapshot(name, new byte[0], new SnapshotMetadata(null, 0)));
        Snapshot conflicting = conflicts.get(name);
        if (conflicting != null) {
            return new PendingResult<>(new OpenSnapshotResult(new Status(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, "conflict"), saved.copy(), conflicting.copy()));
        }
        return new PendingResult<>(new OpenSnapshotResult(Status.SUCCESS, saved.copy(), null));
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        if (conflicts.remove(conflictId) == null) {
            return new PendingResult<>(new OpenSnapshotResult(new Status(13, "no conflict " + conflictId), null, null));
        }
        saves.put(conflictId, snapshot.copy());
        return new PendingResult<>(new OpenSnapshotResult(Status.SUCCESS, snapshot.copy(), null));
    }

    /** Closes an open copy without keeping its changes: its contents can't be read after. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        snapshot.getSnapshotContents().data = null;
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata metadata = new SnapshotMetadata(change.description, System.currentTimeMillis());
        saves.put(snapshot.name, new Snapshot(snapshot.name, snapshot.getSnapshotContents().data.clone(), metadata));
        return new PendingResult<>(new CommitSnapshotResult(Status.SUCCESS));
    }
}
