/*
 * Logs the outcome of stopping Wi-Fi sync for one session. A failure is only logged as a warning
 * and never reaches any caller.
 */
package com.fenrobex.point.app

import android.util.Log
import com.rallero.ble.Callback
import com.rallero.ble.VoidResult

internal class RecPointStopSyncLogCallback(private val sessionId: Int) : Callback<VoidResult> {
    override fun onError(t: Throwable) {
        Log.w("RecPointModule", "停止 Wi-Fi 同步失败: sessionId=$sessionId msg=${t.message}", t)
    }

    override fun onSuccess(result: VoidResult) {
        Log.i("RecPointModule", "停止 Wi-Fi 同步成功: sessionId=$sessionId")
    }
}
