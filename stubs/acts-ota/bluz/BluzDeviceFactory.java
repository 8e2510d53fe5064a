package bluz;

import android.content.Context;

import app.ble2.BleDevice;

/** Stand-in for the ACTS OTA SDK (main scope): makes the device of a transport; "BLE" is app.ble2.BleDevice. */
public final class BluzDeviceFactory {

    private BluzDeviceFactory() {
    }

    public static BluzDevice create(Context context, String type) {
        if ("BLE".equals(type)) {
            return new BleDevice(context);
        }
        throw new IllegalArgumentException("no device of type " + type);
    }
}
