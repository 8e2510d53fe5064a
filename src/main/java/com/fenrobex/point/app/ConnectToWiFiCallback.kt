/*
 * Network callback for one Wi-Fi connect request to a given SSID. Both outcomes cancel the connect
 * timeout and then settle the promise through the module's resolve-once and reject-once helpers,
 * which share the settled flag. Success keeps this callback on the module. Unavailability clears
 * both the stored callback and wifiConnector before rejecting with E_WIFI_UNAVAILABLE.
 */
package com.fenrobex.point.app

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import com.facebook.react.bridge.Promise
import java.util.concurrent.atomic.AtomicBoolean

class ConnectToWiFiCallback(
  private val ssid: String,
  private val module: RecPointModule,
  private val connectTimeoutRunnable: Runnable,
  private val settled: AtomicBoolean,
  private val promise: Promise,
  private val normalizedBssid: String?
) : ConnectivityManager.NetworkCallback() {
  override fun onAvailable(network: Network) {
    super.onAvailable(network)
    Log.i("RecPointModule", "connectToWiFi: onAvailable ssid=$ssid network=$network")
    module.emitNativeBridgeLog("WIFI", "native connectToWiFi onAvailable ssid=$ssid network=$network")
    // Storing the callback on the module keeps a reference to it after the request resolves.
    module.wifiNetworkCallback = this
    Log.i("RecPointModule", "connectToWiFi: WiFi连接成功 ssid=$ssid")
    module.emitNativeBridgeLog("WIFI", "native connectToWiFi success ssid=$ssid")
    // The timeout is removed before the promise is settled, on this path and in onUnavailable.
    module.mainHandler.removeCallbacks(connectTimeoutRunnable)
    module.connectToWiFiResolveOnce(settled, promise, true)
  }

  override fun onUnavailable() {
    super.onUnavailable()
    // normalizedBssid is only logged here; a null value is printed as "null".
    Log.e("RecPointModule", "connectToWiFi: onUnavailable ssid=$ssid normalizedBssid=${normalizedBssid ?: "null"}")
    module.emitNativeBridgeLog("ERROR", "native connectToWiFi onUnavailable ssid=$ssid normalizedBssid=${normalizedBssid ?: "null"}")
    module.wifiNetworkCallback = null
    module.wifiConnector = null
    module.mainHandler.removeCallbacks(connectTimeoutRunnable)
    module.connectToWiFiRejectOnce(settled, promise, "E_WIFI_UNAVAILABLE", "无法连接到设备热点")
  }

}
