/*
 * Holds the result of one decoded Eddystone frame. frameType is fixed when the object is built,
 * and BleAdvertiseParser sets only the fields of that type. Fields of the other types keep their
 * defaults: null strings, and 0 for the numbers. An UNKNOWN frame has no fields set. Readers
 * should check getFrameType before trusting any other getter.
 */
package com.rallero.ble.core.scan;

public class EddystoneData {

    public enum FrameType {
        UID, URL, TLM, UNKNOWN
    }

    /**
     * Final, so an instance never changes its frame kind; only the field values change through the
     * setters.
     */
    private final FrameType frameType;
    // UID specific fields
    private String namespaceId;
    /**
     * A hex string of frame bytes 12 to 17.
     */
    private String instanceId;

    // URL specific field
    private String url;

    // TLM specific fields
    private float batteryVoltage;
    /**
     * Degrees taken from an 8.8 fixed-point value, so the result can be fractional or negative.
     */
    private float temperature;
    /**
     * An unsigned 32-bit counter held in a long so that values above Integer.MAX_VALUE stay
     * positive.
     */
    private long advCount;
    /**
     * Stored exactly as read from the frame, with no unit conversion applied.
     */
    private long uptime;

    public EddystoneData(FrameType frameType) {
        this.frameType = frameType;
    }

    public long getAdvCount() {
        return advCount;
    }

    public float getBatteryVoltage() {
        return batteryVoltage;
    }

    public FrameType getFrameType() {
        return frameType;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public float getTemperature() {
        return temperature;
    }

    public long getUptime() {
        return uptime;
    }

    public String getUrl() {
        return url;
    }

    public void setAdvCount(long advCount) {
        this.advCount = advCount;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints every field whatever the frame type, so fields unused for the type show as null or 0.
     */
    @Override
    public String toString() {
        return "EddystoneData{" +
                "frameType=" + frameType +
                ", namespaceId='" + namespaceId + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", url='" + url + '\'' +
                ", batteryVoltage=" + batteryVoltage +
                ", temperature=" + temperature +
                ", advCount=" + advCount +
                ", uptime=" + uptime +
                '}';
    }
}
