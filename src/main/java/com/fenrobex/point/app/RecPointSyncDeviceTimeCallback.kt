/*
 * Maps a device time-sync call onto a JS promise. A failure rejects with E_SYNC_TIME_FAILED, and
 * success resolves with the result map converted by module.toWritableMap.
 */
package com.fenrobex.point.app

import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback

internal class RecPointSyncDeviceTimeCallback(
    private val promise: Promise,
    private val module: RecPointModule
) : Callback<Map<String, Any>> {

    override fun onError(t: Throwable) {
        promise.reject("E_SYNC_TIME_FAILED", "同步设备时间失败: ${t.message}", t)
    }

    override fun onSuccess(result: Map<String, Any>) {
        promise.resolve(module.toWritableMap(result))
    }
}
