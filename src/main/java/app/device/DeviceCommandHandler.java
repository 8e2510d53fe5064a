/*
 * Builds device-setting and query commands, hands each to SubPackageUtil's single-packet queue,
 * then blocks the calling thread on that command's latch list until onDataReceived matches the
 * reply and signals the latch. Replies are routed by the 16-bit value formed from bytes 2 and 3.
 * Each reply writes statusCode and either resultValue or a parsed DeviceInfo or BatteryInfo into
 * shared fields, which the woken method then copies into its Response. Device info can span
 * several packets, which are joined in receiveBuffer and parsed only when the closing packet
 * arrives. statusCode and resultValue are shared by every command, so one reply overwrites what
 * any other waiting call would read.
 */
package app.device;

import android.text.TextUtils;

import com.yc.nadalsdk.bean.ActivateWarrantyTimeConfig;
import com.yc.nadalsdk.bean.BatteryInfo;
import com.yc.nadalsdk.bean.DeviceInfo;
import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;
import com.yc.nadalsdk.utils.open.SPUtil;

import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设备基础信息处理器
 * 负责处理设备名称、昵称、蓝牙名称、电池信息、保修期等设备基础信息的设置和查询
 */
public class DeviceCommandHandler {

    public static DeviceCommandHandler instance;
    /**
     * Synchronized so that concurrent first calls create only one handler; every caller then
     * shares the same object and therefore the same result fields and latches.
     */
    public static synchronized DeviceCommandHandler getInstance() {
        if (instance == null) {
            instance = new DeviceCommandHandler();
        }
        return instance;
    }

    public final int cmdId = 420;

    // 结果码
    public int statusCode = 408;

    // 返回值
    public int resultValue = 0;

    // 数据缓冲区
    public byte[] receiveBuffer = {};

    // 保修期设置
    public final List warrantyLatch = new ArrayList();

    // 设备名称设置
    public final List deviceNameLatch = new ArrayList();

    // 昵称设置
    public final List nickNameLatch = new ArrayList();

    // 蓝牙名称设置
    public final List btNameLatch = new ArrayList();

    // 电池信息
    public BatteryInfo batteryInfo;

    /**
     * getBatteryInfo waits on this list, and onDataReceived signals it once a battery reply has
     * been parsed into batteryInfo.
     */
    public List batteryLatch = new ArrayList();

    // 设备信息
    public DeviceInfo deviceInfo;

    /**
     * getDeviceInfo waits on this list. It is signalled only by the closing packet of a
     * multi-packet device-info reply, not by the packets before it.
     */
    public List deviceInfoLatch = new ArrayList();

