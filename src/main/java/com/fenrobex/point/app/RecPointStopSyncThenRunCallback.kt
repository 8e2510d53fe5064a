/*
 * Runs the follow-up step after a preliminary stop-sync request, whatever that request's result.
 * Both outcomes log and then pass the same continued flag, sourceTag, module and onDone to
 * module.continueBleSyncOnce. Only the reason text differs, so a failed stop never blocks the
 * follow-up.
 */
package com.fenrobex.point.app

import android.util.Log
import com.rallero.ble.Callback
import com.rallero.ble.VoidResult
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 前置停止同步的回调：成功与失败都继续执行后续操作，由 [continued] 保证只继续一次。
 */
internal class RecPointStopSyncThenRunCallback(
    private val sourceTag: String,
    private val continued: AtomicBoolean,
    private val module: RecPointModule,
    private val onDone: () -> Unit
) : Callback<VoidResult> {
    override fun onError(t: Throwable) {
        Log.w("RecPointModule", "[$sourceTag] 前置停止同步失败，仍继续: ${t.message}", t)
        module.continueBleSyncOnce(
            continued,
            sourceTag,
            module,
            onDone,
            "stopSync 回调失败"
        )
    }

    override fun onSuccess(result: VoidResult) {
        Log.i("RecPointModule", "[$sourceTag] 前置停止同步成功")
        module.continueBleSyncOnce(
            continued,
            sourceTag,
            module,
            onDone,
            "stopSync 回调成功"
        )
    }
}
