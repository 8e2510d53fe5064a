/*
 * Receives one asynchronous outcome as onSuccess or onError; onProgress has an empty default, so
 * implementers may skip it.
 */
package com.rallero.ble;

public interface Callback<T> {
    void onSuccess(T result);
    void onError(Throwable t);
    default void onProgress(int progress) {
    }
}
