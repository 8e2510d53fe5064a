package com.yc.nadalsdk.log;

import android.util.Log;

/**
 * SDK 日志，写到 android.util.Log，默认 tag 为 "nadalsdk"
 */
public class LogUtils {
    public static final String TAG = "nadalsdk";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * 监听未设置时的提示
     */
    public static void initializeLog(String msg) {
        w(TAG, msg);
    }
}
