/*
 * Implements the SDK's Wi-Fi connection interface as a lazily created singleton with no state of
 * its own. Each request method hands its argument straight to the WifiCommandManager singleton and
 * returns that manager's Response unchanged, so timing and error behaviour come from the manager.
 * The notify listener goes to WifiListenerManager instead, which is also where WifiWebServer
 * reports connection state changes.
 */
package app.ble;

import app.wifi.WifiCommandManager;

import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.wifi.Request.FileListRequest;
import com.yc.nadalsdk.bean.wifi.Request.FileRequest;
import com.yc.nadalsdk.bean.wifi.Request.HandshakeRequest;
import com.yc.nadalsdk.bean.wifi.Request.SyncAudioRequest;
import com.yc.nadalsdk.ble.open.UteWifiConnection;
import com.yc.nadalsdk.listener.DeviceNotifyListener;
import com.yc.nadalsdk.listener.WifiListenerManager;

public class WifiConnectionImpl implements UteWifiConnection {
    public static WifiConnectionImpl instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized WifiConnectionImpl getInstance() {
        if (instance == null) {
            instance = new WifiConnectionImpl();
        }
        return instance;
    }

    @Override
    public Response handshakeRequest(HandshakeRequest request) {
        return WifiCommandManager.getInstance().handshakeRequest(request);
    }

    @Override
    public Response queryAudioRecordFileLists(FileListRequest request) {
        return WifiCommandManager.getInstance().queryAudioRecordFileLists(request);
    }


    @Override
    public Response syncAudioRecordFile(SyncAudioRequest request) {
        return WifiCommandManager.getInstance().syncAudioRecordFile(request);
    }

    @Override
    public Response stopSyncAudioRecordFile(FileRequest request) {
        return WifiCommandManager.getInstance().stopSyncAudioRecordFile(request);
    }

    @Override
    public Response deleteAudioRecordFile(FileRequest request) {
        return WifiCommandManager.getInstance().deleteAudioRecordFile(request);
    }

    @Override
    public void setDeviceNotifyListener(DeviceNotifyListener listener) {
        WifiListenerManager.getInstance().setDeviceNotifyListener(listener);
    }


    @Override
    public Response closeWifi() {
        return WifiCommandManager.getInstance().closeWifi();
    }
}
