/*
 * Talks to a device's alarm module through SubPackageUtil and CountDownLatchUtil. Each public call
 * resets its result fields, sends a request, blocks on its own latch list, and returns a Response
 * built from responseCode and whatever onReceive stored. onReceive dispatches on the sub-id in
 * bytes 2 and 3 of each reply: it reassembles multi-packet alarm lists into receivedData and
 * parses them with parseAlarmPackets and parseAlarm, or it decodes the alarm count and function
 * bits, then signals the waiting latch. The count reply is also saved through SPUtil, and
 * buildAlarmListData reads those saved values back, so on devices taking that path queryAlarmCount
 * should run before setAlarmList. All three operations share the one responseCode field.
 */
package app.device;

import android.text.TextUtils;

import com.yc.nadalsdk.bean.Alarm;
import com.yc.nadalsdk.bean.AlarmCountParamBean;
import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.ble.open.DeviceModeJX;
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

/**
 * @Despciption 闹钟处理类
 */
/**
 * 闹钟数据处理器（单例）：
 * 1. 设置闹钟列表 (setAlarmList)
 * 2. 查询闹钟列表 (queryAlarmList)
 * 3. 查询闹钟功能配置 (queryAlarmCount)
 */

public class AlarmProcessor {

    /**
     * 闹钟模块 ID
     */
    public final int moduleId = 455;

    // ============ 返回码 & 缓存 ============

    /**
     * 当前一次操作的返回码
     */
    public int responseCode = 408;

    /**
     * 查询到的闹钟列表
     */
    public List alarmList;

    /**
     * 闹钟个数与功能位
     */
    public AlarmCountParamBean alarmCountParam;

    /**
     * 查询闹钟列表时的接收缓存（分包重组用）
     */
    public byte[] receivedData = new byte[0];

    /**
     * 不同操作的“等待结果”倒计数器索引表：
     * - queryLatch：查询闹钟列表
     * - setLatch：设置闹钟列表
     * - countLatch：查询闹钟功能/闹钟个数
     */
    public List queryLatch = new ArrayList();
    /**
     * setLatch is waited on by setAlarmList and signalled by the set-reply branch of onReceive;
     * countLatch pairs queryAlarmCount with the count-reply branch in the same way.
     */
    public List setLatch = new ArrayList();
    public List countLatch = new ArrayList();

    public final int valueOne = 1;
    public final int valueTwo = 2;
    public final int valueThree = 3;
    public final int valueFour = 4;
    public final int valueFive = 5;
    public final int valueSix = 6;

    /**
     * 单例实现
     */
    public static AlarmProcessor instance;

    /**
     * Lazily creates the shared instance; synchronized so two first callers cannot each create
     * one.
     */
    public static synchronized AlarmProcessor getInstance() {
        if (instance == null) {
            instance = new AlarmProcessor();
        }
        return instance;
    }

    public AlarmProcessor() {
    }

    // ============ 公共对外 API ============

    /**
     * 对外 API：查询闹钟列表
     */
    public Response queryAlarmList() {
        // Reset before sending so that a reply to this query fills a fresh list and a fresh buffer
        // instead of data left from an earlier call; responseCode stays 408 unless the end-packet
        // branch of onReceive sets 100000 before signalling queryLatch.
        alarmList = new ArrayList();
        // 设置同步锁的初始返回值
        responseCode = 408;
        // 清理接收缓存
        receivedData = new byte[0];
        // 发送查询命令
        SubPackageUtil.getInstance().enqueueSingle(new byte[]{});
        // 阻塞等待结果（由 onReceive 触发解锁）
        CountDownLatchUtil.getInstance().myWait(queryLatch);
        // 倒计时完成后移出队列
        CountDownLatchUtil.getInstance().removeCountDownLatch(queryLatch);
        // If myWait returns without the end-packet branch having run, this returns 408 with the
        // empty list created above.
        return new Response<>(responseCode, alarmList);
    }

