/*
 * Holds device identity and version details as a plain mutable bean, with a getter and setter for
 * each field plus int constants for the version type and the OTA region. Nothing checks values on
 * set, so a new instance reports null for every String field and 0 for warrantyTime, activateTime
 * and otaArea until its setters are called.
 */
package com.yc.nadalsdk.bean.smart;

/**
 * 应用层 设备信息相关数据
 *
 */
public class SmartDeviceInfo {

    /**
     * Release and beta codes matching the 0/1 values listed for deviceVersionType; that field is
     * kept as a String, so it holds these codes in text form, for example "1" for beta.
     */
    public static final int DEVICE_VERSION_TYPE_RELEASE = 0;
    public static final int DEVICE_VERSION_TYPE_BETA = 1;


    /**
     * 国内
     */
    public static final int AREA_DOMESTIC = 1;
    /**
     * 海外
     */
    public static final int AREA_OVERSEAS = 2;

    /**
     * 海外-欧洲
     */
    public static final int AREA_OVERSEAS_EUROPE = 3;
    /**
     * 中东&非洲
     */
    public static final int AREA_MIDDLE_EAST_AND_AFRICA = 4;
    /**
     * 港澳台地区
     */
    public static final int AREA_HK_MO_TW = 5;

    /**
     * 海外-日本&韩国
     */
    public static final int AREA_OVERSEAS_JAPAN_KOREA = 6;


    // 证书模型
    private String certModel;
    // 设备序列号
    private String serialNumber;
    // 设备版本类型 0-release 1-beta
    private String deviceVersionType;
    // 设备硬件版本
    private String deviceHardwareVersion;
    // 保修时间
    private int warrantyTime;
    // 激活时间
    private int activateTime;
    // 眼镜版本
    private String glassesVersion;
    // 耳机版本
    private String headSetVersion;
    // 通讯地址
    private String address;
    /**
     * 眼镜SN
     */
    private String glassesSn;

    /**
     * 眼镜ID
     */
    private String glassesId;

    /**
     * 当前无线升级地区🌏
     */
    private int otaArea ;


    /**
     * activateTime and warrantyTime are plain ints with no unit conversion here; each getter
     * returns exactly what its setter last stored.
     */
    public int getActivateTime() {
        return activateTime;
    }

    public String getAddress() {
        return address;
    }

    public String getCertModel() {
        return certModel;
    }

    public String getDeviceHardwareVersion() {
        return deviceHardwareVersion;
    }

    public String getDeviceVersionType() {
        return deviceVersionType;
    }

    public String getGlassesId() {
        return glassesId;
    }

    public String getGlassesSn() {
        return glassesSn;
    }

    public String getGlassesVersion() {
        return glassesVersion;
    }

    public String getHeadSetVersion() {
        return headSetVersion;
    }
    /**
     * Returns the region code as last set; the AREA_ constants run from 1 (AREA_DOMESTIC) to 6
     * (AREA_OVERSEAS_JAPAN_KOREA), so an instance whose setter was never called returns 0, which
     * matches none of them.
     */
    public int getOtaArea() {
        return otaArea;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getWarrantyTime() {
        return warrantyTime;
    }

    public void setActivateTime(int activateTime) {
        this.activateTime = activateTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCertModel(String certModel) {
        this.certModel = certModel;
    }

    public void setDeviceHardwareVersion(String deviceHardwareVersion) {
        this.deviceHardwareVersion = deviceHardwareVersion;
    }

    public void setDeviceVersionType(String deviceVersionType) {
        this.deviceVersionType = deviceVersionType;
    }

    public void setGlassesId(String glassesId) {
        this.glassesId = glassesId;
    }

    public void setGlassesSn(String glassesSn) {
        this.glassesSn = glassesSn;
    }

    public void setGlassesVersion(String glassesVersion) {
        this.glassesVersion = glassesVersion;
    }

    public void setHeadSetVersion(String headSetVersion) {
        this.headSetVersion = headSetVersion;
    }

    /**
     * Stores the code as given with no range check, so a value outside 1 to 6 is kept and returned
     * unchanged by getOtaArea.
     */
    public void setOtaArea(int otaArea) {
        this.otaArea = otaArea;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setWarrantyTime(int warrantyTime) {
        this.warrantyTime = warrantyTime;
    }
}
