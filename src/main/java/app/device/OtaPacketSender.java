/*
 * Streams the image held in otaData to the device in MTU-sized slices, one slice per second, on a
 * background HandlerThread. A message with what 1 carries the section index in arg1. The handler
 * sends that section through sendSectionPacket, which writes the slice via BleClient and schedules
 * the next section. While DeviceBusyGate reports busy, the same section is retried every 1000 ms.
 * The tick after the final slice sets responseCode to 100000 and signals waitList. The sequence
 * starts only when otaData is set and a message for section 0 reaches the handler.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.SPUtil;

import app.ble.BleClient;
import app.ble.DeviceBusyGate;

import java.util.ArrayList;
import java.util.List;

public class OtaPacketSender {

    public static OtaPacketSender instance;

    public int responseCode = 408;

    public List waitList = new ArrayList();

    public final int messageWhat = 1;

    public Handler handler;
    public byte[] otaData = null;
    /**
     * Set once the final slice has been written, so the next tick signals completion instead of
     * sending.
     */
    public boolean isLastSent = false;  // 最后一次数据发送标志
    public int currentSection = 0;      // 当前发送的分段位置

    public OtaPacketSender() {
        initHandler();
    }

    public synchronized static OtaPacketSender getInstance() {
        if (instance == null) {
            instance = new OtaPacketSender();
        }
        return instance;
    }

    /**
     * Called from the constructor so the handler exists before anything is scheduled. Each
     * instance starts its own HandlerThread.
     */
    public final void initHandler() {
        HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case messageWhat:
                        // A busy device re-posts the same arg1 instead of advancing, so no section
                        // is skipped while the device is busy.
                        if (DeviceBusyGate.getInstance().isBusy()) {
                            LogUtils.i("");
                            // A new Message is built because the Looper recycles the dispatched
                            // message once handleMessage returns.
                            Message message = new Message();
                            message.what = messageWhat;
                            message.arg1 = msg.arg1;
                            // 如果繁忙中，就延时1000毫秒处理，一直等到不忙的状态，再进行业务处理
                            handler.sendMessageDelayed(message, 1000);
                        } else {
                            sendSectionPacket(msg.arg1);    // 发送数据分段
                        }
                        break;
                }
            }
        };
    }

    /**
     * Writes the bytes in one call, outside the section sequence. Null input returns 701;
     * otherwise it returns whatever responseCode currently holds, which is not a reply to this
     * write.
     */
    public Response sendData(byte[] data) {
        if (data == null) {
            return new Response(701);
        }

        BleClient.getInstance().writeData(data);
        return new Response(responseCode);
    }

    /**
     * For example, a 1000-byte image with an MTU of 244 gives sendCount 4 and lastCount 24.
     * Sections 0 to 3 send full slices at offsets 0, 244, 488 and 732. Section 4 sets isLastSent
     * and sends 24 bytes from offset 976, and section 5 signals and resets the flag. An MTU of 0
     * throws ArithmeticException.
     */
    public final synchronized void sendSectionPacket(int section) {
        if (otaData == null) {
            return;
        }
        int mtu = SPUtil.getInstance().getPhoneMtu();
        // 分包完成的包数
        int sendCount = otaData.length / mtu;
        // 剩余数量不够分包
        int lastCount = otaData.length % mtu;
        LogUtils.e("OTA11 section  =" + section + ",sendCount = " + sendCount + "，lastCount = " + lastCount + ",isSendDataFD = " + isLastSent);
        // 发送OTA数据包
        if (section < sendCount) {
            byte[] packet = new byte[mtu];  // 当前分段的字节数组
            System.arraycopy(otaData, section * mtu, packet, 0, mtu);
            BleClient.getInstance().writeData(packet);

            // With no remainder, for example 976 bytes, the last full slice sets the flag, so
            // section 4 signals directly.
            if (lastCount == 0) {
                isLastSent = true;
            }
        } else {
            if (isLastSent) {
                responseCode = 100000;
                // 数据发送完成，通知等待方
                CountDownLatchUtil.getInstance().mySignal(waitList);
                isLastSent = false;  // 重置标志，准备下一次数据发送
                return;
            }

            isLastSent = true;  // 设置标志，表示最后一次数据已发送
            // For an empty image, section 0 reaches this line, sets the flag and returns without
            // scheduling anything, so waitList is not signaled.
            if (lastCount == 0) {
                return;
            }
            byte[] packet = new byte[lastCount];
            LogUtils.e("OTA22 section  =" + section + ",sendCount = " + sendCount + "，lastCount = " + lastCount + ",isSendDataFD = " + isLastSent);
            System.arraycopy(otaData, section * mtu, packet, 0, lastCount);
            BleClient.getInstance().writeData(packet);
        }
        scheduleNextSection(section);
    }

    /**
     * Each section waits 1000 ms, so an image of n slices takes about n seconds, plus one more
     * tick for the completion signal.
     */
    public final synchronized void scheduleNextSection(int i) {
        Message message = new Message();
        message.what = messageWhat;
        message.arg1 = i + 1;
        handler.sendMessageDelayed(message, 1000);
    }
}
