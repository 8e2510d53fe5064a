package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

/** Stand-in for JieLi's OTA SDK (main scope): how one upgrade goes; onStopOTA is its successful end. */
public interface IUpgradeCallback {
    void onStartOTA();

    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);

    void onNeedReconnect(String newAddr, boolean isNewReconnectWay);
}
