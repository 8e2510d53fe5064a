/*
 * Holds the storage figures of the glasses: counts of new recorded videos, audio recordings and
 * pictures, totals of the same three, and maximum and free space in Mb.
 */
package com.yc.nadalsdk.bean.smart;

public class GlassesStoreInfo {
    /**
     * The new counts and the total counts are separate fields set independently; nothing here
     * keeps a new count at or below its total.
     */
    private int newRecordVideo;

    private int newRecordAudio;

    private int newTakenPictures;

    /**
     * maxSpace and freeSpace share the Mb unit, so used space is maxSpace minus freeSpace; for
     * example, 32000 and 12000 give 20000 Mb in use.
     */
    private long maxSpace;//Mb

    private long freeSpace;//Mb

    private int totalRecordVideo;

    private int totalRecordAudio;

    private int totalPictures;

    public long getFreeSpace() {
        return freeSpace;
    }

    public long getMaxSpace() {
        return maxSpace;
    }

    public int getNewRecordAudio() {
        return newRecordAudio;
    }

    public int getNewRecordVideo() {
        return newRecordVideo;
    }

    public int getNewTakenPictures() {
        return newTakenPictures;
    }

    public int getTotalPictures() {
        return totalPictures;
    }

    public int getTotalRecordAudio() {
        return totalRecordAudio;
    }

    public int getTotalRecordVideo() {
        return totalRecordVideo;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public void setMaxSpace(long maxSpace) {
        this.maxSpace = maxSpace;
    }

    public void setNewRecordAudio(int newRecordAudio) {
        this.newRecordAudio = newRecordAudio;
    }

    public void setNewRecordVideo(int newRecordVideo) {
        this.newRecordVideo = newRecordVideo;
    }

    public void setNewTakenPictures(int newTakenPictures) {
        this.newTakenPictures = newTakenPictures;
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
