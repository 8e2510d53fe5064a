/*
 * Maps a stop-sync call onto a JS promise. A failure rejects with E_STOP_SYNC_FAILED and carries
 * the cause, and success resolves with null. The promise is settled on whatever thread runs the
 * callback.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback
import com.rallero.ble.VoidResult

internal class RecPointStopSyncPromiseCallback(private val promise: Promise) : Callback<VoidResult> {
    override fun onError(t: Throwable) {
        Log.e("RecPointModule", "停止同步失败: ${t.message}", t)
        promise.reject("E_STOP_SYNC_FAILED", "停止同步失败: ${t.message}", t)
    }

    override fun onSuccess(result: VoidResult) {
        Log.i("RecPointModule", "停止同步成功")
        promise.resolve(null)
    }
}
