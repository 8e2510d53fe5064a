/*
 * Handles a device setting with an on/off state and six content switches through a request and
 * reply exchange. Each request resets responseCode to 408, sends a packet through SubPackageUtil
 * and waits on its own waiter list; onDataReceived, given each incoming packet, reads the command
 * from bytes 2 and 3, stores the decoded value in a shared field, sets responseCode to 100000 and
 * signals the matching list. Content arrives as indexed chunks collected in contentBuffer and is
 * parsed into switches at the end marker. Two commands are turned into Notify events for listeners
 * instead of waking a waiter.
 */
package app.device;

import format.ClockFormatter;
import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.MorningNewsContentSwitch;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import java.util.ArrayList;
import java.util.List;

public class MorningNewsController {
    public static volatile MorningNewsController instance;
    /**
     * Read only by setContent, which passes it to the sub-packaged send.
     */
    public final int commandId = 458;
    /**
     * Shared by every request; it stays 408 unless a reply handler writes 100000 before the wait
     * ends, and it reflects whichever reply set it last.
     */
    public int responseCode = 408;
    /**
     * Pairs of request and reply: switchWaiters with setEnable and 43777, setWaiters with
     * setContent and 43778, queryWaiters with queryEnable and 43521, contentWaiters with
     * queryContent and 43522.
     */
    public final List switchWaiters = new ArrayList();
    public final List setWaiters = new ArrayList();
    public final List queryWaiters = new ArrayList();
    public final List contentWaiters = new ArrayList();
    /**
     * Written by both the 43522 reply and the 44034 notification; index 0 replaces it and other
     * indices append to it.
     */
    public byte[] contentBuffer = new byte[0];
    public MorningNewsContentSwitch switchState;
    public boolean enabled;

    /**
     * Double-checked locking; the volatile instance field lets a thread that skips the lock still
     * see a fully built object.
     */
    public static MorningNewsController getInstance() {
        if (instance == null) {
            synchronized (MorningNewsController.class) {
                if (instance == null) {
                    instance = new MorningNewsController();
                }
            }
        }
        return instance;
    }

    /**
     * PacketParser splits data into entries using the given field sizes; flags 1 to 6 each set one
     * switch, true only when the value is exactly 1, so a value of 2 counts as off. Flags outside
     * 1 to 6 are ignored, and switches with no entry keep the defaults of a new
     * MorningNewsContentSwitch.
     */
    public final MorningNewsContentSwitch parseSwitchPackets(int flagSize, int lengthSize, int valueSize, byte[] data) {
        List<DevicePacketDataInfo> devicePacketDataInfoList = PacketParser.getInstance().parse(flagSize, lengthSize, valueSize, data);
        MorningNewsContentSwitch morningNewsContentSwitch = new MorningNewsContentSwitch();
        for (int i = 0; i < devicePacketDataInfoList.size(); i++) {
            int flag = devicePacketDataInfoList.get(i).getFlag();
            int packetValue = devicePacketDataInfoList.get(i).getPacketValue();
            LogUtils.i("flag =" + flag + "，packetValue =" + packetValue);
            switch (flag) {
                case 1:
                    morningNewsContentSwitch.setBatteryEnable(packetValue == 1);
                    break;
                case 2:
                    morningNewsContentSwitch.setSleepEnable(packetValue == 1);
                    break;
                case 3:
                    morningNewsContentSwitch.setStepEnable(packetValue == 1);
                    break;
                case 4:
                    morningNewsContentSwitch.setYesterdayActivityEnable(packetValue == 1);
                    break;
                case 5:
                    morningNewsContentSwitch.setMenstrualEnable(packetValue == 1);
                    break;
                case 6:
                    morningNewsContentSwitch.setScheduleEnable(packetValue == 1);
                    break;
                default:
                    break;
            }
        }
        return morningNewsContentSwitch;
    }

