/*
 * One background HandlerThread runs a logging timeout: throttle re-arms it for the given seconds
 * and resume cancels it, so only the latest pause can fire.
 */
package app.transfer;

import android.os.Handler;
import android.os.HandlerThread;

import com.yc.nadalsdk.log.LogUtils;

/**
 * 大数据发送的流控：发送方发满一段后 throttle(秒) 暂停，设备回 0x05 时 resume()；
 * 超时未收到继续指令只记日志，由发送方自己的断点/重发逻辑处理。
 */
public class FlowController {
    private static FlowController instance;
    private final Handler handler;
    /**
     * A single Runnable is reused so that removeCallbacks finds the pending post.
     */
    private final Runnable timeout = () -> LogUtils.e("FlowController", "暂停超时，未收到继续发送指令");

    public static synchronized FlowController getInstance() {
        if (instance == null) {
            instance = new FlowController();
        }
        return instance;
    }

    private FlowController() {
        HandlerThread thread = new HandlerThread("FlowController");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void throttle(int seconds) {
        handler.removeCallbacks(timeout);
        // Removing first replaces any pending timeout, e.g. throttle(5) then throttle(2) logs
        // once, two seconds after the second call.
        handler.postDelayed(timeout, seconds * 1000L);
    }

    public void resume() {
        handler.removeCallbacks(timeout);
    }
}
