/*
 * Receives progress and the final result of a Wi-Fi file sync, whether the first attempt or a
 * retry, and turns them into events and a single promise outcome. Each callback first checks that
 * its session and generation are still current and does nothing otherwise. Progress sets the
 * shared hasProgress flag and is forwarded as an event. Success or failure cancels the pending
 * noProgressRunnable and then posts resolveWifiSyncOnce or rejectWifiSyncOnce on the main handler,
 * passing the shared settled flag.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback
import com.rallero.ble.FileItem
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/** [RecPointModule] `wifiSyncFile` 初始 `syncFile` 或重试的回调。 */
internal class RecPointModuleWifiSyncSyncCallback(
    private val module: RecPointModule,
    private val item: FileItem,
    private val syncGeneration: Int,
    private val noProgressRunnable: Runnable,
    private val settled: AtomicBoolean,
    private val promise: Promise,
    private val hasProgress: AtomicBoolean
) : Callback<File> {

    override fun onProgress(progress: Int) {
        if (!module.isWifiSyncGenerationCurrent(item.sessionId, syncGeneration)) return
        // hasProgress is shared with the code that built this callback, and any reported value
        // sets it, including 0.
        hasProgress.set(true)
        module.sendProgressEvent(progress, item.sessionId)
    }

    override fun onSuccess(result: File) {
        if (!module.isWifiSyncGenerationCurrent(item.sessionId, syncGeneration)) {
            Log.i("RecPointModule", "wifiSyncFile: 丢弃过期成功回调 sessionId=${item.sessionId} gen=$syncGeneration")
            return
        }
        // Cancelling the pending no-progress check first keeps it from firing after the transfer
        // has already finished.
        module.mainHandler.removeCallbacks(noProgressRunnable)
        Log.i("RecPointModule", "manager.syncFile onSuccess rawResult=$result")
        Log.i(
            "RecPointModule",
            "Wi-Fi 同步返回值 onSuccess: sessionId=${item.sessionId} path=${result.absolutePath} exists=${result.exists()} size=${result.length()}"
        )
        // Settling runs on the main handler, not on the callback's thread, and uses the settled
        // flag that retries share.
        module.mainHandler.post {
            module.resolveWifiSyncOnce(
                settled,
                item,
                promise,
                result.absolutePath
            )
        }
    }

    override fun onError(t: Throwable) {
        if (!module.isWifiSyncGenerationCurrent(item.sessionId, syncGeneration)) {
            Log.i(
                "RecPointModule",
                "wifiSyncFile: 丢弃过期失败回调 sessionId=${item.sessionId} gen=$syncGeneration msg=${t.message}"
            )
            return
        }
        // As in onSuccess, the no-progress check is cancelled before the failure is reported.
        module.mainHandler.removeCallbacks(noProgressRunnable)
        Log.e("RecPointModule", "Wi-Fi 同步文件失败: ${t.message}")
        // If the throwable has no message, the string template inserts the text null.
        module.mainHandler.post {
            module.rejectWifiSyncOnce(
                settled,
                item,
                promise,
                "E_WIFI_SYNC_FAILED",
                "Wi-Fi同步文件失败: ${t.message}",
                t
            )
        }
    }
}
