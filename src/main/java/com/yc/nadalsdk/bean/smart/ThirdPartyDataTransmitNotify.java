/*
 * Pairs a block of third-party transmitted data with the CRC verdict reported for it. The byte
 * array is kept by reference, and the no-argument constructor leaves crcResult false and data null
 * until the setters run.
 */
package com.yc.nadalsdk.bean.smart;

/**
 * 第三方数据传输 CRC计算结果回调的数据
 *
 */
public class ThirdPartyDataTransmitNotify {
    /**
     * crc 结果
     */
    private boolean crcResult;
    /**
     * 数据
     */
    private byte[] data;

    public ThirdPartyDataTransmitNotify() {
    }

    public ThirdPartyDataTransmitNotify(boolean crcResult, byte[] data) {
        this.crcResult = crcResult;
        this.data = data;
    }

    public boolean getCrcResult() {
        return crcResult;
    }

    public byte[] getData() {
        return data;
    }

    public void setCrcResult(boolean crcResult) {
        this.crcResult = crcResult;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
