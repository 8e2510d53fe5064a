/*
 * Pairs a byte chunk with its file offset; for example, a 512-byte chunk at position 1024 covers
 * bytes 1024 to 1535 of the file.
 */
package com.yc.nadalsdk.bean.recorder;

// 同步录音数据
public class SyncAudioDataInfo {

    private long position;          // data 在 文件中的起始偏移量

    private byte[] syncAudioData;   // 同步到的 部分音频数据

    public SyncAudioDataInfo() {

    }

    public SyncAudioDataInfo(long position, byte[] syncAudioData) {
        this.position = position;
        this.syncAudioData = syncAudioData;
    }

    public long getPosition() {
        return position;
    }

    /**
     * The array is returned as stored, not copied.
     */
    public byte[] getSyncAudioData() {
        return syncAudioData;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setSyncAudioData(byte[] syncAudioData) {
        this.syncAudioData = syncAudioData;
    }
}
