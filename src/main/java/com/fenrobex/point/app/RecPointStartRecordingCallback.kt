/*
 * Settles the JS start-recording promise from the device callback. Both outcomes first clear
 * module.isStartRecordingInProgress, then settle the promise inside a module.mainHandler post. On
 * success the result map is converted and resolved. The session is remembered and its BLE file
 * sync started only if result is 0 and session_id is a number.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback

internal class RecPointStartRecordingCallback(
    private val module: RecPointModule,
    private val promise: Promise
) : Callback<Map<String, Any>> {

    override fun onError(t: Throwable) {
        module.isStartRecordingInProgress = false
        Log.e("RecPointModule", "❌ 开始录音失败", t)
        Log.e("RecPointModule", "错误信息: ${t.message}")
        module.mainHandler.post {
            promise.reject(
                "E_START_RECORD_FAILED",
                "开始录音失败: ${t.message}",
                t
            )
        }
    }

    override fun onSuccess(result: Map<String, Any>) {
        module.isStartRecordingInProgress = false
        Log.d("RecPointModule", "录制开始成功，返回结果: $result")
        val writableMap = module.toWritableMap(result)
        // A missing or non-numeric session_id gives null and skips the session steps. scene
        // defaults to 1 and result to -1, so a missing result still resolves but starts nothing.
        val sessionId = (result["session_id"] as? Number)?.toInt()
        val scene = (result["scene"] as? Number)?.toInt() ?: 1
        val resultCode = (result["result"] as? Number)?.toInt() ?: -1

        // 在主线程尽快 resolve，成功时再记录会话并启动同传
        module.mainHandler.post {
            Log.d("RecPointModule", "录制开始 -> mainHandler.post，尽快 resolve JS")
            // Resolve comes before the session work, so JS sees success before the sync starts.
            promise.resolve(writableMap)
            if (resultCode == 0 && sessionId != null) {
                module.rememberRecordingSession(sessionId, scene)
                module.startBleSyncFileForRecordingSession(
                    sessionId,
                    scene,
                    0,
                    "AppStartRecording",
                    null
                )
            }
        }
    }
}
