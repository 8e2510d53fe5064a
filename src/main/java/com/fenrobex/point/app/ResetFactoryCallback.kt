/*
 * Turns the device callback into a promise outcome: onSuccess resolves true without reading the
 * VoidResult, and onError rejects with the throwable's message and the throwable as cause.
 */
package com.fenrobex.point.app

import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback
import com.rallero.ble.VoidResult

/**
 * 恢复出厂设置回调：设备确认后 resolve true
 */
class ResetFactoryCallback(
  private val promise: Promise
) : Callback<VoidResult> {
  override fun onError(t: Throwable) {
    promise.reject("E_FACTORY_RESET_FAILED", "恢复出厂设置失败: ${t.message}", t)
  }

  override fun onSuccess(result: VoidResult) {
    promise.resolve(true)
  }
}
