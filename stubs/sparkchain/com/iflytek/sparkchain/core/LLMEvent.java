package com.iflytek.sparkchain.core;

/** SparkChain stand-in: an LLM event. */
public class LLMEvent {
    public int eventID;
    public String eventMsg;
    public String sid;
}
