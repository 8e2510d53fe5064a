/*
 * Maps a Wi-Fi stop-sync request onto a JS promise. A failure logs the message and rejects with
 * E_WIFI_STOP_SYNC_FAILED, and success resolves with null.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback
import com.rallero.ble.VoidResult

internal class RecPointWifiStopSyncCallback(private val promise: Promise) : Callback<VoidResult> {

    override fun onError(t: Throwable) {
        // The throwable is not passed to this log, so the stack trace travels only with the
        // rejection below.
        Log.e("RecPointModule", "Wi-Fi 停止同步失败: ${t.message}")
        promise.reject(
            "E_WIFI_STOP_SYNC_FAILED",
            "Wi-Fi停止同步失败: ${t.message}",
            t
        )
    }

    override fun onSuccess(result: VoidResult) {
        Log.i("RecPointModule", "Wi-Fi 停止同步成功")
        promise.resolve(null)
    }
}
