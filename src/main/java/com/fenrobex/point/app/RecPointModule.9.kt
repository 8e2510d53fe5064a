package com.fenrobex.point.app

import android.os.Handler
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.BleMasterManager
import com.rallero.ble.WifiConnector
import com.rallero.ble.WsCmdManager
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

@ReactModule(name = RecPointModule.NAME)
open class RecPointModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "RecPointModule"
        const val NAME = "RecPointModule"
        private const val WIFI_CONNECT_TIMEOUT_MS = 30000L
        private const val WIFI_GC_RELEASE_DELAY_MS = 1000L
    }

    private var bleCmdManager: BleCmdManager? = null
    private var wsCmdManager: WsCmdManager? = null
    private var cachedDeviceType: String? = null
    private var cachedDeviceSn: String? = null
    private val connectedDevices = mutableSetOf<String>()
    private val hooks = mutableMapOf<String, MasterHooks>()
    private var token: String? = null
    @Volatile private var isConnecting = false
    @Volatile private var connectAttemptStartedAtMs = 0L
    @Volatile private var isWifiConnectingInProgress = false
    @Volatile private var isDisableWiFiInProgress = false
    private val CONNECT_STALE_RESET_MS: Long
    private val mainHandler: Handler
    private val transcodeExecutor: ExecutorService
    
    // WiFi Connector for initiating connection on phone
    private var wifiConnector: WifiConnector? = null
    
    @ReactMethod
    fun connectPeripheral(peripheralUUID: String, deviceType: String?, autoReconnect: Boolean, sn: String?, promise: Promise) {
        // Only the first 8 characters of the SN are logged here, e.g. "ABCDEFGHIJ" becomes
        // "ABCDEFGH...", and a null SN becomes "null".
        val snShort = sn?.take(8)?.plus("...") ?: "null"
        Log.i(TAG, "开始连接设备: peripheralUUID=$peripheralUUID, deviceType=$deviceType, autoReconnect=$autoReconnect, sn=$snShort")
        
        // A null or empty deviceType leaves the previously cached type in place.
        if (!deviceType.isNullOrEmpty()) {
            cachedDeviceType = normalizeConnectedDeviceType(deviceType)
            Log.d(TAG, "缓存设备类型: $cachedDeviceType")
            compatLog("connectPeripheral start uuid=$peripheralUUID normalizedDeviceType=$cachedDeviceType sn=${sn ?: "N/A"}")
        }
        
        // 两种机制叠加：
        // 1. 原子 check-and-set：消除并发竞态（A 检查通过同时 B 也通过的问题）
        // 2. 超时检测：防止 isConnecting 因异常残留永久锁死
        synchronized(this) {
            // The stale check runs before the busy check, so a flag older than
            // CONNECT_STALE_RESET_MS is cleared and this same call goes ahead instead of being
            // rejected.
            if (isConnecting) {
                val elapsed = System.currentTimeMillis() - connectAttemptStartedAtMs
                if (elapsed >= CONNECT_STALE_RESET_MS) {
                    Log.w(TAG, "检测到陈旧连接状态，自动重置 isConnecting（elapsed=${elapsed}ms）")
                    isConnecting = false
                    connectAttemptStartedAtMs = 0L
                }
            }
            if (isConnecting) {
                Log.w(TAG, "忽略并发连接请求: $peripheralUUID")
                promise.reject("E_ALREADY_CONNECTING", "正在连接中")
                return
            }
            isConnecting = true
            connectAttemptStartedAtMs = System.currentTimeMillis()
            Log.i(TAG, "设置isConnecting=true")
        }

        // The flag is already set and the start time recorded before the connect work is queued on
        // the main thread, so a second call arriving meanwhile is rejected as busy.
        mainHandler.post { runConnectPeripheral(this@RecPointModule, sn, peripheralUUID, promise) }
    }

    @ReactMethod
    fun connectToWiFi(ssid: String, password: String, bssid: String?, shouldDisconnectBluetooth: Boolean, promise: Promise) {
        if (isWifiConnectingInProgress) {
            Log.w(TAG, "connectToWiFi: 已有请求进行中，拒绝并发调用")
            promise.reject("E_WIFI_CONNECT_BUSY", "已有WiFi连接请求进行中，请稍候")
            return
        }
        isWifiConnectingInProgress = true

        // One flag is handed to every path that can settle the promise: the timeout, the Wi-Fi
        // callback and the catch blocks.
        val promiseSettled = AtomicBoolean(false)
        val timeoutRunnable = Runnable { runConnectToWiFi(ssid, bssid, this@RecPointModule, promiseSettled, promise) }
        // The 30000 ms timeout is armed before any work starts. Every synchronous exit below
        // removes it, and the callback receives it so it can cancel it too.
        mainHandler.postDelayed(timeoutRunnable, WIFI_CONNECT_TIMEOUT_MS)
        try {
            val normalizedBssid = normalizeWifiBssidForNative(bssid)
            Log.i(TAG, "开始连接WiFi: ssid=$ssid, bssid=${bssid ?: "null"}, normalizedBssid=${normalizedBssid ?: "null"}, shouldDisconnectBluetooth=$shouldDisconnectBluetooth")
            emitNativeBridgeLog(
                    "WIFI",
                    "native connectToWiFi start ssid=$ssid bssid=${bssid ?: "null"} normalizedBssid=${normalizedBssid ?: "null"} disconnectBT=$shouldDisconnectBluetooth")
            
            // WiFi连接前先根据需求决定是否断开蓝牙
            if (shouldDisconnectBluetooth) {
                Log.i(TAG, "需要断开蓝牙连接")
                try {
                    BleMasterManager.getInstance().clear()
                    bleCmdManager = null
                    // Clearing this under the same lock as connectPeripheral lets a later BLE
                    // connect proceed instead of being rejected as already connecting.
                    synchronized(this) { isConnecting = false }
                    Log.i(TAG, "蓝牙连接已断开")
                } catch (e: Exception) {
                    // A failed pre-disconnect is logged only, and the Wi-Fi connect still
                    // continues.
                    Log.w(TAG, "预断开蓝牙时出现非致命异常: ${e.message}")
                }
            } else {
                Log.i(TAG, "不需要断开蓝牙连接")
            }
            
            // Below Android Q (API 29) the promise resolves with false rather than rejecting,
            // leaving the user to connect manually.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // 清理旧的 connector
                wifiConnector?.let { old ->
                    try {
                        Log.i(TAG, "connectToWiFi: 清理旧的 wifiConnector")
                        // The old connector gets a no-op disconnect callback and is dropped even
                        // if the disconnect throws.
                        old.disconnectWifi(DisconnectWifi@{})
                    } catch (e: Exception) {
                        Log.w(TAG, "connectToWiFi: 清理旧 wifiConnector 时异常: ${e.message}")
                    }
                    wifiConnector = null
                }
                wifiConnector = WifiConnector()
                Log.i(TAG, "wifiConnector==========," + wifiConnector)
                val wifiCallback = ConnectWifiCallback(ssid, this@RecPointModule, timeoutRunnable, promiseSettled, promise, normalizedBssid)
                Log.i(TAG, "调用wifiConnector.connectWifi")
                wifiConnector?.connectWifi(ssid, password, normalizedBssid, wifiCallback)
            } else {
                Log.w(TAG, "Android 版本过低，无法通过 SDK 自动连接 WiFi，请引导用户手动连接")
                mainHandler.removeCallbacks(timeoutRunnable)
                resolveConnectToWiFiOnce(promiseSettled, this@RecPointModule, promise, false)
            }
        } catch (e: SecurityException) {
            mainHandler.removeCallbacks(timeoutRunnable)
            Log.e(TAG, "连接 WiFi 权限异常", e)
            emitNativeBridgeLog("ERROR", "native connectToWiFi security exception message=${e.message ?: "unknown"}")
            // A message mentioning WRITE_SETTINGS gets its own error code so the caller can tell
            // this case apart from other permission failures.
            if (e.message?.contains("WRITE_SETTINGS") == true) {
                rejectConnectToWiFiOnce(promiseSettled, this@RecPointModule, promise, "E_NEED_WRITE_SETTINGS", "需要开启“修改系统设置”权限以连接 WiFi")
            } else {
                rejectConnectToWiFiOnce(promiseSettled, this@RecPointModule, promise, "E_SECURITY_EXCEPTION", "权限不足: ${e.message}")
            }
        } catch (e: Exception) {
            mainHandler.removeCallbacks(timeoutRunnable)
            Log.e(TAG, "连接 WiFi 异常", e)
            val errMsg = e.message ?: "unknown"
            emitNativeBridgeLog("ERROR", "native connectToWiFi exception message=$errMsg")
            rejectConnectToWiFiOnce(promiseSettled, this@RecPointModule, promise, "E_WIFI_CONNECT_EXCEPTION", e.message ?: "连接 WiFi 异常", e)
        }
    }

    /**
     * 兼容旧调用入口：转为 Opus -> Ogg(高音质) 转码。
     */
    @ReactMethod
    fun convertOpus2OggAsync(inputPath: String, outputPath: String, promise: Promise) {
        convertOpusToPlaybackAsync(inputPath, outputPath, promise)
    }

    /**
     * 异步将 Opus 文件转换为可播放 Ogg（默认高音质）。
     */
    @ReactMethod
    fun convertOpusToPlaybackAsync(inputPath: String, outputPath: String, promise: Promise) {
        convertOpusToPlaybackWithModeAsync(inputPath, outputPath, "high", promise)
    }

    /**
     * 异步将 Opus 文件转换为可播放 Ogg；目标文件已存在时直接返回。
     */
    @ReactMethod
    fun convertOpusToPlaybackWithModeAsync(
            inputPath: String,
            outputPath: String,
            mode: String?,
            promise: Promise
    ) {
        try {
            val targetFile = File(outputPath)
            // An existing non-empty output is reused as is. A zero-length file is not counted as a
            // result and is converted again.
            if (targetFile.exists() && targetFile.length() > 0) {
                Log.i(TAG, "✅ 转码目标已存在，跳过转换: $outputPath")
                promise.resolve(outputPath)
                return
            }

            val inputFile = File(inputPath)
            if (!inputFile.exists()) {
                promise.reject("E_INPUT_FILE_NOT_EXISTS", "Opus 源文件不存在")
                return
            }

            // Parent directories are created on the calling thread before the work is handed to
            // the executor.
            targetFile.parentFile?.let { parent ->
                if (!parent.exists()) {
                    parent.mkdirs()
                }
            }

            // Transcoding runs on transcodeExecutor, and the promise is settled from there.
            transcodeExecutor.execute {
                runConvertOpusToPlaybackWithMode(mode, this@RecPointModule, inputPath, outputPath, promise)
            }
        } catch (e: Exception) {
            promise.reject("E_OPUS_CONVERT_EXCEPTION", "Opus 转 Ogg 异常: ${e.message}", e)
        }
    }

    @ReactMethod
    fun deleteFile(fileId: Double, promise: Promise) {
        try {
            // 使用本地bleCmdManager实例
            val bleCmdManager = bleCmdManager
            if (bleCmdManager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            // JS numbers arrive as Double. toInt() drops the fraction, e.g. 12.9 becomes 12.
            bleCmdManager.deleteFile(fileId.toInt(), DeleteFileCallback(promise, this@RecPointModule))
        } catch (e: Exception) {
            promise.reject("E_DELETE_FILE_EXCEPTION", "删除文件异常: ${e.message}", e)
        }
    }

    @ReactMethod
    fun disableWiFi(deviceType: String?, promise: Promise) {
        if (isDisableWiFiInProgress) {
            Log.w(TAG, "disableWiFi: 已有请求进行中，拒绝并发调用")
            promise.reject("E_DISABLE_WIFI_BUSY", "已有关闭WiFi请求进行中，请稍候")
            return
        }
        isDisableWiFiInProgress = true
        try {
            Log.i(TAG, "开始关闭WiFi: deviceType=$deviceType")
            invalidateAllWifiSyncState("disableWiFi:start")
            // Only the exact string "JL" takes the Bluetooth path.
            if (deviceType == "JL") {
                Log.i(TAG, "检测到JL设备，使用蓝牙指令关闭WiFi")
                val bleCmdManager = bleCmdManager
                if (bleCmdManager != null) {
                    try {
                        Log.i(TAG, "调用bleCmdManager.closeAPForJL")
                        bleCmdManager.closeAPForJL(object : com.rallero.ble.Callback<Map<String, Any>> {
                            override fun onSuccess(data: Map<String, Any>) {
                                Log.i(TAG, "JL设备WiFi关闭成功（蓝牙指令）: $data")
                                cleanupAfterDisableWiFi(promise)
                            }
                            override fun onError(throwable: Throwable) {
                                Log.e(TAG, "JL设备WiFi关闭失败（蓝牙指令）: ${throwable.message}", throwable)
                                cleanupAfterDisableWiFi(promise)
                            }
                        })
                        // Both success and failure go through cleanupAfterDisableWiFi, so this
                        // path skips the delayed finish below.
                        return
                    } catch (e: Exception) {
                        // If closeAPForJL throws, execution falls through to the WsCmdManager path
                        // below.
                        Log.e(TAG, "调用closeAPForJL异常: ${e.message}", e)
                    }
                } else {
                    Log.w(TAG, "bleCmdManager为null，无法使用蓝牙指令关闭WiFi，使用常规流程")
                }
            }
            wsCmdManager?.let {
                Log.i(TAG, "关闭WsCmdManager AP并释放资源")
                it.closeAP()
                it.release()
                // The release finish runs after 1000 ms, ahead of the 2000 ms promise step below.
                mainHandler.postDelayed({ finishWsRelease(this@RecPointModule) }, WIFI_GC_RELEASE_DELAY_MS)
                Log.i(TAG, "WsCmdManager已释放")
            } ?: run {
                Log.i(TAG, "WsCmdManager为null，无需释放")
            }
            // The promise is settled 2000 ms later in finishDisableWiFi, not at the end of this
            // method.
            mainHandler.postDelayed({ finishDisableWiFi(this@RecPointModule, promise) }, 2000L)
        } catch (e: Exception) {
            // On a synchronous exception the busy flag is cleared here. Otherwise it is left set
            // for the delayed or callback handlers.
            isDisableWiFiInProgress = false
            Log.e(TAG, "关闭Wi-Fi异常: ${e.message}", e)
            promise.reject("E_DISABLE_WIFI_EXCEPTION", "关闭Wi-Fi异常: ${e.message}", e)
        }
    }

    @ReactMethod
    fun disconnectPeripheral(promise: Promise) {
        try {
            // 在清理cachedDeviceSn之前，先发送事件给UI
            val cachedSn = cachedDeviceSn
            // mutableSetOf keeps insertion order, so this is the earliest-added address still in
            // the set.
            val getTargetDeviceAddress = connectedDevices.firstOrNull()
            
            // The event is sent before the caches are cleared, and only when an SN or an address
            // is known. An empty address is passed when only the SN exists.
            if (cachedSn != null || getTargetDeviceAddress != null) {
                sendBluetoothDisconnected(getTargetDeviceAddress ?: "", cachedSn)
            }
            
            BleMasterManager.getInstance().clear()
            
            // 清除实例变量
            bleCmdManager = null
            cachedDeviceType = null
            cachedDeviceSn = null
            // The token is set to an empty string here, not null.
            token = ""
            connectedDevices.clear()
            hooks.clear()
            
            Log.d(TAG, "已清除缓存的设备信息")
            
            // 重置连接状态
            synchronized(this) {
                // Resetting both fields lets the next connectPeripheral proceed immediately.
                isConnecting = false
                connectAttemptStartedAtMs = 0L
            }
            
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("E_DISCONNECT_EXCEPTION", "断开连接异常: ${e.message}", e)
        }
    }

    @ReactMethod
    fun enableUDiskAbility(enabled: Boolean, promise: Promise) {
        try {
            // 使用本地bleCmdManager实例
            val bleCmdManager = bleCmdManager
            if (bleCmdManager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            // Enabling sends byte 1 and disabling sends byte 0.
            bleCmdManager.setUDiskMode(if (enabled) 1.toByte() else 0.toByte(), EnableUDiskCallback(promise))
        } catch (e: Exception) {
            promise.reject("E_SET_UDISK_EXCEPTION", "设置U盘功能异常: ${e.message}", e)
        }
    }

    @ReactMethod
    fun enableWiFiMode(promise: Promise) {
        enableWiFiModeWithInitializedBleManager(promise)
    }

    protected fun emitNativeBridgeLog(category: String, message: String) {
        // Blank messages are dropped and no event is sent.
        if (message.isBlank()) return
        sendEvent("NativeBridgeLog", Arguments.createMap().apply {
            putString("category", category)
            putString("message", message)
        })
    }
}
