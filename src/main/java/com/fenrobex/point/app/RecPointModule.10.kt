package com.fenrobex.point.app

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.BleMasterManager
import com.rallero.ble.Callback
import com.rallero.ble.core.master.BleMaster
import com.rallero.ble.core.ws.WsServer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

@ReactModule(name = "RecPointModule")
open class RecPointModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    @Volatile
    private var activeWebSocket: WsServer.Connection? = null
    internal var bleCmdManager: BleCmdManager? = null
    internal var cachedDeviceSn: String? = null
    @Volatile
    internal var isEnableWiFiModeInProgress = false
    @Volatile
    private var isWsConnected = false
    @Volatile
    private var currentWsPort = -1

    private val bluetoothStateReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            sendEvent(
                reactApplicationContext,
                "BluetoothAdapterStateChanged",
                Arguments.createMap().apply {
                    // Only STATE_ON counts as enabled. STATE_TURNING_ON, STATE_TURNING_OFF and a
                    // missing extra (ERROR) all report false.
                    putBoolean("enabled", state == BluetoothAdapter.STATE_ON)
                }
            )
        }
    }
    private var bluetoothStateReceiverRegistered = false

    override fun getConstants(): MutableMap<String, Any> {
        // The event names here must match the strings passed to sendEvent, e.g.
        // "BluetoothAdapterStateChanged".
        return mutableMapOf(
            "EVENT_DEVICE_DID_CHANGE_STATUS" to "DeviceDidChangeStatus",
            "EVENT_BLUETOOTH_ADAPTER_STATE_CHANGED" to "BluetoothAdapterStateChanged",
        )
    }

    /**
     * Timeout runnables posted here run on the main thread.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    private val scanExecutor = Executors.newSingleThreadExecutor()
    private val progressEventExecutor = Executors.newSingleThreadExecutor()
    private val transcodeExecutor = Executors.newSingleThreadExecutor()

    override fun getName(): String {
        return "RecPointModule"
    }

    protected fun enableWiFiModeWithInitializedBleManager(promise: Promise, skipGeneralInfo: Boolean) {
        Log.i("RecPointModule", "enableWiFiMode: 开始")
        // Rejects overlapping calls so that only one enable flow, with its own timeout, is ever
        // pending.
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
            // The busy flag is set only after the manager check, so a missing manager never leaves
            // it stuck at true.
            isEnableWiFiModeInProgress = true
            // Timeout guard for the whole enable flow
            val runnable = Runnable { enableWiFiTimeout(this) }
            mainHandler.postDelayed(runnable, 10000L)
            if (skipGeneralInfo) {
                Log.i("RecPointModule", "enableWiFiMode: skip getGeneralInfo, direct setWifiMode")
                setWifiModeWithResult(bleCmdManager, this, runnable, promise, "")
                return
            }
            Log.d("RecPointModule", "enableWiFiMode: 调用 getGeneralInfo")
            bleCmdManager.getGeneralInfo(EnableWiFiCallback(bleCmdManager, this, runnable, promise))
        } catch (e: Exception) {
            // Clears the busy flag only for a synchronous throw; an exception leaves no pending
            // flow behind.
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
                    // The map is normalized before crossing the bridge so that JS receives
                    // converted values.
                    val map = normalizeDeviceStatusMapForJs(result)
                    promise.resolve(map.toWritableMap())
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
        // A null or blank id returns false with the promise untouched; every other path returns
        // true after the promise has been settled or handed off.
        val target = peripheralUUID?.trim()?.takeIf { it.isNotEmpty() } ?: return false
        try {
            // A blank sn keeps the previously cached value; otherwise the cache holds the trimmed
            // sn.
            if (sn != null && sn.isNotBlank()) {
                cachedDeviceSn = sn.trim()
            }
            val masterManager = BleMasterManager.getInstance()
            // An existing master for this id is reused rather than added a second time.
            val master = masterManager.getBleMaster(target) ?: masterManager.addBleMaster(target)
            val currentState = master.currentState
            Log.i(
                "RecPointModule",
                "initializeRyBleStackAndEnableWiFiMode: target=$target initialState=$currentState sn=${sn ?: "N/A"}"
            )
            // An already-configured master skips connect and goes straight to the Wi-Fi step.
            if (currentState == BleMaster.StateName.CONFIG_SUCCESS) {
                bleCmdManager = BleCmdManager(master)
                Log.i(
                    "RecPointModule",
                    "initializeRyBleStackAndEnableWiFiMode: BleCmdManager ready from existing CONFIG_SUCCESS master"
                )
                enableWiFiModeWithInitializedBleManager(promise, skipGeneralInfo)
                return true
            }
            // The same flag is passed to both the listener and the timeout runnable.
            val completed = AtomicBoolean(false)
            val listenerRef = Ref.ObjectRef<BleStateListener?>()
            val timeoutRunnable = Runnable { initStackTimeout(completed, listenerRef, target, master, promise) }
            val listener = BleStateListener(target, completed, this, timeoutRunnable, master, promise, skipGeneralInfo)
            // Filled in before the timeout is posted, so the timeout can always reach the
            // listener.
            listenerRef.element = listener
            // The listener is registered before connect() so that no early state change goes
            // unobserved.
            master.addStateListener(listener)
            mainHandler.postDelayed(timeoutRunnable, 12000L)
            Log.i("RecPointModule", "initializeRyBleStackAndEnableWiFiMode: call bleMaster.connect target=$target")
            master.connect()
            return true
        } catch (e: Exception) {
            Log.e("RecPointModule", "initializeRyBleStackAndEnableWiFiMode: exception", e)
            promise.reject("E_RY_BLE_STACK_INIT_EXCEPTION", "初始化RY BLE命令栈异常: ${e.message}", e)
            // Returns true because the promise has already been rejected here.
            return true
        }
    }

    override fun invalidate() {
        // Executors are stopped with shutdownNow, so queued tasks are dropped rather than run
        // after teardown.
        stopBleRtasrDecoder("invalidate")
        progressEventExecutor.shutdownNow()
        scanExecutor.shutdownNow()
        transcodeExecutor.shutdownNow()
        // The flag prevents unregistering a receiver that was never registered; it is reset so a
        // repeat call does nothing.
        if (bluetoothStateReceiverRegistered) {
            try {
                reactApplicationContext.unregisterReceiver(bluetoothStateReceiver)
            } catch (e: Exception) {
                // Failures while unregistering are ignored
            }
            bluetoothStateReceiverRegistered = false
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
            // The JS number is truncated toward zero: 12.9 becomes 12. Kotlin clamps out-of-range
            // values to Int.MIN_VALUE or Int.MAX_VALUE and turns NaN into 0.
            bleCmdManager.pauseRecord(sessionId.toInt(), PauseRecordCallback(promise, this))
        } catch (e: Exception) {
            promise.reject("E_PAUSE_RECORD_EXCEPTION", "暂停录音异常: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun isPhoneWifiEnabled(promise: Promise) {
        try {
            val wifiManager = reactApplicationContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            // A missing WifiManager is reported as disabled.
            val enabled = wifiManager?.isWifiEnabled == true
            promise.resolve(enabled)
        } catch (e: Exception) {
            promise.reject("E_WIFI_STATUS_CHECK_FAILED", "检查Wi-Fi状态失败: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun isWebSocketConnected(promise: Promise) {
        emitNativeBridgeLog(
            "WIFI",
            "native isWebSocketConnected result=$isWsConnected port=$currentWsPort activeSocket=${activeWebSocket != null}"
        )
        // Returns the cached flag; the socket itself is not queried.
        promise.resolve(isWsConnected)
    }

    @ReactMethod
    fun isBluetoothEnabled(promise: Promise) {
        try {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            // A device with no Bluetooth adapter reports false.
            promise.resolve(adapter != null && adapter.isEnabled)
        } catch (e: Exception) {
            promise.reject("E_BT_STATE_CHECK_FAILED", "检查蓝牙状态失败: ${e.message}", e)
        }
    }

    @ReactMethod
    open fun openWriteSettings(promise: Promise) {
        try {
            val intent = Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:" + reactApplicationContext.packageName)
            // Required because the activity is started from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            reactApplicationContext.startActivity(intent)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("E_OPEN_SETTINGS_FAILED", e.message)
        }
    }

    /**
     * An exact, case-sensitive match; null and "ry" both give false.
     */
    protected open fun prefersRyLayoutForRecordNotify(deviceType: String?): Boolean =
        deviceType == "RY"

    protected open fun normalizeBleSyncInput(
        fileInfo: ReadableMap,
        deviceType: String?,
        currentCachedDeviceType: String?,
    ): NativeBridgeSyncInput {
        // Falls back to the empty string check first, then the cached type, then "JL". A blank
        // argument such as " " is kept as-is here, unlike the Wi-Fi variant.
        val resolvedDeviceType = deviceType
            ?.takeIf { it.isNotEmpty() }
            ?: currentCachedDeviceType
            ?: "JL"

        return NativeBridgeSyncInput(
            sessionId = if (fileInfo.hasKey("sessionId")) getIntSafe(fileInfo, "sessionId", 0) else 0,
            size = when {
                // "size" wins whenever the key exists: {size: 0, fileSize: 2048} gives 0, and
                // {fileSize: 2048} gives 2048.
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
        // A non-string deviceType, such as a number, is ignored and treated as absent.
        val rawDeviceType = fileInfo
            .takeIf { it.hasKey("deviceType") && it.getType("deviceType") == ReadableType.String }
            ?.getString("deviceType")
        // Blank strings fall back to the cached type, then "JL".
        val resolvedDeviceType = rawDeviceType
            ?.takeIf { it.isNotBlank() }
            ?: currentCachedDeviceType
            ?: "JL"

        // Unlike the BLE variant, sessionId and scene are read without a hasKey check, relying on
        // the 0 default.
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
            mgr.handleSettings(
                1.toByte(),
                0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toShort(),
                ReadSettingsCallback(promise, this)
            )
        } catch (e: Exception) {
            promise.reject("E_READ_SETTINGS_EXCEPTION", "读取通用设置异常: ${e.message}", e)
        }
    }

}
