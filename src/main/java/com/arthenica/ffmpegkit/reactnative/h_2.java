/*
 * Runnable that passes the stored k_2 callback to FFmpegKitConfig.s, then resolves the stored
 * promise with null; an exception from that call skips the resolve.
 */
package com.arthenica.ffmpegkit.reactnative;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.k_2;
import com.facebook.react.bridge.Promise;

public class h_2 implements Runnable {

    private final k_2 callback;
    private final Promise promise;

    public h_2(final k_2 newCallback, final Promise newPromise) {
        callback = newCallback;
        promise = newPromise;
    }

    @Override
    public void run() {
        FFmpegKitConfig.s(callback);

        promise.resolve(null);
    }
}
