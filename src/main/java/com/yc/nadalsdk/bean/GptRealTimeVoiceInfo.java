/*
 * Carries one chunk of Opus-encoded voice bytes together with a length value and a completion
 * flag.
 */
package com.yc.nadalsdk.bean;

public class GptRealTimeVoiceInfo {
    private int dataLength;

    private boolean isCompleted;

    private byte[] voiceOpusData;

    public GptRealTimeVoiceInfo() {
    }

    /**
     * Stores the array reference as passed. dataLength is not compared with voiceOpusData.length,
     * so the two values are independent.
     */
    public GptRealTimeVoiceInfo(int dataLength, boolean isCompleted, byte[] voiceOpusData) {
        this.dataLength = dataLength;
        this.isCompleted = isCompleted;
        this.voiceOpusData = voiceOpusData;
    }

    public int getDataLength() {
        return dataLength;
    }

    public byte[] getVoiceOpusData() {
        return voiceOpusData;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Paired with isCompleted; the field defaults to false.
     */
    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public void setVoiceOpusData(byte[] voiceOpusData) {
        this.voiceOpusData = voiceOpusData;
    }
}
