package com.fenrobex.point.app

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.Device
import com.rallero.ble.core.BleLogger
import com.rallero.ble.core.scan.BleAdvertiseParser
import java.io.File
import java.util.concurrent.ExecutorService

/**
 * React Native bridge module. Every exported method settles its Promise exactly once on each path,
 * either directly or through the callback object it hands to the BLE manager.
 */
@H4.a_2(name = "RecPointModule")
open class RecPointModule(
    reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {
    
    companion object {
        private const val TAG = "RecPointModule"
    }

    /**
     * Null until set elsewhere. Every BLE method rejects with E_BLE_NOT_INIT while it is null and
     * sends nothing to the device.
     */
    internal var bleCmdManager: BleCmdManager? = null
    internal var cachedDeviceSn: String? = null
    private var cachedDeviceType: String? = null
    @Volatile
    internal var isStartRecordingInProgress = false
    /**
     * Wall-clock time of the last startScan call that passed the debounce check. Calls that were
     * skipped do not move it.
     */
    private var lastStartScanTime = 0L
    private var scanCallback: ScanCallback? = null
    private var scanDebugLogCount = 0
    private var scanSupportCodes: Set<String> = emptySet()
    private val scanDebugLoggedAddresses: MutableSet<String> = LinkedHashSet()
    // 防抖动时间阈值（毫秒）
    private val SDK_CALL_DEDUP_MS: Long
    private var token: String? = null
    /**
     * Keyed by device address. The scan worker reads and writes it under its own lock so the
     * compare-then-store for one result happens as one step.
     */
    internal val discoveredDevicesMap: MutableMap<String, Device>
    internal val mainHandler: Handler
    private val scanExecutor: ExecutorService
    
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
                    promise.resolve(result.toWritableMap())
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
            
            // JS numbers arrive as Double. toInt() drops the fraction (12.9 becomes 12) and clamps
            // values outside the Int range.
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
    protected fun sendBluetoothDisconnected(macAddress: String, deviceSN: String?) {
        Log.i(TAG, "📱 [设备连接监听] 蓝牙已断开 - BluetoothDisconnected")
        Log.i(TAG, "   - macAddress: $macAddress, deviceSN: $deviceSN")
        
        // 使用 DeviceEventEmitter 发送
        val params = Arguments.createMap().apply {
            putString("macAddress", macAddress)
            // When deviceSN is null the key is left out, so JS sees it as undefined rather than
            // null.
            deviceSN?.let { putString("deviceSN", it) }
        }
        sendEvent("BluetoothDisconnected", params)
    }
    
    /**
     * 发送事件到 JS（使用 DeviceEventEmitter 方式）
     * @param eventName 事件名称
     * @param params 事件参数
     */
    protected fun sendEvent(eventName: String, params: WritableMap) {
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
            // Codes are trimmed, upper-cased, stripped of blanks and de-duplicated. For example, "
            // ab, ,Cd,AB" gives {"AB","CD"}, and null gives an empty set.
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
            // The file is checked before any command is sent to the device.
            if (!firmwareFile.exists()) {
                promise.reject("E_FILE_NOT_EXISTS", "固件文件不存在")
                return
            }

            // Only the first character is used, as its char code truncated to a byte ('V' gives
            // 86). If the resolved string is empty, [0] throws and the outer catch rejects with
            // E_BLE_FOTA_EXCEPTION.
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
            // -1 marks "not supplied", so a missing or negative target version is rejected below.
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
        Log.d(TAG, "========== 开始录制 ==========")
        // 进入即判断，拒绝并发调用
        if (isStartRecordingInProgress) {
            Log.w(TAG, "startRecording: 已有请求进行中，拒绝并发调用")
            promise.reject("E_START_RECORD_BUSY", "已有开始录音请求进行中，请稍候")
            return
        }
        // The flag is raised before any work. Every early exit in this method clears it again, so
        // a failed call does not block later ones.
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
            // Recording is started only from this continuation, not directly.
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
            // A scan is already running. This resolves without restarting it, so the
            // discovered-device map is kept.
            if (scanCallback != null) {
                promise.resolve(null)
                return
            }
            
            // 防抖动：如果距离上次调用时间太短，跳过（防止 React Strict Mode 的双重执行）
            val now = System.currentTimeMillis()
            // Skips a call that comes less than SDK_CALL_DEDUP_MS after the last accepted one. The
            // timestamp is stored before the adapter checks below, so a call rejected with
            // E_BT_DISABLED still blocks a retry inside that window.
            if (now - lastStartScanTime < SDK_CALL_DEDUP_MS) {
                Log.d(TAG, "跳过重复 startScan（React Strict Mode 防抖）")
                promise.resolve(null)
                return
            }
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
            
            Ga.a_2.a.o(Ga.a_2.a_3())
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

                            val advertiseData = BleAdvertiseParser.parse(result.scanRecord)
                            // If parsing fails, a basic Device is built from the scan result with
                            // an empty sn.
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
                                // Events go out only on the first sighting of an address or when
                                // sn, bindStatus or name changes. A change in RSSI alone updates
                                // the stored device silently, so JS keeps the RSSI it was last
                                // sent.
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
                                    val params = Arguments.createMap()
                                    params.putString("name", safeName)
                                    params.putString("peripheralUUID", safeAddress)
                                    params.putInt("rssi", device.rssi)
                                    params.putString("sn", safeSn)
                                    // 原始扫描信息：扫描名称 / 扫描MAC / 扫描RSSI / 扫描SN + 原始整包与厂商数据
                                    params.putString("rawName", rawName)
                                    params.putString("rawPeripheralUUID", rawAddress)
                                    params.putInt("rawRssi", result.rssi)
                                    // This carries the same normalised sn as "sn", not a
                                    // separately parsed value.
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

                                    // "<empty>" is used only in the log line. The event still
                                    // carries the empty strings.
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
            // No scan filters are passed, so every advertiser in range is reported.
            // scanSupportCodes is only logged here.
            scanner.startScan(null, settings, scanCallback)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("E_SCAN_EXCEPTION", "扫描异常: ${e.message}", e)
        }
    }


}
