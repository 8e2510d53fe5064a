/*
 * Exposes YCY recorder operations to React Native by overriding RecPointModule methods, so that
 * connection, the recording list, firmware update and hotspot join go through the nadal SDK
 * singleton client. Connect and hotspot calls guard their promise with an AtomicBoolean, so only
 * the first outcome that claims it settles the promise. Timeouts are Runnables posted on
 * mainHandler and removed when another path wins first. The hotspot path keeps its network
 * callback and a cancel hook in volatile fields, so a new connectToWiFi call first rejects the
 * previous pending promise and releases that network. The file listing runs on its own thread
 * because the SDK query blocks.
 */
package com.fenrobex.point.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.MacAddress
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.yc.nadalsdk.bean.recorder.RequestAudioRecordFileInfo
import com.yc.nadalsdk.bean.recorder.ResultAudioRecordFileInfo
import com.yc.nadalsdk.ble.open.UteBleClient
import com.yc.nadalsdk.ble.open.UteBleConnection
import com.yc.nadalsdk.listener.SppConnectStateListener
import wificonnect.WifiConnect
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * YCY 设备的 React Native 模块：其余方法继承 RecPointModule；连接、录音列表、固件升级（JL / ACTS）
 * 和设备热点走 nadal SDK（UteBleClient / UteBleConnection）。
 */
@ReactModule(name = YcyBridgeModule.NAME)
class YcyBridgeModule(reactContext: ReactApplicationContext) : RecPointModule(reactContext) {

    companion object {
        const val NAME = "YcyBridgeModule"
        /**
         * If neither a connected nor a failed state arrives within 12 s of connect(),
         * connectPeripheral rejects with E_CONNECT_TIMEOUT.
         */
        private const val CONNECT_TIMEOUT_MS = 12000L
        /**
         * If the direct network request has not settled within 10 s, connectToWiFi releases it and
         * hands over to WifiConnect.
         */
        private const val DIRECT_WIFI_TIMEOUT_MS = 10000L
    }

    /** 直连设备热点的网络请求，释放时注销 */
    @Volatile
    internal var ycyDirectWifiNetworkCallback: ConnectivityManager.NetworkCallback? = null

    /** 当前直连请求被新请求取代时执行：撤销其超时回退并拒绝其 promise */
    @Volatile
    private var pendingDirectWifiCancel: Runnable? = null

    init {
        // Runs once per module instance, so the SDK client is initialized before any getUteClient
        // call can read the singleton.
        UteBleClient.initialize(reactContext)
    }

    /**
     * This is a getter, so the system service is fetched on every access.
     */
    private val connectivityManager: ConnectivityManager
        get() = reactApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun getName(): String = NAME

    fun getUteClient(): UteBleClient = UteBleClient.getUteBleClient()

    fun getUteConnection(): UteBleConnection = getUteClient().uteBleConnection

    /**
     * All of this module's logging goes to Logcat at info level, tagged with the module name.
     */
    override fun compatLog(message: String) {
        Log.i(NAME, message)
    }

    /** 经 nadal SDK 连接 YCY 设备，连上后 resolve {connected: true} */
    @ReactMethod
    override fun connectPeripheral(peripheralUUID: String, deviceType: String?, autoReconnect: Boolean, sn: String?, promise: Promise) {
        // The timeout and the state listener share this flag, so a CONNECTED state that arrives
        // after the timeout cannot resolve an already rejected promise.
        val settled = AtomicBoolean(false)
        val timeout = Runnable {
            if (settled.compareAndSet(false, true)) promise.reject("E_CONNECT_TIMEOUT", "连接 YCY 设备超时")
        }
        // States other than CONNECTED and CONNECT_FAIL are ignored and leave the promise to the
        // timeout.
        getUteConnection().setConnectStateListener { state ->
            if (state == SppConnectStateListener.STATE_CONNECTED && settled.compareAndSet(false, true)) {
                mainHandler.removeCallbacks(timeout)
                promise.resolve(Arguments.createMap().apply { putBoolean("connected", true) })
            } else if (state == SppConnectStateListener.STATE_CONNECT_FAIL && settled.compareAndSet(false, true)) {
                mainHandler.removeCallbacks(timeout)
                promise.reject("E_CONNECT_FAILED", "连接 YCY 设备失败")
            }
        }
        compatLog("connectPeripheral uuid=$peripheralUUID deviceType=$deviceType")
        // The timer is armed before connect(), so a state that is reported at once still finds it
        // to remove.
        mainHandler.postDelayed(timeout, CONNECT_TIMEOUT_MS)
        getUteClient().connect(peripheralUUID)
    }

