package com.google.firebase.perf.network;

import java.net.URLConnection;

/** Stand-in for Firebase Performance Monitoring (not served by any registry): hands the connection back unmeasured. */
public class FirebasePerfUrlConnection {

    /**
     * Firebase wraps HTTP connections; this returns the same object.
     */
    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
