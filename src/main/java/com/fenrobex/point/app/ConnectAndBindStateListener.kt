/*
 * Reacts to BLE state changes while connecting and binding one peripheral. On CONFIG_SUCCESS it
 * reports the state, cancels the pending connect timeout and hands off to the module's binding
 * sequence. On configuration or service-discovery failure it cancels the timeout and rejects
 * through cleanupAndReject. Disconnects and all other states are only reported. Two shared flags
 * coordinate the outcome: isHandled lets binding start at most once, and connectSettled lets only
 * the first path that flips it remove the timeout or reject.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Promise
import com.rallero.ble.core.master.BleMaster
import com.rallero.ble.core.master.BleMaster.StateName
import com.rallero.ble.core.master.StateListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class ConnectAndBindStateListener(
  private val peripheralUUID: String,
  private val module: RecPointModule,
  private val connectSettled: AtomicBoolean,
  private val connectTimeoutRunnable: Ref.ObjectRef<Runnable?>,
  private val bleMaster: BleMaster,
  private val promise: Promise,
  private val isHandled: AtomicBoolean
) : StateListener {
  override fun onStateChanged(state: StateName) {
    Log.i("RecPointModule", "设备状态变化(连接/绑定): peripheralUUID=$peripheralUUID, state=$state")
    when (state) {
      StateName.CONFIG_SUCCESS -> {
        module.sendBluetoothStateChanged(peripheralUUID, state)
        module.sendState(peripheralUUID, state)
        Log.i("RecPointModule", "CONFIG_SUCCESS：在监听器内开始绑定流程")
        module.compatLog("state=CONFIG_SUCCESS uuid=$peripheralUUID, begin requestBind")
        // A repeated CONFIG_SUCCESS fails this compareAndSet and is only logged.
        if (isHandled.compareAndSet(false, true)) {
          // Binding still starts when connectSettled was already true; only the timeout removal is
          // skipped.
          if (connectSettled.compareAndSet(false, true)) {
            module.mainHandler.removeCallbacks(
              connectTimeoutRunnable.element
                ?: throw UninitializedPropertyAccessException("lateinit property connectTimeoutRunnable has not been initialized")
            )
          }
          module.startBindingSequenceInStateListener(bleMaster, peripheralUUID, promise, this@ConnectAndBindStateListener)
        } else {
          Log.w("RecPointModule", "isHandled 已为 true，忽略重复的 CONFIG_SUCCESS 绑定")
        }
      }
      StateName.CONFIG_FAILED, StateName.SERVICES_DISCOVER_FAILED -> {
        module.sendBluetoothConnectionFailed(peripheralUUID, state.name)
        Log.w("RecPointModule", "设备 $peripheralUUID 连接异常: $state")
        // If the connection was already settled, the failure event and log still go out, but
        // nothing is rejected or cleaned up here.
        if (connectSettled.compareAndSet(false, true)) {
          module.mainHandler.removeCallbacks(
            connectTimeoutRunnable.element
              ?: throw UninitializedPropertyAccessException("lateinit property connectTimeoutRunnable has not been initialized")
          )
          module.cleanupAndReject(bleMaster, this@ConnectAndBindStateListener, "E_CONNECTION_FAILED", "设备连接失败: $state", promise)
        }
      }
      StateName.DISCONNECTED -> {
        val device = module.discoveredDevicesMap[peripheralUUID]
        // The serial comes from the discovered device if it is known, otherwise from the module's
        // cached serial, and may still be null.
        val deviceSn = device?.sn ?: module.cachedDeviceSn
        module.sendBluetoothDisconnected(peripheralUUID, deviceSn)
        Log.i("RecPointModule", "设备已断开连接: $peripheralUUID")
      }
      else -> {
        module.sendBluetoothStateChanged(peripheralUUID, state)
        module.sendState(peripheralUUID, state)
      }
    }
  }
}
