// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
