/*
 * Holds a length value and a byte array. Data can be given through the two-argument constructor or
 * through setters after the no-argument one.
 */
package com.yc.nadalsdk.bean;

public class ReplyDeviceVoiceInfo {
    /**
     * Stored separately and never computed from voiceOpusData.length. For example, new
     * ReplyDeviceVoiceInfo(10, new byte[4]) keeps 10 beside a 4-byte array.
     */
    private int dataLength;
    /**
     * Stored by reference with no copy, so later writes to the caller's array show through the
     * getter.
     */
    private byte[] voiceOpusData;

    public ReplyDeviceVoiceInfo(int dataLength, byte[] voiceOpusData) {
        this.dataLength = dataLength;
        this.voiceOpusData = voiceOpusData;
    }

    public ReplyDeviceVoiceInfo() {
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public byte[] getVoiceOpusData() {
        return voiceOpusData;
    }

    public void setVoiceOpusData(byte[] voiceOpusData) {
        this.voiceOpusData = voiceOpusData;
    }
}
