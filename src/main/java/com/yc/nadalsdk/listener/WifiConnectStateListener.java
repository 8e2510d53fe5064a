package com.yc.nadalsdk.listener;

/**
 * Values 0 to 3 match SppConnectStateListener. Values 4 to 6 add service start states to the same
 * callback, so listeners must tell link states from service states by value.
 */
public interface WifiConnectStateListener {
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
     * Service 服务开始中
     */
    int STATE_SERVICE_STARTING = 4;

    /**
     * service 服务已开始
     */
    int STATE_SERVICE_STARTED = 5;

    /**
     *
     * service 服务开启失败
     */
    int STATE_SERVICE_START_FAIL= 6;

    /**
     *
     * @param state {@link WifiConnectStateListener#STATE_DISCONNECTED} or {@link WifiConnectStateListener#STATE_CONNECTING} or {@link WifiConnectStateListener#STATE_CONNECTED} or {@link WifiConnectStateListener#STATE_CONNECT_FAIL} or {@link WifiConnectStateListener#STATE_SERVICE_STARTING} or {@link WifiConnectStateListener#STATE_SERVICE_STARTED} or {@link WifiConnectStateListener#STATE_SERVICE_START_FAIL}
     */
    void onWifiConnectStateChange(int state);
}