    /**
     * 解析设备信息数据包
     *
     * @param systemId     系统ID
     * @param type         类型
     * @param subType      子类型
     * @param receiveBytes 接收数据
     * @return 设备信息对象
     */
    public final DeviceInfo parseDeviceInfo(int systemId, int type, int subType, byte[] receiveBytes) {
        // PacketParser splits the joined payload into records that each carry a flag, a length,
        // raw bytes and a precomputed value. Each record fills the DeviceInfo field matching its
        // flag, and unknown flags are skipped, so a record that never arrives leaves its field at
        // the DeviceInfo default.
        List<DevicePacketDataInfo> packetDataInfoList = PacketParser.getInstance().parsePacketData(systemId, type, subType, receiveBytes);
        DeviceInfo deviceInfo = new DeviceInfo();
        for (int i = 0; i < packetDataInfoList.size(); i++) {
            int dataBtDataFlag = packetDataInfoList.get(i).getFlag();
            int dataBtDataLenght = packetDataInfoList.get(i).getLength();
            byte[] dataBtDataByte = packetDataInfoList.get(i).getPacketData();
            int dataBtDataValue = packetDataInfoList.get(i).getPacketValue();
            switch (dataBtDataFlag) {
                case 43521:
                    // The address is used only when its hex form is exactly 12 characters, that is
                    // 6 bytes, cut into six 2-character pairs for formatting; any other length
                    // leaves the address unset.
                    String addressHex = GBUtils.getInstance().bytes2HexString(dataBtDataByte);
                    if (!TextUtils.isEmpty(addressHex) && addressHex.length() == 12) {
                        String address = String.format(Locale.US, "", addressHex.substring(0, 2), addressHex.substring(2, 4), addressHex.substring(4, 6), addressHex.substring(6, 8), addressHex.substring(8, 10), addressHex.substring(10, 12));
                        deviceInfo.setAddress(address);
                    }
                    break;
                case 43530:
                    // Text records are decoded from their raw ASCII bytes. Numeric records, such
                    // as the open-source version, power-save model, OTA area, server type and
                    // device type, take the parser's precomputed value instead.
                    String emcc = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setEmmc(emcc);
                    break;
                case 43522:
                    String model = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setCertModel(model);
                    break;
                case 43523:
                    String btModel = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setDeviceBtModel(btModel);
                    break;
                case 43533:
                    String model2 = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setModel(model2);
                    break;
                case 43539:
                    String protocolVersion = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setProtocolVersion(protocolVersion);
                    break;
                case 43541:
                    String version = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setSystemVersion(version);
                    break;
                case 43532:
                    String linkId = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setLinkId(linkId);
                    break;
                case 43536:
                    String otaPackageName = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setOtaPackageName(otaPackageName);
                    break;
                case 43534:
                    int openSourceVersion = dataBtDataValue;
                    deviceInfo.setOpensourceVersion(openSourceVersion);
                    break;
                case 43538:
                    int powerSaveModel = dataBtDataValue;
                    deviceInfo.setPowerSaveModel(powerSaveModel);
                    break;
                case 43537:
                    String phoneNumber = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setPhoneNumber(phoneNumber);
                    break;
                case 43535:
                    int otaArea = dataBtDataValue;
                    deviceInfo.setOtaArea(otaArea);
                    break;
                case 43529:
                    String versionType = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setDeviceVersionType(versionType);
                    break;
                case 43531:
                    String imei = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setImei(imei);
                    break;
                case 43526:
                    String udId = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setDeviceUdId(udId);
                    break;
                case 43527:
                    String udIdParameter = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setDeviceUdIdParameter(udIdParameter);
                    break;
                case 43524:
                    int deviceIdServerType = dataBtDataValue;
                    deviceInfo.setDeviceIdToServerType(deviceIdServerType);
                    break;
                case 43525:
                    int deviceType = dataBtDataValue;
                    deviceInfo.setDeviceType(deviceType);
                    break;
                case 43540:
                    String snNumber = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setSerialNumber(snNumber);
                    break;
                case 43528:
                    String version1 = GBUtils.getInstance().asciiByteToString(dataBtDataByte);
                    deviceInfo.setDeviceVersion(version1);
                    break;
            }

        }
        return deviceInfo;
    }

