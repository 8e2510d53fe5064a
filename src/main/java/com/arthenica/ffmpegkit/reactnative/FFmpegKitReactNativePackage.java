/*
 * Registers the ffmpeg-kit bridge with React Native: the package supplies exactly one native
 * module, built from the given React context, and no view managers.
 */
package com.arthenica.ffmpegkit.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class FFmpegKitReactNativePackage implements ReactPackage {
    @Override
    public List createNativeModules(final ReactApplicationContext reactContext) {
        return Collections.singletonList(new FFmpegKitReactNativeModule(reactContext));
    }

    @Override
    public List createViewManagers(final ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
