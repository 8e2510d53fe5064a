package com.fenrobex.point.app

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.Callback
import com.rallero.ble.FileItem
import com.rallero.ble.VoidResult
import com.rallero.ble.core.command.PriorityCommand
import java.io.File
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

@ReactModule(name = "RecPointModule")
open class RecPointModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Timeout checks are posted to the main looper, so they run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val bleSyncGeneration = AtomicInteger(0)
    /**
     * This is the idle time, measured from lastProgressAt, after which a sync is treated as stuck.
     */
    private val BLE_SYNC_NO_PROGRESS_TIMEOUT_MS = 30_000L

    @Volatile
    private var lastBleSyncPriorityCommand: PriorityCommand? = null

// 同传任务取消强引用：仅用于显式取消
    @Volatile
    private var activeBleRtasrPriorityCommand: PriorityCommand? = null

// 本轮同传 BLE 音频 -> PCM -> RTASR 的流式组件
    @Volatile
    private var activeBleRtasrDecoder: BleRtasrAudioDecoder? = null

    @Volatile
    private var activeBleRtasrPcmStreamer: BleRtasrPcmStreamer? = null

// 当前正在进行 BLE -> RTASR 流式转写的会话
    @Volatile
    private var activeBleRtasrStreamSessionId: Int? = null

    private interface BleRtasrAudioDecoder {
        fun writeAudioStream(data: ByteArray)
        fun stop(
            reason: String,
        )
    }

    // 单次 BLE 同传尝试；useJieCompat 为 true 时走 Jie 兼容接口
    private fun startBleSync(
        sourceTag: String,
        sessionId: Int,
        item: FileItem,
        manager: BleCmdManager,
        outputDir: File,
        generation: Int,
        startedAt: Long,
        deviceType: String,
        promise: Promise?,
        allowJieCompatRetry: Boolean,
        jieCompatRetryStarted: AtomicBoolean,
        useJieCompat: Boolean,
    ) {
        val attemptStartedAt = System.currentTimeMillis()
        val finished = AtomicBoolean(false)
        val lastProgressAt = AtomicLong(attemptStartedAt)
        val isAppStartRecording = sourceTag == "AppStartRecording"
        val noProgressTimeoutEnabled = !isAppStartRecording
        // The runnable is declared lateinit so it can post itself again from inside its own body.
        lateinit var noProgressTimeoutRunnable: Runnable
        noProgressTimeoutRunnable = Runnable {
            // A generation different from bleSyncGeneration means a newer sync has started, so
            // this runnable neither reschedules nor reports.
            if (noProgressTimeoutEnabled && !finished.get() && generation == bleSyncGeneration.get()) {
                val now = System.currentTimeMillis()
                val idleMs = now - lastProgressAt.get()
                // The check is rescheduled for the time left, with a floor of 1000 ms. For
                // example, with 12000 ms idle it checks again after 18000 ms; with 29500 ms idle
                // it checks after 1000 ms.
                if (idleMs < BLE_SYNC_NO_PROGRESS_TIMEOUT_MS) {
                    // 仍有进度，按剩余时间重新排期检查
                    mainHandler.postDelayed(
                        noProgressTimeoutRunnable,
                        (BLE_SYNC_NO_PROGRESS_TIMEOUT_MS - idleMs).coerceAtLeast(1000L),
                    )
                    return@Runnable
                }
                // Only one of timeout, onError or onSuccess wins this compareAndSet, so the
                // promise is settled or the event is sent at most once per attempt.
                if (finished.compareAndSet(false, true)) {
                    setBleSyncInFlight(false, "$sourceTag:noProgressTimeout sessionId=$sessionId")
                    cancelCurrentBleSyncPriorityCommand("$sourceTag:noProgressTimeout")
                    Log.w(
                        "RecPointModule",
                        "[$sourceTag] BLE 同传无进度超时 sessionId=$sessionId useJieCompat=$useJieCompat idleMs=$idleMs",
                    )
                    Log.i(
                        "RecPointModule",
                        "[Perf][AutoTransfer][AndroidNative] stage=noProgressTimeout sessionId=$sessionId costMs=${now - startedAt} attemptCostMs=${now - attemptStartedAt} idleMs=$idleMs sourceTag=$sourceTag thread=${Thread.currentThread().name} useJieCompat=$useJieCompat deviceType=$deviceType",
                    )
                    // After a timeout or error, a non-empty received file for this session is
                    // still finalized as a success instead of a failure.
                    val existingFile = findNonEmptyReceivedAudioForSession(outputDir, sessionId)
                    if (existingFile != null) {
                        Log.w(
                            "RecPointModule",
                            "[$sourceTag] 无进度超时但已存在非空文件 size=${existingFile.length()} path=${existingFile.absolutePath}，按成功处理 sessionId=$sessionId",
                        )
                        finalizeBleSyncedDiskFile(existingFile, sessionId, sourceTag, promise)
                        return@Runnable
                    }
                    val error = TimeoutException("BLE sync no progress timeout after ${BLE_SYNC_NO_PROGRESS_TIMEOUT_MS}ms")
                    // Callers without a promise get a FileDownloadFailed event instead of a
                    // rejection.
                    if (promise == null) {
                        val eventBody = Arguments.createMap().apply {
                            putString("error", error.message ?: "BLE sync no progress timeout")
                            putInt("sessionId", sessionId)
                        }
                        sendEvent("FileDownloadFailed", eventBody)
                    }
                    promise?.reject("E_SYNC_FILE_TIMEOUT", "同步文件超时: ${error.message}", error)
                }
            }
        }
        // AppStartRecording gets no timeout at all, so this attempt ends only through a callback
        // or a new generation.
        if (!isAppStartRecording) {
            mainHandler.postDelayed(noProgressTimeoutRunnable, BLE_SYNC_NO_PROGRESS_TIMEOUT_MS)
        } else {
            Log.i(
                "RecPointModule",
                "[$sourceTag] 关闭无进度超时保护，等待录音停止时由 stopRecording 收口 sessionId=$sessionId",
            )
        }
        val syncCallback = object : Callback<File> {
            override fun onError(t: Throwable) {
                // The compareAndSet runs before the generation check. A stale callback still marks
                // this attempt finished, so a later timeout or callback for it cannot finalize or
                // reject.
                if (!finished.compareAndSet(false, true) || generation != bleSyncGeneration.get()) return
                Log.w(
                    "RecPointModule",
                    "[$sourceTag] BLE 同传失败 sessionId=$sessionId useJieCompat=$useJieCompat costMs=${System.currentTimeMillis() - startedAt}",
                    t,
                )
                // 统一路径失败时回退到 Jie 兼容接口重试一次
                if (!useJieCompat && allowJieCompatRetry && jieCompatRetryStarted.compareAndSet(false, true)) {
                    startBleSync(
                        sourceTag,
                        sessionId,
                        item,
                        manager,
                        outputDir,
                        generation,
                        startedAt,
                        deviceType,
                        promise,
                        allowJieCompatRetry,
                        jieCompatRetryStarted,
                        true,
                    )
                    return
                }
                setBleSyncInFlight(false, "$sourceTag:onError sessionId=$sessionId")
                val existingFile = findNonEmptyReceivedAudioForSession(outputDir, sessionId)
                if (existingFile != null) {
                    finalizeBleSyncedDiskFile(existingFile, sessionId, sourceTag, promise)
                    return
                }
                if (promise == null) {
                    val eventBody = Arguments.createMap().apply {
                        putString("error", t.message ?: "BLE sync failed")
                        putInt("sessionId", sessionId)
                    }
                    sendEvent("FileDownloadFailed", eventBody)
                }
                promise?.reject("E_SYNC_FILE_FAILED", "同步文件失败: ${t.message}", t)
            }

            override fun onSuccess(result: File) {
                // The progress time is updated before the finished check, so it is recorded even
                // when this callback loses the race.
                lastProgressAt.set(System.currentTimeMillis())
                if (!finished.compareAndSet(false, true) || generation != bleSyncGeneration.get()) return
                setBleSyncInFlight(false, "$sourceTag:onSuccess sessionId=$sessionId")
                finalizeBleSyncedDiskFile(result, sessionId, sourceTag, promise)
            }
        }
        if (useJieCompat) {
            Log.i(
                "RecPointModule",
                "[$sourceTag] 调用 SDK 开始 BLE 同传(Jie兼容回退) sessionId=$sessionId size=${item.size} scene=${item.scene.toInt()}",
            )
            val command = manager.syncFileForJieVersion(item, outputDir, syncCallback)
            // A successful retry overwrites the first attempt's command here, so only the latest
            // attempt's command is kept.
            lastBleSyncPriorityCommand = command
            Log.i(
                "RecPointModule",
                "[$sourceTag] manager.syncFileForJieVersion returnObj=$command returnType=${command.javaClass.name}",
            )
            return
        }
        Log.i(
            "RecPointModule",
            "[$sourceTag] 调用 SDK 开始 BLE 同传(统一路径) sessionId=$sessionId size=${item.size} scene=${item.scene.toInt()}",
        )
        val command = manager.syncFile(item, outputDir, syncCallback)
        lastBleSyncPriorityCommand = command
        Log.i("RecPointModule", "[$sourceTag] manager.syncFile returnObj=$command returnType=${command.javaClass.name}")
    }

    private fun startRecordOnDevice(manager: BleCmdManager, promise: Promise) {
        manager.startRecord(object : Callback<VoidResult> {
            override fun onError(t: Throwable) {
                promise.reject("E_START_RECORDING", t.message, t)
            }

            // The device start command resolves with null. Only the success or failure matters to
            // the caller.
            override fun onSuccess(result: VoidResult) {
                promise.resolve(null)
            }
        })
    }

    private fun startStreamFileToRTASRInternal(
        manager: BleCmdManager,
        sparkModule: SparkChainModule,
        sessionId: Int,
        size: Int,
        scene: Int,
        promise: Promise,
    ) {
        try {
            Log.i(
                "RecPointModule",
                "[streamFileToRTASR] 在普通同传并存模式下启动 sessionId=$sessionId size=$size scene=$scene",
            )
            // Any previous stream is cancelled immediately first, so only one BLE to RTASR session
            // is active at a time.
            stopActiveBleRtasrStreaming("streamFileToRTASR:replace", true)
            val resolvedScene = resolveStreamingScene(sessionId, scene)
            val item = FileItem()
            item.sessionId = sessionId
            item.size = size
            item.scene = resolvedScene.toShort()
            val sessionIdText = sessionId.toString()
            val chunkCount = AtomicInteger(0)
            val totalBytes = AtomicInteger(0)
            val rawChunkCount = AtomicInteger(0)
            val rawBytes = AtomicInteger(0)
            val rawDumpWriter = BleRtasrRawStreamDumpWriter(sessionId)
            rawDumpWriter.start()
            val pcmStreamer = BleRtasrPcmStreamer(sessionId, sessionIdText, sparkModule, chunkCount, totalBytes)
            pcmStreamer.start()
            activeBleRtasrPcmStreamer = pcmStreamer
            val incrementalTranscoder = BleRtasrIncrementalMp3Transcoder(sessionId, rawDumpWriter, pcmStreamer)
            Log.i(
                "RecPointModule",
                "[streamFileToRTASR] 当前使用 raw MP3 落盘后 FFmpeg 转 PCM 模式 sessionId=$sessionId",
            )
            val decoder = createBleRtasrDecoder(sessionId, chunkCount, totalBytes)
            activeBleRtasrDecoder = decoder
            // The session is marked before streamForJieVersion is called, so chunks that arrive
            // during the call already pass the session check.
            markBleRtasrStreamSession(sessionId)
            sendBleRtasrStreamState("starting", sessionId, message = "size=$size scene=$resolvedScene")
            val command = manager.streamForJieVersion(
                item,
                object : Callback<ByteArray> {
                    override fun onError(t: Throwable) {
                        Log.w("RecPointModule", "[streamFileToRTASR] BLE 流式数据回调异常 sessionId=$sessionId", t)
                    }

                    override fun onSuccess(result: ByteArray) {
                        // Chunks are dropped once the active session is cleared or replaced, which
                        // stops old streams from feeding the new session's writers.
                        if (activeBleRtasrStreamSessionId != sessionId) return
                        rawChunkCount.incrementAndGet()
                        rawBytes.addAndGet(result.size)
                        rawDumpWriter.writeChunk(result)
                        incrementalTranscoder.writeMp3Chunk(result)
                        decoder.writeAudioStream(result)
                    }
                },
                object : Callback<VoidResult> {
                    override fun onError(t: Throwable) {
                        activeBleRtasrPriorityCommand = null
                        // Repeated end callbacks after an expected stop are ignored until the
                        // marker is cleared.
                        if (shouldIgnoreDuplicateExpectedBleRtasrGracefulStop(sessionId, t)) {
                            Log.i(
                                "RecPointModule",
                                "[streamFileToRTASR] 忽略重复的预期收尾回调 sessionId=$sessionId trigger=${t.javaClass.simpleName}:${t.message ?: ""}",
                            )
                            return
                        }
                        // The raw dump is finished and the transcoder flushed before
                        // pcmStreamer.finish(), so the last MP3 bytes are converted and queued as
                        // PCM before the streamer closes.
                        val gracefulStopReason = consumeExpectedBleRtasrGracefulStop(sessionId, t)
                        if (gracefulStopReason != null) {
                            markBleRtasrStreamSession(null)
                            rawDumpWriter.finish()
                            incrementalTranscoder.finishAndFlush()
                            pcmStreamer.finish()
                            stopBleRtasrDecoder(gracefulStopReason)
                            Log.i(
                                "RecPointModule",
                                "[streamFileToRTASR] BLE 流式按预期收尾 sessionId=$sessionId rawChunkCount=${rawChunkCount.get()} rawBytes=${rawBytes.get()} queuedPcmBytes=${totalBytes.get()} reason=$gracefulStopReason trigger=${t.javaClass.simpleName}:${t.message ?: ""}",
                            )
                            // The 200 ms wait runs on its own thread so the SDK callback thread is
                            // not blocked while queued PCM is sent.
                            Thread {
                                // 稍等片刻，让已入队的 PCM 发送完再停止 RTASR
                                try {
                                    Thread.sleep(200L)
                                } catch (ignored: InterruptedException) {
                                }
                                // A null result from stopBleRtasrPcmStreamer is logged and
                                // reported as 0.
                                val ret = stopBleRtasrPcmStreamer("$gracefulStopReason:drain", true, false) ?: 0
                                Log.i(
                                    "RecPointModule",
                                    "[$gracefulStopReason] 优雅 stopRTASR 完成 sessionId=$sessionId ret=$ret",
                                )
                                sendBleRtasrStreamState(
                                    "completed",
                                    sessionId,
                                    chunkCount.get(),
                                    totalBytes.get(),
                                    "expectedStop ret=$ret reason=$gracefulStopReason",
                                )
                                // The expected-stop marker is cleared only after the completed
                                // state is sent, so duplicate end callbacks arriving in between
                                // are still ignored.
                                clearExpectedBleRtasrGracefulStop(sessionId)
                            }.start()
                            return
                        }
                        // On an unexpected error, the PCM streamer and RTASR are stopped
                        // immediately without a drain, and the state becomes "error".
                        markBleRtasrStreamSession(null)
                        clearExpectedBleRtasrGracefulStop(sessionId)
                        incrementalTranscoder.stop()
                        rawDumpWriter.finish()
                        stopBleRtasrPcmStreamer("streamFileToRTASR:onError", false, true)
                        stopBleRtasrDecoder("streamFileToRTASR:onError")
                        val stopRet = sparkModule.stopRTASRInternal(true)
                        Log.e(
                            "RecPointModule",
                            "[streamFileToRTASR] BLE 流式失败 sessionId=$sessionId rawChunkCount=${rawChunkCount.get()} rawBytes=${rawBytes.get()} pcmChunkCount=${chunkCount.get()} pcmBytes=${totalBytes.get()} stopRet=$stopRet",
                            t,
                        )
                        sendBleRtasrStreamState(
                            "error",
                            sessionId,
                            chunkCount.get(),
                            totalBytes.get(),
                            t.message ?: "未知错误",
                        )
                    }

                    override fun onSuccess(result: VoidResult) {
                        activeBleRtasrPriorityCommand = null
                        clearExpectedBleRtasrGracefulStop(sessionId)
                        markBleRtasrStreamSession(null)
                        rawDumpWriter.finish()
                        incrementalTranscoder.finishAndFlush()
                        // The stream counts as complete only if PCM chunks and bytes were both
                        // counted. Zero of either is reported as a decode failure and RTASR is
                        // stopped immediately.
                        if (chunkCount.get() > 0 && totalBytes.get() > 0) {
                            pcmStreamer.finish()
                            stopBleRtasrDecoder("streamFileToRTASR:onSuccess")
                            Log.i(
                                "RecPointModule",
                                "[streamFileToRTASR] BLE 流式结束，已完成增量转 PCM sessionId=$sessionId rawChunkCount=${rawChunkCount.get()} rawBytes=${rawBytes.get()} queuedPcmBytes=${totalBytes.get()}",
                            )
                            Thread {
                                // 稍等片刻，让已入队的 PCM 发送完再停止 RTASR
                                try {
                                    Thread.sleep(200L)
                                } catch (ignored: InterruptedException) {
                                }
                                val ret = stopBleRtasrPcmStreamer("streamFileToRTASR:onSuccess:drain", true, false) ?: 0
                                sendBleRtasrStreamState(
                                    "completed",
                                    sessionId,
                                    chunkCount.get(),
                                    totalBytes.get(),
                                    "stopRTASR ret=$ret",
                                )
                            }.start()
                            return
                        }
                        stopBleRtasrPcmStreamer("streamFileToRTASR:onSuccess:decodeFailed", false, true)
                        stopBleRtasrDecoder("streamFileToRTASR:onSuccess:decodeFailed")
                        val stopRet = sparkModule.stopRTASRInternal(true)
                        sendBleRtasrStreamState(
                            "error",
                            sessionId,
                            0,
                            0,
                            "incremental decode produced no pcm stopRTASR ret=$stopRet",
                        )
                        Log.e(
                            "RecPointModule",
                            "[streamFileToRTASR] 增量转 PCM 未产出数据，已停止 RTASR sessionId=$sessionId stopRet=$stopRet",
                        )
                    }
                },
            )
            activeBleRtasrPriorityCommand = command
            Log.i(
                "RecPointModule",
                "[streamFileToRTASR] 已调用 streamForJieVersion sessionId=$sessionId size=$size scene=$resolvedScene returnObj=$command returnType=${command.javaClass.name}",
            )
            sendBleRtasrStreamState("started", sessionId, message = "streamForJieVersion invoked")
            promise.resolve(null)
        } catch (e: Exception) {
            activeBleRtasrPriorityCommand = null
            markBleRtasrStreamSession(null)
            stopBleRtasrPcmStreamer("streamFileToRTASR:exception", false, true)
            stopBleRtasrDecoder("streamFileToRTASR:exception")
            promise.reject("E_STREAM_RTASR_EXCEPTION", "BLE 流式转写异常: ${e.message}", e)
        }
    }

    private fun stopActiveBleRtasrStreaming(reason: String, immediate: Boolean) {
        // Nothing is stopped when no session is active. The id is cleared first, so data callbacks
        // drop any further chunks.
        val sessionId = activeBleRtasrStreamSessionId ?: return
        activeBleRtasrStreamSessionId = null
        cancelCurrentBleRtasrPriorityCommand(reason)
        stopBleRtasrDecoder(reason)
        stopBleRtasrPcmStreamer(reason, false, immediate)
        val activeInstance = SparkChainModule.activeInstance
        // Without an active SparkChainModule, RTASR is not stopped and no stream state event is
        // sent.
        if (activeInstance == null) {
            Log.w(
                "RecPointModule",
                "[$reason] 停止 BLE->RTASR 时 SparkChainModule 不可用 sessionId=$sessionId",
            )
            return
        }
        val ret = activeInstance.stopRTASRInternal(immediate)
        Log.i(
            "RecPointModule",
            "[$reason] 停止 BLE->RTASR sessionId=$sessionId immediate=$immediate ret=$ret",
        )
        sendBleRtasrStreamState(
            if (immediate) "cancelled" else "stopped",
            sessionId,
            message = "stopRTASR ret=$ret reason=$reason",
        )
    }

    private fun stopBleRtasrDecoder(reason: String) {
        // The field is cleared before stop() is called, so a later call finds null and returns
        // without stopping the same decoder again.
        val decoder = activeBleRtasrDecoder ?: return
        activeBleRtasrDecoder = null
        decoder.stop(reason)
    }

}
