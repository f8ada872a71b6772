// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.common.api;

/** An OAuth scope that a client asks for. */
public class Scope {
    public final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
