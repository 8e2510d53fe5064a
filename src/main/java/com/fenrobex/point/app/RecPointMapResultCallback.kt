package com.fenrobex.point.app

import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback

/**
 * 设备指令结果回调：成功时把结果 Map 转为 JS 对象 resolve，失败时以 code 与 "label: 原因" reject。
 */
open class RecPointMapResultCallback(
  private val promise: Promise,
  private val module: RecPointModule,
  private val code: String,
  private val label: String
) : Callback<Map<String, Any>> {
  override fun onError(t: Throwable) {
    promise.reject(code, "$label: ${t.message}", t)
  }

  override fun onSuccess(result: Map<String, Any>) {
    promise.resolve(module.toWritableMap(result))
  }
}
