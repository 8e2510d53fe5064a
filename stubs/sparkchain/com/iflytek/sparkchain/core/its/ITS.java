package com.iflytek.sparkchain.core.its;

/**
 * SparkChain stand-in for cloud translation: the result keeps the text and marks it with the
 * target language ("[en] text"), delivered on a thread of its own.
 */
public class ITS {

    public static class TransResult {
        public String src;
        public String dst;
    }

    public static class ITSResult {
        public int status;
        public String sid;
        public String from;
        public String to;
        public TransResult transResult;
    }

    public static class ITSError {
        public int code;
        public String errMsg;
        public String sid;
    }

    private String from;
    private String to;
    private final TransType transType;
    private ITSCallbacks callbacks;
    private int sessions;

    public ITS(String from, String to, TransType transType) {
        this.from = from;
        this.to = to;
        this.transType = transType;
    }

    public void registerCallbacks(ITSCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void fromlanguage(String from) {
        this.from = from;
    }

    public void tolanguage(String to) {
        this.to = to;
    }

    public int arun(String text, Object usrTag) {
        if (text == null || text.trim().isEmpty()) {
            return 18501;
        }
        ITSResult result = new ITSResult();
        result.status = 2;
        // transType only names the sid here, whereas the SDK uses it to choose the translation
        // engine.
        result.sid = transType.name().toLowerCase() + (++sessions);
        result.from = from;
        result.to = to;
        result.transResult = new TransResult();
        result.transResult.src = text;
        result.transResult.dst = "[" + to + "] " + text;
        ITSCallbacks target = callbacks;
        // This stub never calls onError, whereas the SDK reports failed translations through it.
        new Thread(() -> {
            if (target != null) {
                target.onResult(result, usrTag);
            }
        }, "SparkChainITS").start();
        return 0;
    }
}
