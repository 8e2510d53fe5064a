package com.fenrobex.point.app

import android.os.Handler
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.Callback
import com.rallero.ble.Device
import com.rallero.ble.FileItem
import com.rallero.ble.core.master.BleMaster
import com.rallero.ble.core.master.StateListener
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

@ReactModule(name = "RecPointModule")
open class RecPointModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    private var bleCmdManager: BleCmdManager? = null

    @Volatile
    private var bleSyncInFlight = false

    @Volatile
    private var isConnecting = false

    @Volatile
    private var preferJieCompatBleSync = false
    private var cachedDeviceSn: String? = null
    private var cachedDeviceType: String? = null
    private lateinit var discoveredDevicesMap: MutableMap<String, Device>

    private lateinit var bleSyncGeneration: AtomicInteger
    private lateinit var bleSyncStateLock: Any
    @Volatile
    private var expectedBleRtasrGracefulStopSessionId: Int? = null
    @Volatile
    private var expectedBleRtasrGracefulStopHandled = false

    private lateinit var mainHandler: Handler
    private val PROGRESS_THROTTLE_MS : Long = 0
    private lateinit var lastProgressTime: MutableMap<Int, Long>  // 每个sessionId的最后进度发送时间
    private lateinit var lastProgressValue: MutableMap<Int, Int>  // 每个sessionId的最后进度值（用于检测百分比变化）
    private val PROGRESS_PERF_LOG_INTERVAL_MS : Long = 5000
    private lateinit var progressRawCount: MutableMap<Int, Int>
    private lateinit var progressSentCount: MutableMap<Int, Int>
    private lateinit var progressLastPerfLogTime: MutableMap<Int, Long>
    private lateinit var progressThrottleLock: Any
    private lateinit var progressEventExecutor: ExecutorService


    private fun sendBluetoothConnectionFailed(macAddress: String, state: String) {
        Log.i("RecPointModule", "📱 [设备连接监听] 蓝牙连接失败 - BluetoothConnectionFailed")
        Log.i("RecPointModule", "   - macAddress: $macAddress, state: $state")
        val params = Arguments.createMap().apply {
            putString("macAddress", macAddress)
            putString("state", state)
        }
        sendEvent("BluetoothConnectionFailed", params)
    }

    /**
     * 发送蓝牙状态变化事件
     */
    private fun sendBluetoothStateChanged(macAddress: String, newState: BleMaster.StateName) {
        Log.d("RecPointModule", "📱 [设备连接监听] 蓝牙状态变化 - BluetoothStateChanged")
        Log.d("RecPointModule", "   - macAddress: $macAddress, state: $newState")
        
        val params = Arguments.createMap().apply {
            putString("macAddress", macAddress)
            putString("state", newState.name)
        }
        sendEvent("BluetoothStateChanged", params)
    }

    /**
     * 向 JS 侧发送录音进度事件
     */
    private fun sendProgressEvent(progress: Int, sessionId: Int) {
        // The work runs on progressEventExecutor rather than the caller's thread, so BLE callbacks
        // never block on the throttle lock or the JS bridge.
        val task = Runnable {
            // 发送所有进度，但使用节流避免发送过于频繁
            var logNow: Boolean
            var rawPerSec = 0
            var sentPerSec = 0
            val shouldSend = synchronized(progressThrottleLock) {
                // Zero and negative progress is dropped, and it does not count toward the raw-rate
                // statistics.
                if (progress <= 0) {
                    logNow = false
                    false
                } else {
                    val now = System.currentTimeMillis()
                    progressRawCount[sessionId] = (progressRawCount[sessionId] ?: 0) + 1
                    val lastSendTime = lastProgressTime[sessionId] ?: 0L
                    val lastValue = lastProgressValue[sessionId] ?: 0
                    val lastPerfLogTime = progressLastPerfLogTime.getOrPut(sessionId) { now }
                    val isFinalProgress = progress >= 100
                    // Only a strictly higher value than the last one sent for this session is
                    // emitted, so repeated or backward values are swallowed. The first positive
                    // value is always sent because the stored value defaults to 0.
                    var send = progress > lastValue
                    // With PROGRESS_THROTTLE_MS at 0, the time check only suppresses a send if the
                    // clock moves backwards. The first send (no stored time) and a final value of
                    // 100 or more bypass it entirely.
                    if (send && lastSendTime != 0L && !isFinalProgress) {
                        if (now - lastSendTime < PROGRESS_THROTTLE_MS) {
                            send = false
                        }
                    }
                    if (send) {
                        lastProgressTime[sessionId] = now
                        lastProgressValue[sessionId] = progress
                        // Once the final value is sent, the per-session state is cleared, so a
                        // later run that reuses this sessionId starts again from 0 instead of
                        // being blocked by the old 100.
                        if (isFinalProgress) {
                            lastProgressTime.remove(sessionId)
                            lastProgressValue.remove(sessionId)
                        }
                        progressSentCount[sessionId] = (progressSentCount[sessionId] ?: 0) + 1
                    }
                    // Stats are logged at most every 5000 ms per session, plus once on the final
                    // value. The counters then reset, so each log covers only its own window
                    // rather than an actual per-second rate.
                    logNow = now - lastPerfLogTime >= PROGRESS_PERF_LOG_INTERVAL_MS || isFinalProgress
                    if (logNow) {
                        rawPerSec = progressRawCount[sessionId] ?: 0
                        sentPerSec = progressSentCount[sessionId] ?: 0
                        progressRawCount[sessionId] = 0
                        progressSentCount[sessionId] = 0
                        progressLastPerfLogTime[sessionId] = now
                    }
                    send
                }
            }
            if (logNow) {
                Log.i(
                    "RecPointModule",
                    "[Perf][AutoTransfer][AndroidNative] progressStats sessionId=$sessionId rawPerSec=$rawPerSec sentPerSec=$sentPerSec lastProgress=$progress thread=${Thread.currentThread().name}"
                )
            }
            if (shouldSend) {
                sendRecordingProgressEventFromProgressQueue(progress, sessionId)
            }
        }

        try {
            progressEventExecutor.execute(task)
        } catch (e: RejectedExecutionException) {
            Log.w("RecPointModule", "drop progress after executor shutdown sessionId=$sessionId progress=$progress")
        }
    }

    private fun sendRecordingProgressEventFromProgressQueue(progress: Int, sessionId: Int) {
        reactApplicationContext.runOnJSQueueThread {
            try {
                // Without an active catalyst instance there is no JS runtime to receive the event,
                // so it is skipped quietly.
                if (!reactApplicationContext.hasActiveCatalystInstance()) {
                    return@runOnJSQueueThread
                }
                val params = Arguments.createMap().apply {
                    // Native progress is a percentage, for example 45 becomes 0.45. Values above
                    // 100 would yield more than 1.
                    putDouble("progress", progress / 100.0) // 归一化到 0-1
                    putInt("sessionId", sessionId) // 添加sessionId，用于识别是哪个录音会话的进度
                }
                sendEvent("RecordingProgress", params)
            } catch (e: Exception) {
                Log.w("RecPointModule", "RecordingProgress emit failed sessionId=$sessionId progress=$progress error=${e.message}", e)
            }
        }
    }

    private fun sendState(macAddress: String, newState: BleMaster.StateName) {
        // 🔍 日志：记录设备状态变化事件
        Log.d("RecPointModule", "📱 [设备连接监听] 发送设备状态: macAddress=$macAddress, state=$newState")
        val params = Arguments.createMap().apply {
            putString("macAddress", macAddress)
            putString("state", newState.name)
        }
        sendEvent("DeviceDidChangeStatus", params)
    }

    private fun setBleSyncInFlight(active: Boolean, reason: String) {
        synchronized(bleSyncStateLock) {
            bleSyncInFlight = active
        }
        Log.d("RecPointModule", "BLE 同传状态 active=$active reason=$reason")
    }

    private fun shouldIgnoreDuplicateExpectedBleRtasrGracefulStop(
        sessionId: Int,
        t: Throwable
    ): Boolean {
        // A duplicate is ignored only when a graceful stop was expected for this exact session, it
        // was already handled, and the throwable is of the expected stop kind.
        val expectedSessionId = expectedBleRtasrGracefulStopSessionId ?: return false
        if (expectedSessionId != sessionId || !expectedBleRtasrGracefulStopHandled) {
            return false
        }
        return isExpectedBleRtasrStopThrowable(t)
    }

    private fun shouldRetryBleSyncWithJieCompat(t: Throwable): Boolean {
        // A null message never triggers the retry. Matching is case-insensitive on substrings.
        val errorMessage = t.message?.lowercase() ?: return false
        return errorMessage.contains("file receiving failed") ||
            errorMessage.contains("start frame")
    }

    /**
     * 创建 BleCmdManager 并发起 requestBind，同时设置 10 秒绑定超时保护
     */
    private fun startBindingSequenceInStateListener(
        bleMaster: BleMaster,
        peripheralUUID: String,
        promise: Promise,
        stateListener: StateListener
    ) {
        Log.i("RecPointModule", "startBindingSequenceInStateListener: 创建 BleCmdManager 并 requestBind")
        
        val bleCmdManager = BleCmdManager(bleMaster)
        Log.i("RecPointModule", "BleCmdManager 创建成功")
        
        // 设置绑定超时保护（10秒）
        mainHandler.postDelayed({
            if (isConnecting) {
                // 如果 10 秒后仍在连接中，说明绑定流程没有完成，强制清理
                Log.w("RecPointModule", "绑定流程超时（10秒）")
                synchronized(this@RecPointModule) {
                    if (isConnecting) {
                        cleanupAndReject(bleMaster, stateListener, "E_BINDING_TIMEOUT", 
                            "Binding process timeout after 10 seconds", promise)
                    }
                }
            }
        }, 10000) // 10秒超时
        Log.i("RecPointModule", "已设置绑定超时定时器（10秒）")
        
        bleCmdManager.requestBind(object : Callback<Map<String, Any>> {
            private fun onBindSuccess(result: Map<String, Any>) {
                // Every callback rechecks isConnecting, so results that arrive after a timeout or
                // disconnect are dropped instead of settling an already-rejected promise.
                if (!isConnecting) {
                    Log.w("RecPointModule", "连接已断开或超时，忽略结果")
                    return
                }
                // 优先使用扫描到的设备 SN，否则使用缓存的 SN
                val device = discoveredDevicesMap[peripheralUUID]
                // The SN from the scanned device wins over cachedDeviceSn. Either one must be
                // non-empty to skip the getSSN round trip.
                val cachedSn = device?.sn ?: cachedDeviceSn
                Log.i("RecPointModule", "缓存的SN: $cachedSn (discoveredDevicesMap=${device?.sn}, cachedDeviceSn=$cachedDeviceSn)")

                if (!cachedSn.isNullOrEmpty()) {
                    Log.i("RecPointModule", "使用缓存的SN执行绑定确认: sn=$cachedSn")
                    executeFinalBindConfirm(bleCmdManager, cachedSn, bleMaster, stateListener, promise, result)
                } else {
                    Log.i("RecPointModule", "缓存SN为空，延迟500ms后获取SSN")
                    // The 500 ms wait before getSSN is rechecked against isConnecting, because the
                    // connection may drop in the meantime.
                    mainHandler.postDelayed({
                        if (!isConnecting) {
                            Log.w("RecPointModule", "连接已断开，取消获取SSN")
                            return@postDelayed
                        }
                        Log.i("RecPointModule", "调用manager.getSSN")
                        bleCmdManager.getSSN(object : Callback<String> {
                            override fun onError(t: Throwable) {
                                if (!isConnecting) {
                                    Log.w("RecPointModule", "连接已断开，忽略getSSN错误")
                                    return
                                }
                                Log.e("RecPointModule", "获取SSN失败: ${t.message}")
                                cleanupAndReject(bleMaster, stateListener, "E_REQUEST_BIND_SUCCESS", "checkBind 成功: $result", promise)
                            }

                            override fun onSuccess(ssn: String) {
                                Log.i("RecPointModule", "获取SSN成功: ssn=$ssn")
                                if (!isConnecting) {
                                    Log.w("RecPointModule", "连接已断开或超时，忽略getSSN结果")
                                    return
                                }
                                executeFinalBindConfirm(bleCmdManager, ssn, bleMaster, stateListener, promise, result)
                            }
                        })
                    }, 500)
                }
            }

            override fun onError(t: Throwable) {
                if (!isConnecting) {
                    Log.w("RecPointModule", "连接已断开，忽略requestBind错误")
                    return
                }
                Log.e("RecPointModule", "自动 requestBind 失败", t)
                compatLog("requestBind failed uuid=$peripheralUUID error=${t.message}")
                cleanupAndReject(bleMaster, stateListener, "E_REQUEST_BIND_FAILED", "自动请求绑定失败: ${t.message}", promise)
            }

            override fun onSuccess(result: Map<String, Any>) {
                Log.i("RecPointModule", "requestBind成功: result=$result")
                compatLog("requestBind success uuid=$peripheralUUID result=$result")
                if (!isConnecting) {
                    Log.w("RecPointModule", "连接已断开或超时，忽略requestBind结果")
                    return
                }
                onBindSuccess(result)
            }
        })
    }

    private fun startBleSyncFileForRecordingSession(sessionId: Int, scene: Int, initialFileSize: Int, sourceTag: String, promise: Promise?) {
        try {
            val syncStartMs = System.currentTimeMillis()
            // The field is read once into a local so that a concurrent reset cannot null it
            // mid-setup.
            val cmdManager = bleCmdManager
            if (cmdManager == null) {
                Log.w("RecPointModule", "[$sourceTag] 跳过 sync：BLE 管理器未初始化 sessionId=$sessionId")
                promise?.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }

            // The app-specific external storage directory is preferred, with internal filesDir as
            // the fallback when external storage is unavailable.
            val targetDir =
                (reactApplicationContext.getExternalFilesDir(null) ?: reactApplicationContext.filesDir)
                    .let { File(it, "aipoint") }
            // The final exists() check accepts a directory created concurrently between the two
            // calls. A failure is only logged, and the sync still proceeds.
            if (!targetDir.exists() && !targetDir.mkdirs() && !targetDir.exists()) {
                Log.e("RecPointModule", "[$sourceTag] 无法创建目标目录: ${targetDir.absolutePath}")
            }
            // An unknown device type is treated as JL, which makes the JieCompat path eligible.
            val deviceType = cachedDeviceType ?: "JL"
            Log.i(
                "RecPointModule",
                "[$sourceTag] 开始 BLE 同传 sessionId=$sessionId scene=$scene dir=${targetDir.absolutePath} deviceType=$deviceType"
            )
            Log.i(
                "RecPointModule",
                "[Perf][AutoTransfer][AndroidNative] stage=startBleSync sessionId=$sessionId sourceTag=$sourceTag thread=${Thread.currentThread().name} initialFileSize=$initialFileSize deviceType=$deviceType promise=${promise != null}"
            )

            prepareReceivedAudioForSync(targetDir, sessionId, sourceTag, "BLE")

            val fileItem = FileItem()
            fileItem.sessionId = sessionId
            fileItem.size = initialFileSize
            // toShort() truncates scene values outside the Short range.
            fileItem.scene = scene.toShort()

            // The generation is captured before the sync is marked in flight, so completion
            // handlers can tell whether a newer sync has superseded this one.
            val expectedSyncGeneration = bleSyncGeneration.get()
            setBleSyncInFlight(true, "$sourceTag:start sessionId=$sessionId")
            // This flag is shared with startBleSync's callbacks so that the promise's settled
            // state is tracked across them.
            val promiseSettled = AtomicBoolean(false)
            val isJLDeviceForBleSync = deviceType.equals("JL", ignoreCase = true)
            // A manual sync from JS on a JL device always uses JieCompat. Automatic syncs use it
            // only after preferJieCompatBleSync has been set, and never for non-JL devices.
            val forceJieCompatForManualSync =
                sourceTag == "syncFile(JS)" && isJLDeviceForBleSync
            val useJieCompatMode =
                (preferJieCompatBleSync && isJLDeviceForBleSync) || forceJieCompatForManualSync
            Log.i(
                "RecPointModule",
                "[$sourceTag] BLE 同传模式选择 startWithJieCompat=$useJieCompatMode forceJieCompatForManualSync=$forceJieCompatForManualSync isJLDeviceForBleSync=$isJLDeviceForBleSync cachedDeviceType=$cachedDeviceType"
            )

            startBleSync(
                sourceTag,
                sessionId,
                fileItem,
                cmdManager,
                targetDir,
                expectedSyncGeneration,
                syncStartMs,
                deviceType,
                promise,
                isJLDeviceForBleSync,
                promiseSettled,
                useJieCompatMode
            )

        } catch (e: Exception) {
            // Clears the in-flight flag, which may already have been set before the exception.
            // Automatic callers pass a null promise, so they get only the log.
            setBleSyncInFlight(false, "$sourceTag:exception sessionId=$sessionId")
            Log.e("RecPointModule", "[$sourceTag] startBleSyncFileForRecordingSession 异常", e)
            promise?.reject("E_SYNC_FILE_EXCEPTION", "同步文件异常: ${e.message}", e)
        }
    }

}
