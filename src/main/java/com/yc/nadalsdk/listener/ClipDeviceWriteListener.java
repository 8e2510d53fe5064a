/*
 * Callback pair for a clip device: a characteristic write with its GATT status, and a
 * characteristic notification.
 */
package com.yc.nadalsdk.listener;

import android.bluetooth.BluetoothGattCharacteristic;

public interface ClipDeviceWriteListener {

    void onClipDeviceWrite(BluetoothGattCharacteristic characteristic, int status);


    void onClipDeviceNotify(BluetoothGattCharacteristic characteristic);

}