    /**
     * 对外 API：查询闹钟个数与功能位
     */
    public Response queryAlarmCount() {

        // 408 remains the result unless the count branch of onReceive runs before countLatch is
        // released.
        responseCode = 408;

        // The bean is replaced before the request because the count branch of onReceive writes
        // into alarmCountParam directly, whether it decodes device data or fills in defaults.
        alarmCountParam = new AlarmCountParamBean();
        // 发送查询命令
        SubPackageUtil.getInstance().enqueueSingle(new byte[]{});
        // 等待设备回包
        CountDownLatchUtil.getInstance().myWait(countLatch);
        // 完成后清理记录
        CountDownLatchUtil.getInstance().removeCountDownLatch(countLatch);
        return new Response<>(responseCode, alarmCountParam);
    }

    /**
     * 对外 API：设置闹钟列表
     */
    public Response setAlarmList(List alarmList) {

        byte[] data;
        // The device capability check picks the builder: buildAlarmListData sizes the packet from
        // the alarm count and function bits saved by the count reply, while buildAlarmData always
        // writes five fixed slots and no sound field.
        if (DeviceModeJX.isHasFunction_3(8388608)) {
            LogUtils.i("支持获取闹钟个数和闹钟支持设置项功能标志位");
            data = buildAlarmListData(alarmList);
        } else {
            LogUtils.i("不支持获取闹钟个数和闹钟支持设置项功能标志位");
            data = buildAlarmData(alarmList);
        }
        // A null packet returns 701 at once, without sending anything or waiting.
        if(data == null)
            return new Response(701);
        // 设置初始返回值
        responseCode = 408;

        LogUtils.i("data.length() =" + data.length);

        // 分包发送
        SubPackageUtil.getInstance().sendSubPackaged(moduleId, 43947, data);

        // 等待设备回包解锁
        CountDownLatchUtil.getInstance().myWait(setLatch);

        // Removing the latch entry after the wait pairs every myWait with a removeCountDownLatch,
        // as in the two query methods.
        CountDownLatchUtil.getInstance().removeCountDownLatch(setLatch);


        // responseCode was reset after the packet was built and only the set-reply branch changes
        // it to 100000, on a reply whose byte 4 is 253; without that reply the result is 408.
        return new Response(responseCode);
    }

