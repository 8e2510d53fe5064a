package com.fenrobex.point.app

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.core.master.BleMaster
import com.rallero.ble.core.master.StateListener
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

@ReactModule(name = "RecPointModule")
open class RecPointModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        private const val TAG = "RecPointModule"
    }

    internal val mainHandler = Handler(Looper.getMainLooper())
    private val sessionTransferTransport = ConcurrentHashMap<Int, String>()
    internal val bleSyncGeneration = AtomicInteger(0)
    private val wifiSyncInFlightLock = Any()
    private val wifiSyncInFlightSessions = mutableSetOf<Int>()
    private val wifiSyncGenerationLock = Any()
    private val wifiSyncGenerations = mutableMapOf<Int, Int>()
    private val bleSyncStateLock = Any()

    // 设备连接状态
    @Volatile
    internal var isConnecting = false

    @Volatile
    private var connectAttemptStartedAtMs: Long = 0L

    @Volatile
    private var bleSyncInFlight: Boolean = false

    // BLE 相关变量
    internal lateinit var bleCmdManager: BleCmdManager
    private var cachedDeviceType: String? = null

    @Volatile
    private var activeBleRtasrStreamSessionId: Int? = null

    @Volatile
    private var expectedBleRtasrGracefulStopSessionId: Int? = null

    @Volatile
    private var expectedBleRtasrGracefulStopReason: String? = null

    @Volatile
    private var expectedBleRtasrGracefulStopHandled: Boolean = false

    // 记录最近一次录音会话及其 scene。
    @Volatile
    private var lastRecordingSessionId: Int? = null

    @Volatile
    private var lastRecordingScene: Int? = null

    private fun getIntSafe(map: ReadableMap, key: String, defaultValue: Int): Int {
        if (!map.hasKey(key)) return defaultValue
        return when (map.getType(key)) {
            ReadableType.Number -> map.getInt(key)
            // Numeric strings are accepted. Other types and unparsable text fall back to
            // defaultValue.
            ReadableType.String -> map.getString(key)?.toIntOrNull() ?: defaultValue
            else -> defaultValue
        }
    }

    /**
     * Session ids are treated as Unix seconds. Ids within 1.5e9..2.2e9 win; otherwise any positive
     * id is used. The candidate closest to the current time is chosen.
     */
    private fun selectBestRecordNotifyCandidate(candidates: List<RecordNotifyCandidate>): RecordNotifyCandidate? {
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
        // Frames shorter than 7 bytes or not starting with 0x01 are rejected. The 8-bit command is
        // byte 1, and the 16-bit command is bytes 1–2 little-endian, so 0x01 0x34 0x12 gives short
        // 0x34 and command 0x1234.
        if (data.size < 7 || (data[0].toInt() and 0xFF) != 0x01) return null

        val shortCommand = data[1].toInt() and 0xFF
        val command = ((data[2].toInt() and 0xFF) shl 8) or shortCommand
        val prefersRyLayout = prefersRyLayoutForRecordNotify(cachedDeviceType)

        val candidates = mutableListOf<RecordNotifyCandidate>()

        if (prefersRyLayout && shortCommand == cmd) {
            val ryScene = (if (data.size > 6) data[6].toInt() and 0xFF else 1).let { if (it in 0..7) it else 1 }
            extractSessionIdCandidates(data, 2).forEach { candidate ->
                candidates.add(RecordNotifyCandidate(candidate, ryScene, "RY-cmd8@2"))
            }
        }

        if (command == cmd) {
            // A 16-bit match on a 7-byte frame drops the whole frame, even if the 8-bit layouts
            // would also have matched.
            if (data.size < 8) return null
            // Any scene outside 0..7 is coerced to 1.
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
        val selected = selectBestRecordNotifyCandidate(distinct) ?: return null
        if (distinct.size > 1) {
            Log.d(TAG, "parseRecordNotifyFrame 候选=${distinct.joinToString { "${it.source}:${it.sessionId}/${it.scene}" }} -> 选择 ${selected.source}:${selected.sessionId}/${selected.scene}")
        }
        return ParsedRecordNotifyFrame(selected.sessionId, selected.scene)
    }

    private fun planExpectedBleRtasrGracefulStop(sessionId: Int, reason: String) {
        expectedBleRtasrGracefulStopSessionId = sessionId
        expectedBleRtasrGracefulStopReason = reason
        // Resetting the flag lets the newly planned stop be handled once.
        expectedBleRtasrGracefulStopHandled = false
    }

    private fun markBleRtasrStreamSession(sessionId: Int?) {
        activeBleRtasrStreamSessionId = sessionId
    }

    /**
     * Matching is case-insensitive, and a null message counts as unexpected.
     */
    private fun isExpectedBleRtasrStopThrowable(t: Throwable): Boolean {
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
        // The new transport is recorded before deciding. The first sight of a session and a repeat
        // on the same link keep partial files for resume, while a link switch deletes them.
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
        // Bumping the counter makes any generation value captured earlier differ from
        // bleSyncGeneration.
        val generation = bleSyncGeneration.incrementAndGet()
        setBleSyncInFlight(false, "invalidate:$reason")
        Log.d(TAG, "BLE 同传代际失效 reason=$reason gen=$generation")
    }

    private fun invalidateAllWifiSyncState(reason: String) {
        val affectedSessions = mutableSetOf<Int>()
        // Each lock is taken on its own and never nested, and the session ids are gathered only
        // for the log.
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

    /**
     * The socket is closed again before returning, so the result holds only at the moment of the
     * check. Any bind failure reports false.
     */
    private fun isTcpPortAvailable(port: Int): Boolean {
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

    /**
     * This requires offset+3 < data.size. Bytes 01 00 00 80 give -2147483647 here and 2147483649
     * in the unsigned reader.
     */
    private fun readLeInt32FromFrame(data: ByteArray, offset: Int): Int {
        return ((data[offset].toInt() and 0xFF)) or
            ((data[offset + 1].toInt() and 0xFF) shl 8) or
            ((data[offset + 2].toInt() and 0xFF) shl 16) or
            ((data[offset + 3].toInt() and 0xFF) shl 24)
    }

    private fun readLeUInt32FromFrame(data: ByteArray, offset: Int): Long {
        return ((data[offset].toLong() and 0xFFL)) or
            ((data[offset + 1].toLong() and 0xFFL) shl 8) or
            ((data[offset + 2].toLong() and 0xFFL) shl 16) or
            ((data[offset + 3].toLong() and 0xFFL) shl 24)
    }

    internal fun rememberRecordingSession(sessionId: Int, scene: Int) {
        // Non-positive ids are ignored and leave the previous session in place.
        if (sessionId <= 0) return
        lastRecordingSessionId = sessionId
        lastRecordingScene = scene
    }

    private fun resolveStreamingScene(sessionId: Int, fallbackScene: Int): Int {
        val rememberedSessionId = lastRecordingSessionId
        val rememberedScene = lastRecordingScene
        // A remembered scene of 0 or below falls back, and so does a different session.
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
            // A session with no entry counts as generation 0, so clearing the map makes 0 current
            // again.
            return (wifiSyncGenerations[sessionId] ?: 0) == generation
        }
    }

    private fun invalidateWifiSyncGeneration(sessionId: Int): Int {
        synchronized(wifiSyncGenerationLock) {
            // Generations per session start at 1 and only grow until cleared.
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
        // The event is built and sent on the main thread. A null message is omitted from the
        // payload.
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
        val normalized = result.toMutableMap()
        val stateRaw = normalized["state"]
        if (stateRaw != null) {
            // An unparsable state is left as it was. Longs and other numbers are truncated by
            // toInt.
            parseDeviceStatusStateToInt(stateRaw)?.let { normalized["state"] = it }
        }
        return normalized
    }

    /**
     * Blank or null input returns an empty string, not null. An all-zero MAC such as
     * "00:00:00:00:00:00" returns null. Otherwise the trimmed text is kept with its separators.
     */
    private fun normalizeWifiBssidForNative(bssid: String?): String? {
        val clean = bssid?.trim().orEmpty()
        if (clean.isEmpty()) return clean
        val hex = clean.replace(Regex("[^0-9A-Fa-f]"), "")
        if (hex.length == 12 && hex.all { it == '0' }) return null
        return clean
    }

    private fun parseDeviceStatusStateToInt(raw: Any): Int? {
        return when (raw) {
            is Int -> raw
            is Long -> raw.toInt()
            is Number -> raw.toInt()
            is String -> parseDeviceStatusStateString(raw)
            else -> null
        }
    }

    /**
     * A leading 0x is optional. Hex-looking text is always read as base 16, so "12" gives 18 and
     * "1003" gives 0x1003. Leading zeros are trimmed only down to 4 characters.
     */
    private fun parseDeviceStatusStateString(s: String): Int? {
        var text = s.trim().lowercase()
        if (text.isEmpty()) return null
        if (text.startsWith("0x")) text = text.drop(2)
        // Both "00103" and any zero-padded "1003" (for example "0x001003") map to 0x1003.
        if (text == "00103" || text.matches(Regex("^0+1003$"))) return 0x1003
        val isHex = text.all { it.isDigit() || it in 'a'..'f' }
        if (isHex) {
            while (text.length > 4 && text.startsWith("0")) {
                text = text.drop(1)
            }
            return text.toIntOrNull(16)
        }
        // Only text that is not hex reaches base 10, such as "-5".
        return text.toIntOrNull(10)
    }

    internal fun handleConnectSuccess(
        bleMaster: BleMaster,
        manager: BleCmdManager,
        listener: StateListener,
        promise: Promise,
        requestBindResult: Map<String, Any?>? = null,
    ) {
        Log.i(TAG, "处理连接成功")
        // The connecting flag is cleared first, so a new connect attempt is not blocked by this
        // one.
        synchronized(this) {
            isConnecting = false
            connectAttemptStartedAtMs = 0L
            Log.i(TAG, "设置isConnecting=false")
        }
        // The listener is removed so later state changes don't reach this attempt's handler.
        bleMaster.removeStateListener(listener)
        Log.i(TAG, "已移除状态监听器")
        // This is assigned before any event is sent, so JS handlers reacting to the events find
        // the manager set.
        bleCmdManager = manager
        Log.i(TAG, "设置bleCmdManager")

        // 发送连接状态事件到JavaScript
        Log.i(TAG, "发送DeviceDidChangeStatus事件")
        sendEvent("DeviceDidChangeStatus", Arguments.createMap())

        // Each call builds its own map, so the event and the promise never share one instance.
        sendEvent("BluetoothConnected", createConnectSuccessResultMap(requestBindResult))
        compatLog("connect success connected=true requestBindResult=${requestBindResult ?: "N/A"}")

        // 通知 JavaScript 连接成功
        Log.i(TAG, "连接成功，resolve promise")
        promise.resolve(createConnectSuccessResultMap(requestBindResult))
    }

}
