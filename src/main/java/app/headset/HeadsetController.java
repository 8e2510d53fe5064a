/*
 * Sends headset commands over a packetized link and turns each request into a blocking call that
 * waits for its reply. Every request method resets the shared resultCode (and success or its
 * result object), queues a command whose bytes 2–3 carry a command code, then waits on a
 * CountDownLatchUtil key. onDataReceived runs when reply bytes arrive, dispatches on that same
 * code, fills the shared fields and signals the matching key. Because resultCode and success are
 * shared by every request, the code relies on only one request being in flight at a time. If the
 * wait returns without a signal, resultCode stays 408.
 */
package app.headset;

import app.ble.BleClient;
import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.smart.DeviceResetConfig;
import com.yc.nadalsdk.bean.smart.HeadsetAccountConfig;
import com.yc.nadalsdk.bean.smart.HeadsetInfo;
import com.yc.nadalsdk.listener.SppConnectStateListener;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 头戴设备控制器
 */
public class HeadsetController {

    /**
     * Double-checked locking in getInstance depends on this field being volatile, so a second
     * thread never sees a partly built controller.
     */
    public static volatile HeadsetController instance;
    public final int deviceCode = 0x11A5;
    /**
     * Accumulates the device-info payload across 0xAAAA reply chunks until the end marker arrives.
     */
    public byte[] glassesInfoData = new byte[0];//用来存放眼镜设备信息原数据
    /**
     * Each of these lists serves only as the key passed to CountDownLatchUtil for one request
     * type.
     */
    public final List infoWaitKey = new ArrayList<>();
    public final List soundWaitKey = new ArrayList<>();
    public final List brightnessWaitKey = new ArrayList<>();
    public final List resetWaitKey = new ArrayList<>();
    public final List accountWaitKey = new ArrayList<>();
    public HeadsetInfo headsetInfo;
    public HeadsetAccountConfig accountConfig;

    public int resultCode = 408;

    public boolean success = false;

    public static HeadsetController getInstance() {
        if (instance == null) {
            synchronized (HeadsetController.class) {
                if (instance == null) {
                    instance = new HeadsetController();
                }
            }
        }
        return instance;
    }

    /**
     * 获取设备信息
     */
    public Response queryHeadsetInfo() {
        // Replaced before sending so that the 0xFD end marker in onDataReceived can swap in the
        // parsed result; if no reply comes, an empty HeadsetInfo is returned with code 408.
        headsetInfo = new HeadsetInfo();
        resultCode = 408;
        // Clears chunks left over from an earlier query so they are not appended to the new ones.
        glassesInfoData = new byte[0];
        byte[] cmd = new byte[]{0x11, (byte) 0xA5, (byte) 0xAA, (byte) 0xAA};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(cmd, 2);
        CountDownLatchUtil.getInstance().myWait(infoWaitKey);
        CountDownLatchUtil.getInstance().removeCountDownLatch(infoWaitKey);
        return new Response(resultCode, headsetInfo);
    }

    public Response setBrightnessLevel(int level) {
        success = false;
        resultCode = 408;
        // The level is cast to a byte, so only its low 8 bits are sent; for example, 300 goes out
        // as 44.
        byte[] cmd = new byte[]{0x11, (byte) 0xA5, (byte) 0xAB, (byte) 0x02, (byte) 0x01, (byte) level};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(cmd, 2);
        CountDownLatchUtil.getInstance().myWait(brightnessWaitKey);
        CountDownLatchUtil.getInstance().removeCountDownLatch(brightnessWaitKey);
        return new Response(resultCode, success);
    }

    public Response resetDevice(DeviceResetConfig config) {
        success = false;
        resultCode = 408;
        byte[] cmd = new byte[]{0x11, (byte) 0xA5, (byte) 0xAB, (byte) 0x03, (byte) 0x01, (byte) config.getConfig()};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(cmd, 2);
        CountDownLatchUtil.getInstance().myWait(resetWaitKey);
        CountDownLatchUtil.getInstance().removeCountDownLatch(resetWaitKey);
        return new Response(resultCode, success);
    }

