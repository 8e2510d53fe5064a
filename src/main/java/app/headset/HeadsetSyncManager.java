/*
 * Lazily creates one shared manager whose five calls each send through ReplyWaiter.request and
 * block until an AA or AB reply or the 408 timeout.
 */
package app.headset;

import com.yc.nadalsdk.bean.Response;

import app.util.ReplyWaiter;

/**
 * 智能设备 Wi-Fi（SSID、密码、开关、信息），通道 0x11A3，应答来自通道 0x11A3（4515，WifiDispatcher 经 Cmd4515Handler 交给 onDataReceived）。
 * 本树中没有这些命令的帧内容：请求像兄弟类被清空的请求一样发送空帧，等待应答（ReplyWaiter）。
 */
public class HeadsetSyncManager extends ReplyWaiter {
    public static HeadsetSyncManager instance;

    public static synchronized HeadsetSyncManager getInstance() {
        if (instance == null) {
            instance = new HeadsetSyncManager();
        }
        return instance;
    }

    public HeadsetSyncManager() {
        // request passes uuidType with every frame to enqueueSingleWithUuid, so it is set here
        // before any request; the managers in app.device leave it at 0.
        uuidType = 2;
    }

    public Response queryByName(String playListIndex) {
        return request(new byte[0]);
    }

    public Response queryState() {
        return request(new byte[0]);
    }

    public Response queryList() {
        return request(new byte[0]);
    }

    public Response queryByString(String startTime) {
        return request(new byte[0]);
    }

    public Response setSwitch(boolean on) {
        return request(new byte[0]);
    }
}
