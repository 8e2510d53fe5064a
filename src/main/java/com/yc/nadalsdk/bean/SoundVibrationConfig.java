package com.yc.nadalsdk.bean;

/**
 * Holds two enable values and a volume as plain ints with no range checks. Each starts at 0.
 */
public class SoundVibrationConfig {
    private int mediaAudioEnable;
    private int muteModeEnable;
    private int volume;

    public int getMediaAudioEnable() {
        return mediaAudioEnable;
    }

    public void setMediaAudioEnable(int mediaAudioEnable) {
        this.mediaAudioEnable = mediaAudioEnable;
    }

    public int getMuteModeEnable() {
        return muteModeEnable;
    }

    public void setMuteModeEnable(int muteModeEnable) {
        this.muteModeEnable = muteModeEnable;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