    public Response verifyAccount(HeadsetAccountConfig headsetAccountConfig) {
        // onDataReceived writes the reply status into this new object, so it must exist before the
        // command is queued.
        accountConfig = new HeadsetAccountConfig();
        resultCode = 408;
        // Characters outside US-ASCII are encoded as '?'.
        byte[] huidBytes = headsetAccountConfig.getCurrentHuid().getBytes(StandardCharsets.US_ASCII);
        byte[] cmd = new byte[5];
        cmd[0] = (byte) 0x11;
        cmd[1] = (byte) 0xA5;
        cmd[2] = (byte) 0xAB;
        cmd[3] = (byte) 0x04;
        // The length fits in one byte, so an ID longer than 255 bytes wraps; for example, 300
        // bytes are sent with length 44.
        cmd[4] = (byte) huidBytes.length;
        cmd = ByteDataUtil.getInstance().copyTwoArrays(cmd, huidBytes);
        SubPackageUtil.getInstance().enqueueSingleWithUuid(cmd, 2);
        CountDownLatchUtil.getInstance().myWait(accountWaitKey);
        CountDownLatchUtil.getInstance().removeCountDownLatch(accountWaitKey);
        int accountJudgmentStatus = accountConfig.getAccountJudgmentStatus();
        // Statuses 0 and 2 re-announce the connected state to listeners, but only while the BLE
        // client reports that it is connected.
        if (accountJudgmentStatus == 0 || accountJudgmentStatus == 2) {
            BleClient ble = BleClient.getInstance();
            if (ble.isConnected()) UteListenerManager.getInstance().onConnecteStateChange(SppConnectStateListener.STATE_CONNECTED);
        }
        return new Response(resultCode, accountConfig);
    }

    /**
     * 解析设备信息数据包
     */
    public final HeadsetInfo parseHeadsetInfo(int littleType, int fragment, int manufacturer, byte[] payload) {
        // The three numeric arguments are passed through to PacketParser unchanged; the entries it
        // returns are matched here by flag.
        List<DevicePacketDataInfo> packetInfos = PacketParser.getInstance().parsePacketData(littleType, fragment, manufacturer , payload);
        HeadsetInfo headsetInfo = new HeadsetInfo();
        for (int i = 0; i < packetInfos.size(); i++) {
            int dataType = packetInfos.get(i).getFlag();
            int lengthOrCount = packetInfos.get(i).getLength();
            byte[] details = packetInfos.get(i).getPacketData();
            int value = packetInfos.get(i).getPacketValue();
            // Only flags 0xaa01 (sound mode) and 0xaa02 (brightness level) are copied; any other
            // flag is skipped.
            switch (dataType) {
                case 0xaa01:
                    headsetInfo.setSoundMode(value);
                    break;
                case 0xaa02:
                    headsetInfo.setBrightnessLevel(value);
                    break;
                default:
                    break;
            }
        }
        return headsetInfo;
    }

