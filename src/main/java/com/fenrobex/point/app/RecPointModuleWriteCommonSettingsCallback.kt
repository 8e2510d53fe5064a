/*
 * Connects a common-settings write to a React Native promise: the result map is converted by
 * module.toWritableMap and resolved, and any error rejects with E_WRITE_SETTINGS_FAILED and the
 * throwable.
 */
package com.fenrobex.point.app

import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback

/**
 * [RecPointModule.writeCommonSettings] 写入结果回调：成功时 resolve 设置结果，失败时 reject。
 */
internal class RecPointModuleWriteCommonSettingsCallback(
    private val promise: Promise,
    private val module: RecPointModule
) : Callback<Map<String, Any>> {

    override fun onSuccess(result: Map<String, Any>) {
        promise.resolve(module.toWritableMap(result))
    }

    override fun onError(t: Throwable) {
        promise.reject(
            "E_WRITE_SETTINGS_FAILED",
            "写入通用设置失败: ${t.message}",
            t
        )
    }
}
