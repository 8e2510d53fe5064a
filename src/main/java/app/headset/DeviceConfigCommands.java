/*
 * Sends configuration and query frames to a headset and turns its replies back into results for
 * callers who block until the reply arrives. Each request method resets the shared code and
 * result, or the object it will return, then enqueues a frame through SubPackageUtil. It then
 * blocks on one latch list until onDataReceived, given the device's reply, records the outcome and
 * signals that same list. onDataReceived chooses the list from bytes 2 and 3 of the reply, so each
 * request kind has its own reply code and list. Device information arrives in several chunks that
 * are gathered in byteData and parsed only when the final chunk comes in.
 */
package app.headset;

import android.text.TextUtils;

import com.yc.nadalsdk.bean.ActivateWarrantyTimeConfig;
import com.yc.nadalsdk.bean.BatteryInfo;
import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.smart.SmartDeviceInfo;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

public class DeviceConfigCommands {

    public final int featureId = 4514;
    /**
     * Collects the chunks of a device-information reply. getDeviceInfo empties it, a chunk with
     * command id 0x00 replaces it, other chunks are appended, and the 0xFD chunk parses it.
     */
    public byte[] byteData;//分包数据缓存
    public SmartDeviceInfo smartDeviceInfo;
    public BatteryInfo batteryInfo;
    /**
     * Status of the last request: set to 408 before each send, and set to 100000 only by
     * onDataReceived when a matching reply arrives.
     */
    public int code = 408;
    /**
     * Outcome of the last set command, true when readValue of the reply gives 1. It is shared by
     * all five set methods, and each one resets it to false before sending.
     */
    public boolean result;

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    public static volatile DeviceConfigCommands instance;
    /**
     * There is one latch list per request kind. A request method waits on its own list and
     * onDataReceived signals the list that matches the reply code, so replies of one kind do not
     * wake waiters of another.
     */
    public final List<CountDownLatch> countDownLatchList;
    public final List<CountDownLatch> passwordCountDownLatchList;
    public final List<CountDownLatch> nameCountDownLatchList;
    public final List<CountDownLatch> macCountDownLatchList;
    public final List<CountDownLatch> aliasCountDownLatchList;
    public List<CountDownLatch> batteryCountDownLatchList;
    public List<CountDownLatch> infoCountDownLatchList;

    public DeviceConfigCommands() {
        byteData = new byte[]{};
        code = 408;
        result = false;
        countDownLatchList = new ArrayList<>();
        passwordCountDownLatchList = new ArrayList<>();
        nameCountDownLatchList = new ArrayList<>();
        macCountDownLatchList = new ArrayList<>();
        aliasCountDownLatchList = new ArrayList<>();
        batteryCountDownLatchList = new ArrayList<>();
        infoCountDownLatchList = new ArrayList<>();
    }

