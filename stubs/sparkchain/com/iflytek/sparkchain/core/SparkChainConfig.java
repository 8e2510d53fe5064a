package com.iflytek.sparkchain.core;

/** SparkChain stand-in: the SDK settings, set in a chain. */
public class SparkChainConfig {

    String appID;
    String apiKey;
    String apiSecret;
    String uid;
    String workDir;
    /**
     * logLevel and logPath are never read by this stub, whereas the SDK sets up its logging from
     * them.
     */
    int logLevel;
    String logPath;

    public static SparkChainConfig builder() {
        return new SparkChainConfig();
    }

    public SparkChainConfig appID(String appID) {
        this.appID = appID;
        return this;
    }

    public SparkChainConfig apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public SparkChainConfig apiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }

    public SparkChainConfig uid(String uid) {
        this.uid = uid;
        return this;
    }

    public SparkChainConfig workDir(String workDir) {
        this.workDir = workDir;
        return this;
    }

    public SparkChainConfig logLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public SparkChainConfig logPath(String logPath) {
        this.logPath = logPath;
        return this;
    }
}
