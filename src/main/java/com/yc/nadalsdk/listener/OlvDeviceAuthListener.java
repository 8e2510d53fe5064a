package com.yc.nadalsdk.listener;

public interface OlvDeviceAuthListener {
    void onDeviceReplyData(byte[] data);
}
