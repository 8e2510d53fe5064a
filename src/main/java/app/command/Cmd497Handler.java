/*
 * Eagerly created singleton with one entry point per module; both log the frame as a GBUtils hex
 * string under the same Cmd497Handler tag, so a log line does not show whether 497 or 499 arrived.
 */
package app.command;

import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.GBUtils;

/**
 * 模块 497 / 499 的接收入口（WifiDispatcher）。本树中没有哪个管理类发送这两个模块的命令，收到的帧只记日志。
 */
public class Cmd497Handler {
    private static final Cmd497Handler INSTANCE = new Cmd497Handler();

    public static Cmd497Handler getInstance() {
        return INSTANCE;
    }

    public void onCmd497Received(byte[] data) {
        LogUtils.i("Cmd497Handler", GBUtils.getInstance().bytes2HexString(data));
    }

    public void onCmd499Received(byte[] data) {
        LogUtils.i("Cmd497Handler", GBUtils.getInstance().bytes2HexString(data));
    }
}
