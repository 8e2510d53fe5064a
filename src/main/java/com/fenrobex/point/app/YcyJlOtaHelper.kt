/*
 * Runs a firmware upgrade over BLE by driving a BluetoothOTAManager whose Bluetooth IO is
 * redirected to the UteBleClient and UteBleConnection from the providers. start checks the file,
 * registers a GATT listener, and configures the manager. It then pushes a connected status through
 * myOnBtDeviceConnection, and btEventCallback starts the upgrade once the manager reports status 1
 * with no OTA running. Outgoing data is cut into chunks of at most 240 bytes and sent one by one
 * by a background thread. That thread waits for a write callback on the write characteristic, or 8
 * seconds, before sending the next chunk. Completion, cancellation or error all end in release,
 * which stops the thread and detaches the GATT listener.
 */
package com.fenrobex.point.app

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager
import com.jieli.jl_bt_ota.interfaces.BtEventCallback
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure
import com.jieli.jl_bt_ota.model.base.BaseError
import com.yc.nadalsdk.ble.open.UteBleClient
import com.yc.nadalsdk.ble.open.UteBleConnection
import com.yc.nadalsdk.listener.GattCallbackListener
import java.io.File
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

class YcyJlOtaHelper(
    context: Context,
    private val uteBleClientProvider: () -> UteBleClient,
    private val uteBleConnectionProvider: () -> UteBleConnection
) {
    companion object {
        /**
         * onCharacteristicWrite callbacks for this characteristic let the send thread move on to
         * the next chunk.
         */
        private val ONLY_WRITE_UUID_JLOTA: UUID =
            UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb")
        /**
         * Only notifications from this characteristic are forwarded to the OTA manager as device
         * data.
         */
        private val ONLY_READ_UUID_JLOTA: UUID =
            UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb")
    }

    /**
     * 继承 BluetoothOTAManager，覆写蓝牙 IO 方法：
     * - 大包分片 + 发一包等一包（每次最多 240 字节）
     * - myOnBtDeviceConnection 将连接状态转交 SDK 的 onBtDeviceConnection
     */
    private inner class JlOtaManager(context: Context) : BluetoothOTAManager(context) {
        /**
         * Unbounded FIFO of chunks, filled by sendDataToDevice and drained by the send thread.
         */
        private val commandQueue = LinkedBlockingQueue<ByteArray>()
        /**
         * Monitor used for both waits in the send loop: on an empty queue and on a pending write
         * ack.
         */
        private val queueLock = Object()
        /**
         * Set by startSendLoop and cleared by release; the loop and both waits check it, so
         * clearing it ends the thread.
         */
        @Volatile
        private var sending = false
        /**
         * Set before each write and cleared by wakeupSendThread, so an ack that arrives before the
         * thread takes the lock skips the wait.
         */
        @Volatile
        private var waitingForAck = false

        /** 单次发送最大包长 */
        private val MAX_CHUNK = 240

        /**
         * Returns early when a loop is already flagged as running; release resets the flag so a
         * later connect can start a new loop.
         */
        private fun startSendLoop() {
            if (sending) return
            sending = true
            Thread {
                while (sending) {
                    val cmd = commandQueue.poll()
                    if (cmd == null) {
                        synchronized(queueLock) {
                            // Rechecking emptiness inside the lock avoids sleeping through a chunk
                            // put between poll and this point.
                            if (commandQueue.isEmpty() && sending) {
                                queueLock.wait()
                            }
                        }
                        // Looping back rechecks sending, so the notifyAll in release ends the
                        // thread.
                        continue
                    }
                    waitingForAck = true
                    uteBleConnectionProvider().sendDataToJlDevice(cmd)
                    // 等待写入完成，最多 8 秒
                    synchronized(queueLock) {
                        if (waitingForAck && sending) {
                            // Without an ack within 8000 ms, the loop sends the next chunk anyway;
                            // nothing is resent.
                            queueLock.wait(8000)
                        }
                    }
                }
            }.start()
        }

        /** 大包分片，每片 ≤ MAX_CHUNK 字节 */
        private fun chunkData(data: ByteArray): List<ByteArray> {
            // For example, 500 bytes become chunks of 240, 240 and 20, while data of 240 bytes or
            // less is returned uncopied.
            if (data.size <= MAX_CHUNK) return listOf(data)
            val chunks = mutableListOf<ByteArray>()
            var offset = 0
            while (offset < data.size) {
                val end = minOf(offset + MAX_CHUNK, data.size)
                chunks.add(data.copyOfRange(offset, end))
                offset = end
            }
            return chunks
        }

        /** 写入完成 → 唤醒发送线程发送下一包 */
        fun wakeupSendThread() {
            synchronized(queueLock) {
                waitingForAck = false
                queueLock.notifyAll()
            }
        }

        // ── 连接状态转换：交给 SDK + 已连接时启动发送线程 ──

        fun myOnBtDeviceConnection(status: Int) {
            // 外部状态 1 → SDK 状态 3，2 → 1，其余 → 0
            val btStatus = when (status) {
                // Traced: start passes 2, giving SDK status 1 and starting the send loop; 1 gives
                // 3; any other value, including 0, gives 0.
                1 -> 3
                2 -> 1
                else -> 0
            }
            onBtDeviceConnection(connectedDevice, btStatus)
            if (btStatus == 1) {
                startSendLoop()
            }
        }

        fun myOnReceiveDeviceData(data: ByteArray) {
            // Data arriving while the client reports no device is dropped.
            val device = connectedDevice ?: return
            onReceiveDeviceData(device, data)
        }

        // ── 覆写蓝牙 IO ──

        override fun getConnectedDevice(): BluetoothDevice? =
            uteBleClientProvider().bluetoothDevice

        override fun getConnectedBluetoothGatt(): BluetoothGatt? =
            uteBleClientProvider().bluetoothGatt

        override fun connectBluetoothDevice(device: BluetoothDevice?) {
            // Only the address is passed on; a null device or address does nothing.
            device?.address?.let { uteBleClientProvider().connect(it) }
        }

        override fun disconnectBluetoothDevice(device: BluetoothDevice?) {
            // The argument is ignored; whatever the client holds is disconnected.
            uteBleClientProvider().disconnect()
        }

        override fun sendDataToDevice(device: BluetoothDevice?, data: ByteArray?): Boolean {
            // Null or empty data is reported as not sent.
            if (data == null || data.isEmpty()) return false
            // 分片后入队
            for (chunk in chunkData(data)) {
                commandQueue.put(chunk)
            }
            synchronized(queueLock) {
                queueLock.notifyAll()
            }
            // Returns true once chunks are queued, before any of them is written.
            return true
        }

        override fun release() {
            // Clearing the flag and waking the thread ends both waits, and chunks still queued are
            // discarded.
            sending = false
            synchronized(queueLock) { queueLock.notifyAll() }
            commandQueue.clear()
            super.release()
        }
    }

    private val otaManager = JlOtaManager(context.applicationContext)
    private var listener: Listener? = null
    private var firmwarePath: String? = null

    /**
     * Progress is an integer in 0..100. Error codes are the SDK's BaseError code, 255 for a
     * missing file or path, or 1 for cancellation or an uncoded error.
     */
    interface Listener {
        fun onProgress(progress: Int)
        fun onSuccess()
        fun onError(errorCode: Int, errorMessage: String)
    }

    // ── 蓝牙事件回调：连接后调 startUpgrade ──

    private val btEventCallback = object : BtEventCallback() {
        override fun onConnection(device: BluetoothDevice?, status: Int) {
            // status=1 即已连接
            if (status == 1 && !otaManager.isOTA) {
                startUpgrade()
            }
        }
    }

    // ── GATT 回调：设备数据交给 OTA SDK，写入完成后唤醒发送线程 ──

    private val gattCallbackListener = object : GattCallbackListener {
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            if (characteristic == null) return
            val data = characteristic.value ?: return
            if (characteristic.uuid == ONLY_READ_UUID_JLOTA) {
                otaManager.myOnReceiveDeviceData(data)
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            // status is not checked, so any write completion on this characteristic wakes the
            // sender.
            if (characteristic?.uuid == ONLY_WRITE_UUID_JLOTA) {
                otaManager.wakeupSendThread()
            }
        }

        override fun onConnectionStateChange(newState: Int) {
            // The UTE connection's raw state goes through the same mapping as the 2 passed in
            // start.
            otaManager.myOnBtDeviceConnection(newState)
        }
    }

    /**
     * 设置固件路径并调用 startOTA()，路径缺失时报错并释放。
     */
    private fun startUpgrade() {
        val path = firmwarePath
        // Reached when a connected event arrives with no stored path; reports 255 and releases
        // everything.
        if (path == null) {
            listener?.onError(255, "YCY JL OTA firmware path unavailable")
            release()
            return
        }
        otaManager.bluetoothOption.setFirmwareFilePath(path)
        otaManager.startOTA(object : IUpgradeCallback {
            override fun onStartOTA() {}

            override fun onProgress(type: Int, progress: Float) {
                // Clamped, then truncated: 57.8 becomes 57, -3 becomes 0, and 120.4 becomes 100.
                listener?.onProgress(progress.coerceIn(0f, 100f).toInt())
            }

            override fun onStopOTA() {
                // onStopOTA is the only path that reports success.
                listener?.onSuccess()
                release()
            }

            override fun onCancelOTA() {
                listener?.onError(1, "YCY JL OTA cancelled")
                release()
            }

            override fun onError(error: BaseError?) {
                listener?.onError(error?.code ?: 1, error?.message ?: "YCY JL OTA failed")
                release()
            }

            // A reconnect request is ignored; reconnect is also disabled in start's configuration.
            override fun onNeedReconnect(newAddr: String?, isNewReconnectWay: Boolean) {
            }
        })
    }

    fun start(filePath: String, listener: Listener) {
        val firmwareFile = File(filePath)
        // A missing file is reported before any state is stored or callbacks registered, so
        // nothing needs releasing.
        if (!firmwareFile.exists()) {
            listener.onError(255, "YCY JL OTA firmware file does not exist")
            return
        }
        this.listener = listener
        this.firmwarePath = firmwareFile.absolutePath

        // 1. 注册 GATT 回调
        uteBleConnectionProvider().setOnGattCallbackListener(gattCallbackListener)

        // 2. 配置 OTA 参数并注册蓝牙事件回调
        val config = BluetoothOTAConfigure.createDefault()
        // Reconnect, MTU negotiation and device auth are turned off, and the MTU is fixed at 500.
        // Each write is still capped at 240 bytes by chunkData.
        config.setUseReconnect(false)
        config.setNeedChangeMtu(false)
        config.setUseAuthDevice(false)
        config.setPriority(0)
        config.setTimeoutMs(3000)
        config.setBleIntervalMs(500)
        config.setMtu(500)
        otaManager.configure(config)
        otaManager.registerBluetoothCallback(btEventCallback)

        // 3. 通知已连接 → 触发 SDK onConnection → startUpgrade()
        uteBleConnectionProvider().isJLUpgrade(true)
        // Status 2 maps to SDK status 1, which starts the send loop before the upgrade begins.
        otaManager.myOnBtDeviceConnection(2)
    }

    fun cancel() {
        // Cancelling sends no listener callback; it only tears down.
        release()
    }

    private fun release() {
        // The manager is released first, stopping the send thread, before the GATT listener is
        // detached and the upgrade flag is cleared.
        otaManager.release()
        uteBleConnectionProvider().setOnGattCallbackListener(null)
        uteBleConnectionProvider().isJLUpgrade(false)
    }
}
