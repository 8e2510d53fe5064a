/*
 * Reported as CONFIG_FAILED through the fallback branch of BleMaster's state mapping. It overrides
 * three request handlers so that each only logs a warning and changes no state; all other handlers
 * keep the base State behaviour.
 */
package com.rallero.ble.core.master;

import com.rallero.ble.core.BleLogger;

/**
 * 配置失败状态；不处理 config / connect / discoverServices 请求。
 */
class ConfigFailedState extends State {
    private static final String TAG = "BleMaster";

    @Override
    void handleConfig() {
        BleLogger.w(TAG, "ConfigFailedState can not handleConfig");
    }

    @Override
    void handleConnect() {
        BleLogger.w(TAG, "ConfigFailedState can not handleConnect");
    }

    @Override
    void handleDiscoverServices() {
        BleLogger.w(TAG, "ConfigFailedState can not handleDiscoverServices");
    }
}
