/*
 * Drives a head-worn camera device over a byte protocol: each public command builds a request that
 * starts with 0x11 0xA4, puts it on the send queue through SubPackageUtil, and blocks on a
 * CountDownLatchUtil latch until handleResponse sees the matching reply. The reply code in bytes
 * 2–3 picks the branch; it writes the shared result fields (mStatues, mSuccess, mPackets or a
 * parsed object) and then signals the same latch key the caller waits on. Each command resets
 * those fields before sending, so the Response it returns carries 408 and the reset value unless a
 * reply arrived. Unsolicited 0xACxx packets skip the latch and go straight to UteListenerManager
 * as Notify events. The parse helpers turn tagged payloads into GlassesInfo, GlassesStoreInfo and
 * VideoParametersInfo through PacketParser.
 */
package app.headset;

import android.text.TextUtils;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.smart.DeleteGlassesFilesByName;
import com.yc.nadalsdk.bean.smart.DeleteGlassesFilesByType;
import com.yc.nadalsdk.bean.smart.DeviceResetConfig;
import com.yc.nadalsdk.bean.smart.GlassesInfo;
import com.yc.nadalsdk.bean.smart.GlassesStateInfo;
import com.yc.nadalsdk.bean.smart.GlassesStoreInfo;
import com.yc.nadalsdk.bean.smart.PushStreamInfo;
import com.yc.nadalsdk.bean.smart.PushStreamInfoResult;
import com.yc.nadalsdk.bean.smart.SmartGpsInfo;
import com.yc.nadalsdk.bean.smart.VideoParametersInfo;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.ByteUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The List fields below are never filled here; each serves only as an identity key for
 * CountDownLatchUtil, so a command and its reply branch must use the same object. Because every
 * command writes into the same result fields, the value read after a wait is whatever the last
 * reply wrote.
 */
public class GlassesController {

    /**
     * Same value as the first two bytes that every request builder in this class writes (0x11,
     * 0xA4).
     */
    public final int header = 0x11a4;
    //单包发送 Send individually
    //设置音量 Set glasses volume
    public final List volume = new ArrayList<>();
    //设置眼镜模式 Set glasses mode
    public final List mode = new ArrayList<>();
    //设置时间戳 Set timestamp
    public final List time = new ArrayList<>();
    //按类型设置文件数量 Set counts per file type
    public final List fileType = new ArrayList<>();
    //按文件名删除文件 Delete files by name
    public final List delete = new ArrayList<>();
    //恢复出厂设置 Restore factory settings
    public final List reset = new ArrayList<>();
    //录音开关 Audio switch
    public final List audio = new ArrayList<>();
    //设置GPS数据 Set gps data
    public final List gps = new ArrayList<>();
    //设置设备重启 Set device restart
    public final List restart = new ArrayList<>();
    //设置录像参数 Set the recording parameters
    public final List video = new ArrayList<>();
    //设置显示名 Set display name
    public final List name = new ArrayList<>();
    //开关机 power on/off
    public final List power = new ArrayList<>();
    //设置显示模式 Set display mode
    public final List display = new ArrayList<>();
    //设置推流信息 Setting push stream information
    public final List push = new ArrayList<>();

    //==============================================================================================
    //获取眼镜信息 Get glasses info
    public final List infos = new ArrayList<>();
    //获取眼镜状态 Get glasses state
    public final List states = new ArrayList<>();
    //读取录像参数 Read video parameters
    public final List videoInfo = new ArrayList<>();

