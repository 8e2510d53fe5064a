/*
 * Handles the serial number read for a binding confirmation. It takes the serial from "ssn", or
 * else from "sn", and asks the module to confirm the bind with it. Only after the bind succeeds
 * does it set the device time through the same manager. The promise is rejected if the serial read
 * fails, if the serial is empty, or if the bind fails. Once the bind succeeds, a SetTimeResult
 * event is sent whatever setTime does, and the promise resolves with the bind result.
 */
package com.fenrobex.point.app

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.rallero.ble.BleCmdManager
import com.rallero.ble.Callback

/**
 * 确认绑定回调：从序列号结果中取出序列号，再调用 bindConfirmWithUnifiedCallback 绑定。
 */
class ConfirmBindingCallback(
  private val promise: Promise,
  private val module: RecPointModule,
  private val manager: BleCmdManager
) : Callback<Map<String, Any>> {
  override fun onError(t: Throwable) {
    promise.reject("E_GET_SSN_FAILED", "获取序列号失败: ${t.message}", t)
  }

  override fun onSuccess(ssnResult: Map<String, Any>) {
    // "ssn" wins when both keys are present. A non-string value becomes its toString, so 123 gives
    // "123". Without either key the serial is "", which the next check rejects.
    val sn = ssnResult["ssn"]?.toString() ?: ssnResult["sn"]?.toString() ?: ""
    if (sn.isEmpty()) {
      promise.reject("E_SN_EMPTY", "获取到的序列号为空")
      return
    }
    module.bindConfirmWithUnifiedCallback(manager, sn, object : Callback<Map<String, Any>> {
      override fun onError(t: Throwable) {
        promise.reject("E_CONFIRM_BINDING_FAILED", "确认绑定失败: ${t.message}", t)
      }

      override fun onSuccess(result: Map<String, Any>) {
        Log.i("RecPointModule", "confirmBinding bindConfirm成功，调用manager.setTime")
        manager.setTime(object : Callback<Map<String, Any>> {
          override fun onError(t: Throwable) {
            Log.w("RecPointModule", "confirmBinding setTime失败，继续: ${t.message}")
            val setTimeEvent = Arguments.createMap()
            setTimeEvent.putBoolean("success", false)
            setTimeEvent.putString("sn", sn)
            setTimeEvent.putString("error", t.message ?: "")
            module.sendEvent("SetTimeResult", setTimeEvent)
            // A setTime failure does not fail the binding. The promise still resolves with the
            // bindConfirm result captured from the enclosing callback.
            promise.resolve(module.toWritableMap(result))
          }

          override fun onSuccess(setTimeResult: Map<String, Any>) {
            Log.i("RecPointModule", "confirmBinding setTime成功")
            val setTimeEvent = Arguments.createMap()
            setTimeEvent.putBoolean("success", true)
            setTimeEvent.putString("sn", sn)
            module.sendEvent("SetTimeResult", setTimeEvent)
            promise.resolve(module.toWritableMap(result))
          }
        })
      }
    })
  }
}
