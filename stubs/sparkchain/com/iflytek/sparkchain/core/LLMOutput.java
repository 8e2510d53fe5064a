package com.iflytek.sparkchain.core;

/** SparkChain stand-in: the whole answer of a synchronous LLM run. */
public class LLMOutput extends LLMResult {
    public int errCode;
    public String errMsg = "";
}
