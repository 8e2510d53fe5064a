package com.fenrobex.point.app

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.net.wifi.WifiManager
import android.os.Handler
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.BleMasterManager
import com.rallero.ble.Device
import com.rallero.ble.Opus2Ogg
import com.rallero.ble.core.Utils
import com.rallero.ble.core.frame.Frame
import com.rallero.ble.core.frame.FrameListener
import com.rallero.ble.core.scan.BleAdvertiseData
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

@ReactModule(name = "RecPointModule")
open class RecPointModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    internal var cachedDeviceSn: String? = null
    @Volatile private var expectedBleRtasrGracefulStopHandled = false
    @Volatile private var expectedBleRtasrGracefulStopReason: String? = null
    @Volatile private var expectedBleRtasrGracefulStopSessionId: Int? = null
    @Volatile private var isWifiConnectingInProgress = false
    private var lastDeviceStartRecordSessionId: Int? = null
    private var lastDeviceStartRecordTimeMs: Long = 0L
    private var scanCallback: ScanCallback? = null
    private val hooks: MutableMap<String, MasterHooks> = LinkedHashMap()
    internal val discoveredDevicesMap: MutableMap<String, Device>
    private val downloadedFilePaths: MutableMap<Int, String>
    private val deviceStartRecordDedupeLock: Any
    private val DEVICE_START_RECORD_DEDUP_MS: Long
    internal val mainHandler: Handler

    private interface BleRtasrAudioDecoder {
        fun writeAudioStream(data: ByteArray)
        fun stop(reason: String)
    }

    private fun resetAndConnectPeripheral(sn: String?, address: String, promise: Promise) {
        // Cleanup failures are only logged; the SN prefill and the connect below still run.
        try {
            Log.i("RecPointModule", "\u5f00\u59cb\u6e05\u7406\u8fde\u63a5\u73af\u5883")
            val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
            val bluetoothLeScanner: BluetoothLeScanner? = defaultAdapter?.bluetoothLeScanner
            if (bluetoothLeScanner != null && scanCallback != null) {
                Log.i("RecPointModule", "\u505c\u6b62\u626b\u63cf\u5e76\u6e05\u7406\u56de\u8c03")
                bluetoothLeScanner.stopScan(scanCallback)
                // The callback is cleared only after a successful stop call. If the adapter or
                // scanner is null, it stays set.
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
            // An existing entry keeps its other fields and only has its SN overwritten. A new
            // entry holds just the address and SN.
            synchronized(discoveredDevicesMap) {
                var device = discoveredDevicesMap[address]
                if (device == null) {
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
        try {
            // "wifi" is the value of Context.WIFI_SERVICE.
            val manager = reactApplicationContext.applicationContext.getSystemService("wifi") as? WifiManager
            if (manager == null) {
                Log.w("RecPointModule", "WifiManager\u4e3anull\uff0c\u65e0\u6cd5\u8fde\u63a5\u6b63\u5e38WiFi")
                return
            }
            if (!manager.isWifiEnabled) {
                Log.i("RecPointModule", "WiFi\u672a\u542f\u7528\uff0c\u5c1d\u8bd5\u542f\u7528WiFi")
                // The return value of setWifiEnabled is not checked, so the delayed attempt runs
                // after 2000 ms whether or not Wi-Fi was enabled.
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

    /**
     * A timeout that fires after the connection already resolved only produces the
     * duplicate-reject warning.
     */
    private fun onConnectToWiFiTimeout(ssid: String, bssid: String?, settled: AtomicBoolean, promise: Promise) {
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
    private fun connectToWiFiRejectOnce(
        settled: AtomicBoolean,
        promise: Promise,
        code: String,
        message: String,
        error: Throwable? = null
    ) {
        // Whichever of resolve, reject or timeout wins the compareAndSet settles the promise.
        // Later calls only log, and only the winner clears isWifiConnectingInProgress.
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
        // Each volatile field is read once into a local so the checks below all use the same
        // value.
        val expectedSessionId = expectedBleRtasrGracefulStopSessionId
        val expectedReason = expectedBleRtasrGracefulStopReason
        // A missing session, a session mismatch or a blank reason means the stop was not expected,
        // so the caller gets null.
        if (expectedSessionId == null || expectedSessionId != sessionId ||
            expectedReason == null || expectedReason.isBlank()
        ) {
            return null
        }
        if (!isExpectedBleRtasrStopThrowable(t)) {
            return null
        }
        // The reason is returned on every matching call; the handled flag only records that at
        // least one match was consumed.
        if (expectedBleRtasrGracefulStopHandled) {
            return expectedReason
        }
        expectedBleRtasrGracefulStopHandled = true
        return expectedReason
    }

    private fun convert(address: String, data: BleAdvertiseData, rssi: Int): Device {
        val device = Device()
        device.name = data.deviceName
        device.address = address
        device.rssi = rssi
        try {
            // 厂商数据：[0] 编号，[7] SN 长度，[8..] SN，之后依次为绑定状态（1 字节）与协议版本（2 字节）
            val manufacturerData = data.manufacturerData
            if (manufacturerData != null && manufacturerData.size >= 8) {
                val buffer = ByteBuffer.wrap(manufacturerData).order(ByteOrder.BIG_ENDIAN)
                device.no = Utils.byteToHexString(buffer.get())
                // The SN length byte is signed, so values of 0x80 and above become negative and
                // skip SN parsing. With length 10 the frame needs at least 18 bytes; a 21-byte
                // frame then yields bindStatus from byte 18 and protocolVersion from bytes 19 and
                // 20.
                val snLength: Int = if (manufacturerData.size > 7) buffer.get(7).toInt() else 0
                if (snLength > 0 && manufacturerData.size >= snLength + 8) {
                    val snBytes = ByteArray(snLength)
                    (buffer as Buffer).position(8)
                    buffer.get(snBytes, 0, snLength)
                    device.sn = String(snBytes, Charsets.UTF_8)
                    // Bind status and protocol version are optional trailers; when too few bytes
                    // remain, those fields keep the Device defaults.
                    if (buffer.remaining() >= 1) {
                        device.bindStatus = buffer.get().toInt()
                    }
                    if (buffer.remaining() >= 2) {
                        device.protocolVersion = Utils.hexByteToHexString(byteArrayOf(buffer.get(), buffer.get()))
                    }
                }
            }
        } catch (e: Exception) {
            Ga.a_2.a.n(e, "\u89e3\u6790\u5382\u5546\u81ea\u5b9a\u4e49\u6570\u636e\u5931\u8d25")
        }
        return device
    }

    private fun convertOpusToPlaybackWithMode(mode: String?, opusPath: String, oggPath: String, promise: Promise) {
        try {
            // A null mode compares as not equal to "low" and runs at normal priority.
            val lowPriority = mode.equals("low", ignoreCase = true)
            // Priority 10 is THREAD_PRIORITY_BACKGROUND and 0 is THREAD_PRIORITY_DEFAULT. The
            // setting stays on the calling thread after this method returns. A failure to set it
            // does not block conversion.
            runCatching { android.os.Process.setThreadPriority(if (lowPriority) 10 else 0) }
            Opus2Ogg.convertOpus2Ogg(opusPath, oggPath)
            promise.resolve(oggPath)
        } catch (e: Throwable) {
            promise.reject("E_OPUS_CONVERT_FAILED", "Opus \u8f6c Ogg \u5931\u8d25: ${e.message}", e)
        }
    }

    private fun createBleRtasrDecoder(
        sessionId: Int,
        chunkCount: AtomicInteger,
        totalBytes: AtomicInteger
    ): BleRtasrAudioDecoder {
        // Stopping the previous decoder first keeps at most one collector receiving audio.
        stopBleRtasrDecoder("createBleRtasrDecoder:replace")
        return BleRtasrRawCollector(sessionId, chunkCount, totalBytes)
    }

    private fun createConnectSuccessResultMap(requestBindResult: Map<String, Any?>? = null): WritableMap {
        val map = Arguments.createMap()
        map.putBoolean("connected", true)
        if (requestBindResult != null) {
            map.putMap("requestBindResult", requestBindResult.toWritableMap())
        }
        return map
    }

    private fun createStartRecordListener(macAddress: String): FrameListener<Frame> {
        Log.d("RecPointModule", "createStartRecordListener: macAddress=$macAddress")
        return object : FrameListener<Frame>(null) {
            override fun onFrame(frame: Frame?) {
                val data = frame?.data ?: return
                // A frame that does not parse is dropped silently. A non-positive sessionId is
                // logged and dropped.
                val parsed = parseRecordNotifyFrame(data, 20) ?: return
                val sessionId = parsed.sessionId
                val scene = parsed.scene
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
                    stopBleSyncFileThenRun("DeviceStartRecord") {
                        try {
                            // Event delivery failures are swallowed so the sync step below still
                            // runs.
                            sendEvent("DeviceStartRecord", params)
                        } catch (e: Exception) {
                        }
                        // A skipped session is also never passed to rememberRecordingSession.
                        if (skipBleSync) {
                            Log.i(
                                "RecPointModule",
                                "[DeviceStartRecord] \u76d1\u542c\u5668\u5c31\u7eea\u540e\u5bbd\u9650\u671f\u5185\uff0c\u89c6\u4e3a\u8fde\u63a5\u65f6\u5df2\u5728\u5f55\u97f3\uff0c\u8df3\u8fc7 BLE \u540c\u4f20 sessionId=$sessionId"
                            )
                            return@stopBleSyncFileThenRun
                        }
                        rememberRecordingSession(sessionId, scene)
                        startBleSyncFileForRecordingSession(sessionId, scene, 0, "DeviceStartRecord", null)
                    }
                }
            }
        }
    }

    private fun createStopRecordListener(macAddress: String): FrameListener<Frame> {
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
                // The path is read on the frame's thread before posting. If no download was
                // recorded for the session, the event is sent without a filePath key.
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
        return object : FrameListener<Frame>(null) {
            override fun onFrame(frame: Frame?) {
                try {
                    val cmd = getFrameCommand(frame)
                    // Only command 12 raises the status event. A frame with no readable command is
                    // ignored.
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
}
