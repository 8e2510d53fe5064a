package wificonnect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the wificonnect library (main scope): joins a WPA2 network by its name through
 * Android's ConnectivityManager (a network request with a WifiNetworkSpecifier, kept while the
 * network is in use) and tells the listener once: success when the network is available, failed
 * when the system reports it unavailable or none comes within 10 s.
 */
public class WifiConnect {
    private static final long TIMEOUT_MS = 10_000;

    private final ConnectivityManager connectivityManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WifiConnect(Context context) {
        connectivityManager = context.getSystemService(ConnectivityManager.class);
    }

    public void connect(String ssid, String password, WifiConnectListener listener) {
        AtomicBoolean told = new AtomicBoolean();
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (told.compareAndSet(false, true)) {
                    listener.success();
                }
            }

            @Override
            public void onUnavailable() {
                if (told.compareAndSet(false, true)) {
                    listener.failed(WifiConnectError.UNAVAILABLE);
                }
            }
        };
        handler.postDelayed(() -> {
            if (told.compareAndSet(false, true)) {
                connectivityManager.unregisterNetworkCallback(callback);
                listener.failed(WifiConnectError.TIMEOUT);
            }
        }, TIMEOUT_MS);
        connectivityManager.requestNetwork(new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(password).build())
                .build(), callback);
    }
}
