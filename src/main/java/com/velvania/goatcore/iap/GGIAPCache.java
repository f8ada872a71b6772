/*
 * Keeps a per-product unlock flag in private shared preferences. Each product id maps to a
 * preference key and an expected int, both built from String.hashCode of the id joined with a
 * different fixed suffix. A product counts as unlocked only when the stored int equals that
 * expected value.
 */
package com.velvania.goatcore.iap;

import android.content.Context;
import android.content.SharedPreferences;

public class GGIAPCache {

    private static final String CACHE_FILE = "ggcf";
    private SharedPreferences cache;
    private static final String ID_SALT = "cvbkjnersfdjw";
    private static final String UNLOCK_CODE_SALT = "jutysfpioawrkjhsg";
    private static final int LOCKED_VALUE = 0;

    public GGIAPCache(Context context) {
        cache = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns what commit returns, so false means the write did not reach storage.
     */
    public boolean setUnlocked(String iapID, boolean b) {
        UnlockHash hash = new UnlockHash(iapID);
        if (b)
            return cache.edit().putInt(hash.key, hash.value).commit();
        return cache.edit().putInt(hash.key, LOCKED_VALUE).commit();
    }

    public boolean isUnlocked(String iapID) {
        UnlockHash hash = new UnlockHash(iapID);
        int target = cache.getInt(hash.key, LOCKED_VALUE); // Presume locked if not present
        return target == hash.value;
    }

    private class UnlockHash {

        public String key;
        public int value;

        public UnlockHash(String id) {
            key = "" + (id + ID_SALT).hashCode();
            value = (id + UNLOCK_CODE_SALT).hashCode();
        }
    }
}
