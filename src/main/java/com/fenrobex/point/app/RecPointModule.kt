package com.fenrobex.point.app

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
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
import com.rallero.ble.Device
import com.rallero.ble.WsCmdManager
import com.rallero.ble.core.master.BleMaster
import com.rallero.ble.core.master.StateListener
import com.rallero.ble.core.ws.WsServer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

@ReactModule(name = RecPointModule.NAME)
class RecPointModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private interface BleRtasrAudioDecoder {
        fun stop(reason: String)

        fun writeAudioStream(data: ByteArray)
    }

    private var bleCmdManager: BleCmdManager? = null
    private var wsCmdManager: WsCmdManager? = null
    @Volatile private var isConnecting = false
    @Volatile private var connectAttemptStartedAtMs: Long = 0L
    private val CONNECT_ESTABLISH_TIMEOUT_MS = 12000L
    private val CONNECT_STALE_RESET_MS = 20000L

    // WiFi连接相关
    private var wifiConnector: com.rallero.ble.WifiConnector? = null
    private var httpServer: WsServer? = null
    @Volatile private var isEnableWiFiModeInProgress = false
    @Volatile private var isDisableWiFiInProgress = false
    @Volatile private var isWifiConnectingInProgress = false
    @Volatile private var isDeviceWiFiModeEnabled = false
    private var wifiNetworkCallback: ConnectivityManager.NetworkCallback? = null
    // 缓存设备SN
    private var cachedDeviceSn: String? = null
    // WS 连接状态管理
    @Volatile private var isWsConnected = false
    @Volatile private var activeWebSocket: WsServer.Connection? = null
    private val webSocketLock = Any()
    // 当前有效 WS 端口，-1 表示未启用
    @Volatile private var currentWsPort: Int = -1
    private val SCAN_DEBUG_LOG_LIMIT = 80
    private var scanDebugLogCount = 0
    private val scanDebugLoggedAddresses = mutableSetOf<String>()
    private val SDK_CALL_DEDUP_MS = 300L
    private var lastStartScanTime: Long = 0L
    private var lastStopScanTime: Long = 0L
    private var token: String = ""
    
    companion object {
        const val NAME = "RecPointModule"
        const val TAG = NAME
        const val EVENT_NATIVE_BRIDGE_LOG = "NativeBridgeLog"
        const val BLE_BROADCAST_LOG_ENABLED = false

        const val TRANSFER_TRANSPORT_BLE = "BLE"
        const val TRANSFER_TRANSPORT_WIFI = "WIFI"
    }
    private var scanSupportCodes: Set<String> = setOf()
    private var cachedDeviceType: String? = null
    private var bleRtasrAutoStopProbeChunkCount: Int = 0
    private var scanCallback: ScanCallback? = null
    private val discoveredDevicesMap = mutableMapOf<String, Device>()

    // 蓝牙适配器状态变化时向 JS 发送 BluetoothAdapterStateChanged 事件
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != BluetoothAdapter.ACTION_STATE_CHANGED) {
                return
            }
            // Int.MIN_VALUE marks a missing extra. It is sent to JS as STATE_UNKNOWN along with
            // that raw value.
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
            val stateName = when (state) {
                BluetoothAdapter.STATE_OFF -> "STATE_OFF"
                BluetoothAdapter.STATE_TURNING_ON -> "STATE_TURNING_ON"
                BluetoothAdapter.STATE_ON -> "STATE_ON"
                BluetoothAdapter.STATE_TURNING_OFF -> "STATE_TURNING_OFF"
                else -> "STATE_UNKNOWN"
            }
            Log.i(TAG, "Bluetooth adapter state changed: $stateName($state)")
            val params = Arguments.createMap().apply {
                putInt("state", state)
                putString("stateName", stateName)
            }
            this@RecPointModule.sendEvent("BluetoothAdapterStateChanged", params)
        }
    }
    private var bluetoothStateReceiverRegistered = false

    init {
        try {
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            reactApplicationContext.registerReceiver(bluetoothStateReceiver, filter)
            // Set only after registration succeeds. On failure the module is still constructed,
            // just without adapter state events.
            bluetoothStateReceiverRegistered = true
            Log.i(TAG, "Bluetooth adapter state receiver registered")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to register Bluetooth adapter state receiver: ${e.message}", e)
        }
    }

    private val wifiSyncInFlightLock = Any()
    private val wifiSyncInFlightSessions: MutableSet<Int> = mutableSetOf()
    private val wifiSyncGenerationLock = Any()
    private val wifiSyncGenerations = mutableMapOf<Int, Int>()
    private val sessionTransferTransport = ConcurrentHashMap<Int, String>()
    private val downloadedFilePaths = mutableMapOf<Int, String>()
    private val bleSyncGeneration = java.util.concurrent.atomic.AtomicInteger(0)
    @Volatile private var bleSyncInFlight = false
    @Volatile private var preferJieCompatBleSync = false
    @Volatile private var lastBleSyncPriorityCommand: com.rallero.ble.core.command.PriorityCommand? = null
    private var lastWifiGetFileListAtMs: Long = 0L
    private val WIFI_GET_FILE_LIST_DEDUP_MS = 500L
    private val bleSyncStateLock = Any()
    private val BLE_SYNC_NO_PROGRESS_TIMEOUT_MS = 35000L
    @Volatile private var isWifiGetFileListInFlight = false
    private var lastDeviceStartRecordSessionId: Int? = null
    private var lastDeviceStartRecordTimeMs: Long = 0L
    private val deviceStartRecordDedupeLock = Any()
    private val DEVICE_START_RECORD_DEDUP_MS = 3000L
    private val DEVICE_START_RECORD_SKIP_BLE_SYNC_GRACE_MS = 2000L
    @Volatile private var isStartRecordingInProgress = false
    @Volatile private var isStopRecordingInProgress = false
    @Volatile private var lastRecordingScene: Int? = null
    @Volatile private var lastRecordingSessionId: Int? = null
    @Volatile private var expectedBleRtasrGracefulStopSessionId: Int? = null
    @Volatile private var expectedBleRtasrGracefulStopReason: String? = null
    @Volatile private var expectedBleRtasrGracefulStopHandled: Boolean = false
    @Volatile private var activeBleRtasrStreamSessionId: Int? = null
    @Volatile private var activeBleRtasrPriorityCommand: com.rallero.ble.core.command.PriorityCommand? = null
    @Volatile private var activeBleRtasrPcmStreamer: BleRtasrPcmStreamer? = null
    @Volatile private var activeBleRtasrDecoder: BleRtasrAudioDecoder? = null

    // 进度上报节流
    private val lastProgressTime = mutableMapOf<Int, Long>()
    private val lastProgressValue = mutableMapOf<Int, Int>()

    // 性能日志：记录进入/发送进度事件数量（1秒输出一次）
    private val progressRawCount = mutableMapOf<Int, Int>()
    private val progressSentCount = mutableMapOf<Int, Int>()
    private val progressThrottleLock = Any()
    private val PROGRESS_THROTTLE_MS = 250L
    private val PROGRESS_PERF_LOG_INTERVAL_MS = 1000L
    private val progressLastPerfLogTime = mutableMapOf<Int, Long>()
    
    // 已连接的设备集合
    private val connectedDevices = mutableSetOf<String>()

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Each executor has a single thread, so its tasks run one at a time in the order they were
     * submitted.
     */
    private val scanExecutor = Executors.newSingleThreadExecutor()
    private val progressEventExecutor = Executors.newSingleThreadExecutor()
    private val transcodeExecutor = Executors.newSingleThreadExecutor()

    // 初始化标志
    private var isInitialized = false

    // 全局钩子回调
    private val hooks = mutableMapOf<String, MasterHooks>()

    /**
     * 调用 SDK 的 bindConfirm 接口
     */
    private fun bindConfirmWithUnifiedCallback(manager: BleCmdManager, sn: String, callback: Callback<Map<String, Any>>) {
        Log.i(TAG, "执行统一封装的 bindConfirm: sn=$sn")
        manager.bindConfirm(sn, callback)
    }

    private fun attemptConnectToNormalWiFi(wifiManager: WifiManager) {
        try {
            val currentWifiInfo = wifiManager.connectionInfo
            // WifiManager reports SSIDs wrapped in double quotes. They are stripped so the prefix
            // checks below can match.
            val currentSsid = currentWifiInfo?.ssid?.replace("\"", "")
            // -1 is the platform value for no configured network, and it also covers a null
            // connection info.
            val currentNetworkId = currentWifiInfo?.networkId ?: -1
            Log.i(TAG, "当前连接的WiFi: $currentSsid (networkId=$currentNetworkId)")
            // A device hotspot is recognised only by SSID prefix, ignoring case. For example,
            // "point-1234" matches.
            val isDeviceHotspot = currentSsid != null && (currentSsid.startsWith("POINT-", ignoreCase = true) || currentSsid.startsWith("REC-NOTE", ignoreCase = true))
            Log.i(TAG, "当前连接是否为设备热点: $isDeviceHotspot (SSID=$currentSsid)")
            if (isDeviceHotspot && currentNetworkId != -1) {
                Log.i(TAG, "断开设备热点连接: $currentSsid")
                try {
                    wifiManager.disableNetwork(currentNetworkId)
                    Log.i(TAG, "已禁用设备热点网络")
                    // Waits 1000 ms after disabling the hotspot before searching for another
                    // network. If disabling throws, the search runs at once instead.
                    mainHandler.postDelayed({
                        findAndConnectNormalWiFi(wifiManager)
                    }, 1000)
                } catch (e: Exception) {
                    Log.w(TAG, "断开设备热点失败: ${e.message}", e)
                    findAndConnectNormalWiFi(wifiManager)
                }
            } else {
                findAndConnectNormalWiFi(wifiManager)
            }
        } catch (e: Exception) {
            // Errors are only logged, and the caller gets no signal of failure.
            Log.e(TAG, "尝试连接正常WiFi异常: ${e.message}", e)
        }
    }

    private fun cancelCurrentBleRtasrPriorityCommand(sourceTag: String): Boolean {
        val priorityCommand = activeBleRtasrPriorityCommand
        if (priorityCommand == null) {
            Log.d(TAG, "[$sourceTag] 当前无 BLE->RTASR PriorityCommand 可取消")
            return false
        }
        try {
            priorityCommand.cancel()
            val cmdName = priorityCommand.command().javaClass.name
            Log.i(TAG, "[$sourceTag] 已取消 BLE->RTASR PriorityCommand: $priorityCommand cmd=$cmdName")
        } catch (e: Exception) {
            Log.w(TAG, "[$sourceTag] 取消 BLE->RTASR PriorityCommand 失败: ${e.message}", e)
            return false
        } finally {
            // Cleared in finally, so even a cancel that throws drops the reference. A false return
            // then means the cancel failed, not that a command is still held, and a later call
            // will not retry it.
            activeBleRtasrPriorityCommand = null
        }
        return true
    }

    private fun cancelCurrentBleSyncPriorityCommand(sourceTag: String): Boolean {
        val priorityCommand = lastBleSyncPriorityCommand
        if (priorityCommand == null) {
            Log.d(TAG, "[$sourceTag] 当前无 BLE PriorityCommand 可取消")
            return false
        }
        try {
            priorityCommand.cancel()
            val cmdName = priorityCommand.command().javaClass.name
            Log.i(TAG, "[$sourceTag] 已取消 BLE PriorityCommand: $priorityCommand cmd=$cmdName")
        } catch (e: Exception) {
            Log.w(TAG, "[$sourceTag] 取消 BLE PriorityCommand 失败: ${e.message}", e)
            return false
        } finally {
            // Same rule as the RTASR variant: the reference is dropped whether or not cancel
            // succeeds, so a repeat call returns false without touching the old command.
            lastBleSyncPriorityCommand = null
        }
        return true
    }

    /**
     * 清理资源并拒绝Promise
     */
    private fun cleanupAndReject(
        bleMaster: BleMaster,
        listener: StateListener,
        code: String,
        message: String,
        promise: Promise
    ) {
        Log.w(TAG, "清理并拒绝连接: code=$code, message=$message")
        // The flag and timestamp are reset together under the module lock, with 0 meaning no
        // attempt is running. Both happen before the promise is rejected, so a retry started from
        // the rejection sees them already cleared.
        synchronized(this) {
            isConnecting = false
            connectAttemptStartedAtMs = 0L
            Log.i(TAG, "设置isConnecting=false")
        }
        // Removed before rejecting, so this attempt's listener gets no more state callbacks once
        // the promise has settled.
        bleMaster.removeStateListener(listener)
        Log.i(TAG, "已移除状态监听器")
        promise.reject(code, message)
    }

    private fun clearExpectedBleRtasrGracefulStop(sessionId: Int? = null) {
        // A null sessionId clears unconditionally. A non-null one clears only when it matches the
        // stored session, so a late call for an older session cannot wipe a newer expectation.
        if (sessionId == null || expectedBleRtasrGracefulStopSessionId == sessionId) {
            expectedBleRtasrGracefulStopSessionId = null
            expectedBleRtasrGracefulStopReason = null
            expectedBleRtasrGracefulStopHandled = false
        }
    }

    private fun cleanupAfterDisableWiFi(promise: Promise) {
        try {
            // Sync state is invalidated first, before the server, WS manager and connection fields
            // are cleared.
            invalidateAllWifiSyncState("cleanupAfterDisableWiFi")
            if (httpServer != null) {
                Log.i(TAG, "httpServer存在，将在2秒后停止")
                
                Log.i(TAG, "开始停止httpServer")
                wifiConnector = null
                httpServer?.stop()
                httpServer = null
            } else {
                Log.i(TAG, "httpServer为null，无需停止")
            }
            wsCmdManager = null
            currentWsPort = -1
            activeWebSocket = null
            isWsConnected = false
            isDeviceWiFiModeEnabled = false
            Log.i(TAG, "WiFi状态已重置: wsCmdManager=null, isWsConnected=false, isDeviceWiFiModeEnabled=false")
            try {
                Log.i(TAG, "开始解绑进程网络和注销WiFi回调")
                val connectivityManager =
                    reactApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // Passing null drops the process-wide network binding, so new sockets go back to
                // the system default network.
                connectivityManager?.bindProcessToNetwork(null)
                Log.i(TAG, "已解绑进程网络")
                wifiNetworkCallback?.let { callback ->
                    connectivityManager?.unregisterNetworkCallback(callback)
                    wifiNetworkCallback = null
                    Log.i(TAG, "已注销 Wi-Fi 网络回调")
                } ?: Log.i(TAG, "wifiNetworkCallback为null，无需注销")
            } catch (e: Exception) {
                Log.w(TAG, "解绑进程网络或注销回调失败: ${e.message}", e)
            }
            Log.i(TAG, "WiFi关闭完成")
            try {
                Log.i(TAG, "开始尝试连接正常的WiFi")
                connectToNormalWiFi()
            } catch (e: Exception) {
                Log.w(TAG, "连接正常WiFi时出现异常: ${e.message}", e)
            }
            // Resolves even when unbinding, unregistering or reconnecting failed, since those
            // blocks only log. Only errors outside them reject.
            promise.resolve(null)
        } catch (e: Exception) {
            Log.e(TAG, "清理WiFi资源异常: ${e.message}", e)
            promise.reject("E_CLEANUP_WIFI_EXCEPTION", "清理WiFi资源异常: ${e.message}", e)
        } finally {
            // Reset in finally, so the flag never stays set after this method returns, on resolve,
            // reject or an unexpected exception.
            isDisableWiFiInProgress = false
        }
    }

}