    /**
     * 接收到数据的回调
     */
    public void onReceive(byte[] response) {

        // The sub-id is bytes 2 and 3 read big-endian: for example bytes 0xAA and 0xAA give
        // 0xAAAA, which is 43690, the alarm-list reply.
        int subId = response[2] << 8 & 0xff00 | response[3] & 0xff;

        switch (subId) {

            // 查询返回的闹钟信息
            case 43690: {
                // List replies are reassembled from several packets: byte 4 marks a packet as the
                // start (0), the end (253) or a middle one (any other value), and payload begins
                // at byte 5.
                if (response.length >= 5) {
                    int subHead = response[4] & 0xff;
                    if (subHead == 253) {
                        // 接收到最后一包，包含CRC
                        byte crc = response[5];
                        LogUtils.i("mGetAlarmData =" + GBUtils.getInstance().bytes2HexString(receivedData));
                        // Parsing happens only when the end packet arrives, over everything
                        // collected since the last start packet.
                        alarmList = parseAlarmPackets(receivedData);
                        responseCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(queryLatch);
                    } else if (subHead == 0) {
                        // 数据开始包
                        int dataLen = response.length - 5;
                        byte[] newByte = new byte[dataLen];
                        System.arraycopy(response, 5, newByte, 0, dataLen);
                        // A start packet replaces the buffer, dropping anything left from an
                        // earlier, unfinished transfer.
                        receivedData = newByte;
                    } else {
                        // 数据中间包，追加到缓存
                        int dataLen = response.length - 5;
                        byte[] newByte = new byte[dataLen];
                        System.arraycopy(response, 5, newByte, 0, dataLen);
                        // Middle packets are appended in arrival order, so packets must arrive in
                        // sequence for the records to line up.
                        receivedData = ByteDataUtil.getInstance().copyTwoArrays(receivedData, newByte);
                    }
                }
                break;
            }

            // 设置闹钟列表返回
            case 43947: {
                // Only the end marker 253 completes a set; other replies under this sub-id leave
                // setLatch waiting.
                if ((response[4] & 0xff) == 253) {
                    byte bleCrc = response[5];
                    LogUtils.i("SendCallData 完成 bleCrc =" + (bleCrc & 0xff));
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(setLatch);
                }
                break;
            }

            case 44033: {
                // This sub-id is not tied to any request in this class; it is forwarded to
                // listeners as notification 647 with value 1.
                UteListenerManager.getInstance().onNotify(new Notify(647, Integer.valueOf(1)));
                break;
            }

            // 闹钟个数与功能位
            case 43530: {
                // A reply with nothing after byte 4 is treated as carrying no capability data, so
                // fixed defaults (five alarms, bits 1, 2, 4, 8 and 16) are used and saved just as
                // device data would be.
                if (response.length <= 5) {
                    // 没有数据时使用默认的个数与功能位
                    LogUtils.i("");
                    List<Integer> list = new ArrayList<>();
                    list.add(1);
                    list.add(2);
                    list.add(4);
                    list.add(8);
                    list.add(16);
                    alarmCountParam.setFunctionBit(list);
                    alarmCountParam.setCount(5);
                    SPUtil.getInstance().setSupAlarmCount(5);
                    SPUtil.getInstance().setAlarmFunctionList(list);
                } else {
                    // Byte 4 is a length covering the count byte plus the function-bit bytes, and
                    // byte 5 is the count; the copy length is clamped to what the packet actually
                    // holds. Example: an 8-byte packet with byte 4 = 3 gives min(2, 2) = 2
                    // function-bit bytes, at indices 6 and 7.
                    int dataLen = response[4] & 0xff;
                    int alarmCount = response[5] & 0xff;
                    int dataItemLen = Math.max(0, Math.min(dataLen - 1, response.length - 6));
                    byte[] alarmFunData = new byte[dataItemLen];
                    System.arraycopy(response, 6, alarmFunData, 0, dataItemLen);

                    LogUtils.i("alarmFunData =" + GBUtils.getInstance().bytes2HexString(alarmFunData));

                    alarmCountParam.setCount(alarmCount);

                    // 功能位为1或2个字节（低字节在前）
                    int functionBit = 0;
                    // Only one or two bytes are decoded; any other length leaves functionBit at 0,
                    // which yields an empty function list. Example: bytes 0x3F 0x00 give 0x003F =
                    // 63, so all six flags from 1 to 32 are set.
                    if (dataItemLen == 1) {
                        functionBit = alarmFunData[0] & 0xff;
                    } else if (dataItemLen == 2) {
                        functionBit = ((alarmFunData[1] & 0xff) << 8) | (alarmFunData[0] & 0xff);
                    }

                    // Each supported bit is kept as its own value so buildAlarmListData can test
                    // it with contains: 0x10 guards the name field there and 0x20 the sound field.
                    List<Integer> functionBitList = new ArrayList<>();
                    if (isFlagSet(1, functionBit)) {
                        functionBitList.add(1);
                    }
                    if (isFlagSet(2, functionBit)) {
                        functionBitList.add(2);
                    }
                    if (isFlagSet(4, functionBit)) {
                        functionBitList.add(4);
                    }
                    if (isFlagSet(8, functionBit)) {
                        functionBitList.add(8);
                    }
                    if (isFlagSet(16, functionBit)) {
                        functionBitList.add(16);
                    }
                    if (isFlagSet(32, functionBit)) {
                        functionBitList.add(32);
                    }
                    alarmCountParam.setFunctionBit(functionBitList);

                    // 保存缓存
                    SPUtil.getInstance().setSupAlarmCount(alarmCount);
                    // These saved values are what buildAlarmListData reads, so they must be
                    // written before setAlarmList takes that path.
                    SPUtil.getInstance().setAlarmFunctionList(functionBitList);
                }
                // Both the default case and the decoded case report success and release the
                // waiting queryAlarmCount.
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(countLatch);
                break;
            }
            default:

                break;
        }

    }

    /**
     * True only when every bit of flag is present in functionBit; with the single-bit flags used
     * here, that is a plain bit test.
     */
    public final boolean isFlagSet(int flag, int functionBit) {
        return (functionBit & flag) == flag;
    }

    // ========== 解析与组包辅助方法 ==========

