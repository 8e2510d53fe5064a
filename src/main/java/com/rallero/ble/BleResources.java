/*
 * Non-instantiable final class; its private constructor is its only member.
 */
package com.rallero.ble;

public final class BleResources {
    private BleResources() {
    }
}