    /**
     * 设置保修期信息
     *
     * @param config 保修期配置
     * @return 响应结果
     */
    public Response setWarrantyTime(ActivateWarrantyTimeConfig config) {
        // Reset before sending, so if no matching reply is handled before the wait returns, the
        // response still carries 408 and 0. Only onDataReceived changes them, to 100000 and the
        // parsed result.
        statusCode = 408;
        resultValue = 0;
        // Five fixed leading bytes are followed by both times, written big-endian in 4 bytes each;
        // for example, an activation time of 0x12345678 is sent as 0x12, 0x34, 0x56, 0x78.
        byte[] sendBuffer = new byte[]{1, -92, -85, 4, 8,
                (byte) (config.getActivationTime() >> 24 & 0xFF),
                (byte) (config.getActivationTime() >> 16 & 0xFF),
                (byte) (config.getActivationTime() >> 8 & 0xFF),
                (byte) (config.getActivationTime() & 0xFF),
                (byte) (config.getWarrantyTime() >> 24 & 0xFF),
                (byte) (config.getWarrantyTime() >> 16 & 0xFF),
                (byte) (config.getWarrantyTime() >> 8 & 0xFF),
                (byte) (config.getWarrantyTime() & 0xFF),};
        // Sending before waiting matters: the reply handler signals warrantyLatch, and the latch
        // is removed once the wait returns.
        SubPackageUtil.getInstance().enqueueSingle(sendBuffer);
        CountDownLatchUtil.getInstance().myWait(warrantyLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(warrantyLatch);
        return new Response<>(statusCode, resultValue);
    }

    /**
     * 设置设备名称
     *
     * @param name 设备名称
     * @return 响应结果
     */
    public Response setDeviceName(String name) {
        statusCode = 408;
        resultValue = 0;
        StringBuilder nameBuffer = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            // Names longer than 16 characters are cut to their first 16 before ASCII-hex encoding.
            // A null or empty name skips this block and leaves the buffer empty.
            if (name.length() > 16) {
                name = name.substring(0, 16);
            }
            String nameHex = GBUtils.getInstance().stringToASCII(name);
            // The byte count is half the hex length because each byte takes two hex digits; a
            // 6-character hex string gives a count of 3.
            nameBuffer.append("").append(String.format("", nameHex.length() / 2)).append(nameHex);
        }
        byte[] sendBuffer = GBUtils.getInstance().hexStringToBytes(nameBuffer.toString());
        SubPackageUtil.getInstance().enqueueSingle(sendBuffer);
        CountDownLatchUtil.getInstance().myWait(deviceNameLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(deviceNameLatch);
        return new Response<>(statusCode, resultValue);
    }

    /**
     * 设置昵称
     *
     * @param name 昵称
     * @return 响应结果
     */
    public Response setNickName(String name) {
        statusCode = 408;
        resultValue = 0;
        StringBuilder nickNameBuffer = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            // Unlike the other names, this value is not run through stringToASCII. Its own length
            // is halved as the byte count and it goes straight to hexStringToBytes, so it must
            // already be hex text: 8 hex characters give a count of 4. No length cap applies.
            name = name.replaceAll("", "");
            nickNameBuffer.append("").append(String.format("", name.length() / 2)).append(name);
        }
        byte[] sendBuffer = GBUtils.getInstance().hexStringToBytes(nickNameBuffer.toString());
        SubPackageUtil.getInstance().enqueueSingle(sendBuffer);
        CountDownLatchUtil.getInstance().myWait(nickNameLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(nickNameLatch);
        return new Response<>(statusCode, resultValue);
    }

    /**
     * 设置蓝牙名称
     *
     * @param name 蓝牙名称
     * @return 响应结果
     */
    public Response setBluetoothName(String name) {
        statusCode = 408;
        resultValue = 0;
        StringBuilder nameBuffer = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            // The Bluetooth name allows 20 characters before truncation, unlike the 16 allowed for
            // the device name; the encoding is otherwise the same.
            if (name.length() > 20) {
                name = name.substring(0, 20);
            }
            String nameHex = GBUtils.getInstance().stringToASCII(name);
            nameBuffer.append("").append(String.format("", nameHex.length() / 2)).append(nameHex);
        }
        byte[] sendBuffer = GBUtils.getInstance().hexStringToBytes(nameBuffer.toString());
        SubPackageUtil.getInstance().enqueueSingle(sendBuffer);
        CountDownLatchUtil.getInstance().myWait(btNameLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(btNameLatch);
        return new Response<>(statusCode, resultValue);
    }

    /**
     * 获取设备信息
     *
     * @return 响应结果
     */
    public Response getDeviceInfo() {
        // A fresh DeviceInfo and an emptied receiveBuffer are set before the query, so packets
        // from an earlier reply are not joined to this one. If the closing packet never arrives,
        // an empty DeviceInfo is returned with 408.
        deviceInfo = new DeviceInfo();
        statusCode = 408;
        receiveBuffer = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(new byte[]{});
        CountDownLatchUtil.getInstance().myWait(deviceInfoLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(deviceInfoLatch);
        return new Response<>(statusCode, deviceInfo);
    }

    /**
     * 获取电池信息
     *
     * @return 响应结果
     */
    public Response getBatteryInfo() {
        // A fresh BatteryInfo is created, so a call that gets no reply returns an empty object
        // with 408 rather than a previous reading.
        batteryInfo = new BatteryInfo();
        statusCode = 408;
        byte[] sendBuffer = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(sendBuffer);
        CountDownLatchUtil.getInstance().myWait(batteryLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(batteryLatch);
        return new Response<>(statusCode, batteryInfo);
    }

    /**
     * 数据处理方法
     *
     * @param receiveBytes 接收到的数据
     */
    public void onDataReceived(byte[] receiveBytes) {
        // The routing key is bytes 2 and 3 read as an unsigned big-endian value; masking stops a
        // negative byte from sign-extending. For example, 0xAB and 0x01 give 43777. The array must
        // hold at least 4 bytes, otherwise an ArrayIndexOutOfBoundsException is thrown.
        int value = receiveBytes[2] << 8 & 0xFF00 | receiveBytes[3] & 0xFF;
        switch (value) {
            case 43777:
                // The four setting acknowledgements are handled the same way and differ only in
                // the latch they release. resultValue and statusCode are both written before the
                // signal, so the woken caller sees both.
                resultValue = parseResultValue(receiveBytes);
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(deviceNameLatch);
                break;
            case 43778:
                resultValue = parseResultValue(receiveBytes);
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(nickNameLatch);
                break;
            case 43779:
                resultValue = parseResultValue(receiveBytes);
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(btNameLatch);
                break;
            case 43780:
                resultValue = parseResultValue(receiveBytes);
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(warrantyLatch);
                break;
            case 43690: {
                // Byte 4 numbers the packet within a device-info reply: 0 starts a new buffer, 253
                // closes it, and any other value adds to it. The payload is everything after byte
                // 4, so a 12-byte packet contributes its last 7 bytes.
                int subId = receiveBytes[4] & 0xFF;
                switch (subId) {
                    case 0: {
                        int contentLength = receiveBytes.length - 5;
                        byte[] contentBytes = new byte[contentLength];
                        System.arraycopy(receiveBytes, 5, contentBytes, 0, contentLength);
                        // Replacing the buffer rather than adding to it discards any leftovers
                        // from an earlier, unfinished reply.
                        receiveBuffer = contentBytes;
                        break;
                    }
                    default: {
                        int contentLength = receiveBytes.length - 5;
                        byte[] contentBytes = new byte[contentLength];
                        System.arraycopy(receiveBytes, 5, contentBytes, 0, contentLength);
                        // Each middle packet's payload is combined with the buffer built so far
                        // through copyTwoArrays.
                        receiveBuffer = ByteDataUtil.getInstance().copyTwoArrays(receiveBuffer, contentBytes);
                        break;
                    }
                    case 253: {
                        // 最后一包：解析已拼接的数据
                        int packageId = receiveBytes[5];
                        String setData = GBUtils.getInstance().bytes2HexString(receiveBuffer);
                        LogUtils.i("" + setData);
                        // The closing packet's own bytes are not added; only what earlier packets
                        // built up is parsed. The system version is also stored through SPUtil as
                        // the firmware version before the waiting caller is released.
                        deviceInfo = parseDeviceInfo(0, 2, 1, receiveBuffer);
                        SPUtil.getInstance().setDeviceFirmwareVersion(deviceInfo.getSystemVersion());
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(deviceInfoLatch);
                        break;
                    }
                }
                break;
            }
            case 43542: {
                // A battery reply is parsed from the whole packet, with the same parser arguments
                // as the low-battery push below, and then released to getBatteryInfo.
                batteryInfo = parseBatteryInfo(5, 1, 1, receiveBytes);
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(batteryLatch);
                break;
            }
            case 44033:
                // Low-battery data arrives with no caller waiting, so it leaves statusCode and the
                // latches untouched and goes straight to the listener manager as a notification.
                BatteryInfo lowBatteryInfo = parseBatteryInfo(5, 1, 1, receiveBytes);
                UteListenerManager.getInstance().onNotify(new Notify(264, lowBatteryInfo));
                break;
            default:
                break;
        }
    }

    /**
     * Byte 4 says how many big-endian result bytes follow from byte 5: 0 yields 0, 1 to 3 read
     * that many bytes, and any larger value reads 4. For example, type 2 with bytes 0x01 and 0x2C
     * gives 300. Arrays shorter than 5 bytes yield 0, and with 4 bytes a leading byte of 0x80 or
     * above gives a negative int.
     */
    public final int parseResultValue(byte[] dataValue) {
        if (dataValue != null && dataValue.length >= 5) {
            int len = 0;
            int type = dataValue[4] & 0xFF;
            switch (type) {
                case 0:
                    return 0;
                case 1:
                    len = dataValue[5] & 0xFF;
                    break;
                case 2:
                    len = dataValue[5] & 0xFF;
                    int index = 6;
                    len = (len << 8) | (dataValue[index++] & 0xFF);
                    break;
                case 3:
                    len = dataValue[5] & 0xFF;
                    int index2 = 6;
                    len = (len << 8) | (dataValue[index2++] & 0xFF);
                    len = (len << 8) | (dataValue[index2++] & 0xFF);
                    break;
                default:
                    len = dataValue[5] & 0xFF;
                    int index3 = 6;
                    len = (len << 8) | (dataValue[index3++] & 0xFF);
                    len = (len << 8) | (dataValue[index3++] & 0xFF);
                    len = (len << 8) | (dataValue[index3++] & 0xFF);
                    break;
            }
            return len;
        } else {
            return 0;
        }
    }

    /**
     * Each record's precomputed value fills the BatteryInfo field for its flag. Flag 7 counts as
     * true only when the value is exactly 1, and flags outside 1 to 7 are ignored.
     */
    public final BatteryInfo parseBatteryInfo(int systemId, int type, int subType, byte[] receiveBytes) {
        List<DevicePacketDataInfo> packetDataInfoList = PacketParser.getInstance().parsePacketData(systemId, type, subType, receiveBytes);
        BatteryInfo batteryInfo = new BatteryInfo();
        for (int i = 0; i < packetDataInfoList.size(); i++) {
            int dataBtDataFlag = packetDataInfoList.get(i).getFlag();
            int dataBtDataValue = packetDataInfoList.get(i).getPacketValue();
            switch (dataBtDataFlag) {
                case 1:
                    int percents = dataBtDataValue;
                    batteryInfo.setPercents(percents);
                    break;
                case 7:
                    boolean enableLowBatteryAlert = dataBtDataValue == 0x01 ? true : false;
                    batteryInfo.setLowBatteryAlert(enableLowBatteryAlert);
                    break;
                case 2:
                    int status = dataBtDataValue;
                    batteryInfo.setStatus(status);
                    break;
                case 4:
                    int lastFullChargedTime = dataBtDataValue;
                    batteryInfo.setLastFullChargedTime(lastFullChargedTime);
                    break;
                case 6:
                    int lastChargedTime = dataBtDataValue;
                    batteryInfo.setLastChargedTime(lastChargedTime);
                    break;
                case 5:
                    int lastChargedDurationTime = dataBtDataValue;
                    batteryInfo.setLastChargedDurationTime(lastChargedDurationTime);
                    break;
                case 3:
                    int otherPercents = dataBtDataValue;
                    batteryInfo.setOtherPercents(otherPercents);
                    break;
            }

        }
        return batteryInfo;
    }

}
