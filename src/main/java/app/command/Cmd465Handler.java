/*
 * Eagerly created singleton whose one entry point writes each received frame to the log as a
 * GBUtils hex string under the Cmd465Handler tag.
 */
package app.command;

import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.GBUtils;

/**
 * 模块 465 的接收入口（WifiDispatcher）。本树中没有哪个管理类发送这个模块的命令，收到的帧只记日志。
 */
public class Cmd465Handler {
    private static final Cmd465Handler INSTANCE = new Cmd465Handler();

    public static Cmd465Handler getInstance() {
        return INSTANCE;
    }

    public void onDataReceived(byte[] data) {
        LogUtils.i("Cmd465Handler", GBUtils.getInstance().bytes2HexString(data));
    }
}
