/*
 * Settles a React Native promise from the outcome of a hotspot Wi-Fi connect attempt. A failure is
 * logged and rejects the promise only if the shared settled flag was still false. A success hands
 * the same flag and promise to the module's resolveWifiConnected.
 */
package com.fenrobex.point.app

import com.facebook.react.bridge.Promise
import wificonnect.WifiConnectError
import wificonnect.WifiConnectListener
import java.util.concurrent.atomic.AtomicBoolean

class ConnectToWifiCallback(
    private val module: YcyBridgeModule,
    private val targetSsid: String,
    private val settled: AtomicBoolean,
    private val promise: Promise
) : WifiConnectListener {
    override fun failed(errorCode: WifiConnectError) {
        module.compatLog("[wifi] connect phone hotspot failed ssid=$targetSsid error=${errorCode.name}")
        if (settled.compareAndSet(false, true)) {
            promise.reject("E_WIFI_CONNECT_FAILED", "连接 YCY 设备热点失败: ${errorCode.name}")
        }
    }

    override fun success() {
        module.resolveWifiConnected(targetSsid, settled, promise)
    }
}
