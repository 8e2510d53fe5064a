package transport;

import com.yc.nadalsdk.log.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 经典蓝牙 SPP 通道的发送：output 为已连接 socket 的输出流（连接时写入，断开时置 null），
 * 发送任务在单线程 executor 上执行
 */
public class TransportManager {
    private static final TransportManager INSTANCE = new TransportManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile OutputStream output;

    public static TransportManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public boolean sendBytes(byte[] data) {
        OutputStream out = output;
        if (out == null) {
            return false;
        }
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e("TransportManager", "SPP 写入失败 " + e.getMessage());
            return false;
        }
    }
}
