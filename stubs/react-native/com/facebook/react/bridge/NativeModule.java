package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule: a module the host registers under its name.
 */
public interface NativeModule {
    String getName();

    void invalidate();
}
