/*
 * Eagerly created singleton with one entry point per module; both log the frame as a GBUtils hex
 * string under the same Cmd483Handler tag, so a log line does not show whether 483 or 484 arrived.
 */
package app.command;

import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.GBUtils;

/**
 * 模块 483 / 484 的接收入口（WifiDispatcher）。本树中没有哪个管理类发送这两个模块的命令，收到的帧只记日志。
 */
public class Cmd483Handler {
    private static final Cmd483Handler INSTANCE = new Cmd483Handler();

    public static Cmd483Handler getInstance() {
        return INSTANCE;
    }

    public void onCmd483Received(byte[] data) {
        LogUtils.i("Cmd483Handler", GBUtils.getInstance().bytes2HexString(data));
    }

    public void onCmd484Received(byte[] data) {
        LogUtils.i("Cmd483Handler", GBUtils.getInstance().bytes2HexString(data));
    }
}
