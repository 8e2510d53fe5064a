/*
 * Runnable that passes the stored callback to FFmpegKitConfig.r and then resolves the stored
 * promise with null; if that call throws, resolve is never reached.
 */
package com.arthenica.ffmpegkit.reactnative;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.facebook.react.bridge.Promise;

public class g_2 implements Runnable {
    private final com.arthenica.ffmpegkit.h_2 callback;
    private final Promise promise;

    public g_2(final com.arthenica.ffmpegkit.h_2 newCallback, final Promise newPromise) {
        callback = newCallback;
        promise = newPromise;
    }

    @Override
    public void run() {
        FFmpegKitConfig.r(callback);

        promise.resolve(null);
    }
}
