package com.fenrobex.point.app

import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.ReturnCode
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.BleMasterManager
import com.rallero.ble.WifiConnector
import com.rallero.ble.core.master.BleMaster
import java.io.File
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

@ReactModule(name = "RecPointModule")
open class RecPointModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    @Volatile
    private var connectAttemptStartedAtMs = 0L

    @Volatile
    internal var isConnecting = false

    @Volatile
    internal var isEnableWiFiModeInProgress = false

    internal var wifiConnector: WifiConnector? = null

    internal var wifiNetworkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Keyed by peripheralUUID, added in onAdded and removed in onRemoved.
     */
    private val connectedDevices: MutableSet<String> = LinkedHashSet()

    /**
     * One MasterHooks per peripheralUUID; onAdded replaces any earlier entry for the same UUID.
     */
    private val hooks: MutableMap<String, MasterHooks> = LinkedHashMap()

    private val CONNECT_ESTABLISH_TIMEOUT_MS: Long

    private val DEVICE_START_RECORD_SKIP_BLE_SYNC_GRACE_MS: Long

    internal val mainHandler: Handler

    private val transcodeExecutor: ExecutorService

    private fun decodeBleRtasrRawMp3ToMonoPcm(sessionId: Int, rawFile: File?): ByteArray? {
        if (rawFile == null || !rawFile.exists() || rawFile.length() <= 0L) {
            Log.w("RecPointModule", "[streamFileToRTASR] raw MP3 不存在或为空，无法转 PCM sessionId=$sessionId")
            return null
        }

        val dir = rawFile.parentFile ?: return null
        val pcmOut = File(dir, "rtasr_decode_$sessionId.pcm")
        // Any leftover file is removed first, so the exists/length check after the run reflects
        // only this run's output.
        if (pcmOut.exists()) {
            pcmOut.delete()
        }

        val inPath = escapeFfmpegArg(rawFile.absolutePath)
        val outPath = escapeFfmpegArg(pcmOut.absolutePath)
        // -i：原始音频（BLE 接收的 raw MP3）；输出：s16le 单声道、16kHz、不写容器头
        val cmd = "-y -threads 0 -i \"$inPath\" -f s16le -acodec pcm_s16le -ac 1 -ar 16000 \"$outPath\""

        // Blocks the calling thread until FFmpeg finishes on transcodeExecutor. A failure inside
        // the task surfaces from get() as an ExecutionException, which this method does not catch.
        val session = transcodeExecutor.submit<FFmpegSession> { FFmpegKit.execute(cmd) }.get()
        val returnCode = session.returnCode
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
                // The temporary PCM file is deleted whether or not reading it succeeded; only the
                // returned bytes are kept.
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
        // Backslashes are escaped before quotes. In the other order the backslash added for a
        // quote would itself be doubled. For example, a"b becomes a\"b.
        return path.replace("\\", "\\\\").replace("\"", "\\\"")
    }

    private fun deleteReceivedAudioForSessionBeforeSync(dir: File, sessionId: Int, sourceTag: String) {
        try {
            val oggPattern = Regex(".*_${sessionId}\\.(opus|ogg|mp3)$", RegexOption.IGNORE_CASE)
            // This pattern also covers every name the first pattern matches, so any file ending in
            // _<sessionId>.<ext> is deleted. With sessionId 2, rec_2.wav matches but rec_12.mp3
            // does not.
            val anyExtPattern = Regex(".*_${sessionId}\\.[^.]+$", RegexOption.IGNORE_CASE)
            // listFiles() returns null for a missing or unreadable directory, in which case
            // nothing is deleted.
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

    /**
     * Input is interleaved 16-bit little-endian L/R, 4 bytes per frame. Trailing bytes that do not
     * fill a frame are dropped. Input shorter than 4 bytes is returned unchanged, not downmixed.
     */
    private fun downmixStereoPcm16LeToMono(data: ByteArray): ByteArray {
        if (data.size < 4) return data
        val frameCount = data.size / 4
        if (frameCount <= 0) return data
        val out = ByteArray(frameCount * 2)
        var i = 0
        var o = 0
        repeat(frameCount) {
            // The high byte keeps its sign from Byte.toInt(), and the low byte is masked to
            // 0..255.
            val l = ((data[i + 1].toInt() shl 8) or (data[i].toInt() and 0xFF)).toShort()
            val r = ((data[i + 3].toInt() shl 8) or (data[i + 2].toInt() and 0xFF)).toShort()
            // The sum is computed in Int, so it cannot overflow, and the average always fits a
            // Short. For example, l=1000 and r=-2000 give -500, written as bytes 0x0C 0xFE.
            // Division truncates toward zero, so (1 + -2)/2 = 0.
            val m = ((l + r) / 2).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toInt()
            out[o] = (m and 0xFF).toByte()
            out[o + 1] = ((m shr 8) and 0xFF).toByte()
            i += 4
            o += 2
        }
        return out
    }

    private fun disableWiFiBody(module: RecPointModule) {
        try {
            val wifiConnector = module.wifiConnector
            if (wifiConnector != null) {
                Log.i("RecPointModule", "开始断开WiFi连接, wifiNetworkCallback=${if (module.wifiNetworkCallback != null) "存在" else "null"}")
                // 使用WifiConnector来断开WiFi连接
                val disconnectCallback = DisableWiFiCallback()
                wifiConnector.disconnectWifi(disconnectCallback)
                Log.i("RecPointModule", "WiFi连接断开完成")
            } else {
                Log.w("RecPointModule", "wifiConnector为null，跳过断开WiFi连接")
            }
        } catch (e: IllegalArgumentException) {
            // An unregistered-callback error is treated as already disconnected and only warned
            // about. Other argument errors are logged as errors.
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
        module.cleanupAfterDisableWiFi(promise)
    }

    private fun resetStuckEnableWiFiMode(module: RecPointModule) {
        // Only acts while the flag is still set, so a finished run is left untouched.
        if (module.isEnableWiFiModeInProgress) {
            Log.w("RecPointModule", "enableWiFiMode: 超时 10s，自动重置 isEnableWiFiModeInProgress")
            module.isEnableWiFiModeInProgress = false
        }
    }

    private fun setWifiModeWithResult(
        bleCmdManager: BleCmdManager,
        module: RecPointModule,
        timeoutRunnable: Runnable,
        promise: Promise,
        macAddress: String
    ) {
        Log.d("RecPointModule", "enableWiFiMode: 调用 setWifiMode")
        bleCmdManager.setWifiMode(module.EnableWiFiModeResultCallback(module, timeoutRunnable, macAddress, promise))
    }

    private fun executeActualConnect(peripheralUUID: String, promise: Promise) {
        try {
            Log.i("RecPointModule", "执行实际连接: peripheralUUID=$peripheralUUID")

            // 获取或创建 BleMaster：先 retain 目标设备，再清理其他设备
            val bleMaster = BleMasterManager.getInstance().retainAndClearOthers(peripheralUUID)
            if (bleMaster == null) {
                Log.e("RecPointModule", "无法创建连接管理器: peripheralUUID=$peripheralUUID")
                // Every exit that gives up on connecting clears isConnecting and
                // connectAttemptStartedAtMs under the module monitor. The same pair is reset on
                // timeout and on exception.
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
                    connectedDevices.add(peripheralUUID)

                    val newHooks = MasterHooks()
                    newHooks.startRecordListener = createStartRecordListener(peripheralUUID)
                    newHooks.stopRecordListener = createStopRecordListener(peripheralUUID)
                    newHooks.uDiskModeListener = createUDiskModeListener(peripheralUUID)
                    // Hooks are stored before the listeners are attached, so onRemoved can find
                    // and detach exactly these listener instances.
                    hooks[peripheralUUID] = newHooks

                    // 设备开始录音后跳过 BLE 同步的截止时间
                    newHooks.skipRecordingBleSyncDeadlineMs =
                        System.currentTimeMillis() + DEVICE_START_RECORD_SKIP_BLE_SYNC_GRACE_MS

                    newHooks.startRecordListener?.let { bleMaster.addFrameListener(it) }
                    newHooks.stopRecordListener?.let { bleMaster.addFrameListener(it) }
                    newHooks.uDiskModeListener?.let { bleMaster.addFrameListener(it) }

                    try {
                        // A null state throws here and is only logged; the listener setup above
                        // has already happened.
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
                    val oldHooks = hooks.remove(peripheralUUID)
                    // Without stored hooks this returns before touching connectedDevices. That
                    // makes the forced onRemoved below harmless on a first connect.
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
            bleMasterListener.onRemoved(peripheralUUID, bleMaster)
            // onRemoved runs immediately but onAdded only after 1000 ms on mainHandler. For that
            // second no start/stop/U-disk frame listeners are attached.
            mainHandler.postDelayed({
                Log.i("RecPointModule", "延迟1秒后调用 BleMasterListener.onAdded")
                bleMasterListener.onAdded(peripheralUUID, bleMaster)
            }, 1000) // 延迟1秒调用 onAdded

            val isConnectedToDevice = AtomicBoolean(false)
            // 防止连接流程被多次结束（多次 resolve 或 reject）
            val connectFlowCompleted = AtomicBoolean(false)
            // The timeout runnable captures statusListener, and the listener needs the runnable.
            // The listener therefore gets a supplier that reads this lateinit only after it has
            // been assigned below.
            lateinit var connectTimeoutRunnable: Runnable
            val statusListener = ConnectAndBindStateListener(peripheralUUID, this, connectFlowCompleted, { connectTimeoutRunnable }, bleMaster, promise, isConnectedToDevice)

            // 建链超时处理
            connectTimeoutRunnable = Runnable {
                // 使用 compareAndSet 防止重复执行 reject
                if (!connectFlowCompleted.compareAndSet(false, true)) return@Runnable
                Log.w("RecPointModule", "连接建链超时（${CONNECT_ESTABLISH_TIMEOUT_MS}ms），主动释放连接锁")
                // 先释放连接锁
                synchronized(this@RecPointModule) {
                    isConnecting = false
                    connectAttemptStartedAtMs = 0L
                }
                // 发送连接超时事件
                sendBluetoothConnectionFailed(peripheralUUID, "CONNECT_TIMEOUT")
                try {
                    // Detaching the listener stops later state changes from reaching a flow that
                    // has already been rejected.
                    bleMaster.removeStateListener(statusListener)
                } catch (e: Exception) {
                    // 移除监听器失败时忽略
                }
                promise.reject("E_CONNECTION_TIMEOUT", "连接设备超时，请重试")
            }

            // 注册统一监听器
            Log.i("RecPointModule", "添加统一连接/绑定状态监听器到 BleMaster（CONFIG_SUCCESS 内执行 requestBind → bindConfirm）")
            // The listener is attached before the timeout is armed and before the current state is
            // read, so no state change between those steps is missed.
            bleMaster.addStateListener(statusListener)

            // 建链阶段总超时
            mainHandler.postDelayed(connectTimeoutRunnable, CONNECT_ESTABLISH_TIMEOUT_MS)

            // 获取当前状态并发送事件
            try {
                val currentState = bleMaster.getCurrentState()!!
                sendBluetoothStateChanged(peripheralUUID, currentState)
                sendState(peripheralUUID, currentState)
            } catch (e: Exception) {
                Log.w("RecPointModule", "注册监听器后获取当前状态失败: ${e.message}", e)
            }
        } catch (e: Exception) {
            Log.e("RecPointModule", "执行实际连接异常: ${e.message}", e)
            synchronized(this@RecPointModule) {
                isConnecting = false
                connectAttemptStartedAtMs = 0L
            }
            promise.reject("E_CONNECT_EXCEPTION", e.message)
        }
    }
}
