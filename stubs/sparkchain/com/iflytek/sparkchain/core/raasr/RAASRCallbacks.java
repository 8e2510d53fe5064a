package com.iflytek.sparkchain.core.raasr;

/** SparkChain stand-in: receives file-transcription results and errors. */
public interface RAASRCallbacks {
    void onResult(RAASR.RaAsrResult result, Object usrTag);

    void onError(RAASR.RaAsrError error, Object usrTag);
}
