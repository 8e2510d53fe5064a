/*
 * Last step of the connect-and-bind flow, run on the setTime result. On both outcomes it logs,
 * sends a SetTimeResult event with a success flag and the serial, then calls handleConnectSuccess
 * with the earlier requestBind result. A time-sync failure therefore never fails the connection.
 * snForLog is used in the logs and in the event.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.rallero.ble.BleCmdManager
import com.rallero.ble.Callback
import com.rallero.ble.core.master.BleMaster
import com.rallero.ble.core.master.StateListener

/**
 * 执行最终的setTime回调
 */
class ExecuteFinalSetTimeCallback(
  private val module: RecPointModule,
  private val snForLog: String,
  private val bleMaster: BleMaster,
  private val manager: BleCmdManager,
  private val listener: StateListener,
  private val promise: Promise,
  private val requestBindResult: Map<String, Any>
) : Callback<Map<String, Any>> {
  override fun onError(t: Throwable) {
    // setTime失败不影响绑定结果，但记录错误
    Log.w("RecPointModule", "setTime失败，继续连接流程: ${t.message}")
    module.compatLog("setTime failed sn=$snForLog error=${t.message}")
    // 发送setTime失败事件
    val setTimeEvent = Arguments.createMap()
    setTimeEvent.putBoolean("success", false)
    setTimeEvent.putString("sn", snForLog)
    // A null error message is sent as an empty string.
    setTimeEvent.putString("error", t.message ?: "")
    module.sendEvent("SetTimeResult", setTimeEvent)
    // This is the same call as on success, so both outcomes continue the connection the same way.
    module.handleConnectSuccess(bleMaster, manager, listener, promise, requestBindResult)
  }

  override fun onSuccess(setTimeResult: Map<String, Any>) {
    Log.i("RecPointModule", "setTime成功")
    module.compatLog("setTime success sn=$snForLog")
    // 发送setTime成功事件
    val setTimeEvent = Arguments.createMap()
    setTimeEvent.putBoolean("success", true)
    setTimeEvent.putString("sn", snForLog)
    module.sendEvent("SetTimeResult", setTimeEvent)
    module.handleConnectSuccess(bleMaster, manager, listener, promise, requestBindResult)
  }
}
