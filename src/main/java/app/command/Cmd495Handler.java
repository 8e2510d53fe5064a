/*
 * Eagerly created singleton whose one entry point writes each received frame to the log as a
 * GBUtils hex string under the Cmd495Handler tag.
 */
package app.command;

import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.GBUtils;

/**
 * 模块 495 的接收入口（WifiDispatcher）。本树中没有哪个管理类发送这个模块的命令，收到的帧只记日志。
 */
public class Cmd495Handler {
    private static final Cmd495Handler INSTANCE = new Cmd495Handler();

    public static Cmd495Handler getInstance() {
        return INSTANCE;
    }

    public void onDataReceived(byte[] data) {
        LogUtils.i("Cmd495Handler", GBUtils.getInstance().bytes2HexString(data));
    }
}
