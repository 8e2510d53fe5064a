/*
 * Base for the device managers. request resets the reply fields, queues the frame with uuidType,
 * blocks on waitList and returns whatever onDataReceived stored. onDataReceived accepts a frame by
 * its byte at index 2. Subclasses share these fields across all of their calls.
 */
package app.util;

import com.yc.nadalsdk.bean.FutureImpl;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次只有一个请求在途的管理类的共同部分：request 发帧并等待应答（超时 408），
 * onDataReceived 收到 AA 查询结果或 AB 设置应答（data[2]）时置 100000 并唤醒，replyData 为整个应答帧
 */
public class ReplyWaiter {
    public int responseCode = 408;
    public byte[] replyData;
    public int uuidType;
    public final List waitList = new ArrayList();

    public final Response request(byte[] frame) {
        // Resetting first means a timed-out wait returns 408 with null data instead of an earlier
        // reply.
        responseCode = 408;
        replyData = null;
        SubPackageUtil.getInstance().enqueueSingleWithUuid(frame, uuidType);
        CountDownLatchUtil.getInstance().myWait(waitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(waitList);
        return new Response(responseCode, replyData);
    }

    public void onDataReceived(byte[] data) {
        // Null frames and frames under 4 bytes are dropped without waking the waiter, so the
        // caller ends with 408; e.g. a 3-byte frame is ignored even if its index 2 holds 0xAA.
        if (data == null || data.length < 4) {
            return;
        }
        int group = data[2] & 0xFF;
        if (group == 0xAA || group == 0xAB) {
            replyData = data;
            responseCode = 100000;
            CountDownLatchUtil.getInstance().mySignal(waitList);
        }
    }

    /** 传输协议不在本树中：调用方已本地答复 701（不支持），返回已结束的 Future */
    public final FutureImpl unsupportedTransfer() {
        FutureImpl future = new FutureImpl();
        future.setDone(true);
        return future;
    }
}
