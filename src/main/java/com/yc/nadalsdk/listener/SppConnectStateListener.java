package com.yc.nadalsdk.listener;

/**
 * 经典蓝牙spp 连接状态
 */
public interface SppConnectStateListener {

    /**
     * 未连接
     */
    int STATE_DISCONNECTED = 0;

    /**
     * 连接中
     */
    int STATE_CONNECTING = 1;
    /**
     * 连接成功
     */
    int STATE_CONNECTED= 2;

    /**
     * 连接失败
     */
    int STATE_CONNECT_FAIL = 3;

    /**
     *
     * @param state {@link SppConnectStateListener#STATE_DISCONNECTED} or {@link SppConnectStateListener#STATE_CONNECTING} or {@link SppConnectStateListener#STATE_CONNECTED} or {@link SppConnectStateListener#STATE_CONNECT_FAIL}
     */
    void onSppConnectStateChange(int state);
}
