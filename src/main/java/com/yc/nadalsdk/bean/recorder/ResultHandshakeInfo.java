/*
 * Collects handshake result fields: serial number, microphone and ADC gain, mic mode, firmware
 * version as a flag string and a numeric value, BLE version, time zone, a refusal cause, an app
 * verification result and cloud binding state.
 */
package com.yc.nadalsdk.bean.recorder;

public class ResultHandshakeInfo {
    private String ssn;

    /**
     * micGain, adcGain and micMode are plain ints, and their ranges are not checked here.
     */
    private int micGain;

    private int adcGain;

    private int micMode;

    /**
     * The firmware version comes in two forms, fwVersionFlag as text and fwVersionValue as a long,
     * and the two are set independently.
     */
    private String fwVersionFlag;

    private long fwVersionValue;

    private int bleVersion;

    /**
     * timeZone is an int, and this class states no unit for it.
     */
    private int timeZone;

    private int refuseCause;    // 拒绝连接的原因

    private int appVerify; // fw验证结果

    /**
     * bound follows the boolean naming convention, so its accessors are isBound and setBound.
     */
    private boolean bound; // 设备在云上的绑定状态

    public int getAdcGain() {
        return adcGain;
    }

    public int getAppVerify() {
        return appVerify;
    }

    public int getBleVersion() {
        return bleVersion;
    }

    public String getFwVersionFlag() {
        return fwVersionFlag;
    }

    public long getFwVersionValue() {
        return fwVersionValue;
    }

    public int getMicGain() {
        return micGain;
    }

    public int getMicMode() {
        return micMode;
    }

    public int getRefuseCause() {
        return refuseCause;
    }

    public String getSsn() {
        return ssn;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public boolean isBound() {
        return bound;
    }

    public void setAdcGain(int adcGain) {
        this.adcGain = adcGain;
    }

    public void setAppVerify(int appVerify) {
        this.appVerify = appVerify;
    }

    public void setBleVersion(int bleVersion) {
        this.bleVersion = bleVersion;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setFwVersionFlag(String fwVersionFlag) {
        this.fwVersionFlag = fwVersionFlag;
    }

    public void setFwVersionValue(long fwVersionValue) {
        this.fwVersionValue = fwVersionValue;
    }

    public void setMicGain(int micGain) {
        this.micGain = micGain;
    }

    public void setMicMode(int micMode) {
        this.micMode = micMode;
    }

    public void setRefuseCause(int refuseCause) {
        this.refuseCause = refuseCause;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
