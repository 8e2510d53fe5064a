/*
 * Mutable play state: two strings plus three ints, which start null and 0.
 */
package com.yc.nadalsdk.bean;

public class MusicAppPlayInfo {
    private String singerName;
    private String songName;
    /**
     * A bare int with no constants defined here.
     */
    private int playState;
    /**
     * maxVolume and currentVolume are independent. Nothing keeps currentVolume within
     * 0..maxVolume, so 15 with a maximum of 10 is stored unchanged.
     */
    private int maxVolume;
    private int currentVolume;

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }
}