    public Response queryEnable() {
        this.responseCode = 408;
        // Reset before sending so a call with no reply returns false rather than the state from an
        // earlier reply.
        this.enabled = false;
        SubPackageUtil.getInstance().enqueueSingle(new byte[0]);
        // The wait ends either on the 43521 signal or without it; removing the list afterwards
        // follows the same order used by every request here.
        CountDownLatchUtil.getInstance().myWait(this.queryWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(this.queryWaiters);
        return new Response(this.responseCode, Boolean.valueOf(this.enabled));
    }

    public Response setEnable(boolean enable) {
        this.responseCode = 408;
        // The last byte carries the requested state, 1 for on and 0 for off.
        SubPackageUtil.getInstance().enqueueSingle(new byte[]{1, -54, -85, 1, 1, enable ? (byte) 1 : (byte) 0});
        CountDownLatchUtil.getInstance().myWait(this.switchWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(this.switchWaiters);
        return new Response(this.responseCode);
    }

    public void onDataReceived(byte[] data) {
        // command id is the big-endian value of bytes 2 and 3
        if (data == null || data.length < 4) {
            return;
        }
        // Masking with 65280 undoes sign extension: data[2] = -1 becomes -256 after the shift, and
        // the mask keeps 65280.
        int commandHigh = (data[2] << 8) & 65280;
        switch (commandHigh | (data[3] & 255)) {
            case 43521:
                // The state byte is at index 5, so shorter packets are ignored and the waiter is
                // not signaled.
                if (data.length < 6) {
                    break;
                }
                this.enabled = (data[5] & 255) == 1;
                this.responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(this.queryWaiters);
                break;
            case 43522:
                if (data.length < 5) {
                    break;
                }
                // Masking with 255 keeps indices above 127 positive so the 253 comparison can
                // match.
                int packetIndex = data[4] & 255;
                // index 253 ends the transfer, 0 starts a new one
                if (packetIndex == 253) {
                    LogUtils.i("mMorningNewsContentData =" + GBUtils.getInstance().bytes2HexString(this.contentBuffer));
                    // Entries use one byte each for flag, length and value.
                    this.switchState = parseSwitchPackets(1, 1, 1, this.contentBuffer);
                    this.responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(this.contentWaiters);
                } else {
                    // The payload starts at byte 5; the length check above makes a 5-byte packet
                    // yield an empty chunk rather than a negative size.
                    byte[] chunk = new byte[data.length - 5];
                    System.arraycopy(data, 5, chunk, 0, chunk.length);
                    if (packetIndex == 0) {
                        // Index 0 drops anything left from an earlier transfer; every other index
                        // appends in arrival order, with no check that indices are consecutive.
                        this.contentBuffer = chunk;
                    } else {
                        this.contentBuffer = ByteDataUtil.getInstance().copyTwoArrays(this.contentBuffer, chunk);
                    }
                }
                break;
            case 43777:
                // The packet body is not read; any 43777 packet counts as success for setEnable.
                this.responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(this.switchWaiters);
                break;
            case 43778:
                // Only a packet whose byte 4 is the end marker 253 completes setContent; earlier
                // 43778 packets are ignored here.
                if (data.length > 4 && (data[4] & 255) == 253) {
                    this.responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(this.setWaiters);
                    break;
                }
                break;
            case 44033:
                if (data.length < 6) {
                    break;
                }
                this.enabled = (data[5] & 255) == 1;
                // Notify 657 carries the new on/off state to listeners; no request waiter is
                // signaled.
                UteListenerManager.getInstance().onNotify(new Notify(657, this.enabled));
                break;
            case 44034:
                if (data.length < 5) {
                    break;
                }
                int notifyIndex = data[4] & 255;
                if (notifyIndex == 253) {
                    LogUtils.i("mMorningNewsContentData =" + GBUtils.getInstance().bytes2HexString(this.contentBuffer));
                    this.switchState = parseSwitchPackets(1, 1, 1, this.contentBuffer);
                    // Unlike the 43522 path, the parsed switches go to listeners as Notify 658 and
                    // responseCode is left unchanged.
                    UteListenerManager.getInstance().onNotify(new Notify(658, this.switchState));
                } else {
                    byte[] notifyChunk = new byte[data.length - 5];
                    System.arraycopy(data, 5, notifyChunk, 0, notifyChunk.length);
                    if (notifyIndex == 0) {
                        this.contentBuffer = notifyChunk;
                    } else {
                        this.contentBuffer = ByteDataUtil.getInstance().copyTwoArrays(this.contentBuffer, notifyChunk);
                    }
                }
                break;
        }
    }

    public Response queryContent() {
        this.responseCode = 408;
        // A fresh object replaces the earlier result, so a call with no reply returns default
        // switches.
        this.switchState = new MorningNewsContentSwitch();
        SubPackageUtil.getInstance().enqueueSingle(new byte[0]);
        CountDownLatchUtil.getInstance().myWait(this.contentWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(this.contentWaiters);
        return new Response(this.responseCode, this.switchState);
    }

    public Response setContent(MorningNewsContentSwitch morningNewsContentSwitch) {
        this.responseCode = 408;
        byte[] payload = buildPayload(morningNewsContentSwitch);
        // Prefixes the payload with a single byte holding its length.
        byte[] packet = ByteDataUtil.getInstance().copyTwoArrays(new byte[]{(byte) payload.length}, payload);
        // Unlike the other requests, this goes through sendSubPackaged with commandId and 43778;
        // the 43778 reply with index 253 ends the wait.
        SubPackageUtil.getInstance().sendSubPackaged(this.commandId, 43778, packet);
        CountDownLatchUtil.getInstance().myWait(this.setWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(this.setWaiters);
        return new Response(this.responseCode);
    }

    /**
     * Logs the switches through ClockFormatter, then joins hex pieces for flags 01 to 06, each
     * with length 01, in the same order parseSwitchPackets maps them, and converts the text with
     * hexStringToBytes.
     */
    public final byte[] buildPayload(MorningNewsContentSwitch morningNewsContentSwitch) {
        LogUtils.d("MorningNewsContentSwitch = " + new ClockFormatter().format(morningNewsContentSwitch));
        return GBUtils.getInstance().hexStringToBytes("0101" + String.format("", Integer.valueOf(morningNewsContentSwitch.getBatteryEnable() ? 1 : 0)) + "0201" + String.format("", Integer.valueOf(morningNewsContentSwitch.getSleepEnable() ? 1 : 0)) + "0301" + String.format("", Integer.valueOf(morningNewsContentSwitch.getStepEnable() ? 1 : 0)) + "0401" + String.format("", Integer.valueOf(morningNewsContentSwitch.getYesterdayActivityEnable() ? 1 : 0)) + "0501" + String.format("", Integer.valueOf(morningNewsContentSwitch.getMenstrualEnable() ? 1 : 0)) + "0601" + String.format("", Integer.valueOf(morningNewsContentSwitch.getScheduleEnable() ? 1 : 0)));
    }
}
