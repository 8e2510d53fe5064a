/*
 * Follows a requested direct Wi-Fi network for one target SSID and ties it to the bridge module.
 * When the network appears, this callback is stored on the module, the whole process is bound to
 * the network, snapshots are logged before and after, and onConnected runs. Losing the network
 * clears the module's reference only if it still points here. Unavailability releases the network,
 * then either hands over to onTimeout or rejects the promise, guarded by the shared settled flag.
 */
package com.fenrobex.point.app

import android.net.ConnectivityManager
import android.net.Network
import com.facebook.react.bridge.Promise
import java.util.concurrent.atomic.AtomicBoolean

class DirectWifiNetworkCallback(
    private val module: YcyBridgeModule,
    private val targetSsid: String,
    private val reason: String,
    private val connectivityManager: ConnectivityManager,
    private val onConnected: () -> Unit,
    private val onTimeout: (() -> Unit)?,
    private val settled: AtomicBoolean,
    private val promise: Promise
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        module.compatLog("[wifi] direct network available ssid=$targetSsid reason=$reason")
        module.ycyDirectWifiNetworkCallback = this
        module.logActiveWifiSnapshot("direct_available_before_bind:$reason", targetSsid, network)
        try {
            // A bind failure is only logged, so onConnected still runs even though process traffic
            // may not route over this network.
            connectivityManager.bindProcessToNetwork(network)
            module.compatLog("[wifi] direct network bound ssid=$targetSsid")
        } catch (e: Exception) {
            module.compatLog("[wifi] direct network bind failed ssid=$targetSsid message=${e.message}")
        }
        module.logActiveWifiSnapshot("direct_available_after_bind:$reason", targetSsid, network)
        onConnected()
    }

    override fun onLost(network: Network) {
        module.compatLog("[wifi] direct network lost ssid=$targetSsid reason=$reason")
        // The identity check keeps this callback's loss from clearing a different callback that
        // has since replaced it on the module.
        if (module.ycyDirectWifiNetworkCallback === this) {
            module.ycyDirectWifiNetworkCallback = null
        }
    }

    override fun onUnavailable() {
        module.compatLog("[wifi] direct network unavailable ssid=$targetSsid reason=$reason")
        module.releaseYcyDirectWifiNetwork("direct_unavailable")
        // While unsettled, a provided onTimeout takes over and no rejection happens here;
        // otherwise compareAndSet lets only one path reject.
        onTimeout?.let {
            if (!settled.get()) {
                it.invoke()
                return
            }
        }
        if (settled.compareAndSet(false, true)) {
            promise.reject("E_WIFI_CONNECT_FAILED", "连接 YCY 设备热点失败: DIRECT_UNAVAILABLE")
        }
    }
}
