package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/** Stand-in for React Native's DeviceEventManagerModule: its JS-side event emitter. */
public class DeviceEventManagerModule {

    /** Emits an event to JS listeners of DeviceEventEmitter. */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