    /**
     * Dispatches one received packet by the 16-bit code in bytes 2 and 3. The 0xAAxx and 0xABxx
     * branches finish a pending request by storing its result, setting mStatues to 100000 and
     * signalling that request's latch. The 0xACxx branches push device events to listeners. Codes
     * not listed are ignored, and an array shorter than four bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public void handleResponse(byte[] packetValue) {
        // Big-endian code from bytes 2 and 3. For example, a reply 11 A4 AB 01 01 01 gives (0xAB
        // << 8) | 0x01 = 0xAB01, the volume acknowledgement.
        int type = ((packetValue[2] << 8) & 0xff00) | (packetValue[3] & 0xff);
        switch (type) {
            // The reply to queryGlassesInfo can span several packets. Byte 4 holds a sequence
            // state and the payload starts at byte 5, so byte 4 is never copied into the buffer.
            case 0xAAAA:
                //多包 multi-packet, 0xfd 为最后一包 0xfd marks the last packet
                int state = packetValue[4] & 0xFF;
                // Only the 0xfd packet triggers parsing and the latch signal. Its own payload is
                // not appended, so all data has to arrive in the earlier packets.
                if (state == 0xfd) {
                    byte nums = packetValue[5];
                    LogUtils.i("mGlassesInfoData =" + GBUtils.getInstance().bytes2HexString(mGlassesInfoData));
                    mGlassesInfo = parseGlassesInfo(0, 2, 1, mGlassesInfoData);
                    mStatues = 100000;
                    CountDownLatchUtil.getInstance().mySignal(infos);
                } else {
                    // Every byte from index 5 to the end counts as payload. A packet of exactly
                    // five bytes adds nothing, and a shorter one makes the length negative and the
                    // array allocation throw.
                    int totalLength = packetValue.length - 5;
                    // State 0 starts a fresh buffer and drops anything collected before it. The
                    // first packet of a reply should therefore be the one that carries state 0.
                    if (state == 0) {
                        mGlassesInfoData = new byte[totalLength];
                        System.arraycopy(packetValue, 5, mGlassesInfoData, 0, totalLength);
                    } else {
                        // Any other non-final state is appended after the bytes collected so far,
                        // in the order the packets arrive.
                        byte[] tempData = new byte[totalLength];
                        System.arraycopy(packetValue, 5, tempData, 0, totalLength);
                        mGlassesInfoData = ByteDataUtil.getInstance().copyTwoArrays(mGlassesInfoData, tempData);
                    }
                }
                break;
            // The state reply carries a length byte at index 4 followed by a big-endian value,
            // which readLongValue decodes.
            case 0xAA01:
                //单包 single package
                mGlassesState = new GlassesStateInfo();
                mGlassesState.setState(readLongValue(packetValue));
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(states);
                break;
            case 0xAA05:
                //单包 Single package
                mVideoParameters = parseVideoParameters(5, 1, 1, packetValue);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(videoInfo);
                break;

            //单包 Single package
            case 0xAB01:
                // Each plain acknowledgement counts as success only when its value decodes to
                // exactly 1. A length byte of 0 or a truncated packet gives 0, so the result
                // becomes false.
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(volume);
                break;
            case 0xAB02:
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(mode);
                break;
            case 0xAB03:
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(time);
                break;
            case 0xAB04:
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(fileType);
                break;
            case 0xAB05:
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(reset);
                break;
            case 0xAB06:
                // The delete reply is kept as a number, not compared with 1. deleteFilesByName
                // returns it unchanged as its response body.
                mPackets = readIntValue(packetValue);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(delete);
                break;
            case 0xAB07:
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(audio);
                break;
            case 0xAB08:
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(gps);
                break;
            case 0xAB09:
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(restart);
                break;
            case 0xAB0A:
                //单包 Single package
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(video);
                break;
            case 0xAB0E:
                //单包 single package
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(name);
                break;
            case 0xAB0D:
                //单包 single package
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(power);
                break;
            case 0xAB0C:
                //单包 single package
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(display);
                break;
            case 0xAB0F:
                //单包 single package
                mSuccess = (readIntValue(packetValue) == 1);
                mStatues = 100000;
                CountDownLatchUtil.getInstance().mySignal(push);
                break;

            // Pushes the decoded value to listeners with no pending request involved, so nothing
            // waits on this code.
            case 0xACFF:
                long streamValue = readLongValue(packetValue);
                UteListenerManager.getInstance().onNotify(new Notify(920, streamValue));
                break;
            case 0xAC06:
                //推流结果 push the stream result
                long value = (packetValue.length >= 6 && (packetValue[4] & 0xFF) >= 1) ? (packetValue[5] & 0xFFL) : 0L;
                boolean result = (value == 1);
                String ipStr = "";
                // The four address bytes at indexes 6–9 are used only on success and only when the
                // packet is long enough. In every other case the result carries an empty string.
                if (result && packetValue.length >= 10) {
                    int ip1 = packetValue[6] & 0xFF;
                    int ip2 = packetValue[7] & 0xFF;
                    int ip3 = packetValue[8] & 0xFF;
                    int ip4 = packetValue[9] & 0xFF;
                    ipStr = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
                }
                PushStreamInfoResult resultInfo = new PushStreamInfoResult(result, ipStr);
                UteListenerManager.getInstance().onNotify(new Notify(920, resultInfo));
                break;
            case 0xAC01:
                //眼镜状态 glasses status
                long state2 = readLongValue(packetValue);
                GlassesStateInfo stateInfo = new GlassesStateInfo();
                stateInfo.setState(state2);
                UteListenerManager.getInstance().onNotify(new Notify(901, stateInfo));
                break;
            case 0xAC02:
                //眼镜存储数据 glasses storage information
                byte[] stateValue = new byte[packetValue.length - 5];
                System.arraycopy(packetValue, 5, stateValue, 0, stateValue.length);
                GlassesStoreInfo storeInfo = parseGlassesStoreInfo(0, 1, 1, stateValue);
                UteListenerManager.getInstance().onNotify(new Notify(910, storeInfo));
                break;
            case 0xAC03:
                //拍照 taking photos
                long state3 = readLongValue(packetValue);
                boolean photo = (state3 == 1);
                UteListenerManager.getInstance().onNotify(new Notify(912, photo));
                break;
            case 0xAC04:
                //录像 video recording
                long state4 = readLongValue(packetValue);
                boolean video = (state4 == 1);
                UteListenerManager.getInstance().onNotify(new Notify(918, video));
                break;
            case 0xAC05:
                //录音 audio recording
                long state5 = readLongValue(packetValue);
                boolean audio = (state5 == 1);
                UteListenerManager.getInstance().onNotify(new Notify(919, audio));
                break;
        }
    }

    /**
     * 获取眼镜信息
     */
    public Response queryGlassesInfo() {
        // Clears the previous result and the reassembly buffer before sending. Fragments from an
        // earlier exchange cannot mix into this one, and a missing reply returns 408 with an empty
        // GlassesInfo.
        mGlassesInfo = new GlassesInfo();
        mStatues = 408;
        mGlassesInfoData = new byte[0];
        byte[] packetValue = new byte[4];
        packetValue[0] = 0x11;
        packetValue[1] = (byte) 0xA4;
        packetValue[2] = (byte) 0xAA;
        packetValue[3] = (byte) 0xAA;
        // The request is only the four header bytes with no length byte. The reply arrives as
        // 0xAAAA fragments that handleResponse collects in mGlassesInfoData.
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        // Blocks until the 0xfd fragment signals infos. The latch is removed right afterwards so
        // that a later call starts with a new one.
        CountDownLatchUtil.getInstance().myWait(infos);
        CountDownLatchUtil.getInstance().removeCountDownLatch(infos);
        Response response = new Response(mStatues, mGlassesInfo);
        return response;
    }

