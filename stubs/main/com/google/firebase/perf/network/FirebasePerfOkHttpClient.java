package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

/** Stand-in for Firebase Performance Monitoring (not served by any registry): enqueues the call unmeasured. */
public class FirebasePerfOkHttpClient {

    /**
     * Unlike Firebase, the callback is passed through unwrapped.
     */
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