    /**
     * 读取一条闹钟的数据，以key-value的方式存入
     *
     * @param index 起始下标
     * @param data  数据
     */
    public final Alarm parseAlarm(int index, int fieldCount, int valueIndex, byte[] data) {
        // PacketParser splits the record into flag, length and value entries from the given start
        // index. Each entry's flag is then mapped onto an Alarm field, and unknown flags are
        // ignored, so absent fields keep whatever new Alarm() sets.
        List<DevicePacketDataInfo> infos = PacketParser.getInstance().parsePackets(index, fieldCount, valueIndex, data);
        Alarm alarm = new Alarm();
        int functionKey;//功能键值
        int len;//长度
        byte[] value;//内容
        int valueInt;//内容值的int类型

        for (int i = 0; i < infos.size(); i++) {
            // 解析出所有field和value
            functionKey = infos.get(i).getFlag();
            len = infos.get(i).getLength();
            value = infos.get(i).getPacketData();
            valueInt = infos.get(i).getPacketValue();
            switch (functionKey) {
                case 0xAA01://闹钟序号
                    alarm.setIndex(valueInt);
                    break;
                case 0xAA02://循环属性
                    alarm.setCycle(valueInt);
                    break;
                case 0xAA03://开关
                    // Only a value of exactly 1 turns the alarm on.
                    alarm.setEnable(valueInt == 1);
                    break;
                case 0xAA04://时间（时、分）
                    // Hour and minute are the first two value bytes; a shorter value leaves both
                    // unset.
                    if (value != null && value.length >= 2) {
                        alarm.setHour(value[0] & 0xff);
                        alarm.setMinute(value[1] & 0xff);
                    }
                    break;
                case 0xAA05://闹钟名称
                    // The name bytes are decoded with GBUtils.unicode2String.
                    String name = GBUtils.getInstance().unicode2String(value);
                    alarm.setName(name);
                    break;
                case 0xAA06://闹钟铃声
                    alarm.setSoundMode(valueInt);
                    break;
                default:
                    break;
            }
        }
        return alarm;
    }

    /**
     * 解析一向或多向闹钟数据
     *
     * @param data 长度大于0的byte[]型数据
     * @return 返回一个闹钟类的list集合
     */
    public final List parseAlarmPackets(byte[] data) {
        // Returns an empty list for null or empty input instead of throwing.
        List alarmList = new ArrayList();
        if (data == null || data.length == 0) {
            return alarmList; // 空数据直接返回，避免后续异常
        }

        int functionFlag;
        int headLen;
        int dataLen = 0;
        // Each pass measures one alarm record and advances startIndex by its length, which is at
        // least one byte, so the loop always moves forward.
        for (int startIndex = 0; startIndex < data.length; startIndex += dataLen) {
            LogUtils.d("" + startIndex + "" + dataLen);
            functionFlag = data[startIndex] & 0xff;
            // 首字节不小于0x80时，功能标志占2个字节
            if (functionFlag >= 128) {
                if (startIndex + 1 >= data.length) {
                    break;
                }
                functionFlag |= (data[startIndex + 1] & 0xff) << 8;
                dataLen = 2;
                headLen = 2;
            } else {
                dataLen = 1;
                headLen = 1;
            }

            int flag;
            // Walks flag bits 0x1 through 0x20; for each set bit the record holds a 3-byte field
            // header whose last byte gives the value length. Example: one-byte flag 0x03 with both
            // lengths 1 gives 1, then 1+3+1 = 5, then 5+3+1 = 9 bytes.
            for (int i = 1; i <= 6; i++) {//闹钟功能索引
                if (i != 8) {
                    // For i from 1 to 6, (i - 1) % 24 equals i - 1, so flag is 1 << (i - 1).
                    flag = (int) Math.pow(2.0, (i - 1) % 24);//0x1、0x2、0x4、0x8、0x10、0x20
                    //如果启用了，跳过3个字节的字段头，再加上字段内容的长度
                    if ((functionFlag & flag) == flag) {
                        dataLen += 3;
                        // A header that would run past the data ends the bit loop; dataLen then
                        // exceeds the remaining bytes, so the check after the loop stops parsing
                        // as well.
                        if (startIndex + dataLen - 1 >= data.length) {
                            break;
                        }
                        int lenDate = data[startIndex + dataLen - 1] & 0xff;//获取到这一部分的数据的长度
                        dataLen += lenDate;
                        LogUtils.i("" + dataLen + ",len =" + lenDate + ",function =" + functionFlag);
                    }
                }
            }
            //dataLen 就是这个闹钟的byte[]长度
            if (startIndex + dataLen > data.length) {
                // A truncated last record is dropped rather than parsed; the records before it are
                // still returned.
                break;
            }

            byte[] newByte = new byte[dataLen];
            System.arraycopy(data, startIndex, newByte, 0, dataLen);
            LogUtils.i("" + dataLen + ",segLenData =" + GBUtils.getInstance().bytes2HexString(newByte));
            // The record copy starts at its own flag, so parseAlarm is given headLen as the index
            // where the fields begin.
            Alarm alarm = parseAlarm(headLen, 2, 1, newByte);
            alarmList.add(alarm);
        } // for
        return alarmList;
    }

