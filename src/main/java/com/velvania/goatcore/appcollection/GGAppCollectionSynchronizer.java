package com.velvania.goatcore.appcollection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velvania.goatcore.Logger;
import com.velvania.goatcore.appcollection.GGAppCollectionDefinitions.AppCollectionKey;

import java.nio.ByteBuffer;
import java.util.List;

public class GGAppCollectionSynchronizer {

    private Context context;

    public GGAppCollectionSynchronizer(Context context) {
        this.context = context;
    }


    public void synchronize() {

        // If we are the first package on the device to load, send out ping
        if(localStateEmpty())
            sendPingBroadcast();

        parseInstalledPackages();
    }

    /**
     * Sets the installed flag of each collection app whose package name is present
     * and merges the result into the local state.
     */
    private void parseInstalledPackages() {
        ByteBuffer buffer = createInitialStateBuffer();

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installed = pm.getInstalledPackages(0);

        // For each package, compare its package name with each of what we are searching for.
        for (PackageInfo pInfo : installed){
             for(AppCollectionKey key : AppCollectionKey.values()){
                 if(key.packageName.equals(pInfo.packageName)){
                     setInstalledFlagIn(buffer, key.ordinal());
                 }
             }
        }

        synchronizeLocalStateWithState(buffer.getLong(0));
        Logger.LogOut("Finished parsing installed packages");
    }

    void sendPingBroadcast() {
        AppCollectionKey selfKey = GGAppCollectionDefinitions.map.get(context.getPackageName());
        if(selfKey != null) {
            sendStateBroadcast("com.velvania.goatsimulator.PING_COLLECTION", createStateWithSingleInstall(selfKey));
        }
        else {
            Logger.LogOut("WARNING: App is not part of collection in GGAppCollectionDefinitions, it will not be able to detect other apps");
        }
    }

    void sendSynchronizeBroadcast() {
        sendStateBroadcast("com.velvania.goatsimulator.SYNC_COLLECTION", getLocalState());
    }

    private void sendStateBroadcast(String appCollectionSynchronizerAction, long state) {
        Intent i = new Intent().putExtra(GGAppCollectionDefinitions.APP_COLLECTION_FIELD_NAME, state);
        i.setAction(appCollectionSynchronizerAction);
        context.sendBroadcast(i);
    }

    private long getLocalState() {
        SharedPreferences prefs = context.getSharedPreferences(GGAppCollectionDefinitions.APP_COLLECTION_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(GGAppCollectionDefinitions.APP_COLLECTION_FIELD_NAME, GGAppCollectionDefinitions.APP_COLLECTION_INITIAL_STATE);
    }

    /**
     * Returns true if the detected installation state was equal to the value specified at GGAppCollectionDefinitions
     * Returns false if this state is different.
     */
    private boolean localStateEmpty() {
        return getLocalState() == GGAppCollectionDefinitions.APP_COLLECTION_INITIAL_STATE;
    }

    /**
     * This method takes the values of the imported state and merges
     * them with the currently registered values.
     *
     * NOTE: No values in the registered state will be set to false, only imported states
     * will be set to true.
     *
     * @param importedState
     */
    void synchronizeLocalStateWithState(long importedState) {
        synchronized (GGAppCollectionSynchronizer.class) {
            long localState = getLocalState();
            long mergedState = mergeStates(localState, importedState);

            if (mergedState != localState)
                replaceLocalState(mergedState);
        }
    }

    private void replaceLocalState(long state) {
        logNewCollectionState(state);

        SharedPreferences prefs = context.getSharedPreferences(GGAppCollectionDefinitions.APP_COLLECTION_FILE_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong(GGAppCollectionDefinitions.APP_COLLECTION_FIELD_NAME, state).commit();
    }

    /**
     * Returns the local state with every app flagged as installed in the imported state also flagged.
     */
    private long mergeStates(long localState, long importedState) {
        ByteBuffer localBuffer = ByteBuffer.allocate(8).putLong(localState);
        ByteBuffer importedBuffer = ByteBuffer.allocate(8).putLong(importedState);
        for(int i = 0; i < AppCollectionKey.values().length; i++) {
            if(!isInstalledAccordingTo(localBuffer, i) && isInstalledAccordingTo(importedBuffer, i))
                setInstalledFlagIn(localBuffer, i);
        }

        return localBuffer.getLong(0);
    }

    private boolean isInstalledAccordingTo(ByteBuffer stateBuffer, int i) {
        return stateBuffer.get(i) == AppCollectionKey.values()[i].installedValue;
    }

    private void setInstalledFlagIn(ByteBuffer stateBuffer, int i) {
        stateBuffer.put(i, AppCollectionKey.values()[i].installedValue);
    }

    private long createStateWithSingleInstall(AppCollectionKey key) {
        return createInitialStateBuffer().put(key.ordinal(), key.installedValue).getLong(0);
    }

    /**
     * Returns a buffer set for application collection states
     */
    private ByteBuffer createInitialStateBuffer() {
        return ByteBuffer.allocate(8).put(GGAppCollectionDefinitions.APP_COLLECTION_INITIAL_STATE_ARRAY);
    }

    /**
     * Logs the name of each app that this app knows is installed
     *
     * @param state
     */
    private void logNewCollectionState(long state) {
        Logger.LogOut("Package " + context.getPackageName() + " has updated its collection awareness to:");

        ByteBuffer buffer = ByteBuffer.allocate(8).putLong(state);
        for(int i = 0; i < AppCollectionKey.values().length; i++) {
            if(isInstalledAccordingTo(buffer, i)) {
                Logger.LogOut("   " + AppCollectionKey.values()[i].packageName);
            }
        }
    }
}
