/*
 * Hands out the module's current UteBleConnection, fetched anew from the module on every
 * invocation.
 */
package com.fenrobex.point.app

import com.yc.nadalsdk.ble.open.UteBleConnection

internal class BleFotaConnectionProvider(
    private val module: YcyBridgeModule
) : () -> UteBleConnection {
    override fun invoke(): UteBleConnection {
        return module.getUteConnection()
    }
}
