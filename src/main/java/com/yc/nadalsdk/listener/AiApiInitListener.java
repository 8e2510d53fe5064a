package com.yc.nadalsdk.listener;

/**
 * Reports whether AI API authorization succeeded, or failed with a code and message.
 */
public interface AiApiInitListener {
    /**
     * ai api 授权成功
     */
    void onSuccess();

    /**
     * ai api 授权失败
     */
    void onFail(int code,String message);
}
