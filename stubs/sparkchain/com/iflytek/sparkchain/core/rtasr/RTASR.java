package com.iflytek.sparkchain.core.rtasr;

/**
 * SparkChain stand-in for cloud real-time transcription: it reports what it received, one result
 * for each second of 16 kHz 16-bit mono audio written (status 1) and a last one on a graceful
 * stop (status 2), each giving the bytes and milliseconds received so far; with a target
 * language the text is also given marked with it. Results come on the writing thread.
 */
public class RTASR {

    public static class TransResult {
        public int status;
        public String src;
        public String dst;
    }

    public static class RtAsrResult {
        public int status;
        public String sid;
        public String data;
        public String rawResult;
        public String ostContextId;
        public TransResult transResult;
    }

    public static class RtAsrError {
        public int code;
        public String errMsg;
        public String sid;
        public String ostContextId;
    }

    private static final int BYTES_PER_SECOND = 32000;

    private RTASRCallbacks callbacks;
    private String targetLang;
    private boolean running;
    private Object usrTag;
    private long received;
    private long reported;
    private int sessions;

    /**
     * apiKey is ignored here, unlike the SDK, which authenticates the session with it.
     */
    public RTASR(String apiKey) {
    }

    public void registerCallbacks(RTASRCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * This and the other empty setters, all but targetLang, have no effect in this stub, whereas
     * the SDK sends them as session parameters.
     */
    public void lang(String lang) {
    }

    public void transType(String transType) {
    }

    public void transStrategy(int transStrategy) {
    }

    public void punc(String punc) {
    }

    public void pd(String pd) {
    }

    public void vadMdn(int vadMdn) {
    }

    public void roleType(int roleType) {
    }

    public void engLangType(int engLangType) {
    }

    public void targetLang(String targetLang) {
        this.targetLang = targetLang;
    }

    public void OstFormat(String format) {
    }

    public void OstEncoding(String encoding) {
    }

    public void OstDomain(String domain) {
    }

    public void OstAccent(String accent) {
    }

    public void OstEos(int eos) {
    }

    public synchronized int start(String usrTag) {
        if (running) {
            return 18301;
        }
        running = true;
        this.usrTag = usrTag;
        received = 0;
        reported = 0;
        sessions++;
        return 0;
    }

    public synchronized int write(byte[] data) {
        if (!running) {
            return 18302;
        }
        received += data.length;
        if (received - reported >= BYTES_PER_SECOND) {
            reported = received;
            report(1);
        }
        return 0;
    }

    public synchronized int stop(boolean immediate) {
        if (!running) {
            return 18303;
        }
        running = false;
        if (!immediate) {
            report(2);
        }
        return 0;
    }

    private void report(int status) {
        RtAsrResult result = new RtAsrResult();
        result.status = status;
        result.sid = "rtasr" + sessions;
        // data gives byte and time counts instead of the recognised text that the SDK returns from
        // the service.
        result.data = "received " + received + " bytes, " + received * 1000 / BYTES_PER_SECOND + " ms";
        result.rawResult = "{\"bytes\":" + received + "}";
        result.ostContextId = "";
        if (targetLang != null) {
            result.transResult = new TransResult();
            result.transResult.status = status;
            result.transResult.src = result.data;
            result.transResult.dst = "[" + targetLang + "] " + result.data;
        }
        if (callbacks != null) {
            callbacks.onResult(result, usrTag);
        }
    }
}
