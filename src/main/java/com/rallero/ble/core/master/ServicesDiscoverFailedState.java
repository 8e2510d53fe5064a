/*
 * Dead-end stage after failed discovery: config, connect and discovery only log warnings, so here
 * only the inherited disconnect leaves it.
 */
package com.rallero.ble.core.master;

import com.rallero.ble.core.BleLogger;

class ServicesDiscoverFailedState extends State {

    private static final String TAG = "BleMaster";

    @Override
    void handleConfig() {
        BleLogger.w(TAG, "ServicesDiscoverFailedState can not handleConfig");
    }

    @Override
    void handleConnect() {
        BleLogger.w(TAG, "ServicesDiscoverFailedState can not handleConnect");
    }

    @Override
    void handleDiscoverServices() {
        BleLogger.w(TAG, "ServicesDiscoverFailedState can not handleDiscoverServices");
    }

}
