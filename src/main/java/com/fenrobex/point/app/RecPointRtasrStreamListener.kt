/*
 * Handles each raw chunk streamed for streamFileToRTASR. Each chunk updates the shared chunk and
 * byte counters, is appended to the dump writer and is logged if selected, then advances the MP3
 * transcoder and goes to the decoder. The counters are passed in, so their totals carry over
 * between chunks.
 */
package com.fenrobex.point.app

import android.util.Log
import com.rallero.ble.BleCmdManager
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * streamFileToRTASR 的原始流监听器：每个分片先写入原始流落盘，记录前几个及每 25 个分片的日志，
 * 再通知增量 MP3 转码并交给解码器。
 */
internal class RecPointRtasrStreamListener(
    private val rawChunkCount: AtomicInteger,
    private val rawBytes: AtomicInteger,
    private val rawDumpWriter: RecPointModule.BleRtasrRawStreamDumpWriter,
    private val sessionId: Int,
    private val module: RecPointModule,
    private val incrementalTranscoder: RecPointModule.BleRtasrIncrementalMp3Transcoder,
    private val decoder: RecPointModule.BleRtasrAudioDecoder
) : BleCmdManager.StreamListener {

    @Throws(IOException::class)
    override fun onStream(data: ByteArray) {
        // The index starts at 1 because incrementAndGet returns the new value, and totalRaw is the
        // running byte total including this chunk.
        val chunkIndex = rawChunkCount.incrementAndGet()
        val totalRaw = rawBytes.addAndGet(data.size)
        rawDumpWriter.append(data)
        // Example: chunks 1, 2, 3, 25 and 50 are logged, but chunk 26 is not.
        if (chunkIndex <= 3 || chunkIndex % 25 == 0) {
            Log.i(
                "RecPointModule",
                "[streamFileToRTASR] 原始JL流 sessionId=$sessionId rawChunkIndex=$chunkIndex rawSize=${data.size} totalRawBytes=$totalRaw"
            )
            if (chunkIndex <= 3) {
                Log.i(
                    "RecPointModule",
                    "[streamFileToRTASR] 原始JL流字节摘要 sessionId=$sessionId rawChunkIndex=$chunkIndex ${module.summarizeBytesHex(data)}"
                )
            }
        }
        // The transcoder gets the running total, not this chunk's size. If append throws an
        // IOException, this step and the decoder are skipped for that chunk.
        incrementalTranscoder.onRawAppended(totalRaw.toLong())
        decoder.writeAudioStream(data)
    }
}
