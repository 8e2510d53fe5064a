/*
 * Lazily creates one shared manager whose multi-file query answers locally and sends no frame.
 */
package app.device;

import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.listener.FileService;

import app.util.ReplyWaiter;

import java.util.concurrent.Future;

/**
 * 设备运行日志下载；本树的路由表中没有它的模块，应答入口 onDataReceived 留给路由。
 * 本树中没有这些命令的帧内容：请求像兄弟类被清空的请求一样发送空帧，等待应答（ReplyWaiter）。
 */
public class MultiFileManager extends ReplyWaiter {
    public static MultiFileManager instance;

    public static synchronized MultiFileManager getInstance() {
        if (instance == null) {
            instance = new MultiFileManager();
        }
        return instance;
    }

    public Future queryMultiCallback(FileService.MultiCallback callback) {
        // The failure reaches the callback on the calling thread before the method returns the
        // already finished Future.
        callback.onFail(701, new UnsupportedOperationException());
        return unsupportedTransfer();
    }
}
