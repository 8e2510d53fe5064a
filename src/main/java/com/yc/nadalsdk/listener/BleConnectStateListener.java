package com.yc.nadalsdk.listener;

/**
 * 蓝牙连接状态，state 取值同 {@link SppConnectStateListener}
 */
public interface BleConnectStateListener {
    void onConnecteStateChange(int state);
}
