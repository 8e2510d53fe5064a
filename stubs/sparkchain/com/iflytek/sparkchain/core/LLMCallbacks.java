package com.iflytek.sparkchain.core;

/** SparkChain stand-in: receives an LLM's streamed results, errors and events. */
public interface LLMCallbacks {
    void onLLMResult(LLMResult result, Object usrContext);

    void onLLMError(LLMError error, Object usrContext);

    void onLLMEvent(LLMEvent event, Object usrContext);
}