    /**
     * 组包：设置闹钟列表所需报文（固定5个闹钟）
     *
     * @param list 所有闹钟数据
     * @return 返回设置的字节数组
     */
    public final byte[] buildAlarmData(List list) {
        // Always writes exactly five slots, indices 1 to 5, whatever the length of the list.
        StringBuilder data = new StringBuilder();

        if (list != null && !list.isEmpty()) {
            for (int k = 1; k <= 5; k++) {
                boolean isSetContinue = false;
                // The first alarm whose index equals the slot is used; later duplicates and alarms
                // with indices outside 1 to 5 are never written.
                for (int i = 0; i < list.size(); i++) {
                    Alarm alarm = (Alarm) list.get(i);
                    if (alarm.getIndex() != k) {
                        continue;
                    }
                    data.append("");
                    data.append(String.format("", alarm.getIndex()));
                    data.append(String.format("", alarm.getIndex()));
                    data.append("");
                    data.append(String.format("", alarm.getIndex()));
                    data.append(String.format("", alarm.getCycle()));
                    data.append("");
                    data.append(String.format("", alarm.getIndex()));
                    data.append(String.format("", alarm.getEnable() ? 1 : 0));
                    data.append("");
                    data.append(String.format("", alarm.getIndex()));
                    data.append(String.format("", alarm.getHour()));
                    data.append(String.format("", alarm.getMinute()));
                    // Without a name, only the index is written for this field. With a name, the
                    // length counts the index byte plus the name bytes, taking half the name's hex
                    // length as its byte count.
                    if (TextUtils.isEmpty(alarm.getName())) {
                        data.append("");
                        data.append(String.format("", alarm.getIndex()));
                    } else {
                        String multBackup = GBUtils.getInstance().string2unicode(alarm.getName());
                        data.append("");
                        data.append(String.format("", multBackup.length() / 2 + 1));
                        data.append(String.format("", alarm.getIndex()));
                        data.append(multBackup);
                    }
                    isSetContinue = true;
                    break;
                }
                if (isSetContinue) {
                    continue;
                }
                // 列表中没有该序号时使用默认值
                data.append("");
                // A slot missing from the list is written as disabled, with cycle, hour and minute
                // 0 and no name text.
                data.append(String.format("", k));
                data.append(String.format("", k));
                data.append("");
                data.append(String.format("", k));
                data.append(String.format("", 0));//cycle
                data.append("");
                data.append(String.format("", k));
                data.append(String.format("", 0));//enable
                data.append("");
                data.append(String.format("", k));
                data.append(String.format("", 0));//hour
                data.append(String.format("", 0));// minute
                data.append("");
                data.append(String.format("", k));
            }
        } else {
            // A null or empty list produces the same five default slots.
            for (int i = 1; i <= 5; i++) {
                data.append("");
                data.append(String.format("", i));
                data.append(String.format("", i));
                data.append("");
                data.append(String.format("", i));
                data.append(String.format("", 0));//cycle
                data.append("");
                data.append(String.format("", i));
                data.append(String.format("", 0));//enable
                data.append("");
                data.append(String.format("", i));
                data.append(String.format("", 0));//hour
                data.append(String.format("", 0));// minute
                data.append("");
                data.append(String.format("", i));
            }
        }

        LogUtils.i("setAlarmList1 =" + data);
        // The accumulated text is converted to bytes by GBUtils.hexStringToBytes; setAlarmList
        // checks this result for null.
        return GBUtils.getInstance().hexStringToBytes(data.toString());
    }

