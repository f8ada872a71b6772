// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    final String name;
    private final SnapshotContents contents;
    private final SnapshotMetadata metadata;

    Snapshot(String name, byte[] data, SnapshotMetadata metadata) {
        this.name = name;
        this.contents = new SnapshotContents(data);
        this.metadata = metadata;
    }

    /** What the service keeps, apart from this open copy. */
    Snapshot copy() {
        return new Snapshot(name, contents.data.clone(), metadata);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
