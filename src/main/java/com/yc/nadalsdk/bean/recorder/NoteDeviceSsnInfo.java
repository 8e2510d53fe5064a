/*
 * Holds four device fields that are filled only through setters; a new instance starts with null
 * ssn and versionFlag, false isBound and zero version.
 */
package com.yc.nadalsdk.bean.recorder;

// 手机端 与 手表端 分片录音文件同步，手表端录音文件所属设备的信息实体类
public class NoteDeviceSsnInfo {

    private String ssn;            // 设备序列号

    private boolean isBound;         // 设备在云上的绑定状态

    private String versionFlag;    // 手表端软件版本

    private long version;          // 固件版本

    public String getSsn() {
        return ssn;
    }

    public long getVersion() {
        return version;
    }

    public String getVersionFlag() {
        return versionFlag;
    }

    /**
     * The field is a boolean, so the accessor pair is isBound and setBound rather than getBound.
     */
    public boolean isBound() {
        return isBound;
    }

    public void setBound(boolean bound) {
        isBound = bound;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setVersionFlag(String versionFlag) {
        this.versionFlag = versionFlag;
    }
}
