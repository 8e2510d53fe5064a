/*
 * Immutable wrapper for one int state fixed by the constructor.
 */
package com.yc.nadalsdk.bean;

public class VoiceAssistantConfig {
    private int state;

    public VoiceAssistantConfig(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
