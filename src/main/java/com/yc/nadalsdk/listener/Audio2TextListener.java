package com.yc.nadalsdk.listener;

import com.yc.nadalsdk.bean.Audio2TextBean;

public interface Audio2TextListener {
    /**
     * @param isFinal 是否为识别结果的结束
     * @param audio2TextBean 语音转文字
     */
    void onSuccess(boolean isFinal,Audio2TextBean audio2TextBean);
    /**
     * Failures also carry isFinal, saying whether recognition has ended with this callback.
     */
    void onFail(boolean isFinal,int code,String message);
}
