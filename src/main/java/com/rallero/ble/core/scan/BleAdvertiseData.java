/*
 * A mutable holder for one parsed advertisement. BleAdvertiseParser.parse fills it with the name,
 * the service UUIDs, the service data and the raw bytes from a ScanRecord. It also fills in the
 * manufacturer block and any iBeacon or Eddystone payload decoded from those bytes. Fields the
 * record lacked stay null, or 0 for manufacturerId. Any code holding the same instance sees
 * changes made through the setters.
 */
package com.rallero.ble.core.scan;

import android.os.ParcelUuid;

import com.rallero.ble.core.Utils;

import java.util.List;
import java.util.Map;

public class BleAdvertiseData {

    private String deviceName;
    private List<ParcelUuid> serviceUuids;
    private Map<ParcelUuid, byte[]> serviceData;
    /**
     * Set only when the first manufacturer entry is at least 23 bytes long and starts with 0x02
     * 0x15; otherwise it stays null.
     */
    private IBeaconData iBeaconData;
    /**
     * Holds the frame decoded from the last service-data entry whose UUID string starts with
     * "0000feaa", or null.
     */
    private EddystoneData eddystoneData;
    private byte[] manufacturerData;
    /**
     * Company id key of the first manufacturer-specific entry only; it stays 0 when the record
     * carried no manufacturer data.
     */
    private int manufacturerId;
    /**
     * The complete advertisement bytes from ScanRecord.getBytes, kept alongside the decoded
     * fields.
     */
    private byte[] rawData;

    public String getDeviceName() {
        return deviceName;
    }

    public EddystoneData getEddystoneData() {
        return eddystoneData;
    }

    public IBeaconData getIBeaconData() {
        return iBeaconData;
    }

    public byte[] getManufacturerData() {
        return manufacturerData;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public Map<ParcelUuid, byte[]> getServiceData() {
        return serviceData;
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEddystoneData(EddystoneData eddystoneData) {
        this.eddystoneData = eddystoneData;
    }

    public void setIBeaconData(IBeaconData iBeaconData) {
        this.iBeaconData = iBeaconData;
    }

    public void setManufacturerData(byte[] manufacturerData) {
        this.manufacturerData = manufacturerData;
    }

    public void setManufacturerId(int manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setServiceData(Map<ParcelUuid, byte[]> serviceData) {
        this.serviceData = serviceData;
    }

    public void setServiceUuids(List<ParcelUuid> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    @Override
    public String toString() {
        // The two byte arrays are printed as hex through Utils, and a null array is printed as the
        // text "null" rather than passed to the formatter.
        return "BleAdvertiseData{" +
                "deviceName='" + deviceName + '\'' +
                ", serviceUuids=" + serviceUuids +
                ", serviceData=" + serviceData +
                ", eddystoneData=" + eddystoneData +
                ", manufacturerId=" + manufacturerId +
                ", manufacturerData=" + (manufacturerData == null ? "null" : Utils.hexByteToHexString(manufacturerData)) +
                ", iBeaconData=" + iBeaconData +
                ", rawData=" + (rawData != null ? Utils.hexByteToHexString(rawData) : "null") +
                '}';
    }
}