    /**
     * Creates the shared instance on first use; the second null check inside the lock keeps two
     * racing threads from each building one.
     */
    public static DeviceConfigCommands getInstance() {
        if (instance == null) {
            synchronized (DeviceConfigCommands.class) {
                if (instance == null) {
                    instance = new DeviceConfigCommands();
                }
            }
        }
        return instance;
    }
    /**
     * 工作模式配置
     */
    public Response setMode(int type) {
        // Reset before sending so that, if the wait returns without a reply, the caller gets 408
        // and false rather than the outcome of an earlier command.
        code = 408;
        result = false;
        // The type value goes in the last byte. Bytes 2 and 3 read 0xAB05, the same code
        // onDataReceived uses to release countDownLatchList.
        byte[] data = new byte[]{0x11, (byte) 0xA2, (byte) 0xAB, 0x05, 0x01, (byte) type};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(data, 2);
        // Blocks until onDataReceived signals this list, then calls removeCountDownLatch on the
        // same list before code and result are read.
        CountDownLatchUtil.getInstance().myWait(countDownLatchList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(countDownLatchList);
        return new Response<Boolean>(code, result);
    }

    /**
     * 设备激活和保修时间配置
     */
    public Response setWarrantyConfig(ActivateWarrantyTimeConfig activateWarrantyTimeConfig) {
        code = 408;
        result = false;
        // Thirteen bytes: a five-byte header ending in length 0x08, then activation time and
        // warranty time as two 4-byte big-endian integers. For example, an activation time of
        // 0x01020304 fills bytes 5 to 8 with 01 02 03 04.
        byte[] data = new byte[13];
        data[0] = 0x11;
        data[1] = (byte) 0xA2;
        data[2] = (byte) 0xab;
        data[3] = 0x04;
        data[4] = 0x08;
        data[5] = (byte) ((activateWarrantyTimeConfig.getActivationTime() >> 24) & 0xFF);
        data[6] = (byte) ((activateWarrantyTimeConfig.getActivationTime() >> 16) & 0xFF);
        data[7] = (byte) ((activateWarrantyTimeConfig.getActivationTime() >> 8) & 0xFF);
        data[8] = (byte) ((activateWarrantyTimeConfig.getActivationTime()) & 0xFF);
        data[9] = (byte) ((activateWarrantyTimeConfig.getWarrantyTime() >> 24) & 0xFF);
        data[10] = (byte) ((activateWarrantyTimeConfig.getWarrantyTime() >> 16) & 0xFF);
        data[11] = (byte) ((activateWarrantyTimeConfig.getWarrantyTime() >> 8) & 0xFF);
        data[12] = (byte) ((activateWarrantyTimeConfig.getWarrantyTime()) & 0xFF);
        SubPackageUtil.getInstance().enqueueSingleWithUuid(data, 2);
        // onDataReceived routes reply code 0xAB04, which this frame carries in bytes 2 and 3, to
        // passwordCountDownLatchList, so this wait uses that list.
        CountDownLatchUtil.getInstance().myWait(passwordCountDownLatchList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(passwordCountDownLatchList);
        return new Response<Boolean>(code, result);
    }

    /**
     * 设备别名配置
     */
    public Response setDeviceAlias(String alias) {
        code = 408;
        result = false;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(alias)) {
            // The alias is cut to its first 20 characters before it is converted.
            if (alias.length() > 20) {//限定长度
                alias = alias.substring(0, 20);
            }
            String ascii = GBUtils.getInstance().stringToASCII(alias);
            sb.append("11A2AB03");
            // The converted text is appended to a hex string and its length is halved to give the
            // length byte, so it holds two hex digits per byte. For example, 10 hex digits give a
            // length byte of 05.
            sb.append(String.format("%02X", ascii.length() / 2));
            sb.append(ascii);
        }
        // For a null or empty alias the builder stays empty, yet the conversion, send and wait
        // still run.
        byte[] data = GBUtils.getInstance().hexStringToBytes(sb.toString());
        SubPackageUtil.getInstance().enqueueSingleWithUuid(data, 2);
        CountDownLatchUtil.getInstance().myWait(aliasCountDownLatchList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(aliasCountDownLatchList);
        return new Response<Boolean>(code, result);
    }

    /**
     * 解析设备信息
     */
    public final SmartDeviceInfo parserDeviceInfo(int dataType, int extDataType, int cmdId, byte[] data) {
        // PacketParser splits the collected bytes into tagged fields, and each field is matched by
        // tag below. Unlisted tags are skipped, so fields the device did not send keep whatever a
        // new SmartDeviceInfo holds.
        List<DevicePacketDataInfo> myDataInfoList = PacketParser.getInstance().parsePacketData(dataType, extDataType, cmdId, data);
        SmartDeviceInfo deviceInfo = new SmartDeviceInfo();
        for (int i = 0; i < myDataInfoList.size(); i++) {
            int tag = myDataInfoList.get(i).getFlag();
            int length = myDataInfoList.get(i).getLength();
            byte[] packetData = myDataInfoList.get(i).getPacketData();
            int packetValue = myDataInfoList.get(i).getPacketValue();
            switch (tag) {
                case 0xAA05:
                    deviceInfo.setHeadSetVersion(GBUtils.getInstance().asciiByteToString(packetData));
                    break;
                case 0xAA17:
                    deviceInfo.setGlassesVersion(GBUtils.getInstance().asciiByteToString(packetData));
                    break;
                case 0xAA09:
                    deviceInfo.setDeviceVersionType(GBUtils.getInstance().asciiByteToString(packetData));
                    break;
                case 0xAA08:
                    deviceInfo.setDeviceHardwareVersion(GBUtils.getInstance().asciiByteToString(packetData));
                    break;
                case 0xAA14:
                    deviceInfo.setSerialNumber(GBUtils.getInstance().asciiByteToString(packetData));
                    break;
                case 0xAA15:
                    // The field needs at least 8 bytes for the two 4-byte times; a shorter field
                    // leaves both times unset.
                    if (packetData == null || packetData.length < 8) {
                        break;
                    }
                    // Rebuilds the big-endian integers that setWarrantyConfig writes. Masking each
                    // byte with 0xFF stops sign extension from filling the upper bits; for
                    // example, bytes 00 00 01 2C give 300.
                    int activateTime = (packetData[0] & 0xFF) << 24 | (packetData[1] & 0xFF) << 16 | (packetData[2] & 0xFF) << 8 | (packetData[3] & 0xff);
                    int warrantyTime = (packetData[4] & 0xFF) << 24 | (packetData[5] & 0xFF) << 16 | (packetData[6] & 0xFF) << 8 | (packetData[7] & 0xff);
                    deviceInfo.setActivateTime(activateTime);
                    deviceInfo.setWarrantyTime(warrantyTime);
                    break;
                case 0xAA0D:
                    deviceInfo.setGlassesId(GBUtils.getInstance().asciiByteToString(packetData));
                    break;
                case 0xAA02:
                    deviceInfo.setCertModel(GBUtils.getInstance().asciiByteToString(packetData));
                    break;
                case 0xAA01:
                    // The raw bytes become hex text. Only exactly 12 hex digits (six bytes) are
                    // split into colon-separated pairs; any other length leaves the address unset.
                    String tempAddress = GBUtils.getInstance().bytes2HexString(packetData);
                    if (!TextUtils.isEmpty(tempAddress) && tempAddress.length() == 12) {
                        tempAddress = String.format(Locale.US, "%s:%s:%s:%s:%s:%s", tempAddress.substring(0, 2), tempAddress.substring(2, 4), tempAddress.substring(4, 6), tempAddress.substring(6, 8), tempAddress.substring(8, 10), tempAddress.substring(10, 12));
                        deviceInfo.setAddress(tempAddress);
                    }
                    break;
                case 0xAA04:
                    deviceInfo.setGlassesSn(GBUtils.getInstance().asciiByteToString(packetData));
                    break;
                case 0xAA0F:
                    // Unlike the text fields, this tag takes the parser's numeric value rather
                    // than the raw bytes.
                    deviceInfo.setOtaArea(packetValue);
                    break;
            }
        }
        return deviceInfo;
    }

    /**
     * Entry point for reply frames. Frames with fewer than 4 bytes cannot hold the reply code and
     * are ignored.
     */
    public void onDataReceived(byte[] value) {
        if (value == null || value.length < 4) {
            return;
        }
        // Bytes 2 and 3 form a big-endian code. The 0xFF00 mask drops the sign bits a byte such as
        // (byte) 0xAB, which is -85, spreads when shifted, giving 0xAB00.
        int parserCode = (((value[2] << 8) & 0xFF00) | (value[3] & 0xFF));
        switch (parserCode) {
            case 0xab02:
                // Every set reply stores readValue(value) == 1 as the result and 100000 as the
                // code before signalling, so the woken method reads both.
                result = readValue(value) == 1;
                code = 100000;
                CountDownLatchUtil.getInstance().mySignal(macCountDownLatchList);
                break;
            case 0xab01:
                result = readValue(value) == 1;
                code = 100000;
                CountDownLatchUtil.getInstance().mySignal(nameCountDownLatchList);
                break;
            case 0xab05:
                result = readValue(value) == 1;
                code = 100000;
                CountDownLatchUtil.getInstance().mySignal(countDownLatchList);
                break;
            case 0xab04:
                result = readValue(value) == 1;
                code = 100000;
                CountDownLatchUtil.getInstance().mySignal(passwordCountDownLatchList);
                break;
            case 0xab03:
                result = readValue(value) == 1;
                code = 100000;
                CountDownLatchUtil.getInstance().mySignal(aliasCountDownLatchList);
                break;
            case 0xaa16:
                // Solicited battery reply: it is parsed into batteryInfo, which getBatteryInfo
                // returns once signalled.
                batteryInfo = parserBattery(0x05, 0x01, 0x01, value);
                code = 100000;
                CountDownLatchUtil.getInstance().mySignal(batteryCountDownLatchList);
                break;
            case 0xaaaa:
                // 0xFD 表示最后一包，其余为分包数据
                if (value.length < 5) {
                    break;
                }
                int commandId = value[4] & 0xFF;
                if (commandId == 0xFD) {
                    int type = value.length > 5 ? value[5] : 0;
                    LogUtils.i("numbercontactData =" + GBUtils.getInstance().bytes2HexString(byteData));
                    // Parses everything gathered since the last 0x00 chunk, and the result
                    // replaces the placeholder set by getDeviceInfo.
                    smartDeviceInfo = parserDeviceInfo(0x00, 0x02, 0x01, byteData);
                    code = 100000;
                    CountDownLatchUtil.getInstance().mySignal(infoCountDownLatchList);
                } else {
                    // The payload starts at byte 5, after the four header bytes and the command
                    // id.
                    int packetLength = value.length - 5;
                    // A 0x00 chunk starts a new buffer and drops anything left from an earlier
                    // exchange. Any other id is appended in arrival order.
                    if (commandId == 0x00) {
                        byte[] tempValue = new byte[packetLength];
                        System.arraycopy(value, 5, tempValue, 0, tempValue.length);
                        byteData = tempValue;
                    } else {
                        byte[] tempValue = new byte[packetLength];
                        System.arraycopy(value, 5, tempValue, 0, tempValue.length);
                        byteData = ByteDataUtil.getInstance().copyTwoArrays(byteData, tempValue);
                    }
                }


                break;
            case 0xac01:
                // Unsolicited battery push, parsed like the 0xAA16 reply. It is handed to
                // listeners as a Notify instead of waking a caller, and batteryInfo is left
                // untouched.
                BatteryInfo bean = parserBattery(0x05, 0x01, 0x01, value);
                UteListenerManager.getInstance().onNotify(new Notify(264, bean));
                break;
        }

    }

    /**
     * 获取设备信息
     */
    public Response getDeviceInfo() {
        // Resets the result object, code and chunk buffer before sending. A wait that returns
        // without the final chunk therefore yields 408 and an empty SmartDeviceInfo.
        smartDeviceInfo = new SmartDeviceInfo();
        code = 408;
        byteData = new byte[]{};
        byte[] data = new byte[]{(byte) 0x11, (byte) 0xA2, (byte) 0xAA, (byte) 0xAA};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(data, 2);
        // Only the 0xFD chunk releases this wait; earlier chunks just fill byteData.
        CountDownLatchUtil.getInstance().myWait(infoCountDownLatchList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(infoCountDownLatchList);
        return new Response<SmartDeviceInfo>(code, smartDeviceInfo);
    }

    /**
     * 设备名称配置
     */
    public Response setDeviceName(String name) {
        code = 408;
        result = false;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            // Names are cut to 16 characters, shorter than the 20 allowed for aliases. The frame
            // is otherwise built like setDeviceAlias, using code 0xAB01.
            if (name.length() > 16) {//限定长度
                name = name.substring(0, 16);
            }
            String ascii = GBUtils.getInstance().stringToASCII(name);
            sb.append("11A2AB01");
            sb.append(String.format("%02X", ascii.length() / 2));
            sb.append(ascii);
        }
        byte[] data = GBUtils.getInstance().hexStringToBytes(sb.toString());
        SubPackageUtil.getInstance().enqueueSingleWithUuid(data, 2);
        CountDownLatchUtil.getInstance().myWait(nameCountDownLatchList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(nameCountDownLatchList);
        return new Response<Boolean>(code, result);
    }

    /**
     * Byte 4 gives the value's length, and the bytes from index 5 hold it big-endian. For example,
     * {x, x, 0xAB, 0x05, 0x01, 0x01} has length 1 and returns 1. Lengths over 4 still read only 4
     * bytes.
     */
    public final int readValue(byte[] value) {
        int result = 0;
        if (value == null || value.length < 5) {
            return result;
        }
        int length = value[4] & 0xFF;
        // Returns 0 when the length is 0 or the frame is shorter than the bytes it needs; for
        // example, length 2 needs at least 7 bytes.
        if (length == 0 || value.length < 5 + Math.min(length, 4)) {
            return result;
        } else if (length == 1) {
            result = value[5] & 0xFF;
        } else if (length == 2) {
            result = (value[5] & 0xFF) << 8 | value[6] & 0xFF;
        } else if (length == 3) {
            result = (value[5] & 0xFF) << 16 | (value[6] & 0xFF) << 8 | (value[7] & 0xFF);
        } else {
            result = (value[5] & 0xFF) << 24 | (value[6] & 0xFF) << 16 | (value[7] & 0xFF) << 8 | (value[8] & 0xFF);
        }

        return result;
    }

    public final BatteryInfo parserBattery(int dataType, int extDataType, int cmdId, byte[] data) {
        // Walks the tags as parserDeviceInfo does, but every battery field takes the parser's
        // numeric value; unknown tags are skipped.
        List<DevicePacketDataInfo> myDataInfoList = PacketParser.getInstance().parsePacketData(dataType, extDataType, cmdId, data);
        BatteryInfo deviceInfo = new BatteryInfo();
        for (int i = 0; i < myDataInfoList.size(); i++) {
            int tag = myDataInfoList.get(i).getFlag();
            int packetValue = myDataInfoList.get(i).getPacketValue();
            switch (tag) {
                case 0x01:
                    deviceInfo.setPercents(packetValue);
                    break;
                case 0x02:
                    deviceInfo.setStatus(packetValue);
                    break;
                case 0x03:
                    deviceInfo.setOtherPercents(packetValue);
                    break;
                case 0x04:
                    deviceInfo.setLastFullChargedTime(packetValue);
                    break;
                case 0x05:
                    deviceInfo.setLastChargedDurationTime(packetValue);
                    break;
                case 0x06:
                    deviceInfo.setLastChargedTime(packetValue);
                    break;
            }
        }
        return deviceInfo;
    }


    /**
     * 获取电池
     */
    public Response getBatteryInfo() {
        // A new BatteryInfo and 408 are set first, so a wait that returns without a 0xAA16 reply
        // gives that empty object with 408.
        batteryInfo = new BatteryInfo();
        code = 408;
        byte[] data = new byte[]{0x11, (byte) 0xA2, (byte) 0xAA, (byte) 0x16};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(data, 2);
        CountDownLatchUtil.getInstance().myWait(batteryCountDownLatchList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(batteryCountDownLatchList);
        return new Response<BatteryInfo>(code, batteryInfo);
    }

    /**
     * 设备地址配置
     */
    public Response setMacAddress(String macAddress) {
        code = 408;
        result = false;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(macAddress)) {
            // Colons are removed and the remaining hex digits are sent as raw bytes. A
            // colon-separated six-byte address leaves 12 digits and a length byte of 06.
            String ascii = macAddress.replaceAll(":", "");
            sb.append("11A2AB02");
            sb.append(String.format("%02X", ascii.length() / 2));
            sb.append(ascii);
        }
        byte[] data = GBUtils.getInstance().hexStringToBytes(sb.toString());
        SubPackageUtil.getInstance().enqueueSingleWithUuid(data, 2);
        CountDownLatchUtil.getInstance().myWait(macCountDownLatchList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(macCountDownLatchList);
        return new Response<Boolean>(code, result);
    }
}
