/*
 * Mutable holder for one String message, read and written through a single getter and setter.
 */
package com.yc.nadalsdk.bean;

public class Audio2TextBean {
    private String audioMessage;

    public String getAudioMessage() {
        return audioMessage;
    }

    public void setAudioMessage(String audioMessage) {
        this.audioMessage = audioMessage;
    }
}
