/*
 * Reacts to the result of stopping a Wi-Fi file transfer that stalled without progress by
 * scheduling another sync attempt. Success and failure differ only in logging: a callback from an
 * outdated sync generation is dropped, otherwise doWifiSync is posted on the module's main handler
 * after retryDelayMs with isRetry set. Every constructor argument is passed on unchanged, so the
 * retry shares its settled flag and promise with the attempt it replaces.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback
import com.rallero.ble.FileItem
import com.rallero.ble.VoidResult
import com.rallero.ble.WsCmdManager
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/** [RecPointModule] `wifiSyncFile` 超时无进度后 `stopSync` 的回调。 */
internal class RecPointModuleWifiSyncNoProgressCallback(
    private val module: RecPointModule,
    private val item: FileItem,
    private val syncGeneration: Int,
    private val retryDelayMs: Long,
    private val noProgressMs: Long,
    private val manager: WsCmdManager,
    private val effectiveToken: String,
    private val targetDir: File,
    private val isJLDevice: Boolean,
    private val settled: AtomicBoolean,
    private val promise: Promise
) : Callback<VoidResult> {

    override fun onSuccess(result: VoidResult) {
        // A stop result whose session and generation are no longer current must not start a new
        // attempt for a request that has already been superseded.
        if (!module.isWifiSyncGenerationCurrent(item.sessionId, syncGeneration)) {
            Log.d("RecPointModule", "wifiSyncFile: 忽略过期 stopSync 成功回调 sessionId=${item.sessionId} gen=$syncGeneration")
            return
        }
        Log.i("RecPointModule", "已停止无响应传输，开始重试: sessionId=${item.sessionId}")
        // The retry waits retryDelayMs; with 2000 it starts two seconds after the stop result
        // arrives, on the thread behind mainHandler.
        module.mainHandler.postDelayed({
            module.doWifiSync(
                noProgressMs,
                manager,
                effectiveToken,
                item,
                targetDir,
                isJLDevice,
                syncGeneration,
                settled,
                retryDelayMs,
                promise,
                isRetry = true
            )
        }, retryDelayMs)
    }

    override fun onError(t: Throwable) {
        if (!module.isWifiSyncGenerationCurrent(item.sessionId, syncGeneration)) {
            Log.d("RecPointModule", "wifiSyncFile: 忽略过期 stopSync 失败回调 sessionId=${item.sessionId} gen=$syncGeneration")
            return
        }
        // A failed stop does not end the request; it falls through to the same delayed retry as a
        // successful stop.
        Log.w(
            "RecPointModule",
            "停止无响应传输失败(设备可能无响应)，仍继续重试: ${t.message}"
        )
        module.mainHandler.postDelayed({
            module.doWifiSync(
                noProgressMs,
                manager,
                effectiveToken,
                item,
                targetDir,
                isJLDevice,
                syncGeneration,
                settled,
                retryDelayMs,
                promise,
                isRetry = true
            )
        }, retryDelayMs)
    }
}
