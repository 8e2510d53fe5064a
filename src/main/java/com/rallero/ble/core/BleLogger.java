/*
 * Routes every logging call through one process-wide volatile flag, so a toggle from any thread
 * applies to the next call. While the flag is off, messages are dropped rather than buffered.
 */
package com.rallero.ble.core;

import android.util.Log;

/**
 * BLE 库日志；默认关闭，setLoggingEnabled(true) 后输出到 android.util.Log。
 */
public final class BleLogger {

    /**
     * The flag starts false, so logging stays silent until it is enabled.
     */
    private static volatile boolean sLoggingEnabled;

    private BleLogger() {
    }

    public static boolean isLoggingEnabled() {
        return sLoggingEnabled;
    }

    public static void setLoggingEnabled(boolean enabled) {
        sLoggingEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (sLoggingEnabled) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sLoggingEnabled) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sLoggingEnabled) Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLoggingEnabled) Log.e(tag, msg, tr);
    }
}
