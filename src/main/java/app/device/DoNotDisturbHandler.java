/*
 * Sends do-not-disturb settings and queries to the device and blocks each caller on its own latch
 * list until onDataReceived handles the matching reply; statusCode stays 408 until a reply sets it
 * to 100000. The setting goes out as a 13-byte packet whose last eight bytes hold the schedule.
 * The query reply and unsolicited device pushes carry those same eight bytes from offset 5 and are
 * decoded the same way. Query results land in the shared doNotDisturbInfo field that
 * getDoNotDisturb returns, while pushes build their own object and go to listeners.
 */
package app.device;

import com.yc.nadalsdk.bean.DoNotDisturbInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;

import app.util.SubPackageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 勿扰设置处理器
 * 负责处理勿扰模式的设置和查询
 */
public class DoNotDisturbHandler {

    public static DoNotDisturbHandler instance;

    /**
     * Synchronized so that only one handler is created; every caller shares its statusCode,
     * latches and doNotDisturbInfo.
     */
    public static synchronized DoNotDisturbHandler getInstance() {
        if (instance == null) {
            instance = new DoNotDisturbHandler();
        }
        return instance;
    }

    public final int cmdId = 490;

    // 设置结果码
    public int statusCode = 408;

    // 设置勿扰锁存器
    public List setLatch = new ArrayList();

    // 获取勿扰锁存器
    public List getLatch = new ArrayList();

    // 勿扰信息
    public DoNotDisturbInfo doNotDisturbInfo;

