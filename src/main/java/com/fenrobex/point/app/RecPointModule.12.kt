package com.fenrobex.point.app

import android.bluetooth.le.ScanCallback
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.Callback
import com.rallero.ble.Device
import com.rallero.ble.FileItem
import com.rallero.ble.VoidResult
import com.rallero.ble.WsCmdManager
import com.rallero.ble.core.frame.FrameListener
import com.rallero.ble.core.ws.WsServer
import java.io.File

@ReactModule(name = RecPointModule.NAME)
open class RecPointModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private var httpServer: WsServer? = null
    private var wsCmdManager: WsCmdManager? = null
    @Volatile
    private var activeWebSocket: WsServer.Connection? = null
    private val webSocketLock = Any()
    @Volatile
    private var currentWsPort: Int = -1

    @Volatile
    private var activeBleRtasrStreamSessionId: Int? = null
    @Volatile
    private var isWsConnected = false

    // ✅ 停止录音防抖标志，防止并发调用
    @Volatile
    private var isStopRecordingInProgress = false

    // ✅ BLE 设备管理
    internal var bleCmdManager: BleCmdManager? = null
    private val discoveredDevicesMap = mutableMapOf<String, Device>()
    private var scanCallback: ScanCallback? = null

    // ✅ 文件路径映射：sessionId -> filePath，用于在 stopRecording 返回时提供文件路径
    private val downloadedFilePaths = mutableMapOf<Int, String>()

    // ✅ 进行中的 Wi-Fi 同步会话 sessionId，由 wifiSyncInFlightLock 保护
    private val wifiSyncInFlightLock = Any()
    private val wifiSyncInFlightSessions = mutableSetOf<Int>()

    companion object {
        const val NAME = "RecPointModule"
        private const val WEBSOCKET_TAG = "RecPointModule"
        private const val WEBSOCKET_CONNECTION_TIMEOUT_S = 30
    }

    override fun getName() = NAME

    /**
     * 启动WebSocket服务器（Wi-Fi 连接方式）
     * 
     * @param port WebSocket服务器端口号
     */
    @ReactMethod
    open fun startWebSocketServer(port: Double, deviceType: String? = null, promise: Promise) {
        // The whole start runs under webSocketLock, the same lock onConnected takes. The port wait
        // below can hold it for about 1.2 s, and connection callbacks queue behind it.
        synchronized(webSocketLock) {
        val wsPort = port.toInt()
        try {
            // isJL: 仅当 deviceType=="JL" 时为 true
            val isJL = deviceType == "JL"
            android.util.Log.d("RecPointModule", "startWebSocketServer: port=$wsPort, deviceType=$deviceType, isJL=$isJL")
            emitNativeBridgeLog("WIFI", "native startWebSocketServer start port=$wsPort deviceType=${deviceType ?: "null"} isJL=$isJL")
            
            // A running server on the same port is kept as is. A different port tears the old
            // server down and starts a new one.
            if (httpServer != null && currentWsPort == wsPort) {
                Log.i(WEBSOCKET_TAG, "WebSocket 服务器已在端口 $wsPort 运行，跳过重复启动")
                emitNativeBridgeLog("WIFI", "native startWebSocketServer already_running port=$wsPort")
                promise.resolve(null)
                return
            }

            // ✅ 端口切换时显式清理旧状态
            activeWebSocket = null
            // Old connection state is dropped before the old server stops, so nothing refers to a
            // server that is shutting down.
            currentWsPort = -1
            wsCmdManager = null

            stopWsServerIfRunning()
            // 最多等待 10 次，每次 120ms，直到端口释放
            var retry = 0
            // Polls at most 10 times at 120 ms, about 1.2 s in total. The check after the loop
            // catches a port freed during the last sleep.
            while (retry < 10 && !isTcpPortAvailable(wsPort)) {
                retry += 1
                Thread.sleep(120L)
            }
            if (!isTcpPortAvailable(wsPort)) {
                Log.e(WEBSOCKET_TAG, "WebSocket 端口仍被占用: $wsPort")
                emitNativeBridgeLog("ERROR", "native startWebSocketServer port_in_use port=$wsPort")
                promise.reject("E_WS_PORT_IN_USE", "WebSocket端口被占用: $wsPort")
                return
            }

            // ✅ 创建 WebSocket 服务器（始终允许复用端口）
            val manager = WsServer(wsPort)
            // Lets the new socket bind while the old one on the same port may still be closing.
            manager.setReuseAddr(true)
            manager.addConnectionListener(object : WsServer.ConnectionListener {
                override fun onConnected(connection: WsServer.Connection?) {
                    synchronized(webSocketLock) {
                        // Only one device connection is allowed. A second one is closed at once
                        // and never replaces activeWebSocket.
                        if (activeWebSocket != null) {
                            // 单设备连接模型：第二个连接直接拒绝。
                            Log.w(WEBSOCKET_TAG, "拒绝重复 WebSocket 连接，仅允许单设备连接")
                            emitNativeBridgeLog("WIFI", "native websocket duplicate_connection_rejected port=$wsPort")
                            try {
                                connection?.webSocket?.close()
                            } catch (e: Exception) {
                                Log.e(WEBSOCKET_TAG, "关闭重复连接失败", e)
                                emitNativeBridgeLog("ERROR", "native websocket duplicate_close_failed message=${e.message ?: "unknown"}")
                            }
                            return
                        }
                        activeWebSocket = connection
                    }
                    Log.i(WEBSOCKET_TAG, "设备 WebSocket 已连接")
                    emitNativeBridgeLog("WIFI", "native websocket connected port=$wsPort")
                    isWsConnected = true
                    
                    
                }

                override fun onDisconnected(connection: WsServer.Connection?) {
                    synchronized(webSocketLock) {
                        // A rejected duplicate also reaches this callback, so only the tracked
                        // connection is cleared; otherwise closing the duplicate would drop the
                        // live device.
                        if (connection == activeWebSocket) {
                            activeWebSocket = null
                        }
                    }
                    Log.w(WEBSOCKET_TAG, "设备 WebSocket 连接已断开")
                    emitNativeBridgeLog("WIFI", "native websocket disconnected port=$wsPort")
                    isWsConnected = false
                    
                }
            })
            manager.addFrameListener(object : FrameListener<WsServer.Frame>(null) {
                override fun onFrame(frame: WsServer.Frame?) {
                    // A frame can arrive before onConnected has run. Marking the connection here
                    // keeps isWsConnected true in that case without touching activeWebSocket.
                    if (!isWsConnected) {
                        emitNativeBridgeLog("WIFI", "native websocket frame_received_before_connected port=$wsPort")
                    }
                    // 仅在尚未标记连接时补标，不在此处写入 activeWebSocket；连接身份由 onConnected 单点管理。
                    if (!isWsConnected) {
                        isWsConnected = true
                    }
                }
            })
            // Server, command manager and port are recorded before start(). If start() throws,
            // both catch blocks reset them, so the next call does not take the already-running
            // shortcut.
            httpServer = manager
            // 初始化 WsCmdManager
            wsCmdManager = WsCmdManager(manager)
            currentWsPort = wsPort
            // WEBSOCKET_CONNECTION_TIMEOUT_S is 30 and is set before start().
            manager.setConnectionLostTimeout(WEBSOCKET_CONNECTION_TIMEOUT_S)
            manager.start()
            
            emitNativeBridgeLog("WIFI", "native startWebSocketServer started port=$wsPort")
            promise.resolve(null)
        } catch (e: java.net.BindException) {
            Log.e(WEBSOCKET_TAG, "启动 Wi-Fi 管理器失败: 端口占用", e)
            emitNativeBridgeLog("ERROR", "native startWebSocketServer bind_exception port=$wsPort message=${e.message ?: "unknown"}")
            httpServer = null
            wsCmdManager = null
            currentWsPort = -1
            activeWebSocket = null
            isWsConnected = false
            promise.reject("E_WS_PORT_IN_USE", "WebSocket端口被占用", e)
        } catch (e: Exception) {
            Log.e(WEBSOCKET_TAG, "启动 Wi-Fi 管理器失败", e)
            emitNativeBridgeLog("ERROR", "native startWebSocketServer exception port=$wsPort message=${e.message ?: "unknown"}")
            httpServer = null
            wsCmdManager = null
            currentWsPort = -1
            activeWebSocket = null
            isWsConnected = false
            promise.reject("E_INIT_WS_FAILED", "Wi-Fi管理器初始化失败: ${e.message}", e)
        }
        }
    }

    /**
     * Wi-Fi FOTA 固件升级
     * 
     * I/O流转：
     * - 输入：固件文件路径、fromVersionFlag、fromVersionValue、version
     * - 输出：升级结果 → Promise
     * 
     * 注意：Wi-Fi FOTA 升级需要在 startWebSocketServer 之后调用
     * 
     * @param fotaModel FOTA 参数模型（RN ReadableMap）
     *                  - firmwarePath: 固件文件本地路径（必需）
     *                  - fromVersionFlag: 可选，版本标识（默认 "V"），键名兼容 from_version_flag/versionFlag/version_flag
     *                  - fromVersionValue: 可选，当前版本号（整数，默认 0），键名兼容 from_version_value/current_version/currentVersion
     *                  - version: 目标版本号（整数，必需），键名兼容 target_version/targetVersion
     */
    @ReactMethod
    open fun startWiFiFota(fotaModel: ReadableMap, promise: Promise) {
        try {
            // The manager is read once, so a concurrent restart cannot null it partway through
            // this call.
            val manager = wsCmdManager
            if (manager == null) {
                promise.reject("E_WS_NOT_INIT", "Wi-Fi管理器未初始化")
                return
            }

            val firmwarePath = fotaModel.getString("firmwarePath") ?: ""

            // 检查固件文件是否存在
            val file = File(firmwarePath)
            if (!file.exists()) {
                promise.reject("E_FILE_NOT_EXISTS", "固件文件不存在")
                return
            }

            // 版本参数：优先统一键名，保留兼容别名
            val fromVersionFlag = firstAvailableString(
                fotaModel,
                arrayOf("fromVersionFlag", "from_version_flag", "versionFlag", "version_flag"),
                "V"
            )[0]
            // The source version defaults to 0 when none of the keys is present.
            val fromVersion = firstAvailableInt(
                fotaModel,
                arrayOf("fromVersionValue", "from_version_value", "current_version", "currentVersion"),
                0
            )
            // -1 marks a missing target version. Any negative value, given or defaulted, is
            // rejected below.
            val version = firstAvailableInt(
                fotaModel,
                arrayOf("version", "target_version", "targetVersion"),
                -1
            )
            if (version < 0) {
                promise.reject(
                    "E_WIFI_FOTA_BAD_PARAM",
                    "Wi-Fi FOTA参数错误: version缺失"
                )
                return
            }

            // The promise is settled in the callback, not when this call returns.
            manager.requestOta(
                fromVersionFlag,
                fromVersion,
                version,
                file,
                object : Callback<VoidResult> {
                    override fun onSuccess(result: VoidResult) {
                        promise.resolve(null)
                    }

                    override fun onError(t: Throwable) {
                        promise.reject("E_WIFI_FOTA_FAILED", "Wi-Fi FOTA失败: ${t.message}", t)
                    }
                }
            )
        } catch (e: Exception) {
            promise.reject("E_WIFI_FOTA_EXCEPTION", "Wi-Fi FOTA异常: ${e.message}", e)
        }
    }

    /**
     * 停止 RTASR 实时语音识别流
     * 
     * 无活跃的 BLE RTASR 流时直接返回。
     * 
     * @param promise Promise 回调
     */
    @ReactMethod
    open fun stopRTASRStreaming(promise: Promise) {
        try {
            // The volatile field is read once, so the null check and later use see the same
            // session.
            val sessionId = activeBleRtasrStreamSessionId
            if (sessionId == null) {
                promise.resolve(null)
                return
            }

            // 登记预期的优雅停止。
            planExpectedBleRtasrGracefulStop(sessionId, "stopRTASRStreaming(JS)")

            // 优先取消协议层等待中的 PriorityCommand。
            val cancelledPriority = cancelCurrentBleRtasrPriorityCommand("stopRTASRStreaming(JS)")
            // The stop marker is set before the cancel attempt so it is already in place when the
            // cancel takes effect. If nothing was cancelled, it is cleared before the local stop
            // so it does not linger.
            if (!cancelledPriority) {
                // 未能取消时，清除停止标记并直接本地优雅停止。
                clearExpectedBleRtasrGracefulStop(sessionId)
                Log.i(WEBSOCKET_TAG, "stopRTASRStreaming(JS) 未获取到可取消 PriorityCommand，直接优雅停止 RTASR")
                stopActiveBleRtasrStreaming("stopRTASRStreaming(JS)", immediate = false)
            }
            // Resolves once the stop has been requested, without waiting for the stream to end.
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("E_STOP_RTASR_STREAM_EXCEPTION", "停止 RTASR 流异常: ${e.message}", e)
        } 
    }

    /**
     * 停止录音
     * 
     * I/O流转：
     * - 输入：无
     * - 输出：通过 Promise 返回操作结果（包含 session_id、file_size、file_exist 等信息，找到文件时附带 filePath）
     * 
     * @param promise Promise 回调
     */
    @ReactMethod
    open fun stopRecording(promise: Promise) {
        // ✅ 防抖：防止并发调用
        if (isStopRecordingInProgress) {
            Log.w(WEBSOCKET_TAG, "stopRecording: 已有请求进行中，拒绝并发调用")
            promise.reject("E_STOP_RECORD_BUSY", "已有停止录音请求进行中，请稍候")
            return
        }
        
        // The busy flag must be cleared on every exit: missing manager, onError, onSuccess and
        // thrown exception. Otherwise all later stops get E_STOP_RECORD_BUSY.
        isStopRecordingInProgress = true
        try {
            val manager = bleCmdManager
            if (manager == null) {
                isStopRecordingInProgress = false
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }

            // stopRecord() 无参数，sessionId 由回调结果返回
            manager.stopRecord(object : Callback<Map<String, Any>> {
                override fun onError(t: Throwable) {
                    isStopRecordingInProgress = false
                    promise.reject(
                        "E_STOP_RECORD_FAILED",
                        "停止录音失败: ${t.message}",
                        t
                    )
                }

                override fun onSuccess(result: Map<String, Any>) {
                    // Cleared before the result is processed, so a new stop can start even if the
                    // code below throws.
                    isStopRecordingInProgress = false
                    
                    val sessionId = result["session_id"] as? Number
                    val fileSize = result["file_size"] as? Number
                    val fileExist = result["file_exist"] as? Number
                    
                    val resultMap = result.toWritableMap()
                    
                    // ✅ 从映射中获取文件路径，如果没有则尝试从文件系统查找（备用方案）
                    var foundFilePath: String? = null
                    if (sessionId != null) {
                        // 优先从映射中获取 - 使用 synchronized 确保线程安全
                        synchronized(downloadedFilePaths) {
                            // The Number from the result is narrowed with toInt(), so the map
                            // lookup uses Int keys.
                            foundFilePath = downloadedFilePaths[sessionId.toInt()]
                        }
                        
                        // 如果映射中没有，尝试从文件系统查找（备用方案）
                        if (foundFilePath == null) {
                            try {
                                // getExternalFilesDir returns null when external storage is
                                // unavailable. The internal files dir is used then.
                                val customDir = File(reactApplicationContext.getExternalFilesDir(null) ?: reactApplicationContext.filesDir, "aipoint")
                                if (customDir.exists() && customDir.isDirectory) {
                                    val foundFile = findNonEmptyReceivedAudioForSession(customDir, sessionId.toInt())
                                    if (foundFile != null) {
                                            foundFilePath = foundFile.absolutePath
                                            Log.i(WEBSOCKET_TAG, "✅ 从目录中找到文件: sessionId=$sessionId, path=$foundFilePath")
                                            synchronized(downloadedFilePaths) {
                                                // Caches the path found on disk so the next stop for
                                                // this session takes it from the map.
                                                downloadedFilePaths[sessionId.toInt()] = foundFilePath!!
                                            }
                                    }
                                }
                            } catch (e: Exception) {
                                Log.w(WEBSOCKET_TAG, "搜索文件失败: ${e.message}", e)
                            }
                        } else {
                            Log.i(WEBSOCKET_TAG, "✅ 从映射中获取文件路径: sessionId=$sessionId, path=$foundFilePath")
                        }
                    }
                    
                    if (foundFilePath != null) {
                        resultMap.putString("filePath", foundFilePath)
                        Log.i(WEBSOCKET_TAG, "✅ stopRecording 返回文件路径: $foundFilePath")
                    } else {
                        Log.w(WEBSOCKET_TAG, "⚠️ stopRecording 未找到文件路径: sessionId=$sessionId")
                    }
                    // The promise is resolved before the event is sent. RecordingCompleted is sent
                    // only when session_id is present and file_exist equals 1.
                    promise.resolve(resultMap)
                    
                    // 停止录制成功后，如果文件存在且有 sessionId，发送事件通知存储文件到数据库
                    if (sessionId != null && fileExist != null) {
                        if (fileExist.toInt() == 1) {
                            Log.d(WEBSOCKET_TAG, "录制成功，准备存储文件到数据库: sessionId=${sessionId}, fileSize=${fileSize}, filePath=$foundFilePath")
                            val params = Arguments.createMap()
                            params.putInt("sessionId", sessionId.toInt())
                            params.putInt("fileSize", fileSize?.toInt() ?: 0)
                            // A missing scene is sent as 1 and a missing file_size as 0.
                            val scene = (result["scene"] as? Number)?.toInt() ?: 1
                            params.putInt("scene", scene)
                            if (foundFilePath != null) {
                                params.putString("filePath", foundFilePath)
                            }
                            sendEvent("RecordingCompleted", params)
                            // Returns so the missing-file warning below is logged only when no
                            // event was sent.
                            return
                        }
                    }
                    Log.w(WEBSOCKET_TAG, "录制完成但文件不存在或 sessionId 为空: sessionId=${sessionId}, fileExist=$fileExist")
                }
            })
        } catch (e: Exception) {
            isStopRecordingInProgress = false
            promise.reject(
                "E_STOP_RECORD_EXCEPTION",
                "停止录音异常: ${e.message}",
                e
            )
        }
    }

    /**
     * 停止设备搜索
     * 
     * 数据流转：
     * - BluetoothLeScanner.stopScan() → ScanCallback 停止接收扫描结果
     * 
     * I/O流转：
     * - 输入：无
     * - 输出：通过 Promise 返回操作结果
     */
    @ReactMethod
    fun stopScan(promise: Promise) {
        try {
            // getDefaultAdapter returns null on devices without Bluetooth. In that case the scan
            // callback is not cleared.
            val adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter()
            val scanner = adapter?.bluetoothLeScanner
            
            if (scanner != null) {
                val callback = scanCallback
                if (callback != null) {
                    scanner.stopScan(callback)
                    // Cleared only after stopScan, so a later stop does not pass a stale callback.
                    scanCallback = null
                }
            }
            
            synchronized(discoveredDevicesMap) {
            }
            
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("E_STOP_SCAN_EXCEPTION", "停止扫描异常: ${e.message}", e)
        }
    }

    /**
     * 停止同步
     * 
     * 数据流转：
     * - 使 BLE 同步回调失效并立即停止 BLE RTASR 流
     * - 停止所有进行中的 Wi-Fi 同步会话
     * - 取消 BLE 同步命令，未取消到时走 stopSyncFile 兜底
     * 
     * I/O流转：
     * - 输入：无
     * - 输出：通过 Promise 返回操作结果
     */
    @ReactMethod
    open fun stopSync(promise: Promise) {
        try {
            // Callbacks are invalidated first, so BLE sync results that arrive during shutdown are
            // not delivered.
            invalidateBleSyncCallbacks("stopSync(JS)")

            // stopSync 属于显式停止流程，立即停止 BLE RTASR 流。
            stopActiveBleRtasrStreaming("stopSync(JS)", immediate = true)
            val currentWsCmdManager = wsCmdManager
            // The set is copied under its lock and walked outside it, so the loop holds no lock
            // while sessions are left and stop requests are sent.
            val wifiInFlightSessionIds = synchronized(wifiSyncInFlightLock) {
                wifiSyncInFlightSessions.toList()
            }
            if (wifiInFlightSessionIds.isNotEmpty()) {
                Log.i(WEBSOCKET_TAG, "停止同步: 检测到 Wi-Fi in-flight sessions=$wifiInFlightSessionIds")
            }

            wifiInFlightSessionIds.forEach { sessionId ->
                invalidateWifiSyncGeneration(sessionId)
                leaveWifiSyncSession(sessionId)
                // Without a command manager, sessions are still invalidated and left locally, but
                // no stop request goes to the device.
                if (currentWsCmdManager != null) {
                    val fileItem = FileItem().apply {
                        this.sessionId = sessionId
                    }
                    // Each session has its own try, so one failed stop does not skip the rest.
                    // Results are only logged, and the promise does not wait for them.
                    try {
                        currentWsCmdManager.stopSyncFile(fileItem, object : Callback<VoidResult> {
                            override fun onSuccess(result: VoidResult) {
                                Log.i(WEBSOCKET_TAG, "Wi-Fi 同步已停止: sessionId=$sessionId")
                            }

                            override fun onError(t: Throwable) {
                                Log.w(WEBSOCKET_TAG, "停止 Wi-Fi 同步失败: sessionId=$sessionId msg=${t.message}", t)
                            }
                        })
                    } catch (e: Exception) {
                        Log.w(WEBSOCKET_TAG, "停止 Wi-Fi 同步异常: sessionId=$sessionId msg=${e.message}", e)
                    }
                }
            }

            val manager = bleCmdManager
            // With no BLE manager, the call still resolves after the Wi-Fi and callback cleanup
            // above.
            if (manager == null) {
                Log.w(WEBSOCKET_TAG, "停止同步: BLE管理器未初始化，仅执行Wi-Fi/回调失效兜底")
                promise.resolve(null)
                return
            }

            Log.i(WEBSOCKET_TAG, "停止同步")
            // 优先：取消协议层等待中的 PriorityCommand
            if (cancelCurrentBleSyncPriorityCommand("stopSync(JS)")) {
                Log.i(WEBSOCKET_TAG, "停止同步成功（PriorityCommand.cancel），未走 stopSyncFile")
                promise.resolve(null)
                return
            }
            // 兜底：未取消到命令时，走 stopSyncFile
            Log.i(WEBSOCKET_TAG, "stopSync(JS) 未获取到可取消命令，走 stopSyncFile 兜底")
            stopBleSyncFileWithPriorityCommand(manager, "stopSync(JS)", object : Callback<VoidResult> {
                override fun onSuccess(result: VoidResult) {
                    promise.resolve(null)
                }

                override fun onError(t: Throwable) {
                    promise.reject("E_STOP_SYNC_FAILED", "停止同步失败: ${t.message}", t)
                }
            })
        } catch (e: Exception) {
            promise.reject("E_STOP_SYNC_EXCEPTION", "停止同步异常: ${e.message}", e)
        }
    }

}
