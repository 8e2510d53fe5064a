/*
 * Maps a Wi-Fi FOTA request onto a JS promise. A failure rejects with E_WIFI_FOTA_FAILED and the
 * cause. Success resolves with a map holding only the json key, so no other field of the WsPdu
 * reaches JS.
 */
package com.fenrobex.point.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.rallero.ble.Callback
import com.rallero.ble.WsPdu

/**
 * Wi-Fi FOTA 回调：成功时把返回的 json 交给 JS。
 */
internal class RecPointWifiFotaCallback(private val promise: Promise) : Callback<WsPdu> {

    override fun onError(t: Throwable) {
        promise.reject("E_WIFI_FOTA_FAILED", "Wi-Fi FOTA失败: ${t.message}", t)
    }

    override fun onSuccess(result: WsPdu) {
        val map = Arguments.createMap().apply {
            putString("json", result.json)
        }
        promise.resolve(map)
    }
}
