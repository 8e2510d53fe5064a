/*
 * Runs one Wi-Fi command at a time. request records the awaited command number, queues a
 * WifiPackage carrying the request's toString text, then blocks on waitList until
 * onPackageReceived signals or the wait ends with 408. onPackageReceived handles file content (13)
 * on its own path: it appends the bytes and notifies listeners. It drops other commands that do
 * not match waitingCommand, and for a match it stores a parsed result and wakes the caller.
 * syncStart and syncAudioData carry state from syncAudioRecordFile into the content and stop
 * paths.
 */
package app.wifi;

import app.ble.WifiSender;
import app.ble.WifiWebServer;
import app.format.ClockFormatter;

import com.google.gson.Gson;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.recorder.SyncAudioDataInfo;
import com.yc.nadalsdk.bean.wifi.Request.FileListRequest;
import com.yc.nadalsdk.bean.wifi.Request.FileRequest;
import com.yc.nadalsdk.bean.wifi.Request.HandshakeRequest;
import com.yc.nadalsdk.bean.wifi.Request.SyncAudioRequest;
import com.yc.nadalsdk.bean.wifi.WifiPackage;
import com.yc.nadalsdk.bean.wifi.json.FileDeleteJson;
import com.yc.nadalsdk.bean.wifi.json.FileSyncJson;
import com.yc.nadalsdk.bean.wifi.json.FileSyncRequestJson;
import com.yc.nadalsdk.bean.wifi.result.FileDeleteResult;
import com.yc.nadalsdk.bean.wifi.result.FileInfoListResult;
import com.yc.nadalsdk.bean.wifi.result.SyncAudioResult;
import com.yc.nadalsdk.listener.WifiListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi 命令：请求以 WifiPackage（JSON 为请求 bean）经 WifiSender 发出，等待设备同号命令的应答（超时 408）；
 * 设备的文件数据（13）经 WifiListenerManager 通知（674 每包，670 传完，671 停止）。
 * 命令号：13 见 WifiWebServer；其余沿用同类录音设备 Wi-Fi 协议的编号，删除用其空缺的 14。
 */
public class WifiCommandManager {
    public static final int VERSION = 1;
    public static final int HANDSHAKE = 1;
    public static final int CLOSE_WIFI = 4;
    public static final int FILE_LIST = 11;
    public static final int FILE_SYNC_REQUEST = 12;
    public static final int FILE_SYNC_CONTENT = 13;
    public static final int FILE_DELETE = 14;
    public static final int FILE_SYNC_STOP = 15;

    public static WifiCommandManager instance;
    public final Gson gson = ClockFormatter.builder().create();

    public int responseCode = 408;
    public Object result;
    /**
     * Not cleared after a reply, so a late repeat of the same command number still passes the
     * check in onPackageReceived and signals again.
     */
    public int waitingCommand;
    public final List waitList = new ArrayList();

    public long syncStart;
    /**
     * Holds the bytes of the file being synced; a sync request, the last chunk and a stop reply
     * each reset it to empty.
     */
    public byte[] syncAudioData = new byte[0];

    public static synchronized WifiCommandManager getInstance() {
        if (instance == null) {
            instance = new WifiCommandManager();
        }
        return instance;
    }

    /**
     * Being synchronized makes a second caller wait until the first returns, so waitingCommand and
     * result serve one request at a time; onPackageReceived takes no lock and can run while
     * request waits.
     */
    public final synchronized Response request(int command, Object request) {
        responseCode = 408;
        result = null;
        waitingCommand = command;
        WifiSender.getInstance().enqueue(new WifiPackage(VERSION, command, request == null ? null : request.toString()));
        CountDownLatchUtil.getInstance().myWait(waitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(waitList);
        return new Response(responseCode, result);
    }

    public Response handshakeRequest(HandshakeRequest request) {
        return request(HANDSHAKE, request);
    }

    public Response queryAudioRecordFileLists(FileListRequest request) {
        return request(FILE_LIST, request);
    }

    public Response syncAudioRecordFile(SyncAudioRequest request) {
        // These are set before sending, so content packages handled at any time after the send use
        // this start and an empty buffer.
        syncStart = request.getStart();
        syncAudioData = new byte[0];
        return request(FILE_SYNC_REQUEST, request);
    }

    public Response stopSyncAudioRecordFile(FileRequest request) {
        return request(FILE_SYNC_STOP, request);
    }

    public Response deleteAudioRecordFile(FileRequest request) {
        return request(FILE_DELETE, request);
    }

    /** 通知设备关闭 Wi-Fi，然后停止本机服务 */
    public Response closeWifi() {
        // The local server is stopped after request returns, whether the device replied or the
        // wait ended with 408.
        Response response = request(CLOSE_WIFI, null);
        WifiWebServer.getInstance().stop();
        return response;
    }

    public void onPackageReceived(WifiPackage wifiPackage) {
        int command = wifiPackage.getCommand();
        String json = wifiPackage.getJsonData();
        // Content packages skip the waitingCommand check and never signal, so they are handled
        // while any other request waits.
        if (command == FILE_SYNC_CONTENT) {
            FileSyncJson chunk = gson.fromJson(json, FileSyncJson.class);
            byte[] data = wifiPackage.getBinData();
            // Chunks are appended in arrival order, e.g. 3 bytes then 5 bytes leave an 8-byte
            // buffer, while each chunk on its own also goes out through 674 with its own offset.
            syncAudioData = ByteDataUtil.getInstance().copyTwoArrays(syncAudioData, data);
            WifiListenerManager.getInstance().onNotify(new Notify(674, new SyncAudioDataInfo(chunk.getOffset(), data)));
            // Only last == 1 ends the file: the whole buffer goes out with syncStart through 670,
            // then is emptied for the next sync.
            if (chunk.getLast() == 1) {
                WifiListenerManager.getInstance().onNotify(new Notify(670, new SyncAudioDataInfo(syncStart, syncAudioData)));
                syncAudioData = new byte[0];
            }
            return;
        }
        // A reply to a command that no call is waiting for is only logged; result and responseCode
        // keep their values.
        if (command != waitingCommand) {
            LogUtils.w("WifiCommandManager", "未在等待的应答 command=" + command);
            return;
        }
        // HANDSHAKE and CLOSE_WIFI have no case and succeed with the null result set by request;
        // FILE_SYNC_STOP also leaves result null, but first hands listeners what was buffered
        // through 671.
        switch (command) {
            case FILE_LIST:
                result = gson.fromJson(json, FileInfoListResult.class);
                break;
            case FILE_SYNC_REQUEST: {
                FileSyncRequestJson reply = gson.fromJson(json, FileSyncRequestJson.class);
                SyncAudioResult syncResult = new SyncAudioResult();
                syncResult.setSession(reply.getSession());
                syncResult.setStatus(reply.getStatus());
                result = syncResult;
                break;
            }
            case FILE_SYNC_STOP:
                WifiListenerManager.getInstance().onNotify(new Notify(671, new SyncAudioDataInfo(syncStart, syncAudioData)));
                syncAudioData = new byte[0];
                break;
            case FILE_DELETE: {
                FileDeleteJson reply = gson.fromJson(json, FileDeleteJson.class);
                FileDeleteResult deleteResult = new FileDeleteResult();
                deleteResult.setSession(reply.getSession());
                deleteResult.setStatus(reply.getStatus());
                result = deleteResult;
                break;
            }
        }
        responseCode = 100000;
        CountDownLatchUtil.getInstance().mySignal(waitList);
    }
}
