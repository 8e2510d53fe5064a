package com.iflytek.sparkchain.core.tts;

/** SparkChain stand-in: receives synthesised audio and errors. */
public interface TTSCallbacks {
    void onResult(TTS.TTSResult result, Object usrTag);

    void onError(TTS.TTSError error, Object usrTag);
}
