/*
 * Bridges a React Native app to the SparkChain SDK's recorded-file transcription (RAASR),
 * real-time transcription (RTASR), large-model chat (LLM), text translation (ITS) and online
 * speech synthesis (OnlineTTS). Most bridge methods queue their work on one single-thread
 * executor, so SDK calls and the flags and instance fields they touch are handled one at a time in
 * call order. Most of those methods settle their promise with 0 or a coded rejection. Results that
 * arrive later, from SDK callbacks, the media player or the microphone capture thread, reach
 * JavaScript only as device events such as RTASRResult, LLMResult, ITSResult and
 * OnlineTTSStateChanged. initSDK must succeed before any feature init, and methods that need a
 * feature instance reject while that feature's init has not run.
 */
package com.fenrobex.point.app

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.util.Log
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.iflytek.sparkchain.core.LLM
import com.iflytek.sparkchain.core.LLMCallbacks
import com.iflytek.sparkchain.core.LLMConfig
import com.iflytek.sparkchain.core.LLMError
import com.iflytek.sparkchain.core.LLMEvent
import com.iflytek.sparkchain.core.LLMFactory
import com.iflytek.sparkchain.core.LLMResult
import com.iflytek.sparkchain.core.Memory
import com.iflytek.sparkchain.core.SparkChain
import com.iflytek.sparkchain.core.SparkChainConfig
import com.iflytek.sparkchain.core.its.ITS
import com.iflytek.sparkchain.core.its.ITSCallbacks
import com.iflytek.sparkchain.core.its.TransType
import com.iflytek.sparkchain.core.raasr.RAASR
import com.iflytek.sparkchain.core.raasr.RAASRCallbacks
import com.iflytek.sparkchain.core.rtasr.RTASR
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks
import com.iflytek.sparkchain.core.tts.OnlineTTS
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Base64
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SparkChainModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        @Volatile
        private var instance: SparkChainModule? = null

        val activeInstance: SparkChainModule?
            get() = instance

        fun registerInstance(module: SparkChainModule) {
            instance = module
        }

        fun unregisterInstance() {
            instance = null
        }

        private const val TAG = "SparkChainModule"
    }
    // LLM 流式状态：LLM.arun 异步调用成功后为 true
    @Volatile
    private var isLLMStreaming = false

    // RTASR 运行状态：start 成功后为 true，stop 后为 false
    @Volatile
    private var isRTASRRunning = false

    // ITS 运行状态：异步翻译（its.arun）调用后为 true，onResult/onError 回调后为 false
    @Volatile
    private var isITSRunning = false

    // 手机麦克风推流状态
    @Volatile
    private var isMicrophoneStreaming = false

    /**
     * Set to true once playOnlineTTS has a synthesis request in flight, and back to false by
     * stopOnlineTTSInternal.
     */
    @Volatile
    private var isOnlineTTSRunning = false

    @Volatile
    private var microphoneAudioRecord: AudioRecord? = null

    /**
     * Only a reference to the capture thread. stopMicrophoneStreamingInternal clears it without
     * joining, so the thread exits on its own at its next loop check.
     */
    private var microphoneStreamThread: Thread? = null

    // 初始化状态：标记SparkChain SDK是否已完成全局初始化
    private var isInitialized = false

    // RAASR实例：用于录音文件转写功能
    private var mRAASR: RAASR? = null

    // RTASR实例：用于实时语音转写功能
    private var mRTASR: RTASR? = null

    /**
     * Created by initLLM and dropped by destroyLLM. While it is null, every LLM method except
     * destroyLLM rejects with E_LLM_NOT_INIT.
     */
    private var mLLM: LLM? = null

    // Online TTS 实例：用于合成文本并自动播放音频
    private var mOnlineTTS: OnlineTTS? = null

    /**
     * A fresh, empty stream is created for each playOnlineTTS request and set back to null by
     * stopOnlineTTSInternal. It is internal rather than private, so other code in the same module
     * can reach it.
     */
    internal var onlineTTSBuffer: ByteArrayOutputStream? = null

    /**
     * A temp file in the app cache, created for each synthesis request. stopOnlineTTSInternal
     * deletes it and clears this field.
     */
    internal var onlineTTSFile: File? = null

    // The callbacks' own temp file goes here; RN keeps reactApplicationContext protected
    internal val cacheDir: File get() = reactApplicationContext.cacheDir

    /**
     * At most one player is kept. playOnlineTTSFile releases the old one before it creates the
     * next, and stopOnlineTTSInternal stops and releases it.
     */
    private var onlineTTSPlayer: MediaPlayer? = null

    /**
     * The trimmed text of the request in flight, or null once stopOnlineTTSInternal has run.
     */
    internal var onlineTTSCurrentText: String? = null

    // ITS翻译实例：用于文本翻译功能（异步回调）
    private var mITS: ITS? = null

    /**
     * Written by the executor's thread factory, so runOnSparkSdkThreadBlocking can tell when it is
     * already on the worker and must run inline rather than wait on itself.
     */
    @Volatile
    private var sparkSdkWorkerThread: Thread? = null

    /**
     * Every queued task runs on this one thread in submission order. A long task, such as a
     * synchronous llmRun, therefore delays everything behind it, including the microphone chunk
     * writes that block on this thread.
     */
    private val sparkSdkExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "SparkChainSdkWorker").apply {
            // A daemon thread does not keep the JVM alive when only daemon threads remain.
            isDaemon = true
            // The factory runs when the executor creates its worker, on the first queued task.
            // Recording the thread here is what lets the blocking helper detect re-entry.
            sparkSdkWorkerThread = this
        }
    }

    override fun getName() = "SparkChainModule"

    init {
        // Registers at construction. invalidate clears the registration only if no newer module
        // has replaced it in the meantime.
        registerInstance(this)
    }

    /**
     * Turns each RAASR callback into a flat map and emits it as RAASRResult or RAASRError. The
     * numeric fields are copied as they are.
     */
    private val raasrCallbacks = object : RAASRCallbacks {
        override fun onResult(result: RAASR.RaAsrResult, usrTag: Any?) {
            Log.d("SparkChain", "RAASR转写结果: status=${result.status}, orderId=${result.orderId}")
            val params = WritableNativeMap().apply {
                putInt("status", result.status)
                putString("orderResult", result.orderResult)
                putString("orderId", result.orderId)
                putDouble("originalDuration", result.originalDuration)
                putDouble("realDuration", result.realDuration)
                putInt("taskEstimateTime", result.taskEstimateTime)
                // Each transcription segment becomes one map of segId, dst, bg and ed. The
                // transResult key is left out when the SDK gives null, so JavaScript must treat it
                // as optional.
                result.transResult?.also {
                    val arr = WritableNativeArray()
                    it.forEach { item ->
                        val arrItem = WritableNativeMap().apply {
                            putString("segId", item.segId)
                            putString("dst", item.dst)
                            putInt("bg", item.bg)
                            putInt("ed", item.ed)
                        }
                        arr.pushMap(arrItem)
                    }
                    putArray("transResult", arr)
                }
            }
            sendEvent("RAASRResult", params)
        }

        override fun onError(error: RAASR.RaAsrError, usrTag: Any?) {
            // errMsg goes through previewForLog here, so the log shows at most 100 characters and
            // the length, while the event still carries the full message.
            Log.e("SparkChain", "RAASR转写错误: code=${error.code}, msg=${previewForLog(error.errMsg)}, orderId=${error.orderId}")
            val params = WritableNativeMap().apply {
                putInt("code", error.code)
                putString("errMsg", error.errMsg)
                putString("orderId", error.orderId)
            }
            sendEvent("RAASRError", params)
        }
    }    // ==================== 回调机制 START ====================    // RTASR回调：实时语音转写结果监听 通过事件系统监听RTASR转写结果
    /**
     * Forwards real-time transcription results and errors as RTASRResult and RTASRError events.
     * Every nullable string is turned into "" before it goes into the map.
     */
    private val rtasrCallbacks = object : RTASRCallbacks {
        override fun onResult(result: RTASR.RtAsrResult, usrTag: Any?) {
            // A usrTag that is null or not a String gives an empty sessionId, and the sessionId
            // key is then left out of the event instead of being sent blank.
            val sessionId = (usrTag as? String).orEmpty()
            val transStatus = result.transResult?.status
            val transSrc = result.transResult?.src.orEmpty()
            val transDst = result.transResult?.dst.orEmpty()
            val params = WritableNativeMap().apply {
                putInt("status", result.status)
                putString("sid", result.sid.orEmpty())
                putString("data", result.data.orEmpty())
                putString("raw", result.rawResult.orEmpty())
                putString("ostContextId", result.ostContextId.orEmpty())
                // The nested transResult map exists only when the SDK supplies one. Its status,
                // src and dst are copied with nulls turned into "".
                result.transResult?.also {
                    val transMap = WritableNativeMap().apply {
                        putInt("status", it.status)
                        putString("src", it.src.orEmpty())
                        putString("dst", it.dst.orEmpty())
                    }
                    putMap("transResult", transMap)
                }
                if (sessionId.isNotBlank()) {
                    putString("sessionId", sessionId)
                }
            }
            Log.i(
                TAG,
                "[RTASRCallback] onResult usrTag=${previewForLog(usrTag?.toString())} sessionId=$sessionId status=${result.status} " +
                    "sid=${result.sid.orEmpty()} data=${previewForLog(result.data)} raw=${previewForLog(result.rawResult)} " +
                    "ostContextId=${result.ostContextId.orEmpty()} transStatus=${transStatus ?: "null"} transSrc=${previewForLog(transSrc)} " +
                    "transDst=${previewForLog(transDst)}"
            )
            sendEvent("RTASRResult", params)
        }

        // Error events use the same sessionId rule as results, so JavaScript can match an error to
        // the session that started it.
        override fun onError(error: RTASR.RtAsrError, usrTag: Any?) {
            val sessionId = (usrTag as? String).orEmpty()
            val params = WritableNativeMap().apply {
                putInt("code", error.code)
                putString("errMsg", error.errMsg.orEmpty())
                putString("sid", error.sid.orEmpty())
                putString("ostContextId", error.ostContextId.orEmpty())
                if (sessionId.isNotBlank()) {
                    putString("sessionId", sessionId)
                }
            }
            Log.e(
                TAG,
                "[RTASRCallback] onError usrTag=${previewForLog(usrTag?.toString())} sessionId=$sessionId code=${error.code} sid=${error.sid.orEmpty()} msg=${previewForLog(error.errMsg)} ostContextId=${error.ostContextId.orEmpty()}"
            )
            sendEvent("RTASRError", params)
        }
    }

    // LLM回调：大模型调用结果和事件监听 通过事件系统监听大模型调用结果和事件
    private val llmCallbacks = object : LLMCallbacks {
        // Each LLM callback becomes one event, and usrContext is added only when it is a String.
        // Only the result and error paths change isLLMStreaming.
        override fun onLLMResult(result: LLMResult?, usrContext: Any?) {
            Log.d(
                TAG,
                "[LLMCallback] onResult status=${result?.status} role=${result?.role} contentLength=${result?.content?.length ?: 0}"
            )
            // A null result is only logged. No event is sent and the streaming flag is left as it
            // is.
            if (result == null) {
                return
            }
            val params = WritableNativeMap().apply {
                putString("content", result.content.orEmpty())
                putInt("status", result.status)
                putString("role", result.role.orEmpty())
                putString("sid", result.sid.orEmpty())
                putString("raw", result.raw.orEmpty())
                putInt("completionTokens", result.completionTokens)
                putInt("promptTokens", result.promptTokens)
                putInt("totalTokens", result.totalTokens)
                (usrContext as? String)?.let { putString("usrContext", it) }
            }
            // status == 2 表示流式结束
            if (result.status == 2) {
                // Only a chunk with status 2 clears the flag. Chunks with any other status leave
                // isLLMStreaming true.
                isLLMStreaming = false
            }
            sendEvent("LLMResult", params)
        }

        // A non-null error ends streaming and emits LLMError. A null error is only logged.
        override fun onLLMError(error: LLMError?, usrContext: Any?) {
            Log.e(
                TAG,
                "[LLMCallback] onError code=${error?.errCode} errMsg=${previewForLog(error?.errMsg)}"
            )
            error?.also {
                val params = WritableNativeMap().apply {
                    putInt("errCode", it.errCode)
                    putString("errMsg", it.errMsg.orEmpty())
                    putString("sid", it.sid.orEmpty())
                    (usrContext as? String)?.let { putString("usrContext", it) }
                }
                isLLMStreaming = false
                sendEvent("LLMError", params)
            }
        }

        // Events are forwarded as LLMEvent and never touch the streaming flag.
        override fun onLLMEvent(event: LLMEvent?, usrContext: Any?) {
            Log.i(
                TAG,
                "[LLMCallback] onEvent eventID=${event?.eventID} eventMsg=${previewForLog(event?.eventMsg)}"
            )
            event?.also {
                val params = WritableNativeMap().apply {
                    putInt("eventID", it.eventID)
                    putString("eventMsg", it.eventMsg.orEmpty())
                    putString("sid", it.sid.orEmpty())
                    (usrContext as? String)?.let { putString("usrContext", it) }
                }
                sendEvent("LLMEvent", params)
            }
        }
    }

    // ITS回调：翻译结果和事件监听 通过事件系统监听翻译结果和事件
    private val itsCallbacks = object : ITSCallbacks {
        // Builds the ITSResult event, with usrTag sent under the key userTag. A null result is
        // only logged, and isITSRunning then stays true.
        override fun onResult(result: ITS.ITSResult?, usrTag: Any?) {
            Log.d(
                TAG,
                "[ITSCallback] onResult status=${result?.status} from=${result?.from} to=${result?.to} srcLength=${result?.transResult?.src?.length ?: 0} dstLength=${result?.transResult?.dst?.length ?: 0}"
            )
            if (result == null) {
                return
            }
            val params = WritableNativeMap().apply {
                putInt("status", result.status)
                putString("sid", result.sid.orEmpty())
                putString("from", result.from.orEmpty())
                putString("to", result.to.orEmpty())
                result.transResult?.also {
                    val transMap = WritableNativeMap().apply {
                        putString("src", it.src.orEmpty())
                        putString("dst", it.dst.orEmpty())
                    }
                    putMap("transResult", transMap)
                }
                (usrTag as? String)?.let { putString("userTag", it) }
            }
            // 重置运行状态
            isITSRunning = false
            sendEvent("ITSResult", params)
        }

        // Like onResult, a null error is only logged and leaves isITSRunning as it was. Otherwise
        // the flag is cleared and ITSError is sent.
        override fun onError(error: ITS.ITSError?, usrTag: Any?) {
            Log.e(
                TAG,
                "[ITSCallback] onError code=${error?.code} errMsg=${previewForLog(error?.errMsg)}"
            )
            error?.also {
                val params = WritableNativeMap().apply {
                    putInt("code", it.code)
                    putString("errMsg", it.errMsg.orEmpty())
                    putString("sid", it.sid.orEmpty())
                    (usrTag as? String)?.let { putString("userTag", it) }
                }
                // 重置运行状态
                isITSRunning = false
                sendEvent("ITSError", params)
            }
        }
    }

    /**
     * Emits OnlineTTSStateChanged with a state string plus extra fields. Only String, Int, Double,
     * Float, Long and Boolean values are copied; any other value, null included, is dropped
     * without notice.
     */
    internal fun emitOnlineTTSState(state: String, extra: Map<String, Any?> = emptyMap()) {
        val params = WritableNativeMap().apply {
            putString("state", state)
            // Float and Long both become doubles. So "code" to 100 arrives as an int, 100L would
            // arrive as 100.0, and "text" to null leaves the text key out altogether.
            extra.forEach { (key, value) ->
                when (value) {
                    is String -> putString(key, value)
                    is Int -> putInt(key, value)
                    is Double -> putDouble(key, value)
                    is Float -> putDouble(key, value.toDouble())
                    is Long -> putDouble(key, value.toDouble())
                    is Boolean -> putBoolean(key, value)
                }
            }
        }
        sendEvent("OnlineTTSStateChanged", params)
    }

    // 播放合成好的音频文件，播放结束或出错后释放在线语音合成资源
    @Throws(IOException::class)
    internal fun playOnlineTTSFile(file: File, text: String?, sessionId: String?) {
        // Any earlier player is released first, and a failure to release it is ignored so a new
        // playback can still start.
        try {
            onlineTTSPlayer?.release()
        } catch (_: Exception) {
        }
        val player = MediaPlayer()
        player.setDataSource(file.absolutePath)
        // When playback completes, the "completed" state is emitted and stopOnlineTTSInternal then
        // releases this player and deletes the audio file.
        player.setOnCompletionListener {
            emitOnlineTTSState("completed", mapOf(
                "text" to text,
                "sessionId" to (sessionId ?: ""),
                "filePath" to file.absolutePath
            ))
            stopOnlineTTSInternal()
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener, and "error" is the only state emitted for that failure.
        player.setOnErrorListener { _, what, extra ->
            emitOnlineTTSState("error", mapOf(
                "text" to text,
                "sessionId" to (sessionId ?: ""),
                "code" to what,
                "message" to "MediaPlayer error extra=$extra"
            ))
            stopOnlineTTSInternal()
            true
        }
        // prepare() is synchronous. If it or start() throws, the new player is released and the
        // exception goes on to the caller, with onlineTTSPlayer still null.
        try {
            player.prepare()
            player.start()
        } catch (e: Exception) {
            player.release()
            throw e
        }
        // The player is stored only after start() succeeds, and "playing" is emitted only then.
        onlineTTSPlayer = player
        emitOnlineTTSState("playing", mapOf(
            "text" to text,
            "sessionId" to (sessionId ?: ""),
            "filePath" to file.absolutePath
        ))
    }

    /**
     * Applies the credentials and optional settings once, on the SDK worker. Once initialization
     * has succeeded, later calls resolve 0 without applying any new arguments until unInitSDK
     * clears the flag.
     */
    @ReactMethod
    fun initSDK(appId: String, apiKey: String, apiSecret: String, uuid: String, workDir: String?, logLevel: Int?, logPath: String?, promise: Promise) {
        runOnSparkSdkThread {
            try {
                // Only the masked forms of the key and secret are logged. For example, a
                // 16-character key shows its first and last four characters around "***".
                val maskedApiKey = maskSensitive(apiKey)
                val maskedApiSecret = maskSensitive(apiSecret)
                val workDirLog = workDir ?: ""
                Log.i(
                    TAG,
                    "[initSDK] entered appId=$appId apiKey=$maskedApiKey apiSecret=$maskedApiSecret uuid=$uuid workDir=$workDirLog logLevel=${logLevel?.toString() ?: "null"} logPath=${logPath ?: ""} isInitialized=$isInitialized"
                )
                // Only an empty appId is rejected here. apiKey and apiSecret are passed on
                // unchecked.
                if (appId.isEmpty()) {
                    promise.reject("E_INVALID_APP_ID", "App ID无效，请在讯飞开放平台获取正确的App ID")
                    return@runOnSparkSdkThread
                }
                // Already initialized: resolve 0 and log the SDK's current initCode, with no
                // second init call.
                if (isInitialized) {
                    Log.i(TAG, "[initSDK] skip because already initialized initCode=${SparkChain.getInst().initCode}")
                    promise.resolve(0)
                    return@runOnSparkSdkThread
                }
                val context = reactApplicationContext.applicationContext

                val sparkChainConfig = SparkChainConfig.builder()
                    .appID(appId)
                    .apiKey(apiKey)
                    .apiSecret(apiSecret)
                // An empty uuid means uid is never set on the builder.
                if (uuid.isNotEmpty()) {
                    sparkChainConfig.uid(uuid)
                }
                // A null workDir defaults to a "sparkchain" folder under the app's external files
                // directory.
                val resolvedWorkDir = workDir ?: File(context.getExternalFilesDir(null), "sparkchain").absolutePath
                val workDirFile = File(resolvedWorkDir)
                // The result of mkdirs is not checked. The canWrite test below is what rejects a
                // folder that could not be created or is read-only.
                if (!workDirFile.exists()) {
                    workDirFile.mkdirs()
                }
                if (!workDirFile.canWrite()) {
                    Log.e(TAG, "[initSDK] workDir not writable resolvedWorkDir=$resolvedWorkDir")
                    promise.reject("E_WORKDIR_PERMISSION", "工作目录无写权限: $resolvedWorkDir")
                    return@runOnSparkSdkThread
                }
                sparkChainConfig.workDir(resolvedWorkDir)
                // logLevel and logPath reach the builder only when JavaScript passes them. A null
                // value leaves the SDK's default in place.
                logLevel?.let { sparkChainConfig.logLevel(it) }
                logPath?.let { sparkChainConfig.logPath(it) }

                val resolvedMaskedApiKey = maskSensitive(apiKey)
                val resolvedMaskedApiSecret = maskSensitive(apiSecret)
                val workDirExists = workDirFile.exists()
                val workDirCanRead = workDirFile.canRead()
                val workDirCanWrite = workDirFile.canWrite()
                Log.i(
                    TAG,
                    "[initSDK] resolved appId=$appId apiKey=$resolvedMaskedApiKey apiSecret=$resolvedMaskedApiSecret uuid=$uuid resolvedWorkDir=$resolvedWorkDir exists=$workDirExists canRead=$workDirCanRead canWrite=$workDirCanWrite logLevel=${logLevel?.toString() ?: "null"} logPath=${logPath ?: ""}"
                )

                // 通过SparkChain对象进行SDK初始化
                val ret = SparkChain.getInst().init(context, sparkChainConfig)
                // initCode and the folder listing are read only for the log line after init.
                val initCode = SparkChain.getInst().initCode
                val entries = workDirFile.list()?.joinToString(",") ?: ""
                Log.i(
                    TAG,
                    "[initSDK] sparkchain.init ret=$ret initCode=$initCode resolvedWorkDir=$resolvedWorkDir entries=$entries"
                )
                // Only a return of 0 sets isInitialized. Any other code leaves the flag false, so
                // initSDK can be called again.
                if (ret == 0) {
                    // 初始化成功，标记为已初始化
                    isInitialized = true
                    promise.resolve(0)
                } else {
                    // 提供详细的错误信息
                    val errorMsg = when (ret) {
                        // Known return codes get a specific message. Any other code falls to the
                        // else branch, which puts the raw number into the message.
                        18705 -> "应用 ApiKey & ApiSecret 校验失败，请检查配置"
                        18007 -> "授权应用不匹配（apiKey、apiSecret），请核对配置"
                        18005 -> "授权已过期，请检查授权期限"
                        18400 -> "工作目录无写权限，请确保工作路径有读写权限"
                        18401 -> "设备指纹获取失败，设备未知"
                        18402 -> "文件打开失败，请检查日志路径是否存在以及是否有读权限"
                        18403 -> "内存分配失败"
                        18404 -> "设备指纹比较失败，请联系技术支持"
                        18405 -> "设备指纹验证失败，可能是授权问题，请检查 appId、apiKey、apiSecret 是否正确"
                        18702 -> "网关检查不过，请检查设备时间是否正确，以及 apiKey、apiSecret 是否正确"
                        10105 -> "实时语音转写服务未开通，请在讯飞开放平台开通相应服务"
                        10106 -> "实时语音转写服务已到期，请续费后使用"
                        10107 -> "实时语音转写服务调用量超限，请升级套餐"
                        10108 -> "实时语音转写服务并发数超限，请升级套餐"
                        else -> "SDK初始化失败，错误码: $ret，请参考讯飞官方文档查看详细错误说明"
                    }
                    // Casting null to Throwable? picks the reject overload that takes a Throwable.
                    promise.reject("E_INIT_FAILED", errorMsg, null as Throwable?)
                }
            } catch (e: Exception) {
                Log.e(TAG, "[initSDK] exception message=${e.message}", e)
                promise.reject("E_INIT_FAILED", "SDK初始化异常: ${e.message}", e)
            }
        }
    }

    /**
     * Tears down in this order: a running RTASR session is stopped immediately, then the SDK is
     * uninitialized, then RAASR and RTASR are stopped and dropped and online TTS is ended. mLLM
     * and mITS are left as they are.
     */
    @ReactMethod
    fun unInitSDK(promise: Promise) {
        runOnSparkSdkThread {
            try {
                if (isInitialized) {
                    // Clearing isRTASRRunning also ends any microphone capture loop, because that
                    // loop checks this flag on every pass.
                    if (isRTASRRunning) {
                        try {
                            mRTASR?.stop(true)
                        } catch (_: Exception) {
                        }
                        isRTASRRunning = false
                    }

                    SparkChain.getInst().unInit()
                    isInitialized = false

                    // RAASR stop is called after unInit. An exception from it skips the remaining
                    // lines and rejects with E_UNINIT_FAILED, with isInitialized already false.
                    mRAASR?.stop()
                    mRAASR = null
                    mRTASR = null
                    stopOnlineTTSInternal()
                }
                // When the SDK was never initialized, this resolves 0 without doing anything.
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_UNINIT_FAILED", "SDK逆初始化失败: ${e.message}", e)
            }
        }
    }

    /**
     * Reads the flag on the calling thread without queueing, so it can answer false while an
     * initSDK call is still waiting on the worker.
     */
    @ReactMethod
    fun isSDKInitialized(promise: Promise) {
        promise.resolve(isInitialized)
    }

    /**
     * Builds a new RAASR instance with the given key and registers raasrCallbacks. Any earlier
     * instance is replaced without being stopped.
     */
    @ReactMethod
    fun initRAASR(raAsrApiKey: String, promise: Promise) {
        runOnSparkSdkThread {
            try {
                if (!isInitialized) {
                    promise.reject("E_NOT_INITIALIZED", "SDK未初始化，请先调用initSDK")
                    return@runOnSparkSdkThread
                }
                // An empty key or one beginning with "your_" is rejected before any instance is
                // created.
                if (raAsrApiKey.isEmpty() || raAsrApiKey.startsWith("your_")) {
                    promise.reject("E_INVALID_API_KEY", "录音文件转写 API Key 无效，请在讯飞开放平台的录音文件转写服务中获取正确的 API Key")
                    return@runOnSparkSdkThread
                }
                // 初始化录音文件转写的实例
                mRAASR = RAASR(raAsrApiKey)
                mRAASR?.registerCallbacks(raasrCallbacks)
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_RAASR_INIT_FAILED", "录音文件转写初始化失败: ${e.message}", e)
            }
        }
    }

    /**
     * Replaces the RTASR instance. A running session on the old instance is stopped immediately
     * first, and isRTASRRunning ends false either way.
     */
    @ReactMethod
    fun initRTASR(rtAsrApiKey: String, promise: Promise) {
        runOnSparkSdkThread {
            try {
                val maskedRTASRApiKey = maskSensitive(rtAsrApiKey)
                Log.i(
                    TAG,
                    "[initRTASR] entered rtAsrApiKey=$maskedRTASRApiKey isInitialized=$isInitialized hasInstance=${mRTASR != null} isRTASRRunning=$isRTASRRunning sdkInitCode=${SparkChain.getInst().initCode}"
                )
                if (!isInitialized) {
                    promise.reject("E_NOT_INITIALIZED", "SDK未初始化，请先调用initSDK")
                    return@runOnSparkSdkThread
                }
                if (rtAsrApiKey.isEmpty() || rtAsrApiKey.startsWith("your_")) {
                    promise.reject("E_INVALID_RTASR_API_KEY", "RTASR ApiKey 无效")
                    return@runOnSparkSdkThread
                }
                // A failure to stop the old session is ignored. The flag is still cleared, so the
                // new instance begins in the not-running state.
                if (isRTASRRunning) {
                    try {
                        mRTASR?.stop(true)
                    } catch (_: Exception) {
                    }
                    isRTASRRunning = false
                }
                // Callbacks are registered before the instance is stored, so any callback from it
                // already goes to rtasrCallbacks.
                val newRtAsr = RTASR(rtAsrApiKey).also { it.registerCallbacks(rtasrCallbacks) }
                mRTASR = newRtAsr
                Log.i(
                    TAG,
                    "[initRTASR] success rtAsrApiKey=${maskSensitive(rtAsrApiKey)} hasInstance=${mRTASR != null} isRTASRRunning=$isRTASRRunning sdkInitCode=${SparkChain.getInst().initCode}"
                )
                promise.resolve(0)
            } catch (e: Exception) {
                Log.e(TAG, "[initRTASR] exception message=${e.message}", e)
                promise.reject("E_RTASR_INIT_FAILED", "RTASR初始化失败: ${e.message}", e)
            }
        }
    }

    /**
     * Builds an LLM from optional config and memory maps, picking one of four factory overloads
     * according to which of the two could be built.
     */
    @ReactMethod
    fun initLLM(configParams: ReadableMap?, memoryParams: ReadableMap?, promise: Promise) {
        runOnSparkSdkThread {
            try {
                Log.i(
                    TAG,
                    "[initLLM] entered hasConfig=${configParams != null} hasMemory=${memoryParams != null} isInitialized=$isInitialized"
                )
                if (!isInitialized) {
                    promise.reject("E_NOT_INITIALIZED", "SDK未初始化，请先调用initSDK")
                    return@runOnSparkSdkThread
                }
                // Each key is applied only when present with the expected type. A key of the wrong
                // type, such as maxToken sent as a string, is skipped without notice. temperature
                // is read as a double and narrowed to Float.
                val llmConfig = configParams?.let {
                    val builder = LLMConfig.builder()
                    if (it.hasKey("domain") && it.getType("domain") == ReadableType.String) {
                        it.getString("domain")?.let { builder.domain(it) }
                    }
                    if (it.hasKey("url") && it.getType("url") == ReadableType.String) {
                        it.getString("url")?.let { builder.url(it) }
                    }
                    if (it.hasKey("maxToken") && it.getType("maxToken") == ReadableType.Number) {
                        builder.maxToken(it.getInt("maxToken"))
                    }
                    if (it.hasKey("temperature") && it.getType("temperature") == ReadableType.Number) {
                        builder.temperature(it.getDouble("temperature").toFloat())
                    }
                    if (it.hasKey("topK") && it.getType("topK") == ReadableType.Number) {
                        builder.topK(it.getInt("topK"))
                    }
                    if (it.hasKey("auditing") && it.getType("auditing") == ReadableType.String) {
                        it.getString("auditing")?.let { builder.auditing(it) }
                    }
                    if (it.hasKey("chatID") && it.getType("chatID") == ReadableType.String) {
                        it.getString("chatID")?.let { builder.chatID(it) }
                    }
                    if (it.hasKey("showRefLabel") && it.getType("showRefLabel") == ReadableType.Boolean) {
                        builder.showRefLabel(it.getBoolean("showRefLabel"))
                    }
                    builder
                }
                // type defaults to "window". "token" chooses token memory, and any other type
                // gives null, so no memory is used. size is read with getInt, so a missing size
                // throws and the call rejects with E_LLM_INIT_FAILED.
                val memory = memoryParams?.let {
                    val type = it.getString("type") ?: "window"
                    val size = it.getInt("size")
                    if (type == "window") Memory.windowMemory(size) else if (type == "token") Memory.tokenMemory(size) else null
                }
                // Example: a config map with no memory map uses textGeneration(llmConfig). With
                // neither map, the no-argument factory is used.
                mLLM = when {
                    llmConfig != null && memory != null -> LLMFactory.textGeneration(llmConfig, memory)
                    llmConfig != null -> LLMFactory.textGeneration(llmConfig)
                    memory != null -> LLMFactory.textGeneration(memory)
                    else -> LLMFactory.textGeneration()
                }
                mLLM?.also { it.registerLLMCallbacks(llmCallbacks) }
                Log.i(TAG, "[initLLM] success hasInstance=${mLLM != null}")
                promise.resolve(0)
            } catch (e: Exception) {
                Log.e(TAG, "[initLLM] exception message=${e.message}", e)
                promise.reject("E_LLM_INIT_FAILED", "LLM初始化失败: ${e.message}", e)
            }
        }
    }

    /**
     * Creates a translator for a fixed language pair and registers itsCallbacks. It replaces any
     * earlier translator.
     */
    @ReactMethod
    fun initITS(fromLanguage: String, toLanguage: String, transType: String, promise: Promise) {
        runOnSparkSdkThread {
            try {
                Log.i(
                    TAG,
                    "[initITS] entered fromLanguage=$fromLanguage toLanguage=$toLanguage transType=$transType isInitialized=$isInitialized"
                )
                if (!isInitialized) {
                    promise.reject("E_NOT_INITIALIZED", "SDK未初始化，请先调用initSDK")
                    return@runOnSparkSdkThread
                }
                // The type match ignores case, so "itrans" and "NiuTrans" are accepted. Any other
                // value rejects before an instance is created.
                val ttype = when (transType.uppercase()) {
                    "ITRANS" -> TransType.ITRANS
                    "NIUTRANS" -> TransType.NIUTRANS
                    else -> {
                        promise.reject("E_INVALID_TRANS_TYPE", "无效的翻译类型，支持: ITRANS, NIUTRANS")
                        return@runOnSparkSdkThread
                    }
                }
                mITS = ITS(fromLanguage, toLanguage, ttype)
                // 注册ITS异步回调
                mITS?.registerCallbacks(itsCallbacks)
                Log.i(TAG, "[initITS] success hasInstance=${mITS != null}")
                promise.resolve(0)
            } catch (e: Exception) {
                Log.e(TAG, "[initITS] exception message=${e.message}", e)
                promise.reject("E_ITS_INIT_FAILED", "ITS初始化失败: ${e.message}", e)
            }
        }
    }

    // ==================== 功能模块 START ====================
    // 录音文件转写控制
    @ReactMethod
    fun setRAASRParams(language: String?, transLanguage: String?, roleType: Int?, pd: String?, promise: Promise) {
        // A null argument leaves that setting as it is on the instance, so JavaScript can change
        // one field at a time.
        runOnSparkSdkThread {
            try {
                val instance = mRAASR ?: run {
                    promise.reject("E_RAASR_NOT_INIT", "录音文件转写未初始化")
                    return@runOnSparkSdkThread
                }
                language?.let { instance.language(it) }
                transLanguage?.let { instance.transLanguage(it) }
                roleType?.let { instance.roleType(it) }
                pd?.let { instance.pd(it) }
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_SET_RAASR_PARAMS_FAILED", "设置RAASR参数失败: ${e.message}", e)
            }
        }
    }

    /**
     * Applies each recognised key to the RTASR instance only when it has the expected JSON type.
     * String values that are blank are skipped.
     */
    @ReactMethod
    fun setRTASRParams(
        params: ReadableMap,
        promise: Promise
    ) {
        runOnSparkSdkThread {
            try {
                val instance = mRTASR ?: run {
                    promise.reject("E_RTASR_NOT_INIT", "RTASR未初始化")
                    return@runOnSparkSdkThread
                }
                // Only the settings actually applied are collected here, for the log line. The
                // promise resolves 0 even when nothing was applied.
                val appliedParams = mutableListOf<String>()
                if (params.hasKey("lang") && params.getType("lang") == ReadableType.String) {
                    params.getString("lang")?.takeIf { it.isNotBlank() }?.let {
                        instance.lang(it)
                        appliedParams += "lang=$it"
                    }
                }
                if (params.hasKey("transType") && params.getType("transType") == ReadableType.String) {
                    params.getString("transType")?.takeIf { it.isNotBlank() }?.let {
                        instance.transType(it)
                        appliedParams += "transType=$it"
                    }
                }
                if (params.hasKey("transStrategy") && params.getType("transStrategy") == ReadableType.Number) {
                    val transStrategy = params.getInt("transStrategy")
                    instance.transStrategy(transStrategy)
                    appliedParams += "transStrategy=$transStrategy"
                }
                if (params.hasKey("punc") && params.getType("punc") == ReadableType.String) {
                    params.getString("punc")?.takeIf { it.isNotBlank() }?.let {
                        instance.punc(it)
                        appliedParams += "punc=$it"
                    }
                }
                if (params.hasKey("pd") && params.getType("pd") == ReadableType.String) {
                    params.getString("pd")?.takeIf { it.isNotBlank() }?.let {
                        instance.pd(it)
                        appliedParams += "pd=$it"
                    }
                }
                if (params.hasKey("vadMdn") && params.getType("vadMdn") == ReadableType.Number) {
                    val vadMdn = params.getInt("vadMdn")
                    instance.vadMdn(vadMdn)
                    appliedParams += "vadMdn=$vadMdn"
                }
                if (params.hasKey("roleType") && params.getType("roleType") == ReadableType.Number) {
                    val roleType = params.getInt("roleType")
                    instance.roleType(roleType)
                    appliedParams += "roleType=$roleType"
                }
                if (params.hasKey("engLangType") && params.getType("engLangType") == ReadableType.Number) {
                    val engLangType = params.getInt("engLangType")
                    instance.engLangType(engLangType)
                    appliedParams += "engLangType=$engLangType"
                }
                if (params.hasKey("targetLanguage") && params.getType("targetLanguage") == ReadableType.String) {
                    params.getString("targetLanguage")?.takeIf { it.isNotBlank() }?.let {
                        instance.targetLang(it)
                        appliedParams += "targetLanguage=$it"
                    }
                }
                if (params.hasKey("ostFormat") && params.getType("ostFormat") == ReadableType.String) {
                    params.getString("ostFormat")?.takeIf { it.isNotBlank() }?.let {
                        instance.OstFormat(it)
                        appliedParams += "ostFormat=$it"
                    }
                }
                if (params.hasKey("ostEncoding") && params.getType("ostEncoding") == ReadableType.String) {
                    params.getString("ostEncoding")?.takeIf { it.isNotBlank() }?.let {
                        instance.OstEncoding(it)
                        appliedParams += "ostEncoding=$it"
                    }
                }
                if (params.hasKey("ostDomain") && params.getType("ostDomain") == ReadableType.String) {
                    params.getString("ostDomain")?.takeIf { it.isNotBlank() }?.let {
                        instance.OstDomain(it)
                        appliedParams += "ostDomain=$it"
                    }
                }
                if (params.hasKey("ostAccent") && params.getType("ostAccent") == ReadableType.String) {
                    params.getString("ostAccent")?.takeIf { it.isNotBlank() }?.let {
                        instance.OstAccent(it)
                        appliedParams += "ostAccent=$it"
                    }
                }
                if (params.hasKey("ostEos") && params.getType("ostEos") == ReadableType.Number) {
                    val ostEos = params.getInt("ostEos")
                    instance.OstEos(ostEos)
                    appliedParams += "ostEos=$ostEos"
                }
                Log.i(TAG, "[setRTASRParams] applied ${appliedParams.joinToString(", ")}")
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_RTASR_SET_PARAMS_FAILED", "设置RTASR参数失败: ${e.message}", e)
            }
        }
    }

    /**
     * A non-zero return from stop is passed back inside the rejection message.
     */
    @ReactMethod
    fun stopRAASR(promise: Promise) {
        runOnSparkSdkThread {
            try {
                val instance = mRAASR ?: run {
                    promise.reject("E_RAASR_NOT_INIT", "录音文件转写未初始化")
                    return@runOnSparkSdkThread
                }
                val ret = instance.stop()
                if (ret != 0) {
                    promise.reject("E_STOP_FAILED", "停止RAASR失败，返回码: $ret")
                    return@runOnSparkSdkThread
                }
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_STOP_EXCEPTION", "停止RAASR异常: ${e.message}", e)
            }
        }
    }

    /**
     * Checks only that the path exists, then starts an async upload tagged "UPLOAD". Resolving 0
     * means the request was accepted. The outcome arrives later as a RAASRResult or RAASRError
     * event.
     */
    @ReactMethod
    fun uploadRAASRFile(filePath: String, requestId: String, promise: Promise) {
        runOnSparkSdkThread {
            try {
                val instance = mRAASR ?: run {
                    promise.reject("E_RAASR_NOT_INIT", "录音文件转写未初始化")
                    return@runOnSparkSdkThread
                }
                val file = File(filePath)
                if (!file.exists()) {
                    promise.reject("E_FILE_NOT_EXISTS", "音频文件不存在: $filePath")
                    return@runOnSparkSdkThread
                }
                val ret = instance.uploadAsync(filePath, requestId, "UPLOAD")
                if (ret != 0) {
                    promise.reject("E_UPLOAD_FAILED", "上传音频文件失败，返回码: $ret")
                    return@runOnSparkSdkThread
                }
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_UPLOAD_EXCEPTION", "上传音频文件异常: ${e.message}", e)
            }
        }
    }

    /**
     * A non-null resultType is set on the instance before the one-time query and stays set for
     * later queries. The result arrives as an event, not in this promise.
     */
    @ReactMethod
    fun getRAASRResult(orderId: String, resultType: String?, promise: Promise) {
        runOnSparkSdkThread {
            try {
                val instance = mRAASR ?: run {
                    promise.reject("E_RAASR_NOT_INIT", "录音文件转写未初始化")
                    return@runOnSparkSdkThread
                }
                resultType?.let { instance.resultType(it) }
                val ret = instance.getResultOnceAsync(orderId, "QUERY")
                if (ret != 0) {
                    promise.reject("E_QUERY_FAILED", "查询转写结果失败，返回码: $ret")
                    return@runOnSparkSdkThread
                }
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_QUERY_EXCEPTION", "查询转写结果异常: ${e.message}", e)
            }
        }
    }

    /**
     * Rejects while mLLM is null. Otherwise the instance's clearHistory is called and the promise
     * resolves 0.
     */
    @ReactMethod
    fun clearLLMHistory(promise: Promise) {
        runOnSparkSdkThread {
            try {
                val instance = mLLM ?: run {
                    promise.reject("E_LLM_NOT_INIT", "LLM未初始化")
                    return@runOnSparkSdkThread
                }
                instance.clearHistory()
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_LLM_CLEAR_HISTORY_FAILED", "清除LLM历史失败: ${e.message}", e)
            }
        }
    }

    /**
     * Unlike the other LLM methods, this resolves 0 even when no instance exists.
     */
    @ReactMethod
    fun destroyLLM(promise: Promise) {
        runOnSparkSdkThread {
            try {
                // stop is called only while the module's flag says a stream is active. A failure
                // to stop is ignored and the reference is dropped anyway.
                if (isLLMStreaming) {
                    try {
                        mLLM?.stop()
                    } catch (_: Exception) {
                    }
                    isLLMStreaming = false
                }
                mLLM = null
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_LLM_DESTROY_FAILED", "LLM销毁失败: ${e.message}", e)
            }
        }
    }

    /**
     * Starts a streamed answer. Resolving 0 means only that the request was accepted; content
     * arrives as LLMResult events that echo usrContext.
     */
    @ReactMethod
    fun llmArun(question: String, usrContext: String?, promise: Promise) {
        runOnSparkSdkThread {
            try {
                Log.i(
                    TAG,
                    "[llmArun] entered question=${previewForLog(question)} usrContext=${previewForLog(usrContext)} hasInstance=${mLLM != null}"
                )
                val instance = mLLM ?: run {
                    promise.reject("E_LLM_NOT_INIT", "LLM未初始化")
                    return@runOnSparkSdkThread
                }
                // A null usrContext uses the one-argument arun, so later events for that request
                // carry no usrContext key.
                val ret = if (usrContext != null) instance.arun(question, usrContext) else instance.arun(question)
                Log.i(TAG, "[llmArun] llm.arun returned ret=$ret")
                if (ret != 0) {
                    promise.reject("E_LLM_ARUN_FAILED", "LLM异步调用失败，返回码: $ret")
                    return@runOnSparkSdkThread
                }
                // Set only after a zero return. The result callback clears it again on status 2,
                // and the error callback on any error.
                isLLMStreaming = true
                promise.resolve(0)
            } catch (e: Exception) {
                Log.e(TAG, "[llmArun] exception message=${e.message}", e)
                promise.reject("E_LLM_ARUN_EXCEPTION", "LLM异步调用异常: ${e.message}", e)
            }
        }
    }

    /**
     * Runs the model synchronously on the SDK worker, so every other queued task, including
     * microphone chunk writes, waits until it returns.
     */
    @ReactMethod
    fun llmRun(question: String, ttl: Int?, promise: Promise) {
        runOnSparkSdkThread {
            try {
                val instance = mLLM ?: run {
                    promise.reject("E_LLM_NOT_INIT", "LLM未初始化")
                    return@runOnSparkSdkThread
                }
                // ttl is used only when it is positive. For example, 0 or null falls back to the
                // one-argument run.
                val output = if (ttl != null && ttl > 0) instance.run(question, ttl) else instance.run(question)
                val params = WritableNativeMap().apply {
                    putString("content", output.content.orEmpty())
                    putInt("errCode", output.errCode)
                    putString("errMsg", output.errMsg.orEmpty())
                    putString("role", output.role.orEmpty())
                    putString("sid", output.sid.orEmpty())
                    putString("raw", output.raw.orEmpty())
                    putInt("completionTokens", output.completionTokens)
                    putInt("promptTokens", output.promptTokens)
                    putInt("totalTokens", output.totalTokens)
                }
                // The promise resolves with the whole output map even when errCode is non-zero.
                // JavaScript must check errCode itself.
                promise.resolve(params)
            } catch (e: Exception) {
                promise.reject("E_LLM_RUN_EXCEPTION", "LLM同步调用异常: ${e.message}", e)
            }
        }
    }

    /**
     * Stops the current LLM request and clears the streaming flag. If stop throws, the flag stays
     * set and the promise rejects.
     */
    @ReactMethod
    fun llmStop(promise: Promise) {
        runOnSparkSdkThread {
            try {
                val instance = mLLM ?: run {
                    promise.reject("E_LLM_NOT_INIT", "LLM未初始化")
                    return@runOnSparkSdkThread
                }
                instance.stop()
                isLLMStreaming = false
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_LLM_STOP_EXCEPTION", "LLM停止异常: ${e.message}", e)
            }
        }
    }

    /**
     * Starts a real-time session. If the flag already says a session is running, this resolves 0
     * without calling start again.
     */
    @ReactMethod
    fun startRTASR(sessionId: String?, promise: Promise) {
        runOnSparkSdkThread {
            try {
                Log.i(TAG, "[startRTASR] entered sessionId=${sessionId ?: ""} isRTASRRunning=$isRTASRRunning hasInstance=${mRTASR != null}")
                val instance = mRTASR ?: run {
                    Log.w(TAG, "[startRTASR] mRTASR is null sessionId=${sessionId ?: ""}")
                    promise.reject("E_RTASR_NOT_INIT", "RTASR未初始化")
                    return@runOnSparkSdkThread
                }
                if (isRTASRRunning) {
                    Log.i(TAG, "[startRTASR] already running sessionId=${sessionId ?: ""}")
                    promise.resolve(0)
                    return@runOnSparkSdkThread
                }
                // A blank sessionId is passed as null. The RTASR callbacks send a sessionId only
                // when their usrTag is a non-blank String.
                val ret = instance.start(sessionId?.takeIf { it.isNotBlank() })
                Log.i(TAG, "[startRTASR] rtasr.start returned ret=$ret sessionId=${sessionId ?: ""}")
                if (ret != 0) {
                    promise.reject("E_RTASR_START_FAILED", "启动RTASR失败，返回码: $ret")
                    return@runOnSparkSdkThread
                }
                isRTASRRunning = true
                val params = WritableNativeMap().apply {
                    putString("state", "started")
                    putString("sessionId", sessionId ?: "")
                }
                // RTASRStateChanged "started" is emitted only after start returns 0.
                sendEvent("RTASRStateChanged", params)
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_RTASR_START_EXCEPTION", "启动RTASR异常: ${e.message}", e)
            }
        }
    }

    /**
     * Unlike most bridge methods, this runs on the calling thread. It first checks permission,
     * then blocks until the SDK worker confirms that RTASR is running, then replaces any earlier
     * capture with a new 16 kHz mono 16-bit recorder.
     */
    @ReactMethod
    fun startMicrophoneRTASRStream(sessionId: String?, promise: Promise) {
        try {
            val context = reactApplicationContext
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                promise.reject("E_RECORD_AUDIO_PERMISSION", "缺少麦克风录音权限")
                return
            }
            // This check waits for the worker to finish any task ahead of it, such as a
            // synchronous llmRun, before it returns.
            if (!isRTASRReadyForStreaming()) {
                promise.reject("E_RTASR_NOT_RUNNING", "RTASR未启动")
                return
            }

            // Stopping the earlier stream clears the recorder field, so the old capture loop fails
            // its identity check and exits.
            stopMicrophoneStreamingInternal()

            val sampleRate = 16000
            val channelConfig = AudioFormat.CHANNEL_IN_MONO
            val audioFormat = AudioFormat.ENCODING_PCM_16BIT
            val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
            if (minBufferSize <= 0) {
                promise.reject("E_MIC_BUFFER", "无法初始化麦克风缓冲区")
                return
            }
            // At least twice the platform minimum and never below 4096 bytes. For example, a
            // minimum of 1280 gives 4096, and 3000 gives 6000. The read buffer uses the same size.
            val bufferSize = maxOf(minBufferSize * 2, 4096)
            val audioRecord = AudioRecord(
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize
            )
            // A recorder that did not reach STATE_INITIALIZED is released at once and never
            // stored.
            if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release()
                promise.reject("E_MIC_INIT", "麦克风初始化失败")
                return
            }

            // The recorder is stored and the flag set before the thread starts, so the loop
            // condition holds on its first check.
            microphoneAudioRecord = audioRecord
            isMicrophoneStreaming = true
            // The capture loop runs on its own thread and ends when either isMicrophoneStreaming
            // or isRTASRRunning turns false, when a newer stream replaces its recorder, or when a
            // read fails. Each chunk is handed to writeRTASRAudioChunkInternal,
            // which waits for the SDK worker. Reads therefore pause while that worker is busy with
            // another task.
            microphoneStreamThread = Thread {
                val audioBuffer = ByteArray(bufferSize)
                try {
                    audioRecord.startRecording()
                    // The loop keeps going only while both flags are true and this recorder is
                    // still the current one. That last check stops an old thread from reading a
                    // recorder that belongs to a newer stream.
                    while (isMicrophoneStreaming && isRTASRRunning && microphoneAudioRecord === audioRecord) {
                        val read = audioRecord.read(audioBuffer, 0, audioBuffer.size)
                        // A read of zero sends nothing and goes straight to the next read. A
                        // negative error code ends the loop.
                        if (read < 0) {
                            break
                        }
                        if (read == 0) {
                            continue
                        }
                        // Copying trims the buffer to the bytes actually read. For example, 1000
                        // of 4096 gives a 1000-byte chunk, so stale bytes from an earlier read are
                        // never sent.
                        val chunk = audioBuffer.copyOf(read)
                        val writeResult = writeRTASRAudioChunkInternal(chunk, sessionId)
                        // A failed write is reported as an RTASRError event and capture continues.
                        // For example, -2 means RTASR is no longer running, and the loop then
                        // stops on its next check.
                        if (writeResult != 0) {
                            val params = WritableNativeMap().apply {
                                putInt("code", writeResult)
                                putString("errMsg", "Failed to write microphone audio chunk, code: $writeResult")
                                putString("sessionId", sessionId ?: "")
                            }
                            sendEvent("RTASRError", params)
                        }
                    }
                } catch (e: Exception) {
                    // An exception, for example from startRecording, is reported with code -1001
                    // and ends capture.
                    val params = WritableNativeMap().apply {
                        putInt("code", -1001)
                        putString("errMsg", e.message ?: "Microphone stream failed")
                        putString("sessionId", sessionId ?: "")
                    }
                    sendEvent("RTASRError", params)
                } finally {
                    // Whatever ends the loop (a flag change or an exception), the recorder is
                    // stopped and released here on the capture thread, unless a newer stream has
                    // already replaced it.
                    if (microphoneAudioRecord === audioRecord) {
                        stopMicrophoneStreamingInternal()
                    }
                }
            }.apply {
                name = "SparkChainMicRTASR"
                start()
            }

            // "microphone_started" is emitted once the thread has been started, before any audio
            // has been written.
            val params = WritableNativeMap().apply {
                putString("state", "microphone_started")
                putString("sessionId", sessionId ?: "")
            }
            sendEvent("RTASRStateChanged", params)
            promise.resolve(0)
        } catch (e: Exception) {
            // Any exception during setup releases whatever recorder was stored before the promise
            // rejects.
            stopMicrophoneStreamingInternal()
            promise.reject("E_RTASR_MIC_START_EXCEPTION", "启动手机麦克风 RTASR 异常: ${e.message}", e)
        }
    }

    /**
     * Clears the streaming flag and releases the recorder. The capture thread exits on its next
     * loop check. The RTASR session itself keeps running.
     */
    @ReactMethod
    fun stopMicrophoneRTASRStream(promise: Promise) {
        try {
            stopMicrophoneStreamingInternal()
            promise.resolve(0)
        } catch (e: Exception) {
            promise.reject("E_RTASR_MIC_STOP_EXCEPTION", "停止手机麦克风 RTASR 异常: ${e.message}", e)
        }
    }

    /**
     * Ends any earlier synthesis, sets up a new OnlineTTS request with voice and audio options,
     * prepares the shared buffer, text and temp-file fields, and starts synthesis asynchronously.
     */
    @ReactMethod
    fun playOnlineTTS(text: String, options: ReadableMap?, promise: Promise) {
        runOnSparkSdkThread {
            try {
                val cleanText = text.trim()
                if (cleanText.isEmpty()) {
                    promise.reject("E_TTS_EMPTY_TEXT", "在线语音合成文本不能为空")
                    return@runOnSparkSdkThread
                }
                if (!isInitialized) {
                    promise.reject("E_NOT_INITIALIZED", "SDK未初始化，请先调用initSDK")
                    return@runOnSparkSdkThread
                }

                // Each call replaces the previous request, so its player is released and its temp
                // file deleted before the new one starts.
                stopOnlineTTSInternal()

                // vcn and tte fall back to their defaults when they are missing or blank. The
                // audio format settings below are fixed and cannot be changed from JavaScript.
                val vcn = options?.getString("vcn")?.takeIf { it.isNotBlank() } ?: "xiaoyan"
                val tts = OnlineTTS(vcn)
                tts.aue("lame")
                tts.sfl(1)
                tts.auf("audio/L16;rate=16000")
                val tte = options?.getString("tte")?.takeIf { it.isNotBlank() } ?: "UTF8"
                tts.tte(tte)
                options?.also {
                    // speed, pitch and volume are set only when present and not null. Each is read
                    // with getInt.
                    if (it.hasKey("speed") && !it.isNull("speed")) {
                        tts.speed(it.getInt("speed"))
                    }
                    if (it.hasKey("pitch") && !it.isNull("pitch")) {
                        tts.pitch(it.getInt("pitch"))
                    }
                    if (it.hasKey("volume") && !it.isNull("volume")) {
                        tts.volume(it.getInt("volume"))
                    }
                }

                val sessionId = options?.getString("sessionId") ?: ""
                // The shared state is filled in before the callbacks are registered and aRun is
                // called, so it is already in place when the first callback arrives.
                onlineTTSCurrentText = cleanText
                onlineTTSBuffer = ByteArrayOutputStream()
                onlineTTSFile = File.createTempFile("sparkchain_tts_", ".mp3", reactApplicationContext.cacheDir)

                mOnlineTTS = tts
                isOnlineTTSRunning = true
                // A new callback object is built for each request, with this module and the
                // request's sessionId.
                tts.registerCallbacks(SparkChainModulePlayOnlineTtsCallbacks(this, sessionId))
                val ret = tts.aRun(cleanText, sessionId)
                // A non-zero return clears everything just prepared, including deleting the new
                // temp file, before the promise rejects.
                if (ret != 0) {
                    stopOnlineTTSInternal()
                    promise.reject("E_TTS_START_FAILED", "在线语音合成启动失败，返回码: $ret")
                    return@runOnSparkSdkThread
                }

                // "started" means only that the request was accepted. "playing", "completed" and
                // "error" come later from playOnlineTTSFile.
                emitOnlineTTSState("started", mapOf(
                    "text" to cleanText,
                    "sessionId" to sessionId
                ))
                promise.resolve(0)
            } catch (e: Exception) {
                stopOnlineTTSInternal()
                promise.reject("E_TTS_START_EXCEPTION", "在线语音合成异常: ${e.message}", e)
            }
        }
    }

    /**
     * Queued behind any pending work on the SDK worker. Calling it when nothing is active just
     * resets the fields to null.
     */
    @ReactMethod
    fun stopOnlineTTS(promise: Promise) {
        runOnSparkSdkThread {
            try {
                stopOnlineTTSInternal()
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_TTS_STOP_EXCEPTION", "停止在线语音合成异常: ${e.message}", e)
            }
        }
    }

    /**
     * Lets JavaScript push audio it captured itself, as base64, into the running RTASR session.
     */
    @ReactMethod
    fun writeRTASRAudioChunk(base64Chunk: String, sessionId: String?, promise: Promise) {
        runOnSparkSdkThread {
            try {
                // java.util.Base64 throws IllegalArgumentException on malformed input, and that
                // case rejects with E_RTASR_INVALID_CHUNK.
                val audioData = Base64.getDecoder().decode(base64Chunk)
                val ret = writeRTASRAudioChunkInternal(audioData, sessionId)
                if (ret != 0) {
                    promise.reject("E_RTASR_WRITE_FAILED", "写入RTASR音频失败，返回码: $ret")
                    return@runOnSparkSdkThread
                }
                promise.resolve(0)
            } catch (e: IllegalArgumentException) {
                promise.reject("E_RTASR_INVALID_CHUNK", "无效的 base64 音频块", e)
            } catch (e: Exception) {
                promise.reject("E_RTASR_WRITE_EXCEPTION", "写入RTASR音频异常: ${e.message}", e)
            }
        }
    }

    /**
     * stopRTASRInternal runs inline here, because this task is already on the worker. A return of
     * -1 means no instance, and the promise rejects with that code.
     */
    @ReactMethod
    fun stopRTASR(immediate: Boolean, promise: Promise) {
        runOnSparkSdkThread {
            try {
                val ret = stopRTASRInternal(immediate)
                if (ret != 0) {
                    promise.reject("E_RTASR_STOP_FAILED", "停止RTASR失败，返回码: $ret")
                    return@runOnSparkSdkThread
                }
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_RTASR_STOP_EXCEPTION", "停止RTASR异常: ${e.message}", e)
            }
        }
    }
    // ==================== 功能模块 END ====================
    @ReactMethod
    fun setITSLanguages(fromLanguage: String?, toLanguage: String?, promise: Promise) {
        // A null argument leaves that direction of the language pair unchanged.
        runOnSparkSdkThread {
            try {
                val instance = mITS ?: run {
                    promise.reject("E_ITS_NOT_INIT", "ITS未初始化")
                    return@runOnSparkSdkThread
                }
                fromLanguage?.let { instance.fromlanguage(it) }
                toLanguage?.let { instance.tolanguage(it) }
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_ITS_SET_LANGUAGES_FAILED", "设置ITS语言失败: ${e.message}", e)
            }
        }
    }

    /**
     * Starts an async translation. Resolving 0 means only that it was accepted; the text arrives
     * in an ITSResult event that carries userTag.
     */
    @ReactMethod
    fun translateRun(text: String, userTag: String?, promise: Promise) {
        runOnSparkSdkThread {
            try {
                Log.i(
                    TAG,
                    "[translateRun] entered textLength=${text.length} userTag=${userTag ?: "null"} hasInstance=${mITS != null}"
                )
                val instance = mITS ?: run {
                    promise.reject("E_ITS_NOT_INIT", "ITS未初始化")
                    return@runOnSparkSdkThread
                }
                // 使用非阻塞的arun方法，结果通过回调返回
                val ret = instance.arun(text, userTag)
                Log.i(TAG, "[translateRun] its.arun returned ret=$ret")
                if (ret != 0) {
                    promise.reject("E_ITS_RUN_FAILED", "ITS翻译调用失败，返回码: $ret")
                    return@runOnSparkSdkThread
                }
                // The flag is set only after a zero return, and itsCallbacks clears it on a
                // non-null result or error.
                isITSRunning = true
                promise.resolve(0)
            } catch (e: Exception) {
                Log.e(TAG, "[translateRun] exception message=${e.message}", e)
                promise.reject("E_ITS_RUN_EXCEPTION", "ITS翻译调用异常: ${e.message}", e)
            }
        }
    }

    /**
     * Only drops the reference and clears the flag. No stop call is made on the translator.
     */
    @ReactMethod
    fun destroyITS(promise: Promise) {
        runOnSparkSdkThread {
            try {
                mITS = null
                isITSRunning = false
                promise.resolve(0)
            } catch (e: Exception) {
                promise.reject("E_ITS_DESTROY_FAILED", "ITS销毁失败: ${e.message}", e)
            }
        }
    }

    /**
     * Runs when React Native tears the module down. It unregisters this module, shuts the worker
     * down, and stops capture, any running RTASR session and TTS directly on the calling thread.
     */
    override fun invalidate() {
        // A newer module may already have registered. Its entry must not be cleared.
        if (instance === this) {
            unregisterInstance()
        }
        // shutdownNow drops queued tasks and interrupts the worker. Everything after this line
        // runs on the calling thread and does not go through the executor.
        sparkSdkExecutor.shutdownNow()
        // Capture stops first, then RTASR. The loop checks both flags, so either change alone
        // would also end it.
        stopMicrophoneStreamingInternal()
        if (isRTASRRunning) {
            try {
                mRTASR?.stop(true)
            } catch (_: Exception) {
            }
            isRTASRRunning = false
        }
        stopOnlineTTSInternal()
        super.invalidate()
    }

    // 发送事件到React Native端
    private fun sendEvent(eventName: String, params: WritableMap?) {
        // Emits through the device event emitter. It is called from the SDK worker, SDK callbacks,
        // MediaPlayer listeners and the capture thread.
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    /**
     * Keeps keepStart leading and keepEnd trailing characters around "***". For example,
     * "abcdefghij" gives "abcd***ghij". Values of 8 characters or fewer with the defaults come
     * back unmasked, and null or empty gives "".
     */
    private fun maskSensitive(value: String?, keepStart: Int = 4, keepEnd: Int = 4): String {
        if (value.isNullOrEmpty()) return ""
        if (value.length <= keepStart + keepEnd) return value
        return value.take(keepStart) + "***" + value.takeLast(keepEnd)
    }

    /**
     * Escapes newlines, then cuts to 100 characters. For example, a 150-character value shows 100
     * characters plus "..." and (len=150). The length counts the escaped text, so "a\nb" reports
     * len=4.
     */
    private fun previewForLog(value: String?): String {
        val safe = (value.orEmpty()).replace("\n", "\\n")
        val limit = 100
        val shown = if (safe.length > limit) safe.take(limit) + "..." else safe
        return "\"$shown\"(len=${safe.length})"
    }

    /**
     * Fire-and-forget. The task settles its own promise, and the caller returns at once.
     */
    private fun runOnSparkSdkThread(task: () -> Unit) {
        sparkSdkExecutor.execute(task)
    }

    /**
     * Runs a task on the worker and waits for its value. An exception inside the task reaches the
     * caller wrapped by Future.get.
     */
    private fun <T> runOnSparkSdkThreadBlocking(task: () -> T): T {
        // Calling from the worker itself runs the task inline. Submitting and waiting on the only
        // worker thread would block forever.
        return if (Thread.currentThread() === sparkSdkWorkerThread) {
            task()
        } else {
            sparkSdkExecutor.submit(Callable { task() }).get()
        }
    }

    /**
     * Stops capture from any thread, the capture thread's own finally block included. The recorder
     * is stopped and released, and both references are cleared.
     */
    private fun stopMicrophoneStreamingInternal() {
        // The flag is cleared before the recorder is touched, so the loop fails its next check
        // even if a read is still returning.
        isMicrophoneStreaming = false
        try {
            // stop() is called only while recording, and every failure is ignored, so release
            // below is still attempted.
            microphoneAudioRecord?.let { audioRecord ->
                if (audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop()
                }
            }
        } catch (_: Exception) {
        }
        try {
            microphoneAudioRecord?.release()
        } catch (_: Exception) {
        }
        microphoneAudioRecord = null
        // The thread is not joined here; a read already under way may still return once before the
        // loop sees the cleared flag.
        microphoneStreamThread = null
    }

    /**
     * Ends synthesis and playback and discards request state, in that order. Each step ignores its
     * own exception, so one failure never skips the later cleanup.
     */
    internal fun stopOnlineTTSInternal() {
        // The synthesizer is stopped and dropped first, so its callbacks find the request state
        // cleared.
        try {
            mOnlineTTS?.stop()
        } catch (_: Exception) {
        }
        mOnlineTTS = null
        onlineTTSCurrentText = null
        isOnlineTTSRunning = false

        // The player is stopped, released and dropped. The completion and error listeners call
        // this same method, and with the player already null these steps then do nothing.
        try {
            onlineTTSPlayer?.stop()
        } catch (_: Exception) {
        }
        try {
            onlineTTSPlayer?.release()
        } catch (_: Exception) {
        }
        onlineTTSPlayer = null

        onlineTTSBuffer = null
        // The temp file is deleted on every stop path, whether playback completed, failed or was
        // replaced.
        try {
            onlineTTSFile?.delete()
        } catch (_: Exception) {
        }
        onlineTTSFile = null
    }

    // 安全的RTASR状态检查：确保线程安全
    fun isRTASRReadyForStreaming(): Boolean {
        // 在SDK线程上检查状态，防止竞态条件
        return runOnSparkSdkThreadBlocking {
            // All three must hold. For example, an RTASR instance that exists but was never
            // started gives false.
            isInitialized && mRTASR != null && isRTASRRunning
        }
    }

    /**
     * Stops the session and returns the SDK's code, or -1 when there is no instance. Only a zero
     * return clears the running flag, ends microphone capture and emits "stopped" with the
     * immediate flag.
     */
    fun stopRTASRInternal(immediate: Boolean): Int {
        return runOnSparkSdkThreadBlocking {
            val instance = mRTASR ?: return@runOnSparkSdkThreadBlocking -1
            val ret = instance.stop(immediate)
            // On a non-zero return, isRTASRRunning and the microphone stream are left as they
            // were.
            if (ret == 0) {
                isRTASRRunning = false
                stopMicrophoneStreamingInternal()
                val params = WritableNativeMap().apply {
                    putString("state", "stopped")
                    putBoolean("immediate", immediate)
                }
                sendEvent("RTASRStateChanged", params)
            }
            ret
        }
    }

    /**
     * Writes one chunk to the running session on the worker and waits for the result. It is shared
     * by the base64 bridge method and the capture thread.
     */
    fun writeRTASRAudioChunkInternal(audioData: ByteArray, sessionId: String?): Int {
        return runOnSparkSdkThreadBlocking {
            // -1 means no instance, and -2 means the session is not running. Both return before
            // any audio is written.
            val instance = mRTASR ?: return@runOnSparkSdkThreadBlocking -1
            if (!isRTASRRunning) {
                return@runOnSparkSdkThreadBlocking -2
            }
            // An empty chunk counts as success without calling the SDK, so a zero-length base64
            // string resolves 0.
            if (audioData.isEmpty()) {
                return@runOnSparkSdkThreadBlocking 0
            }
            val ret = instance.write(audioData)
            if (ret != 0) {
                Log.e("SparkChain", "RTASR写入失败: code=$ret, sessionId=${sessionId ?: ""}, chunkSize=${audioData.size}")
            }
            ret
        }
    }
}
