/*
 * Carries the outcome of one audio recording session: the session id kept by the base class, a
 * scene code, a start value and a result code.
 */
package com.yc.nadalsdk.bean.recorder;

public class AudioRecordInfo  extends BaseAudioRecordInfo {
    private int scene;
    private long start;
    private int result;

    public AudioRecordInfo() {

    }

    /**
     * Passes the session id up to the base class before filling the three fields of this class.
     */
    public AudioRecordInfo(String audioRecordSessionId, int scene, long start, int result) {
        super(audioRecordSessionId);
        this.scene = scene;
        this.start = start;
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public int getScene() {
        return scene;
    }

    public long getStart() {
        return start;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setStart(long start) {
        this.start = start;
    }

}
