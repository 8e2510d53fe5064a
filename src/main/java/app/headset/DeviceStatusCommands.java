/*
 * Asks the headset to sync its status and passes status pushes on to listeners. queryStatus resets
 * code, sends one frame and blocks on countDownLatchList until onDataReceived sees reply code
 * 0xAB01 and signals it. An 0xAC01 frame instead carries a status byte, which is passed on as a
 * Notify.
 */
package app.headset;

import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.util.SubPackageUtil;

public class DeviceStatusCommands {

    public final int featureId = 4519;
    public int code = 408;
    public static volatile DeviceStatusCommands instance;
    public final List<CountDownLatch> countDownLatchList;

    public DeviceStatusCommands() {
        countDownLatchList = new ArrayList<>();
    }

    public static DeviceStatusCommands getInstance() {
        if (instance == null) {
            synchronized (DeviceStatusCommands.class) {
                if (instance == null) {
                    instance = new DeviceStatusCommands();
                }
            }
        }
        return instance;
    }

    public void onDataReceived(byte[] value) {
        if (value == null || value.length < 4) {
            return;
        }
        // Big-endian code from bytes 2 and 3, masked so that a negative high byte does not spread
        // its sign bits.
        int parserCode = (((value[2] << 8) & 0xFF00) | (value[3] & 0xFF));
        switch (parserCode) {
            case 0xab01:
                code = 100000;
                CountDownLatchUtil.getInstance().mySignal(countDownLatchList);
                break;
            case 0xac01:
                // The status sits at byte 5, so shorter frames are ignored.
                if (value.length < 6) {
                    break;
                }
                int status = value[5] & 0xFF;
                UteListenerManager.getInstance().onNotify(new Notify(907, status));
                break;
        }

    }

    /**
     * 同步设备状态
     */
    public Response queryStatus() {
        code = 408;
        byte[] data = new byte[]{0x11, (byte) 0xA7, (byte) 0xAB, 0x01};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(data, 2);
        CountDownLatchUtil.getInstance().myWait(countDownLatchList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(countDownLatchList);
        // Only the code is returned: 100000 if the reply arrived, otherwise the 408 set before
        // sending.
        return new Response(code);
    }
}
