package com.iflytek.sparkchain.core.raasr;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SparkChain stand-in for cloud file transcription: an upload makes an order for the file
 * (status 0), and querying it gives the finished result (status 4) describing that file: its
 * name and size, a duration from its size as 16 kHz 16-bit mono audio, and with a translation
 * language one segment naming the file in it. Callbacks come in order on a thread of their own;
 * stop() drops those not yet delivered.
 */
public class RAASR {

    public static class TransResult {
        public String segId;
        public String dst;
        public int bg;
        public int ed;
    }

    public static class RaAsrResult {
        public int status;
        public String orderResult;
        public String orderId;
        public double originalDuration;
        public double realDuration;
        public int taskEstimateTime;
        public java.util.List<TransResult> transResult;
    }

    public static class RaAsrError {
        public int code;
        public String errMsg;
        public String orderId;
    }

    private final Map<String, File> orders = new ConcurrentHashMap<>();
    private final ExecutorService delivery = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SparkChainRAASR");
        thread.setDaemon(true);
        return thread;
    });
    private RAASRCallbacks callbacks;
    private String language = "cn";
    private String transLanguage;
    private String resultType = "transfer";
    private int stops;

    /**
     * apiKey is ignored here, whereas the SDK authenticates its requests with it.
     */
    public RAASR(String apiKey) {
    }

    public void registerCallbacks(RAASRCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void language(String language) {
        this.language = language;
    }

    public void transLanguage(String transLanguage) {
        this.transLanguage = transLanguage;
    }

    /**
     * roleType and pd have empty bodies in this stub, whereas the SDK sends them as request
     * parameters.
     */
    public void roleType(int roleType) {
    }

    public void pd(String pd) {
    }

    public void resultType(String resultType) {
        this.resultType = resultType;
    }

    public synchronized int stop() {
        stops++;
        return 0;
    }

    public int uploadAsync(String path, String requestId, Object usrTag) {
        File file = new File(path);
        if (!file.isFile()) {
            return 26000;
        }
        // Nothing is uploaded. The order only records the local file, whereas the SDK sends the
        // file to the service and gets the order id back from it.
        String orderId = "order_" + requestId + "_" + orders.size();
        orders.put(orderId, file);
        RaAsrResult result = describe(orderId, file);
        result.status = 0;
        result.orderResult = "";
        result.transResult = null;
        deliver(result, null, usrTag);
        return 0;
    }

    public int getResultOnceAsync(String orderId, Object usrTag) {
        File file = orders.get(orderId);
        if (file == null) {
            RaAsrError error = new RaAsrError();
            error.code = 26601;
            error.errMsg = "order not found: " + orderId;
            error.orderId = orderId;
            deliver(null, error, usrTag);
        } else {
            deliver(describe(orderId, file), null, usrTag);
        }
        return 0;
    }

    private RaAsrResult describe(String orderId, File file) {
        long bytes = file.length();
        RaAsrResult result = new RaAsrResult();
        result.status = 4;
        result.orderId = orderId;
        result.originalDuration = bytes / 32.0;
        result.realDuration = result.originalDuration;
        result.taskEstimateTime = (int) (bytes / 1000);
        result.orderResult = "{\"file\":\"" + file.getName().replace("\"", "\\\"") + "\",\"bytes\":" + bytes
                + ",\"language\":\"" + language + "\",\"resultType\":\"" + resultType + "\"}";
        if (transLanguage != null) {
            TransResult segment = new TransResult();
            segment.segId = "0";
            segment.dst = "[" + transLanguage + "] " + file.getName();
            segment.ed = (int) result.originalDuration;
            result.transResult = new ArrayList<>();
            result.transResult.add(segment);
        }
        return result;
    }

    private synchronized void deliver(RaAsrResult result, RaAsrError error, Object usrTag) {
        RAASRCallbacks target = callbacks;
        int issued = stops;
        delivery.execute(() -> {
            synchronized (this) {
                if (target == null || issued != stops) return;
                if (error != null) {
                    target.onError(error, usrTag);
                } else {
                    target.onResult(result, usrTag);
                }
            }
        });
    }
}
