package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.module.annotations.ReactModule
import com.rallero.ble.core.frame.Frame
import com.rallero.ble.core.frame.FrameListener
import java.io.File
import java.io.FileOutputStream

@ReactModule(name = RecPointModule.NAME)
open class RecPointModule(
  private val rct: ReactApplicationContext,
) : ReactContextBaseJavaModule(rct) {

  companion object {
    private const val TAG = "RecPointModule"
    const val NAME = "RecPointModule"
  }

  override fun getName(): String = NAME
  private data class ParsedRecordNotifyFrame(
    val sessionId: Int,
    val scene: Int
  )

  private data class RecordNotifyCandidate(
    val sessionId: Int,
    val scene: Int,
    val source: String
  )

  // Dumps the raw RTASR audio stream of one session to a file in the app's storage.
  private inner class BleRtasrRawStreamDumpWriter(
    private val sessionId: Int
  ) {
    private var output: FileOutputStream? = null
    private var rawFile: File? = null
    private var totalBytesWritten: Long = 0L

    fun start() {
      // getExternalFilesDir returns null when external storage is unavailable, so the dump then
      // goes to internal storage.
      val baseDir = reactApplicationContext.getExternalFilesDir(null)
        ?: reactApplicationContext.filesDir
      val dir = File(baseDir, "aipoint").apply {
        if (!exists()) mkdirs()
      }
      val file = File(dir, "rtasr_raw_${sessionId}.bin")
      // A rerun with the same sessionId replaces the earlier dump.
      if (file.exists()) {
        file.delete()
      }
      rawFile = file
      output = FileOutputStream(file, false)
      totalBytesWritten = 0L
      Log.i(TAG, "[streamFileToRTASR] raw dump started sessionId=$sessionId path=${file.absolutePath}")
    }

    fun append(data: ByteArray) {
      // Writes are silently dropped before start() or after finish().
      val out = output ?: return
      out.write(data)
      totalBytesWritten += data.size.toLong()
    }

    fun flush() {
      val out = output ?: return
      try {
        out.flush()
        // sync() pushes the bytes to the storage device, not just the OS cache, so the dump
        // written so far survives if the process dies mid-session.
        out.fd.sync()
      } catch (e: Exception) {
        Log.w(TAG, "[streamFileToRTASR] raw dump flush failed sessionId=$sessionId: ${e.message}", e)
      }
    }

    fun finish() {
      val out = output ?: return
      try {
        out.flush()
        out.fd.sync()
        Log.i(
          TAG,
          "[streamFileToRTASR] raw dump finished sessionId=$sessionId bytes=$totalBytesWritten path=${rawFile?.absolutePath ?: ""}"
        )
      } catch (e: Exception) {
        Log.w(TAG, "[streamFileToRTASR] raw dump finalize failed sessionId=$sessionId: ${e.message}", e)
      } finally {
        // A failed close is ignored so that output is still cleared.
        try {
          out.close()
        } catch (_: Exception) {
        }
        // Clearing output makes later append, flush and finish calls no-ops, so finish() can
        // safely run twice.
        output = null
      }
    }

    fun getFile(): File? = rawFile
  }


  private data class MasterHooks(
    var startRecordListener: FrameListener<Frame>? = null,
    var stopRecordListener: FrameListener<Frame>? = null,
    var uDiskModeListener: FrameListener<Frame>? = null,
    var skipRecordingBleSyncDeadlineMs: Long = 0L,
  )

  private val hooks: MutableMap<String, MasterHooks> = mutableMapOf()
}
