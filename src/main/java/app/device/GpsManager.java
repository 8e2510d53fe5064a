/*
 * Singleton that sends each GPS and track request as an empty frame through the inherited request
 * and returns its Response, without reading the arguments; queryMultiList instead fails its
 * callback at once.
 */
package app.device;

import com.yc.nadalsdk.bean.GpsCoordinates;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.TrackNavigationRecordBean;
import com.yc.nadalsdk.listener.FileService;

import app.util.ReplyWaiter;

import java.util.List;
import java.util.concurrent.Future;

/**
 * GPS、星历与轨迹导航；本树的路由表中没有它的模块，应答入口 onDataReceived 留给路由。
 * 本树中没有这些命令的帧内容：请求像兄弟类被清空的请求一样发送空帧，等待应答（ReplyWaiter）。
 */
public class GpsManager extends ReplyWaiter {
    public static GpsManager instance;

    public static synchronized GpsManager getInstance() {
        if (instance == null) {
            instance = new GpsManager();
        }
        return instance;
    }

    public Response queryState() {
        return request(new byte[0]);
    }

    public Response sendGpsList(List list) {
        return request(new byte[0]);
    }

    public Response queryGpsInfo() {
        return request(new byte[0]);
    }

    public Response sendCoordinates(GpsCoordinates gpsCoordinates) {
        return request(new byte[0]);
    }

    public Response queryPaceState(int i) {
        return request(new byte[0]);
    }

    public Response setGpsSwitch(boolean open) {
        return request(new byte[0]);
    }

    public Response setTrackRecord(TrackNavigationRecordBean bean) {
        return request(new byte[0]);
    }

    /**
     * onFail with 701 runs on the caller's thread before the Future from unsupportedTransfer is
     * returned, so callback must not be null and the type list is never read.
     */
    public Future queryMultiList(List type, FileService.MultiCallback callback) {
        callback.onFail(701, new UnsupportedOperationException());
        return unsupportedTransfer();
    }
}
