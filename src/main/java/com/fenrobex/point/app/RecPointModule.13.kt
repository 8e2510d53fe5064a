package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.Callback
import com.rallero.ble.FileItem
import com.rallero.ble.VoidResult
import com.rallero.ble.WsCmdManager
import com.rallero.ble.core.command.PriorityCommand
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

@ReactModule(name = RecPointModule.NAME)
open class RecPointModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Set before the list request starts. While true, every further wifiGetFileList call is
     * rejected, not queued.
     */
    @Volatile
    private var isWifiGetFileListInFlight = false
    /**
     * Start time of the last accepted wifiGetFileList call, not its finish time. It anchors the
     * dedup window.
     */
    private var lastWifiGetFileListAtMs: Long = 0L
    private val WIFI_GET_FILE_LIST_DEDUP_MS: Long

    companion object {
        const val NAME = "RecPointModule"
    }

    /**
     * Nullable: every BLE-backed method checks this first and rejects with E_BLE_NOT_INIT while it
     * is null.
     */
    internal var bleCmdManager: BleCmdManager? = null

    /**
     * 最近一次 BLE 同传的 PriorityCommand。
     */
    @Volatile
    internal var lastBleSyncPriorityCommand: PriorityCommand? = null

    /**
     * Nullable: the Wi-Fi methods reject with E_WS_NOT_INIT while it is null.
     */
    private var wsCmdManager: WsCmdManager? = null

    /**
     * Used as the device serial in wifiSyncFile when the caller passes a null or blank sn.
     */
    private var token: String

    private var cachedDeviceType: String? = null

    private interface BleRtasrAudioDecoder {
        fun stop(reason: String)

        fun writeAudioStream(data: ByteArray)
    }

    @ReactMethod
    open fun addListener(eventName: String) {
        // Required for RN NativeEventEmitter
    }

    @ReactMethod
    open fun removeListeners(count: Int) {
        // Required for RN NativeEventEmitter
    }

    @ReactMethod
    open fun syncDeviceTime(promise: Promise) {
        try {
            val manager = bleCmdManager
            if (manager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }

            manager.setTime(object : Callback<VoidResult> {
                override fun onError(t: Throwable) {
                    val error = t.message ?: "同步设备时间失败"
                    Log.e(NAME, "同步时间失败: $error", t)

                    promise.reject("E_SYNC_TIME_FAILED", error, t)
                }

                override fun onSuccess(result: VoidResult) {
                    Log.d(NAME, "同步时间成功")

                    val response = Arguments.createMap()
                    response.putBoolean("success", true)
                    response.putString("message", "设备时间同步成功")
                    promise.resolve(response)
                }
            })
        } catch (e: Exception) {
            promise.reject("E_SYNC_TIME_EXCEPTION", "同步设备时间异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun syncFile(fileInfo: ReadableMap, deviceType: String, token: String, promise: Promise) {
        try {
            // cachedDeviceType goes to the normalizer together with the caller's deviceType.
            val input = normalizeBleSyncInput(fileInfo, deviceType, cachedDeviceType)
            val sessionId = input.sessionId

            val size = input.size

            val scene = input.scene

            val normalizedDeviceType = input.normalizedDeviceType

            // Checked before the cache update, so a rejected request never changes
            // cachedDeviceType.
            if (sessionId <= 0) {
                promise.reject("E_SYNC_FILE_INVALID_SESSION", "无效的 sessionId")
                return
            }

            // The token parameter shadows the field and is only logged by length here. It is never
            // stored.
            Log.d(NAME, "syncFile(JS): sessionId=$sessionId scene=$scene size=$size deviceType=$normalizedDeviceType tokenLen=${token.length}")

            if (input.shouldUpdateCachedDeviceType) {
                cachedDeviceType = normalizedDeviceType
            }
            startBleSyncFileForRecordingSession(sessionId, scene, size, sourceTag = "syncFile(JS)", promise = promise)
        } catch (e: Exception) {
            promise.reject("E_SYNC_FILE_EXCEPTION", "同步文件异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun streamFileToRTASR(
        fileInfo: ReadableMap,
        deviceType: String,
        promise: Promise
    ) {
        try {
            val input = normalizeBleSyncInput(fileInfo, deviceType, cachedDeviceType)
            val sessionId = input.sessionId
            val size = input.size
            val scene = input.scene
            val normalizedDeviceType = input.normalizedDeviceType

            if (sessionId <= 0) {
                promise.reject("E_STREAM_RTASR_INVALID_SESSION", "无效的 sessionId")
                return
            }

            // Only the JL device type is streamed. The check ignores case, so "jl" passes.
            if (!normalizedDeviceType.equals("JL", ignoreCase = true)) {
                promise.reject("E_STREAM_RTASR_UNSUPPORTED_DEVICE", "当前仅支持 JL 设备的 BLE 流式转写")
                return
            }

            val manager = bleCmdManager
            if (manager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }

            val sparkModule = SparkChainModule.activeInstance
            if (sparkModule == null) {
                promise.reject("E_RTASR_MODULE_NOT_READY", "SparkChainModule 未初始化")
                return
            }

            if (!sparkModule.isRTASRReadyForStreaming()) {
                promise.reject("E_RTASR_NOT_READY", "RTASR 尚未初始化或未启动")
                return
            }

            // The cache is updated only after every readiness check has passed.
            if (input.shouldUpdateCachedDeviceType) {
                cachedDeviceType = normalizedDeviceType
            }

            // Any ordinary BLE sync that is running is deliberately left going while the stream
            // starts.
            Log.i(
                NAME,
                "[streamFileToRTASR] 启动 RTASR 流且不停止普通 BLE 同传 " +
                    "sessionId=$sessionId isBleSyncInFlight=${isBleSyncInFlight()} lastSyncCmd=${lastBleSyncPriorityCommand != null}"
            )

            startStreamFileToRTASRInternal(
                manager = manager,
                sparkModule = sparkModule,
                sessionId = sessionId,
                size = size,
                scene = scene,
                promise = promise
            )
        } catch (e: Exception) {
            // Clears the stream session marker and stops the PCM streamer and decoder. RTASR
            // itself is left running (stopRtasr = false).
            markBleRtasrStreamSession(null)
            stopBleRtasrPcmStreamer("streamFileToRTASR:exception", stopRtasr = false, immediate = true)
            stopBleRtasrDecoder("streamFileToRTASR:exception")
            promise.reject("E_STREAM_RTASR_EXCEPTION", "BLE 流式转写异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun unbindDevice(clearData: Boolean, promise: Promise) {
        try {
            val manager = bleCmdManager
            if (manager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }

            // true does a factory reset and false only unbinds. Both success paths end in
            // finalizeUnbind.
            if (clearData) {
                manager.resetFactory(object : Callback<VoidResult> {
                    override fun onError(t: Throwable) {
                        promise.reject("E_FACTORY_RESET_FAILED", "解绑并清除数据失败: ${t.message}", t)
                    }

                    override fun onSuccess(result: VoidResult) {
                        finalizeUnbind(promise)
                    }
                })
            } else {
                manager.unbind(object : Callback<VoidResult> {
                    override fun onError(t: Throwable) {
                        promise.reject("E_UNBIND_FAILED", "仅解绑失败: ${t.message}", t)
                    }

                    override fun onSuccess(result: VoidResult) {
                        finalizeUnbind(promise)
                    }
                })
            }
        } catch (e: Exception) {
            promise.reject("E_UNBIND_EXCEPTION", "解绑流程异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun wifiStopSync(fileInfo: ReadableMap, promise: Promise) {
        try {
            val manager = wsCmdManager
            if (manager == null) {
                promise.reject("E_WS_NOT_INIT", "Wi-Fi管理器未初始化")
                return
            }

            val fileItem = FileItem()
            // A missing or non-positive sessionId skips the local release but is still sent to
            // stopSyncFile.
            val sessionId = getIntSafe(fileInfo, "sessionId", 0)
            fileItem.sessionId = sessionId
            if (sessionId > 0) {
                // The generation is invalidated and the session released at once, before the
                // device confirms the stop.
                val generation = invalidateWifiSyncGeneration(sessionId)
                leaveWifiSyncSession(fileItem.sessionId)
                Log.i(NAME, "wifiStopSync: 已失效并释放 sessionId=${fileItem.sessionId}, generation=$generation")
            }
            Log.i(NAME, "停止 Wi-Fi 文件同步: sessionId=${fileItem.sessionId}")

            manager.stopSyncFile(fileItem, object : Callback<Boolean> {
                override fun onError(t: Throwable) {
                    val error = t.message ?: "停止同步失败"
                    Log.e(NAME, "停止同步失败: $error", t)
                    promise.reject("E_STOP_SYNC_FAILED", error, t)
                }

                override fun onSuccess(result: Boolean?) {
                    Log.d(NAME, "停止同步成功: $result")

                    val response = Arguments.createMap()
                    // A null result from the SDK is reported as success.
                    response.putBoolean("success", result ?: true)
                    response.putString("message", "同步已停止")
                    promise.resolve(response)
                }
            })
        } catch (e: Exception) {
            Log.e(NAME, "Wi-Fi 停止同步过程中出现异常", e)
            promise.reject("E_WIFI_STOP_SYNC_EXCEPTION", "Wi-Fi停止同步异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun wifiSyncFile(fileInfo: ReadableMap, sn: String?, promise: Promise) {
        try {
            val manager = wsCmdManager
            if (manager == null) {
                promise.reject("E_WS_NOT_INIT", "Wi-Fi管理器未初始化")
                return
            }

            // getExternalFilesDir returns null when external storage is unavailable, so the
            // app-internal files dir is used instead.
            val baseDir = reactApplicationContext.getExternalFilesDir(null)
                ?: reactApplicationContext.filesDir
            val targetDir = File(baseDir, "aipoint")
            if (!targetDir.exists()) {
                val created = targetDir.mkdirs()
                // A failed mkdirs is only logged. The sync still goes ahead with this directory.
                if (!created && !targetDir.exists()) {
                    Log.e(NAME, "无法创建 Wi-Fi 同步目标目录: ${targetDir.absolutePath}")
                }
            }

            // A null or blank sn falls back to the stored token.
            val actualSn = (sn?.takeIf { !it.isBlank() }) ?: this.token
            val parsedSync = normalizeWifiSyncInput(fileInfo, cachedDeviceType)
            val normalizedDeviceType = parsedSync.normalizedDeviceType
            if (parsedSync.shouldUpdateCachedDeviceType) {
                cachedDeviceType = normalizedDeviceType
            }

            val fileItem = FileItem().apply {
                this.sessionId = parsedSync.sessionId
                this.size = parsedSync.size
                // toShort truncates. For example, a scene of 65537 becomes 1.
                scene = parsedSync.scene.toShort()
            }

            val currentSessionId = fileItem.sessionId
            // Checked before the session is entered, so an invalid id never takes a session hold.
            if (currentSessionId <= 0) {
                promise.reject("E_WIFI_SYNC_INVALID_SESSION", "无效的 sessionId")
                return
            }

            // Only one transfer per sessionId may run. A duplicate is rejected instead of joining
            // the running one.
            if (!tryEnterWifiSyncSession(currentSessionId)) {
                Log.w(NAME, "wifiSyncFile: sessionId=${fileItem.sessionId} 已在传输中，拒绝重复请求")
                promise.reject("E_WIFI_SYNC_IN_PROGRESS", "该文件正在同步中，请勿重复发起")
                return
            }

            // A fresh generation per attempt lets wifiStopSync invalidate this run by sessionId.
            val syncGeneration = nextWifiSyncGeneration(fileItem.sessionId)
            val settled = AtomicBoolean(false)
            val isJl = normalizedDeviceType.equals("JL", ignoreCase = true)

            Log.d(NAME, "开始 Wi-Fi 同步文件: sessionId=${fileItem.sessionId}, token(sn)长度=${actualSn.length}, targetDir=${targetDir.absolutePath}")

            prepareReceivedAudioForSync(
                dir = targetDir,
                sessionId = fileItem.sessionId,
                sourceTag = "wifiSyncFile",
                transport = "WIFI"
            )

            Log.i(
                NAME,
                "wifiSyncFile: 调用 SDK 开始 Wi-Fi 同步 sessionId=${fileItem.sessionId} deviceType=$normalizedDeviceType tokenLen=${actualSn.length} dir=${targetDir.absolutePath}"
            )

            // The literals 5000L and 300L and the trailing false are passed through to
            // wifiSyncFileDoSync as they stand.
            wifiSyncFileDoSync(this, 5000L, manager, actualSn, fileItem, targetDir, isJl, syncGeneration, settled, 300L, promise, false)
        } catch (e: Exception) {
            val sessionId = getIntSafe(fileInfo, "sessionId", 0)
            // Releases the per-session hold, so a later request for the same session is not
            // refused as already in progress.
            if (sessionId > 0) {
                leaveWifiSyncSession(sessionId)
            }
            Log.e(NAME, "Wi-Fi 同步文件过程中出现异常", e)
            promise.reject("E_WIFI_SYNC_EXCEPTION", "Wi-Fi同步文件异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun wifiGetFileList(params: ReadableMap?, promise: Promise) {
        val now = System.currentTimeMillis()
        // Rejects when a request is in flight, or when less than WIFI_GET_FILE_LIST_DEDUP_MS has
        // passed since the last accepted start.
        if (isWifiGetFileListInFlight || now - lastWifiGetFileListAtMs < WIFI_GET_FILE_LIST_DEDUP_MS) {
            Log.w(NAME, "wifiGetFileList: 请求过于频繁或已有请求进行中，跳过并发调用")
            promise.reject("E_WIFI_GET_FILES_BUSY", "获取文件列表请求过于频繁，请稍候")
            return
        }
        isWifiGetFileListInFlight = true
        lastWifiGetFileListAtMs = now
        // Both guards are set before the retrying fetch begins. The fetch is given 3 as its
        // argument.
        wifiGetFileListWithRetry(3, promise)
    }

    @ReactMethod
    open fun wifiDeleteFile(fileInfo: ReadableMap, promise: Promise) {
        // Always rejects. Wi-Fi file deletion is not offered.
        promise.reject("E_NOT_IMPLEMENTED", "Wi-Fi模式暂不支持删除文件")
    }

    @ReactMethod
    open fun writeCommonSettings(settings: ReadableMap, promise: Promise) {
        try {
            val manager = bleCmdManager
            if (manager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }

            // action defaults to 2 when absent. toByte keeps the low 8 bits, so 300 becomes 44
            // (300 - 256).
            val action = getIntSafe(settings, "action", 2).toByte()
            val recSecret = getIntSafe(settings, "rec_secret", 0).toByte()
            val recScene = getIntSafe(settings, "rec_scene", 0).toByte()
            val recMode = getIntSafe(settings, "rec_mode", 0).toByte()
            val micGain = getIntSafe(settings, "mic_gain", 0).toByte()
            val adcGain = getIntSafe(settings, "adc_gain", 0).toByte()
            // toShort keeps the low 16 bits, so 70000 becomes 4464 (70000 - 65536).
            val autoShutdown = getIntSafe(settings, "auto_shutdown", 0).toShort()

            manager.handleSettings(
                action,
                recSecret,
                recScene,
                recMode,
                micGain,
                adcGain,
                autoShutdown,
                object : Callback<VoidResult> {
                    override fun onError(t: Throwable) {
                        val error = t.message ?: "写入通用设置失败"
                        Log.e(NAME, "写入通用设置失败: $error", t)
                        promise.reject("E_WRITE_SETTINGS_FAILED", "写入通用设置失败: $error", t)
                    }

                    override fun onSuccess(result: VoidResult) {
                        Log.d(NAME, "写入通用设置成功")
                        val response = Arguments.createMap()
                        response.putBoolean("success", true)
                        response.putString("message", "通用设置写入成功")
                        promise.resolve(response)
                    }
                }
            )
        } catch (e: Exception) {
            promise.reject("E_WRITE_SETTINGS_EXCEPTION", "写入通用设置异常: ${e.message}", e)
        }
    }

    /**
     * Subclass hook. By default the device type is returned unchanged.
     */
    protected open fun normalizeConnectedDeviceType(deviceType: String): String = deviceType

    /**
     * Subclass hook. It does nothing by default.
     */
    protected open fun compatLog(message: String) { }

}
