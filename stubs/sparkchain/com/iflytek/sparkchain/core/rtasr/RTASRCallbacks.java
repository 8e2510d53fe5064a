package com.iflytek.sparkchain.core.rtasr;

/** SparkChain stand-in: receives real-time transcription results and errors. */
public interface RTASRCallbacks {
    void onResult(RTASR.RtAsrResult result, Object usrTag);

    void onError(RTASR.RtAsrError error, Object usrTag);
}
