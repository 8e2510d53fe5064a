package com.iflytek.sparkchain.core.its;

/** SparkChain stand-in: receives translation results and errors. */
public interface ITSCallbacks {
    void onResult(ITS.ITSResult result, Object usrTag);

    void onError(ITS.ITSError error, Object usrTag);
}
