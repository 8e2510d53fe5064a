/*
 * Shared feature-bit groups in five slots, all zero until the connection layer writes them.
 */
package com.yc.nadalsdk.ble.open;

/**
 * 设备功能位：functions[n] 为第 n 组功能位（由连接层写入），isHasFunction_n 判断某一位是否支持
 */
public class DeviceModeJX {
    public static final int[] functions = new int[5];

    public static boolean isHasFunction_2(int bit) {
        // True only when every bit of the mask is set: mask 6 against group value 4 gives false.
        return (functions[2] & bit) == bit;
    }

    public static boolean isHasFunction_3(int bit) {
        return (functions[3] & bit) == bit;
    }

    public static boolean isHasFunction_4(int bit) {
        return (functions[4] & bit) == bit;
    }
}
