package com.arthenica.ffmpegkit.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Stand-in for FFmpegKit's React Native module, which FFmpegKitReactNativePackage creates: the
 * module the host registers under its class name. Nothing in this app's native code calls it further.
 */
public class FFmpegKitReactNativeModule extends ReactContextBaseJavaModule {

    public FFmpegKitReactNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "FFmpegKitReactNativeModule";
    }
}
