// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
