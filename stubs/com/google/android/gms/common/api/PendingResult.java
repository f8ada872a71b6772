// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result that is answered later on the main looper, never inside the call that asked for it. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
