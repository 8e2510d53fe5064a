/*
 * Watches a BleMaster until configuration ends. Success and failure each claim the shared
 * completed flag, cancel the timeout on module.mainHandler and unregister this listener. Success
 * then installs a BleCmdManager and continues Wi-Fi mode setup; failure rejects the promise. Other
 * states are only logged.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Promise
import com.rallero.ble.BleCmdManager
import com.rallero.ble.core.master.BleMaster
import com.rallero.ble.core.master.BleMaster.StateName
import com.rallero.ble.core.master.StateListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * RY 命令栈初始化的状态监听：CONFIG_SUCCESS 时建立 BleCmdManager 并启用 Wi-Fi 模式，连接失败时拒绝。
 * completed 与超时共用，只有先到的一方收口。
 */
class BleStateListener(
  private val target: String,
  private val completed: AtomicBoolean,
  private val module: RecPointModule,
  private val timeoutRunnable: Runnable,
  private val master: BleMaster,
  private val promise: Promise,
  private val skipGeneralInfo: Boolean
) : StateListener {
  override fun onStateChanged(state: StateName) {
    Log.i("RecPointModule", "initializeRyBleStackAndEnableWiFiMode: target=$target state=$state")
    when (state) {
      StateName.CONFIG_SUCCESS -> {
        if (!completed.compareAndSet(false, true)) return
        module.mainHandler.removeCallbacks(timeoutRunnable)
        // Unregistering stops later state changes from reaching a listener that has already
        // settled its promise.
        master.removeStateListener(this)
        // The manager is stored on the module before the Wi-Fi step is called, which expects an
        // initialized manager.
        module.bleCmdManager = BleCmdManager(master)
        module.enableWiFiModeWithInitializedBleManager(promise, skipGeneralInfo)
      }
      StateName.CONFIG_FAILED, StateName.SERVICES_DISCOVER_FAILED -> {
        if (!completed.compareAndSet(false, true)) return
        module.mainHandler.removeCallbacks(timeoutRunnable)
        master.removeStateListener(this)
        promise.reject("E_RY_BLE_STACK_INIT_FAILED", "初始化RY BLE命令栈失败: $state")
      }
      else -> {}
    }
  }
}
