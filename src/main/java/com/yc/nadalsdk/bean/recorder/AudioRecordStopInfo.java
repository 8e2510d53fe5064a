/*
 * Describes how a recording session ended: which side stopped it, whether its file was kept, and
 * the file's size, with the session id held by the base class.
 */
package com.yc.nadalsdk.bean.recorder;

public class AudioRecordStopInfo extends BaseAudioRecordInfo {
    /**
     * DEVICE and APP are the codes meant for stopSrc, although the setter accepts any int.
     */
    public static final int DEVICE = 1;
    public static final int APP = 2;

    /**
     * UNSAVED and SAVED are the codes meant for fileExist, 0 or 1.
     */
    public static final int UNSAVED = 0;
    public static final int SAVED = 1;

    private int stopSrc;
    private int fileExist;
    private long fileSize;

    public AudioRecordStopInfo() {

    }

    public AudioRecordStopInfo(String audioRecordSessionId, int stopSrc, int fileExist, long fileSize) {
        super(audioRecordSessionId);
        this.stopSrc = stopSrc;
        this.fileExist = fileExist;
        this.fileSize = fileSize;
    }

    public int getFileExist() {
        return fileExist;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getStopSrc() {
        return stopSrc;
    }

    public void setFileExist(int fileExist) {
        this.fileExist = fileExist;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setStopSrc(int stopSrc) {
        this.stopSrc = stopSrc;
    }
}
