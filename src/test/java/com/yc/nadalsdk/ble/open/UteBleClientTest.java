/*
 * Connects UteBleClient to a simulated in-range YcyDevice. The listener receives state codes 1
 * then 2, the client reports connected with the device's address, and a phone MTU of 509 is
 * stored. disconnect reports 0 and leaves both sides disconnected. After reconnecting, the device
 * leaving range reports 0 again without any client call.
 */
package com.yc.nadalsdk.ble.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import com.yc.nadalsdk.utils.open.SPUtil;

import devices.ycy.YcyDevice;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UteBleClientTest {

    /**
     * Polls every 5 ms for up to 3 seconds and returns silently on timeout; the assertions that
     * follow are what fail.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    @Test
    public void connectsReportsItsStatesAndDisconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the Bluetooth connect permission in the shadowed application before any
        // connection attempt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        YcyDevice device = new YcyDevice("YCY-0002", Collections.emptyList()).inRange();
        UteBleClient client = UteBleClient.initialize(app);
        List<Integer> states = new CopyOnWriteArrayList<>();
        client.getUteBleConnection().setConnectStateListener(states::add);

        client.connect(device.mac);
        waitFor(() -> states.contains(2));
        // Exactly two states are recorded by this point, so no state was reported twice.
        assertEquals(List.of(1, 2), states);
        assertTrue(client.isConnected());
        assertEquals(device.mac, client.getBluetoothDevice().getAddress());
        // The MTU ends up in SPUtil's stored preferences once the connection is set up.
        assertEquals(509, SPUtil.getInstance().getPhoneMtu());

        client.disconnect();
        waitFor(() -> states.size() == 3);
        assertEquals(List.of(1, 2, 0), states);
        assertFalse(client.isConnected());
        assertFalse(device.isConnected());

        client.connect(device.mac);
        // Five states means the second connection reported 1 and 2 before the device is taken out
        // of range.
        waitFor(() -> states.size() == 5);
        // Simulates losing the peer; the client reports 0 on its own and marks itself
        // disconnected.
        device.outOfRange();
        waitFor(() -> states.size() == 6);
        assertEquals(List.of(1, 2, 0, 1, 2, 0), states);
        assertFalse(client.isConnected());
    }
}
