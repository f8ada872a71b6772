package com.velvania.goatcore.cloudsave;

import com.google.android.gms.games.snapshot.Snapshot;

/**
 *  Used as a callback to notify users of
 *  the success or failure of opening a snapshot.
 */

public interface SnapshotResultCallback {
    public void onSuccess(Snapshot result);
    public void onError(String statusMessage);
}