    /** 设备上的录音，按会话 ID 排序 */
    @ReactMethod
    override fun getFileList(promise: Promise) {
        // nadal SDK 的请求会阻塞等待设备回复
        thread(name = "YcyBridgeModule-files") {
            // This call blocks the worker thread until the device replies.
            val response = getUteConnection().queryAudioRecordFileLists(RequestAudioRecordFileInfo(0, 0, 0))
            val result = response.data as? ResultAudioRecordFileInfo
            // A failed response, or data that is not a ResultAudioRecordFileInfo, rejects with the
            // SDK's response code.
            if (!response.isSuccess || result == null) {
                promise.reject("E_GET_FILE_LIST_FAILED", "获取录音列表失败: ${response.code}")
                return@thread
            }
            // A null list becomes empty, so a device with no recordings resolves with an empty
            // array and a count of 0.
            val snapshots = result.audioRecordFiles.orEmpty()
                .map { AudioRecordSnapshot(it.sessionId, it.fileSize, it.fileType) }
                .sortedWith(SessionIdThenComparator(AudioSessionIdComparator()))
            val fileList = Arguments.createArray()
            for (snapshot in snapshots) {
                fileList.pushMap(Arguments.createMap().apply {
                    putString("sessionId", snapshot.sessionId)
                    // The bridge map has no long type, so the size is sent as a Double, which is
                    // exact up to 2^53 bytes.
                    putDouble("fileSize", snapshot.fileSize.toDouble())
                    putInt("fileType", snapshot.fileType)
                })
            }
            promise.resolve(Arguments.createMap().apply {
                putArray("fileList", fileList)
                putInt("count", snapshots.size)
            })
        }
    }

    /** 设备上的一条录音 */
    class AudioRecordSnapshot(val sessionId: String, val fileSize: Long, val fileType: Int)

    /** 固件升级：deviceType 为 "JL" 走杰理 OTA，否则走 ACTS OTA；进度以 BleFotaProgress 事件发出 */
    @ReactMethod
    override fun startBleFota(fotaModel: ReadableMap, promise: Promise) {
        /**
         * A missing firmwarePath is passed on to the helper as an empty string.
         */
        val firmwarePath = fotaModel.getString("firmwarePath").orEmpty()
        /**
         * One object implements both listener interfaces, so the same callbacks serve whichever
         * helper is chosen.
         */
        val listener = object : YcyJlOtaHelper.Listener, YcyActsOtaHelper.Listener {
            override fun onProgress(progress: Int) {
                sendEvent("BleFotaProgress", Arguments.createMap().apply { putInt("progress", progress) })
            }

            override fun onSuccess() {
                promise.resolve(true)
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                compatLog("startBleFota failed code=$errorCode message=$errorMessage")
                promise.reject("E_BLE_FOTA_FAILED", errorMessage)
            }
        }
        /**
         * Any deviceType other than exactly "JL", including a missing one, selects the ACTS path.
         */
        if (fotaModel.getString("deviceType") == "JL") {
            YcyJlOtaHelper(reactApplicationContext, BleFotaClientProvider(this), BleFotaConnectionProvider(this))
                .start(firmwarePath, listener)
        } else {
            YcyActsOtaHelper(reactApplicationContext, BleFotaClientProvider(this), BleFotaConnectionProvider(this))
                .start(firmwarePath, listener)
        }
    }

