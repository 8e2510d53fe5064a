package com.yc.nadalsdk.ble.open;

import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.wifi.Request.FileListRequest;
import com.yc.nadalsdk.bean.wifi.Request.FileRequest;
import com.yc.nadalsdk.bean.wifi.Request.HandshakeRequest;
import com.yc.nadalsdk.bean.wifi.Request.SyncAudioRequest;
import com.yc.nadalsdk.listener.DeviceNotifyListener;

/**
 * Wi-Fi 文件传输的对外接口，由 app.ble.WifiConnectionImpl 实现
 */
public interface UteWifiConnection {
    Response handshakeRequest(HandshakeRequest request);
    Response queryAudioRecordFileLists(FileListRequest request);
    Response syncAudioRecordFile(SyncAudioRequest request);
    Response stopSyncAudioRecordFile(FileRequest request);
    Response deleteAudioRecordFile(FileRequest request);
    void setDeviceNotifyListener(DeviceNotifyListener listener);
    Response closeWifi();
}
