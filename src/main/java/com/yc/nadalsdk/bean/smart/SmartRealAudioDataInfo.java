/*
 * Wraps one chunk of live audio from the device together with its format code. The array is stored
 * by reference in both the constructor and setData, so later writes to the caller's array show
 * through getData.
 */
package com.yc.nadalsdk.bean.smart;

/**
 * 设备监听的 实时音频 信息
 *
 */
public class SmartRealAudioDataInfo {
    /**
     * 音频数据
     */
    private byte[] data;
    /**
     * 音频类型：
     * 0：ADPCMA
     * 1：PCM
     * 2：OPUS
     */
    private String audioType;

    public SmartRealAudioDataInfo() {
    }

    public SmartRealAudioDataInfo(String audioType, byte[] data) {
        this.audioType = audioType;
        this.data = data;
    }

    public String getAudioType() {
        return audioType;
    }

    public byte[] getData() {
        return data;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
