package com.fenrobex.point.app

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.ReturnCode
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.BleMasterManager
import com.rallero.ble.Callback
import com.rallero.ble.Device
import com.rallero.ble.FileItem
import com.rallero.ble.FilesItems
import com.rallero.ble.Opus2Ogg
import com.rallero.ble.VoidResult
import com.rallero.ble.WifiConnector
import com.rallero.ble.WsCmdManager
import com.rallero.ble.core.BleLogger
import com.rallero.ble.core.Utils
import com.rallero.ble.core.command.PriorityCommand
import com.rallero.ble.core.frame.Frame
import com.rallero.ble.core.frame.FrameListener
import com.rallero.ble.core.master.BleMaster
import com.rallero.ble.core.master.StateListener
import com.rallero.ble.core.scan.BleAdvertiseData
import com.rallero.ble.core.scan.BleAdvertiseParser
import com.rallero.ble.core.ws.WsServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max

/**
 * Registered under NAME; getName returns the same literal string, and the two must stay equal for
 * JS to find the module. The class is open, and several entry points are open or protected open,
 * so subclasses can change device-type normalisation, the record-notify layout choice, sync input
 * parsing and compatibility logging.
 */
@ReactModule(name = RecPointModule.NAME)
open class RecPointModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Set by handleConnectSuccess and by initializeRyBleStackAndEnableWiFiMode. Every BLE entry
     * point copies it into a local once and rejects E_BLE_NOT_INIT when it is null.
     * disconnectPeripheral, connectToWiFi with shouldDisconnectBluetooth and finalizeUnbind set it
     * back to null.
     */
    internal var bleCmdManager: BleCmdManager? = null
    /**
     * Created by startWebSocketServer around the new WsServer. Wi-Fi sync, stop, file list and
     * FOTA all reject E_WS_NOT_INIT while it is null, and cleanupAfterDisableWiFi and
     * finishWsRelease null it again.
     */
    private var wsCmdManager: WsCmdManager? = null
    /**
     * Connect lock. connectPeripheral tests and sets it under synchronized(this). Each exit of the
     * flow clears it: success, rejection, establish timeout, binding timeout, disconnect, unbind
     * and connectToWiFi with shouldDisconnectBluetooth. The binding callbacks also read it to drop
     * results that arrive after the attempt ended.
     */
    @Volatile internal var isConnecting = false
    /**
     * Start time of the current attempt, zero when idle. The 10 s binding timer captures it and
     * fires only if it is unchanged, so a timer left over from an earlier attempt cannot reject a
     * newer one.
     */
    @Volatile private var connectAttemptStartedAtMs: Long = 0L
    /**
     * Budget for establishing the link. When it runs out, the connect timeout runnable rejects
     * E_CONNECTION_TIMEOUT unless the state listener has already finished the flow.
     */
    private val CONNECT_ESTABLISH_TIMEOUT_MS = 12000L
    /**
     * A lock older than this (20 s) counts as left over. The next connectPeripheral call resets it
     * instead of refusing.
     */
    private val CONNECT_STALE_RESET_MS = 20000L

    // WiFi连接相关
    internal var wifiConnector: com.rallero.ble.WifiConnector? = null
    /**
     * The WebSocket server that is currently running. stopWsServerIfRunning and
     * cleanupAfterDisableWiFi stop it and null the field, and startWebSocketServer compares it
     * with currentWsPort to skip a repeated start.
     */
    private var httpServer: WsServer? = null
    /**
     * Busy flag for enableWiFiMode. It is set just before the SDK call. resetStuckEnableWiFiMode
     * clears it after 10 s if no callback has cleared it first.
     */
    @Volatile internal var isEnableWiFiModeInProgress = false
    /**
     * Busy flag for disableWiFi. It is cleared in the finally of cleanupAfterDisableWiFi, or in
     * disableWiFi's catch when the call fails synchronously.
     */
    @Volatile private var isDisableWiFiInProgress = false
    /**
     * Busy flag for connectToWiFi. Only connectToWiFiResolveOnce and connectToWiFiRejectOnce clear
     * it, so every path that ends a request must go through one of them or the next call stays
     * refused.
     */
    @Volatile private var isWifiConnectingInProgress = false
    @Volatile internal var isDeviceWiFiModeEnabled = false
    /**
     * Wi-Fi network callback that is currently registered. cleanupAfterDisableWiFi and invalidate
     * unregister it and null the field, so the callback is not unregistered twice.
     */
    internal var wifiNetworkCallback: ConnectivityManager.NetworkCallback? = null
    // 缓存设备SN
    internal var cachedDeviceSn: String? = null
    // WS 连接状态管理
    @Volatile private var isWsConnected = false
    /**
     * The single accepted device WebSocket. It is written under webSocketLock, so a second
     * connection is closed rather than replacing the first.
     */
    @Volatile private var activeWebSocket: WsServer.Connection? = null
    /**
     * Serialises startWebSocketServer as a whole, together with the connect and disconnect
     * bookkeeping of activeWebSocket.
     */
    private val webSocketLock = Any()
    // 当前有效 WS 端口，-1 表示未启用
    @Volatile private var currentWsPort: Int = -1
    /**
     * Limit for scan debug logging. startScan resets the count and the logged-address set at the
     * start of every scan.
     */
    private val SCAN_DEBUG_LOG_LIMIT = 80
    private var scanDebugLogCount = 0
    private val scanDebugLoggedAddresses = mutableSetOf<String>()
    /**
     * Window (300 ms) in which a second startScan resolves as success without scanning. It absorbs
     * the double call that React Strict Mode makes.
     */
    private val SDK_CALL_DEDUP_MS = 300L
    private var lastStartScanTime: Long = 0L
    private var lastStopScanTime: Long = 0L
    /**
     * Filled from requestBinding's result. wifiSyncFile uses it as the sync key when no sn is
     * given. It is reset to empty on disconnect and unbind.
     */
    private var token: String = ""
    
    companion object {
        const val NAME = "RecPointModule"
        const val TAG = NAME
        const val EVENT_NATIVE_BRIDGE_LOG = "NativeBridgeLog"
        const val BLE_BROADCAST_LOG_ENABLED = false

        const val TRANSFER_TRANSPORT_BLE = "BLE"
        const val TRANSFER_TRANSPORT_WIFI = "WIFI"
        /**
         * Overall deadline for connectToWiFi. Its runnable rejects E_WIFI_CONNECT_TIMEOUT unless
         * the request has already settled.
         */
        private const val WIFI_CONNECT_TIMEOUT_MS = 30000L
        /**
         * Delay after closeAP/release before finishWsRelease drops the WsCmdManager reference.
         */
        private const val WIFI_GC_RELEASE_DELAY_MS = 1000L
        private const val WEBSOCKET_TAG = "RecPointModule"
        /**
         * Passed to WsServer.setConnectionLostTimeout, in seconds.
         */
        private const val WEBSOCKET_CONNECTION_TIMEOUT_S = 30

        /**
         * PCM frame size for RTASR. At 16 kHz, 16-bit mono, 1280 bytes is 640 samples, or 40 ms of
         * audio, which matches STREAM_FRAME_INTERVAL_MS, so frames go out at roughly real time.
         */
        private const val STREAM_FRAME_BYTES = 1280
        private const val STREAM_FRAME_INTERVAL_MS = 40L
        /**
         * How long finishAndFlush waits for the incremental transcoder thread to go idle (10 s)
         * before marking it stopped anyway.
         */
        private const val BLE_RTASR_WAIT_CAPTURE_IDLE_QUERY_TIMEOUT_MS = 10_000L
    }
    /**
     * Trimmed, upper-cased codes from setScanSupportCodes. In the scan path the set is only
     * logged; scan results are not filtered by it.
     */
    private var scanSupportCodes: Set<String> = setOf()
    /**
     * Device family, normalised at connect time or taken from sync calls. BLE sync defaults to
     * "JL" when it is null, and "RY" switches parseRecordNotifyFrame to the RY layout.
     */
    private var cachedDeviceType: String? = null
    /**
     * When above zero, the PCM streamer plans a graceful stop once this many chunks have been
     * written, and cancels the current BLE sync PriorityCommand on a separate thread.
     */
    private var bleRtasrAutoStopProbeChunkCount: Int = 0
    /**
     * Non-null while a scan runs. startScan returns early when it is set, and stopScan,
     * resetAndConnectPeripheral and invalidate stop the scan and clear the field.
     */
    private var scanCallback: ScanCallback? = null
    /**
     * Maps an address to the latest Device seen in scans; code that uses it synchronises on the
     * map. The binding step reads its SN before cachedDeviceSn, and resetAndConnectPeripheral
     * pre-seeds it with an SN supplied by the caller.
     */
    internal val discoveredDevicesMap = mutableMapOf<String, Device>()

    // 蓝牙适配器状态变化时向 JS 发送 BluetoothAdapterStateChanged 事件
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != BluetoothAdapter.ACTION_STATE_CHANGED) {
                return
            }
            // The default Int.MIN_VALUE makes a missing extra fall through to STATE_UNKNOWN, while
            // the raw value is still reported.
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
    /**
     * Tracks registration so that invalidate only unregisters a receiver that was actually
     * registered.
     */
    private var bluetoothStateReceiverRegistered = false

    /**
     * Registration happens during construction. A failure is logged and leaves the flag false; the
     * module still works, just without adapter-state events.
     */
    init {
        try {
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            reactApplicationContext.registerReceiver(bluetoothStateReceiver, filter)
            bluetoothStateReceiverRegistered = true
            Log.i(TAG, "Bluetooth adapter state receiver registered")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to register Bluetooth adapter state receiver: ${e.message}", e)
        }
    }

    private val wifiSyncInFlightLock = Any()
    /**
     * Sessions that currently have a Wi-Fi sync. tryEnterWifiSyncSession refuses a second request
     * for the same sessionId, and the settle helpers remove the entry.
     */
    private val wifiSyncInFlightSessions: MutableSet<Int> = mutableSetOf()
    private val wifiSyncGenerationLock = Any()
    /**
     * Per-session generation counter for Wi-Fi sync. Each new attempt and each stop bumps it.
     * Callbacks and timers keep the value they started with and act only while
     * isWifiSyncGenerationCurrent still matches it.
     */
    private val wifiSyncGenerations = mutableMapOf<Int, Int>()
    /**
     * Last transport (BLE or WIFI) used for each sessionId. prepareReceivedAudioForSync deletes
     * partial files when the transport changes between transfers.
     */
    private val sessionTransferTransport = ConcurrentHashMap<Int, String>()
    /**
     * Maps a sessionId to the final local path of a finished download. It is filled by
     * finalizeBleSyncedDiskFile or by stopRecording's directory search, and read to attach
     * filePath to stop events; access is synchronised on the map.
     */
    private val downloadedFilePaths = mutableMapOf<Int, String>()
    /**
     * Global BLE sync generation. invalidateBleSyncCallbacks increments it. startBleSync captures
     * the value, and its no-progress watchdog does nothing once the value has changed.
     */
    internal val bleSyncGeneration = java.util.concurrent.atomic.AtomicInteger(0)
    /**
     * Whether a BLE sync is running, read and written under bleSyncStateLock. When it is false,
     * stopBleSyncFileThenRun skips stopping and continues at once.
     */
    @Volatile private var bleSyncInFlight = false
    /**
     * When true, JL devices use syncFileForJieVersion for automatic syncs too, not only for manual
     * syncFile(JS) calls.
     */
    @Volatile internal var preferJieCompatBleSync = false
    /**
     * PriorityCommand returned by the most recent BLE syncFile or syncFileForJieVersion call.
     * cancelCurrentBleSyncPriorityCommand cancels it and clears the field.
     */
    @Volatile internal var lastBleSyncPriorityCommand: com.rallero.ble.core.command.PriorityCommand? = null
    private var lastWifiGetFileListAtMs: Long = 0L
    /**
     * A wifiGetFileList call that starts less than 500 ms after the previous one is rejected
     * E_WIFI_GET_FILES_BUSY.
     */
    private val WIFI_GET_FILE_LIST_DEDUP_MS = 500L
    private val bleSyncStateLock = Any()
    /**
     * A BLE sync with no progress for 35 s is cancelled and reported; see the watchdog in
     * startBleSync.
     */
    private val BLE_SYNC_NO_PROGRESS_TIMEOUT_MS = 35000L
    @Volatile private var isWifiGetFileListInFlight = false
    private var lastDeviceStartRecordSessionId: Int? = null
    private var lastDeviceStartRecordTimeMs: Long = 0L
    private val deviceStartRecordDedupeLock = Any()
    /**
     * A start-record frame with the same sessionId as the last accepted one, arriving within 3 s
     * of it, is dropped.
     */
    private val DEVICE_START_RECORD_DEDUP_MS = 3000L
    /**
     * Once the frame listeners are installed, a start-record notification arriving within 2 s is
     * taken to mean the device was already recording at connect time, and no BLE sync is started
     * for it.
     */
    private val DEVICE_START_RECORD_SKIP_BLE_SYNC_GRACE_MS = 2000L
    /**
     * Busy flag for startRecording. It is cleared when startRecord fails synchronously and is
     * passed along with the module to RecPointStartRecordingCallback.
     */
    @Volatile internal var isStartRecordingInProgress = false
    @Volatile private var isStopRecordingInProgress = false
    /**
     * Scene the device reported for the last recording session. resolveStreamingScene prefers it
     * over the caller's scene for the same sessionId.
     */
    @Volatile private var lastRecordingScene: Int? = null
    @Volatile private var lastRecordingSessionId: Int? = null
    /**
     * Planned graceful stop of the live stream: which session, why, and whether the first matching
     * error callback was already treated as the expected end. Once Handled is set, further
     * matching callbacks are ignored.
     */
    @Volatile private var expectedBleRtasrGracefulStopSessionId: Int? = null
    @Volatile private var expectedBleRtasrGracefulStopReason: String? = null
    @Volatile private var expectedBleRtasrGracefulStopHandled: Boolean = false
    /**
     * State of the single live BLE-to-RTASR stream. A new stream stops the previous one first.
     * Each stop helper reads its field, nulls it and then stops the object, so two helper calls
     * never stop the same object twice.
     */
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
    /**
     * All progress maps are read and written only under this lock, inside the task that runs on
     * progressEventExecutor.
     */
    private val progressThrottleLock = Any()
    private val PROGRESS_THROTTLE_MS = 250L
    private val PROGRESS_PERF_LOG_INTERVAL_MS = 1000L
    private val progressLastPerfLogTime = mutableMapOf<Int, Long>()
    
    // 已连接的设备集合
    private val connectedDevices = mutableSetOf<String>()

    /**
     * Main-looper handler for timers and JS event posts. Runnables posted to it run one after
     * another, never at the same time.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Single-thread executors: scan results are parsed in arrival order, progress events keep
     * their order, and Opus conversions queued here run one at a time with the FFmpeg decodes.
     * invalidate shuts all three down.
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
    internal fun bindConfirmWithUnifiedCallback(manager: BleCmdManager, sn: String, callback: Callback<Map<String, Any>>) {
        Log.i(TAG, "执行统一封装的 bindConfirm: sn=$sn")
        manager.bindConfirm(sn, callback)
    }

    /**
     * Runs before findAndConnectNormalWiFi. If the phone is on a device hotspot (SSID starting
     * with POINT- or REC-NOTE, case-insensitive), it disables that network and searches 1 s later;
     * otherwise it searches at once. Any failure is logged and swallowed.
     */
    private fun attemptConnectToNormalWiFi(wifiManager: WifiManager) {
        try {
            val currentWifiInfo = wifiManager.connectionInfo
            // connectionInfo.ssid arrives in quotes, so the quotes are stripped before matching
            // the prefixes.
            val currentSsid = currentWifiInfo?.ssid?.replace("\"", "")
            val currentNetworkId = currentWifiInfo?.networkId ?: -1
            Log.i(TAG, "当前连接的WiFi: $currentSsid (networkId=$currentNetworkId)")
            val isDeviceHotspot = currentSsid != null && (currentSsid.startsWith("POINT-", ignoreCase = true) || currentSsid.startsWith("REC-NOTE", ignoreCase = true))
            Log.i(TAG, "当前连接是否为设备热点: $isDeviceHotspot (SSID=$currentSsid)")
            // networkId -1 means there is no configured network to disable, so the search runs
            // directly even when the SSID looks like a hotspot.
            if (isDeviceHotspot && currentNetworkId != -1) {
                Log.i(TAG, "断开设备热点连接: $currentSsid")
                try {
                    wifiManager.disableNetwork(currentNetworkId)
                    Log.i(TAG, "已禁用设备热点网络")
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
            Log.e(TAG, "尝试连接正常WiFi异常: ${e.message}", e)
        }
    }

    /**
     * Cancels the live-stream PriorityCommand if one is stored. The finally always clears the
     * field, even when cancel throws, so a failed cancel is not retried. The return value tells
     * stopRTASRStreaming whether to rely on the stream's own error callback (true) or stop locally
     * (false).
     */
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
            activeBleRtasrPriorityCommand = null
        }
        return true
    }

    /**
     * Same pattern for the last BLE sync command. A true return lets stopBleSyncFileThenRun and
     * stopSync skip the stopSyncFile fallback.
     */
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
            lastBleSyncPriorityCommand = null
        }
        return true
    }

    /**
     * 清理资源并拒绝Promise
     */
    internal fun cleanupAndReject(
        bleMaster: BleMaster,
        listener: StateListener,
        code: String,
        message: String,
        promise: Promise
    ) {
        // Shared failure exit of the connect and bind flow: release the connect lock, detach the
        // state listener, then reject. The lock is already free by the time JS sees the rejection,
        // so an immediate retry is not refused as E_ALREADY_CONNECTING.
        Log.w(TAG, "清理并拒绝连接: code=$code, message=$message")
        synchronized(this) {
            isConnecting = false
            connectAttemptStartedAtMs = 0L
            Log.i(TAG, "设置isConnecting=false")
        }
        bleMaster.removeStateListener(listener)
        Log.i(TAG, "已移除状态监听器")
        promise.reject(code, message)
    }

    private fun clearExpectedBleRtasrGracefulStop(sessionId: Int? = null) {
        // Without a sessionId it always clears. With one, it clears only when it matches the
        // planned session, so a late callback from an older stream cannot erase the plan of a
        // newer one.
        if (sessionId == null || expectedBleRtasrGracefulStopSessionId == sessionId) {
            expectedBleRtasrGracefulStopSessionId = null
            expectedBleRtasrGracefulStopReason = null
            expectedBleRtasrGracefulStopHandled = false
        }
    }

    /**
     * Final stage of disableWiFi. It voids every Wi-Fi sync generation, stops the server, resets
     * WebSocket state, unbinds the process from the hotspot network and tries to rejoin a normal
     * Wi-Fi. It resolves even when that rejoin fails, and the finally always releases the disable
     * busy flag.
     */
    private fun cleanupAfterDisableWiFi(promise: Promise) {
        try {
            // Invalidated first, so sync callbacks racing with the shutdown already see a stale
            // generation.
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
                // bindProcessToNetwork(null) restores default routing; otherwise the app's sockets
                // stay bound to the device hotspot network.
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
                // Best effort only: errors are logged and the promise still resolves.
                connectToNormalWiFi()
            } catch (e: Exception) {
                Log.w(TAG, "连接正常WiFi时出现异常: ${e.message}", e)
            }
            promise.resolve(null)
        } catch (e: Exception) {
            Log.e(TAG, "清理WiFi资源异常: ${e.message}", e)
            promise.reject("E_CLEANUP_WIFI_EXCEPTION", "清理WiFi资源异常: ${e.message}", e)
        } finally {
            isDisableWiFiInProgress = false
        }
    }

    private fun resetAndConnectPeripheral(sn: String?, address: String, promise: Promise) {
        // Runs on the main thread after connectPeripheral has taken the lock. It stops any running
        // scan, clears every BleMaster, seeds the SN cache from the caller, then starts the
        // connect. Cleanup errors are logged and do not stop the connect.
        try {
            Log.i("RecPointModule", "\u5f00\u59cb\u6e05\u7406\u8fde\u63a5\u73af\u5883")
            val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
            val bluetoothLeScanner: BluetoothLeScanner? = defaultAdapter?.bluetoothLeScanner
            if (bluetoothLeScanner != null && scanCallback != null) {
                Log.i("RecPointModule", "\u505c\u6b62\u626b\u63cf\u5e76\u6e05\u7406\u56de\u8c03")
                bluetoothLeScanner.stopScan(scanCallback)
                scanCallback = null
            } else {
                Log.i(
                    "RecPointModule",
                    "\u626b\u63cf\u5668\u6216\u56de\u8c03\u4e3anull\uff0c\u65e0\u9700\u505c\u6b62\u626b\u63cf"
                )
            }
            Log.i("RecPointModule", "\u6e05\u9664BleMasterManager\u72b6\u6001")
            BleMasterManager.getInstance().clear()
            Log.i("RecPointModule", "\u8fde\u63a5\u73af\u5883\u6e05\u7406\u5b8c\u6210")
        } catch (e: Exception) {
            Log.w("RecPointModule", "\u6e05\u7406\u8fde\u63a5\u73af\u5883\u5931\u8d25: ${e.message}", e)
        }
        // 传入的 SN 预先写入设备缓存，连接流程可直接使用
        if (sn != null && !sn.isBlank()) {
            val trimmedSn = sn.trim()
            cachedDeviceSn = trimmedSn
            synchronized(discoveredDevicesMap) {
                var device = discoveredDevicesMap[address]
                if (device == null) {
                    // An address never seen in a scan gets a fresh Device, so the SN still has an
                    // entry to live in.
                    device = Device()
                    device.address = address
                }
                device.sn = trimmedSn
                discoveredDevicesMap[address] = device
                Log.i(
                    "RecPointModule",
                    "\u4f7f\u7528\u4f20\u5165\u7684SN\u9884\u586b\u7f13\u5b58: sn=" + trimmedSn +
                        " (\u540c\u6b65\u8bbe\u7f6ecachedDeviceSn)"
                )
            }
        }
        Log.i("RecPointModule", "\u5f00\u59cb\u6267\u884c\u5b9e\u9645\u8fde\u63a5")
        executeActualConnect(address, promise)
    }

    private fun connectToNormalWiFi() {
        // Restores the phone's normal Wi-Fi after it leaves a device hotspot. If Wi-Fi is off, it
        // asks to enable it and tries again after 2 s without checking setWifiEnabled's result.
        try {
            val manager = reactApplicationContext.applicationContext.getSystemService("wifi") as? WifiManager
            if (manager == null) {
                Log.w("RecPointModule", "WifiManager\u4e3anull\uff0c\u65e0\u6cd5\u8fde\u63a5\u6b63\u5e38WiFi")
                return
            }
            if (!manager.isWifiEnabled) {
                Log.i("RecPointModule", "WiFi\u672a\u542f\u7528\uff0c\u5c1d\u8bd5\u542f\u7528WiFi")
                manager.setWifiEnabled(true)
                // 等待 WiFi 开启后再尝试连接
                mainHandler.postDelayed({ attemptConnectToNormalWiFi(manager) }, 2000L)
                return
            }
            attemptConnectToNormalWiFi(manager)
        } catch (e: Exception) {
            Log.e("RecPointModule", "\u8fde\u63a5\u6b63\u5e38WiFi\u5f02\u5e38: ${e.message}", e)
        }
    }

    private fun onConnectToWiFiTimeout(ssid: String, bssid: String?, settled: AtomicBoolean, promise: Promise) {
        // Body of connectToWiFi's timeout runnable. It goes through the reject-once gate, so it
        // has no effect once the connector callback has settled the promise.
        Log.e("RecPointModule", "connectToWiFi: timeout ssid=$ssid bssid=${bssid ?: "null"}")
        emitNativeBridgeLog("ERROR", "native connectToWiFi timeout ssid=$ssid bssid=${bssid ?: "null"}")
        connectToWiFiRejectOnce(
            settled,
            promise,
            "E_WIFI_CONNECT_TIMEOUT",
            "\u8fde\u63a5\u8bbe\u5907\u70ed\u70b9\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5"
        )
    }

    // settled 保证同一次 connectToWiFi 的 promise 只被 resolve/reject 一次
    internal fun connectToWiFiRejectOnce(
        settled: AtomicBoolean,
        promise: Promise,
        code: String,
        message: String,
        error: Throwable? = null
    ) {
        // compareAndSet lets the first settle win; later resolve or reject attempts on the same
        // gate only log. The busy flag is cleared inside the winning branch, so it is released
        // exactly once per request.
        if (settled.compareAndSet(false, true)) {
            if (error != null) {
                Log.e("RecPointModule", "connectToWiFi: reject code=$code message=$message", error)
            } else {
                Log.e("RecPointModule", "connectToWiFi: reject code=$code message=$message")
            }
            emitNativeBridgeLog("ERROR", "native connectToWiFi reject code=$code message=$message")
            isWifiConnectingInProgress = false
            if (error != null) {
                promise.reject(code, message, error)
                return
            }
            promise.reject(code, message)
            return
        }
        Log.w("RecPointModule", "connectToWiFi: \u5ffd\u7565\u91cd\u590d reject code=$code")
    }

    internal fun connectToWiFiResolveOnce(settled: AtomicBoolean, promise: Promise, value: Any?) {
        // Resolve counterpart of connectToWiFiRejectOnce, sharing the same gate and the same
        // busy-flag release.
        if (settled.compareAndSet(false, true)) {
            Log.i("RecPointModule", "connectToWiFi: resolve value=$value")
            emitNativeBridgeLog("WIFI", "native connectToWiFi resolve value=$value")
            isWifiConnectingInProgress = false
            promise.resolve(value)
            return
        }
        Log.w("RecPointModule", "connectToWiFi: \u5ffd\u7565\u91cd\u590d resolve")
    }

    private fun consumeExpectedBleRtasrGracefulStop(sessionId: Int, t: Throwable): String? {
        // Returns the planned stop reason when this error belongs to the planned session and looks
        // like a cancel; otherwise it returns null and the caller treats the error as a real
        // failure. The first match sets Handled, after which
        // shouldIgnoreDuplicateExpectedBleRtasrGracefulStop drops further matching callbacks.
        val expectedSessionId = expectedBleRtasrGracefulStopSessionId
        val expectedReason = expectedBleRtasrGracefulStopReason
        if (expectedSessionId == null || expectedSessionId != sessionId ||
            expectedReason == null || expectedReason.isBlank()
        ) {
            return null
        }
        if (!isExpectedBleRtasrStopThrowable(t)) {
            return null
        }
        if (expectedBleRtasrGracefulStopHandled) {
            return expectedReason
        }
        expectedBleRtasrGracefulStopHandled = true
        return expectedReason
    }

    private fun convert(address: String, data: BleAdvertiseData, rssi: Int): Device {
        // Builds a Device from one advertisement. Example: 20 bytes of manufacturer data with byte
        // 7 = 10 give an SN from bytes 8..17 and bindStatus from byte 18; the single byte left is
        // too little for protocolVersion, which stays unset.
        val device = Device()
        device.name = data.deviceName
        device.address = address
        device.rssi = rssi
        try {
            // 厂商数据：[0] 编号，[7] SN 长度，[8..] SN，之后依次为绑定状态（1 字节）与协议版本（2 字节）
            val manufacturerData = data.manufacturerData
            if (manufacturerData != null && manufacturerData.size >= 8) {
                val buffer = ByteBuffer.wrap(manufacturerData).order(ByteOrder.BIG_ENDIAN)
                // The relative get reads byte 0 and moves to position 1. The absolute get(7) does
                // not move the position, and position(8) then jumps past the length byte.
                device.no = Utils.byteToHexString(buffer.get())
                // The byte is signed, so a length byte of 0x80 or above reads as negative and no
                // SN is parsed.
                val snLength: Int = if (manufacturerData.size > 7) buffer.get(7).toInt() else 0
                // An SN length that runs past the array leaves sn unset rather than truncating it.
                if (snLength > 0 && manufacturerData.size >= snLength + 8) {
                    val snBytes = ByteArray(snLength)
                    (buffer as Buffer).position(8)
                    buffer.get(snBytes, 0, snLength)
                    device.sn = String(snBytes, Charsets.UTF_8)
                    if (buffer.remaining() >= 1) {
                        device.bindStatus = buffer.get().toInt()
                    }
                    if (buffer.remaining() >= 2) {
                        device.protocolVersion = Utils.hexByteToHexString(byteArrayOf(buffer.get(), buffer.get()))
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("RecPointModule", "\u89e3\u6790\u5382\u5546\u81ea\u5b9a\u4e49\u6570\u636e\u5931\u8d25", e)
        }
        return device
    }

    private fun convertOpusToPlaybackWithMode(mode: String?, opusPath: String, oggPath: String, promise: Promise) {
        // Runs on transcodeExecutor. A mode of "low" (any case) sets thread priority 10,
        // background level; any other mode, including null, sets 0. The executor thread is reused,
        // so the priority carries over to later tasks on it, including FFmpeg decodes, which do
        // not set their own.
        try {
            val lowPriority = mode.equals("low", ignoreCase = true)
            runCatching { android.os.Process.setThreadPriority(if (lowPriority) 10 else 0) }
            Opus2Ogg.convertOpus2Ogg(opusPath, oggPath)
            promise.resolve(oggPath)
        } catch (e: Throwable) {
            // Catching Throwable means Errors raised by the converter also reject the promise
            // instead of escaping into the executor.
            promise.reject("E_OPUS_CONVERT_FAILED", "Opus \u8f6c Ogg \u5931\u8d25: ${e.message}", e)
        }
    }

    private fun createBleRtasrDecoder(
        sessionId: Int,
        chunkCount: AtomicInteger,
        totalBytes: AtomicInteger
    ): BleRtasrAudioDecoder {
        // Stops the decoder that is currently active before returning a new collector; the caller
        // stores the result in activeBleRtasrDecoder.
        stopBleRtasrDecoder("createBleRtasrDecoder:replace")
        return BleRtasrRawCollector(sessionId, chunkCount, totalBytes)
    }

    private fun createConnectSuccessResultMap(requestBindResult: Map<String, Any?>? = null): WritableMap {
        // Built fresh on every call. handleConnectSuccess needs one map for the event and one for
        // the promise, because a WritableMap handed to the bridge cannot be sent again.
        val map = Arguments.createMap()
        map.putBoolean("connected", true)
        if (requestBindResult != null) {
            map.putMap("requestBindResult", toWritableMap(requestBindResult))
        }
        return map
    }

    private fun createStartRecordListener(macAddress: String): FrameListener<Frame> {
        // Listener for device start-record notifications (command 20, 0x14). It parses sessionId
        // and scene on the SDK thread. Then on the main thread it drops repeats, consumes the
        // skip-sync grace window and stops any running BLE sync, and only after that emits
        // DeviceStartRecord and starts a BLE sync for the new session.
        Log.d("RecPointModule", "createStartRecordListener: macAddress=$macAddress")
        return object : FrameListener<Frame>(null) {
            override fun onFrame(frame: Frame?) {
                val data = frame?.data ?: return
                // parseRecordNotifyFrame returns null for frames that are not command 20, so this
                // listener can be attached to the full frame stream.
                val parsed = parseRecordNotifyFrame(data, 20) ?: return
                val sessionId = parsed.sessionId
                val scene = parsed.scene
                // A zero or negative sessionId comes from a frame that did not yield a usable id,
                // and is dropped.
                if (sessionId <= 0) {
                    Log.w(
                        "RecPointModule",
                        "\u5ffd\u7565\u5f02\u5e38\u5f00\u59cb\u5f55\u97f3\u5e27: sessionId=$sessionId, scene=$scene"
                    )
                    return
                }
                mainHandler.post {
                    // 同一 sessionId 在去重时间窗内重复的开始录音帧直接忽略
                    synchronized(deviceStartRecordDedupeLock) {
                        val now = System.currentTimeMillis()
                        val lastSessionId = lastDeviceStartRecordSessionId
                        if (lastSessionId != null && lastSessionId == sessionId &&
                            now - lastDeviceStartRecordTimeMs < DEVICE_START_RECORD_DEDUP_MS
                        ) {
                            Log.i(
                                "RecPointModule",
                                "DeviceStartRecord \u53bb\u91cd: \u8df3\u8fc7\u91cd\u590d\u5f00\u59cb\u5f55\u97f3\u5e27 sessionId=$sessionId"
                            )
                            return@post
                        }
                        // The id and time are recorded only for an accepted frame, so the 3 s
                        // window runs from the last accepted frame, not the last received one.
                        lastDeviceStartRecordSessionId = sessionId
                        lastDeviceStartRecordTimeMs = now
                    }
                    // 截止时间内收到的开始录音帧只消费一次跳过标记
                    val skipBleSync = synchronized(hooks) {
                        val masterHooks = hooks[macAddress]
                        var skip = false
                        if (masterHooks != null) {
                            val deadlineMs = masterHooks.skipRecordingBleSyncDeadlineMs
                            if (deadlineMs > 0L && System.currentTimeMillis() < deadlineMs) {
                                // Reset to zero, so only the first start-record frame inside the
                                // window is skipped; later sessions sync normally.
                                masterHooks.skipRecordingBleSyncDeadlineMs = 0L
                                skip = true
                            }
                        }
                        skip
                    }
                    val params = Arguments.createMap().apply {
                        putString("macAddress", macAddress)
                        putInt("sessionId", sessionId)
                        putInt("scene", scene)
                    }
                    // The event goes out only after any running BLE sync has stopped, so the new
                    // session's sync does not compete with the old one. A sendEvent failure is
                    // ignored so the sync still starts.
                    stopBleSyncFileThenRun("DeviceStartRecord") {
                        try {
                            sendEvent("DeviceStartRecord", params)
                        } catch (e: Exception) {
                        }
                        if (skipBleSync) {
                            Log.i(
                                "RecPointModule",
                                "[DeviceStartRecord] \u76d1\u542c\u5668\u5c31\u7eea\u540e\u5bbd\u9650\u671f\u5185\uff0c\u89c6\u4e3a\u8fde\u63a5\u65f6\u5df2\u5728\u5f55\u97f3\uff0c\u8df3\u8fc7 BLE \u540c\u4f20 sessionId=$sessionId"
                            )
                            return@stopBleSyncFileThenRun
                        }
                        // Remembered so that a later streamFileToRTASR for this session uses the
                        // scene the device reported.
                        rememberRecordingSession(sessionId, scene)
                        // initialFileSize 0 and no promise, so the outcome reaches JS only through
                        // FileDownloadCompleted or FileDownloadFailed events.
                        startBleSyncFileForRecordingSession(sessionId, scene, 0, "DeviceStartRecord", null)
                    }
                }
            }
        }
    }

    private fun createStopRecordListener(macAddress: String): FrameListener<Frame> {
        // Listener for stop-record notifications (command 23, 0x17). The file path is looked up on
        // the SDK thread before posting, so the event carries whatever path was recorded at that
        // moment; a download that finishes later is not included.
        return object : FrameListener<Frame>(null) {
            override fun onFrame(frame: Frame?) {
                val data = frame?.data ?: return
                val parsed = parseRecordNotifyFrame(data, 23) ?: return
                val sessionId = parsed.sessionId
                val scene = parsed.scene
                if (sessionId <= 0) {
                    Log.w(
                        "RecPointModule",
                        "\u5ffd\u7565\u5f02\u5e38\u505c\u6b62\u5f55\u97f3\u5e27: sessionId=$sessionId, scene=$scene"
                    )
                    return
                }
                Log.i(
                    "RecPointModule",
                    "\u8bbe\u5907\u505c\u6b62\u5f55\u97f3: macAddress=$macAddress, sessionId=$sessionId, scene=$scene"
                )
                val filePath = synchronized(downloadedFilePaths) {
                    downloadedFilePaths[sessionId]
                }
                mainHandler.post {
                    try {
                        val params = Arguments.createMap().apply {
                            putString("macAddress", macAddress)
                            putInt("sessionId", sessionId)
                            putInt("scene", scene)
                            if (filePath != null) {
                                putString("filePath", filePath)
                                Log.i(
                                    "RecPointModule",
                                    "\u2705 \u505c\u6b62\u5f55\u97f3\u4e8b\u4ef6\u5305\u542b\u6587\u4ef6\u8def\u5f84: $filePath"
                                )
                            } else {
                                Log.w(
                                    "RecPointModule",
                                    "\u26a0\ufe0f \u672a\u627e\u5230 sessionId=$sessionId \u5bf9\u5e94\u7684\u6587\u4ef6\u8def\u5f84"
                                )
                            }
                        }
                        sendEvent("DeviceStopRecord", params)
                    } catch (e: Exception) {
                        Log.w(
                            "RecPointModule",
                            "\u53d1\u9001\u505c\u6b62\u5f55\u97f3\u4e8b\u4ef6\u5931\u8d25: ${e.message}",
                            e
                        )
                    }
                }
            }
        }
    }

    private fun createUDiskModeListener(macAddress: String): FrameListener<Frame> {
        // Reacts to command 12 (0x0C) frames by emitting DeviceDidChangeStatus with only the
        // address. getFrameCommand returns 12, 20 or 23 or null, so the other two commands are
        // ignored here.
        return object : FrameListener<Frame>(null) {
            override fun onFrame(frame: Frame?) {
                try {
                    val cmd = getFrameCommand(frame)
                    if (cmd != null && cmd == 12) {
                        Log.i(
                            "RecPointModule",
                            "\u8bbe\u5907U\u76d8\u6a21\u5f0f\u53d8\u5316: macAddress=$macAddress, cmd=$cmd"
                        )
                        val params = Arguments.createMap().apply {
                            putString("macAddress", macAddress)
                        }
                        sendEvent("DeviceDidChangeStatus", params)
                    }
                } catch (e: Exception) {
                    Log.w("RecPointModule", "\u5904\u7406U\u76d8\u6a21\u5f0f\u5e27\u5931\u8d25: ${e.message}", e)
                }
            }
        }
    }

    private fun decodeBleRtasrRawMp3ToMonoPcm(sessionId: Int, rawFile: File?): ByteArray? {
        // Decodes the whole raw dump from the beginning on every call and returns all PCM produced
        // so far; the incremental transcoder cuts off the part it has already sent. It blocks the
        // calling thread until FFmpeg finishes, and deletes the temporary .pcm on every path that
        // ran FFmpeg.
        if (rawFile == null || !rawFile.exists() || rawFile.length() <= 0L) {
            Log.w("RecPointModule", "[streamFileToRTASR] raw MP3 不存在或为空，无法转 PCM sessionId=$sessionId")
            return null
        }

        // Without a parent directory there is nowhere for the temporary output, so the method
        // returns null.
        val dir = rawFile.parentFile ?: return null
        val pcmOut = File(dir, "rtasr_decode_$sessionId.pcm")
        // Leftover output from an earlier run is removed first, so the existence and length checks
        // after FFmpeg reflect only this run.
        if (pcmOut.exists()) {
            pcmOut.delete()
        }

        val inPath = escapeFfmpegArg(rawFile.absolutePath)
        val outPath = escapeFfmpegArg(pcmOut.absolutePath)
        // -i：原始音频（BLE 接收的 raw MP3）；输出：s16le 单声道、16kHz、不写容器头
        val cmd = "-y -threads 0 -i \"$inPath\" -f s16le -acodec pcm_s16le -ac 1 -ar 16000 \"$outPath\""

        // submit().get() runs FFmpeg on transcodeExecutor, queued behind any Opus conversion. It
        // must never be called from a task on that executor, which would wait on itself. After
        // invalidate, the executor rejects the task and the exception propagates to the caller.
        val session = transcodeExecutor.submit<FFmpegSession> { FFmpegKit.execute(cmd) }.get()
        val returnCode = session.returnCode
        // Success needs a zero return code and a non-empty output file; a run that writes no
        // samples returns null.
        if (ReturnCode.isSuccess(returnCode) && pcmOut.exists() && pcmOut.length() > 0L) {
            try {
                val pcm = pcmOut.readBytes()
                Log.i(
                    "RecPointModule",
                    "[streamFileToRTASR] raw MP3 转 PCM 成功 sessionId=$sessionId rawSize=${rawFile.length()} pcmSize=${pcm.size}"
                )
                return pcm
            } catch (e: Exception) {
                Log.e("RecPointModule", "[streamFileToRTASR] 读取 PCM 文件失败 sessionId=$sessionId: ${e.message}", e)
                return null
            } finally {
                pcmOut.delete()
            }
        }

        Log.e(
            "RecPointModule",
            "[streamFileToRTASR] raw MP3 转 PCM 失败 sessionId=$sessionId " +
                "returnCode=${returnCode ?: "N/A"} rawSize=${rawFile.length()} " +
                "pcmExists=${pcmOut.exists()} pcmSize=${pcmOut.length()}"
        )
        pcmOut.delete()
        return null
    }

    /** Android FFmpeg 命令行中路径需转义反斜杠与双引号。 */
    private fun escapeFfmpegArg(path: String): String {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. Example: a\"b becomes a\\\"b.
        return path.replace("\\", "\\\\").replace("\"", "\\\"")
    }

    private fun deleteReceivedAudioForSessionBeforeSync(dir: File, sessionId: Int, sourceTag: String) {
        // Deletes every file in dir whose name ends in _<sessionId>.<ext>, for any extension,
        // since anyExtPattern already covers the audio pattern. In the aipoint directory this also
        // removes the rtasr_raw_ and rtasr_debug_ dumps of that session. Listing or deleting
        // failures are logged and do not stop the sync.
        try {
            val oggPattern = Regex(".*_${sessionId}\\.(opus|ogg|mp3)$", RegexOption.IGNORE_CASE)
            val anyExtPattern = Regex(".*_${sessionId}\\.[^.]+$", RegexOption.IGNORE_CASE)
            dir.listFiles()
                ?.filter { f ->
                    f.isFile && (f.name.matches(oggPattern) || f.name.matches(anyExtPattern))
                }
                ?.forEach { f ->
                    runCatching {
                        if (f.delete()) {
                            Log.i("RecPointModule", "[$sourceTag] 传输前已删除旧文件: ${f.absolutePath}")
                        }
                    }.onFailure { e ->
                        Log.w("RecPointModule", "[$sourceTag] 传输前删除旧文件失败: ${f.absolutePath}, ${e.message}")
                    }
                }
        } catch (e: Exception) {
            Log.w("RecPointModule", "[$sourceTag] 传输前清理旧文件异常: ${e.message}")
        }
    }

    private fun downmixStereoPcm16LeToMono(data: ByteArray): ByteArray {
        // Averages left and right samples of interleaved 16-bit little-endian stereo. Example: L =
        // 1000 and R = -200 give 400. A trailing partial frame (size not a multiple of 4) is
        // dropped, and input shorter than one frame is returned unchanged.
        if (data.size < 4) return data
        val frameCount = data.size / 4
        if (frameCount <= 0) return data
        val out = ByteArray(frameCount * 2)
        var i = 0
        var o = 0
        repeat(frameCount) {
            // toInt sign-extends data[i + 1], so the high byte carries the sign; the low byte is
            // masked to 0..255 before the OR.
            val l = ((data[i + 1].toInt() shl 8) or (data[i].toInt() and 0xFF)).toShort()
            val r = ((data[i + 3].toInt() shl 8) or (data[i + 2].toInt() and 0xFF)).toShort()
            val m = ((l + r) / 2).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toInt()
            out[o] = (m and 0xFF).toByte()
            out[o + 1] = ((m shr 8) and 0xFF).toByte()
            i += 4
            o += 2
        }
        return out
    }

    private fun disableWiFiBody(module: RecPointModule) {
        // Asks the WifiConnector to drop the phone's hotspot connection. An
        // IllegalArgumentException about an unregistered NetworkCallback is logged as a warning,
        // and other errors as errors. Nothing is rethrown, so the cleanup step that follows always
        // runs.
        try {
            val wifiConnector = module.wifiConnector
            if (wifiConnector != null) {
                Log.i("RecPointModule", "开始断开WiFi连接, wifiNetworkCallback=${if (module.wifiNetworkCallback != null) "存在" else "null"}")
                // 使用WifiConnector来断开WiFi连接
                val disconnectCallback = DisableWiFiNetworkCallback()
                wifiConnector.disconnectWifi(disconnectCallback)
                Log.i("RecPointModule", "WiFi连接断开完成")
            } else {
                Log.w("RecPointModule", "wifiConnector为null，跳过断开WiFi连接")
            }
        } catch (e: IllegalArgumentException) {
            if (e.message?.contains("NetworkCallback was not registered") == true) {
                Log.w("RecPointModule", "NetworkCallback 未注册或已被注销，跳过断开WiFi连接: ${e.message}")
            } else {
                Log.e("RecPointModule", "断开WiFi连接参数异常: ${e.message}", e)
            }
        } catch (e: Exception) {
            Log.e("RecPointModule", "断开WiFi连接异常: ${e.message}", e)
        }
    }

    private fun disableWiFiThenCleanup(module: RecPointModule, promise: Promise) {
        // Forwards to cleanupAfterDisableWiFi, which settles the promise and clears the disable
        // busy flag.
        module.cleanupAfterDisableWiFi(promise)
    }

    /** closeAP/release 之后释放 WsCmdManager 引用，交给 GC 回收。 */
    private fun finishWsRelease(module: RecPointModule) {
        module.wsCmdManager = null
        Log.i("RecPointModule", "WsCmdManager 引用已释放")
    }

    /** 断开手机到设备热点的连接，再清理 Wi-Fi 资源并回复 promise。 */
    private fun finishDisableWiFi(module: RecPointModule, promise: Promise) {
        disableWiFiBody(module)
        disableWiFiThenCleanup(module, promise)
    }

    private fun resetStuckEnableWiFiMode(module: RecPointModule) {
        // Timeout body for enableWiFiMode. It only clears the busy flag and does not settle the
        // promise, so the JS call waits until an SDK callback answers it.
        if (module.isEnableWiFiModeInProgress) {
            Log.w("RecPointModule", "enableWiFiMode: 超时 10s，自动重置 isEnableWiFiModeInProgress")
            module.isEnableWiFiModeInProgress = false
        }
    }

    internal fun setWifiModeWithResult(
        bleCmdManager: BleCmdManager,
        module: RecPointModule,
        timeoutRunnable: Runnable,
        promise: Promise,
        macAddress: String
    ) {
        // The timeout runnable and promise go to SetWifiModeCallback. The skipGeneralInfo path
        // passes an empty macAddress here.
        Log.d("RecPointModule", "enableWiFiMode: 调用 setWifiMode")
        bleCmdManager.setWifiMode(SetWifiModeCallback(module, timeoutRunnable, macAddress, promise))
    }

    private fun executeActualConnect(peripheralUUID: String, promise: Promise) {
        // Connects one peripheral. retainAndClearOthers returns the master for this address, or
        // null when none can be made. The method reinstalls frame hooks through a manual
        // onRemoved/onAdded pair, registers ConnectAndBindStateListener with a shared completion
        // gate, arms the establish timeout and reports the current state. Every failure path here
        // clears the connect lock before rejecting.
        try {
            Log.i("RecPointModule", "执行实际连接: peripheralUUID=$peripheralUUID")

            // 获取或创建 BleMaster：先 retain 目标设备，再清理其他设备
            val bleMaster = BleMasterManager.getInstance().retainAndClearOthers(peripheralUUID)
            if (bleMaster == null) {
                Log.e("RecPointModule", "无法创建连接管理器: peripheralUUID=$peripheralUUID")
                synchronized(this) {
                    isConnecting = false
                    connectAttemptStartedAtMs = 0L
                }
                promise.reject("E_DEVICE_NOT_FOUND", "无法创建连接管理器")
                return
            }
            Log.i("RecPointModule", "BleMaster创建成功，开始监听状态变化")

            // 手动调用的 BleMasterListener：onAdded 安装帧监听器与 hooks，onRemoved 清理它们
            val bleMasterListener = object : BleMasterManager.BleMasterListener {
                override fun onAdded(peripheralUUID: String, bleMaster: BleMaster) {
                    Log.i("RecPointModule", "========== BleMasterListener.onAdded ==========")
                    Log.i("RecPointModule", "peripheralUUID: $peripheralUUID")
                    Log.i("RecPointModule", "bleMaster: $bleMaster")
                    Log.i("RecPointModule", "bleMaster.toString(): $bleMaster")
                    Log.i("RecPointModule", "bleMaster.hashCode(): ${bleMaster.hashCode()}")
                    Log.i("RecPointModule", "==============================================")
                    // Added only after the 1 s delay, so a disconnectPeripheral call in the first
                    // second can find no address to report.
                    connectedDevices.add(peripheralUUID)

                    val newHooks = MasterHooks()
                    newHooks.startRecordListener = createStartRecordListener(peripheralUUID)
                    newHooks.stopRecordListener = createStopRecordListener(peripheralUUID)
                    newHooks.uDiskModeListener = createUDiskModeListener(peripheralUUID)
                    hooks[peripheralUUID] = newHooks

                    // 设备开始录音后跳过 BLE 同步的截止时间
                    newHooks.skipRecordingBleSyncDeadlineMs =
                        System.currentTimeMillis() + DEVICE_START_RECORD_SKIP_BLE_SYNC_GRACE_MS

                    newHooks.startRecordListener?.let { bleMaster.addFrameListener(it) }
                    newHooks.stopRecordListener?.let { bleMaster.addFrameListener(it) }
                    newHooks.uDiskModeListener?.let { bleMaster.addFrameListener(it) }

                    try {
                        // !! turns a null state into an exception, which the catch logs; no state
                        // event is sent in that case.
                        val currentState = bleMaster.getCurrentState()!!
                        sendBluetoothStateChanged(peripheralUUID, currentState)
                        sendState(peripheralUUID, currentState)
                    } catch (e: Exception) {
                        Log.w("RecPointModule", "获取当前状态失败: ${e.message}", e)
                    }
                }

                override fun onRemoved(peripheralUUID: String, bleMaster: BleMaster) {
                    Log.i("RecPointModule", "========== BleMasterListener.onRemoved ==========")
                    Log.i("RecPointModule", "peripheralUUID: $peripheralUUID")
                    Log.i("RecPointModule", "bleMaster: $bleMaster")
                    Log.i("RecPointModule", "bleMaster.toString(): $bleMaster")
                    Log.i("RecPointModule", "bleMaster.hashCode(): ${bleMaster.hashCode()}")
                    Log.i("RecPointModule", "================================================")
                    // With no stored hooks, for example on a first connect, nothing is detached,
                    // and connectedDevices is also left alone on this early return.
                    val oldHooks = hooks.remove(peripheralUUID)
                    if (oldHooks == null) {
                        Log.w("RecPointModule", "onRemoved: hooks 不存在，直接返回: $peripheralUUID")
                        return
                    }
                    oldHooks.startRecordListener?.let { bleMaster.removeFrameListener(it) }
                    oldHooks.stopRecordListener?.let { bleMaster.removeFrameListener(it) }
                    oldHooks.uDiskModeListener?.let { bleMaster.removeFrameListener(it) }
                    connectedDevices.remove(peripheralUUID)
                    Log.i("RecPointModule", "onRemoved 完成: $peripheralUUID")
                }
            }
            // 模拟 onRemoved -> onAdded
            // 步骤: 1) onRemoved 清理旧监听器+hooks 2) 等待 1s 3) onAdded 设置新监听器+hooks
            Log.i("RecPointModule", "调用 BleMasterListener.onRemoved")
            // Runs synchronously to detach the hooks of any earlier connection to this address
            // before new ones are added.
            bleMasterListener.onRemoved(peripheralUUID, bleMaster)
            // onAdded fires 1 s later on the main thread whether the connect has by then
            // succeeded, failed or timed out.
            mainHandler.postDelayed({
                Log.i("RecPointModule", "延迟1秒后调用 BleMasterListener.onAdded")
                bleMasterListener.onAdded(peripheralUUID, bleMaster)
            }, 1000) // 延迟1秒调用 onAdded

            val isConnectedToDevice = AtomicBoolean(false)
            // 防止连接流程被多次结束（多次 resolve 或 reject）
            val connectFlowCompleted = AtomicBoolean(false)
            lateinit var connectTimeoutRunnable: Runnable
            // Ref holder that is filled once the runnable exists, so the listener built before it
            // can still reach the timeout runnable.
            val connectTimeoutRunnableRef = Ref.ObjectRef<Runnable?>()
            val statusListener = ConnectAndBindStateListener(peripheralUUID, this, connectFlowCompleted, connectTimeoutRunnableRef, bleMaster, promise, isConnectedToDevice)

            // 建链超时处理
            connectTimeoutRunnable = Runnable {
                // 使用 compareAndSet 防止重复执行 reject
                if (!connectFlowCompleted.compareAndSet(false, true)) return@Runnable
                // Only the side that wins connectFlowCompleted continues; if the listener already
                // ended the flow, this runnable does nothing. The BleMaster is left as it is; only
                // the lock, the listener and the promise are released.
                Log.w("RecPointModule", "连接建链超时（${CONNECT_ESTABLISH_TIMEOUT_MS}ms），主动释放连接锁")
                // 先释放连接锁
                synchronized(this@RecPointModule) {
                    isConnecting = false
                    connectAttemptStartedAtMs = 0L
                }
                // 发送连接超时事件
                sendBluetoothConnectionFailed(peripheralUUID, "CONNECT_TIMEOUT")
                try {
                    bleMaster.removeStateListener(statusListener)
                } catch (e: Exception) {
                    // 移除监听器失败时忽略
                }
                promise.reject("E_CONNECTION_TIMEOUT", "连接设备超时，请重试")
            }
            // Filled before the listener is registered, so the listener never sees an empty
            // reference.
            connectTimeoutRunnableRef.element = connectTimeoutRunnable

            // 注册统一监听器
            Log.i("RecPointModule", "添加统一连接/绑定状态监听器到 BleMaster（CONFIG_SUCCESS 内执行 requestBind → bindConfirm）")
            bleMaster.addStateListener(statusListener)

            // 建链阶段总超时
            mainHandler.postDelayed(connectTimeoutRunnable, CONNECT_ESTABLISH_TIMEOUT_MS)

            // 获取当前状态并发送事件
            try {
                // Reported after registration, so JS gets the starting state even when no
                // transition follows.
                val currentState = bleMaster.getCurrentState()!!
                sendBluetoothStateChanged(peripheralUUID, currentState)
                sendState(peripheralUUID, currentState)
            } catch (e: Exception) {
                Log.w("RecPointModule", "注册监听器后获取当前状态失败: ${e.message}", e)
            }
        } catch (e: Exception) {
            Log.e("RecPointModule", "执行实际连接异常: ${e.message}", e)
            // Unexpected exceptions release the lock the same way as the explicit failure paths.
            synchronized(this@RecPointModule) {
                isConnecting = false
                connectAttemptStartedAtMs = 0L
            }
            promise.reject("E_CONNECT_EXCEPTION", e.message)
        }
    }

    /**
     * 最终绑定确认：确认成功后同步设备时间，被拒绝或失败时清理连接并返回错误。
     */
    private fun executeFinalBindConfirm(
        manager: BleCmdManager,
        sn: String,
        bleMaster: BleMaster,
        listener: StateListener,
        promise: Promise,
        requestBindResult: Map<String, Any>? = null,
    ) {
        Log.i(TAG, "执行最终绑定确认: sn=$sn")
        // The SN is cached before the confirm result is known, so a refused bind still leaves it
        // set until disconnect or unbind.
        cachedDeviceSn = sn
        Log.d(TAG, "缓存设备序列号: $sn")
        val bindCallback = object : Callback<Map<String, Any>> {
            override fun onSuccess(confirmResult: Map<String, Any>) {
                Log.i(TAG, "bindConfirm成功: confirmResult=$confirmResult")
                compatLog("bindConfirm success sn=$sn result=$confirmResult")
                // A missing or non-numeric refuse_cause counts as 0, which is treated as success.
                val refuseCause = (confirmResult["refuse_cause"] as? Number)?.toInt() ?: 0
                Log.i(TAG, "绑定拒绝原因代码: $refuseCause")
                if (refuseCause == 0) {
                    Log.i(TAG, "绑定确认成功，调用manager.setTime（设置硬件当前时间为手机当前时间）")
                    // From here the outcome belongs to ExecuteFinalSetTimeCallback, which receives
                    // the promise. A missing requestBindResult becomes an empty map.
                    manager.setTime(ExecuteFinalSetTimeCallback(this@RecPointModule, sn, bleMaster, manager, listener, promise, requestBindResult ?: emptyMap()))
                    return
                }
                val reason = when (refuseCause) {
                    1 -> "Token 不匹配"
                    2 -> "设备正在录音"
                    3 -> "用户拒绝"
                    4 -> "需要 App 验证"
                    else -> "绑定被拒绝，原因代码: $refuseCause"
                }
                Log.e(TAG, "握手确认被拒绝: $reason")
                cleanupAndReject(bleMaster, listener, "E_BIND_REFUSED", reason, promise)
            }

            override fun onError(t: Throwable) {
                Log.e(TAG, "bindConfirm 指令执行失败", t)
                cleanupAndReject(
                    bleMaster,
                    listener,
                    "E_BIND_CONFIRM_FAILED",
                    "确认绑定指令失败: ${t.message}",
                    promise,
                )
            }
        }
        bindConfirmWithUnifiedCallback(manager, sn, bindCallback)
    }

    /**
     * 从帧数据的 cmdOffset 处按小端读取 32 位整数，返回可作为 sessionId 的正数候选（有符号与无符号两种解释）。
     */
    private fun extractSessionIdCandidates(data: ByteArray, cmdOffset: Int): List<Int> {
        // Four bytes from cmdOffset must exist. Example: in a 6-byte array, offset 2 passes (bytes
        // 2..5) and offset 3 is refused.
        if (cmdOffset < 0 || cmdOffset + 3 >= data.size) {
            return emptyList()
        }
        val candidates = mutableListOf<Int>()
        val signed = readLeInt32FromFrame(data, cmdOffset)
        if (signed > 0) {
            candidates.add(signed)
        }
        val unsigned = readLeUInt32FromFrame(data, cmdOffset)
        if (unsigned in 1L..Int.MAX_VALUE.toLong()) {
            val u = unsigned.toInt()
            if (u > 0 && u != signed) {
                candidates.add(u)
            }
        }
        return candidates
    }

    /**
     * 后台下载结束后的收尾逻辑：Opus 转 Ogg、记录文件路径、Promise/事件回复。
     */
    internal fun finalizeBleSyncedDiskFile(
        physicalFile: File,
        sessionId: Int,
        sourceTag: String,
        promise: Promise?,
    ) {
        val finalizeStartMs = System.currentTimeMillis()
        var finalPath = physicalFile.absolutePath
        // An .opus download is converted to a sibling .ogg. If conversion fails, the .opus path is
        // kept and still reported as the result.
        if (finalPath.endsWith(".opus")) {
            // replace swaps every ".opus" in the path, including one inside a directory name.
            var targetOggPath = finalPath.replace(".opus", ".ogg")
            val targetOggFile = File(targetOggPath)
            
            // 如果 .ogg 已存在且大小不为 0 说明已经转换过了，不重复转换
            if (!targetOggFile.exists() || targetOggFile.length() <= 0L) {
                try {
                    val convertStartMs = System.currentTimeMillis()
                    Log.i(TAG, "[$sourceTag] Opus -> Ogg: $finalPath -> $targetOggPath")
                    Opus2Ogg.convertOpus2Ogg(finalPath, targetOggPath)
                    val convertCostMs = System.currentTimeMillis() - convertStartMs
                    Log.i(
                        TAG,
                        "[Perf][AutoTransfer][AndroidNative] stage=convertOpus2Ogg " +
                            "sessionId=$sessionId costMs=$convertCostMs thread=${Thread.currentThread().name}",
                    )
                    finalPath = targetOggPath
                } catch (oggEx: Throwable) {
                    Log.e(TAG, "[$sourceTag] Opus 转 Ogg 失败，保留原路径: ${oggEx.message}", oggEx)
                }
            } else {
                Log.i(TAG, "[$sourceTag] Ogg 已存在，跳过转换: $targetOggPath")
                finalPath = targetOggPath
            }
        }

        // 优先从文件名解析 sessionId，失败时使用传入的 sessionId
        try {
            // Example: a file named rec_42.opus resolves to 42, even though finalPath may now end
            // in .ogg. A name with no match, or digits that overflow Int, falls back to the
            // sessionId passed in.
            val sessionMatch = Regex("_(\\d+)\\.(mp3|ogg|opus)$", RegexOption.IGNORE_CASE)
                .find(physicalFile.name)
            val resolvedSessionId = sessionMatch?.groupValues?.get(1)?.toIntOrNull() ?: sessionId

            synchronized(downloadedFilePaths) {
                // 保存该 sessionId 对应的最终文件路径
                downloadedFilePaths[resolvedSessionId] = finalPath
            }
        } catch (e: Exception) {
            synchronized(downloadedFilePaths) {
                downloadedFilePaths[sessionId] = finalPath
            }
        }

        // The result is delivered on the main thread. Automatic syncs, which have no promise, emit
        // FileDownloadCompleted; with a promise, only the promise resolves and no event is sent.
        mainHandler.post {
            val postMainThreadMs = System.currentTimeMillis() - finalizeStartMs
            Log.i(
                TAG,
                "[Perf][AutoTransfer][AndroidNative] stage=finalizePostToMain " +
                    "sessionId=$sessionId totalCostMs=$postMainThreadMs sourceTag=$sourceTag " +
                    "promise=${promise != null} thread=${Thread.currentThread().name}",
            )

            if (promise == null) {
                // 没有 Promise 时通过事件通知前端
                val params = Arguments.createMap()
                params.putString("filePath", finalPath)
                sendEvent("FileDownloadCompleted", params)
            }

            promise?.resolve(finalPath)
        }
    }
    
    /**
     * 解绑后期处理：资源释放与状态归零
     */
    private fun finalizeUnbind(promise: Promise) {
        // 延迟1秒再清理资源
        mainHandler.postDelayed({
            // Runs 1 s after unbind or reset succeeded on the device. It resolves true even when
            // clearing local state throws, because the device command itself already succeeded.
            try {
                BleMasterManager.getInstance().clear()
                bleCmdManager = null
                token = ""
                synchronized(this) {
                    isConnecting = false
                    connectAttemptStartedAtMs = 0L
                }
                promise.resolve(true)
            } catch (e: Exception) {
                Log.e(TAG, "解绑后期资源释放失败", e)
                promise.resolve(true)
            }
        }, 1000)
    }
    
    /**
     * 查找并连接之前配置过的正常WiFi网络，找不到或连接失败时重启手机WiFi，让系统自动重新连接
     * 排除设备热点（POINT-、REC-NOTE 开头的网络）
     */
    private fun findAndConnectNormalWiFi(wifiManager: WifiManager) {
        try {
            Log.i(TAG, "开始查找正常WiFi网络")

            // 获取所有已配置的WiFi网络
            // 方法1: 使用标准API
            var configuredNetworks: List<WifiConfiguration>? = null
            try {
                // The reflective call below invokes the same public getConfiguredNetworks, and is
                // tried only when this direct call yields nothing or throws.
                configuredNetworks = wifiManager.configuredNetworks
                Log.i(TAG, "方法1: configuredNetworks获取结果: ${configuredNetworks?.size ?: 0} 个网络")
            } catch (e: Exception) {
                Log.w(TAG, "方法1失败: ${e.message}")
            }

            // 方法2: 如果方法1未获取到网络，尝试使用反射获取
            if (configuredNetworks.isNullOrEmpty()) {
                try {
                    val getConfiguredNetworksMethod = wifiManager.javaClass.getMethod("getConfiguredNetworks")
                    @Suppress("UNCHECKED_CAST")
                    configuredNetworks = getConfiguredNetworksMethod.invoke(wifiManager) as? List<WifiConfiguration>
                    Log.i(TAG, "方法2(反射): 获取到 ${configuredNetworks?.size ?: 0} 个网络")
                } catch (e: Exception) {
                    Log.w(TAG, "方法2(反射)失败: ${e.message}")
                }
            }

            if (configuredNetworks.isNullOrEmpty()) {
                Log.w(TAG, "无法获取已配置的WiFi网络列表，尝试让系统自动重新连接")
                // 如果无法获取网络列表，尝试重新启用WiFi，让系统自动连接
                try {
                    // Turning Wi-Fi off and back on after 1 s is the fallback every branch uses
                    // when no target can be chosen or enabled, leaving the choice of network to
                    // the system.
                    wifiManager.isWifiEnabled = false
                    Log.i(TAG, "已禁用WiFi，等待1秒后重新启用")
                    mainHandler.postDelayed({
                        wifiManager.isWifiEnabled = true
                        Log.i(TAG, "已重新启用WiFi，系统应该会自动连接到之前连接过的网络")
                    }, 1000)
                } catch (e: Exception) {
                    Log.e(TAG, "重新启用WiFi失败: ${e.message}", e)
                }
                return
            }

            Log.i(TAG, "找到 ${configuredNetworks.size} 个已配置的网络")

            // 获取当前连接的WiFi信息
            val connectionInfo = wifiManager.connectionInfo
            val currentSsid = connectionInfo?.ssid?.replace("\"", "")
            Log.i(TAG, "当前连接的WiFi: $currentSsid")

            // 查找最合适的正常WiFi网络
            // 排除设备热点（POINT-、REC-NOTE 开头的网络）
            // 优先选择：1. 不是设备热点 2. priority最高 3. 不是当前连接的网络
            var targetNetworkId = -1
            var targetSsid: String? = null

            // 按 priority 降序排序
            val sortedNetworks = configuredNetworks.sortedByDescending { it.priority }

            for (config in sortedNetworks) {
                val ssid = config.SSID?.replace("\"", "")
                Log.d(TAG, "检查网络: $ssid (networkId=${config.networkId}, status=${config.status})")

                // 排除设备热点（POINT-开头或REC-NOTE开头的网络）
                if (ssid != null && (ssid.startsWith("POINT-", ignoreCase = true) || ssid.startsWith("REC-NOTE", ignoreCase = true))) {
                    Log.d(TAG, "跳过设备热点: $ssid")
                    continue
                }

                // 排除当前连接的网络
                if (ssid == currentSsid) {
                    continue
                }

                // 选择第一个合适的网络（已按优先级排序）
                if (ssid != null) {
                    targetNetworkId = config.networkId
                    targetSsid = ssid
                    Log.i(TAG, "选择连接网络: $ssid (networkId=$targetNetworkId, status=${config.status})")
                    break
                }
            }

            // 如果找到合适的网络，尝试连接
            if (targetNetworkId != -1 && targetSsid != null) {
                Log.i(TAG, "尝试连接到正常WiFi: $targetSsid (networkId=$targetNetworkId)")
                // A false return leads to the same Wi-Fi off/on fallback.
                val success = wifiManager.enableNetwork(targetNetworkId, true)
                if (success) {
                    Log.i(TAG, "成功启动连接到正常WiFi: $targetSsid (networkId=$targetNetworkId)")
                } else {
                    Log.w(TAG, "启动连接正常WiFi失败: $targetSsid (networkId=$targetNetworkId)，尝试重新启用WiFi")
                    // 如果连接失败，尝试重新启用WiFi，让系统自动连接
                    try {
                        wifiManager.isWifiEnabled = false
                        mainHandler.postDelayed({
                            wifiManager.isWifiEnabled = true
                            Log.i(TAG, "已重新启用WiFi，系统应该会自动连接")
                        }, 1000)
                    } catch (e: Exception) {
                        Log.e(TAG, "重新启用WiFi失败: ${e.message}", e)
                    }
                }
            } else {
                Log.w(TAG, "未找到可连接的正常WiFi网络（已过滤设备热点），尝试重新启用WiFi")
                // 如果找不到合适的网络，尝试重新启用WiFi，让系统自动连接到之前连接过的网络
                try {
                    wifiManager.isWifiEnabled = false
                    mainHandler.postDelayed({
                        wifiManager.isWifiEnabled = true
                        Log.i(TAG, "已重新启用WiFi，系统应该会自动连接到之前连接过的网络")
                    }, 1000)
                } catch (e: Exception) {
                    Log.e(TAG, "重新启用WiFi失败: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "查找并连接正常WiFi异常: ${e.message}", e)
        }
    }

    /**
     * 在目录中查找该 sessionId 对应的非空音频文件（opus/ogg/mp3，不区分大小写），取最大的一个
     */
    internal fun findNonEmptyReceivedAudioForSession(dir: File, sessionId: Int): File? {
        val files = dir.listFiles() ?: return null
        val sessionPattern = Regex(".*_$sessionId\\.(opus|ogg|mp3)$", RegexOption.IGNORE_CASE)
        // With several matches, such as rec_7.opus and rec_7.ogg, the larger file is returned, so
        // size alone decides which format wins.
        return files
            .filter { it.isFile && sessionPattern.matches(it.name) && it.length() > 0L }
            .maxByOrNull { it.length() }
    }

    private fun firstAvailableInt(options: ReadableMap, keys: Array<String>, defaultValue: Int): Int {
        // Returns the value of the first key that yields an int: numbers through getInt, strings
        // if they parse after trimming. A key holding an unparseable string is skipped and the
        // next alias is tried. Example: {version: "x", target_version: 5} gives 5.
        for (key in keys) {
            if (!options.hasKey(key)) continue
            when (options.getType(key)) {
                ReadableType.Number -> return options.getInt(key)
                ReadableType.String -> {
                    val raw = options.getString(key)?.trim()
                    val parsed = raw?.toIntOrNull()
                    if (parsed != null) {
                        return parsed
                    }
                }
                else -> {}
            }
        }
        return defaultValue
    }

    private fun firstAvailableString(options: ReadableMap, keys: Array<String>, defaultValue: String): String {
        // Only non-blank string values count. Callers take [0] of the result, which is safe
        // because every value returned is non-empty: found values are trimmed and non-empty, and
        // the defaults passed are "V".
        for (key in keys) {
            if (!options.hasKey(key) || options.getType(key) != ReadableType.String) continue
            val value = options.getString(key)?.trim().orEmpty()
            if (value.isNotEmpty()) {
                return value
            }
        }
        return defaultValue
    }

    private fun getFrameCommand(frame: Frame?): Int? {
        // Reads the command byte at index 1 and returns it only when it is 0x0C, 0x14 or 0x17 (12,
        // 20 or 23). Any other value, or a frame shorter than 2 bytes, gives null.
        if (frame == null) return null
        return try {
            val frameData = frame.data ?: return null
            if (frameData.size < 2) null else {
                val cmd = frameData[1].toInt() and 0xFF
                if (cmd == 0x0C || cmd == 0x14 || cmd == 0x17) cmd else null
            }
        } catch (e: Exception) {
            Log.w(TAG, "解析 Frame 命令类型失败: ${e.message}", e)
            null
        }
    }

    private fun getIntSafe(map: ReadableMap, key: String, defaultValue: Int): Int {
        // Numeric strings are parsed without trimming, so " 5" falls back to defaultValue; other
        // value types also give defaultValue.
        if (!map.hasKey(key)) return defaultValue
        return when (map.getType(key)) {
            ReadableType.Number -> map.getInt(key)
            ReadableType.String -> map.getString(key)?.toIntOrNull() ?: defaultValue
            else -> defaultValue
        }
    }

    private fun selectBestRecordNotifyCandidate(candidates: List<RecordNotifyCandidate>): RecordNotifyCandidate? {
        // Treats candidates as Unix seconds and prefers ids between 1.5e9 and 2.2e9, taking the
        // one closest to now. Example: with now at 1700000100, candidates 1700000000 and 33554432
        // leave only the first in range, and it wins. If none is in range, the positive candidate
        // nearest to now is used.
        if (candidates.isEmpty()) return null
        val now = System.currentTimeMillis() / 1000
        val reasonable = candidates.filter {
            val ts = it.sessionId.toLong()
            ts in 1_500_000_000L..2_200_000_000L
        }
        val pool = if (reasonable.isNotEmpty()) reasonable else candidates.filter { it.sessionId > 0 }
        if (pool.isEmpty()) return null
        return pool.minByOrNull { kotlin.math.abs(it.sessionId - now) }
    }

    private fun parseRecordNotifyFrame(data: ByteArray, cmd: Int): ParsedRecordNotifyFrame? {
        // Frames must start with 0x01. Fewer than 7 bytes cannot hold a 4-byte id at offset 2 plus
        // the scene byte at index 6.
        if (data.size < 7 || (data[0].toInt() and 0xFF) != 0x01) return null

        val shortCommand = data[1].toInt() and 0xFF
        // Bytes 1..2 read little-endian as a 16-bit command. Example: 01 14 00 … give shortCommand
        // 0x14 and command 0x0014, so cmd 20 matches both the JL and the general branch.
        val command = ((data[2].toInt() and 0xFF) shl 8) or shortCommand
        val prefersRyLayout = prefersRyLayoutForRecordNotify(cachedDeviceType)

        val candidates = mutableListOf<RecordNotifyCandidate>()

        // The RY layout (RY devices only) and the general layout read the same offsets but are
        // tagged separately for the log; scene bytes outside 0..7 become 1 in every layout.
        if (prefersRyLayout && shortCommand == cmd) {
            val ryScene = (if (data.size > 6) data[6].toInt() and 0xFF else 1).let { if (it in 0..7) it else 1 }
            extractSessionIdCandidates(data, 2).forEach { candidate ->
                candidates.add(RecordNotifyCandidate(candidate, ryScene, "RY-cmd8@2"))
            }
        }

        if (command == cmd) {
            // The JL layout needs byte 7. A 7-byte frame whose 16-bit command matches returns null
            // here, without trying the general layout below.
            if (data.size < 8) return null
            val jlScene = (data[7].toInt() and 0xFF).let { if (it in 0..7) it else 1 }
            extractSessionIdCandidates(data, 3).forEach { candidate ->
                candidates.add(RecordNotifyCandidate(candidate, jlScene, "JL-cmd16@3"))
            }
            extractSessionIdCandidates(data, 2).forEach { candidate ->
                candidates.add(RecordNotifyCandidate(candidate, jlScene, "JL-cmd16@2"))
            }
        }

        if (shortCommand == cmd) {
            val generalScene = (if (data.size > 6) data[6].toInt() and 0xFF else 1).let { if (it in 0..7) it else 1 }
            extractSessionIdCandidates(data, 2).forEach { candidate ->
                candidates.add(RecordNotifyCandidate(candidate, generalScene, "GEN-cmd8@2"))
            }
        }

        // 按 sessionId-scene 去重，保留首次出现的候选
        val distinct = candidates.distinctBy { "${it.sessionId}-${it.scene}" }
        // Duplicates are gone before selection, so the same id seen by several layouts does not
        // outweigh the others; the choice follows only the closeness rule.
        val selected = selectBestRecordNotifyCandidate(distinct) ?: return null
        if (distinct.size > 1) {
            Log.d(TAG, "parseRecordNotifyFrame 候选=${distinct.joinToString { "${it.source}:${it.sessionId}/${it.scene}" }} -> 选择 ${selected.source}:${selected.sessionId}/${selected.scene}")
        }
        return ParsedRecordNotifyFrame(selected.sessionId, selected.scene)
    }

    private fun planExpectedBleRtasrGracefulStop(sessionId: Int, reason: String) {
        // Marks the next cancel-like error of this session's stream as an intended stop, to be
        // finished gracefully rather than reported as an error.
        expectedBleRtasrGracefulStopSessionId = sessionId
        expectedBleRtasrGracefulStopReason = reason
        expectedBleRtasrGracefulStopHandled = false
    }

    private fun markBleRtasrStreamSession(sessionId: Int?) {
        activeBleRtasrStreamSessionId = sessionId
    }

    private fun isExpectedBleRtasrStopThrowable(t: Throwable): Boolean {
        // A CancellationException, or a message containing "canceled" or "file receiving failed"
        // in any case, counts as the stream ending because of the planned cancel.
        if (t is CancellationException) return true
        val message = t.message?.lowercase() ?: return false
        return message.contains("canceled") || message.contains("file receiving failed")
    }

    private fun prepareReceivedAudioForSync(
        dir: File,
        sessionId: Int,
        sourceTag: String,
        transport: String,
    ) {
        // Records the transport and decides whether existing partial files survive. On the first
        // transfer, or with the same transport again, files are kept so the SDK can resume. On a
        // switch between BLE and WIFI every _<sessionId>.* file is deleted; for example BLE then
        // WIFI for session 7 deletes rec_7.opus first.
        val previousTransport = sessionTransferTransport.put(sessionId, transport)
        if (previousTransport == null) {
            Log.i(TAG, "[$sourceTag] sessionId=$sessionId transport=$transport previous=NONE，保留已有文件以支持断点续传")
            return
        }

        if (previousTransport != transport) {
            Log.i(
                TAG,
                "[$sourceTag] 检测到跨链路切换 sessionId=$sessionId previous=$previousTransport current=$transport，清理旧文件后重传",
            )
            deleteReceivedAudioForSessionBeforeSync(dir, sessionId, sourceTag)
            return
        }

        Log.i(TAG, "[$sourceTag] sessionId=$sessionId transport=$transport previous=$previousTransport，保留已有文件以支持断点续传")
    }

    private fun invalidateBleSyncCallbacks(reason: String) {
        // Bumping the generation turns every pending watchdog of earlier syncs into a no-op. The
        // in-flight flag is cleared at once, before the old sync has actually stopped.
        val generation = bleSyncGeneration.incrementAndGet()
        setBleSyncInFlight(false, "invalidate:$reason")
        Log.d(TAG, "BLE 同传代际失效 reason=$reason gen=$generation")
    }

    private fun invalidateAllWifiSyncState(reason: String) {
        // Clears both the in-flight set and every generation entry. Callbacks holding an earlier
        // generation no longer match the missing entry, which reads as 0.
        val affectedSessions = mutableSetOf<Int>()
        synchronized(wifiSyncInFlightLock) {
            affectedSessions.addAll(wifiSyncInFlightSessions)
            wifiSyncInFlightSessions.clear()
        }
        synchronized(wifiSyncGenerationLock) {
            affectedSessions.addAll(wifiSyncGenerations.keys)
            wifiSyncGenerations.clear()
        }
        if (affectedSessions.isNotEmpty()) {
            Log.i(TAG, "Wi-Fi 同步状态已全量失效: reason=$reason sessions=${affectedSessions.joinToString(",")}")
        } else {
            Log.i(TAG, "Wi-Fi 同步状态已清空: reason=$reason sessions=[]")
        }
    }

    private fun isTcpPortAvailable(port: Int): Boolean {
        // Binds a throwaway socket on all interfaces; success only means the port was free at that
        // instant. SO_REUSEADDR lets the probe succeed while an old socket still lingers in
        // TIME_WAIT.
        return try {
            ServerSocket().use { socket ->
                socket.reuseAddress = true
                socket.bind(InetSocketAddress("0.0.0.0", port))
            }
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun readLeInt32FromFrame(data: ByteArray, offset: Int): Int {
        // Little-endian: bytes 78 56 34 12 read as 0x12345678, and FF FF FF FF as -1.
        return ((data[offset].toInt() and 0xFF)) or
            ((data[offset + 1].toInt() and 0xFF) shl 8) or
            ((data[offset + 2].toInt() and 0xFF) shl 16) or
            ((data[offset + 3].toInt() and 0xFF) shl 24)
    }

    private fun readLeUInt32FromFrame(data: ByteArray, offset: Int): Long {
        // Same bytes read as an unsigned Long: FF FF FF FF gives 4294967295 where the signed
        // reader gives -1.
        return ((data[offset].toLong() and 0xFFL)) or
            ((data[offset + 1].toLong() and 0xFFL) shl 8) or
            ((data[offset + 2].toLong() and 0xFFL) shl 16) or
            ((data[offset + 3].toLong() and 0xFFL) shl 24)
    }

    internal fun rememberRecordingSession(sessionId: Int, scene: Int) {
        // Ignored for non-positive ids, so a bad frame cannot replace a valid remembered session.
        if (sessionId <= 0) return
        lastRecordingSessionId = sessionId
        lastRecordingScene = scene
    }

    private fun resolveStreamingScene(sessionId: Int, fallbackScene: Int): Int {
        // Uses the device-reported scene for this session when it is known and positive. Scene 0,
        // or a different session, falls back to the caller's scene.
        val rememberedSessionId = lastRecordingSessionId
        val rememberedScene = lastRecordingScene
        if (rememberedSessionId == sessionId && rememberedScene != null && rememberedScene > 0) {
            return rememberedScene
        }
        return fallbackScene
    }

    private fun isBleSyncInFlight(): Boolean {
        synchronized(bleSyncStateLock) {
            return this.bleSyncInFlight
        }
    }

    internal fun isWifiSyncGenerationCurrent(sessionId: Int, generation: Int): Boolean {
        synchronized(wifiSyncGenerationLock) {
            // A session with no entry reads as generation 0.
            return (wifiSyncGenerations[sessionId] ?: 0) == generation
        }
    }

    private fun invalidateWifiSyncGeneration(sessionId: Int): Int {
        synchronized(wifiSyncGenerationLock) {
            // Returns the incremented value. Used as a stop, it makes running callbacks stale;
            // nextWifiSyncGeneration does the same bump and keeps the new value as the new
            // attempt's own.
            val next = (wifiSyncGenerations[sessionId] ?: 0) + 1
            wifiSyncGenerations[sessionId] = next
            return next
        }
    }

    private fun nextWifiSyncGeneration(sessionId: Int): Int {
        synchronized(wifiSyncGenerationLock) {
            val next = (wifiSyncGenerations[sessionId] ?: 0) + 1
            wifiSyncGenerations[sessionId] = next
            return next
        }
    }

    private fun leaveWifiSyncSession(sessionId: Int) {
        synchronized(wifiSyncInFlightLock) {
            wifiSyncInFlightSessions.remove(sessionId)
        }
    }

    private fun sendBleRtasrStreamState(
        state: String,
        sessionId: Int,
        chunkCount: Int = 0,
        totalBytes: Int = 0,
        message: String? = null,
    ) {
        // Posted to the main thread, so state events go out in the order they were posted, from
        // any thread.
        mainHandler.post {
            val payload = Arguments.createMap().apply {
                putString("state", state)
                putInt("sessionId", sessionId)
                putInt("chunkCount", chunkCount)
                putInt("totalBytes", totalBytes)
                message?.let { putString("message", it) }
            }
            sendEvent("BleRTASRStreamStateChanged", payload)
        }
    }

    private fun normalizeDeviceStatusMapForJs(result: Map<String, Any?>): Map<String, Any?> {
        // Converts "state" to an Int when parseDeviceStatusStateToInt can read it; an unreadable
        // state is left as it was.
        val normalized = result.toMutableMap()
        val stateRaw = normalized["state"]
        if (stateRaw != null) {
            parseDeviceStatusStateToInt(stateRaw)?.let { normalized["state"] = it }
        }
        return normalized
    }

    private fun normalizeWifiBssidForNative(bssid: String?): String? {
        // Blank input returns an empty string, not null. A value whose hex digits are twelve
        // zeros, such as 00:00:00:00:00:00, returns null. Anything else is returned trimmed.
        val clean = bssid?.trim().orEmpty()
        if (clean.isEmpty()) return clean
        val hex = clean.replace(Regex("[^0-9A-Fa-f]"), "")
        if (hex.length == 12 && hex.all { it == '0' }) return null
        return clean
    }

    private fun parseDeviceStatusStateToInt(raw: Any): Int? {
        // Long and other Number types are narrowed with toInt; strings go through
        // parseDeviceStatusStateString.
        return when (raw) {
            is Int -> raw
            is Long -> raw.toInt()
            is Number -> raw.toInt()
            is String -> parseDeviceStatusStateString(raw)
            else -> null
        }
    }

    private fun parseDeviceStatusStateString(s: String): Int? {
        // Any all-digit text also counts as hex, so "12" gives 18, and leading zeros are trimmed
        // down to four digits before parsing. Example: "0x00001003" drops 0x and matches the
        // zero-padded 1003 rule, giving 0x1003. Only text with a non-hex character, such as "-5",
        // reaches the decimal branch.
        var text = s.trim().lowercase()
        if (text.isEmpty()) return null
        if (text.startsWith("0x")) text = text.drop(2)
        if (text == "00103" || text.matches(Regex("^0+1003$"))) return 0x1003
        val isHex = text.all { it.isDigit() || it in 'a'..'f' }
        if (isHex) {
            while (text.length > 4 && text.startsWith("0")) {
                text = text.drop(1)
            }
            return text.toIntOrNull(16)
        }
        return text.toIntOrNull(10)
    }

    internal fun handleConnectSuccess(
        bleMaster: BleMaster,
        manager: BleCmdManager,
        listener: StateListener,
        promise: Promise,
        requestBindResult: Map<String, Any?>? = null,
    ) {
        // Success exit of the connect flow. It releases the lock, detaches the listener and
        // publishes the manager before emitting DeviceDidChangeStatus and BluetoothConnected, so
        // JS reacting to those events can already call commands; then it resolves.
        Log.i(TAG, "处理连接成功")
        synchronized(this) {
            isConnecting = false
            connectAttemptStartedAtMs = 0L
            Log.i(TAG, "设置isConnecting=false")
        }
        bleMaster.removeStateListener(listener)
        Log.i(TAG, "已移除状态监听器")
        bleCmdManager = manager
        Log.i(TAG, "设置bleCmdManager")

        // 发送连接状态事件到JavaScript
        Log.i(TAG, "发送DeviceDidChangeStatus事件")
        sendEvent("DeviceDidChangeStatus", Arguments.createMap())

        sendEvent("BluetoothConnected", createConnectSuccessResultMap(requestBindResult))
        compatLog("connect success connected=true requestBindResult=${requestBindResult ?: "N/A"}")

        // 通知 JavaScript 连接成功
        Log.i(TAG, "连接成功，resolve promise")
        promise.resolve(createConnectSuccessResultMap(requestBindResult))
    }

    internal fun sendBluetoothConnectionFailed(macAddress: String, state: String) {
        // Emitted by the establish timeout with state CONNECT_TIMEOUT, next to the promise
        // rejection.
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
    internal fun sendBluetoothStateChanged(macAddress: String, newState: BleMaster.StateName) {
        Log.d("RecPointModule", "📱 [设备连接监听] 蓝牙状态变化 - BluetoothStateChanged")
        Log.d("RecPointModule", "   - macAddress: $macAddress, state: $newState")
        
        // Same fields as sendState's DeviceDidChangeStatus; the connect paths send both events for
        // every state they report.
        val params = Arguments.createMap().apply {
            putString("macAddress", macAddress)
            putString("state", newState.name)
        }
        sendEvent("BluetoothStateChanged", params)
    }

    /**
     * 向 JS 侧发送录音进度事件
     */
    internal fun sendProgressEvent(progress: Int, sessionId: Int) {
        // Throttling runs on progressEventExecutor, so the SDK thread only enqueues. Values of 0
        // or below, and values not above the last one sent, are dropped. Example: 10 at t = 0 is
        // sent, 12 at t = 100 is dropped, 15 at t = 300 is sent, and 100 at t = 310 is sent and
        // clears the session's state.
        val task = Runnable {
            // 发送所有进度，但使用节流避免发送过于频繁
            var logNow: Boolean
            var rawPerSec = 0
            var sentPerSec = 0
            val shouldSend = synchronized(progressThrottleLock) {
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
                    var send = progress > lastValue
                    // With PROGRESS_THROTTLE_MS at 250, a send within 250 ms of the last one for
                    // the session is suppressed. The first send (no stored time) and a final value
                    // of 100 or more bypass it entirely.
                    if (send && lastSendTime != 0L && !isFinalProgress) {
                        if (now - lastSendTime < PROGRESS_THROTTLE_MS) {
                            send = false
                        }
                    }
                    if (send) {
                        lastProgressTime[sessionId] = now
                        lastProgressValue[sessionId] = progress
                        if (isFinalProgress) {
                            lastProgressTime.remove(sessionId)
                            lastProgressValue.remove(sessionId)
                        }
                        progressSentCount[sessionId] = (progressSentCount[sessionId] ?: 0) + 1
                    }
                    // Stats are logged at most every 1000 ms per session, plus once on the final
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
                // Only values that pass the throttle go to the JS queue thread.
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
        // Skipped once the React instance is gone. The value is divided by 100, so 37 arrives in
        // JS as 0.37.
        reactApplicationContext.runOnJSQueueThread {
            try {
                if (!reactApplicationContext.hasActiveCatalystInstance()) {
                    return@runOnJSQueueThread
                }
                val params = Arguments.createMap().apply {
                    putDouble("progress", progress / 100.0) // 归一化到 0-1
                    putInt("sessionId", sessionId) // 添加sessionId，用于识别是哪个录音会话的进度
                }
                sendEvent("RecordingProgress", params)
            } catch (e: Exception) {
                Log.w("RecPointModule", "RecordingProgress emit failed sessionId=$sessionId progress=$progress error=${e.message}", e)
            }
        }
    }

    internal fun sendState(macAddress: String, newState: BleMaster.StateName) {
        // 🔍 日志：记录设备状态变化事件
        Log.d("RecPointModule", "📱 [设备连接监听] 发送设备状态: macAddress=$macAddress, state=$newState")
        val params = Arguments.createMap().apply {
            putString("macAddress", macAddress)
            putString("state", newState.name)
        }
        sendEvent("DeviceDidChangeStatus", params)
    }

    internal fun setBleSyncInFlight(active: Boolean, reason: String) {
        // Writes under the same lock as isBleSyncInFlight, so readers see either the old or the
        // new value, never a partial update.
        synchronized(bleSyncStateLock) {
            bleSyncInFlight = active
        }
        Log.d("RecPointModule", "BLE 同传状态 active=$active reason=$reason")
    }

    private fun shouldIgnoreDuplicateExpectedBleRtasrGracefulStop(
        sessionId: Int,
        t: Throwable
    ): Boolean {
        // True only after the first expected-stop callback has been handled, and only for the same
        // session and a cancel-like error, so the graceful finish runs once.
        val expectedSessionId = expectedBleRtasrGracefulStopSessionId ?: return false
        if (expectedSessionId != sessionId || !expectedBleRtasrGracefulStopHandled) {
            return false
        }
        return isExpectedBleRtasrStopThrowable(t)
    }

    internal fun shouldRetryBleSyncWithJieCompat(t: Throwable): Boolean {
        // Messages containing "file receiving failed" or "start frame", in any case, qualify for
        // the Jie-compatible retry; a null message never qualifies.
        val errorMessage = t.message?.lowercase() ?: return false
        return errorMessage.contains("file receiving failed") ||
            errorMessage.contains("start frame")
    }

    /**
     * 创建 BleCmdManager 并发起 requestBind，同时设置 10 秒绑定超时保护
     */
    internal fun startBindingSequenceInStateListener(
        bleMaster: BleMaster,
        peripheralUUID: String,
        promise: Promise,
        stateListener: StateListener
    ) {
        Log.i("RecPointModule", "startBindingSequenceInStateListener: 创建 BleCmdManager 并 requestBind")
        
        val bleCmdManager = BleCmdManager(bleMaster)
        Log.i("RecPointModule", "BleCmdManager 创建成功")
        
        // 设置绑定超时保护（10秒）
        val attemptStartedAtMs = connectAttemptStartedAtMs
        mainHandler.postDelayed({
            if (isConnecting && connectAttemptStartedAtMs == attemptStartedAtMs) {
                // 如果 10 秒后仍在连接中，说明绑定流程没有完成，强制清理
                Log.w("RecPointModule", "绑定流程超时（10秒）")
                synchronized(this@RecPointModule) {
                    if (isConnecting && connectAttemptStartedAtMs == attemptStartedAtMs) {
                        cleanupAndReject(bleMaster, stateListener, "E_BINDING_TIMEOUT", 
                            "Binding process timeout after 10 seconds", promise)
                    }
                }
            }
        }, 10000) // 10秒超时
        Log.i("RecPointModule", "已设置绑定超时定时器（10秒）")
        
        bleCmdManager.requestBind(object : Callback<Map<String, Any>> {
            private fun onBindSuccess(result: Map<String, Any>) {
                // Each step re-checks isConnecting, so results that arrive after a timeout,
                // rejection or disconnect are dropped.
                if (!isConnecting) {
                    Log.w("RecPointModule", "连接已断开或超时，忽略结果")
                    return
                }
                // 优先使用扫描到的设备 SN，否则使用缓存的 SN
                val device = discoveredDevicesMap[peripheralUUID]
                val cachedSn = device?.sn ?: cachedDeviceSn
                Log.i("RecPointModule", "缓存的SN: $cachedSn (discoveredDevicesMap=${device?.sn}, cachedDeviceSn=$cachedDeviceSn)")

                if (!cachedSn.isNullOrEmpty()) {
                    Log.i("RecPointModule", "使用缓存的SN执行绑定确认: sn=$cachedSn")
                    executeFinalBindConfirm(bleCmdManager, cachedSn, bleMaster, stateListener, promise, result)
                } else {
                    Log.i("RecPointModule", "缓存SN为空，延迟500ms后获取SSN")
                    // Without any SN it waits 500 ms before getSSN; the 10 s binding timer keeps
                    // running meanwhile.
                    mainHandler.postDelayed({
                        if (!isConnecting) {
                            Log.w("RecPointModule", "连接已断开，取消获取SSN")
                            return@postDelayed
                        }
                        Log.i("RecPointModule", "调用manager.getSSN")
                        bleCmdManager.getSSN(object : Callback<Map<String, Any>> {
                            override fun onError(t: Throwable) {
                                if (!isConnecting) {
                                    Log.w("RecPointModule", "连接已断开，忽略getSSN错误")
                                    return
                                }
                                Log.e("RecPointModule", "获取SSN失败: ${t.message}")
                                cleanupAndReject(bleMaster, stateListener, "E_GET_SSN_FAILED", "获取SSN失败: ${t.message}", promise)
                            }

                            override fun onSuccess(ssnResult: Map<String, Any>) {
                                // A missing ssn becomes an empty string and is still passed to
                                // bindConfirm.
                                val ssn = ssnResult["ssn"]?.toString() ?: ""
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

    internal fun startBleSyncFileForRecordingSession(sessionId: Int, scene: Int, initialFileSize: Int, sourceTag: String, promise: Promise?) {
        // Prepares one BLE download of a session into aipoint under the external or internal files
        // directory, and starts it through startBleSync. For JL devices it uses the Jie-compatible
        // call when preferJieCompatBleSync is set or the call came from syncFile(JS). promise is
        // null for automatic syncs, which report through events instead.
        try {
            val syncStartMs = System.currentTimeMillis()
            val cmdManager = bleCmdManager
            if (cmdManager == null) {
                Log.w("RecPointModule", "[$sourceTag] 跳过 sync：BLE 管理器未初始化 sessionId=$sessionId")
                promise?.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }

            val targetDir =
                (reactApplicationContext.getExternalFilesDir(null) ?: reactApplicationContext.filesDir)
                    .let { File(it, "aipoint") }
            // A directory that cannot be created is only logged; the sync still starts.
            if (!targetDir.exists() && !targetDir.mkdirs() && !targetDir.exists()) {
                Log.e("RecPointModule", "[$sourceTag] 无法创建目标目录: ${targetDir.absolutePath}")
            }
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
            fileItem.scene = scene.toShort()

            // Captured before the sync starts; a stopBleSyncFileThenRun or stopSync in between
            // invalidates it.
            val expectedSyncGeneration = bleSyncGeneration.get()
            setBleSyncInFlight(true, "$sourceTag:start sessionId=$sessionId")
            // Passed as startBleSync's jieCompatRetryStarted gate, while isJLDeviceForBleSync
            // becomes allowJieCompatRetry, so only JL devices are allowed the Jie-compatible
            // retry.
            val promiseSettled = AtomicBoolean(false)
            val isJLDeviceForBleSync = deviceType.equals("JL", ignoreCase = true)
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
            // Any exception clears the in-flight flag that may already have been set.
            setBleSyncInFlight(false, "$sourceTag:exception sessionId=$sessionId")
            Log.e("RecPointModule", "[$sourceTag] startBleSyncFileForRecordingSession 异常", e)
            promise?.reject("E_SYNC_FILE_EXCEPTION", "同步文件异常: ${e.message}", e)
        }
    }

    // 单次 BLE 同传尝试；useJieCompat 为 true 时走 Jie 兼容接口
    internal fun startBleSync(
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
        // Arms the 35 s no-progress watchdog (not for AppStartRecording, which, per its log, is
        // left to stopRecording to close), creates RecPointSyncCallback that shares finished and
        // lastProgressAt, and stores the returned PriorityCommand so later stops can cancel it.
        val attemptStartedAt = System.currentTimeMillis()
        // Shared with the callback. Whichever of watchdog and callback sets it first owns the
        // outcome; the other then leaves the promise alone.
        val finished = AtomicBoolean(false)
        // Passed to the callback; the watchdog measures idle time from its value.
        val lastProgressAt = AtomicLong(attemptStartedAt)
        val isAppStartRecording = sourceTag == "AppStartRecording"
        val noProgressTimeoutEnabled = !isAppStartRecording
        lateinit var noProgressTimeoutRunnable: Runnable
        noProgressTimeoutRunnable = Runnable {
            // A changed bleSyncGeneration means this sync was superseded, and the watchdog stops
            // without rescheduling.
            if (noProgressTimeoutEnabled && !finished.get() && generation == bleSyncGeneration.get()) {
                val now = System.currentTimeMillis()
                val idleMs = now - lastProgressAt.get()
                // The check is rescheduled for the time left, with a floor of 1000 ms. For
                // example, with 12000 ms idle it checks again after 23000 ms; with 34500 ms idle
                // it checks after 1000 ms.
                if (idleMs < BLE_SYNC_NO_PROGRESS_TIMEOUT_MS) {
                    // 仍有进度，按剩余时间重新排期检查
                    mainHandler.postDelayed(
                        noProgressTimeoutRunnable,
                        (BLE_SYNC_NO_PROGRESS_TIMEOUT_MS - idleMs).coerceAtLeast(1000L),
                    )
                    return@Runnable
                }
                // Timeout outcome: clear the in-flight flag, cancel the command, then treat any
                // non-empty file already on disk for the session as the result, or report a
                // timeout otherwise.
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
                    // Event or promise, never both: automatic syncs have no promise and get
                    // FileDownloadFailed.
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
        if (!isAppStartRecording) {
            mainHandler.postDelayed(noProgressTimeoutRunnable, BLE_SYNC_NO_PROGRESS_TIMEOUT_MS)
        } else {
            Log.i(
                "RecPointModule",
                "[$sourceTag] 关闭无进度超时保护，等待录音停止时由 stopRecording 收口 sessionId=$sessionId",
            )
        }
        val syncCallback = RecPointSyncCallback(
            finished, sourceTag, sessionId, useJieCompat, this, startedAt, generation, promise,
            allowJieCompatRetry, jieCompatRetryStarted, outputDir, lastProgressAt, item, manager, deviceType,
        )
        if (useJieCompat) {
            Log.i(
                "RecPointModule",
                "[$sourceTag] 调用 SDK 开始 BLE 同传(Jie兼容回退) sessionId=$sessionId size=${item.size} scene=${item.scene.toInt()}",
            )
            val command = manager.syncFileForJieVersion(item, outputDir, syncCallback)
            // Stored so cancelCurrentBleSyncPriorityCommand can stop this attempt; the next
            // startBleSync overwrites it.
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
        // Resolves null on success and rejects E_START_RECORDING with the SDK error otherwise.
        manager.startRecord(object : Callback<Map<String, Any>> {
            override fun onError(t: Throwable) {
                promise.reject("E_START_RECORDING", t.message, t)
            }

            override fun onSuccess(result: Map<String, Any>) {
                promise.resolve(null)
            }
        })
    }

    /** 前置停止同步完成后向设备下发开始录音；结果由 RecPointStartRecordingCallback 收口。 */
    private fun startRecordingAfterSync(manager: BleCmdManager, module: RecPointModule, promise: Promise) {
        try {
            manager.startRecord(RecPointStartRecordingCallback(module, promise))
        } catch (e: Exception) {
            // On a synchronous exception the busy flag is released here before rejecting.
            module.isStartRecordingInProgress = false
            promise.reject("E_START_RECORD_EXCEPTION", "开始录音异常: ${e.message}", e)
        }
    }

    private fun startStreamFileToRTASRInternal(
        manager: BleCmdManager,
        sparkModule: SparkChainModule,
        sessionId: Int,
        size: Int,
        scene: Int,
        promise: Promise,
    ) {
        // Created before the try, so the catch can close the dump even when a later step fails.
        val rawDumpWriter = BleRtasrRawStreamDumpWriter(sessionId)
        try {
            Log.i(
                "RecPointModule",
                "[streamFileToRTASR] 在普通同传并存模式下启动 sessionId=$sessionId size=$size scene=$scene",
            )
            // The old stream stops with immediate = true: its queued PCM is dropped and RTASR is
            // stopped at once.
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
            rawDumpWriter.start()
            val pcmStreamer = BleRtasrPcmStreamer(sessionId, sessionIdText, sparkModule, chunkCount, totalBytes)
            pcmStreamer.start()
            // Published so stopBleRtasrPcmStreamer and the stale-callback check in onError can
            // find this streamer.
            activeBleRtasrPcmStreamer = pcmStreamer
            val incrementalTranscoder = BleRtasrIncrementalMp3Transcoder(sessionId, rawDumpWriter, pcmStreamer)
            Log.i(
                "RecPointModule",
                "[streamFileToRTASR] 当前使用 raw MP3 落盘后 FFmpeg 转 PCM 模式 sessionId=$sessionId",
            )
            // The collector only logs; PCM reaches RTASR through the transcoder and streamer, not
            // through this decoder.
            val decoder = createBleRtasrDecoder(sessionId, chunkCount, totalBytes)
            activeBleRtasrDecoder = decoder
            markBleRtasrStreamSession(sessionId)
            sendBleRtasrStreamState("starting", sessionId, message = "size=$size scene=$resolvedScene")
            // The promise resolves as soon as this call returns; progress and the end of the
            // stream reach JS as BleRTASRStreamStateChanged events.
            val command = manager.streamForJieVersion(
                item,
                RecPointRtasrStreamListener(rawChunkCount, rawBytes, rawDumpWriter, sessionId, this, incrementalTranscoder, decoder),
                object : Callback<VoidResult> {
                    override fun onError(t: Throwable) {
                        // A callback from a stream that has since been replaced only releases its
                        // own writer and transcoder.
                        val activeStreamer = activeBleRtasrPcmStreamer
                        if (activeStreamer != null && activeStreamer !== pcmStreamer) {
                            incrementalTranscoder.stop()
                            rawDumpWriter.finish()
                            return
                        }
                        // The command has finished, so it must not be cancelled later.
                        activeBleRtasrPriorityCommand = null
                        if (shouldIgnoreDuplicateExpectedBleRtasrGracefulStop(sessionId, t)) {
                            Log.i(
                                "RecPointModule",
                                "[streamFileToRTASR] 忽略重复的预期收尾回调 sessionId=$sessionId trigger=${t.javaClass.simpleName}:${t.message ?: ""}",
                            )
                            return
                        }
                        // A planned stop finishes gracefully: the raw file is closed, a forced
                        // final decode sends the remaining audio, the tail frame is queued, and
                        // after 200 ms the streamer drains (up to 15 s) before RTASR is stopped
                        // non-immediately.
                        val gracefulStopReason = consumeExpectedBleRtasrGracefulStop(sessionId, t)
                        if (gracefulStopReason != null) {
                            markBleRtasrStreamSession(null)
                            rawDumpWriter.finish()
                            // Blocks this callback thread for up to 10 s while FFmpeg decodes the
                            // whole dump.
                            incrementalTranscoder.finishAndFlush()
                            pcmStreamer.finish()
                            stopBleRtasrDecoder(gracefulStopReason)
                            Log.i(
                                "RecPointModule",
                                "[streamFileToRTASR] BLE 流式按预期收尾 sessionId=$sessionId rawChunkCount=${rawChunkCount.get()} rawBytes=${rawBytes.get()} queuedPcmBytes=${totalBytes.get()} reason=$gracefulStopReason trigger=${t.javaClass.simpleName}:${t.message ?: ""}",
                            )
                            // A separate thread keeps the drain wait of up to 15 s off the SDK
                            // callback thread.
                            Thread {
                                // 稍等片刻，让已入队的 PCM 发送完再停止 RTASR
                                try {
                                    Thread.sleep(200L)
                                } catch (ignored: InterruptedException) {
                                }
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
                                clearExpectedBleRtasrGracefulStop(sessionId)
                            }.start()
                            return
                        }
                        // Unplanned failure: transcoder and streamer stop immediately, queued PCM
                        // is dropped, and RTASR is stopped with immediate = true.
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
                        // The streamer is marked stopped and drained here, on the callback thread,
                        // for up to 15 s. The later stopBleRtasrPcmStreamer call therefore only
                        // reports completion and stops RTASR.
                        pcmStreamer.stop(immediate = false, awaitDrainMs = 15000L)
                        // Success needs at least one PCM chunk taken from the queue by the end of
                        // the drain; otherwise the stream is reported as an error.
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
                        // No PCM reached RTASR: stop immediately and report an error with zero
                        // counts.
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
            // Resolves once the command is issued, not when the stream ends.
            promise.resolve(null)
        } catch (e: Exception) {
            // The catch undoes what was set up, in the same order as the failure callback.
            activeBleRtasrPriorityCommand = null
            markBleRtasrStreamSession(null)
            rawDumpWriter.finish()
            stopBleRtasrPcmStreamer("streamFileToRTASR:exception", false, true)
            stopBleRtasrDecoder("streamFileToRTASR:exception")
            promise.reject("E_STREAM_RTASR_EXCEPTION", "BLE 流式转写异常: ${e.message}", e)
        }
    }

    private fun stopActiveBleRtasrStreaming(reason: String, immediate: Boolean) {
        // Stops the live stream, if there is one, from outside its callbacks. The session id is
        // cleared first, so a second call returns at once. It cancels the BLE command, stops
        // decoder and streamer, stops RTASR on the active SparkChainModule, and reports
        // "cancelled" when immediate or "stopped" otherwise.
        val sessionId = activeBleRtasrStreamSessionId ?: return
        activeBleRtasrStreamSessionId = null
        cancelCurrentBleRtasrPriorityCommand(reason)
        stopBleRtasrDecoder(reason)
        stopBleRtasrPcmStreamer(reason, false, immediate)
        val activeInstance = SparkChainModule.activeInstance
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
        // Nulls the field before stopping, so a concurrent caller finds null and returns.
        val decoder = activeBleRtasrDecoder ?: return
        activeBleRtasrDecoder = null
        decoder.stop(reason)
    }

        private fun stopBleRtasrPcmStreamer(reason: String, stopRtasr: Boolean, immediate: Boolean): Int? {
            // Returns RTASR's stop result only when stopRtasr is true and SparkChainModule is
            // available, and null otherwise. Non-immediate stops wait up to 15 s for the queue to
            // drain and log a warning when it did not finish.
            val streamer = activeBleRtasrPcmStreamer ?: return null
            activeBleRtasrPcmStreamer = null
            val drained = streamer.stop(immediate = immediate, awaitDrainMs = if (immediate) 0L else 15000L)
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
            // Outcomes: no BLE manager, or no sync in flight, runs onDone at once. A successful
            // cancel also runs it at once, unless maxWaitMs is set, in which case only the timer
            // continues. With nothing to cancel, stopSyncFile is sent, and
            // RecPointStopSyncThenRunCallback (holding the same gate) or the timer continues,
            // whichever comes first.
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
            // Invalidated before stopping, so the old sync's watchdog is silenced and the
            // in-flight flag is already false for the sync that follows.
            invalidateBleSyncCallbacks("stopBleSyncFileThenRun:$sourceTag")
            Log.i("RecPointModule", "[$sourceTag] 等待停止已有 BLE 同传后再继续…")
            if (maxWaitMs > 0) {
                mainHandler.postDelayed(
                    { continueBleSyncOnce(continued, sourceTag, this, onDone, "stopSync 等待超时 ${maxWaitMs}ms") },
                    maxWaitMs,
                )
            }
            if (cancelCurrentBleSyncPriorityCommand(sourceTag)) {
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
                RecPointStopSyncThenRunCallback(sourceTag, continued, this, onDone),
            )
        }

        internal fun continueBleSyncOnce(
            gate: AtomicBoolean,
            sourceTag: String,
            module: RecPointModule,
            onDone: () -> Unit,
            reason: String,
        ) {
            // Whichever of timer, cancel path or stop callback arrives first posts onDone; the
            // others return here.
            if (!gate.compareAndSet(false, true)) return
            Log.i("RecPointModule", "[$sourceTag] 继续后续流程: $reason")
            module.mainHandler.post { onDone() }
        }

        private fun stopBleSyncFileWithPriorityCommand(
            client: BleCmdManager,
            sourceTag: String,
            callback: Callback<VoidResult>,
        ) {
            // stopSyncFile is sent as its own command; its PriorityCommand is only logged, not
            // stored.
            val cmd = client.stopSyncFile(callback)
            val cmdName = cmd.command().javaClass.name
            Log.i("RecPointModule", "[$sourceTag] 停止传输使用 PriorityCommand: $cmd cmd=$cmdName")
        }

        private fun stopWsServerIfRunning() {
            // Tries stop(800) first and falls back to stop() if that throws. httpServer is cleared
            // in every case, so a failed stop is not retried.
            val server = httpServer ?: return
            try {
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

    internal fun summarizeBytesHex(data: ByteArray, maxBytes: Int = 16): String {
        // Example: bytes 0A FF give "len=2 hex=0A FF"; longer arrays show only the first maxBytes
        // bytes.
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
        // Statistics over little-endian signed 16-bit samples; a trailing odd byte is ignored.
        // Example: bytes 00 80 01 00 give samples=2, peakAbs=32768, avgAbs=16384, first=-32768,
        // last=1.
        if (data.size < 2) return "samples=0"
        var total = 0L
        var count = 0
        var peakAbs = 0
        var nonZero = 0
        var first = 0
        var last = 0

        var index = 0
        while (index + 1 < data.size) {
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
    internal fun toWritableMap(source: Map<*, *>): WritableMap {
        val map = Arguments.createMap()
        for ((rawKey, rawValue) in source) {
            val key = rawKey.toString()
            // Int and Boolean keep their types, and every other Number becomes a double, so a Long
            // above 2^53 loses precision. Unknown objects become their toString(). Lists convert
            // nested maps recursively, but a list inside a list becomes its toString().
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

    private fun tryEnterWifiSyncSession(sessionId: Int): Boolean {
        // On true, the caller owns the entry and must release it through resolveWifiSyncOnce,
        // rejectWifiSyncOnce or leaveWifiSyncSession, or later requests for the session stay
        // refused.
        synchronized(wifiSyncInFlightLock) {
            // 同会话正在同传则拒绝
            if (sessionId in wifiSyncInFlightSessions) return false

            wifiSyncInFlightSessions.add(sessionId)
            return true
        }
    }

    /** 获取 Wi-Fi 文件列表；连接中且错误信息含 "time" 时延迟 1s 重试。 */
    private fun wifiGetFileListWithRetry(retryCount: Int, promise: Promise) {
        // Retries up to retryCount times (3 from wifiGetFileList), each 1 s later, only while the
        // WebSocket is marked connected and the message contains "time" in lower case: "timeout"
        // matches, "Timeout" does not. The in-flight flag clears only at the final outcome, so the
        // dedup keeps refusing new calls during retries.
        val manager = wsCmdManager
        if (manager == null) {
            isWifiGetFileListInFlight = false
            promise.reject("E_WS_NOT_INIT", "Wi-Fi管理器未初始化")
            return
        }
        manager.getFiles(object : Callback<FilesItems> {
            override fun onSuccess(filesItems: FilesItems) {
                isWifiGetFileListInFlight = false
                // BLE 与 Wi-Fi 文件列表同一格式
                FileListCallback(promise).onSuccess(filesItems)
            }

            override fun onError(t: Throwable) {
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
    internal fun doWifiSync(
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
        // Passed to the sync callback; the watchdog restarts the sync only while it is still
        // false.
        val progressReceived = AtomicBoolean(false)
        val noProgressRunnable = Runnable {
            // Checked first, so a watchdog from a stopped or replaced attempt does nothing.
            if (!isWifiSyncGenerationCurrent(item.sessionId, generation)) {
                Log.d(
                    "RecPointModule",
                    "wifiSyncFile: 忽略过期 noProgress 定时器 sessionId=${item.sessionId} gen=$generation",
                )
                return@Runnable
            }
            // Only the first attempt (isRetry false) arms this watchdog, so a stalled transfer
            // gets one stop-and-restart through the no-progress callback, which receives what it
            // needs to call doWifiSync again after retryDelayMs.
            if (!progressReceived.get() && !isRetry && !settled.get()) {
                Log.w(
                    "RecPointModule",
                    "Wi-Fi 同步 ${noProgressTimeoutMs}ms 无进度响应，尝试重试: sessionId=${item.sessionId}",
                )
                try {
                    manager.stopSyncFile(item, RecPointModuleWifiSyncNoProgressCallback(this, item, generation, retryDelayMs, noProgressTimeoutMs, manager, syncKey, file, resumeSync, settled, promise))
                } catch (e: Exception) {
                    if (isWifiSyncGenerationCurrent(item.sessionId, generation) && !settled.get()) {
                        Log.e(
                            "RecPointModule",
                            "wifiSyncFile: 无进度重试 stopSyncFile 异常 sessionId=${item.sessionId}",
                            e,
                        )
                        // Rejects on the main thread, and only while this attempt is current and
                        // unsettled; failures of stale attempts are logged at debug level.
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
            if (!isRetry) {
                // Posted before syncFile; the catch below removes it if the call throws.
                mainHandler.postDelayed(noProgressRunnable, noProgressTimeoutMs)
            }
            val syncCallObj = RecPointModuleWifiSyncSyncCallback(this, item, generation, noProgressRunnable, settled, promise, progressReceived)
            val returnObj = manager.syncFile(syncKey, item, file, resumeSync, syncCallObj)
            Log.i(
                "RecPointModule",
                "wifiSyncFile: manager.syncFile returnObj=$returnObj returnType=${returnObj.javaClass.name}",
            )
        } catch (e: Exception) {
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

    internal fun rejectWifiSyncOnce(
        settled: AtomicBoolean,
        item: FileItem,
        promise: Promise,
        code: String,
        message: String,
        error: Throwable? = null,
    ) {
        // The first settle releases the in-flight entry; later calls only log.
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

    internal fun resolveWifiSyncOnce(settled: AtomicBoolean, item: FileItem, promise: Promise, value: String) {
        // Resolve counterpart sharing the settle gate and the in-flight release.
        if (settled.compareAndSet(false, true)) {
            leaveWifiSyncSession(item.sessionId)
            promise.resolve(value)
            return
        }
        Log.w("RecPointModule", "wifiSyncFile: 忽略重复 resolve sessionId=${item.sessionId}")
    }

    /**
     * Binding confirmation started from JS: the SSN is read first, and ConfirmBindingCallback gets
     * the result together with the module and client.
     */
    @ReactMethod
    fun confirmBinding(promise: Promise) {
        try {
            val client = bleCmdManager
            if (client == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            client.getSSN(ConfirmBindingCallback(promise, this, client))
        } catch (e: Exception) {
            promise.reject("E_CONFIRM_BINDING_EXCEPTION", "确认绑定异常: ${e.message}", e)
        }
    }

    /**
     * Entry point of the connect flow. It caches the normalised device type, takes the connect
     * lock, and hands the rest to resetAndConnectPeripheral on the main thread. Example: a call 25
     * s after a stuck attempt resets the lock and proceeds; one 5 s after a live attempt is
     * rejected E_ALREADY_CONNECTING.
     */
    @ReactMethod
    open fun connectPeripheral(peripheralUUID: String, deviceType: String?, autoReconnect: Boolean, sn: String?, promise: Promise) {
        // Only the first 8 characters of the SN go into the log.
        val snShort = sn?.take(8)?.plus("...") ?: "null"
        Log.i(TAG, "开始连接设备: peripheralUUID=$peripheralUUID, deviceType=$deviceType, autoReconnect=$autoReconnect, sn=$snShort")
        
        if (!deviceType.isNullOrEmpty()) {
            cachedDeviceType = normalizeConnectedDeviceType(deviceType)
            Log.d(TAG, "缓存设备类型: $cachedDeviceType")
            compatLog("connectPeripheral start uuid=$peripheralUUID normalizedDeviceType=$cachedDeviceType sn=${sn ?: "N/A"}")
        }
        
        // 两种机制叠加：
        // 1. 原子 check-and-set：消除并发竞态（A 检查通过同时 B 也通过的问题）
        // 2. 超时检测：防止 isConnecting 因异常残留永久锁死
        synchronized(this) {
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

        // The promise is settled later by one of the connect flow's exits.
        mainHandler.post { resetAndConnectPeripheral(sn, peripheralUUID, promise) }
    }

    /**
     * Joins the device hotspot, one request at a time. A 30 s timer and the connector callback
     * race through the resolve-once/reject-once gate, so the first outcome wins. It can drop the
     * BLE link first. On Android 10 (Q) and later, an existing WifiConnector is disconnected and
     * replaced; older versions resolve false at once.
     */
    @ReactMethod
    open fun connectToWiFi(ssid: String, password: String, bssid: String?, shouldDisconnectBluetooth: Boolean, promise: Promise) {
        if (isWifiConnectingInProgress) {
            Log.w(TAG, "connectToWiFi: 已有请求进行中，拒绝并发调用")
            promise.reject("E_WIFI_CONNECT_BUSY", "已有WiFi连接请求进行中，请稍候")
            return
        }
        isWifiConnectingInProgress = true

        val promiseSettled = AtomicBoolean(false)
        val timeoutRunnable = Runnable { onConnectToWiFiTimeout(ssid, bssid, promiseSettled, promise) }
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
                    // Releases the connect lock; connectAttemptStartedAtMs keeps its value.
                    synchronized(this) { isConnecting = false }
                    Log.i(TAG, "蓝牙连接已断开")
                } catch (e: Exception) {
                    Log.w(TAG, "预断开蓝牙时出现非致命异常: ${e.message}")
                }
            } else {
                Log.i(TAG, "不需要断开蓝牙连接")
            }
            
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // 清理旧的 connector
                wifiConnector?.let { old ->
                    try {
                        Log.i(TAG, "connectToWiFi: 清理旧的 wifiConnector")
                        old.disconnectWifi(ConnectToWiFiNetworkCallback())
                    } catch (e: Exception) {
                        Log.w(TAG, "connectToWiFi: 清理旧 wifiConnector 时异常: ${e.message}")
                    }
                    wifiConnector = null
                }
                wifiConnector = WifiConnector()
                Log.i(TAG, "wifiConnector==========," + wifiConnector)
                // The callback gets the timeout runnable and the same settle gate, so both sides
                // share one outcome.
                val wifiCallback = ConnectToWiFiCallback(ssid, this@RecPointModule, timeoutRunnable, promiseSettled, promise, normalizedBssid)
                Log.i(TAG, "调用wifiConnector.connectWifi")
                wifiConnector?.connectWifi(ssid, password, normalizedBssid, wifiCallback)
            } else {
                Log.w(TAG, "Android 版本过低，无法通过 SDK 自动连接 WiFi，请引导用户手动连接")
                mainHandler.removeCallbacks(timeoutRunnable)
                connectToWiFiResolveOnce(promiseSettled, promise, false)
            }
        } catch (e: SecurityException) {
            mainHandler.removeCallbacks(timeoutRunnable)
            Log.e(TAG, "连接 WiFi 权限异常", e)
            emitNativeBridgeLog("ERROR", "native connectToWiFi security exception message=${e.message ?: "unknown"}")
            // A SecurityException mentioning WRITE_SETTINGS maps to E_NEED_WRITE_SETTINGS, and
            // openWriteSettings can then take the user to that screen.
            if (e.message?.contains("WRITE_SETTINGS") == true) {
                connectToWiFiRejectOnce(promiseSettled, promise, "E_NEED_WRITE_SETTINGS", "需要开启“修改系统设置”权限以连接 WiFi")
            } else {
                connectToWiFiRejectOnce(promiseSettled, promise, "E_SECURITY_EXCEPTION", "权限不足: ${e.message}")
            }
        } catch (e: Exception) {
            mainHandler.removeCallbacks(timeoutRunnable)
            Log.e(TAG, "连接 WiFi 异常", e)
            val errMsg = e.message ?: "unknown"
            emitNativeBridgeLog("ERROR", "native connectToWiFi exception message=$errMsg")
            connectToWiFiRejectOnce(promiseSettled, promise, "E_WIFI_CONNECT_EXCEPTION", e.message ?: "连接 WiFi 异常", e)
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
        // Always uses mode "high", so the conversion runs at normal thread priority.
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
        // An existing non-empty target is returned without converting, while a zero-length
        // leftover is converted again. Only the conversion runs on transcodeExecutor. After
        // invalidate, execute throws and the catch rejects E_OPUS_CONVERT_EXCEPTION.
        try {
            val targetFile = File(outputPath)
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

            targetFile.parentFile?.let { parent ->
                if (!parent.exists()) {
                    parent.mkdirs()
                }
            }

            transcodeExecutor.execute {
                convertOpusToPlaybackWithMode(mode, inputPath, outputPath, promise)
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
            // fileId arrives as a JS number (Double) and is truncated to Int.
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
            // Invalidated up front, so Wi-Fi sync callbacks arriving during shutdown are stale.
            invalidateAllWifiSyncState("disableWiFi:start")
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
                        return
                    } catch (e: Exception) {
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
                // The manager reference is dropped after 1 s; cleanupAfterDisableWiFi at 2 s nulls
                // it as well.
                mainHandler.postDelayed({ finishWsRelease(this@RecPointModule) }, WIFI_GC_RELEASE_DELAY_MS)
                Log.i(TAG, "WsCmdManager已释放")
            } ?: run {
                Log.i(TAG, "WsCmdManager为null，无需释放")
            }
            mainHandler.postDelayed({ finishDisableWiFi(this@RecPointModule, promise) }, 2000L)
        } catch (e: Exception) {
            isDisableWiFiInProgress = false
            Log.e(TAG, "关闭Wi-Fi异常: ${e.message}", e)
            promise.reject("E_DISABLE_WIFI_EXCEPTION", "关闭Wi-Fi异常: ${e.message}", e)
        }
    }

    @ReactMethod
    fun disconnectPeripheral(promise: Promise) {
        // Emits BluetoothDisconnected with the cached SN before clearing it, then clears every
        // BleMaster and all connection state. The address is empty when none was recorded, and
        // nothing is emitted when neither address nor SN is known.
        try {
            // 在清理cachedDeviceSn之前，先发送事件给UI
            val cachedSn = cachedDeviceSn
            val getTargetDeviceAddress = connectedDevices.firstOrNull()
            
            if (cachedSn != null || getTargetDeviceAddress != null) {
                sendBluetoothDisconnected(getTargetDeviceAddress ?: "", cachedSn)
            }
            
            BleMasterManager.getInstance().clear()
            
            // 清除实例变量
            bleCmdManager = null
            cachedDeviceType = null
            cachedDeviceSn = null
            token = ""
            connectedDevices.clear()
            hooks.clear()
            
            Log.d(TAG, "已清除缓存的设备信息")
            
            // 重置连接状态
            synchronized(this) {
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
            // Sends mode byte 1 when enabled and 0 when disabled.
            bleCmdManager.setUDiskMode(if (enabled) 1.toByte() else 0.toByte(), EnableUDiskAbilityCallback(promise))
        } catch (e: Exception) {
            promise.reject("E_SET_UDISK_EXCEPTION", "设置U盘功能异常: ${e.message}", e)
        }
    }

    @ReactMethod
    fun enableWiFiMode(promise: Promise) {
        // Full path: getGeneralInfo first, then setWifiMode through EnableWiFiModeCallback.
        enableWiFiModeWithInitializedBleManager(promise, false)
    }

    internal fun emitNativeBridgeLog(category: String, message: String) {
        // Blank messages are dropped. The categories used in this module are WIFI and ERROR.
        if (message.isBlank()) return
        sendEvent("NativeBridgeLog", Arguments.createMap().apply {
            putString("category", category)
            putString("message", message)
        })
    }

    override fun getConstants(): MutableMap<String, Any> {
        // Two event-name constants for JS; every other event is emitted under its literal name.
        return mutableMapOf(
            "EVENT_DEVICE_DID_CHANGE_STATUS" to "DeviceDidChangeStatus",
            "EVENT_BLUETOOTH_ADAPTER_STATE_CHANGED" to "BluetoothAdapterStateChanged",
        )
    }

    override fun getName(): String {
        return "RecPointModule"
    }

    internal fun enableWiFiModeWithInitializedBleManager(promise: Promise, skipGeneralInfo: Boolean) {
        // The busy check comes before the manager check, so a null manager during another enable
        // is reported as busy. The 10 s timer only clears the busy flag; settling the promise is
        // left to the callbacks.
        Log.i("RecPointModule", "enableWiFiMode: 开始")
        if (isEnableWiFiModeInProgress) {
            Log.w("RecPointModule", "enableWiFiMode: 已有请求进行中，拒绝并发调用")
            promise.reject("E_WIFI_MODE_BUSY", "已有启用WiFi请求进行中，请稍候")
            return
        }
        try {
            val bleCmdManager = this.bleCmdManager
            if (bleCmdManager == null) {
                Log.e("RecPointModule", "enableWiFiMode: BLE管理器未初始化")
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            isEnableWiFiModeInProgress = true
            // Timeout guard for the whole enable flow
            val runnable = Runnable { resetStuckEnableWiFiMode(this) }
            mainHandler.postDelayed(runnable, 10000L)
            if (skipGeneralInfo) {
                Log.i("RecPointModule", "enableWiFiMode: skip getGeneralInfo, direct setWifiMode")
                setWifiModeWithResult(bleCmdManager, this, runnable, promise, "")
                return
            }
            Log.d("RecPointModule", "enableWiFiMode: 调用 getGeneralInfo")
            bleCmdManager.getGeneralInfo(EnableWiFiModeCallback(bleCmdManager, this, runnable, promise))
        } catch (e: Exception) {
            isEnableWiFiModeInProgress = false
            Log.e("RecPointModule", "enableWiFiMode: 异常", e)
            promise.reject("E_WIFI_MODE_EXCEPTION", "启用Wi-Fi模式异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun factoryReset(promise: Promise) {
        Log.i("RecPointModule", "factoryReset: 开始执行")
        try {
            val bleCmdManager = this.bleCmdManager
            if (bleCmdManager == null) {
                Log.e("RecPointModule", "factoryReset: BLE管理器未初始化")
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            Log.i("RecPointModule", "factoryReset: 获取到 BleCmdManager，准备调用 resetFactory")
            // ResetFactoryCallback settles the promise; unbindDevice(clearData = true) sends the
            // same command but also clears local state.
            bleCmdManager.resetFactory(ResetFactoryCallback(promise))
            Log.d("RecPointModule", "factoryReset: resetFactory 已发起，等待回调")
        } catch (e: Exception) {
            Log.e("RecPointModule", "factoryReset: 捕获异常", e)
            promise.reject("E_FACTORY_RESET_EXCEPTION", "恢复出厂设置异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun getBatteryStatus(promise: Promise) {
        try {
            val bleCmdManager = this.bleCmdManager
            if (bleCmdManager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            bleCmdManager.getBatteryStatus(BatteryStatusCallback(promise, this))
        } catch (e: Exception) {
            promise.reject("E_GET_BATTERY_EXCEPTION", "获取电池状态异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun getCommonInfo(promise: Promise) {
        try {
            val bleCmdManager = this.bleCmdManager
            if (bleCmdManager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            bleCmdManager.getGeneralInfo(CommonInfoCallback(promise, this))
        } catch (e: Exception) {
            promise.reject("E_GET_INFO_EXCEPTION", "获取通用信息异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun getDeviceSSN(promise: Promise) {
        try {
            val bleCmdManager = this.bleCmdManager
            if (bleCmdManager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            bleCmdManager.getSSN(DeviceSsnCallback(promise, this))
        } catch (e: Exception) {
            promise.reject("E_GET_SSN_EXCEPTION", "获取设备SSN异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun getDeviceStatus(promise: Promise) {
        try {
            val bleCmdManager = this.bleCmdManager
            if (bleCmdManager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            bleCmdManager.getDeviceStatus(object : Callback<Map<String, Any>> {
                override fun onError(t: Throwable) {
                    promise.reject("E_GET_STATUS_FAILED", "获取设备状态失败: ${t.message}", t)
                }

                override fun onSuccess(result: Map<String, Any>) {
                    Log.i("RecPointModule", "getDeviceStatus 成功: $result")
                    // state may arrive as a number or as text such as "0x1003"; it is converted to
                    // an Int before the map goes to JS.
                    val map = normalizeDeviceStatusMapForJs(result)
                    promise.resolve(toWritableMap(map))
                }
            })
        } catch (e: Exception) {
            promise.reject("E_GET_STATUS_EXCEPTION", "获取设备状态异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun getFileList(promise: Promise) {
        try {
            val bleCmdManager = this.bleCmdManager
            if (bleCmdManager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            bleCmdManager.getFiles(FileListCallback(promise))
        } catch (e: Exception) {
            promise.reject("E_GET_FILES_EXCEPTION", "获取文件列表异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun getSDKVersion(promise: Promise) {
        try {
            // Returns a fixed string that is not read from the SDK.
            promise.resolve("1.0.0")
        } catch (e: Exception) {
            promise.reject("E_GET_VERSION_FAILED", "获取SDK版本失败: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun getStorageInfo(promise: Promise) {
        try {
            val bleCmdManager = this.bleCmdManager
            if (bleCmdManager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            bleCmdManager.getStorageCapacity(StorageInfoCallback(promise, this))
        } catch (e: Exception) {
            promise.reject("E_GET_STORAGE_EXCEPTION", "获取存储信息异常: ${e.message}", e)
        }
    }

    /**
     * Connects the RY BLE stack for the given peripheral and enables Wi-Fi mode.
     * Returns false when no usable peripheral id was given.
     */
    protected fun initializeRyBleStackAndEnableWiFiMode(
        peripheralUUID: String?,
        sn: String?,
        promise: Promise,
        skipGeneralInfo: Boolean,
    ): Boolean {
        // Returns false only for a missing or blank id. Every other outcome, exceptions included,
        // returns true, with the promise either settled or owned by the flow.
        val target = peripheralUUID?.trim()?.takeIf { it.isNotEmpty() } ?: return false
        try {
            if (sn != null && sn.isNotBlank()) {
                cachedDeviceSn = sn.trim()
            }
            val masterManager = BleMasterManager.getInstance()
            // Reuses an existing BleMaster for the address or adds one; unlike
            // executeActualConnect, it does not clear other masters.
            val master = masterManager.getBleMaster(target) ?: masterManager.addBleMaster(target)
            val currentState = master.currentState
            Log.i(
                "RecPointModule",
                "initializeRyBleStackAndEnableWiFiMode: target=$target initialState=$currentState sn=${sn ?: "N/A"}"
            )
            // Already configured: build the command manager and go straight to enabling Wi-Fi
            // mode.
            if (currentState == BleMaster.StateName.CONFIG_SUCCESS) {
                bleCmdManager = BleCmdManager(master)
                Log.i(
                    "RecPointModule",
                    "initializeRyBleStackAndEnableWiFiMode: BleCmdManager ready from existing CONFIG_SUCCESS master"
                )
                enableWiFiModeWithInitializedBleManager(promise, skipGeneralInfo)
                return true
            }
            // Otherwise it waits up to 12 s for BleStateListener. The completed gate lets either
            // the listener or initStackTimeout finish, never both.
            val completed = AtomicBoolean(false)
            val listenerRef = Ref.ObjectRef<BleStateListener?>()
            val timeoutRunnable = Runnable { initStackTimeout(completed, listenerRef, target, master, promise) }
            val listener = BleStateListener(target, completed, this, timeoutRunnable, master, promise, skipGeneralInfo)
            listenerRef.element = listener
            master.addStateListener(listener)
            mainHandler.postDelayed(timeoutRunnable, 12000L)
            Log.i("RecPointModule", "initializeRyBleStackAndEnableWiFiMode: call bleMaster.connect target=$target")
            // connect is called after the listener and timeout are in place, so an immediate state
            // change is not missed.
            master.connect()
            return true
        } catch (e: Exception) {
            Log.e("RecPointModule", "initializeRyBleStackAndEnableWiFiMode: exception", e)
            promise.reject("E_RY_BLE_STACK_INIT_EXCEPTION", "初始化RY BLE命令栈异常: ${e.message}", e)
            return true
        }
    }

    /** RY 命令栈 12s 内未就绪：移除监听并拒绝 promise（只执行一次）。 */
    private fun initStackTimeout(
        completed: AtomicBoolean,
        listenerRef: Ref.ObjectRef<BleStateListener?>,
        target: String,
        master: BleMaster,
        promise: Promise,
    ) {
        // Losing the gate means the listener has already finished the flow.
        if (!completed.compareAndSet(false, true)) return
        listenerRef.element?.let { master.removeStateListener(it) }
        Log.w("RecPointModule", "initializeRyBleStackAndEnableWiFiMode: timeout target=$target")
        promise.reject("E_RY_BLE_STACK_INIT_TIMEOUT", "初始化RY BLE命令栈超时")
    }

    override fun invalidate() {
        // Called when the React instance is torn down. shutdownNow drops queued progress, scan and
        // transcode tasks, and later submissions are rejected, which sendProgressEvent logs and
        // drops. Then the receiver, WebSocket server, scan and network callback are released, with
        // each failure ignored.
        stopBleRtasrDecoder("invalidate")
        progressEventExecutor.shutdownNow()
        scanExecutor.shutdownNow()
        transcodeExecutor.shutdownNow()
        if (bluetoothStateReceiverRegistered) {
            try {
                reactApplicationContext.unregisterReceiver(bluetoothStateReceiver)
            } catch (e: Exception) {
                // Failures while unregistering are ignored
            }
            bluetoothStateReceiverRegistered = false
        }
        stopWsServerIfRunning()
        scanCallback?.let { cb ->
            try {
                BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.stopScan(cb)
            } catch (_: Exception) {
            }
            scanCallback = null
        }
        wifiNetworkCallback?.let { cb ->
            try {
                (reactApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                    ?.unregisterNetworkCallback(cb)
            } catch (_: Exception) {
            }
            wifiNetworkCallback = null
        }
        super.invalidate()
    }

    /**
     * Pause the current recording session.
     * @param sessionId Session ID
     */
    @ReactMethod
    open fun pauseRecording(sessionId: Double, promise: Promise) {
        try {
            val bleCmdManager = this.bleCmdManager
            if (bleCmdManager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            // sessionId arrives as a JS number and is truncated to Int.
            bleCmdManager.pauseRecord(sessionId.toInt(), PauseRecordCallback(promise, this))
        } catch (e: Exception) {
            promise.reject("E_PAUSE_RECORD_EXCEPTION", "暂停录音异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun isPhoneWifiEnabled(promise: Promise) {
        try {
            val wifiManager = reactApplicationContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            // False when no WifiManager is available.
            val enabled = wifiManager?.isWifiEnabled == true
            promise.resolve(enabled)
        } catch (e: Exception) {
            promise.reject("E_WIFI_STATUS_CHECK_FAILED", "检查Wi-Fi状态失败: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun isWebSocketConnected(promise: Promise) {
        // isWsConnected is set by onConnected or by the first frame, and cleared when the active
        // socket disconnects.
        emitNativeBridgeLog(
            "WIFI",
            "native isWebSocketConnected result=$isWsConnected port=$currentWsPort activeSocket=${activeWebSocket != null}"
        )
        promise.resolve(isWsConnected)
    }

    @ReactMethod
    fun isBluetoothEnabled(promise: Promise) {
        try {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            promise.resolve(adapter != null && adapter.isEnabled)
        } catch (e: Exception) {
            promise.reject("E_BT_STATE_CHECK_FAILED", "检查蓝牙状态失败: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun openWriteSettings(promise: Promise) {
        try {
            // Opens the system page for this package's modify-system-settings permission.
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context.
            val intent = Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:" + reactApplicationContext.packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            reactApplicationContext.startActivity(intent)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("E_OPEN_SETTINGS_FAILED", e.message)
        }
    }

    /**
     * Subclasses can widen which device types use the RY layout in parseRecordNotifyFrame.
     */
    protected open fun prefersRyLayoutForRecordNotify(deviceType: String?): Boolean =
        deviceType == "RY"

    protected open fun normalizeBleSyncInput(
        fileInfo: ReadableMap,
        deviceType: String?,
        currentCachedDeviceType: String?,
    ): NativeBridgeSyncInput {
        // An explicit deviceType wins, then the cached one, then "JL". size falls back to
        // fileSize, and missing fields become 0; callers reject a sessionId of 0.
        val resolvedDeviceType = deviceType
            ?.takeIf { it.isNotEmpty() }
            ?: currentCachedDeviceType
            ?: "JL"

        return NativeBridgeSyncInput(
            sessionId = if (fileInfo.hasKey("sessionId")) getIntSafe(fileInfo, "sessionId", 0) else 0,
            size = when {
                fileInfo.hasKey("size") -> getIntSafe(fileInfo, "size", 0)
                fileInfo.hasKey("fileSize") -> getIntSafe(fileInfo, "fileSize", 0)
                else -> 0
            },
            scene = if (fileInfo.hasKey("scene")) getIntSafe(fileInfo, "scene", 0) else 0,
            deviceType = resolvedDeviceType,
            explicitDeviceType = !deviceType.isNullOrEmpty(),
        )
    }

    protected open fun normalizeWifiSyncInput(
        fileInfo: ReadableMap,
        currentCachedDeviceType: String?,
    ): NativeBridgeSyncInput {
        // The device type comes from fileInfo and only counts as a non-blank string; otherwise the
        // cached type, then "JL".
        val rawDeviceType = fileInfo
            .takeIf { it.hasKey("deviceType") && it.getType("deviceType") == ReadableType.String }
            ?.getString("deviceType")
        val resolvedDeviceType = rawDeviceType
            ?.takeIf { it.isNotBlank() }
            ?: currentCachedDeviceType
            ?: "JL"

        return NativeBridgeSyncInput(
            sessionId = getIntSafe(fileInfo, "sessionId", 0),
            size = when {
                fileInfo.hasKey("size") -> getIntSafe(fileInfo, "size", 0)
                fileInfo.hasKey("fileSize") -> getIntSafe(fileInfo, "fileSize", 0)
                else -> 0
            },
            scene = getIntSafe(fileInfo, "scene", 0),
            deviceType = resolvedDeviceType,
            explicitDeviceType = !rawDeviceType.isNullOrBlank(),
        )
    }

    @ReactMethod
    open fun readCommonSettings(promise: Promise) {
        try {
            val mgr = bleCmdManager ?: run {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            // Sends action 1 with every field zero; writeCommonSettings sends action 2 unless the
            // caller supplies one.
            mgr.handleSettings(
                1.toByte(),
                0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toShort(),
                ReadSettingsCallback(promise, this)
            )
        } catch (e: Exception) {
            promise.reject("E_READ_SETTINGS_EXCEPTION", "读取通用设置异常: ${e.message}", e)
        }
    }

    /**
     * 请求绑定
     */
    @ReactMethod
    open fun requestBinding(promise: Promise) {
        try {
            val manager = bleCmdManager
            if (manager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            
            manager.requestBind(object : com.rallero.ble.Callback<Map<String, Any>> {
                override fun onSuccess(result: Map<String, Any>) {
                    // 保存token
                    token = result["token"] as? String ?: ""
                    promise.resolve(toWritableMap(result))
                }
                
                override fun onError(t: Throwable) {
                    promise.reject("E_REQUEST_BINDING_FAILED", "请求绑定失败: ${t.message}", t)
                }
            })
        } catch (e: Exception) {
            promise.reject("E_REQUEST_BINDING_EXCEPTION", "请求绑定异常: ${e.message}", e)
        }
    }
    
    /**
     * 恢复录音
     * @param sessionId 录音会话ID
     */
    @ReactMethod
    open fun resumeRecording(sessionId: Double, promise: Promise) {
        try {
            val manager = bleCmdManager
            if (manager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            
            // sessionId arrives as a JS number and is truncated to Int.
            manager.resumeRecord(sessionId.toInt(), ResumeRecordingCallback(promise, this))
        } catch (e: Exception) {
            promise.reject("E_RESUME_RECORD_EXCEPTION", "恢复录音异常: ${e.message}", e)
        }
    }
    
    /**
     * 发送蓝牙连接丢失通知到前端 JS
     * @param macAddress BLE 设备MAC地址
     * @param deviceSN 设备序列号（可选）
     */
    internal fun sendBluetoothDisconnected(macAddress: String, deviceSN: String?) {
        Log.i(TAG, "📱 [设备连接监听] 蓝牙已断开 - BluetoothDisconnected")
        Log.i(TAG, "   - macAddress: $macAddress, deviceSN: $deviceSN")
        
        // 使用 DeviceEventEmitter 发送
        val params = Arguments.createMap().apply {
            putString("macAddress", macAddress)
            // deviceSN is left out of the payload, not set to null, when unknown.
            deviceSN?.let { putString("deviceSN", it) }
        }
        sendEvent("BluetoothDisconnected", params)
    }
    
    /**
     * 发送事件到 JS（使用 DeviceEventEmitter 方式）
     * @param eventName 事件名称
     * @param params 事件参数
     */
    internal fun sendEvent(eventName: String, params: WritableMap) {
        // Emits from the calling thread; several callers post to mainHandler first so events leave
        // from the main thread.
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }
    
    /**
     * 设置扫描支持码（逗号分隔）
     */
    @ReactMethod
    fun setScanSupportCodes(supportCodes: String?, promise: Promise) {
        try {
            // Example: " ab, ,CD " becomes {AB, CD}, and null clears the set.
            val set = supportCodes?.split(",")?.map { it.trim().uppercase() }?.filter { it.isNotEmpty() }?.toSet() ?: emptySet()
            scanSupportCodes = set
            Log.d(TAG, "设置扫描支持码: $set")
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("E_SET_SCAN_SUPPORT_CODES", "设置扫描支持码失败: ${e.message}", e)
        }
    }

    /**
     * BLE OTA - 启动蓝牙固件升级
     */
    @ReactMethod
    open fun startBleFota(fotaModel: ReadableMap, promise: Promise) {
        try {
            val manager = bleCmdManager
            if (manager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }

            val filePath = fotaModel.getString("firmwarePath").orEmpty()
            val firmwareFile = File(filePath)
            if (!firmwareFile.exists()) {
                promise.reject("E_FILE_NOT_EXISTS", "固件文件不存在")
                return
            }

            // The flag is the first character of the chosen string as a byte, so "V" gives 86. The
            // target version is required; the current version defaults to 0.
            val versionFlag = firstAvailableString(
                fotaModel,
                arrayOf("fromVersionFlag", "from_version_flag", "versionFlag", "version_flag"),
                defaultValue = "V"
            )[0].code.toByte()
            val fromVersionValue = firstAvailableInt(
                fotaModel,
                arrayOf("fromVersionValue", "from_version_value", "current_version", "currentVersion"),
                defaultValue = 0
            )
            val toVersionValue = firstAvailableInt(
                fotaModel,
                arrayOf("version", "target_version", "targetVersion"),
                defaultValue = -1
            )
            if (toVersionValue < 0) {
                promise.reject("E_BLE_FOTA_BAD_PARAM", "BLE FOTA参数错误: version缺失")
                return
            }

            manager.requestOta(
                versionFlag,
                fromVersionValue,
                toVersionValue,
                firmwareFile,
                StartBleFotaCallback(promise, this)
            )
        } catch (e: Exception) {
            promise.reject("E_BLE_FOTA_EXCEPTION", "BLE FOTA异常: ${e.message}", e)
        }
    }

    
    /**
     * 开始录制
     */
    @ReactMethod
    open fun startRecording(promise: Promise) {
        // Stops any BLE sync first and only then sends startRecord. When a cancel succeeds it
        // continues after the 600 ms timer; otherwise after the stop callback or the timer,
        // whichever comes first. The busy flag stays held across that wait.
        Log.d(TAG, "========== 开始录制 ==========")
        // 进入即判断，拒绝并发调用
        if (isStartRecordingInProgress) {
            Log.w(TAG, "startRecording: 已有请求进行中，拒绝并发调用")
            promise.reject("E_START_RECORD_BUSY", "已有开始录音请求进行中，请稍候")
            return
        }
        isStartRecordingInProgress = true
        try {
            val manager = bleCmdManager
            if (manager == null) {
                isStartRecordingInProgress = false
                Log.e(TAG, "BLE管理器未初始化，无法开始录制")
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }
            
            Log.d(TAG, "BLE管理器已初始化；先停止进行中的 BLE 同传再 startRecord，减少通道占用导致的长时间无响应")
            Log.d(TAG, "当前缓存的设备信息 - deviceType: $cachedDeviceType, sn: $cachedDeviceSn")
            stopBleSyncFileThenRun("BeforeStartRecord", 600) {
                startRecordingAfterSync(manager, this, promise)
            }
        } catch (e: Exception) {
            isStartRecordingInProgress = false
            Log.e(TAG, "❌ 开始录音异常", e)
            Log.e(TAG, "异常信息: ${e.message}")
            promise.reject("E_START_RECORD_EXCEPTION", "开始录音异常: ${e.message}", e)
        }
    }

    
    @ReactMethod
    fun startScan(promise: Promise) {
        try {
            if (scanCallback != null) {
                promise.resolve(null)
                return
            }
            
            // 防抖动：如果距离上次调用时间太短，跳过（防止 React Strict Mode 的双重执行）
            val now = System.currentTimeMillis()
            if (now - lastStartScanTime < SDK_CALL_DEDUP_MS) {
                Log.d(TAG, "跳过重复 startScan（React Strict Mode 防抖）")
                promise.resolve(null)
                return
            }
            // The timestamp is taken before the adapter checks, so a failed call also blocks a
            // retry for 300 ms.
            lastStartScanTime = now
            
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (adapter == null || !adapter.isEnabled) {
                promise.reject("E_BT_DISABLED", "蓝牙未开启")
                return
            }
            
            val scanner = adapter.bluetoothLeScanner
            if (scanner == null) {
                promise.reject("E_SCANNER_NULL", "无法获取蓝牙扫描器")
                return
            }
            
            // 启用 SDK 内部日志
            BleLogger.setLoggingEnabled(true)
            
            // 停止可能存在的旧扫描
            scanCallback?.let { scanner.stopScan(it) }

            // 清空发现设备表及调试计数，保证下一轮扫描重新上报
            discoveredDevicesMap.clear()
            scanDebugLogCount = 0
            scanDebugLoggedAddresses.clear()

            scanCallback = object : ScanCallback() {
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    // 将解析和事件发送放到后台线程
                    scanExecutor.execute {
                        try {
                            val rawAddress = result.device?.address ?: ""
                            val rawName = result.scanRecord?.deviceName ?: (result.device?.name ?: "")

                            // A null parse result still produces a device entry with an empty SN,
                            // so unknown devices are announced too.
                            val advertiseData = BleAdvertiseParser.parse(result.scanRecord)
                            val device = if (advertiseData != null) {
                                // 转换为 Device 对象
                                convert(result.device.address, advertiseData, result.rssi)
                            } else {
                                // 如果解析失败，创建基本设备信息
                                Device().apply {
                                    name = result.device.name ?: ""
                                    address = result.device.address
                                    rssi = result.rssi
                                    sn = ""
                                }
                            }
                            
                            // 确保 Device 对象的字段不为空
                            if (device.name.isNullOrEmpty()) {
                                device.name = result.device.name ?: ""
                            }
                            if (device.address.isNullOrEmpty()) {
                                device.address = rawAddress
                            }
                            if (device.sn == null) {
                                device.sn = ""
                            }
                            
                            val safeAddress = device.address ?: rawAddress
                            val safeName = device.name ?: ""
                            val safeSn = device.sn ?: ""
                            
                            // 如果设备已存在且 sn、bindStatus 和 name 都没有变化，跳过发送
                            synchronized(discoveredDevicesMap) {
                                val existingDevice = discoveredDevicesMap[safeAddress]
                                if (existingDevice != null && 
                                    existingDevice.sn == safeSn && 
                                    existingDevice.bindStatus == device.bindStatus &&
                                    existingDevice.name == safeName) {
                                    // 设备信息没有变化，只更新 RSSI（不发送事件）
                                    existingDevice.rssi = device.rssi
                                    return@execute
                                }
                                
                                // 存入已发现设备的 Map
                                discoveredDevicesMap[safeAddress] = device

                                // 回到主线程发送事件
                                mainHandler.post {
                                    // The map entry is updated under the lock before posting; the
                                    // event reads the device fields later, on the main thread.
                                    val params = Arguments.createMap()
                                    params.putString("name", safeName)
                                    params.putString("peripheralUUID", safeAddress)
                                    params.putInt("rssi", device.rssi)
                                    params.putString("sn", safeSn)
                                    // 原始扫描信息：扫描名称 / 扫描MAC / 扫描RSSI / 扫描SN + 原始整包与厂商数据
                                    params.putString("rawName", rawName)
                                    params.putString("rawPeripheralUUID", rawAddress)
                                    params.putInt("rawRssi", result.rssi)
                                    params.putString("rawSn", safeSn)
                                    params.putString(
                                        "rawScanRecordHex",
                                        result.scanRecord?.bytes?.joinToString("") { String.format("%02X", it) } ?: ""
                                    )
                                    // 厂商数据：key 为 company ID，多条之间以 | 分隔
                                    val manuHex = result.scanRecord?.manufacturerSpecificData?.let { arr ->
                                        (0 until arr.size()).joinToString("|") { i ->
                                            val key = arr.keyAt(i)
                                            val value = arr.valueAt(i)
                                            "$key:" + (value?.joinToString("") { b -> String.format("%02X", b) } ?: "")
                                        }
                                    } ?: ""
                                    params.putString("rawManufacturerHex", manuHex)

                                    val displayName = if (safeName.isBlank()) "<empty>" else safeName
                                    val displaySn = if (safeSn.isBlank()) "<empty>" else safeSn
                                    Log.i(
                                        TAG,
                                        "[scan] emit DeviceDiscovered addr=$safeAddress " +
                                                "name=$displayName " +
                                                "sn=$displaySn"
                                    )

                                    sendEvent("DeviceDiscovered", params)
                                }
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "解析广播数据失败", e)
                        }
                    }
                }
                
                override fun onScanFailed(errorCode: Int) {
                    Log.e(TAG, "扫描失败: $errorCode")
                }
            }
            
            val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
            Log.i(TAG, "[scan] startScan supportCodes=$scanSupportCodes mode=LOW_LATENCY")
            // null filters: every advertisement is delivered, and the only filtering is the change
            // check in the callback.
            scanner.startScan(null, settings, scanCallback)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("E_SCAN_EXCEPTION", "扫描异常: ${e.message}", e)
        }
    }

    /**
     * 启动WebSocket服务器（Wi-Fi 连接方式）
     * 
     * @param port WebSocket服务器端口号
     */
    @ReactMethod
    open fun startWebSocketServer(port: Double, deviceType: String? = null, promise: Promise) {
        // The whole start runs under webSocketLock, including up to 10 × 120 ms of sleeping while
        // waiting for the port, so concurrent starts run one after another. A start on the same
        // port with a server present does nothing; a different port tears the old server down
        // first.
        synchronized(webSocketLock) {
        val wsPort = port.toInt()
        try {
            // isJL: 仅当 deviceType=="JL" 时为 true
            val isJL = deviceType == "JL"
            android.util.Log.d("RecPointModule", "startWebSocketServer: port=$wsPort, deviceType=$deviceType, isJL=$isJL")
            emitNativeBridgeLog("WIFI", "native startWebSocketServer start port=$wsPort deviceType=${deviceType ?: "null"} isJL=$isJL")
            
            if (httpServer != null && currentWsPort == wsPort) {
                Log.i(WEBSOCKET_TAG, "WebSocket 服务器已在端口 $wsPort 运行，跳过重复启动")
                emitNativeBridgeLog("WIFI", "native startWebSocketServer already_running port=$wsPort")
                promise.resolve(null)
                return
            }

            // ✅ 端口切换时显式清理旧状态
            activeWebSocket = null
            // State is reset before the old server stops, so callbacks from the old server find no
            // active socket.
            currentWsPort = -1
            wsCmdManager = null

            stopWsServerIfRunning()
            // 最多等待 10 次，每次 120ms，直到端口释放
            var retry = 0
            // Waits at most 10 × 120 ms = 1.2 s, then makes one final check before rejecting
            // E_WS_PORT_IN_USE.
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
            manager.setReuseAddr(true)
            manager.addConnectionListener(object : WsServer.ConnectionListener {
                // The first connection wins; later ones are closed while it stays active.
                override fun onConnected(connection: WsServer.Connection?) {
                    synchronized(webSocketLock) {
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
                    // Set outside the lock, after the connection identity has been stored.
                    isWsConnected = true
                    
                    
                }

                override fun onDisconnected(connection: WsServer.Connection?) {
                    synchronized(webSocketLock) {
                        // A disconnect from a rejected duplicate returns without touching state; a
                        // disconnect when no socket is active still clears isWsConnected.
                        if (connection == activeWebSocket) {
                            activeWebSocket = null
                        } else if (activeWebSocket != null) {
                            return
                        }
                    }
                    Log.w(WEBSOCKET_TAG, "设备 WebSocket 连接已断开")
                    emitNativeBridgeLog("WIFI", "native websocket disconnected port=$wsPort")
                    isWsConnected = false
                    
                }
            })
            manager.addFrameListener(object : FrameListener<WsServer.Frame>(null) {
                override fun onFrame(frame: WsServer.Frame?) {
                    // A frame arriving before onConnected is logged and marks the link connected.
                    if (!isWsConnected) {
                        emitNativeBridgeLog("WIFI", "native websocket frame_received_before_connected port=$wsPort")
                    }
                    // 仅在尚未标记连接时补标，不在此处写入 activeWebSocket；连接身份由 onConnected 单点管理。
                    if (!isWsConnected) {
                        isWsConnected = true
                    }
                }
            })
            // Published before start(), so WsCmdManager exists by the time a device connects.
            httpServer = manager
            // 初始化 WsCmdManager
            wsCmdManager = WsCmdManager(manager)
            currentWsPort = wsPort
            manager.setConnectionLostTimeout(WEBSOCKET_CONNECTION_TIMEOUT_S)
            manager.start()
            
            emitNativeBridgeLog("WIFI", "native startWebSocketServer started port=$wsPort")
            promise.resolve(null)
        } catch (e: java.net.BindException) {
            // Both failure paths reset all WebSocket state, so a later start finds a clean slate.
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
            val manager = wsCmdManager
            if (manager == null) {
                promise.reject("E_WS_NOT_INIT", "Wi-Fi管理器未初始化")
                return
            }

            // Same parameter aliases as startBleFota, but the flag is passed on as a Char rather
            // than a byte.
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
            val fromVersion = firstAvailableInt(
                fotaModel,
                arrayOf("fromVersionValue", "from_version_value", "current_version", "currentVersion"),
                0
            )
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

            manager.requestOta(
                fromVersionFlag,
                fromVersion,
                version,
                file,
                RecPointWifiFotaCallback(promise)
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
            // Plans a graceful stop and cancels the BLE command; the stream's onError then
            // recognises the cancel and drains. With no command to cancel, the plan is withdrawn
            // and the stream stops locally without immediacy. Either way the promise resolves
            // before the stream has ended.
            val sessionId = activeBleRtasrStreamSessionId
            if (sessionId == null) {
                promise.resolve(null)
                return
            }

            // 登记预期的优雅停止。
            planExpectedBleRtasrGracefulStop(sessionId, "stopRTASRStreaming(JS)")

            // 优先取消协议层等待中的 PriorityCommand。
            val cancelledPriority = cancelCurrentBleRtasrPriorityCommand("stopRTASRStreaming(JS)")
            if (!cancelledPriority) {
                // 未能取消时，清除停止标记并直接本地优雅停止。
                clearExpectedBleRtasrGracefulStop(sessionId)
                Log.i(WEBSOCKET_TAG, "stopRTASRStreaming(JS) 未获取到可取消 PriorityCommand，直接优雅停止 RTASR")
                stopActiveBleRtasrStreaming("stopRTASRStreaming(JS)", immediate = false)
            }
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
        
        // Set before the manager check, and released in every callback and failure path.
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
                    isStopRecordingInProgress = false
                    
                    val sessionId = result["session_id"] as? Number
                    val fileSize = result["file_size"] as? Number
                    val fileExist = result["file_exist"] as? Number
                    
                    val resultMap = toWritableMap(result)
                    
                    // ✅ 从映射中获取文件路径，如果没有则尝试从文件系统查找（备用方案）
                    var foundFilePath: String? = null
                    if (sessionId != null) {
                        // 优先从映射中获取 - 使用 synchronized 确保线程安全
                        synchronized(downloadedFilePaths) {
                            foundFilePath = downloadedFilePaths[sessionId.toInt()]
                        }
                        
                        // 如果映射中没有，尝试从文件系统查找（备用方案）
                        if (foundFilePath == null) {
                            try {
                                val customDir = File(reactApplicationContext.getExternalFilesDir(null) ?: reactApplicationContext.filesDir, "aipoint")
                                if (customDir.exists() && customDir.isDirectory) {
                                    val foundFile = findNonEmptyReceivedAudioForSession(customDir, sessionId.toInt())
                                    if (foundFile != null) {
                                            foundFilePath = foundFile.absolutePath
                                            Log.i(WEBSOCKET_TAG, "✅ 从目录中找到文件: sessionId=$sessionId, path=$foundFilePath")
                                            synchronized(downloadedFilePaths) {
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
                    // Resolves before RecordingCompleted is emitted, with the same filePath when
                    // one was found.
                    promise.resolve(resultMap)
                    
                    // 停止录制成功后，如果文件存在且有 sessionId，发送事件通知存储文件到数据库
                    if (sessionId != null && fileExist != null) {
                        if (fileExist.toInt() == 1) {
                            Log.d(WEBSOCKET_TAG, "录制成功，准备存储文件到数据库: sessionId=${sessionId}, fileSize=${fileSize}, filePath=$foundFilePath")
                            val params = Arguments.createMap()
                            params.putInt("sessionId", sessionId.toInt())
                            params.putInt("fileSize", fileSize?.toInt() ?: 0)
                            // scene defaults to 1 when absent.
                            val scene = (result["scene"] as? Number)?.toInt() ?: 1
                            params.putInt("scene", scene)
                            if (foundFilePath != null) {
                                params.putString("filePath", foundFilePath)
                            }
                            sendEvent("RecordingCompleted", params)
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
            val adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter()
            val scanner = adapter?.bluetoothLeScanner
            
            if (scanner != null) {
                val callback = scanCallback
                if (callback != null) {
                    scanner.stopScan(callback)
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
            // Order matters: the BLE generation goes first so the old watchdog is silenced, then
            // the live stream stops immediately, then each in-flight Wi-Fi session is invalidated
            // and released before stopSyncFile is sent for it, and BLE is cancelled last.
            invalidateBleSyncCallbacks("stopSync(JS)")

            // stopSync 属于显式停止流程，立即停止 BLE RTASR 流。
            stopActiveBleRtasrStreaming("stopSync(JS)", immediate = true)
            val currentWsCmdManager = wsCmdManager
            val wifiInFlightSessionIds = synchronized(wifiSyncInFlightLock) {
                wifiSyncInFlightSessions.toList()
            }
            if (wifiInFlightSessionIds.isNotEmpty()) {
                Log.i(WEBSOCKET_TAG, "停止同步: 检测到 Wi-Fi in-flight sessions=$wifiInFlightSessionIds")
            }

            wifiInFlightSessionIds.forEach { sessionId ->
                invalidateWifiSyncGeneration(sessionId)
                leaveWifiSyncSession(sessionId)
                if (currentWsCmdManager != null) {
                    val fileItem = FileItem().apply {
                        this.sessionId = sessionId
                    }
                    try {
                        // The JS promise does not wait for these Wi-Fi stop results.
                        currentWsCmdManager.stopSyncFile(fileItem, RecPointStopSyncLogCallback(sessionId))
                    } catch (e: Exception) {
                        Log.w(WEBSOCKET_TAG, "停止 Wi-Fi 同步异常: sessionId=$sessionId msg=${e.message}", e)
                    }
                }
            }

            val manager = bleCmdManager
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
            stopBleSyncFileWithPriorityCommand(manager, "stopSync(JS)", RecPointStopSyncPromiseCallback(promise))
        } catch (e: Exception) {
            promise.reject("E_STOP_SYNC_EXCEPTION", "停止同步异常: ${e.message}", e)
        }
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

            manager.setTime(RecPointSyncDeviceTimeCallback(promise, this))
        } catch (e: Exception) {
            promise.reject("E_SYNC_TIME_EXCEPTION", "同步设备时间异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun syncFile(fileInfo: ReadableMap, deviceType: String, token: String, promise: Promise) {
        try {
            val input = normalizeBleSyncInput(fileInfo, deviceType, cachedDeviceType)
            val sessionId = input.sessionId

            val size = input.size

            val scene = input.scene

            val normalizedDeviceType = input.normalizedDeviceType

            if (sessionId <= 0) {
                promise.reject("E_SYNC_FILE_INVALID_SESSION", "无效的 sessionId")
                return
            }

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
        // Only JL devices are accepted, and RTASR must already be running in SparkChainModule.
        // Normal BLE sync is not stopped, so the stream runs alongside it.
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

            if (input.shouldUpdateCachedDeviceType) {
                cachedDeviceType = normalizedDeviceType
            }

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
            markBleRtasrStreamSession(null)
            stopBleRtasrPcmStreamer("streamFileToRTASR:exception", stopRtasr = false, immediate = true)
            stopBleRtasrDecoder("streamFileToRTASR:exception")
            promise.reject("E_STREAM_RTASR_EXCEPTION", "BLE 流式转写异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun unbindDevice(clearData: Boolean, promise: Promise) {
        // clearData chooses factory reset over plain unbind; both end in finalizeUnbind, which
        // clears local state 1 s later and resolves true.
        try {
            val manager = bleCmdManager
            if (manager == null) {
                promise.reject("E_BLE_NOT_INIT", "BLE管理器未初始化")
                return
            }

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
        // Invalidates and releases the session before sending stopSyncFile, so the running
        // attempt's callbacks are already stale when the stop result arrives. A sessionId of 0
        // skips the bookkeeping but still sends the stop.
        try {
            val manager = wsCmdManager
            if (manager == null) {
                promise.reject("E_WS_NOT_INIT", "Wi-Fi管理器未初始化")
                return
            }

            val fileItem = FileItem()
            val sessionId = getIntSafe(fileInfo, "sessionId", 0)
            fileItem.sessionId = sessionId
            if (sessionId > 0) {
                val generation = invalidateWifiSyncGeneration(sessionId)
                leaveWifiSyncSession(fileItem.sessionId)
                Log.i(NAME, "wifiStopSync: 已失效并释放 sessionId=${fileItem.sessionId}, generation=$generation")
            }
            Log.i(NAME, "停止 Wi-Fi 文件同步: sessionId=${fileItem.sessionId}")

            manager.stopSyncFile(fileItem, RecPointWifiStopSyncCallback(promise))
        } catch (e: Exception) {
            Log.e(NAME, "Wi-Fi 停止同步过程中出现异常", e)
            promise.reject("E_WIFI_STOP_SYNC_EXCEPTION", "Wi-Fi停止同步异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun wifiSyncFile(fileInfo: ReadableMap, sn: String?, promise: Promise) {
        // Starts a Wi-Fi download into aipoint. The sync key is sn when non-blank, else the stored
        // bind token. A session already transferring is rejected; otherwise it gets a new
        // generation and settle gate, and doWifiSync runs with a 5 s no-progress watchdog and a
        // 300 ms retry delay. The resume flag passed to the SDK is true only for JL devices.
        try {
            val manager = wsCmdManager
            if (manager == null) {
                promise.reject("E_WS_NOT_INIT", "Wi-Fi管理器未初始化")
                return
            }

            val baseDir = reactApplicationContext.getExternalFilesDir(null)
                ?: reactApplicationContext.filesDir
            val targetDir = File(baseDir, "aipoint")
            if (!targetDir.exists()) {
                val created = targetDir.mkdirs()
                if (!created && !targetDir.exists()) {
                    Log.e(NAME, "无法创建 Wi-Fi 同步目标目录: ${targetDir.absolutePath}")
                }
            }

            val actualSn = (sn?.takeIf { !it.isBlank() }) ?: this.token
            val parsedSync = normalizeWifiSyncInput(fileInfo, cachedDeviceType)
            val normalizedDeviceType = parsedSync.normalizedDeviceType
            if (parsedSync.shouldUpdateCachedDeviceType) {
                cachedDeviceType = normalizedDeviceType
            }

            val fileItem = FileItem().apply {
                this.sessionId = parsedSync.sessionId
                this.size = parsedSync.size
                scene = parsedSync.scene.toShort()
            }

            val currentSessionId = fileItem.sessionId
            if (currentSessionId <= 0) {
                promise.reject("E_WIFI_SYNC_INVALID_SESSION", "无效的 sessionId")
                return
            }

            if (!tryEnterWifiSyncSession(currentSessionId)) {
                Log.w(NAME, "wifiSyncFile: sessionId=${fileItem.sessionId} 已在传输中，拒绝重复请求")
                promise.reject("E_WIFI_SYNC_IN_PROGRESS", "该文件正在同步中，请勿重复发起")
                return
            }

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

            doWifiSync(5000L, manager, actualSn, fileItem, targetDir, isJl, syncGeneration, settled, 300L, promise, false)
        } catch (e: Exception) {
            // Releases the in-flight entry in case the exception came after it was taken.
            val sessionId = getIntSafe(fileInfo, "sessionId", 0)
            if (sessionId > 0) {
                leaveWifiSyncSession(sessionId)
            }
            Log.e(NAME, "Wi-Fi 同步文件过程中出现异常", e)
            promise.reject("E_WIFI_SYNC_EXCEPTION", "Wi-Fi同步文件异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun wifiGetFileList(params: ReadableMap?, promise: Promise) {
        // Rejects when a request is in flight or the last one started less than 500 ms ago; params
        // is not read.
        val now = System.currentTimeMillis()
        if (isWifiGetFileListInFlight || now - lastWifiGetFileListAtMs < WIFI_GET_FILE_LIST_DEDUP_MS) {
            Log.w(NAME, "wifiGetFileList: 请求过于频繁或已有请求进行中，跳过并发调用")
            promise.reject("E_WIFI_GET_FILES_BUSY", "获取文件列表请求过于频繁，请稍候")
            return
        }
        isWifiGetFileListInFlight = true
        lastWifiGetFileListAtMs = now
        wifiGetFileListWithRetry(3, promise)
    }

    @ReactMethod
    open fun wifiDeleteFile(fileInfo: ReadableMap, promise: Promise) {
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

            // Each field is narrowed with toByte, so 300 becomes 44; auto_shutdown is narrowed to
            // a Short.
            val action = getIntSafe(settings, "action", 2).toByte()
            val recSecret = getIntSafe(settings, "rec_secret", 0).toByte()
            val recScene = getIntSafe(settings, "rec_scene", 0).toByte()
            val recMode = getIntSafe(settings, "rec_mode", 0).toByte()
            val micGain = getIntSafe(settings, "mic_gain", 0).toByte()
            val adcGain = getIntSafe(settings, "adc_gain", 0).toByte()
            val autoShutdown = getIntSafe(settings, "auto_shutdown", 0).toShort()

            manager.handleSettings(
                action,
                recSecret,
                recScene,
                recMode,
                micGain,
                adcGain,
                autoShutdown,
                RecPointModuleWriteCommonSettingsCallback(promise, this)
            )
        } catch (e: Exception) {
            promise.reject("E_WRITE_SETTINGS_EXCEPTION", "写入通用设置异常: ${e.message}", e)
        }
    }

    /**
     * Returns its input unchanged here; subclasses can map type names before they are cached.
     */
    protected open fun normalizeConnectedDeviceType(deviceType: String): String = deviceType

    /**
     * Does nothing here; subclasses can route compatibility logs elsewhere.
     */
    internal open fun compatLog(message: String) { }

    /**
     * Receiver for raw stream audio. The module keeps one active instance and stops it through
     * stopBleRtasrDecoder.
     */
    internal interface BleRtasrAudioDecoder {
        fun writeAudioStream(data: ByteArray)

        fun stop(reason: String)
    }

    /**
     * The decoder installed for the live stream; it holds the shared counters only to report them
     * when it stops.
     */
    private inner class BleRtasrRawCollector(
        private val sessionId: Int,
        private val chunkCount: AtomicInteger,
        private val totalBytes: AtomicInteger
    ) : BleRtasrAudioDecoder {

        init {
            Log.i(NAME, "[streamFileToRTASR] raw MP3 收集模式已启用 sessionId=$sessionId")
        }

        override fun writeAudioStream(data: ByteArray) {
            // 空操作：不写本地文件。
        }

        override fun stop(reason: String) {
            Log.i(
                NAME,
                "[streamFileToRTASR] raw MP3 收集停止 sessionId=$sessionId chunkCount=${chunkCount.get()} totalBytes=${totalBytes.get()} reason=$reason"
            )
        }
    }

    // Live 转写链路：把 raw MP3 局部解码为 16k/16bit/mono PCM，再送 RTASR。
    internal inner class BleRtasrIncrementalMp3Transcoder(
        private val sessionId: Int,
        private val rawDumpWriter: BleRtasrRawStreamDumpWriter,
        private val pcmStreamer: BleRtasrPcmStreamer
    ) {
        /**
         * Keeps at most one decode thread running per transcoder.
         */
        private val decodeRunning = AtomicBoolean(false)

        @Volatile
        private var pendingForceDecode = false
        private val stopped = AtomicBoolean(false)
        private val lock = Any()

        @Volatile
        private var lastOfferedPcmBytes = 0

        @Volatile
        private var lastTriggeredRawBytes = 0L

        // 不以固定秒数作为主触发条件，而是数据达到后再触发增量解码。
        private val minRawDeltaBytes = 3600L

        fun onRawAppended(totalRawBytes: Long) {
            if (stopped.get()) {
                return
            }
            if (totalRawBytes - lastTriggeredRawBytes < minRawDeltaBytes) {
                return
            }
            lastTriggeredRawBytes = totalRawBytes
            startDecodeAsync(force = false)
        }

        fun finishAndFlush() {
            // Forces a last decode that also sends the trailing partial frame, waits up to 10 s
            // for the thread, then stops further decodes even if the wait timed out.
            pendingForceDecode = true
            startDecodeAsync(force = true)
            waitForIdle(BLE_RTASR_WAIT_CAPTURE_IDLE_QUERY_TIMEOUT_MS)
            stopped.set(true)
        }

        fun stop() {
            // Stops future passes; a decode already under way still finishes and may still offer
            // PCM.
            stopped.set(true)
        }

        private fun startDecodeAsync(force: Boolean) {
            // Returns when a thread is already running, since that loop or its finally picks up
            // the force flag. A normal pass ends after one decode; a force flag set during a pass
            // causes another pass.
            if (force) {
                pendingForceDecode = true
            }
            if (!decodeRunning.compareAndSet(false, true)) {
                return
            }
            Thread(
                {
                    try {
                        while (!stopped.get()) {
                            val shouldForce = pendingForceDecode
                            pendingForceDecode = false
                            val wrote = decodeAndOffer(force = shouldForce)
                            if (!shouldForce && !pendingForceDecode && !wrote) {
                                break
                            }
                            if (!pendingForceDecode) {
                                break
                            }
                        }
                    } finally {
                        decodeRunning.set(false)
                        // A force request that arrived just as the loop exited gets a new thread.
                        if (pendingForceDecode && !stopped.get()) {
                            startDecodeAsync(force = true)
                        }
                    }
                },
                "BleRtasrMp3Transcoder-$sessionId"
            ).apply {
                isDaemon = true
                start()
            }
        }

        private fun waitForIdle(timeoutMs: Long) {
            // Polls every 20 ms; an interrupt ends the wait early.
            val deadline = System.currentTimeMillis() + timeoutMs
            while (decodeRunning.get() && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(20L)
                } catch (_: InterruptedException) {
                    break
                }
            }
        }

        private fun decodeAndOffer(force: Boolean): Boolean {
            // Normal passes send whole 1280-byte frames only; forced passes send everything.
            // Example: 5000 PCM bytes decoded and 2560 already sent: a normal pass sends 1280 (up
            // to 3840), a forced pass sends 2440 (up to 5000).
            var wroteAny = false
            synchronized(lock) {
                // Flushed and synced, so FFmpeg reads every byte written so far.
                rawDumpWriter.flush()
                val fullPcm = decodeBleRtasrRawMp3ToMonoPcm(sessionId, rawDumpWriter.getFile()) ?: return false
                val frameAlignedLength = if (force) {
                    fullPcm.size
                } else {
                    (fullPcm.size / STREAM_FRAME_BYTES) * STREAM_FRAME_BYTES
                }
                if (frameAlignedLength <= lastOfferedPcmBytes) {
                    return false
                }
                val deltaPcm = fullPcm.copyOfRange(lastOfferedPcmBytes, frameAlignedLength)
                pcmStreamer.offerPcm(deltaPcm)
                lastOfferedPcmBytes = frameAlignedLength
                wroteAny = true
                Log.i(
                    NAME,
                    "[streamFileToRTASR] 增量转 PCM 并入队 sessionId=$sessionId force=$force deltaBytes=${deltaPcm.size} totalQueuedPcmBytes=$lastOfferedPcmBytes"
                )
            }
            return wroteAny
        }
    }

    private inner class BleRtasrPcmDumpWriter(
        private val sessionId: Int,
        private val sampleRate: Int = 16000,
        private val channels: Int = 1
    ) {
        private var raf: RandomAccessFile? = null
        private var pcmBytesWritten = 0L
        private var wavFile: File? = null

        @Throws(IOException::class)
        fun start() {
            val baseDir = reactApplicationContext.getExternalFilesDir(null) ?: reactApplicationContext.filesDir
            val rootDir = File(baseDir, "aipoint")
            if (!rootDir.exists()) {
                rootDir.mkdirs()
            }
            val targetFile = File(rootDir, "rtasr_debug_${sessionId}.wav")
            if (targetFile.exists()) {
                targetFile.delete()
            }
            wavFile = targetFile
            raf = RandomAccessFile(targetFile, "rw").apply {
                setLength(0)
                // WAV 头占位，结束后回填。
                val silentHeader = ByteArray(44)
                write(silentHeader)
            }
            pcmBytesWritten = 0L
            Log.i(NAME, "[streamFileToRTASR] PCM dump started sessionId=$sessionId path=${targetFile.absolutePath}")
        }

        fun appendPcm(chunk: ByteArray) {
            val dumpFile = raf ?: return
            // Seeking to 44 plus the bytes written keeps each append after the header, wherever
            // the file pointer was.
            dumpFile.seek(44L + pcmBytesWritten)
            dumpFile.write(chunk)
            pcmBytesWritten += chunk.size
        }

        fun finish() {
            val dumpFile = raf ?: return
            try {
                writeWaveHeader(dumpFile, pcmBytesWritten)
                Log.i(
                    NAME,
                    "[streamFileToRTASR] PCM dump finished sessionId=$sessionId bytes=$pcmBytesWritten path=${wavFile?.absolutePath.orEmpty()}"
                )
            } catch (e: Exception) {
                Log.w(NAME, "[streamFileToRTASR] PCM dump finalize failed sessionId=$sessionId: ${e.message}", e)
            } finally {
                try {
                    dumpFile.close()
                } catch (_: Exception) {
                }
                raf = null
            }
        }

        @Throws(IOException::class)
        private fun writeWaveHeader(dumpFile: RandomAccessFile, pcmDataLength: Long) {
            val totalDataLen = pcmDataLength + 36
            val byteRate = sampleRate * channels * 2
            dumpFile.seek(0)
            dumpFile.writeBytes("RIFF")
            dumpFile.writeInt(Integer.reverseBytes(totalDataLen.toInt()))
            dumpFile.writeBytes("WAVE")
            dumpFile.writeBytes("fmt ")
            dumpFile.writeInt(Integer.reverseBytes(16))
            dumpFile.writeShort(java.lang.Short.reverseBytes(1).toInt())
            dumpFile.writeShort(java.lang.Short.reverseBytes(channels.toShort()).toInt())
            dumpFile.writeInt(Integer.reverseBytes(sampleRate))
            dumpFile.writeInt(Integer.reverseBytes(byteRate))
            dumpFile.writeShort(java.lang.Short.reverseBytes((channels * 2).toShort()).toInt())
            dumpFile.writeShort(java.lang.Short.reverseBytes(16).toInt())
            dumpFile.writeBytes("data")
            dumpFile.writeInt(Integer.reverseBytes(pcmDataLength.toInt()))
        }
    }

    internal inner class BleRtasrPcmStreamer(
        private val sessionId: Int,
        private val sessionTag: String,
        private val sparkModule: SparkChainModule,
        private val chunkCount: AtomicInteger,
        private val totalBytes: AtomicInteger
    ) {
        private val queue = LinkedBlockingQueue<ByteArray>()
        private val pendingBuffer = ByteArrayOutputStream()
        private val pcmDumpWriter = BleRtasrPcmDumpWriter(sessionId)
        private val started = AtomicBoolean(false)
        private val stopped = AtomicBoolean(false)
        private val streamEnded = AtomicBoolean(false)
        private val autoStopProbeTriggered = AtomicBoolean(false)
        private val completionLatch = CountDownLatch(1)
        private var workerThread: Thread? = null
        private val frameSize = STREAM_FRAME_BYTES
        private val frameIntervalMs = STREAM_FRAME_INTERVAL_MS

        @Throws(IOException::class)
        fun start() {
            if (!started.compareAndSet(false, true)) {
                return
            }
            pcmDumpWriter.start()
            val thread = Thread(
                { runLoop() },
                "BleRtasrPcmStreamer-$sessionId"
            ).apply {
                isDaemon = true
                start()
            }
            workerThread = thread
        }

        fun offerPcm(data: ByteArray) {
            // Example: 1000 pending bytes plus 2000 offered make two frames and leave 440 pending.
            if (data.isEmpty()) {
                return
            }
            if (stopped.get()) {
                return
            }
            synchronized(pendingBuffer) {
                pendingBuffer.write(data)
                while (pendingBuffer.size() >= frameSize) {
                    val all = pendingBuffer.toByteArray()
                    val frame = all.copyOfRange(0, frameSize)
                    queue.offer(frame)
                    pendingBuffer.reset()
                    if (all.size > frameSize) {
                        pendingBuffer.write(all, frameSize, all.size - frameSize)
                    }
                }
            }
        }

        fun finish() {
            // Runs once; the tail shorter than a frame is queued as a last short packet.
            if (!streamEnded.compareAndSet(false, true)) {
                return
            }
            // 剩余不足一帧的尾包也一并入队。
            synchronized(pendingBuffer) {
                if (pendingBuffer.size() > 0) {
                    queue.offer(pendingBuffer.toByteArray())
                    pendingBuffer.reset()
                }
            }
        }

        fun stop(immediate: Boolean, awaitDrainMs: Long = 0L): Boolean {
            // A second call only reports whether the worker has exited. immediate clears the queue
            // and interrupts the worker; otherwise finish is called and the call waits up to
            // awaitDrainMs, interrupting the worker if it is still running. Returns true once the
            // worker has exited.
            if (!stopped.compareAndSet(false, true)) {
                return completionLatch.count == 0L
            }
            if (immediate) {
                queue.clear()
                synchronized(pendingBuffer) {
                    pendingBuffer.reset()
                }
                workerThread?.interrupt()
            } else {
                finish()
                if (awaitDrainMs > 0L) {
                    try {
                        completionLatch.await(awaitDrainMs, TimeUnit.MILLISECONDS)
                    } catch (_: InterruptedException) {
                    }
                }
            }
            val completed = completionLatch.count == 0L
            if (!completed && !immediate) {
                workerThread?.interrupt()
            }
            workerThread = null
            return completed
        }

        private fun runLoop() {
            try {
                // After stop, the loop continues only when the stream was finished, so a graceful
                // stop drains the queue and an immediate one exits at the next check.
                while (!stopped.get() || streamEnded.get()) {
                    val packet = queue.poll(200, TimeUnit.MILLISECONDS)
                    if (packet == null) {
                        if (streamEnded.get() && queue.isEmpty()) {
                            break
                        }
                        continue
                    }
                    val idx = chunkCount.incrementAndGet()
                    val totalPcmBytes = totalBytes.addAndGet(packet.size)
                    pcmDumpWriter.appendPcm(packet)
                    val ret = sparkModule.writeRTASRAudioChunkInternal(packet, sessionTag)
                    // A non-zero return ends the loop, so no further frames are written for this
                    // stream.
                    if (ret != 0) {
                        Log.e(
                            NAME,
                            "[streamFileToRTASR] PCM写入 RTASR 失败 sessionId=$sessionId chunkIndex=$idx pcmSize=${packet.size} ret=$ret"
                        )
                        sendBleRtasrStreamState(
                            "write_failed",
                            sessionId,
                            idx,
                            totalPcmBytes,
                            "ret=$ret pcmSize=${packet.size}"
                        )
                        break
                    }
                    // Logs chunks 1 to 3 and every 25th chunk.
                    if (idx <= 3 || idx % 25 == 0) {
                        Log.i(
                            NAME,
                            "[streamFileToRTASR] PCM写入成功 sessionId=$sessionId chunkIndex=$idx pcmSize=${packet.size} totalPcmBytes=$totalPcmBytes"
                        )
                        Log.i(
                            NAME,
                            "[streamFileToRTASR] PCM内容摘要 sessionId=$sessionId chunkIndex=$idx ${summarizePcm16Le(packet)}"
                        )
                    }
                    if (bleRtasrAutoStopProbeChunkCount > 0 && idx >= bleRtasrAutoStopProbeChunkCount) {
                        if (autoStopProbeTriggered.compareAndSet(false, true)) {
                            Log.i(
                                NAME,
                                "[streamFileToRTASR] 达到自动收尾 probe 阈值 sessionId=$sessionId chunkIndex=$idx，准备 cancel BLE 并 stopRTASR(false)"
                            )
                            sendBleRtasrStreamState(
                                "probe_stopping",
                                sessionId,
                                idx,
                                totalPcmBytes,
                                "autoStopAfterChunks=${bleRtasrAutoStopProbeChunkCount}"
                            )
                            planExpectedBleRtasrGracefulStop(
                                sessionId = sessionId,
                                reason = "streamFileToRTASR:autoStopProbe"
                            )
                            Thread {
                                cancelCurrentBleSyncPriorityCommand("streamFileToRTASR:autoStopProbe")
                            }.start()
                        }
                    }
                    // 1280 bytes every 40 ms is 32000 bytes per second, the byte rate of 16 kHz
                    // 16-bit mono, so audio goes out at roughly real time.
                    Thread.sleep(frameIntervalMs)
                }
            } catch (_: InterruptedException) {
            } finally {
                // Runs on every exit, including interrupts and write failures, so the WAV header
                // is written and anyone waiting on the latch wakes up.
                pcmDumpWriter.finish()
                completionLatch.countDown()
            }
        }
    }

  private data class ParsedRecordNotifyFrame(
    val sessionId: Int,
    val scene: Int
  )

  /**
   * One reading of a notify frame; source names the layout and offset for the log.
   */
  private data class RecordNotifyCandidate(
    val sessionId: Int,
    val scene: Int,
    val source: String
  )

  // Dumps the raw RTASR audio stream of one session to a file in the app's storage.
  internal inner class BleRtasrRawStreamDumpWriter(
    private val sessionId: Int
  ) {
    /**
     * Appends raw chunks to aipoint/rtasr_raw_<sessionId>.bin; the incremental transcoder reads
     * this file through getFile.
     */
    private var output: FileOutputStream? = null
    private var rawFile: File? = null
    private var totalBytesWritten: Long = 0L

    fun start() {
      val baseDir = reactApplicationContext.getExternalFilesDir(null)
        ?: reactApplicationContext.filesDir
      val dir = File(baseDir, "aipoint").apply {
        if (!exists()) mkdirs()
      }
      val file = File(dir, "rtasr_raw_${sessionId}.bin")
      if (file.exists()) {
        file.delete()
      }
      rawFile = file
      // Opened with append false, so each stream of a session starts from an empty file.
      output = FileOutputStream(file, false)
      totalBytesWritten = 0L
      Log.i(TAG, "[streamFileToRTASR] raw dump started sessionId=$sessionId path=${file.absolutePath}")
    }

    fun append(data: ByteArray) {
      // Writes after finish are ignored, because output is null by then.
      val out = output ?: return
      out.write(data)
      totalBytesWritten += data.size.toLong()
    }

    fun flush() {
      // fd.sync forces the bytes to storage before FFmpeg opens the file separately.
      val out = output ?: return
      try {
        out.flush()
        out.fd.sync()
      } catch (e: Exception) {
        Log.w(TAG, "[streamFileToRTASR] raw dump flush failed sessionId=$sessionId: ${e.message}", e)
      }
    }

    fun finish() {
      // A second call finds output null and returns.
      val out = output ?: return
      try {
        out.flush()
        out.fd.sync()
        Log.i(
          TAG,
          "[streamFileToRTASR] raw dump finished sessionId=$sessionId bytes=$totalBytesWritten path=${rawFile?.absolutePath ?: ""}"
        )
      } catch (e: Exception) {
        Log.w(TAG, "[streamFileToRTASR] raw dump finalize failed sessionId=$sessionId: ${e.message}", e)
      } finally {
        try {
          out.close()
        } catch (_: Exception) {
        }
        output = null
      }
    }

    /**
     * Still returns the file after finish, so a final decode can read it.
     */
    fun getFile(): File? = rawFile
  }


  /**
   * Per-address state for onAdded/onRemoved: the three listener instances to detach, and the
   * deadline during which a start-record frame skips BLE sync (0 when unused).
   */
  private data class MasterHooks(
    var startRecordListener: FrameListener<Frame>? = null,
    var stopRecordListener: FrameListener<Frame>? = null,
    var uDiskModeListener: FrameListener<Frame>? = null,
    var skipRecordingBleSyncDeadlineMs: Long = 0L,
  )
}
