/*
 * Singleton whose five methods each pass an empty frame to the inherited request and return its
 * Response; none reads its argument.
 */
package app.device;

import com.yc.nadalsdk.bean.DrinkWaterRemindInfo;
import com.yc.nadalsdk.bean.Response;

import app.util.ReplyWaiter;

/**
 * 喝水与午休提醒；本树的路由表中没有它的模块，应答入口 onDataReceived 留给路由。
 * 本树中没有这些命令的帧内容：请求像兄弟类被清空的请求一样发送空帧，等待应答（ReplyWaiter）。
 */
public class DrinkWaterManager extends ReplyWaiter {
    public static DrinkWaterManager instance;

    public static synchronized DrinkWaterManager getInstance() {
        if (instance == null) {
            instance = new DrinkWaterManager();
        }
        return instance;
    }

    /**
     * setRemind, sendRemind and updateRemind send identical bytes, so the frames cannot be told
     * apart by content.
     */
    public Response setRemind(DrinkWaterRemindInfo info) {
        return request(new byte[0]);
    }

    public Response sendRemind(DrinkWaterRemindInfo drinkWaterRemindInfo) {
        return request(new byte[0]);
    }

    public Response queryRemind() {
        return request(new byte[0]);
    }

    public Response updateRemind(DrinkWaterRemindInfo drinkWaterRemindInfo) {
        return request(new byte[0]);
    }

    public Response queryState() {
        return request(new byte[0]);
    }
}
