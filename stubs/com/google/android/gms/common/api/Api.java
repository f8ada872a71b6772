// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.common.api;

/** An API that a client is built with. */
public class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
