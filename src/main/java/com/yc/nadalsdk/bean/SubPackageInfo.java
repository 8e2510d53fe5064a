package com.yc.nadalsdk.bean;

/**
 * 发送队列中的一项：cmdHead/flag 为 0 时整帧发送，否则按 MTU 分包
 */
public class SubPackageInfo {
    /**
     * cmdHead and flag are set only through the three-argument constructor and have no setters.
     */
    private int cmdHead;
    private int flag;
    /**
     * Stored by reference with no copy, so changes made to the caller's array later show through
     * getmAllSendData.
     */
    private byte[] mAllSendData;
    /**
     * Neither constructor takes uuidType or crc32. They stay 0 and false unless setUuidType and
     * setCrc32 are called after construction.
     */
    private int uuidType;
    private boolean crc32;

    public SubPackageInfo(int cmdHead, int flag, byte[] mAllSendData) {
        this.cmdHead = cmdHead;
        this.flag = flag;
        this.mAllSendData = mAllSendData;
    }

    /**
     * Leaves cmdHead and flag at 0.
     */
    public SubPackageInfo(byte[] mAllSendData) {
        this.mAllSendData = mAllSendData;
    }

    public int getCmdHead() {
        return cmdHead;
    }

    public int getFlag() {
        return flag;
    }

    public byte[] getmAllSendData() {
        return mAllSendData;
    }

    public int getUuidType() {
        return uuidType;
    }

    public void setUuidType(int uuidType) {
        this.uuidType = uuidType;
    }

    public boolean getCrc32() {
        return crc32;
    }

    public void setCrc32(boolean crc32) {
        this.crc32 = crc32;
    }
}
