/*
 * Handles streamed online text-to-speech output for one session. Audio chunks are appended to the
 * module's onlineTTSBuffer, and a result with status 2 writes that buffer to a file and passes it
 * to playOnlineTTSFile. Engine errors and exceptions while writing or starting playback both emit
 * an error state carrying the current text and sessionId, then call stopOnlineTTSInternal. The
 * buffer, file and current text live on the module, so each callback reads whatever values the
 * module holds when it runs.
 */
package com.fenrobex.point.app

import com.iflytek.sparkchain.core.tts.TTS
import com.iflytek.sparkchain.core.tts.TTSCallbacks
import java.io.File
import java.io.FileOutputStream

/** [SparkChainModule.playOnlineTTS] 中私有 [TTSCallbacks] 实现。 */
internal class SparkChainModulePlayOnlineTtsCallbacks(
    private val module: SparkChainModule,
    private val sessionId: String
) : TTSCallbacks {

    override fun onError(error: TTS.TTSError, usrTag: Any?) {
        val text = module.onlineTTSCurrentText
        module.emitOnlineTTSState(
            "error",
            mapOf(
                "text" to (text ?: ""),
                "sessionId" to sessionId,
                "code" to error.code,
                "message" to error.errMsg
            )
        )
        module.stopOnlineTTSInternal()
    }

    override fun onResult(result: TTS.TTSResult, usrTag: Any?) {
        val data = result.data
        // Null or empty chunks are skipped, and a null buffer also turns the write into a no-op.
        if (data != null && data.isNotEmpty()) {
            module.onlineTTSBuffer?.write(data)
        }

        if (result.status == 2) {
            // 合成完成 -> 写文件 -> 播放文件
            try {
                // With no preset file on the module, a new temp file with prefix sparkchain_tts_
                // and suffix .mp3 is created in cacheDir, and a failure to create it lands in the
                // catch below.
                val outputFile = module.onlineTTSFile
                    ?: File.createTempFile(
                        "sparkchain_tts_",
                        ".mp3",
                        module.cacheDir
                    )
                // use closes the buffer after writing. The false flag truncates old file content.
                // If the buffer is null, the file is still played.
                module.onlineTTSBuffer?.use { buf ->
                    FileOutputStream(outputFile, false).use { fos -> buf.writeTo(fos) }
                }

                val textPayload = module.onlineTTSCurrentText ?: ""
                module.playOnlineTTSFile(outputFile, textPayload, sessionId)
            } catch (e: Exception) {
                // Unlike onError, this state has no code field, only the exception message or an
                // empty string.
                val text1 = module.onlineTTSCurrentText
                val messageText = e.message
                module.emitOnlineTTSState(
                    "error",
                    mapOf(
                        "text" to (text1 ?: ""),
                        "sessionId" to sessionId,
                        "message" to (messageText ?: "")
                    )
                )
                module.stopOnlineTTSInternal()
            }
        }
    }
}
