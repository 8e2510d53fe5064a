/*
 * Serialises outgoing Wi-Fi packages through one background HandlerThread and makes each send wait
 * for a reply before the next starts. enqueue posts the package to that thread's looper.
 * sendPackage runs there and sends through the WifiWebServer that onOpen supplied, then blocks on
 * CmdWaiter's latch. The latch is released when WifiWebServer.handleWifiPackage counts it down for
 * an incoming package other than command 13, or when await2 returns on its own. Sends made before
 * a client connects are dropped.
 */
package app.ble;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.util.CmdWaiter;

import com.yc.nadalsdk.bean.wifi.WifiPackage;
import com.yc.nadalsdk.log.LogUtils;

import java.util.concurrent.CountDownLatch;

public class WifiSender {
    public static WifiSender instance;
    public WifiWebServer server;
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    public Handler sendHandler;
    public boolean busy;

    /**
     * Starts the worker in the constructor so that sendHandler exists before any enqueue call.
     */
    public WifiSender() {
        this.busy = false;
        startWorker();
    }

    public static synchronized WifiSender getInstance() {
        if (instance == null) {
            instance = new WifiSender();
        }
        return instance;
    }

    public void setServer(WifiWebServer server) {
        this.server = server;
    }
    public final void sendPackage(WifiPackage wifiPackage) {
        if (server == null || !server.isRunning() || !server.isClientConnected()) {
            return;
        }
        // The fresh latch is created before sending, so a reply that arrives between send and
        // await counts it down and await2 then returns at once.
        CmdWaiter.getInstance().latch = new CountDownLatch(1);
        if (server.sendPackage(wifiPackage)) {
            LogUtils.i("APK--->WIFI = "+wifiPackage.logData());
            CmdWaiter.getInstance().await2();
            // A count still above zero means await2 returned without a reply counting it down;
            // counting down here leaves the latch at zero for late replies.
            if(CmdWaiter.getInstance().getCount() > 0){
                LogUtils.i("释放锁 6 没释放成功 超时了 再countdown一次");
                CmdWaiter.getInstance().countDown();
            }
        }else {
            LogUtils.e("APK--->WIFI 失败 = "+wifiPackage.logData());

        }
    }

    public final void startWorker() {
        HandlerThread thread = new HandlerThread("UteWifiRealSend");
        thread.start();
        sendHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                WifiPackage wifiPackage = (WifiPackage) msg.obj;
                handleSend(WifiSender.this, wifiPackage);

            }
        };
    }

    public synchronized void enqueue(WifiPackage wifiPackage) {
        Message msg = new Message();
        msg.obj = wifiPackage;
        sendHandler.sendMessage(msg);
    }


    public static void handleSend(WifiSender inst, WifiPackage wifiPackage) {
        inst.sendPackage(wifiPackage);
    }

}
