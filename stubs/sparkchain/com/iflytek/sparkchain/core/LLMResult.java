package com.iflytek.sparkchain.core;

/** SparkChain stand-in: one streamed piece of an answer; status 2 is the last. */
public class LLMResult {
    public String content;
    public int status;
    public String role = "assistant";
    public String sid;
    public String raw;
    public int completionTokens;
    public int promptTokens;
    public int totalTokens;
}
