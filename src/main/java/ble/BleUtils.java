/*
 * Exposes the deviceId static field through a getter; it stays null until something assigns it.
 */
package ble;

public class BleUtils {
    /** 当前连接设备的标识（MAC），由连接层写入 */
    public static String deviceId;

    public static String getDeviceId() {
        return deviceId;
    }
}
