package com.fenrobex.point.app

import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.Callback
import com.rallero.ble.FileItem
import com.rallero.ble.FilesItems
import com.rallero.ble.VoidResult
import com.rallero.ble.WsCmdManager
import com.rallero.ble.core.ws.WsServer
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max

@ReactModule(name = "RecPointModule")
class RecPointModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

        /**
         * Volatile so that a clear made on one thread is seen by other threads reading the field.
         */
        @Volatile private var activeBleRtasrPcmStreamer: BleRtasrPcmStreamer? = null

        /**
         * Returns null when there is no streamer, when stopRtasr is false, or when
         * SparkChainModule has no active instance. Only the stopRTASRInternal path yields a value.
         */
        private fun stopBleRtasrPcmStreamer(reason: String, stopRtasr: Boolean, immediate: Boolean): Int? {
            val streamer = activeBleRtasrPcmStreamer ?: return null
            // The field is cleared before stop() blocks, so a second caller gets null instead of
            // stopping the same streamer twice.
            activeBleRtasrPcmStreamer = null
            // A non-immediate stop waits up to 15000 ms for the worker to drain. An immediate stop
            // waits 0 ms, so it reports true only if the latch was already released.
            val drained = streamer.stop(immediate = immediate, timeoutMs = if (immediate) 0L else 15000L)
            if (!immediate && !drained) {
                Log.w("RecPointModule", "[$reason] PCM streamer 在等待排空时超时，改为强制结束")
            }
            if (!stopRtasr) return null
            val activeModule = SparkChainModule.activeInstance
            if (activeModule == null) {
                Log.w("RecPointModule", "[$reason] 停止 PCM streamer 后 SparkChainModule 不可用")
                return null
            }
            val ret = activeModule.stopRTASRInternal(immediate = immediate)
            Log.i("RecPointModule", "[$reason] 停止 PCM streamer 后 stopRTASR ret=$ret immediate=$immediate")
            return ret
        }

        /** 先停止进行中的 BLE 同传，再在主线程执行 [onDone]（只执行一次）。 */
        private fun stopBleSyncFileThenRun(sourceTag: String, maxWaitMs: Long = 0L, onDone: () -> Unit) {
            val client = bleCmdManager
            if (client == null) {
                Log.w("RecPointModule", "[$sourceTag] BLE 未初始化，跳过前置 stopSync")
                mainHandler.post { onDone() }
                return
            }
            val continued = AtomicBoolean(false)
            if (!isBleSyncInFlight()) {
                continueBleSyncOnce(continued, sourceTag, this, onDone, "当前无 BLE 同传，跳过 stopSync")
                return
            }
            invalidateBleSyncCallbacks("stopBleSyncFileThenRun:$sourceTag")
            Log.i("RecPointModule", "[$sourceTag] 等待停止已有 BLE 同传后再继续…")
            // Without a positive maxWaitMs no timer exists, so after the stopSyncFile fallback
            // onDone runs only when that callback arrives.
            if (maxWaitMs > 0) {
                mainHandler.postDelayed(
                    { continueBleSyncOnce(continued, sourceTag, this, onDone, "stopSync 等待超时 ${maxWaitMs}ms") },
                    maxWaitMs,
                )
            }
            if (cancelCurrentBleSyncPriorityCommand(sourceTag)) {
                // With a positive maxWaitMs, the delayed timer posted above continues the flow.
                // With no wait, nothing else is pending, so the flow continues now.
                if (maxWaitMs <= 0) {
                    continueBleSyncOnce(
                        continued,
                        sourceTag,
                        this,
                        onDone,
                        "已通过 PriorityCommand.cancel 停止，同步 stopSyncFile 兜底跳过",
                    )
                }
                return
            }
            Log.i("RecPointModule", "[$sourceTag] 未获取到可取消命令，使用 stopSyncFile 兜底")
            stopBleSyncFileWithPriorityCommand(
                client,
                sourceTag,
                object : Callback<VoidResult> {
                    override fun onSuccess(result: VoidResult) {
                        continueBleSyncOnce(continued, sourceTag, this@RecPointModule, onDone, "stopSyncFile 完成")
                    }

                    override fun onError(t: Throwable) {
                        continueBleSyncOnce(
                            continued,
                            sourceTag,
                            this@RecPointModule,
                            onDone,
                            "stopSyncFile 失败: ${t.message}",
                        )
                    }
                },
            )
        }

        private fun continueBleSyncOnce(
            gate: AtomicBoolean,
            sourceTag: String,
            module: RecPointModule,
            onDone: () -> Unit,
            reason: String,
        ) {
            // The timeout timer and the stop callbacks share this gate. Whichever arrives first
            // posts onDone, and every later arrival returns here.
            if (!gate.compareAndSet(false, true)) return
            Log.i("RecPointModule", "[$sourceTag] 继续后续流程: $reason")
            module.mainHandler.post { onDone() }
        }

        private fun stopBleSyncFileWithPriorityCommand(
            client: BleCmdManager,
            sourceTag: String,
            callback: Callback<VoidResult>,
        ) {
            val cmd = client.stopSyncFile(callback)
            val cmdName = cmd.command().javaClass.name
            Log.i("RecPointModule", "[$sourceTag] 停止传输使用 PriorityCommand: $cmd cmd=$cmdName")
        }

        private fun stopWsServerIfRunning() {
            val server = httpServer ?: return
            try {
                // The server gets 800 ms to stop. If that throws, a plain stop() is tried and its
                // failure ignored, and the field is cleared in every case.
                server.stop(800)
            } catch (e: Exception) {
                Log.w("RecPointModule", "停止旧 WebSocket 服务失败: ${e.message}", e)
                try {
                    server.stop()
                } catch (_: Exception) {
                }
            } finally {
                httpServer = null
            }
        }

    var bleCmdManager: BleCmdManager? = null
    private var wsCmdManager: WsCmdManager? = null
    private var httpServer: WsServer? = null
    @Volatile
    private var isWsConnected = false  // 记录Wi-Fi连接状态
    @Volatile
    private var isWifiGetFileListInFlight = false

    override fun getName(): String {
        return "RecPointModule"
    }

    /**
     * Only the first maxBytes bytes are printed, but len is the full size. For bytes 0x01 0xAB
     * 0xFF the result is "len=3 hex=01 AB FF".
     */
    private fun summarizeBytesHex(data: ByteArray, maxBytes: Int = 16): String {
        if (data.isEmpty()) return "empty"
        val limit = data.size.coerceAtMost(maxBytes)
        return buildString(limit * 3) {
            for (index in 0 until limit) {
                if (index > 0) append(' ')
                append(String.format("%02X", data[index].toInt() and 0xFF))
            }
        }.let { hex -> "len=${data.size} hex=$hex" }
    }

    private fun summarizePcm16Le(data: ByteArray): String {
        if (data.size < 2) return "samples=0"
        var total = 0L
        var count = 0
        var peakAbs = 0
        var nonZero = 0
        var first = 0
        var last = 0

        var index = 0
        // A trailing odd byte is ignored. avgAbs uses integer division, so a total of 7 over 2
        // samples reports 3.
        while (index + 1 < data.size) {
            // Low byte first: bytes 0x34 0x12 give 0x1234 = 4660, and 0xFF 0xFF give -1 because
            // toShort() keeps the sign of the 16-bit value.
            val value = ((data[index + 1].toInt() shl 8) or (data[index].toInt() and 0xFF)).toShort().toInt()
            val absValue = abs(value)
            if (count == 0) first = value
            last = value
            total += absValue
            peakAbs = max(peakAbs, absValue)
            if (value != 0) nonZero++
            count++
            index += 2
        }

        val avgAbs = if (count > 0) total / count else 0L
        return "samples=$count nonZero=$nonZero peakAbs=$peakAbs avgAbs=$avgAbs first=$first last=$last"
    }

    /**
     * 将 Map 递归转换为 WritableMap（RN 可接受的类型）。
     */
    private fun toWritableMap(source: Map<*, *>): WritableMap {
        val map = Arguments.createMap()
        for ((rawKey, rawValue) in source) {
            // Keys go through toString(), so a null key becomes "null", and distinct keys with the
            // same text overwrite each other.
            val key = rawKey.toString()
            when (rawValue) {
                null -> map.putNull(key)
                is String -> map.putString(key, rawValue)
                is Int -> map.putInt(key, rawValue)
                is Boolean -> map.putBoolean(key, rawValue)
                is Long, is Double, is Float, is Number -> map.putDouble(key, (rawValue as Number).toDouble())
                is Map<*, *> -> map.putMap(key, toWritableMap(rawValue))
                is List<*> -> {
                    val array = Arguments.createArray()
                    for (item in rawValue) {
                        when (item) {
                            null -> array.pushNull()
                            is String -> array.pushString(item)
                            is Int -> array.pushInt(item)
                            is Boolean -> array.pushBoolean(item)
                            is Long, is Double, is Float, is Number -> array.pushDouble((item as Number).toDouble())
                            is Map<*, *> -> array.pushMap(toWritableMap(item))
                            else -> array.pushString(item.toString())
                        }
                    }
                    map.putArray(key, array)
                }
                else -> map.putString(key, rawValue.toString())
            }
        }
        return map
    }

    /**
     * WIFI同传进行中的 sessionId，防止同一会话重复触发 syncFile。
     */
    private val wifiSyncInFlightSessions = hashSetOf<Int>()
    private val wifiSyncInFlightLock = Any()

    companion object {
        // 20 * 16 * 2 = 640 bytes. A non-file session's db must grow past this before reading is
        // allowed to finish.
        private const val BLE_RTASR_PCM_START_PAYLOAD_MIN_BYTES = 20 * 16 * 2
    }

    internal val mainHandler = Handler(Looper.getMainLooper())

    private fun tryEnterWifiSyncSession(sessionId: Int): Boolean {
        // The set is shared across threads, so the check and the insert happen under one lock. A
        // session stays blocked until resolveWifiSyncOnce or rejectWifiSyncOnce calls
        // leaveWifiSyncSession.
        synchronized(wifiSyncInFlightLock) {
            // 同会话正在同传则拒绝
            if (sessionId in wifiSyncInFlightSessions) return false

            wifiSyncInFlightSessions.add(sessionId)
            return true
        }
    }

    /** 获取 Wi-Fi 文件列表；连接中且错误信息含 "time" 时延迟 1s 重试。 */
    private fun wifiGetFileListWithRetry(retryCount: Int, promise: Promise) {
        val manager = wsCmdManager
        if (manager == null) {
            isWifiGetFileListInFlight = false
            promise.reject("E_WS_NOT_INIT", "Wi-Fi管理器未初始化")
            return
        }
        manager.getFiles(object : Callback<FilesItems> {
            override fun onSuccess(filesItems: FilesItems) {
                isWifiGetFileListInFlight = false
                val result = Arguments.createMap()
                val fileList = Arguments.createArray()
                // A null items list yields an empty fileList, while count still comes from
                // filesItems.count.
                filesItems.items?.forEach { item ->
                    val fileMap = Arguments.createMap().apply {
                        putInt("sessionId", item.sessionId)
                        putInt("fileSize", item.size)
                        putInt("scene", item.scene)
                        putDouble("createTime", item.sessionId.toDouble())
                    }
                    fileList.pushMap(fileMap)
                }
                result.putArray("fileList", fileList)
                result.putInt("count", filesItems.count)
                promise.resolve(result)
            }

            override fun onError(t: Throwable) {
                // Retries happen only while Wi-Fi is connected, retries remain, and the message
                // contains "time". Each retry waits 1000 ms and keeps isWifiGetFileListInFlight
                // set; the flag is cleared on every final resolve or reject.
                if (isWsConnected && retryCount > 0) {
                    val message = t.message
                    if (message != null && message.contains("time")) {
                        Log.w("RecPointModule", "Wi-Fi 指令响应延迟，重试中 (剩余: $retryCount)...")
                        mainHandler.postDelayed({ wifiGetFileListWithRetry(retryCount - 1, promise) }, 1000L)
                        return
                    }
                }
                isWifiGetFileListInFlight = false
                promise.reject("E_WIFI_GET_FILES_FAILED", t.message ?: "获取失败", t)
            }
        })
    }

    /**
     * 发起一次 Wi-Fi 同传。非重试时启动无进度定时器：超时仍无进度则先 stopSyncFile，再以重试方式重新发起。
     */
    private fun doWifiSync(
        noProgressTimeoutMs: Long,
        manager: WsCmdManager,
        syncKey: String,
        item: FileItem,
        file: File,
        resumeSync: Boolean,
        generation: Int,
        settled: AtomicBoolean,
        retryDelayMs: Long,
        promise: Promise,
        isRetry: Boolean,
    ) {
        val progressReceived = AtomicBoolean(false)
        val noProgressRunnable = Runnable {
            // A newer generation for this session means this attempt was superseded, and its timer
            // must not stop or restart the newer sync.
            if (!isWifiSyncGenerationCurrent(item.sessionId, generation)) {
                Log.d(
                    "RecPointModule",
                    "wifiSyncFile: 忽略过期 noProgress 定时器 sessionId=${item.sessionId} gen=$generation",
                )
                return@Runnable
            }
            if (!progressReceived.get() && !isRetry && !settled.get()) {
                Log.w(
                    "RecPointModule",
                    "Wi-Fi 同步 ${noProgressTimeoutMs}ms 无进度响应，尝试重试: sessionId=${item.sessionId}",
                )
                try {
                    manager.stopSyncFile(item, object : Callback<VoidResult> {
                        override fun onSuccess(result: VoidResult) {
                            retryAfterStop()
                        }

                        override fun onError(t: Throwable) {
                            retryAfterStop()
                        }

                        // Runs after either outcome of stopSyncFile. The retry reuses generation
                        // and settled, so the promise is settled at most once across both
                        // attempts.
                        private fun retryAfterStop() {
                            if (!isWifiSyncGenerationCurrent(item.sessionId, generation) || settled.get()) return
                            mainHandler.postDelayed(
                                {
                                    doWifiSync(
                                        noProgressTimeoutMs,
                                        manager,
                                        syncKey,
                                        item,
                                        file,
                                        resumeSync,
                                        generation,
                                        settled,
                                        retryDelayMs,
                                        promise,
                                        true,
                                    )
                                },
                                retryDelayMs,
                            )
                        }
                    })
                } catch (e: Exception) {
                    if (isWifiSyncGenerationCurrent(item.sessionId, generation) && !settled.get()) {
                        Log.e(
                            "RecPointModule",
                            "wifiSyncFile: 无进度重试 stopSyncFile 异常 sessionId=${item.sessionId}",
                            e,
                        )
                        // The rejection is posted to the main thread. settled is checked again
                        // inside rejectWifiSyncOnce, so only one of a racing resolve and reject
                        // takes effect.
                        mainHandler.post {
                            rejectWifiSyncOnce(
                                settled,
                                item,
                                promise,
                                "E_WIFI_SYNC_EXCEPTION",
                                "Wi-Fi同步重试失败: ${e.message}",
                                e,
                            )
                        }
                        return@Runnable
                    }
                    Log.d(
                        "RecPointModule",
                        "wifiSyncFile: stopSync 异常但任务已过期 sessionId=${item.sessionId} gen=$generation msg=${e.message}",
                    )
                }
            }
        }
        try {
            // Only the first attempt schedules the no-progress timer. The retry it launches passes
            // isRetry=true, so at most one automatic retry happens per call.
            if (!isRetry) {
                mainHandler.postDelayed(noProgressRunnable, noProgressTimeoutMs)
            }
            val syncCallObj = object : Callback<VoidResult> {
                override fun onSuccess(result: VoidResult) {
                    // Success cancels the no-progress timer before the generation check, so a
                    // stale attempt still clears its own timer.
                    progressReceived.set(true)
                    mainHandler.removeCallbacks(noProgressRunnable)
                    if (!isWifiSyncGenerationCurrent(item.sessionId, generation)) return
                    resolveWifiSyncOnce(settled, item, promise, "success")
                }

                override fun onError(t: Throwable) {
                    mainHandler.removeCallbacks(noProgressRunnable)
                    if (!isWifiSyncGenerationCurrent(item.sessionId, generation)) return
                    rejectWifiSyncOnce(settled, item, promise, "E_WIFI_SYNC_FAILED", t.message ?: "Wi-Fi同步失败", t)
                }
            }
            val returnObj = manager.syncFile(syncKey, item, file, resumeSync, syncCallObj)
            Log.i(
                "RecPointModule",
                "wifiSyncFile: manager.syncFile returnObj=$returnObj returnType=${returnObj.javaClass.name}",
            )
        } catch (e: Exception) {
            // The timer is removed before the generation check, so a throwing syncFile never
            // leaves it pending.
            mainHandler.removeCallbacks(noProgressRunnable)
            if (isWifiSyncGenerationCurrent(item.sessionId, generation) && !settled.get()) {
                Log.e("RecPointModule", "wifiSyncFile: 调用 syncFile 异常 sessionId=${item.sessionId}", e)
                mainHandler.post {
                    rejectWifiSyncOnce(
                        settled,
                        item,
                        promise,
                        "E_WIFI_SYNC_EXCEPTION",
                        "Wi-Fi同步文件异常: ${e.message}",
                        e,
                    )
                }
                return
            }
            Log.d(
                "RecPointModule",
                "wifiSyncFile: 忽略过期 sync 异常 sessionId=${item.sessionId} gen=$generation msg=${e.message}",
            )
        }
    }

    private fun rejectWifiSyncOnce(
        settled: AtomicBoolean,
        item: FileItem,
        promise: Promise,
        code: String,
        message: String,
        error: Throwable? = null,
    ) {
        // The first settle releases the session slot taken by tryEnterWifiSyncSession. Later
        // resolve or reject calls are only logged.
        if (settled.compareAndSet(false, true)) {
            leaveWifiSyncSession(item.sessionId)
            if (error != null) {
                promise.reject(code, message, error)
                return
            }
            promise.reject(code, message)
            return
        }
        Log.w("RecPointModule", "wifiSyncFile: 忽略重复 reject sessionId=${item.sessionId} code=$code")
    }

    private fun resolveWifiSyncOnce(settled: AtomicBoolean, item: FileItem, promise: Promise, value: String) {
        if (settled.compareAndSet(false, true)) {
            leaveWifiSyncSession(item.sessionId)
            promise.resolve(value)
            return
        }
        Log.w("RecPointModule", "wifiSyncFile: 忽略重复 resolve sessionId=${item.sessionId}")
    }

    @ReactMethod
    fun confirmBinding(promise: Promise) {
        try {
            val client = bleCmdManager
            if (client == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            // Resolves with the string getSSN reports; any error rejects with its message.
            client.getSSN(object : Callback<String> {
                override fun onSuccess(ssn: String) {
                    promise.resolve(ssn)
                }

                override fun onError(t: Throwable) {
                    promise.reject("E_CONFIRM_BINDING_FAILED", "确认绑定失败: ${t.message}", t)
                }
            })
        } catch (e: Exception) {
            promise.reject("E_CONFIRM_BINDING_EXCEPTION", "确认绑定异常: ${e.message}", e)
        }
    }

    private class RecordNotifyCandidate(
        val sessionId: Int,
        val detail: String,
        val fullText: String?,
        val orderedText: String?,
        val hints: List<String>,
    )

    private inner class BleRtasrPcmStreamer(
        private val sessionId: Int,
        private val syncKey: String,
        private val item: FileItem,
        private val startAtEpochMs: Long,
    ) {
        /**
         * The lambda reads audioInputStream, hasRequestedStop and idleLatch, which are declared
         * further down. This works only because the thread runs after construction, once start()
         * is called. Starting it from an initializer would see those fields unset.
         */
        private val worker = Thread({
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            val buffer = ByteArray(1920)
            while (true) {
                val readLen =
                    try {
                        audioInputStream.read(buffer)
                    } catch (e: IOException) {
                        Log.d("RecPointModule", "BLE 直连音频读取结束: sessionId=$sessionId msg=${e.message}")
                        break
                    }
                if (readLen <= 0) break
                // A failed upload drops only this frame. Reading continues until read throws
                // IOException or returns 0 or less.
                try {
                    SparkChainModule.activeInstance?.uploadOneBleAudioFrame(sessionId, buffer, readLen)
                } catch (e: Exception) {
                    Log.w("RecPointModule", "BLE 音频单帧上传失败: sessionId=$sessionId msg=${e.message}")
                }
            }
            // The latch is released only if stop() had already marked the request, and stop()
            // waits on it.
            if (hasRequestedStop.get()) {
                idleLatch.countDown()
            }
        }, "ble-rtasr-pcm")

        private val audioInputStream: CachedAudioInputStream =
            object : CachedAudioInputStream(startAtEpochMs) {
                override fun readCurrentSessionFrameOrNull(timeoutMs: Long): AudioFrame? {
                    // A missing manager and a throwing takeAudioCache both yield null for this
                    // read.
                    val manager = bleCmdManager ?: return null
                    return try {
                        manager.takeAudioCache(sessionId, timeoutMs)
                    } catch (e: Exception) {
                        Log.w("RecPointModule", "BLE 音频单帧读取失败: sessionId=$sessionId msg=${e.message}")
                        null
                    }
                }

                override fun shouldContinueAfterFileFinished(): Boolean {
                    val localFile = if (item.isFile) {
                        File(item.filePath, item.fileName)
                    } else {
                        File(getReactApplicationContext().filesDir, "ble_$sessionId.db")
                    }
                    // Returning true keeps the stream reading past the current end. A set stop
                    // flag, a file shorter than item.size, or a db of at most 640 bytes all count
                    // as unfinished.
                    val needsRetry =
                        stopFlag.get() || if (item.isFile) {
                            localFile.length() < item.size
                        } else {
                            localFile.length() <= BLE_RTASR_PCM_START_PAYLOAD_MIN_BYTES.toLong()
                        }
                    if (!needsRetry) return false
                    if (item.isFile) {
                        Log.d(
                            "RecPointModule",
                            "BLE 直连暂未完成，稍后继续读取 sessionId=$sessionId fileLen=${localFile.length()} expected=${item.size}",
                        )
                    } else {
                        Log.d(
                            "RecPointModule",
                            "BLE 直连暂未完成，稍后继续读取 sessionId=$sessionId dbLen=${localFile.length()} initialMin=$BLE_RTASR_PCM_START_PAYLOAD_MIN_BYTES",
                        )
                    }
                    return true
                }
            }

        private val stopFlag = AtomicBoolean(false)
        private val finishFlag = AtomicBoolean(false)
        private val hasRequestedStop = AtomicBoolean(false)
        private val idleLatch = CountDownLatch(1)

        fun start() {
            worker.start()
        }

        fun stop(immediate: Boolean, timeoutMs: Long): Boolean {
            // The producer is marked finished on every call. The stream is closed only on the
            // first call, and only when immediate.
            audioInputStream.markProducerFinished()
            if (stopFlag.compareAndSet(false, true) && immediate) {
                try {
                    audioInputStream.close()
                } catch (_: Exception) {
                }
                finishFlag.set(true)
            }
            hasRequestedStop.set(true)
            return try {
                idleLatch.await(timeoutMs, TimeUnit.MILLISECONDS)
            } catch (_: Exception) {
                false
            }
        }
    }

}
