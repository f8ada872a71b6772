package com.velvania.goatcore.appcollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When this class receives a ping, it syncs its state with the state
 * found inside of the broadcast. It then answers with a SYNC message
 */
public class GGAppCollectionPingReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent i) {

        GGAppCollectionSynchronizer synchronizer = new GGAppCollectionSynchronizer(context);
        synchronizer.synchronizeLocalStateWithState(i.getLongExtra(GGAppCollectionDefinitions.APP_COLLECTION_FIELD_NAME, GGAppCollectionDefinitions.APP_COLLECTION_INITIAL_STATE));
        synchronizer.sendSynchronizeBroadcast();
    }
}
