/*
 * Network callback that only logs when a Wi-Fi network is lost; it changes no state and settles
 * nothing.
 */
package com.fenrobex.point.app

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log

class DisableWiFiNetworkCallback : ConnectivityManager.NetworkCallback() {
    override fun onLost(network: Network) {
        super.onLost(network)
        Log.i("RecPointModule", "WiFi连接已断开")
    }
}
