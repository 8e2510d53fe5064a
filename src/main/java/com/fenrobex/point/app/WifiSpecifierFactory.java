package com.fenrobex.point.app;

import android.net.wifi.WifiNetworkSpecifier;

/**
 * Gives WifiConnector the builder of the specifier for the device's access point (API 29+).
 */
public final class WifiSpecifierFactory {

    private WifiSpecifierFactory() {
    }

    public static WifiNetworkSpecifier.Builder create() {
        return new WifiNetworkSpecifier.Builder();
    }
}