    /**
     * 获取眼镜状态
     * Get glasses state
     */
    public Response queryGlassesState() {
        // Sends 0xAA01 and waits for the single-packet state reply, which handleResponse stores in
        // mGlassesState. The reassembly buffer is cleared here as well.
        mGlassesState = new GlassesStateInfo();
        mStatues = 408;
        mGlassesInfoData = new byte[0];
        byte[] packetValue = new byte[4];
        packetValue[0] = 0x11;
        packetValue[1] = (byte) 0xA4;
        packetValue[2] = (byte) 0xAA;
        packetValue[3] = (byte) 0x01;
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(states);
        CountDownLatchUtil.getInstance().removeCountDownLatch(states);
        Response response = new Response(mStatues, mGlassesState);
        return response;
    }


    /**
     * 设置音量
     * Set volume
     *
     * @param modeValue 音量值 volume value
     */
    public Response setVolume(int modeValue) {
        // Pattern shared by the one-byte setters (volume, mode, reset, audio, display, power):
        // header, command code, length byte 0x01, then the value cut to its low eight bits. A
        // volume of 300, for example, goes out as 0x2C.
        mSuccess = false;
        mStatues = 408;
        byte[] packetValue = new byte[6];
        packetValue[0] = 0x11;
        packetValue[1] = (byte) 0xA4;
        packetValue[2] = (byte) 0xAB;
        packetValue[3] = (byte) 0x01;
        packetValue[4] = 0x01;
        packetValue[5] = (byte) modeValue;
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(volume);
        CountDownLatchUtil.getInstance().removeCountDownLatch(volume);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * 设置工作模式
     * Set Work Mode
     *
     * @param workModeValue 工作模式 work mode
     */
    public Response setMode(int workModeValue) {
        // Same one-byte layout as setVolume, with command 0xAB02 and the reply latch mode.
        mSuccess = false;
        mStatues = 408;
        byte[] packetValue = new byte[6];
        packetValue[0] = 0x11;
        packetValue[1] = (byte) 0xA4;
        packetValue[2] = (byte) 0xAB;
        packetValue[3] = (byte) 0x02;
        packetValue[4] = 0x01;
        packetValue[5] = (byte) workModeValue;
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(mode);
        CountDownLatchUtil.getInstance().removeCountDownLatch(mode);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * 校准眼镜时间
     * Calibration glasses time
     *
     * @param time 32位
     */
    public Response setTimestamp(int time) {
        mSuccess = false;
        mStatues = 408;
        byte[] packetValue = new byte[9];
        packetValue[0] = 0x11;
        packetValue[1] = (byte) 0xA4;
        packetValue[2] = (byte) 0xAB;
        packetValue[3] = (byte) 0x03;
        // Length byte 4, then the 32-bit time in big-endian order. For example, 0x12345678 is sent
        // as 12 34 56 78.
        packetValue[4] = 0x04;
        packetValue[5] = (byte) ((time >> 24) & 0xFF);
        packetValue[6] = (byte) ((time >> 16) & 0xFF);
        packetValue[7] = (byte) ((time >> 8) & 0xFF);
        packetValue[8] = (byte) (time & 0xFF);
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(this.time);
        CountDownLatchUtil.getInstance().removeCountDownLatch(this.time);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * 按文件类型设置数量
     * Set counts per file type
     */
    public Response setFileCounts(DeleteGlassesFilesByType info) {
        // Builds the payload as hex text of three type–length–value entries: tag 01 for pictures,
        // 03 for audio and 05 for video, each with length 01 and a two-digit count.
        mSuccess = false;
        mStatues = 408;
        StringBuilder sb = new StringBuilder();
        sb.append("0101").append(String.format("%02X", info.getTotalPictures()));
        sb.append("0301").append(String.format("%02X", info.getTotalRecordAudio()));
        sb.append("0501").append(String.format("%02X", info.getTotalRecordVideo()));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("11A4AB04");
        // The length byte counts payload bytes, meaning hex digits divided by two. Counts of 3, 0
        // and 10 give "010103030100" + "05010A", which is 18 digits and therefore length 09.
        stringBuilder.append(String.format("%02X", sb.length() / 2));
        stringBuilder.append(sb);
        byte[] packetValue = GBUtils.getInstance().hexStringToBytes(stringBuilder.toString());
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(fileType);
        CountDownLatchUtil.getInstance().removeCountDownLatch(fileType);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * 按文件名删除文件
     * Delete files by name
     */
    public Response deleteFilesByName(DeleteGlassesFilesByName info) {
        //需要转换成 ascii 再转换成 hex
        mPackets = 0;
        // The reply count lands in mPackets, so it is reset to 0 here instead of clearing
        // mSuccess.
        mStatues = 408;
        String str = "";
        // The name is turned into hex text and cut to 468 hex digits, which is 234 bytes once
        // converted. A null or empty name leaves the string empty, so only a zero length byte is
        // sent.
        if (!TextUtils.isEmpty(info.getFilesName())) {
            str = GBUtils.getInstance().stringToASCII(info.getFilesName());
            int len = str.length();
            if (len > 468) {
                str = str.substring(0, 468);
            }
        }
        StringBuilder sb = new StringBuilder();
        // Writes a one-byte length (digits / 2) in front of the name bytes. After the cap, the
        // length is never more than 234 and always fits in the byte.
        sb.append(String.format("%02X", str.length() / 2)).append(str);
        byte[] lengthArray = GBUtils.getInstance().hexStringToBytes(sb.toString());
        byte[] headArray = new byte[4];
        headArray[0] = 0x11;
        headArray[1] = (byte) 0xA4;
        headArray[2] = (byte) 0xAB;
        headArray[3] = (byte) 0x06;
        // The four-byte header is joined to the length-prefixed name to form the complete request.
        byte[] packetValue = ByteDataUtil.getInstance().copyTwoArrays(headArray, lengthArray);
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(delete);
        CountDownLatchUtil.getInstance().removeCountDownLatch(delete);
        Response response = new Response(mStatues, mPackets);
        return response;
    }

    /**
     * 恢复出厂设置
     * Factory reset settings
     */
    public Response setResetConfig(DeviceResetConfig info) {
        // Sends the config value from the DeviceResetConfig as its single byte under command
        // 0xAB05.
        mSuccess = false;
        mStatues = 408;
        byte[] packetValue = new byte[6];
        packetValue[0] = 0x11;
        packetValue[1] = (byte) 0xA4;
        packetValue[2] = (byte) 0xAB;
        packetValue[3] = (byte) 0x05;
        packetValue[4] = 0x01;
        packetValue[5] = (byte) (info.getConfig());
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(reset);
        CountDownLatchUtil.getInstance().removeCountDownLatch(reset);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * 设置录音状态
     * Set the recording state
     */
    public Response setAudioMode(int flag) {
        // Sends the flag as its single byte under command 0xAB07; the reply signals the audio
        // latch.
        mSuccess = false;
        mStatues = 408;
        byte[] packetValue = new byte[6];
        packetValue[0] = 0x11;
        packetValue[1] = (byte) 0xA4;
        packetValue[2] = (byte) 0xAB;
        packetValue[3] = (byte) 0x07;
        packetValue[4] = 0x01;
        packetValue[5] = (byte) (flag);
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(audio);
        CountDownLatchUtil.getInstance().removeCountDownLatch(audio);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * 设置GPS数据
     * Set GPS data
     *
     * @param info 为 null 时只发送无坐标的包 a null value sends a packet without coordinates
     */
    public Response setGpsInfo(SmartGpsInfo info) {
        // Two layouts share command 0xAB08, and the length byte at index 4 tells the device which
        // one it received.
        mSuccess = false;
        mStatues = 408;
        byte[] packetValue;
        // With no coordinates, only the single flag byte 0x01 is sent, under length 1.
        if (info == null) {
            packetValue = new byte[6];
            packetValue[0] = 0x11;
            packetValue[1] = (byte) 0xA4;
            packetValue[2] = (byte) 0xAB;
            packetValue[3] = (byte) 0x08;
            packetValue[4] = 0x01;
            packetValue[5] = 0x01;
        } else {
            // With coordinates, length 9 covers the flag byte plus two four-byte fields. Longitude
            // goes at index 6 and latitude at index 10, which fills the array to index 13.
            packetValue = new byte[14];
            packetValue[0] = 0x11;
            packetValue[1] = (byte) 0xA4;
            packetValue[2] = (byte) 0xAB;
            packetValue[3] = (byte) 0x08;
            packetValue[4] = 0x09;
            packetValue[5] = 0x01;
            ByteUtil.encodeGps(info.getLongitude(), packetValue, 6);
            ByteUtil.encodeGps(info.getLatitude(), packetValue, 10);
        }
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(gps);
        CountDownLatchUtil.getInstance().removeCountDownLatch(gps);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * 重启设备
     * Restart the device
     */
    public Response restartDevice() {
        mSuccess = false;
        mStatues = 408;
        // Restart sends the bare four-byte header with no length byte or value.
        byte[] packetValue = new byte[4];
        packetValue[0] = 0x11;
        packetValue[1] = (byte) 0xA4;
        packetValue[2] = (byte) 0xAB;
        packetValue[3] = (byte) 0x09;
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(restart);
        CountDownLatchUtil.getInstance().removeCountDownLatch(restart);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * 查询录像参数
     * Query recording parameters
     */
    public Response queryVideoParameters() {
        // Sends 0xAA05 and waits on videoInfo. If no reply arrives, the response holds 408 and an
        // empty VideoParametersInfo.
        mVideoParameters = new VideoParametersInfo();
        mStatues = 408;
        byte[] packetValue = new byte[4];
        packetValue[0] = 0x11;
        packetValue[1] = (byte) 0xA4;
        packetValue[2] = (byte) 0xAA;
        packetValue[3] = (byte) 0x05;
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(videoInfo);
        CountDownLatchUtil.getInstance().removeCountDownLatch(videoInfo);
        Response response = new Response(mStatues, mVideoParameters);
        return response;
    }

    /**
     * 设置录像参数
     * Set the recording parameters
     */
    public Response setVideoParameters(VideoParametersInfo info) {
        mSuccess = false;
        mStatues = 408;
        StringBuilder sb = new StringBuilder();
        // A field is sent only when it lies between 1 and 0xFFFE, each as tag, length 02 and four
        // hex digits. Fields that are zero, negative or 0xFFFF or more are left out.
        if (info.getVideoWidth() > 0 && info.getVideoWidth() < 0xffff) {
            sb.append("0102").append(String.format("%04X", info.getVideoWidth()));
        }
        if (info.getVideoHeight() > 0 && info.getVideoHeight() < 0xffff) {
            sb.append("0202").append(String.format("%04X", info.getVideoHeight()));
        }
        if (info.getVideoFrameRate() > 0 && info.getVideoFrameRate() < 0xffff) {
            sb.append("0302").append(String.format("%04X", info.getVideoFrameRate()));
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("11A4AB0A");
        // For example, width 1280, height 720 and 30 fps give "01020500" "020202D0" "0302001E": 24
        // digits, so the length byte is 0C. When no field is valid the packet ends with length 00.
        stringBuilder.append(String.format("%02X", sb.length() / 2));
        stringBuilder.append(sb);
        byte[] packetValue = GBUtils.getInstance().hexStringToBytes(stringBuilder.toString());
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(video);
        CountDownLatchUtil.getInstance().removeCountDownLatch(video);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }


    /**
     * 设置显示名称
     * Set the display names
     *
     * @param displaySinistral 左眼 left eye
     * @param displayDextral   右眼 right eye
     */
    public Response setDisplayNames(String displaySinistral, String displayDextral) {
        mStatues = 408;
        mSuccess = false;
        StringBuilder sb = new StringBuilder();

        // Unlike the other setters, there is no overall length byte after the header. Each eye's
        // name follows as its own length-prefixed segment, left first and then right.
        String name = "11A4AB0E";
        sb.append(name);

        // An empty or null name becomes a zero-length segment ("00"), so the right-eye segment
        // still sits at a predictable position.
        if (!TextUtils.isEmpty(displaySinistral)) {
            String left = GBUtils.getInstance().string2unicode(displaySinistral);
            // The name's length is its hex digit count divided by two, written as two hex digits,
            // so a name is expected to encode to 255 bytes or fewer.
            int leftLength = left.length() / 2;
            sb.append(String.format("%02X", leftLength));
            sb.append(left);
        } else {
            sb.append("00");
        }
        if (!TextUtils.isEmpty(displayDextral)) {
            String right = GBUtils.getInstance().string2unicode(displayDextral);
            int rightLength = right.length() / 2;
            sb.append(String.format("%02X", rightLength));
            sb.append(right);
        } else {
            sb.append("00");
        }
        byte[] bytes = GBUtils.getInstance().hexStringToBytes(sb.toString());
        SubPackageUtil.getInstance().enqueueSingleWithUuid(bytes, 2);
        CountDownLatchUtil.getInstance().myWait(this.name);
        CountDownLatchUtil.getInstance().removeCountDownLatch(this.name);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * 设置显示模式
     * Set display mode
     */
    public Response setDisplayMode(int modeFlag) {
        // Sends the flag as a single byte under command 0xAB0C; the reply signals the display
        // latch.
        mSuccess = false;
        mStatues = 408;
        byte[] packetValue = new byte[6];
        packetValue[0] = 0x11;
        packetValue[1] = (byte) 0xA4;
        packetValue[2] = (byte) 0xAB;
        packetValue[3] = (byte) 0x0C;
        packetValue[4] = 0x01;
        packetValue[5] = (byte) (modeFlag);
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(display);
        CountDownLatchUtil.getInstance().removeCountDownLatch(display);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * 关机或开机
     * Shutdown or power on
     */
    public Response setPower(int flagVs) {
        // Sends the flag as a single byte under command 0xAB0D; the reply signals the power latch.
        mSuccess = false;
        mStatues = 408;
        byte[] packetValue = new byte[6];
        packetValue[0] = 0x11;
        packetValue[1] = (byte) 0xA4;
        packetValue[2] = (byte) 0xAB;
        packetValue[3] = (byte) 0x0D;
        packetValue[4] = 0x01;
        packetValue[5] = (byte) flagVs;
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packetValue, 2);
        CountDownLatchUtil.getInstance().myWait(power);
        CountDownLatchUtil.getInstance().removeCountDownLatch(power);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * 开启推流或关闭推流
     * Open the push stream or close the push stream
     * 关闭推流：
     * 11A4AB0F 01 00
     * 开启推流：
     * 11A4AB0F 09 01 + 起点X/Y 与宽高 (各两字节) start X/Y, width and height (two bytes each)
     */
    public Response setPushStream(PushStreamInfo info) {
        mStatues = 408;
        mSuccess = false;
        byte[] packets;
        // A status of 0 sends only the stop flag, 00, under length 1. Any other status starts the
        // stream.
        if (info.getStatue() == 0) {
            packets = new byte[6];
            packets[0] = 0x11;
            packets[1] = (byte) 0xA4;
            packets[2] = (byte) 0xAB;
            packets[3] = (byte) 0x0F;
            packets[4] = 0x01;
            packets[5] = 0x00;
        } else {
            packets = new byte[14];
            packets[0] = 0x11;
            packets[1] = (byte) 0xA4;
            packets[2] = (byte) 0xAB;
            packets[3] = (byte) 0x0F;
            packets[4] = 0x09;
            packets[5] = 0x01;
            // Start X, start Y, width and height each go out as two big-endian bytes, eight bytes
            // in all after the flag. A width of 640 becomes 02 80 and a height of 480 becomes 01
            // E0.
            packets[6] = (byte) ((info.getStartX() >> 8) & 0xFF);
            packets[7] = (byte) (info.getStartX() & 0xFF);
            packets[8] = (byte) ((info.getStartY() >> 8) & 0xFF);
            packets[9] = (byte) (info.getStartY() & 0xFF);
            packets[10] = (byte) ((info.getWidth() >> 8) & 0xFF);
            packets[11] = (byte) (info.getWidth() & 0xFF);
            packets[12] = (byte) ((info.getHeight() >> 8) & 0xFF);
            packets[13] = (byte) (info.getHeight() & 0xFF);
        }
        SubPackageUtil.getInstance().enqueueSingleWithUuid(packets, 2);
        CountDownLatchUtil.getInstance().myWait(push);
        CountDownLatchUtil.getInstance().removeCountDownLatch(push);
        Response response = new Response(mStatues, mSuccess);
        return response;
    }

    /**
     * Results shared by every command. Each command resets them before sending, and handleResponse
     * overwrites them before signalling. mGlassesInfoData is the reassembly buffer for
     * multi-packet glasses-info replies.
     */
    public int mStatues = 408;
    public boolean mSuccess = false;
    public int mPackets;
    public GlassesInfo mGlassesInfo;
    public GlassesStateInfo mGlassesState;
    public byte[] mGlassesInfoData = new byte[0];
    public byte[] mReserveData = new byte[0];
    public VideoParametersInfo mVideoParameters;

    //信息转换方法  information conversion method
    public final GlassesInfo parseGlassesInfo(int statue, int section, int length, byte[] values) {
        // PacketParser splits the payload into tagged entries. Each entry supplies a flag, its raw
        // bytes and a decoded integer value, and tags not matched below are skipped.
        List glassesList = PacketParser.getInstance().parsePackets(statue, section, length, values);
        GlassesInfo info = new GlassesInfo();
        for (int i = 0; i < glassesList.size(); i++) {
            int flag = ((DevicePacketDataInfo) glassesList.get(i)).getFlag();
            int leng = ((DevicePacketDataInfo) glassesList.get(i)).getLength();
            byte[] value = ((DevicePacketDataInfo) glassesList.get(i)).getPacketData();
            int values1 = ((DevicePacketDataInfo) glassesList.get(i)).getPacketValue();
            switch (flag) {
                case 0xAA01:
                    //眼镜状态 glasses status
                    info.setState(values1);
                    break;
                case 0xAA02:
                    //眼镜方向 glasses direction
                    info.setDirection(values1);
                    break;
                case 0xAA03:
                    //眼镜时长 glasses durations
                    info.setDuration(values1);
                    break;
                case 0xAA04:
                    //眼镜存储信息 glasses storage information
                    GlassesStoreInfo storeInfo = parseGlassesStoreInfo(0, 1, 1, value);
                    info.setGlassesStoreInfo(storeInfo);
                    break;
                case 0xAA05:
                    //眼镜录视参数 glasses video parameters
                    VideoParametersInfo videoParameters = parseVideoParameters(0, 1, 1, value);
                    info.setVideoParametersInfo(videoParameters);
                    break;
            }
        }
        return info;
    }


    public final GlassesStoreInfo parseGlassesStoreInfo(int statue, int section, int length, byte[] values) {
        List glassesList = PacketParser.getInstance().parsePackets(statue, section, length, values);
        GlassesStoreInfo info = new GlassesStoreInfo();
        for (int i = 0; i < glassesList.size(); i++) {
            int flag = ((DevicePacketDataInfo) glassesList.get(i)).getFlag();
            int leng = ((DevicePacketDataInfo) glassesList.get(i)).getLength();
            byte[] value = ((DevicePacketDataInfo) glassesList.get(i)).getPacketData();
            int values1 = ((DevicePacketDataInfo) glassesList.get(i)).getPacketValue();
            // The space fields use the raw bytes instead of the integer value. They are combined
            // big-endian into a long, so values beyond the int range survive.
            long values2 = 0L;
            switch (flag) {
                case 0x0001:
                    //总拍照数 total pictures
                    info.setTotalPictures(values1);
                    break;
                case 0x0002:
                    //新拍照数 new pictures
                    info.setNewTakenPictures(values1);
                    break;
                case 0x0003:
                    //总录音数 total audio recordings
                    info.setTotalRecordAudio(values1);
                    break;
                case 0x0004:
                    //新录音数 new audio recordings
                    info.setNewRecordAudio(values1);
                    break;
                case 0x0005:
                    //总录像数 total video recordings
                    info.setTotalRecordVideo(values1);
                    break;
                case 0x0006:
                    //新录像数 new video recordings
                    info.setNewRecordVideo(values1);
                    break;
                case 0x0007:
                    //最大空间 max space
                    for (int idx = 0, len = value.length; idx < len; idx++) {
                        values2 = (values2 << 8) | (value[idx] & 0xFF);
                    }
                    info.setMaxSpace(values2);
                    break;
                case 0x0008:
                    //可用空间 available space
                    for (int idx = 0, len = value.length; idx < len; idx++) {
                        values2 = (values2 << 8) | (value[idx] & 0xFF);
                    }
                    info.setFreeSpace(values2);
                    break;
            }
        }
        return info;
    }


    //读取以长度字节开头的int数据 read a length-prefixed int value (up to 4 bytes)
    public final int readIntValue(byte[] dataArray) {
        // Byte 4 is the value length and the value starts at byte 5, in big-endian order. This
        // returns 0 for a null array, for one shorter than five bytes, and for a length of 0.
        int value = 0;
        if (dataArray != null && dataArray.length >= 5) {
            int valueLen = dataArray[4] & 0xFF;
            // Returns 0 when fewer bytes are present than the length byte claims, capped at four.
            // This check keeps the reads below in bounds.
            if (dataArray.length < 5 + Math.min(valueLen, 4)) {
                return value;
            }
            switch (valueLen) {
                case 0:
                    break;
                case 1:
                    //byte类型 byte type
                    value = (dataArray[5] & 0xFF);
                    break;
                // Two bytes 01 2C give (0x01 << 8) | 0x2C = 300.
                case 2:
                    //short类型 short type
                    int tempShort = (dataArray[5] & 0xFF);
                    value = value | tempShort << 8;
                    value = value | (dataArray[6] & 0xFF);
                    break;
                case 3:
                    //三字节 three bytes
                    int tempInt = (dataArray[5] & 0xFF);
                    value = value | tempInt << 16;
                    tempInt = (dataArray[6] & 0xFF);
                    value = value | tempInt << 8;
                    value = value | (dataArray[7] & 0xFF);
                    break;
                // Any length of four or more reads only bytes 5–8. Bytes past the fourth are
                // ignored, and a value with the top bit set comes out negative once cast to int.
                default:
                    //四字节 four bytes
                    long tempLong = (dataArray[5] & 0xFFL);
                    value = (int) (value | tempLong << 24);
                    tempLong = (dataArray[6] & 0xFFL);
                    value = (int) (value | tempLong << 16);
                    tempLong = (dataArray[7] & 0xFFL);
                    value = (int) (value | tempLong << 8);
                    tempLong = (dataArray[8] & 0xFFL);
                    value = (int) (value | tempLong);
                    break;
            }
        }
        return value;
    }

    //读取以长度字节开头的long数据 read a length-prefixed big-endian long value
    public final long readLongValue(byte[] dataArray) {
        long value = 0;
        if (dataArray != null && dataArray.length >= 5) {
            // The length byte is clamped to the bytes actually present, so a truncated packet
            // yields its available prefix instead of throwing.
            int valueLen = Math.min(dataArray[4] & 0xFF, dataArray.length - 5);
            for (int i = 0; i < valueLen; i++) {
                // Each byte shifts the total left by eight. Bytes 01 00 give 256, and past eight
                // bytes the earliest bytes are lost off the high end.
                value = (value << 8) | (dataArray[5 + i] & 0xFFL);
            }
        }
        return value;
    }

    public final VideoParametersInfo parseVideoParameters(int statue, int section, int length, byte[] values) {
        // Tags 1–3 map to width, height and frame rate. The same parser serves the direct 0xAA05
        // reply and the block nested in the glasses-info reply.
        List glassesList = PacketParser.getInstance().parsePackets(statue, section, length, values);
        VideoParametersInfo info = new VideoParametersInfo();
        for (int i = 0; i < glassesList.size(); i++) {
            int flag = ((DevicePacketDataInfo) glassesList.get(i)).getFlag();
            int leng = ((DevicePacketDataInfo) glassesList.get(i)).getLength();
            byte[] value = ((DevicePacketDataInfo) glassesList.get(i)).getPacketData();
            int values1 = ((DevicePacketDataInfo) glassesList.get(i)).getPacketValue();
            switch (flag) {
                case 0x0001:
                    //录视宽度 video width
                    info.setVideoWidth(values1);
                    break;
                case 0x0002:
                    //录视高度 video height
                    info.setVideoHeight(values1);
                    break;
                case 0x0003:
                    //帧率 frame rate
                    info.setVideoFrameRate(values1);
                    break;
            }
        }
        return info;
    }


    /**
     * 单例
     */
    public static volatile GlassesController instance;

    /**
     * Public, so getInstance does not stop extra instances from being created. Each instance keeps
     * its own result fields.
     */
    public GlassesController() {
    }

    public static GlassesController getInstance() {
        // Double-checked locking on a volatile field: the first check avoids taking the lock once
        // the instance exists.
        if (instance == null) {
            synchronized (GlassesController.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new GlassesController();
                }
            }
        }
        return instance;
    }
}
