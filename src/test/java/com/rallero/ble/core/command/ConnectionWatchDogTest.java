/*
 * Drives BleMaster against a Robolectric-shadowed peer. The peer accepts each connection and
 * exposes one service with a notify and a write characteristic. The master reports CONNECTED,
 * SERVICES_DISCOVERED and CONFIG_SUCCESS in order. After a disconnect it did not ask for, it
 * closes the old BluetoothGatt and configures a new one. After release it closes the GATT, reports
 * DISCONNECTED and opens no further connection.
 */
package com.rallero.ble.core.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.rallero.ble.core.master.BleMaster;
import com.rallero.ble.core.master.BleMaster.StateName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectionWatchDogTest {

    private static final UUID SERVICE = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds, then asserts once more, so an unmet
     * condition fails instead of hanging.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /** A peer that accepts every connection and offers the 0x1910 service. */
    private static BluetoothDevice device() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // The interceptor runs on every connectGatt, so a reconnect finds the same service layout.
        // The characteristic and descriptor UUIDs are random each time, so nothing here ties the
        // master to particular characteristic UUIDs.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notify.addDescriptor(new BluetoothGattDescriptor(UUID.randomUUID(), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(service);
            // Lets the shadow GATT accept enabling notifications on this characteristic, which
            // configuration needs before CONFIG_SUCCESS.
            shadowOf(gatt).allowCharacteristicNotification(notify);
            // The connected callback is fired from a separate thread, so it arrives after
            // connectGatt has returned, as a real stack would deliver it.
            new Thread(() -> shadowOf(gatt).getGattCallback()
                    .onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)).start();
        });
        return device;
    }

    @Test
    public void configuresTheLinkReconnectsAfterLossAndClosesOnRelease() throws Exception {
        BluetoothDevice device = device();
        BleMaster master = new BleMaster(RuntimeEnvironment.getApplication(), MAC, SERVICE);
        List<StateName> states = new CopyOnWriteArrayList<>();
        master.addStateListener(states::add);
        await(() -> master.getCurrentState() == StateName.CONFIG_SUCCESS);
        assertEquals(List.of(StateName.CONNECTED, StateName.SERVICES_DISCOVERED, StateName.CONFIG_SUCCESS), states);

        BluetoothGatt first = shadowOf(device).getBluetoothGatts().get(0);
        // A non-success status with STATE_DISCONNECTED on the first GATT simulates a lost link
        // that the client did not request.
        shadowOf(first).getGattCallback().onConnectionStateChange(first, 8, BluetoothProfile.STATE_DISCONNECTED);
        // A second entry in the shadow's GATT list shows the master made a fresh connectGatt
        // rather than reusing the first object.
        await(() -> shadowOf(device).getBluetoothGatts().size() == 2 && master.getCurrentState() == StateName.CONFIG_SUCCESS);
        assertTrue(shadowOf(first).isClosed());

        master.release();
        BluetoothGatt second = shadowOf(device).getBluetoothGatts().get(1);
        await(() -> shadowOf(second).isClosed() && master.getCurrentState() == StateName.DISCONNECTED);
        // Waits long enough for any pending reconnect to fire before counting the GATTs.
        Thread.sleep(1000);
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());    // no reconnect after release
    }
}
