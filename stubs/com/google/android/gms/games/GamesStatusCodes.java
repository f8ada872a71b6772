// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
}
