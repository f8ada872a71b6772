package com.velvania.goatcore.appcollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When this class receives a SYNC message, it updates its state
 * based on the information inside of the broadcast
 */
public class GGAppCollectionSyncReceiver extends BroadcastReceiver {

    @Override
    synchronized public void onReceive(Context context, Intent i) {

        GGAppCollectionSynchronizer synchronizer = new GGAppCollectionSynchronizer(context);
        synchronizer.synchronizeLocalStateWithState(i.getLongExtra(GGAppCollectionDefinitions.APP_COLLECTION_FIELD_NAME, GGAppCollectionDefinitions.APP_COLLECTION_INITIAL_STATE));
    }
}
