/*
 * Final step of enabling Wi-Fi mode. Both outcomes remove the timeout and clear
 * isEnableWiFiModeInProgress before settling the promise. Success also sets
 * isDeviceWiFiModeEnabled and resolves with the wifiMac passed in, since the VoidResult carries no
 * data.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback
import com.rallero.ble.VoidResult

/**
 * Wi-Fi模式设置回调
 */
class SetWifiModeCallback(
  private val module: RecPointModule,
  private val timeoutRunnable: Runnable,
  private val wifiMac: String,
  private val promise: Promise
) : Callback<VoidResult> {
  override fun onError(t: Throwable) {
    module.mainHandler.removeCallbacks(timeoutRunnable)
    // The in-progress flag is cleared on failure too, so it does not stay set after this step
    // ends.
    module.isEnableWiFiModeInProgress = false
    Log.e("RecPointModule", "enableWiFiMode: setWifiMode 失败", t)
    promise.reject("E_WIFI_MODE_FAILED", "启用Wi-Fi模式失败: ${t.message}", t)
  }

  override fun onSuccess(result: VoidResult) {
    module.mainHandler.removeCallbacks(timeoutRunnable)
    module.isEnableWiFiModeInProgress = false
    Log.i("RecPointModule", "enableWiFiMode: setWifiMode 成功, 返回 wifiMac=$wifiMac")
    module.isDeviceWiFiModeEnabled = true
    promise.resolve(wifiMac)
  }
}
