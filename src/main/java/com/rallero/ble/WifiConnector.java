/*
 * Joins a Wi-Fi network by SSID and password, picking the mechanism by Android version. Before Q
 * it saves or reuses a WifiConfiguration and enables it through WifiManager. From Q on it asks
 * ConnectivityManager for a network matching a WifiNetworkSpecifier and reports through the
 * caller's NetworkCallback. Both private paths return early on the wrong version, and connectWifi
 * routes to one of them. disconnectWifi undoes the Q-path request by unregistering the same
 * callback.
 */
package com.rallero.ble;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import com.fenrobex.point.app.WifiSpecifierFactory;

import java.util.List;

public class WifiConnector {

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    /**
     * Reads the Application from BleLib, so BleInitializer must have run before construction.
     */
    public WifiConnector() {
        Context app = BleLib.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns true when already joined or when enableNetwork accepts the saved or new
     * configuration; returns false on Q or later or when addNetwork fails.
     */
    private boolean connectToWifiLegacy(String ssid, String password, String bssid, SecurityType securityType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }

        // WifiManager stores and reports SSIDs wrapped in double quotes, so home is compared as
        // "home" with the quotes included.
        String normalizedQuotedSsid = "\"" + ssid + "\"";

        WifiInfo currentWifi = wifiManager.getConnectionInfo();
        if (currentWifi != null && normalizedQuotedSsid.equals(currentWifi.getSSID())) {
            return true;
        }

        // A saved configuration with this SSID is enabled as it stands; its stored key and
        // security settings are kept, and the given password is not applied.
        Integer existingNetworkId = findExistingNetworkId(ssid);
        if (existingNetworkId != null) {
            return wifiManager.enableNetwork(existingNetworkId, true);
        }

        WifiConfiguration newConfig = new WifiConfiguration();
        newConfig.SSID = normalizedQuotedSsid;
        // A BSSID, when given, ties the configuration to that one access point.
        if (!TextUtils.isEmpty(bssid)) {
            newConfig.BSSID = bssid;
        }

        // Passwords are wrapped in quotes because WifiConfiguration reads a quoted value as an
        // ASCII passphrase or key; OPEN sets no key at all.
        switch (securityType) {
            case OPEN:
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WPA:
            case WPA2:
                newConfig.preSharedKey = "\"" + password + "\"";
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case WEP:
                newConfig.wepKeys[0] = "\"" + password + "\"";
                newConfig.wepTxKeyIndex = 0;
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
        }

        // addNetwork returns -1 when the configuration is rejected.
        int netId = wifiManager.addNetwork(newConfig);
        if (netId == -1) {
            return false;
        }
        // Passing true asks the system to disable the other configured networks so that this one
        // is chosen.
        return wifiManager.enableNetwork(netId, true);
    }

    /**
     * Does nothing below Q; the connection outcome arrives only through networkCallback.
     */
    private void connectToWifiQ(String ssid, String password, String bssid, final ConnectivityManager.NetworkCallback networkCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        // This path always sets a WPA2 passphrase, whatever security the network uses.
        WifiNetworkSpecifier.Builder builder = WifiSpecifierFactory
                .create()
                .setSsid(ssid)
                .setWpa2Passphrase(password);

        // MacAddress.fromString throws IllegalArgumentException for a malformed BSSID string.
        if (!TextUtils.isEmpty(bssid)) {
            builder.setBssid(MacAddress.fromString(bssid));
        }

        NetworkSpecifier specifier = builder.build();
        // Local device network without internet access
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();

        // The system keeps the request active until the callback is unregistered, which
        // disconnectWifi does.
        connectivityManager.requestNetwork(request, networkCallback);
    }

    /**
     * Returns the networkId of the first saved configuration whose quoted SSID matches. Returns
     * null when there is none, when the list is null, or when getConfiguredNetworks throws a
     * SecurityException for lack of permission.
     */
    private Integer findExistingNetworkId(String ssid) {
        try {
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks == null) {
                return null;
            }
            String normalizedQuotedSsid = "\"" + ssid + "\"";
            for (WifiConfiguration config : configuredNetworks) {
                if (config != null && normalizedQuotedSsid.equals(config.SSID)) {
                    return config.networkId;
                }
            }
        } catch (SecurityException ignored) {
        }
        return null;
    }

    /**
     * Same as the four-argument form with no BSSID.
     */
    public void connectWifi(String ssid, String password, final ConnectivityManager.NetworkCallback networkCallback) {
        connectWifi(ssid, password, null, networkCallback);
    }

    /**
     * Must receive the same callback object that was passed to connectWifi; below Q it does
     * nothing.
     */
    public void disconnectWifi(final ConnectivityManager.NetworkCallback networkCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Before Q the legacy path is always called with WPA2, and networkCallback plays no part
     * there.
     */
    public void connectWifi(String ssid, String password, String bssid, final ConnectivityManager.NetworkCallback networkCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            connectToWifiLegacy(ssid, password, bssid, SecurityType.WPA2);
        } else {
            connectToWifiQ(ssid, password, bssid, networkCallback);
        }
    }

    /**
     * Security kinds the legacy path handles; WPA and WPA2 share one branch.
     */
    public enum SecurityType {
        OPEN,
        WEP,
        WPA,
        WPA2,
    }
}
