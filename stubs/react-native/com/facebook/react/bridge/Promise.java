package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Promise: settles the JS promise a ReactMethod returns.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, String message, Throwable throwable);
}
