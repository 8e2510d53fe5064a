/*
 * Bridges a delete-file command to the promise: an error rejects with E_DELETE_FILE_FAILED and the
 * error message, and success resolves with the result map converted by the module.
 */
package com.fenrobex.point.app

import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback

/**
 * 删除文件回调
 */
class DeleteFileCallback(
  private val promise: Promise,
  private val module: RecPointModule
) : Callback<Map<String, Any>> {
  override fun onError(t: Throwable) {
    promise.reject("E_DELETE_FILE_FAILED", "删除文件失败: ${t.message}", t)
  }

  override fun onSuccess(result: Map<String, Any>) {
    promise.resolve(module.toWritableMap(result))
  }
}