    /**
     * 设置勿扰模式
     *
     * @param info 勿扰信息
     * @return 响应结果
     */
    public Response setDoNotDisturb(DoNotDisturbInfo info) {
        // Reset so that a call whose acknowledgement is never handled returns 408; only the
        // acknowledgement case in onDataReceived sets 100000.
        statusCode = 408;
        // Five fixed leading bytes come first, then the all-day flag, timing flag, start hour,
        // start minute, end hour, end minute, vibration-off flag and reminder-off flag, with each
        // flag sent as 1 or 0.
        byte[] sendBuffer = new byte[13];
        sendBuffer[0] = 1;
        sendBuffer[1] = -22;
        sendBuffer[2] = -85;
        sendBuffer[3] = 1;
        sendBuffer[4] = 8;
        if (info.getAllDayEnable()) {
            sendBuffer[5] = 0x01;
        } else {
            sendBuffer[5] = 0x00;
        }
        if (info.getTimingEnable()) {
            sendBuffer[6] = 0x01;
        } else {
            sendBuffer[6] = 0x00;
        }
        // Each value is cast to a byte, keeping only its low 8 bits; a 22:30 to 7:00 window is
        // sent as 22, 30, 7, 0.
        sendBuffer[7] = (byte) info.getFromTimeHour();
        sendBuffer[8] = (byte) info.getFromTimeMinute();
        sendBuffer[9] = (byte) info.getToTimeHour();
        sendBuffer[10] = (byte) info.getToTimeMinute();
        if (info.getCloseVibration()) {
            sendBuffer[11] = 0x01;
        } else {
            sendBuffer[11] = 0x00;
        }
        if (info.getCloseMessageRemind()) {
            sendBuffer[12] = 0x01;
        } else {
            sendBuffer[12] = 0x00;
        }
        // The packet is queued before the wait so the acknowledgement can release setLatch; the
        // latch is removed once the wait returns.
        SubPackageUtil.getInstance().enqueueSingle(sendBuffer);
        CountDownLatchUtil.getInstance().myWait(setLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(setLatch);
        return new Response<>(statusCode);
    }

    /**
     * 获取勿扰模式
     *
     * @return 响应结果
     */
    public Response getDoNotDisturb() {
        statusCode = 408;
        // A fresh object is set before sending, so no reply, or a reply too short to decode,
        // returns an empty info instead of an earlier result.
        doNotDisturbInfo = new DoNotDisturbInfo();
        byte[] sendBuffer = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(sendBuffer);
        CountDownLatchUtil.getInstance().myWait(getLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(getLatch);
        return new Response<>(statusCode, doNotDisturbInfo);
    }

    /**
     * 数据处理方法
     *
     * @param receiveBytes 接收到的数据
     */
    public void onDataReceived(byte[] receiveBytes) {
        // Bytes 2 and 3 form an unsigned big-endian routing key, as in the other handlers; the
        // array needs at least 4 bytes.
        int value = receiveBytes[2] << 8 & 0xFF00 | receiveBytes[3] & 0xFF;
        switch (value) {
            case 43777:
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(setLatch);
                break;
            case 43521: {
                // Byte 4 is the payload length. A payload under 8 bytes leaves the info unset, but
                // the caller is still released with 100000.
                int dataLength = receiveBytes[4] & 0xFF;
                if (dataLength >= 8) {
                    doNotDisturbInfo = new DoNotDisturbInfo();
                    boolean allDay = false;
                    boolean isTiming = false;
                    int fromTimeHour = 0, fromTimeMin = 0, toTimeHour = 0, toTimeMin = 0;
                    boolean closeVibration = false;
                    boolean closeMsgRemind = false;
                    int index = 5;
                    // Each flag counts as true only when its byte is exactly 1; any other value
                    // reads as false.
                    byte allDayByte = receiveBytes[index++];
                    allDay = ((allDayByte & 0xFF) == 0x01) ? true : false;
                    byte isTimingByte = receiveBytes[index++];
                    isTiming = ((isTimingByte & 0xFF) == 0x01) ? true : false;
                    fromTimeHour = receiveBytes[index++] & 0xFF;
                    fromTimeMin = receiveBytes[index++] & 0xFF;
                    toTimeHour = receiveBytes[index++] & 0xFF;
                    toTimeMin = receiveBytes[index++] & 0xFF;
                    byte closeVibrationByte = receiveBytes[index++];
                    closeVibration = ((closeVibrationByte & 0xFF) == 0x01) ? true : false;
                    byte closeMsgRemindByte = receiveBytes[index++];
                    closeMsgRemind = ((closeMsgRemindByte & 0xFF) == 0x01) ? true : false;
                    doNotDisturbInfo.setAllDayEnable(allDay);
                    doNotDisturbInfo.setTimingEnable(isTiming);
                    doNotDisturbInfo.setFromTimeHour(fromTimeHour);
                    doNotDisturbInfo.setFromTimeMinute(fromTimeMin);
                    doNotDisturbInfo.setToTimeHour(toTimeHour);
                    doNotDisturbInfo.setToTimeMinute(toTimeMin);
                    doNotDisturbInfo.setCloseVibration(closeVibration);
                    doNotDisturbInfo.setCloseMessageRemind(closeMsgRemind);
                }
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(getLatch);
                break;
            }
            case 44033: {
                int dataLength = receiveBytes[4] & 0xFF;
                // Pushes build a local object, so they never overwrite the queried result. If the
                // payload is under 8 bytes, the listener still receives an empty info.
                DoNotDisturbInfo doNotDisturbInfo = new DoNotDisturbInfo();
                if (dataLength >= 8) {
                    boolean allDay = false;
                    boolean isTiming = false;
                    int fromTimeHour = 0, fromTimeMin = 0, toTimeHour = 0, toTimeMin = 0;
                    boolean closeVibration = false;
                    boolean closeMsgRemind = false;
                    int index = 5;
                    byte allDayByte = receiveBytes[index++];
                    allDay = ((allDayByte & 0xFF) == 0x01) ? true : false;
                    byte isTimingByte = receiveBytes[index++];
                    isTiming = ((isTimingByte & 0xFF) == 0x01) ? true : false;
                    fromTimeHour = receiveBytes[index++] & 0xFF;
                    fromTimeMin = receiveBytes[index++] & 0xFF;
                    toTimeHour = receiveBytes[index++] & 0xFF;
                    toTimeMin = receiveBytes[index++] & 0xFF;
                    byte closeVibrationByte = receiveBytes[index++];
                    closeVibration = ((closeVibrationByte & 0xFF) == 0x01) ? true : false;
                    byte closeMsgRemindByte = receiveBytes[index++];
                    closeMsgRemind = ((closeMsgRemindByte & 0xFF) == 0x01) ? true : false;
                    doNotDisturbInfo.setAllDayEnable(allDay);
                    doNotDisturbInfo.setTimingEnable(isTiming);
                    doNotDisturbInfo.setFromTimeHour(fromTimeHour);
                    doNotDisturbInfo.setFromTimeMinute(fromTimeMin);
                    doNotDisturbInfo.setToTimeHour(toTimeHour);
                    doNotDisturbInfo.setToTimeMinute(toTimeMin);
                    doNotDisturbInfo.setCloseVibration(closeVibration);
                    doNotDisturbInfo.setCloseMessageRemind(closeMsgRemind);
                }
                UteListenerManager.getInstance().onNotify(new Notify(627, doNotDisturbInfo));
                break;
            }
            default:
                break;
        }
    }
}
