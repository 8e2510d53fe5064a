/*
 * Shows the phone a Wi-Fi network with fixed capabilities (Wi-Fi transport, not restricted,
 * trusted, not VPN) and a PSK, 2.4 GHz specifier. offer() skips the update while the set of
 * registered callbacks is unchanged, and withdraw() clears that set so the next offer goes out
 * again.
 */
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiNetworkAgentSpecifier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

import java.util.HashSet;
import java.util.Set;

/**
 * A device's WPA2 access point as the phone sees it through Robolectric's connectivity shadow
 * (test/host scope): {@link #offer()} hands the network to the phone's network requests made since
 * the last offer that ask for it (the shadow matches their specifiers), {@link #withdraw()} takes
 * it away from them.
 */
public final class AccessPoint {

    public final String ssid;
    public final byte[] bssid;
    private final Network network;
    private Set<ConnectivityManager.NetworkCallback> offeredTo = new HashSet<>();

    public AccessPoint(int netId, String ssid, byte[] bssid) {
        this.network = ShadowNetwork.newInstance(netId);
        this.ssid = ssid;
        this.bssid = bssid;
    }

    private static ShadowConnectivityManager connectivity() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
    }

    public synchronized void offer() {
        connectivity().setNetworkCallbacksEnabled(true);
        Set<ConnectivityManager.NetworkCallback> callbacks = new HashSet<>(connectivity().getNetworkCallbacks());
        if (callbacks.equals(offeredTo)) return;
        offeredTo = callbacks;
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.BSSID = MacAddress.fromBytes(bssid).toString();
        config.setSecurityParams(WifiConfiguration.SECURITY_TYPE_PSK);
        connectivity().setNetworkCapabilities(network, new NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .setNetworkSpecifier(new WifiNetworkAgentSpecifier(config, ScanResult.WIFI_BAND_24_GHZ, true))
                .build());
    }

    public synchronized void withdraw() {
        connectivity().setNetworkCapabilities(network, new NetworkCapabilities());
        offeredTo = new HashSet<>();
    }
}
