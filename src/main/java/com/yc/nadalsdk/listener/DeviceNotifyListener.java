package com.yc.nadalsdk.listener;

import com.yc.nadalsdk.bean.Notify;

/**
 * 设备通知，deviceId 为设备标识
 */
public interface DeviceNotifyListener {
    void onNotify(String deviceId, Notify notify);
}