    /**
     * 数据监听
     *
     * @param data 数据
     */
    public void onDataReceived(byte[] data) {
        if (data == null || data.length < 4) {
            return;
        }
        // Masking with 0xFF00 drops the sign bits that data[2] gains when widened to int; for
        // example, bytes 0xAB,0x02 give 0xAB02 and not a negative number.
        int dataCode = ((data[2] << 8) & 0xFF00) | (data[3] & 0xFF);
        switch (dataCode) {
            case 0xAAAA:
                if (data.length < 5) {
                    break;
                }
                // For 0xAAAA replies, byte 4 orders the chunks: 0 starts a new buffer, 0xFD ends
                // the transfer, and any other value appends.
                int blockOrdinal = data[4] & 0xFF;
                if (blockOrdinal == 0xFD) {
                    if (data.length < 6) {
                        break;
                    }
                    byte soundStatus = data[5];
                    LogUtils.i("mGlassesInfoData =" + GBUtils.getInstance().bytes2HexString(glassesInfoData));
                    // Parsing happens only here, after the last chunk, so the waiting
                    // queryHeadsetInfo receives the full result.
                    headsetInfo = parseHeadsetInfo(0, 2, 1, glassesInfoData);
                    resultCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(infoWaitKey);
                } else {
                    int payloadLength = data.length - 5;
                    byte[] chunkPayload;
                    if (blockOrdinal == 0) {
                        chunkPayload = new byte[payloadLength];//用来存放原数据包除去前5个字节的数据
                        System.arraycopy(data, 5, chunkPayload, 0, payloadLength);
                        // A first chunk replaces the buffer; for example, a 10-byte packet leaves
                        // 5 payload bytes, and a following 8-byte chunk appends 3 more for 8 bytes
                        // in total.
                        glassesInfoData = chunkPayload; //Initial return of raw data
                    } else {
                        //Data returned during subsequent subcontracting
                        chunkPayload = new byte[payloadLength];//用来存放原数据包除去前5个字节的数据
                        System.arraycopy(data, 5, chunkPayload, 0, payloadLength);
                        glassesInfoData = ByteDataUtil.getInstance().copyTwoArrays(glassesInfoData, chunkPayload);
                    }
                }
                break;
            case 0xAC01:
                // 0xAC01 is unsolicited: nothing waits on it, and its value is forwarded to
                // listeners as notify type 902.
                int status = readIntValue(data);
                Notify notify = new Notify(902, status);
                UteListenerManager.getInstance().onNotify(notify);
                break;
            case 0xAB01:
                // A value of 1 means success; any other value, including the 0 that readIntValue
                // returns for a short packet, means failure.
                success = readIntValue(data) == 1;
                resultCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(soundWaitKey);
                break;
            case 0xAB02:
                success = readIntValue(data) == 1;
                resultCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(brightnessWaitKey);
                break;
            case 0xAB03:
                success = readIntValue(data) == 1;
                resultCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(resetWaitKey);
                break;
            case 0xAB04:
                if (data.length < 6) {
                    break;
                }
                int accountJudgmentStatus = data[5] & 0xFF;

                // This writes to the object created by verifyAccount; the check above stops a
                // short packet from signalling without a status.
                accountConfig.setAccountJudgmentStatus(accountJudgmentStatus);
                resultCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(accountWaitKey);
                break;
        }
    }

    /**
     * Reads a big-endian unsigned value whose byte count is in data[4] and whose bytes start at
     * data[5]; for example, length 2 with bytes 0x01,0x2C gives 300.
     */
    public final int readIntValue(byte[] data) {
        if (data == null || data.length < 5) {
            return 0;
        }
        int dataLen = data[4] & 0xFF;
        // Up to four value bytes must be present, otherwise the method returns 0 rather than
        // indexing past the end.
        if (data.length < 5 + Math.min(dataLen, 4)) {
            return 0;
        }
        switch (dataLen) {
            case 0x00:
                return 0;
            case 0x01:
                return data[5] & 0xFF;
            case 0x02:
                return ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
            case 0x03:
                return ((data[5] & 0xFF) << 16) | ((data[6] & 0xFF) << 8) | (data[7] & 0xFF);
            // With four bytes and a high first byte set, the int overflows to a negative value.
            default:
                // 长度大于3时按4字节读取
                return ((data[5] & 0xFF) << 24) | ((data[6] & 0xFF) << 16) | ((data[7] & 0xFF) << 8) | (data[8] & 0xFF);
        }
    }

    public Response setSoundMode(int mode) {
        success = false;
        resultCode = 408;

        // Follows the same layout as the brightness command, using code 0xAB01 and a one-byte
        // value; its reply signals soundWaitKey.
        byte[] cmd = new byte[]{0x11, (byte) 0xA5, (byte) 0xAB, (byte) 0x01, (byte) 0x01, (byte) mode};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(cmd, 2);
        CountDownLatchUtil.getInstance().myWait(soundWaitKey);
        CountDownLatchUtil.getInstance().removeCountDownLatch(soundWaitKey);
        return new Response(resultCode, success);
    }
}
