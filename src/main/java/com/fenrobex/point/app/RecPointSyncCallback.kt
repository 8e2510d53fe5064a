/*
 * Settles one attempt of a session file sync. attemptCompleted lets only the first onError or
 * onSuccess act. Comparing syncGenAtStart with module.bleSyncGeneration turns a cancelled or
 * superseded sync into E_SYNC_CANCELLED. A failed JL-device attempt not yet on the Jie compat path
 * may schedule one retry through module.startBleSync. Otherwise the in-flight flag is released,
 * and a non-empty received file for the session is finalized as a success or the failure is
 * reported. With a null promise, failures go out as a FileDownloadFailed event.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.rallero.ble.BleCmdManager
import com.rallero.ble.Callback
import com.rallero.ble.FileItem
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * 录音会话同传文件的回调：处理进度、成功收口，以及失败时的 Jie 兼容重试与落盘文件补救。
 */
internal class RecPointSyncCallback(
    private val attemptCompleted: AtomicBoolean,
    private val sourceTag: String,
    private val sessionId: Int,
    private val useJieCompat: Boolean,
    private val module: RecPointModule,
    private val syncStartedAt: Long,
    private val syncGenAtStart: Int,
    private val promise: Promise?,
    private val isJLDeviceForBleSync: Boolean,
    private val retriedWithJieCompat: AtomicBoolean,
    private val targetDir: File,
    private val lastAttemptProgressAt: AtomicLong,
    private val item: FileItem,
    private val manager: BleCmdManager,
    private val deviceType: String
) : Callback<File> {

    override fun onError(t: Throwable) {
        // The compareAndSet lets only the first callback of this attempt change state, so an error
        // after a success (or a repeat) only logs.
        if (!attemptCompleted.compareAndSet(false, true)) {
            Log.i(
                "RecPointModule",
                "[$sourceTag] 忽略已收口的 onError sessionId=$sessionId useJieCompat=$useJieCompat error=${t.message}"
            )
            return
        }
        // This is cleared on every first completion, before the generation check, so a stale
        // attempt also clears it.
        module.lastBleSyncPriorityCommand = null
        Log.e(
            "RecPointModule",
            "[$sourceTag] 同传失败 sessionId=$sessionId useJieCompat=$useJieCompat",
            t
        )
        Log.i(
            "RecPointModule",
            "[Perf][AutoTransfer][AndroidNative] stage=onError sessionId=$sessionId costMs=${System.currentTimeMillis() - syncStartedAt} thread=${Thread.currentThread().name} useJieCompat=$useJieCompat error=${t.message}"
        )
        // A changed generation means the sync was cancelled or replaced after this attempt began.
        // Here the flag is released and the promise rejected, with no retry and no disk fallback.
        if (syncGenAtStart != module.bleSyncGeneration.get()) {
            module.setBleSyncInFlight(
                false,
                "$sourceTag:onError sessionId=$sessionId"
            )
            Log.i(
                "RecPointModule",
                "[$sourceTag] 同传已取消或已被新任务取代，不按落盘文件补救 sessionId=$sessionId"
            )
            module.mainHandler.post {
                promise?.reject(
                    "E_SYNC_CANCELLED",
                    t.message ?: "同步已取消",
                    t
                )
            }
            return
        }

        // JL 设备统一同传失败时，按需自动切换 Jie 兼容路径重试一次
        if (isJLDeviceForBleSync && !useJieCompat) {
            // retriedWithJieCompat is also passed to the retry, so at most one retry happens. It
            // is set even when shouldRetryBleSyncWithJieCompat returns false, which sends this and
            // any later failure to the disk fallback.
            if (retriedWithJieCompat.compareAndSet(false, true)) {
                val shouldFallbackToJie = module.shouldRetryBleSyncWithJieCompat(t)
                if (shouldFallbackToJie) {
                    Log.w(
                        "RecPointModule",
                        "[$sourceTag] 统一同传失败，自动回退 syncFileForJieVersion 重试一次 sessionId=$sessionId"
                    )
                    // 下一次同传优先走 Jie 兼容路径
                    module.preferJieCompatBleSync = true
                    Log.i(
                        "RecPointModule",
                        "[Perf][AutoTransfer][AndroidNative] stage=retryJieCompatScheduled sessionId=$sessionId costMs=${System.currentTimeMillis() - syncStartedAt} sourceTag=$sourceTag thread=${Thread.currentThread().name} error=${t.message}"
                    )
                    // The retry runs 220 ms later and checks the generation again, because a
                    // cancel can land during the delay.
                    module.mainHandler.postDelayed({
                        if (syncGenAtStart != module.bleSyncGeneration.get()) {
                            Log.i(
                                "RecPointModule",
                                "[$sourceTag] 回退前检测到代际失效，取消 Jie 回退 sessionId=$sessionId"
                            )
                            return@postDelayed
                        }
                        Log.i(
                            "RecPointModule",
                            "[$sourceTag] 直接发起 Jie 兼容回退同传 sessionId=$sessionId"
                        )
                        Log.i(
                            "RecPointModule",
                            "[Perf][AutoTransfer][AndroidNative] stage=retryJieCompatStart sessionId=$sessionId costMs=${System.currentTimeMillis() - syncStartedAt} sourceTag=$sourceTag thread=${Thread.currentThread().name}"
                        )
                        // The retry reuses syncGenAtStart and syncStartedAt, so its generation
                        // checks and costMs values still refer to the first attempt.
                        module.startBleSync(
                            sourceTag,
                            sessionId,
                            item,
                            manager,
                            targetDir,
                            syncGenAtStart,
                            syncStartedAt,
                            deviceType,
                            promise,
                            isJLDeviceForBleSync,
                            retriedWithJieCompat,
                            true
                        )
                    }, 220L)
                    // This attempt leaves the in-flight flag set and the promise unsettled, since
                    // both were handed to startBleSync.
                    return
                }
            }
        }

        // 不再重试：结束同传占用，已有非空落盘文件则按成功处理，否则上报失败
        module.setBleSyncInFlight(
            false,
            "$sourceTag:onError sessionId=$sessionId"
        )
        // A transfer that errored may still have left a non-empty file for this session in
        // targetDir. If so, it goes through the same finalize step as a success.
        val fallbackTarget = module.findNonEmptyReceivedAudioForSession(targetDir, sessionId)
        if (fallbackTarget != null) {
            Log.w(
                "RecPointModule",
                "[$sourceTag] 同传报错但已存在非空文件 size=${fallbackTarget.length()} path=${fallbackTarget.absolutePath}，按成功处理 sessionId=$sessionId"
            )
            module.finalizeBleSyncedDiskFile(
                fallbackTarget,
                sessionId,
                sourceTag,
                promise
            )
            return
        }
        module.mainHandler.post {
            // Without a promise, the failure reaches JS only as a FileDownloadFailed event with
            // error and sessionId. With a promise, only the rejection below is sent.
            if (promise == null) {
                module.sendEvent("FileDownloadFailed", Arguments.createMap().apply {
                    putString("error", t.message ?: "未知错误")
                    putInt("sessionId", sessionId)
                })
            }
            Log.i(
                "RecPointModule",
                "[Perf][AutoTransfer][AndroidNative] stage=rejectToJS sessionId=$sessionId costMs=${System.currentTimeMillis() - syncStartedAt} sourceTag=$sourceTag thread=${Thread.currentThread().name} error=${t.message}"
            )
            promise?.reject(
                "E_SYNC_FILE_EXCEPTION",
                "同步文件异常: ${t.message}",
                t
            )
        }
    }

    override fun onProgress(progress: Int) {
        // Progress is dropped once the attempt has settled or its generation is stale. Otherwise
        // the time is stored in lastAttemptProgressAt, which the creator of this callback shares,
        // before the event is sent.
        if (attemptCompleted.get() || syncGenAtStart != module.bleSyncGeneration.get()) {
            return
        }
        lastAttemptProgressAt.set(System.currentTimeMillis())
        module.sendProgressEvent(progress, sessionId)
    }

    override fun onSuccess(result: File) {
        // Same single-settle guard as onError, so a late success after an error does nothing.
        if (!attemptCompleted.compareAndSet(false, true)) {
            Log.i(
                "RecPointModule",
                "[$sourceTag] 忽略已收口的 onSuccess sessionId=$sessionId useJieCompat=$useJieCompat"
            )
            return
        }
        module.lastBleSyncPriorityCommand = null
        // 记住本次成功所用的同传路径
        module.preferJieCompatBleSync = useJieCompat
        // The preferred path and the in-flight flag are updated before the generation check below.
        // A stale success changes them too, skips finalizing and rejects with E_SYNC_CANCELLED.
        module.setBleSyncInFlight(
            false,
            "$sourceTag:onSuccess sessionId=$sessionId"
        )
        val outputFile = result
        Log.i(
            "RecPointModule",
            "[$sourceTag] 同传返回值 onSuccess sessionId=$sessionId useJieCompat=$useJieCompat preferJieCompatBleSync=${module.preferJieCompatBleSync} path=${outputFile.absolutePath} exists=${outputFile.exists()} size=${outputFile.length()}"
        )
        Log.i(
            "RecPointModule",
            "[Perf][AutoTransfer][AndroidNative] stage=onSuccess sessionId=$sessionId costMs=${System.currentTimeMillis() - syncStartedAt} thread=${Thread.currentThread().name} fileSize=${outputFile.length()} useJieCompat=$useJieCompat"
        )
        if (syncGenAtStart != module.bleSyncGeneration.get()) {
            Log.d(
                "RecPointModule",
                "[$sourceTag] 忽略已过期的 onSuccess sessionId=$sessionId genStart=$syncGenAtStart genNow=${module.bleSyncGeneration.get()}"
            )
            module.mainHandler.post {
                promise?.reject(
                    "E_SYNC_CANCELLED",
                    "同步已取消"
                )
            }
            return
        }
        // The same finalize step is used by the disk fallback in onError, so both paths settle the
        // promise the same way.
        module.finalizeBleSyncedDiskFile(
            outputFile,
            sessionId,
            sourceTag,
            promise
        )
    }
}
