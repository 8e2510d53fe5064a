package transfer;

import android.bluetooth.BluetoothDevice;

/** Where a device link reports that it went down. */
public interface DeviceSink {
    void onDisconnected(BluetoothDevice device);

    BluetoothDevice getDevice();
}
