/*
 * First step of enabling Wi-Fi mode, run on the getGeneralInfo result. Success reads wifi_mac,
 * formats it and passes it, with the same timeout runnable and promise, to setWifiModeWithResult.
 * Failure cancels the timeout, clears isEnableWiFiModeInProgress and rejects.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Promise
import com.rallero.ble.BleCmdManager
import com.rallero.ble.Callback
import com.rallero.ble.core.Utils

/**
 * 启用Wi-Fi模式时 getGeneralInfo 的回调
 * 成功后取出 wifi_mac 并调用 setWifiModeWithResult；失败则取消超时并拒绝
 */
class EnableWiFiModeCallback(
  private val manager: BleCmdManager,
  private val module: RecPointModule,
  private val timeoutRunnable: Runnable,
  private val promise: Promise
) : Callback<Map<String, Any>> {
  override fun onError(t: Throwable) {
    module.mainHandler.removeCallbacks(timeoutRunnable)
    module.isEnableWiFiModeInProgress = false
    Log.e("RecPointModule", "enableWiFiMode: getGeneralInfo 失败", t)
    promise.reject("E_GET_GENERAL_INFO_FAILED", "获取通用信息失败: ${t.message}", t)
  }

  override fun onSuccess(result: Map<String, Any>) {
    // If wifi_mac is missing or not a String, an empty string is passed to the formatter.
    val wifiMac = Utils.formatMacAddress(result["wifi_mac"] as? String ?: "")
    Log.i("RecPointModule", "enableWiFiMode: getGeneralInfo 成功, wifi_mac=$wifiMac")
    // The timeout is not removed here, so it still covers the next step.
    module.setWifiModeWithResult(manager, module, timeoutRunnable, promise, wifiMac)
  }
}
