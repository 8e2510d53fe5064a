/*
 * Hands out the module's current UteBleClient, fetched anew from the module on every call.
 */
package com.fenrobex.point.app

import com.yc.nadalsdk.ble.open.UteBleClient

internal class BleFotaClientProvider(
    private val module: YcyBridgeModule
) : () -> UteBleClient {
    override fun invoke(): UteBleClient {
        return module.getUteClient()
    }
}
