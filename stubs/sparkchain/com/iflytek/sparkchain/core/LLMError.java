package com.iflytek.sparkchain.core;

/** SparkChain stand-in: an LLM error. */
public class LLMError {
    public int errCode;
    public String errMsg;
    public String sid;
}
