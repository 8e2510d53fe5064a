package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.module.annotations.ReactModule
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

// Nested helpers that stream raw MP3 audio from a dump file into an RTASR session: an incremental
// transcoder, a PCM dump writer, a PCM streamer and a raw collector.
@ReactModule(name = RecPointModule.NAME)
open class RecPointModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val NAME = "RecPointModule"

        /**
         * At 16 kHz, 16-bit mono, 1280 bytes is 640 samples, which is 40 ms of audio. That matches
         * STREAM_FRAME_INTERVAL_MS, so frames are sent at real-time pace.
         */
        private const val STREAM_FRAME_BYTES = 1280
        private const val STREAM_FRAME_INTERVAL_MS = 40L
        private const val BLE_RTASR_WAIT_CAPTURE_IDLE_QUERY_TIMEOUT_MS = 10_000L
    }

    private var bleRtasrAutoStopProbeChunkCount = 0

    private interface BleRtasrAudioDecoder {
        fun writeAudioStream(data: ByteArray)

        fun stop(reason: String)
    }

    private inner class BleRtasrRawCollector(
        private val sessionId: Int,
        private val chunkCount: AtomicInteger,
        private val totalBytes: AtomicInteger
    ) : BleRtasrAudioDecoder {

        init {
            Log.i(NAME, "[streamFileToRTASR] raw MP3 收集模式已启用 sessionId=$sessionId")
        }

        override fun writeAudioStream(data: ByteArray) {
            // 空操作：不写本地文件。
        }

        override fun stop(reason: String) {
            Log.i(
                NAME,
                "[streamFileToRTASR] raw MP3 收集停止 sessionId=$sessionId chunkCount=${chunkCount.get()} totalBytes=${totalBytes.get()} reason=$reason"
            )
        }
    }

    // Live 转写链路：把 raw MP3 局部解码为 16k/16bit/mono PCM，再送 RTASR。
    private inner class BleRtasrIncrementalMp3Transcoder(
        private val sessionId: Int,
        private val rawDumpWriter: BleRtasrRawStreamDumpWriter,
        private val pcmStreamer: BleRtasrPcmStreamer
    ) {
        private val decodeRunning = AtomicBoolean(false)

        @Volatile
        private var pendingForceDecode = false
        private val stopped = AtomicBoolean(false)
        private val lock = Any()

        @Volatile
        private var lastOfferedPcmBytes = 0

        @Volatile
        private var lastTriggeredRawBytes = 0L

        // 不以固定秒数作为主触发条件，而是数据达到后再触发增量解码。
        private val minRawDeltaBytes = 3600L

        fun onRawAppended(totalRawBytes: Long) {
            if (stopped.get()) {
                return
            }
            // Decoding is only scheduled once at least 3600 raw bytes have arrived since the last
            // trigger. Smaller appends wait for later data or the final forced flush.
            if (totalRawBytes - lastTriggeredRawBytes < minRawDeltaBytes) {
                return
            }
            lastTriggeredRawBytes = totalRawBytes
            startDecodeAsync(force = false)
        }

        fun finishAndFlush() {
            pendingForceDecode = true
            startDecodeAsync(force = true)
            waitForIdle(BLE_RTASR_WAIT_CAPTURE_IDLE_QUERY_TIMEOUT_MS)
            // Stopped is set only after the wait. Setting it first would end the decode loop
            // before the forced pass ran.
            stopped.set(true)
        }

        fun stop() {
            stopped.set(true)
        }

        private fun startDecodeAsync(force: Boolean) {
            if (force) {
                pendingForceDecode = true
            }
            // At most one decode thread per transcoder. Callers that lose the race rely on
            // pendingForceDecode being picked up by the running thread.
            if (!decodeRunning.compareAndSet(false, true)) {
                return
            }
            Thread(
                {
                    try {
                        // The loop runs another pass only if a forced decode was requested while
                        // this pass was running. A non-forced pass that offered nothing also ends
                        // here.
                        while (!stopped.get()) {
                            val shouldForce = pendingForceDecode
                            pendingForceDecode = false
                            val wrote = decodeAndOffer(force = shouldForce)
                            if (!shouldForce && !pendingForceDecode && !wrote) {
                                break
                            }
                            if (!pendingForceDecode) {
                                break
                            }
                        }
                    } finally {
                        // The decodeRunning flag is cleared first and pendingForceDecode is
                        // checked after it. A force request that lost the compareAndSet just
                        // before this point still gets its own thread.
                        decodeRunning.set(false)
                        if (pendingForceDecode && !stopped.get()) {
                            startDecodeAsync(force = true)
                        }
                    }
                },
                "BleRtasrMp3Transcoder-$sessionId"
            ).apply {
                isDaemon = true
                start()
            }
        }

        private fun waitForIdle(timeoutMs: Long) {
            val deadline = System.currentTimeMillis() + timeoutMs
            while (decodeRunning.get() && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(20L)
                } catch (_: InterruptedException) {
                    break
                }
            }
        }

        private fun decodeAndOffer(force: Boolean): Boolean {
            var wroteAny = false
            // The lock keeps flush, decode and the offset update together, so two passes never
            // offer overlapping ranges.
            synchronized(lock) {
                rawDumpWriter.flush()
                val fullPcm = decodeBleRtasrRawMp3ToMonoPcm(sessionId, rawDumpWriter.file) ?: return false
                // The whole dump is decoded again on every pass. A non-forced pass offers only
                // whole 1280-byte frames, e.g. 5000 bytes of PCM offers up to 3840. The final
                // forced pass also sends the 1160-byte tail.
                val frameAlignedLength = if (force) {
                    fullPcm.size
                } else {
                    (fullPcm.size / STREAM_FRAME_BYTES) * STREAM_FRAME_BYTES
                }
                // lastOfferedPcmBytes is the offset already sent. If a re-decode returns no more
                // than that, nothing is sent, so no byte is offered twice.
                if (frameAlignedLength <= lastOfferedPcmBytes) {
                    return false
                }
                val deltaPcm = fullPcm.copyOfRange(lastOfferedPcmBytes, frameAlignedLength)
                pcmStreamer.offerPcm(deltaPcm)
                lastOfferedPcmBytes = frameAlignedLength
                wroteAny = true
                Log.i(
                    NAME,
                    "[streamFileToRTASR] 增量转 PCM 并入队 sessionId=$sessionId force=$force deltaBytes=${deltaPcm.size} totalQueuedPcmBytes=$lastOfferedPcmBytes"
                )
            }
            return wroteAny
        }
    }

    private inner class BleRtasrPcmDumpWriter(
        private val sessionId: Int,
        private val sampleRate: Int = 16000,
        private val channels: Int = 1
    ) {
        private var raf: RandomAccessFile? = null
        private var pcmBytesWritten = 0L
        private var wavFile: File? = null

        @Throws(IOException::class)
        fun start() {
            // Falls back to internal storage when external files dir is unavailable.
            val baseDir = reactApplicationContext.getExternalFilesDir(null) ?: reactApplicationContext.filesDir
            val rootDir = File(baseDir, "aipoint")
            if (!rootDir.exists()) {
                rootDir.mkdirs()
            }
            val targetFile = File(rootDir, "rtasr_debug_${sessionId}.wav")
            // Any earlier dump for the same sessionId is replaced, not appended to.
            if (targetFile.exists()) {
                targetFile.delete()
            }
            wavFile = targetFile
            raf = RandomAccessFile(targetFile, "rw").apply {
                setLength(0)
                // WAV 头占位，结束后回填。
                val silentHeader = ByteArray(44)
                write(silentHeader)
            }
            pcmBytesWritten = 0L
            Log.i(NAME, "[streamFileToRTASR] PCM dump started sessionId=$sessionId path=${targetFile.absolutePath}")
        }

        fun appendPcm(chunk: ByteArray) {
            val dumpFile = raf ?: return
            // PCM data always starts after the 44-byte header placeholder, so each chunk is
            // written at 44 plus the bytes written so far.
            dumpFile.seek(44L + pcmBytesWritten)
            dumpFile.write(chunk)
            pcmBytesWritten += chunk.size
        }

        fun finish() {
            val dumpFile = raf ?: return
            try {
                writeWaveHeader(dumpFile, pcmBytesWritten)
                Log.i(
                    NAME,
                    "[streamFileToRTASR] PCM dump finished sessionId=$sessionId bytes=$pcmBytesWritten path=${wavFile?.absolutePath.orEmpty()}"
                )
            } catch (e: Exception) {
                Log.w(NAME, "[streamFileToRTASR] PCM dump finalize failed sessionId=$sessionId: ${e.message}", e)
            } finally {
                try {
                    dumpFile.close()
                } catch (_: Exception) {
                }
                raf = null
            }
        }

        @Throws(IOException::class)
        private fun writeWaveHeader(dumpFile: RandomAccessFile, pcmDataLength: Long) {
            // The RIFF size excludes the 8-byte "RIFF"+size prefix: 44 - 8 = 36 header bytes plus
            // the data. toInt() truncates lengths above Int range.
            val totalDataLen = pcmDataLength + 36
            // 16000 * 1 * 2 = 32000 bytes per second for 16-bit samples.
            val byteRate = sampleRate * channels * 2
            dumpFile.seek(0)
            dumpFile.writeBytes("RIFF")
            // RandomAccessFile writes big-endian, and WAV fields are little-endian, hence
            // reverseBytes on every numeric field.
            dumpFile.writeInt(Integer.reverseBytes(totalDataLen.toInt()))
            dumpFile.writeBytes("WAVE")
            dumpFile.writeBytes("fmt ")
            dumpFile.writeInt(Integer.reverseBytes(16))
            dumpFile.writeShort(java.lang.Short.reverseBytes(1).toInt())
            dumpFile.writeShort(java.lang.Short.reverseBytes(channels.toShort()).toInt())
            dumpFile.writeInt(Integer.reverseBytes(sampleRate))
            dumpFile.writeInt(Integer.reverseBytes(byteRate))
            dumpFile.writeShort(java.lang.Short.reverseBytes((channels * 2).toShort()).toInt())
            dumpFile.writeShort(java.lang.Short.reverseBytes(16).toInt())
            dumpFile.writeBytes("data")
            dumpFile.writeInt(Integer.reverseBytes(pcmDataLength.toInt()))
        }
    }

    private inner class BleRtasrPcmStreamer(
        private val sessionId: Int,
        private val sessionTag: String,
        private val sparkModule: SparkChainModule,
        private val chunkCount: AtomicInteger,
        private val totalBytes: AtomicInteger
    ) {
        private val queue = LinkedBlockingQueue<ByteArray>()
        private val pendingBuffer = ByteArrayOutputStream()
        private val pcmDumpWriter = BleRtasrPcmDumpWriter(sessionId)
        private val started = AtomicBoolean(false)
        private val stopped = AtomicBoolean(false)
        private val streamEnded = AtomicBoolean(false)
        private val autoStopProbeTriggered = AtomicBoolean(false)
        private val completionLatch = CountDownLatch(1)
        private var workerThread: Thread? = null
        private val frameSize = STREAM_FRAME_BYTES
        private val frameIntervalMs = STREAM_FRAME_INTERVAL_MS

        @Throws(IOException::class)
        fun start() {
            if (!started.compareAndSet(false, true)) {
                return
            }
            pcmDumpWriter.start()
            val thread = Thread(
                { runLoop() },
                "BleRtasrPcmStreamer-$sessionId"
            ).apply {
                isDaemon = true
                start()
            }
            workerThread = thread
        }

        fun offerPcm(data: ByteArray) {
            if (data.isEmpty()) {
                return
            }
            if (stopped.get()) {
                return
            }
            synchronized(pendingBuffer) {
                pendingBuffer.write(data)
                // After this loop pendingBuffer always holds fewer than frameSize bytes. Only
                // finish() queues that short remainder.
                while (pendingBuffer.size() >= frameSize) {
                    val all = pendingBuffer.toByteArray()
                    val frame = all.copyOfRange(0, frameSize)
                    queue.offer(frame)
                    pendingBuffer.reset()
                    if (all.size > frameSize) {
                        pendingBuffer.write(all, frameSize, all.size - frameSize)
                    }
                }
            }
        }

        fun finish() {
            // Only the first finish queues the tail; later calls return at once.
            if (!streamEnded.compareAndSet(false, true)) {
                return
            }
            // 剩余不足一帧的尾包也一并入队。
            synchronized(pendingBuffer) {
                if (pendingBuffer.size() > 0) {
                    queue.offer(pendingBuffer.toByteArray())
                    pendingBuffer.reset()
                }
            }
        }

        fun stop(immediate: Boolean, awaitDrainMs: Long = 0L): Boolean {
            if (!stopped.compareAndSet(false, true)) {
                // A repeated stop does nothing more and only reports whether the worker has
                // already finished.
                return completionLatch.count == 0L
            }
            if (immediate) {
                // An immediate stop drops everything still queued or buffered and interrupts the
                // worker mid-sleep or mid-poll.
                queue.clear()
                synchronized(pendingBuffer) {
                    pendingBuffer.reset()
                }
                workerThread?.interrupt()
            } else {
                finish()
                if (awaitDrainMs > 0L) {
                    try {
                        completionLatch.await(awaitDrainMs, TimeUnit.MILLISECONDS)
                    } catch (_: InterruptedException) {
                    }
                }
            }
            val completed = completionLatch.count == 0L
            // If a graceful drain did not finish within awaitDrainMs, the worker is interrupted
            // instead of being left running.
            if (!completed && !immediate) {
                workerThread?.interrupt()
            }
            workerThread = null
            return completed
        }

        private fun runLoop() {
            try {
                // After a graceful stop, streamEnded keeps the loop running so queued frames still
                // drain. It exits only when a 200 ms poll finds the queue empty.
                while (!stopped.get() || streamEnded.get()) {
                    val packet = queue.poll(200, TimeUnit.MILLISECONDS)
                    if (packet == null) {
                        if (streamEnded.get() && queue.isEmpty()) {
                            break
                        }
                        continue
                    }
                    val idx = chunkCount.incrementAndGet()
                    val totalPcmBytes = totalBytes.addAndGet(packet.size)
                    pcmDumpWriter.appendPcm(packet)
                    val ret = sparkModule.writeRTASRAudioChunkInternal(packet, sessionTag)
                    if (ret != 0) {
                        Log.e(
                            NAME,
                            "[streamFileToRTASR] PCM写入 RTASR 失败 sessionId=$sessionId chunkIndex=$idx pcmSize=${packet.size} ret=$ret"
                        )
                        sendBleRtasrStreamState(
                            "write_failed",
                            sessionId,
                            idx,
                            totalPcmBytes,
                            "ret=$ret pcmSize=${packet.size}"
                        )
                        break
                    }
                    if (idx <= 3 || idx % 25 == 0) {
                        Log.i(
                            NAME,
                            "[streamFileToRTASR] PCM写入成功 sessionId=$sessionId chunkIndex=$idx pcmSize=${packet.size} totalPcmBytes=$totalPcmBytes"
                        )
                        Log.i(
                            NAME,
                            "[streamFileToRTASR] PCM内容摘要 sessionId=$sessionId chunkIndex=$idx ${summarizePcm16Le(packet)}"
                        )
                    }
                    // A threshold of 0 or less disables the probe. The compareAndSet makes it fire
                    // at most once per streamer.
                    if (bleRtasrAutoStopProbeChunkCount > 0 && idx >= bleRtasrAutoStopProbeChunkCount) {
                        if (autoStopProbeTriggered.compareAndSet(false, true)) {
                            Log.i(
                                NAME,
                                "[streamFileToRTASR] 达到自动收尾 probe 阈值 sessionId=$sessionId chunkIndex=$idx，准备 cancel BLE 并 stopRTASR(false)"
                            )
                            sendBleRtasrStreamState(
                                "probe_stopping",
                                sessionId,
                                idx,
                                totalPcmBytes,
                                "autoStopAfterChunks=${bleRtasrAutoStopProbeChunkCount}"
                            )
                            planExpectedBleRtasrGracefulStop(
                                sessionId = sessionId,
                                reason = "streamFileToRTASR:autoStopProbe"
                            )
                            // The cancel runs on its own thread so the streaming loop is not
                            // blocked by it.
                            Thread {
                                cancelCurrentBleSyncPriorityCommand("streamFileToRTASR:autoStopProbe")
                            }.start()
                        }
                    }
                    // One 1280-byte frame per 40 ms paces the upload at 32000 bytes per second,
                    // the same as the audio byte rate.
                    Thread.sleep(frameIntervalMs)
                }
            } catch (_: InterruptedException) {
            } finally {
                // The dump header is written and the latch released on every exit path, including
                // a write failure, an interrupt or a normal drain.
                pcmDumpWriter.finish()
                completionLatch.countDown()
            }
        }
    }
}
