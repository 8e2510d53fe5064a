/*
 * Lazily creates one shared manager. Each Response-returning call goes through ReplyWaiter.request
 * and blocks until an AA or AB reply reaches the inherited onDataReceived or the wait ends with
 * 408. The three file uploads send nothing: they fail the callback with 701 and return a finished
 * Future. Because all calls share one set of reply fields, whichever reply arrives completes the
 * request that is waiting at that moment.
 */
package app.device;

import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.listener.FileService;
import com.yc.nadalsdk.watchface.bean.ApplyWatchFace;
import com.yc.nadalsdk.watchface.bean.ImageWatchFaceConfig;
import com.yc.nadalsdk.watchface.bean.WatchFaceFile;

import app.util.ReplyWaiter;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 表盘；本树的路由表中没有它的模块，应答入口 onDataReceived 留给路由。
 * 本树中没有这些命令的帧内容：请求像兄弟类被清空的请求一样发送空帧，等待应答（ReplyWaiter）。
 */
public class WatchFaceManager extends ReplyWaiter {
    public static WatchFaceManager instance;

    public static synchronized WatchFaceManager getInstance() {
        if (instance == null) {
            instance = new WatchFaceManager();
        }
        return instance;
    }

    /**
     * Blocks the calling thread until the reply or the 408 timeout; the returned Response carries
     * the whole reply frame as its data.
     */
    public Response queryByIndex(int index) {
        return request(new byte[0]);
    }

    public Response queryState() {
        return request(new byte[0]);
    }

    public Response queryStatus() {
        return request(new byte[0]);
    }

    public Response applyFace(ApplyWatchFace applyFace) {
        return request(new byte[0]);
    }

    public Response setImageConfig(ImageWatchFaceConfig imageWatchFaceConfig) {
        return request(new byte[0]);
    }

    /**
     * Returns without blocking; the callback has already been told 701 on the calling thread.
     */
    public Future uploadWatchFace(WatchFaceFile watchFaceFile, FileService.Callback callback) {
        callback.onFail(701, new UnsupportedOperationException());
        return unsupportedTransfer();
    }

    public Future uploadFileWithName(File file, String fileStr, int fileInt, FileService.Callback callback) {
        callback.onFail(701, new UnsupportedOperationException());
        return unsupportedTransfer();
    }

    public Response sendMemoList(List contactsBeans) {
        return request(new byte[0]);
    }

    public Future uploadFileWithIndex(File file, int fileIndex, FileService.Callback callback) {
        callback.onFail(701, new UnsupportedOperationException());
        return unsupportedTransfer();
    }
}
