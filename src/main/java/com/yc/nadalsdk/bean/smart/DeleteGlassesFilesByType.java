/*
 * Chooses which categories of files on the device to delete, with one int each for pictures,
 * recorded video and recorded audio.
 */
package com.yc.nadalsdk.bean.smart;

public class DeleteGlassesFilesByType {
    /** 不删除 */
    public static final int DELETE_NO                       = 0;
    /** 删除 */
    public static final int DELETE_YES                      = 1;
    /**
     * A new instance has all three fields at 0, which equals DELETE_NO, until a setter changes
     * them.
     */
    private int totalPictures;
    private int totalRecordVideo;
    private int totalRecordAudio;
    public int getTotalPictures() {
        return totalPictures;
    }
    public int getTotalRecordAudio() {
        return totalRecordAudio;
    }
    public int getTotalRecordVideo() {
        return totalRecordVideo;
    }
    public void setTotalPictures(int totalPictures) {
        this.totalPictures = totalPictures;
    }
    public void setTotalRecordAudio(int totalRecordAudio) {
        this.totalRecordAudio = totalRecordAudio;
    }
    public void setTotalRecordVideo(int totalRecordVideo) {
        this.totalRecordVideo = totalRecordVideo;
    }
}