    /**
     * 连接设备热点：向信号最强的同名热点（或给定的 BSSID）发网络请求并绑定进程；
     * 超时或不可用时改由 wificonnect 按名称连接。shouldDisconnectBluetooth 时先断开蓝牙。
     */
    @ReactMethod
    override fun connectToWiFi(ssid: String, password: String, bssid: String?, shouldDisconnectBluetooth: Boolean, promise: Promise) {
        val context = reactApplicationContext
        val settled = AtomicBoolean(false)
        if (shouldDisconnectBluetooth) {
            getUteClient().disconnect()
        }
        // The previous call's pending promise is rejected with SUPERSEDED and its fallback
        // unposted before its network is released.
        pendingDirectWifiCancel?.run()
        releaseYcyDirectWifiNetwork("reconnect")
        // Without a given bssid, the first scan result with this SSID under
        // LevelDescendingComparator is used; if no scan result matches, the value is null and the
        // request matches on SSID alone.
        val targetBssid = bssid ?: (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).scanResults
            .filter { it.SSID == ssid }
            .sortedWith(LevelDescendingComparator())
            .firstOrNull()?.BSSID
        // If the flag is already set, the fallback does nothing; otherwise it drops the direct
        // request and retries by name, passing the same flag and promise.
        val fallback = Runnable {
            if (settled.get()) return@Runnable
            releaseYcyDirectWifiNetwork("direct_timeout")
            compatLog("[wifi] direct network failed, wificonnect ssid=$ssid")
            WifiConnect(context).connect(ssid, password, ConnectToWifiCallback(this, ssid, settled, promise))
        }
        // On success the pending fallback is cancelled before resolving; on failure it is
        // cancelled and run at once instead of waiting for the timeout.
        val callback = DirectWifiNetworkCallback(this, ssid, "connectToWiFi", connectivityManager, {
            mainHandler.removeCallbacks(fallback)
            resolveWifiConnected(ssid, settled, promise)
        }, {
            mainHandler.removeCallbacks(fallback)
            fallback.run()
        }, settled, promise)
        val specifier = WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(password)
        // A caller-supplied bssid must be valid MAC text, because MacAddress.fromString throws
        // otherwise.
        targetBssid?.let { specifier.setBssid(MacAddress.fromString(it)) }
        compatLog("[wifi] direct network request ssid=$ssid bssid=$targetBssid")
        // The callback is stored before requestNetwork, so the fallback or a later call can
        // unregister it through releaseYcyDirectWifiNetwork.
        ycyDirectWifiNetworkCallback = callback
        pendingDirectWifiCancel = Runnable {
            mainHandler.removeCallbacks(fallback)
            if (settled.compareAndSet(false, true)) {
                promise.reject("E_WIFI_CONNECT_FAILED", "连接 YCY 设备热点失败: SUPERSEDED")
            }
        }
        // The fallback is posted before the request is made, so an early callback can still remove
        // it.
        mainHandler.postDelayed(fallback, DIRECT_WIFI_TIMEOUT_MS)
        // The default INTERNET capability is removed so that a device hotspot without internet
        // access can satisfy the request.
        connectivityManager.requestNetwork(NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(specifier.build())
            .build(), callback)
    }

    /**
     * The logged capabilities read null if the network is no longer known to ConnectivityManager.
     */
    fun logActiveWifiSnapshot(reason: String, ssid: String, network: Network) {
        compatLog("[wifi] snapshot reason=$reason ssid=$ssid network=$network " +
            "bound=${connectivityManager.boundNetworkForProcess} caps=${connectivityManager.getNetworkCapabilities(network)}")
    }

    /** 注销直连请求并解除进程绑定 */
    fun releaseYcyDirectWifiNetwork(reason: String) {
        // This returns early when nothing is registered, so repeated releases are harmless.
        val callback = ycyDirectWifiNetworkCallback ?: return
        // The field is cleared first, so a concurrent or later caller sees null and skips the
        // unregister.
        ycyDirectWifiNetworkCallback = null
        // This clears the process binding whatever network it currently points to.
        connectivityManager.bindProcessToNetwork(null)
        try {
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (e: IllegalArgumentException) {
            compatLog("[wifi] direct network already released: ${e.message}")
        }
        compatLog("[wifi] direct network released reason=$reason")
    }

    /**
     * The compareAndSet lets only the first successful path log and resolve.
     */
    fun resolveWifiConnected(ssid: String, settled: AtomicBoolean, promise: Promise) {
        if (settled.compareAndSet(false, true)) {
            compatLog("[wifi] connected ssid=$ssid")
            promise.resolve(true)
        }
    }
}