    /**
     * 组包：设置闹钟列表所需报文（按设备支持的闹钟个数与功能位）
     *
     * @param alarmList 所有闹钟数据
     * @return 返回设置的字节数组
     */
    public final byte[] buildAlarmListData(List alarmList) {
        StringBuilder data = new StringBuilder();
        // The slot count and the optional fields come from the values the count reply saved in
        // onReceive; a saved count of 0 produces no slots.
        int supAlarmCount = SPUtil.getInstance().getSupAlarmCount();
        List<Integer> alarmFunctionList = SPUtil.getInstance().getAlarmFunctionList();

        if (alarmList != null && !alarmList.isEmpty()) {// 设置的闹钟数量,不能超过设备能力值

            // Slots run from 1 to the supported count, so alarms with larger indices are left out
            // and missing indices get defaults.
            for (int k = 1; k <= supAlarmCount; k++) {
                boolean isSetContinue = false;
                for (int i = 0; i < alarmList.size(); i++) {
                    Alarm alarm = (Alarm) alarmList.get(i);
                    if (alarm.getIndex() != k) {
                        continue;
                    }
                    // 固定字段
                    data.append("");
                    data.append(String.format("", alarm.getIndex()));
                    data.append(String.format("", alarm.getIndex()));
                    data.append("");
                    data.append(String.format("", alarm.getIndex()));
                    data.append(String.format("", alarm.getCycle()));
                    data.append("");
                    data.append(String.format("", alarm.getIndex()));
                    data.append(String.format("", alarm.getEnable() ? 1 : 0));
                    data.append("");
                    data.append(String.format("", alarm.getIndex()));
                    data.append(String.format("", alarm.getHour()));
                    data.append(String.format("", alarm.getMinute()));
                    // The name field is written only when bit 0x10 was reported, and the sound
                    // field only when 0x20 was, so each slot carries just the fields the device
                    // declared.
                    if (alarmFunctionList.contains(0x10)) {
                        if (TextUtils.isEmpty(alarm.getName())) {
                            data.append("");
                            data.append(String.format("", alarm.getIndex()));
                        } else {
                            String multBackup = GBUtils.getInstance().string2unicode(alarm.getName());
                            data.append("");
                            data.append(String.format("", multBackup.length() / 2 + 1));
                            data.append(String.format("", alarm.getIndex()));
                            data.append(multBackup);
                        }
                    }
                    if (alarmFunctionList.contains(0x20)) {
                        data.append("");
                        data.append(String.format("", alarm.getIndex()));
                        data.append(String.format("", alarm.getSoundMode()));
                    }
                    isSetContinue = true;
                    break;
                }
                if (isSetContinue) {
                    continue;
                }
                // 列表中没有该序号时使用默认值
                data.append("");
                data.append(String.format("", k));
                data.append(String.format("", k));
                data.append("");
                data.append(String.format("", k));
                data.append(String.format("", 0));   // cycle
                data.append("");
                data.append(String.format("", k));
                data.append(String.format("", 0));   // enable
                data.append("");
                data.append(String.format("", k));
                data.append(String.format("", 0));   // hour
                data.append(String.format("", 0));   // minute
                // Default slots include the optional fields under the same bit checks, so every
                // slot has the same set of fields.
                if (alarmFunctionList.contains(0x10)) {
                    data.append("");
                    data.append(String.format("", k));
                }
                if (alarmFunctionList.contains(0x20)) {
                    data.append("");
                    data.append(String.format("", k));
                    data.append(String.format("", 0));
                }
            }
        } else {//闹钟列表为null或空时全部使用默认值
            for (int i = 1; i <= supAlarmCount; i++) {
                data.append("");
                data.append(String.format("", i));
                data.append(String.format("", i));
                data.append("");
                data.append(String.format("", i));
                data.append(String.format("", 0));//cycle
                data.append("");
                data.append(String.format("", i));
                data.append(String.format("", 0));//enable
                data.append("");
                data.append(String.format("", i));
                data.append(String.format("", 0));//hour
                data.append(String.format("", 0));// minute
                if (alarmFunctionList.contains(0x10)) {
                    data.append("");
                    data.append(String.format("", i));
                }
                if (alarmFunctionList.contains(0x20)) {
                    data.append("");
                    data.append(String.format("", i));
                    data.append(String.format("", 0));
                }
            }

        }
        LogUtils.i("setAlarmList2 =" + data);
        return GBUtils.getInstance().hexStringToBytes(data.toString());
    }


}
