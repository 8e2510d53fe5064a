package com.fenrobex.point.app

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.BleCmdManager
import com.rallero.ble.BleMasterManager
import com.rallero.ble.Callback
import com.rallero.ble.Opus2Ogg
import com.rallero.ble.core.frame.Frame
import com.rallero.ble.core.master.BleMaster
import com.rallero.ble.core.master.StateListener
import java.io.File

@ReactModule(name = "RecPointModule")
open class RecPointModule : ReactContextBaseJavaModule() {

    /**
     * Every delayed task and reply posted through this handler runs on the main thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var bleCmdManager: BleCmdManager? = null

    private var token: String? = null
    
    // 存储设备序列号
    private var cachedDeviceSn: String? = null
    
    // 保存已下载的文件路径，key为sessionId
    private val downloadedFilePaths: MutableMap<Int, String> = mutableMapOf()

    @Volatile
    private var isConnecting: Boolean = false

    @Volatile
    private var connectAttemptStartedAtMs: Long = 0L

    companion object {
        private const val TAG = "RecPointModule"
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
        // The serial is cached before the confirm callback runs, so it is already set when the
        // device refuses or the command fails.
        cachedDeviceSn = sn
        Log.d(TAG, "缓存设备序列号: $sn")
        val bindCallback = object : Callback<Map<String, Any>> {
            override fun onSuccess(confirmResult: Map<String, Any>) {
                Log.i(TAG, "bindConfirm成功: confirmResult=$confirmResult")
                compatLog("bindConfirm success sn=$sn result=$confirmResult")
                // A missing or non-numeric refuseCause is read as 0, so a confirm result without
                // that key counts as accepted and moves on to setTime.
                val refuseCause = (confirmResult["refuseCause"] as? Number)?.toInt() ?: 0
                Log.i(TAG, "绑定拒绝原因代码: $refuseCause")
                if (refuseCause == 0) {
                    Log.i(TAG, "绑定确认成功，调用manager.setTime（设置硬件当前时间为手机当前时间）")
                    manager.setTime(object : Callback<Map<String, Any>> {
                        override fun onSuccess(result: Map<String, Any>) {
                            Log.i(TAG, "setTime success sn=$sn")
                            // The promise resolves with the serial whether setTime succeeds or
                            // fails, so the bind is reported as done even when the clock sync
                            // fails.
                            promise.resolve(sn)
                        }

                        override fun onError(t: Throwable) {
                            Log.e(TAG, "setTime failed sn=$sn", t)
                            promise.resolve(sn)
                        }
                    })
                    // Returning here keeps an accepted bind from falling through to the refusal
                    // handling below.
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
        // Four bytes are needed from cmdOffset onward. With data.size = 8, offset 4 reads bytes
        // 4..7, while offset 5 gives 8 >= 8 and returns an empty list.
        if (cmdOffset < 0 || cmdOffset + 3 >= data.size) {
            return emptyList()
        }
        val candidates = mutableListOf<Int>()
        val signed = readLeInt32FromFrame(data, cmdOffset)
        if (signed > 0) {
            candidates.add(signed)
        }
        val unsigned = readLeUInt32FromFrame(data, cmdOffset)
        // The unsigned reading is kept only when it fits a positive Int and differs from the
        // signed one, so the list never holds the same id twice and never holds zero.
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
    private fun finalizeBleSyncedDiskFile(
        physicalFile: File,
        sessionId: Int,
        sourceTag: String,
        promise: Promise?,
    ) {
        val finalizeStartMs = System.currentTimeMillis()
        var finalPath = physicalFile.absolutePath
        // endsWith is case-sensitive, so a ".OPUS" file skips conversion and its own path is
        // recorded.
        if (finalPath.endsWith(".opus")) {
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
                    // On failure finalPath still points at the .opus file, and that path is stored
                    // and returned.
                    Log.e(TAG, "[$sourceTag] Opus 转 Ogg 失败，保留原路径: ${oggEx.message}", oggEx)
                }
            } else {
                Log.i(TAG, "[$sourceTag] Ogg 已存在，跳过转换: $targetOggPath")
                finalPath = targetOggPath
            }
        }

        // 优先从文件名解析 sessionId，失败时使用传入的 sessionId
        try {
            // The session id is the run of digits after the last underscore, e.g. "rec_123.ogg"
            // gives 123. Digits past Int range make toIntOrNull return null, and the passed-in
            // sessionId is used instead.
            val sessionMatch = Regex("_(\\d+)\\.(mp3|ogg|opus)$", RegexOption.IGNORE_CASE)
                .find(physicalFile.name)
            val resolvedSessionId = sessionMatch?.groupValues?.get(1)?.toIntOrNull() ?: sessionId

            // This runs off the main thread and the map is a plain mutable map, so every access
            // must lock on the map itself.
            synchronized(downloadedFilePaths) {
                // 保存该 sessionId 对应的最终文件路径
                downloadedFilePaths[resolvedSessionId] = finalPath
            }
        } catch (e: Exception) {
            synchronized(downloadedFilePaths) {
                downloadedFilePaths[sessionId] = finalPath
            }
        }

        // The promise and the event are always delivered on the main thread. The perf figure
        // covers the time from finalize start until this block runs.
        mainHandler.post {
            val postMainThreadMs = System.currentTimeMillis() - finalizeStartMs
            Log.i(
                TAG,
                "[Perf][AutoTransfer][AndroidNative] stage=finalizePostToMain " +
                    "sessionId=$sessionId totalCostMs=$postMainThreadMs sourceTag=$sourceTag " +
                    "promise=${promise != null} thread=${Thread.currentThread().name}",
            )

            // Exactly one reply goes out: the event when there is no promise, and otherwise the
            // promise.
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
            try {
                BleMasterManager.getInstance().clear()
                bleCmdManager = null
                token = ""
                // Both flags are reset under the module lock, so code that holds the same lock
                // sees them change together.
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
            // SSIDs come wrapped in quotes. Quotes are stripped from both the current and the
            // configured names so they can be compared.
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
    private fun findNonEmptyReceivedAudioForSession(dir: File, sessionId: Int): File? {
        val files = dir.listFiles() ?: return null
        // The underscore anchors the id, so "a_1123.ogg" does not match session 123, but
        // "a_5_123.ogg" does. When both an .opus and an .ogg file exist, the larger file is
        // returned.
        val sessionPattern = Regex(".*_$sessionId\\.(opus|ogg|mp3)$", RegexOption.IGNORE_CASE)
        return files
            .filter { it.isFile && sessionPattern.matches(it.name) && it.length() > 0L }
            .maxByOrNull { it.length() }
    }

    /**
     * Keys are tried in order, and the first one that holds a number or a numeric string wins. For
     * example, {"a":"x","b":" 7 "} with keys [a, b] gives 7. If no key qualifies, defaultValue is
     * returned.
     */
    private fun firstAvailableInt(options: ReadableMap, keys: Array<String>, defaultValue: Int): Int {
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

    /**
     * Only string-typed values that are not blank after trimming count. Number values are skipped,
     * not converted.
     */
    private fun firstAvailableString(options: ReadableMap, keys: Array<String>, defaultValue: String): String {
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
        if (frame == null) return null
        return try {
            val frameData = frame.data ?: return null
            if (frameData.size < 2) null else {
                // The command byte is at index 1 and is masked to the range 0..255. Any command
                // other than 0x0C, 0x14 or 0x17, and any data shorter than two bytes, yields null.
                val cmd = frameData[1].toInt() and 0xFF
                if (cmd == 0x0C || cmd == 0x14 || cmd == 0x17) cmd else null
            }
        } catch (e: Exception) {
            Log.w(TAG, "解析 Frame 命令类型失败: ${e.message}", e)
            null
        }
    }
}
