package com.rallero.ble.core.scan;

/**
 * Decoded iBeacon frame: proximity UUID (hex), major, minor and the signed TX power.
 */
public class IBeaconData {
    private final String uuid;
    private final int major;
    private final int minor;
    private final byte txPower;

    public IBeaconData(String uuid, int major, int minor, byte txPower) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
    }

    @Override
    public String toString() {
        return "IBeaconData{uuid='" + uuid + "', major=" + major + ", minor=" + minor + ", txPower=" + txPower + '}';
    }
}
