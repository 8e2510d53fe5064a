/*
 * Runs a firmware update over a BLE link that is already open. start resolves the firmware file,
 * unpacking a zip and choosing an image by manifest or by the first .bin, then builds a fresh
 * BluzDevice and OtaManager and attaches the device to the existing BluetoothGatt. GATT
 * notifications and write results from the UteBleConnection are forwarded into the BluzDevice.
 * Once the OTA service connects, timed steps on the main looper load the firmware, start the
 * upgrade and, when the manager reports prepared, start the transfer. Each failure path reports
 * through Listener and calls release, which cancels pending steps and detaches the GATT callback.
 */
package com.fenrobex.point.app

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.os.Looper
import bluz.BluzDevice
import bluz.BluzDeviceFactory
import com.yc.nadalsdk.bean.DeviceInfo
import com.yc.nadalsdk.ble.open.UteBleClient
import com.yc.nadalsdk.ble.open.UteBleConnection
import com.yc.nadalsdk.listener.GattCallbackListener
import gatt.BluzGattDevice
import ota.OtaManager
import ota.OtaState
import remote.RemoteStatus
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.UUID
import java.util.zip.ZipInputStream
import org.json.JSONArray
import org.json.JSONObject

class YcyActsOtaHelper(
    private val context: Context,
    private val uteBleClientProvider: () -> UteBleClient,
    private val uteBleConnectionProvider: () -> UteBleConnection
) {
    /**
     * Errors raised by this helper use code 255; errors from OtaManager pass their own code
     * through.
     */
    interface Listener {
        fun onProgress(progress: Int)
        fun onSuccess()
        fun onError(errorCode: Int, errorMessage: String)
    }

    /**
     * Every delayed step (prepare, transfer start, final release) is posted here, so release can
     * drop them all at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: Listener? = null
    private var bluzDevice: BluzDevice? = null
    private var otaManager: OtaManager? = null
    /**
     * Set by start before connecting and read later by prepareUpgrade once the service is up.
     */
    private var resolvedFirmwarePath: String? = null

    fun start(filePath: String, listener: Listener) {
        this.listener = listener
        val resolvedFile = resolveFirmwarePath(File(filePath))
        if (resolvedFile.isNullOrEmpty()) {
            listener.onError(255, "YCY ACTS OTA firmware file is invalid")
            return
        }
        resolvedFirmwarePath = resolvedFile
        // Must run before connectService, which connects through the bluzDevice created here.
        initOtaManager()
        connectService()
    }

    fun cancel() {
        release()
    }

    @SuppressLint("MissingPermission")
    private fun connectService() {
        // Reuses the client's existing BluetoothGatt rather than opening a new connection, so the
        // device must already be connected.
        val bluetoothGatt = uteBleClientProvider.invoke().bluetoothGatt
        if (bluetoothGatt == null) {
            listener?.onError(255, "YCY ACTS OTA BluetoothGatt unavailable")
            release()
            return
        }
        // Routes notifications and write results to gattCallbackListener, which hands them to
        // bluzDevice; without this the OTA protocol never receives replies.
        uteBleConnectionProvider.invoke().setOnGattCallbackListener(gattCallbackListener)
        val params = hashMapOf<String, Any>(
            "keyServiceUUID" to BLE_UUID_SERVICE,
            "keyReadCharacteristicUUID" to BLE_UUID_SERVICE_READ,
            "keyWriteCharacteristicUUID" to BLE_UUID_SERVICE_WRITE
        )
        bluzDevice?.connect(params, bluetoothGatt, serviceConnectListener)
    }

    private fun initOtaManager() {
        // Tears down any device and manager left from an earlier start before replacing them.
        bluzDevice?.release()
        otaManager?.abort()
        otaManager?.close()
        bluzDevice = BluzDeviceFactory.create(context, "BLE").also {
            it.setDebug(false)
        }
        otaManager = OtaManager(context, bluzDevice!!.connection()).also {
            it.setListener(otaListener)
        }
    }

    private fun prepareUpgrade() {
        val firmwarePath = resolvedFirmwarePath
        if (firmwarePath == null) {
            listener?.onError(255, "YCY ACTS OTA firmware path unavailable")
            release()
            return
        }
        val manager = otaManager
        if (manager == null) {
            listener?.onError(255, "YCY ACTS OTA manager unavailable")
            release()
            return
        }
        // A failed load stops the flow before startUpgrade, with the same error-and-release path
        // as the checks above.
        if (!manager.loadFirmware(firmwarePath)) {
            listener?.onError(255, "YCY ACTS OTA failed to load firmware file")
            release()
            return
        }
        manager.startUpgrade()
    }

    private fun release() {
        // Removing pending posts keeps a queued prepareUpgrade, startTransfer or release from
        // running after cancellation.
        mainHandler.removeCallbacksAndMessages(null)
        uteBleConnectionProvider.invoke().setOnGattCallbackListener(null)
        otaManager?.close()
        otaManager = null
        // With both fields null, later callbacks reach only safe calls and do nothing.
        bluzDevice = null
    }

    private fun resolveFirmwarePath(sourceFile: File): String? {
        if (!sourceFile.exists()) return null
        // Any extension ending in "zip", case-insensitively, is unpacked; every other existing
        // file is used as is.
        if (!sourceFile.extension.endsWith("zip", ignoreCase = true)) {
            return sourceFile.absolutePath
        }
        val extractDir = File(
            context.cacheDir,
            "ycy-acts-ota/${sourceFile.nameWithoutExtension}"
        ).apply {
            // The folder is wiped first so images from an earlier extraction of a same-named
            // archive, e.g. update.zip giving cacheDir/ycy-acts-ota/update, cannot be picked up.
            if (exists()) {
                deleteRecursively()
            }
            mkdirs()
        }
        try {
            unzipToDirectory(sourceFile, extractDir)
        } catch (_: IOException) {
            return null
        }
        // A .txt manifest picks the firmware matching the device version; otherwise the first .bin is used
        val manifest = extractDir.walkTopDown()
            .firstOrNull { it.isFile && it.extension.endsWith("txt", ignoreCase = true) }
        if (manifest != null) {
            val matchedFirmware = selectFirmwareFromManifest(
                outputDir = extractDir,
                manifestFile = manifest,
                deviceVersion = resolveDeviceVersion()
            )
            if (!matchedFirmware.isNullOrEmpty()) {
                return matchedFirmware
            }
        }
        // Also used when a manifest exists but yields no match or cannot be parsed.
        return extractDir.walkTopDown()
            .firstOrNull { it.isFile && it.extension.endsWith("bin", ignoreCase = true) }
            ?.absolutePath
    }

    private fun unzipToDirectory(zipFile: File, outputDir: File) {
        ZipInputStream(FileInputStream(zipFile)).use { input ->
            val outputRoot = outputDir.canonicalPath + File.separator
            var entry = input.nextEntry
            while (entry != null) {
                val outputFile = File(outputDir, entry.name)
                // Entries whose path leads outside the output directory are skipped
                if (outputFile.canonicalPath.startsWith(outputRoot)) {
                    if (entry.isDirectory) {
                        outputFile.mkdirs()
                    } else {
                        // Parents are created here because archives may list files without their
                        // directory entries.
                        outputFile.parentFile?.mkdirs()
                        // copyTo stops at the end of the current entry, since ZipInputStream
                        // signals end of stream per entry.
                        outputFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                }
                input.closeEntry()
                entry = input.nextEntry
            }
        }
    }

    private fun selectFirmwareFromManifest(
        outputDir: File,
        manifestFile: File,
        deviceVersion: Int
    ): String? {
        return try {
            val root = JSONObject(manifestFile.readText())
            val steps = parseJsonArray(root.opt("steps"))
            for (index in 0 until steps.length()) {
                val step = steps.optJSONObject(index) ?: continue
                val filesList = parseJsonArray(step.opt("fileslist"))
                for (fileIndex in 0 until filesList.length()) {
                    val item = filesList.optJSONObject(fileIndex) ?: continue
                    // A missing or non-numeric bound leaves that side open: with deviceVersion
                    // 120305, minVersion "120000" and empty maxVersion give 120000..Int.MAX_VALUE,
                    // which matches.
                    val minVersion = item.optString("minVersion").toIntOrNull() ?: Int.MIN_VALUE
                    val maxVersion = item.optString("maxVersion").toIntOrNull() ?: Int.MAX_VALUE
                    if (deviceVersion in minVersion..maxVersion) {
                        val path = item.optString("path")
                        // A matching item with a blank path is skipped and the search goes on; the
                        // first usable match in step and file order wins.
                        if (path.isNotBlank()) {
                            return File(outputDir, path).absolutePath
                        }
                    }
                }
            }
            null
        } catch (_: Exception) {
            null
        }
    }

    private fun resolveDeviceVersion(): Int {
        return try {
            val response = uteBleConnectionProvider.invoke().getDeviceInfo(null)
            // Every failure yields 0, which still matches items with no minVersion or a minVersion
            // of 0 or less.
            if (!response.isSuccess) return 0
            val payload = response.data as? DeviceInfo ?: return 0
            val versionText = payload.systemVersion ?: return 0
            // The numeric device version is the first six characters of the system version
            versionText.take(6).toIntOrNull() ?: 0
        } catch (_: Exception) {
            0
        }
    }

    private fun parseJsonArray(value: Any?): JSONArray {
        // Accepts either a real array or a string holding array text; anything else, or a blank
        // string, becomes an empty array.
        return when (value) {
            is JSONArray -> value
            is String -> if (value.isBlank()) JSONArray() else JSONArray(value)
            else -> JSONArray()
        }
    }

    private val serviceConnectListener = object : BluzDevice.ServiceConnectListener {
        override fun onServiceConnected() {
            (bluzDevice as? BluzGattDevice)?.setMtu(OTA_MTU)
            // prepareUpgrade runs PREPARE_DELAY_MS after the service connects, on the main looper.
            mainHandler.postDelayed({
                prepareUpgrade()
            }, PREPARE_DELAY_MS)
        }

        override fun onServiceConnectFail() {
            listener?.onError(255, "YCY ACTS OTA failed to connect OTA service")
            release()
        }
    }

    private val gattCallbackListener = object : GattCallbackListener {
        override fun onConnectionStateChange(status: Int) = Unit

        override fun onCharacteristicChanged(
            bluetoothGatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            // Only notifications from the read characteristic are forwarded; other characteristics
            // on the shared connection are ignored.
            if (characteristic?.uuid == BLE_UUID_SERVICE_READ) {
                bluzDevice?.handleNotify(characteristic)
            }
        }

        override fun onCharacteristicWrite(
            bluetoothGatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            if (bluetoothGatt != null && characteristic != null) {
                bluzDevice?.handleWrite(bluetoothGatt, characteristic, status)
            }
        }
    }

    private val otaListener = object : OtaManager.Listener {
        override fun onStatus(state: OtaState) {
            when (state) {
                OtaState.STATE_PREPARED -> {
                    // The transfer starts one second after the manager reports prepared; release
                    // before then cancels it.
                    mainHandler.postDelayed({
                        otaManager?.startTransfer()
                    }, 1000L)
                }

                OtaState.STATE_TRANSFERRED -> {
                    // Success is reported first; cleanup follows 200 ms later through the handler.
                    listener?.onSuccess()
                    mainHandler.postDelayed({
                        release()
                    }, 200L)
                }

                OtaState.STATE_UNKNOWN -> {
                    listener?.onError(255, "YCY ACTS OTA entered unknown state")
                    release()
                }

                else -> Unit
            }
        }

        override fun onProgress(packetOffset: Int, packetCount: Int) {
            // A zero or negative count reports nothing, which avoids dividing by zero.
            if (packetCount <= 0) return
            // For example, offset 37 of 150 gives 24.66, truncated to 24; coerceIn caps an offset
            // above the count at 100.
            val progress = ((packetOffset.toDouble() / packetCount.toDouble()) * 100.0)
                .toInt()
                .coerceIn(0, 100)
            listener?.onProgress(progress)
        }

        override fun onWriteBytes(bytes: Int) = Unit

        override fun onRemoteStatusReceived(remoteStatus: RemoteStatus) = Unit

        override fun onError(error: Int, status: String?) {
            // A null status is replaced with a default message, and the manager's code is passed
            // through unchanged.
            listener?.onError(error, status ?: "YCY ACTS OTA failed")
            release()
        }

        override fun onAudioDataReceived(frameNo: Int, length: Int, data: ByteArray) = Unit
    }

    companion object {
        private val BLE_UUID_SERVICE = UUID.fromString("e49a25f8-f69a-11e8-8eb2-f2801f1b9fd1")
        private val BLE_UUID_SERVICE_WRITE = UUID.fromString("e49a25e0-f69a-11e8-8eb2-f2801f1b9fd1")
        private val BLE_UUID_SERVICE_READ = UUID.fromString("e49a28e1-f69a-11e8-8eb2-f2801f1b9fd1")
        private const val OTA_MTU = 500
        private const val PREPARE_DELAY_MS = 1500L
    }
}
