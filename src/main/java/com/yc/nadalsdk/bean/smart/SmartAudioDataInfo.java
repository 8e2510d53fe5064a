/*
 * Carries a piece of audio from the device: the raw bytes, an audio type name, its size, whether
 * its CRC check passed, and a File.
 */
package com.yc.nadalsdk.bean.smart;

import java.io.File;

public class SmartAudioDataInfo {
    private byte[] data;
    private String audioType;
    /**
     * The CRC flag uses getCrcSuccess and setCrcSuccess rather than isCrcSuccess.
     */
    private boolean isCrcSuccess;
    /**
     * audioSize is kept apart from data.length, so the two can differ.
     */
    private int audioSize;
    private File file;

    public int getAudioSize() {
        return audioSize;
    }

    public String getAudioType() {
        return audioType;
    }

    public boolean getCrcSuccess() {
        return isCrcSuccess;
    }

    public byte[] getData() {
        return data;
    }

    public File getFile() {
        return file;
    }

    public void setAudioSize(int audioSize) {
        this.audioSize = audioSize;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setCrcSuccess(boolean crcSuccess) {
        isCrcSuccess = crcSuccess;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
