/*
 * Collects device identity and version data in one mutable object: address, model strings,
 * protocol, system and device versions, OTA package name and area, IMEI, serial number, UDID with
 * its parameter, and int codes such as power save model, device type and device ID type. Every
 * field has a plain getter and setter and no logic, so values reach readers exactly as set. Unset
 * strings read as null and unset ints as 0.
 */
package com.yc.nadalsdk.bean;

public class DeviceInfo {
    /**
     * Held as a String in whatever format the setter receives; nothing here normalizes case or
     * separators.
     */
    private String address;
    private String emmc;
    private String certModel;
    private String deviceBtModel;
    private String model;
    /**
     * Version values are Strings, except opensourceVersion, which is an int, so nothing here
     * orders them numerically; comparing two such strings as text puts "10" before "9".
     */
    private String protocolVersion;
    private String systemVersion;
    private String linkId;
    private String otaPackageName;
    private int opensourceVersion;
    private int powerSaveModel;
    private String phoneNumber;
    private int otaArea;
    private String deviceVersionType;
    /**
     * IMEI, phone number and serial number are Strings, which keeps leading zeros that an int
     * would drop.
     */
    private String imei;
    private String deviceUdId;
    /**
     * Stored beside deviceUdId with no code here tying the two, so whoever sets one must keep the
     * other consistent.
     */
    private String deviceUdIdParameter;
    private int deviceIdToServerType;
    /**
     * deviceType and deviceIdToServerType are int codes whose values are not defined in this
     * class.
     */
    private int deviceType;
    private String serialNumber;
    private String deviceVersion;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmmc() {
        return emmc;
    }

    public void setEmmc(String emmc) {
        this.emmc = emmc;
    }

    public String getCertModel() {
        return certModel;
    }

    public void setCertModel(String certModel) {
        this.certModel = certModel;
    }

    public String getDeviceBtModel() {
        return deviceBtModel;
    }

    public void setDeviceBtModel(String deviceBtModel) {
        this.deviceBtModel = deviceBtModel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getOtaPackageName() {
        return otaPackageName;
    }

    public void setOtaPackageName(String otaPackageName) {
        this.otaPackageName = otaPackageName;
    }

    public int getOpensourceVersion() {
        return opensourceVersion;
    }

    public void setOpensourceVersion(int opensourceVersion) {
        this.opensourceVersion = opensourceVersion;
    }

    public int getPowerSaveModel() {
        return powerSaveModel;
    }

    public void setPowerSaveModel(int powerSaveModel) {
        this.powerSaveModel = powerSaveModel;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getOtaArea() {
        return otaArea;
    }

    public void setOtaArea(int otaArea) {
        this.otaArea = otaArea;
    }

    public String getDeviceVersionType() {
        return deviceVersionType;
    }

    public void setDeviceVersionType(String deviceVersionType) {
        this.deviceVersionType = deviceVersionType;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeviceUdId() {
        return deviceUdId;
    }

    public void setDeviceUdId(String deviceUdId) {
        this.deviceUdId = deviceUdId;
    }

    public String getDeviceUdIdParameter() {
        return deviceUdIdParameter;
    }

    public void setDeviceUdIdParameter(String deviceUdIdParameter) {
        this.deviceUdIdParameter = deviceUdIdParameter;
    }

    public int getDeviceIdToServerType() {
        return deviceIdToServerType;
    }

    public void setDeviceIdToServerType(int deviceIdToServerType) {
        this.deviceIdToServerType = deviceIdToServerType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }
}
