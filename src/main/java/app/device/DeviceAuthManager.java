/*
 * Singleton whose query and set methods each send an empty frame through the inherited request and
 * return its Response, leaving their arguments unread. sendBytes alone skips request and hands the
 * caller's bytes to SubPackageUtil's queue.
 */
package app.device;

import com.yc.nadalsdk.bean.AuthorizationCode;
import com.yc.nadalsdk.bean.Response;

import app.util.ReplyWaiter;
import app.util.SubPackageUtil;

/**
 * 设备授权（OLV 设备、微信支付、授权码）；本树的路由表中没有它的模块，应答入口 onDataReceived 留给路由。
 * 本树中没有这些命令的帧内容：请求像兄弟类被清空的请求一样发送空帧，等待应答（ReplyWaiter）。
 */
public class DeviceAuthManager extends ReplyWaiter {
    public static DeviceAuthManager instance;

    public static synchronized DeviceAuthManager getInstance() {
        if (instance == null) {
            instance = new DeviceAuthManager();
        }
        return instance;
    }

    public Response queryState() {
        return request(new byte[0]);
    }

    public Response queryHealth() {
        return request(new byte[0]);
    }

    public Response queryConfig() {
        return request(new byte[0]);
    }

    public Response setAuthorizationCode(AuthorizationCode authorizationCode) {
        return request(new byte[0]);
    }

    public Response sendBytes(byte[] data) {
        // 透传给设备，不等待应答（同 PassThroughSender）
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Built here, so it says nothing about how the device handled the bytes.
        return new Response(100000);
    }
}
