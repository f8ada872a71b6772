package com.velvania.goatcore.cloudsave;

import com.google.android.gms.games.snapshot.Snapshots;

/**
 *  Used as a callback to notify users of
 *  the success or failure of a save.
 */

public interface SaveDataResultCallback {
    public void onSuccess(Snapshots.CommitSnapshotResult result);
    public void onError(String statusMessage);
}
