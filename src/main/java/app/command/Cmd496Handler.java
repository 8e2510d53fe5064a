/*
 * Eagerly created singleton whose one entry point writes each received frame to the log as a
 * GBUtils hex string under the Cmd496Handler tag.
 */
package app.command;

import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.GBUtils;

/**
 * 模块 496 的接收入口（WifiDispatcher）。本树中没有哪个管理类发送这个模块的命令，收到的帧只记日志。
 */
public class Cmd496Handler {
    private static final Cmd496Handler INSTANCE = new Cmd496Handler();

    public static Cmd496Handler getInstance() {
        return INSTANCE;
    }

    public void onDataReceived(byte[] data) {
        LogUtils.i("Cmd496Handler", GBUtils.getInstance().bytes2HexString(data));
    }
}
