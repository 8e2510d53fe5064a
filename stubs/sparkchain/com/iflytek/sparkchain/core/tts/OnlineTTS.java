package com.iflytek.sparkchain.core.tts;

/**
 * SparkChain stand-in for cloud speech synthesis: it returns silent MP3 audio sized to the text
 * (ten 26 ms frames a character), in pieces of ten frames on a thread of its own; the last piece
 * has status 2.
 */
public class OnlineTTS extends TTS {

    // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono; an all-zero body decodes as silence
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4};
    private static final int FRAME_BYTES = 417;
    private static final int FRAMES_PER_CHAR = 10;

    private final String vcn;
    private TTSCallbacks callbacks;
    private volatile boolean stopped;

    public OnlineTTS(String vcn) {
        this.vcn = vcn;
    }

    public void aue(String aue) {
    }

    public void auf(String auf) {
    }

    public void tte(String tte) {
    }

    public void sfl(int sfl) {
    }

    public void speed(int speed) {
    }

    public void pitch(int pitch) {
    }

    public void volume(int volume) {
    }

    public void registerCallbacks(TTSCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int aRun(String text, Object usrTag) {
        if (text == null || text.isEmpty()) {
            return 18601;
        }
        int frames = text.length() * FRAMES_PER_CHAR;
        TTSCallbacks target = callbacks;
        stopped = false;
        new Thread(() -> {
            for (int sent = 0; sent < frames && !stopped && target != null; sent += 10) {
                int count = Math.min(10, frames - sent);
                TTSResult result = new TTSResult();
                result.data = new byte[count * FRAME_BYTES];
                for (int i = 0; i < count; i++) {
                    System.arraycopy(FRAME_HEADER, 0, result.data, i * FRAME_BYTES, FRAME_HEADER.length);
                }
                result.status = sent + count >= frames ? 2 : 1;
                target.onResult(result, usrTag);
            }
        }, "SparkChainTTS-" + vcn).start();
        return 0;
    }

    public void stop() {
        stopped = true;
    }
}
