package com.iflytek.sparkchain.core;

/** SparkChain stand-in: LLM settings, set in a chain; maxToken bounds the answer's words. */
public class LLMConfig {

    /**
     * Only maxToken is read by this stub, whereas the SDK sends the other settings with its
     * requests.
     */
    String domain;
    String url;
    int maxToken = 4096;
    float temperature;
    int topK;
    String auditing;
    String chatID;
    boolean showRefLabel;

    public static LLMConfig builder() {
        return new LLMConfig();
    }

    public LLMConfig domain(String domain) {
        this.domain = domain;
        return this;
    }

    public LLMConfig url(String url) {
        this.url = url;
        return this;
    }

    public LLMConfig maxToken(int maxToken) {
        this.maxToken = maxToken;
        return this;
    }

    public LLMConfig temperature(float temperature) {
        this.temperature = temperature;
        return this;
    }

    public LLMConfig topK(int topK) {
        this.topK = topK;
        return this;
    }

    public LLMConfig auditing(String auditing) {
        this.auditing = auditing;
        return this;
    }

    public LLMConfig chatID(String chatID) {
        this.chatID = chatID;
        return this;
    }

    public LLMConfig showRefLabel(boolean showRefLabel) {
        this.showRefLabel = showRefLabel;
        return this;
    }
}
