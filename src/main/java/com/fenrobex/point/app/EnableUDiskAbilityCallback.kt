/*
 * Settles the promise for the U-disk setting command and builds the result map by hand rather than
 * through the module's converter. Numbers and numeric strings become doubles, booleans stay
 * booleans, and any other value becomes its string form.
 */
package com.fenrobex.point.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback

/**
 * U盘功能设置回调
 */
class EnableUDiskAbilityCallback(
  private val promise: Promise
) : Callback<Map<String, Any>> {
  override fun onError(t: Throwable) {
    promise.reject("E_SET_UDISK_FAILED", "设置U盘功能失败: ${t.message}", t)
  }

  override fun onSuccess(result: Map<String, Any>) {
    val map = Arguments.createMap()
    for ((k, v) in result) {
      when (v) {
        is Number -> map.putDouble(k, v.toDouble())
        is String -> {
          // 尝试解析数字字符串
          v.toDoubleOrNull()?.let {
            map.putDouble(k, it)
          } ?: map.putString(k, v)
        }
        is Boolean -> map.putBoolean(k, v)
        null -> map.putNull(k)
        else -> map.putString(k, v.toString())
      }
    }
    promise.resolve(map)
  }
}
