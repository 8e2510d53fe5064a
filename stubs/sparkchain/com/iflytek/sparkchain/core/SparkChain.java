package com.iflytek.sparkchain.core;

import android.content.Context;
import java.io.File;

/**
 * Stand-in for the SparkChain cloud SDK (not served by any registry), whose services cannot be
 * reached here: init checks what it is given (credentials present, work directory writable) and
 * answers with the SDK's codes; the services answer from their input.
 */
public class SparkChain {

    private static final SparkChain INSTANCE = new SparkChain();

    private int initCode = -1;

    public static SparkChain getInst() {
        return INSTANCE;
    }

    public int init(Context context, SparkChainConfig config) {
        if (isEmpty(config.appID) || isEmpty(config.apiKey) || isEmpty(config.apiSecret)) {
            initCode = 18705;
        } else if (config.workDir == null || !new File(config.workDir).canWrite()) {
            initCode = 18400;
        } else {
            initCode = 0;
        }
        return initCode;
    }

    public int getInitCode() {
        return initCode;
    }

    public int unInit() {
        initCode = -1;
        return 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
