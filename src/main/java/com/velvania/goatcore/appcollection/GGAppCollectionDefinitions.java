package com.velvania.goatcore.appcollection;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Change these to your specific collection of package names
 *
 * Installed values are stored as single bytes, so they must fit in a signed byte (up to 127).
 */
public class GGAppCollectionDefinitions {

    public static final String APP_COLLECTION_FILE_NAME = "astate";
    public static final String APP_COLLECTION_FIELD_NAME = "a";
    public static final byte[] APP_COLLECTION_INITIAL_STATE_ARRAY = { '"', '?', '{', 'A', 0x17, '9', '6', 'G' };
    public static long APP_COLLECTION_INITIAL_STATE;

    public static HashMap<String, AppCollectionKey> map;

    static {
        APP_COLLECTION_INITIAL_STATE = ByteBuffer.allocate(8).put(APP_COLLECTION_INITIAL_STATE_ARRAY).getLong(0);
        map = new HashMap<>();

        map.put(AppCollectionKey.HEIST.packageName, AppCollectionKey.HEIST);
        map.put(AppCollectionKey.MMO.packageName, AppCollectionKey.MMO);
        map.put(AppCollectionKey.SPACE.packageName, AppCollectionKey.SPACE);
        map.put(AppCollectionKey.VANILLA.packageName, AppCollectionKey.VANILLA);
        map.put(AppCollectionKey.ZOMBIE.packageName, AppCollectionKey.ZOMBIE);

        map.put(AppCollectionKey.TESTING.packageName, AppCollectionKey.TESTING);
    }

    // The ordinal of each key is the byte index of its flag in the state
    public enum AppCollectionKey {

        ZOMBIE("com.velvania.goatsimulator.goatz", 49),
        MMO("com.velvania.goatsimulator.mmo", 57),
        HEIST("com.velvania.goatsimulator.payday", 81),
        VANILLA("com.velvania.goatsimulator", 5),
        SPACE("com.velvania.goatsimulator.wasteofspace", 8),
        TESTING("com.velvania.goatsimulator.testing", 100);

        public final String packageName;
        public final byte installedValue;
        AppCollectionKey(String packageName, int installedValue){ this.packageName = packageName; this.installedValue = (byte)installedValue; }
    }
}
