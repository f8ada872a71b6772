/*
 * Tests the app collection sync that runs in onCreate. It keeps a long in the "astate" preferences
 * with one byte per app, sends PING and SYNC broadcasts, and merges the states it receives.
 */
package com.velvania.goatcore.appcollection;

import static com.velvania.goatcore.appcollection.GGAppCollectionDefinitions.AppCollectionKey.HEIST;
import static com.velvania.goatcore.appcollection.GGAppCollectionDefinitions.AppCollectionKey.MMO;
import static com.velvania.goatcore.appcollection.GGAppCollectionDefinitions.AppCollectionKey.VANILLA;
import static com.velvania.goatcore.appcollection.GGAppCollectionDefinitions.AppCollectionKey.ZOMBIE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.velvania.goatcore.UE3JavaAppTestBase;
import com.velvania.goatcore.appcollection.GGAppCollectionDefinitions.AppCollectionKey;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GGAppCollectionSynchronizerTest extends UE3JavaAppTestBase {

    private static final String PING = "com.velvania.goatsimulator.PING_COLLECTION";
    private static final String SYNC = "com.velvania.goatsimulator.SYNC_COLLECTION";

    private final Application app = RuntimeEnvironment.getApplication();

    private long localState() {
        // The key is "a", and the default is the initial state when nothing has been stored.
        return app.getSharedPreferences("astate", Context.MODE_PRIVATE).getLong("a", GGAppCollectionDefinitions.APP_COLLECTION_INITIAL_STATE);
    }

    private boolean installed(AppCollectionKey key) {
        // A ByteBuffer is big-endian by default, so ordinal 0 is the highest byte. An app counts
        // as installed when its byte equals its installedValue.
        return ByteBuffer.allocate(8).putLong(localState()).get(key.ordinal()) == key.installedValue;
    }

    private void broadcast(String action, AppCollectionKey key) {
        // Starts from the initial state and sets only this key's byte, then sends the whole state
        // as the long extra "a".
        ByteBuffer state = ByteBuffer.wrap(GGAppCollectionDefinitions.APP_COLLECTION_INITIAL_STATE_ARRAY.clone()).put(key.ordinal(), key.installedValue);
        app.sendBroadcast(new Intent(action).putExtra("a", state.getLong(0)));
        Idle();
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void installedAppsAndPingsAreFlaggedAndPingsAnsweredWithSync() {
        PackageInfo mmo = new PackageInfo();
        mmo.packageName = MMO.packageName;
        shadowOf(app.getPackageManager()).installPackage(mmo);
        Launch();
        assertTrue(installed(VANILLA) && installed(MMO));
        assertFalse(installed(ZOMBIE));

        shadowOf(app).clearBroadcastIntents();
        broadcast(PING, ZOMBIE);
        assertTrue(installed(ZOMBIE));
        // Index 0 is the test's own PING and index 1 is the SYNC reply, which carries the merged
        // local state.
        assertEquals(SYNC, broadcastActions().get(1));
        assertEquals(localState(), shadowOf(app).getBroadcastIntents().get(1).getLongExtra("a", 0));
    }

    @Test
    public void syncNeverClearsAFlagAndOnlyAnEmptyStatePings() {
        Launch();
        assertTrue(broadcastActions().contains(PING));
        // A received SYNC sets HEIST and keeps VANILLA. After a restart the state is no longer the
        // initial one, so no PING is sent.
        broadcast(SYNC, HEIST);
        assertTrue(installed(HEIST) && installed(VANILLA));

        shadowOf(app).clearBroadcastIntents();
        Controller.pause().stop().destroy();
        Launch();
        assertTrue(installed(HEIST) && installed(VANILLA));
        assertTrue(broadcastActions().isEmpty());
    }
}
