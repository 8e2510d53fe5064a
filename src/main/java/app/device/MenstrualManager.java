/*
 * Exchanges menstrual-cycle, blood-volume and notification settings with a connected device. Each
 * query or set method resets `responseCode`, sends a request through the sub-package sender, then
 * blocks on its own latch list. `onDataReceived` is fed each incoming packet and dispatches on the
 * 16-bit command in bytes 2–3. It stores parsed results or reassembles multi-packet payloads, sets
 * `responseCode` and signals the matching latch. Multi-packet replies carry a status byte at index
 * 4: 0x00 starts a buffer, other values append, and 0xFD ends it and triggers parsing. Commands
 * 0xAC01–0xAC05 are device pushes that become `Notify` events instead of releasing a waiter.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.ble.DeviceBusyGate;
import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;
import app.format.ClockFormatter;
import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.MenstrualBloodBean;
import com.yc.nadalsdk.bean.MenstrualCapability;
import com.yc.nadalsdk.bean.MenstrualCycleData;
import com.yc.nadalsdk.bean.MenstrualModifyTime;
import com.yc.nadalsdk.bean.MenstrualNotify;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import java.util.ArrayList;
import java.util.List;

public class MenstrualManager {
    /**
     * Lazily created singleton; `getInstance` is the only code here that assigns it.
     */
    public static MenstrualManager instance;
    /**
     * Module id passed to `sendSubPackaged` for the cycle and blood writes; the notify-list query
     * packet starts with the same two bytes, 0x01 and 0xE6.
     */
    public final int moduleId = 0x01E6;
    /**
     * Set to 408 at the start of every request and to 100000 by a reply handler, so a request
     * whose reply never arrives returns 408. A single shared field, so overlapping requests would
     * overwrite each other's code.
     */
    public int responseCode = 408;
    /**
     * Each latch list is only a key object passed to the wait, signal and remove calls; a reply
     * handler signals the list that its request waits on.
     */
    public List notifyAbilityLatch = new ArrayList();
    public List cycleDataLatch = new ArrayList();
    /**
     * Reassembly buffer for the 0xAA02 cycle-data reply, parsed once the 0xFD chunk arrives.
     */
    public byte[] cycleBuffer;
    /**
     * Separate buffer for pushed 0xAC04 cycle data, so a device push cannot mix into a pending
     * 0xAA02 query buffer.
     */
    public byte[] notifyCycleBuffer;
    public List notifyAbilityList = new ArrayList();
    public MenstrualCycleData cycleData = new MenstrualCycleData();
    public List notifyWriteLatch = new ArrayList();
    public List settingsLatch = new ArrayList();
    public List cycleWriteLatch = new ArrayList();
    public List modeLatch = new ArrayList();
    public List capabilityLatch = new ArrayList();
    /**
     * The `msg.what` value that is the only message the background handler acts on.
     */
    public final int initialFlag = 1;
    public byte[] pendingBytes = null;
    public boolean sending = false;
    /**
     * `sendOffset` and `sending` are reset to 0 and false before every sub-packaged write.
     */
    public int sendOffset = 0;
    public Handler handler;

    /**
     * Creating the manager also starts its background handler thread, so each instance owns one
     * looper thread.
     */
    public MenstrualManager() {
        initHandler();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized MenstrualManager getInstance() {
        if (instance == null) {
            instance = new MenstrualManager();
        }
        return instance;
    }

    /**
     * 查询经期模式
     **/
    public Response queryMenstrualMode(int cmd) {
        // Sends an empty payload and blocks until the 0xAB04 handler signals `modeLatch`; the
        // returned code stays 408 unless that reply set it.
        responseCode = 408;
        byte[] data = {};
        SubPackageUtil.getInstance(). enqueueSingle(data);

        // The wait comes first and the latch key is removed right after, before the code is read,
        // on every path through this method.
        CountDownLatchUtil.getInstance().myWait(modeLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(modeLatch);

        return new Response(responseCode);
    }


    /**
     * 查询经期能力
     **/
    public Response queryMenstrualCapability(MenstrualCapability menstrualCapability) {
        // Same wait pattern as the mode query, released by the 0xAB05 reply signalling
        // `capabilityLatch`.
        responseCode = 408;
        byte[] data = {};
        SubPackageUtil.getInstance(). enqueueSingle(data);

        CountDownLatchUtil.getInstance().myWait(capabilityLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(capabilityLatch);

        return new Response(responseCode);
    }

    /**
     * 设置经期周期数据
     **/
    public Response setMenstrualCycleData(MenstrualCycleData cycleData) {
        // A null encoding returns 701 without sending anything. Otherwise the bytes go out in
        // sub-packages under command 0xAB03, and only the 0xAB03 reply with end status 0xFD
        // releases `cycleWriteLatch`.
        byte[] mAllSendData = buildCycleDataHex(cycleData);
        if (mAllSendData == null) {
            return new Response(701);
        }
        responseCode = 408;
        LogUtils.i("mAllSendData.length() =" + mAllSendData.length);
        sendOffset = 0;
        sending = false;
        SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xAB03, mAllSendData);

        CountDownLatchUtil.getInstance().myWait(cycleWriteLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(cycleWriteLatch);

        return new Response(responseCode);
    }

    /**
     * 设置经期血液list数据
     **/
    public Response setMenstrualBloodBeanList(List list) {
        // An empty list makes the builder return null, so this returns 701 without sending. A null
        // list fails inside the builder, which calls `isEmpty`. The 0xAB06 reply with status 0xFD
        // releases `bloodWriteLatch`.
        byte[] mAllSendData = buildBloodBeanHex(list);
        if (mAllSendData == null) {
            return new Response(701);
        }
        responseCode = 408;
        LogUtils.i("mAllSendData.length() =" + mAllSendData.length);
        sendOffset = 0;
        sending = false;
        SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xAB06, mAllSendData);

        CountDownLatchUtil.getInstance().myWait(bloodWriteLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bloodWriteLatch);

        return new Response(responseCode);
    }

    /**
     * 经期通知解析
     **/
    public final List<MenstrualNotify> parseNotifyList(int deviceId, int versionId, int flagId, byte[] datas) {
        // `PacketParser` splits the packet into flag/value entries, and each entry becomes one
        // `MenstrualNotify`. Flags 0x01, 0x02, 0x04, 0x08 and 0x10 set the ability to the same
        // number, and enable is true only when the value is exactly 1. For example, flag 0x08 with
        // value 1 gives ability 8, enabled.
        List<DevicePacketDataInfo> list = PacketParser.getInstance().parsePacketData(deviceId, versionId, flagId, datas);
        List<MenstrualNotify> mList = new ArrayList();

        for (int i = 0; i < list.size(); i++) {
            int subTypeId = list.get(i).getFlag();
            int value = list.get(i).getPacketValue();
            MenstrualNotify menstrualNotify = new MenstrualNotify();
            switch (subTypeId) {
                case 0x01:
                    menstrualNotify.setNotifyAbility(1);
                    menstrualNotify.setEnable(value == 1);
                    break;
                case 0x02:
                    menstrualNotify.setNotifyAbility(2);
                    menstrualNotify.setEnable(value == 1);
                    break;
                case 0x04:
                    menstrualNotify.setNotifyAbility(4);
                    menstrualNotify.setEnable(value == 1);
                    break;
                case 0x08:
                    menstrualNotify.setNotifyAbility(8);
                    menstrualNotify.setEnable(value == 1);
                    break;
                case 0x10:
                    menstrualNotify.setNotifyAbility(16);
                    menstrualNotify.setEnable(value == 1);
                    break;
            }
            // Added even when the flag matched no case, so the result has one entry per parsed
            // entry, with unmatched ones left at their defaults.
            mList.add(menstrualNotify);
        }
        return mList;
    }

    /**
     * Entry point for every packet from the device. Handlers that read the status byte need at
     * least 5 bytes, and 0xAB03 also reads byte 5.
     */
    public void onDataReceived(byte[] datas) {
        // Big-endian command from bytes 2 and 3; for example, 0xAA then 0x02 gives 0xAA02.
        int cmdModuleId = (((datas[2] << 8) & 0xFF00) | (datas[3] & 0xFF));
        switch (cmdModuleId) {
            // Reply to `queryMenstrualNotifyList`: the whole packet is parsed into
            // `notifyAbilityList` before the waiter is released, so the caller sees the new list.
            case 0xAA01: {
                responseCode = 100000;
                notifyAbilityList = parseNotifyList(5, 1, 1, datas);
                LogUtils.i("queryMenstrualNotifyList=" + new ClockFormatter().format(notifyAbilityList));
                CountDownLatchUtil.getInstance().mySignal(notifyAbilityLatch);
                break;
            }
            case 0xAA02: {
                int status = datas[4] & 0xFF;
                // 0xFD closes the transfer: the accumulated buffer is parsed and the code is set
                // before signalling, so the waiting query returns both.
                if (status == 0xFD) {
                    LogUtils.i("AA02Data=" + GBUtils.getInstance().bytesToHexString(cycleBuffer));
                    cycleData = parseMenstrualCycleData(cycleBuffer);
                    LogUtils.i("queryMenstrualCycleData=" + new ClockFormatter().format(cycleData));
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(cycleDataLatch);
                    break;
                }

                // Payload starts after the 5-byte header; a 12-byte packet yields 7 payload bytes.
                byte[] curData = new byte[datas.length - 5];
                System.arraycopy(datas, 5, curData, 0, curData.length);
                // Status 0x00 replaces the buffer and any other non-0xFD status appends.
                // `queryMenstrualCycleData` pre-sets an empty buffer, so appending works even if
                // no 0x00 chunk arrives first.
                if (status == 0x00) {
                    cycleBuffer = curData;
                } else {
                    cycleBuffer = ByteDataUtil.getInstance().copyTwoArrays(cycleBuffer, curData);
                }
                break;
            }
            // Same chunking as 0xAA02, collected in `bloodBuffer` and parsed into `bloodBeanList`,
            // releasing `queryMenstrualBloodBeanList`.
            case 0xAA03: {
                int status = datas[4] & 0xFF;
                if (status == 0xFD) {
                    bloodBeanList = parseMenstrualBloodBeanList(bloodBuffer);
                    LogUtils.i("queryMenstrualBloodBeanList=" + new ClockFormatter().format(bloodBeanList));
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(bloodListLatch);
                    break;
                }

                byte[] curData = new byte[datas.length - 5];
                System.arraycopy(datas, 5, curData, 0, curData.length);
                if (status == 0x00) {
                    bloodBuffer = curData;
                } else {
                    bloodBuffer = ByteDataUtil.getInstance().copyTwoArrays(bloodBuffer, curData);
                }
                break;
            }
            // Acknowledgement for `setMenstrualNotifyList`; no payload is read.
            case 0xAB01:
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(notifyWriteLatch);
                break;
            // Releases `queryMenstrualSettings`; the packet body is not read.
            case 0xAB02:
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(settingsLatch);
                break;
            // Status values other than 0xFD are ignored and keep the writer waiting. Byte 5 of the
            // final packet is only logged.
            case 0xAB03: {
                int status = datas[4] & 0xFF;
                if (status == 0xFD) {
                    int bleCrc = datas[5] & 0xFF;// 获取BLE结束时的crc8
                    LogUtils.i("SendCallData 完成 bleCrc =" + bleCrc);
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(cycleWriteLatch);
                }
            }
            break;
            // Releases `queryMenstrualMode`.
            case 0xAB04: {
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(modeLatch);
            }
            break;
            // Releases `queryMenstrualCapability`.
            case 0xAB05: {
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(capabilityLatch);
            }
            break;
            // Only the 0xFD end status releases `setMenstrualBloodBeanList`.
            case 0xAB06: {
                int status = datas[4] & 0xFF;
                if (status == 0xFD) {
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(bloodWriteLatch);
                    break;
                }
            }
            break;

            // Device push: a `Notify` of type 0x3202 is sent with a newly built
            // `MenstrualModifyTime`; no packet bytes are read.
            case 0xAC01: {
                MenstrualModifyTime ability = new MenstrualModifyTime();
                UteListenerManager.getInstance().onNotify(new Notify(0x3202, ability));
            }
            break;

            // Type 1 carries only the history count in byte 5, and type 2 adds the future count in
            // byte 6. Any other type sends an object with default counts as `Notify` 0x3203.
            case 0xAC02: {
                int type = datas[4] & 0xff;
                MenstrualCycleData menstrualCycleData = new MenstrualCycleData();

                if (type == 1) {
                    int historyCycleSize = datas[5] & 0xff;// 历史数据总数
                    menstrualCycleData.setHistoryCycleSize(historyCycleSize);
                } else if (type == 2) {
                    int historyCycleSize = datas[5] & 0xff;// 历史数据总数
                    int futureCycleSize = datas[6] & 0xff;// 预测数据总数
                    menstrualCycleData.setHistoryCycleSize(historyCycleSize);
                    menstrualCycleData.setFutureCycleSize(futureCycleSize);
                }
                UteListenerManager.getInstance().onNotify(new Notify(0x3203, menstrualCycleData));
            }
            break;

            // Pushed notification settings, parsed the same way as the 0xAA01 reply but sent as
            // `Notify` 0x029A instead of releasing a waiter.
            case 0xAC03: {
                List<MenstrualNotify> ability = parseNotifyList(5, 1, 1, datas);
                LogUtils.i("MENSTRUAL_NOTIFY_ABILITY=" + new ClockFormatter().format(ability));
                UteListenerManager.getInstance().onNotify(new Notify(0x029A, ability));
            }
            break;
            // Pushed cycle data, chunked like 0xAA02 but collected in `notifyCycleBuffer` and sent
            // as `Notify` 0x029B on 0xFD.
            case 0xAC04: {
                MenstrualCycleData menstrualCycleData = new MenstrualCycleData();

                int status = datas[4] & 0xFF;
                if (status == 0xFD) {
                    menstrualCycleData = parseMenstrualCycleData(notifyCycleBuffer);
                    LogUtils.i("notifyMenstrualCycleData=" + new ClockFormatter().format(menstrualCycleData));
                    UteListenerManager.getInstance().onNotify(new Notify(0x029B, menstrualCycleData));
                    break;
                }

                byte[] curData = new byte[datas.length - 5];
                System.arraycopy(datas, 5, curData, 0, curData.length);
                if (status == 0x00) {
                    notifyCycleBuffer = curData;
                } else {
                    notifyCycleBuffer = ByteDataUtil.getInstance().copyTwoArrays(notifyCycleBuffer, curData);
                }

            }
            break;
            // Pushed blood list, chunked into `notifyBloodBuffer` and sent as `Notify` 0x029C when
            // the 0xFD chunk arrives.
            case 0xAC05: {
                List<MenstrualBloodBean> bloodBeanList = new ArrayList();

                int status = datas[4] & 0xFF;
                if (status == 0xFD) {
                    bloodBeanList = parseMenstrualBloodBeanList(notifyBloodBuffer);
                    LogUtils.i("notifyMenstrualBloodBeanList=" + new ClockFormatter().format(bloodBeanList));
                    UteListenerManager.getInstance().onNotify(new Notify(0x029C, bloodBeanList));
                    break;
                }

                byte[] curData = new byte[datas.length - 5];
                System.arraycopy(datas, 5, curData, 0, curData.length);
                if (status == 0x00) {
                    notifyBloodBuffer = curData;
                } else {
                    notifyBloodBuffer = ByteDataUtil.getInstance().copyTwoArrays(notifyBloodBuffer, curData);
                }

            }
            break;
        }
    }

    /**
     * Skips two leading bytes, then reads an 8-byte header: history count, future count, a
     * big-endian 4-byte modify time, manual menstrual days and manual cycle days. 18-byte records
     * follow. The record count is (length − 10) / 18, because 10 is the 2 skipped bytes plus the
     * header; 46 bytes give 2 records. Extra trailing bytes are dropped by the integer division.
     * Input shorter than 10 bytes fails with an index error.
     */
    public final MenstrualCycleData parseMenstrualCycleData(byte[] datas) {
        byte[] buffer = new byte[datas.length - 2];
        System.arraycopy(datas, 2, buffer, 0, buffer.length);


        MenstrualCycleData menstrualCycleData = new MenstrualCycleData();

        int historyCycleSize = buffer[0] & 0xFF;
        int futureCycleSize = buffer[1] & 0xFF;
        int modifyTime = (buffer[2] & 0xFF) << 24 |
                (buffer[3] & 0xFF) << 16 |
                (buffer[4] & 0xFF) << 8 |
                (buffer[5] & 0xFF);

        int manualMenstrualDays = buffer[6] & 0xFF;

        int manualCycleDays = buffer[7] & 0xFF;

        List<MenstrualCycleData.MenstrualData> menstrualDataList = new ArrayList<>();

        // 每条记录 18 字节，从第 8 字节开始
        int size = (datas.length - 10) / 18;
        // Record j starts at buffer offset 8 + 18j; with j = 1 its fields sit at offsets 26–43.
        for (int j = 0; j < size; j++) {
            MenstrualCycleData.MenstrualData menstrualData = new MenstrualCycleData.MenstrualData();
            // byte[] 4 大端序转换（高位在前）
            int menstrualStartTime = (buffer[8 + j * 18] & 0xFF) << 24 |
                    (buffer[9 + j * 18] & 0xFF) << 16 |
                    (buffer[10 + j * 18] & 0xFF) << 8 |
                    (buffer[11 + j * 18] & 0xFF);
            // byte[] 4 大端序转换（高位在前）
            int menstrualEndTime = (buffer[12 + j * 18] & 0xFF) << 24 |
                    (buffer[13 + j * 18] & 0xFF) << 16 |
                    (buffer[14 + j * 18] & 0xFF) << 8 |
                    (buffer[15 + j * 18] & 0xFF);
            // byte[] 4 大端序转换（高位在前）
            int easyToPregnantStartTime = (buffer[16 + j * 18] & 0xFF) << 24 |
                    (buffer[17 + j * 18] & 0xFF) << 16 |
                    (buffer[18 + j * 18] & 0xFF) << 8 |
                    (buffer[19 + j * 18] & 0xFF);
            // byte[] 4 大端序转换（高位在前）
            int easyToPregnantEndTime = (buffer[20 + j * 18] & 0xFF) << 24 |
                    (buffer[21 + j * 18] & 0xFF) << 16 |
                    (buffer[22 + j * 18] & 0xFF) << 8 |
                    (buffer[23 + j * 18] & 0xFF);

            // 17th byte of the record; the 18th byte is the manual flag.
            int cycleDays = buffer[24 + j * 18] & 0xFF;

            // Only the exact value 1 counts as manual; any other byte reads as false.
            int isManual = buffer[25 + j * 18] & 0xFF;


            menstrualData.setMenstrualStartTime(menstrualStartTime);
            menstrualData.setMenstrualEndTime(menstrualEndTime);
            menstrualData.setEasyToPregnantStartTime(easyToPregnantStartTime);
            menstrualData.setEasyToPregnantEndTime(easyToPregnantEndTime);
            menstrualData.setCycleDays(cycleDays);
            menstrualData.setIsManual(isManual == 1 ? true : false);


            menstrualDataList.add(menstrualData);
        }

        menstrualCycleData.setHistoryCycleSize(historyCycleSize);
        menstrualCycleData.setFutureCycleSize(futureCycleSize);
        menstrualCycleData.setModifyTime(modifyTime);
        menstrualCycleData.setManualMenstrualDays(manualMenstrualDays);
        menstrualCycleData.setManualCycleDays(manualCycleDays);
        menstrualCycleData.setMenstrualDataList(menstrualDataList);
        return menstrualCycleData;
    }

    /**
     * 查询经期数据
     **/
    public Response queryMenstrualCycleData() {
        // The buffer and result are reset before sending, so chunks from an earlier query are not
        // appended to this one. If no reply arrives, an empty cycle-data object comes back with
        // 408.
        cycleBuffer = new byte[0];
        cycleData = new MenstrualCycleData();
        responseCode = 408;
        byte[] data = {};
        SubPackageUtil.getInstance(). enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(cycleDataLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(cycleDataLatch);
        return new Response(responseCode, cycleData);
    }

    /**
     * 查询经期通知列表
     **/
    public Response queryMenstrualNotifyList() {
        // Clears the previous list first, so a request without a reply returns an empty list
        // rather than stale entries.
        notifyAbilityList = new ArrayList();
        responseCode = 408;
        // The only request built with content here: bytes 0–1 are the module id 0x01E6, bytes 2–3
        // are 0xAA01 (the command the reply handler matches), and five zero bytes follow.
        byte[] data = {0x01, (byte) 0xE6, (byte) 0xAA, 0x01, 0, 0, 0, 0, 0};
        SubPackageUtil.getInstance(). enqueueSingle(data);

        CountDownLatchUtil.getInstance().myWait(notifyAbilityLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(notifyAbilityLatch);
        return new Response(responseCode, notifyAbilityList);
    }

    /**
     * Signalled by the end of a 0xAA03 transfer.
     */
    public List bloodListLatch = new ArrayList();
    /**
     * `bloodBuffer` collects 0xAA03 reply chunks, and `notifyBloodBuffer` collects 0xAC05 push
     * chunks.
     */
    public byte[] bloodBuffer;
    public byte[] notifyBloodBuffer;
    /**
     * Result of the last blood query, replaced when 0xAA03 finishes.
     */
    public List bloodBeanList;

    /**
     * 查询经期血量数据
     **/
    public Response queryMenstrualBloodBeanList() {
        // Resets the chunk buffer and result before sending, for the same reason as the cycle-data
        // query.
        bloodBuffer = new byte[0];
        bloodBeanList = new ArrayList();
        responseCode = 408;
        byte[] data = {};
        SubPackageUtil.getInstance(). enqueueSingle(data);

        CountDownLatchUtil.getInstance().myWait(bloodListLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bloodListLatch);
        return new Response(responseCode, bloodBeanList);
    }

    /**
     * Signalled only by a 0xAB06 reply with status 0xFD.
     */
    public List bloodWriteLatch = new ArrayList();

    /**
     * 设置通知列表
     **/
    public Response setMenstrualNotifyList(List list) {
        // For each entry, reads its ability and maps enable to 1 or 0, then appends the formatted
        // type, a literal "01" and the formatted value. The hex string is converted to bytes and
        // sent as one packet, and the call waits for the 0xAB01 acknowledgement. Each element must
        // be a `MenstrualNotify`, or the cast fails.
        responseCode = 408;

        StringBuilder setBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            MenstrualNotify menstrualNotify = ((MenstrualNotify) list.get(i));
            int notifyAbility = menstrualNotify.getNotifyAbility();
            int value = menstrualNotify.getEnable() ? 1 : 0;
            setBuilder.append(String.format("", notifyAbility));// 子协议类型
            setBuilder.append("01");// 长度
            setBuilder.append(String.format("", value));// 是否开启
        }

        byte[] mAllSendData = GBUtils.getInstance().hexStringToBytes(setBuilder.toString());
        byte[] datas = {};
        datas = ByteDataUtil.getInstance().copyTwoArrays(datas, mAllSendData);
        SubPackageUtil.getInstance(). enqueueSingle(datas);

        CountDownLatchUtil.getInstance().myWait(notifyWriteLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(notifyWriteLatch);

        return new Response(responseCode);
    }

    /**
     * 查询经期基础设置
     **/
    public Response queryMenstrualSettings(int cmd) {
        // Released by the 0xAB02 reply; only the response code is returned.
        responseCode = 408;
        byte[] data = {};
        SubPackageUtil.getInstance(). enqueueSingle(data);

        CountDownLatchUtil.getInstance().myWait(settingsLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(settingsLatch);

        return new Response(responseCode);
    }

    /**
     * The first two bytes are a big-endian total length, followed by 5-byte records: a 4-byte
     * timestamp and a 1-byte blood value. Taking the minimum of the declared length and the actual
     * payload stops reads past the array. For example, 00 0F with 10 payload bytes gives min(15,
     * 10) / 5 = 2 records. Null input or fewer than 2 bytes gives an empty list.
     */
    public final List parseMenstrualBloodBeanList(byte[] datas) {
        if (datas == null || datas.length < 2) {
            return new ArrayList();
        }
        byte[] buffer = new byte[datas.length - 2];
        System.arraycopy(datas, 2, buffer, 0, buffer.length);

        List<MenstrualBloodBean> bloodBeanList = new ArrayList();
        int totalLen = (datas[0] & 0xFF) << 8;
        totalLen |= datas[1] & 0xFF;
        int size = Math.min(totalLen, buffer.length) / 5;
        for (int j = 0; j < size; j++) {
            MenstrualBloodBean menstrualBloodBean = new MenstrualBloodBean();

            // byte[] 4 大端序转换（高位在前）
            int timestamp = (buffer[0 + j * 5] & 0xFF) << 24 |
                    (buffer[1 + j * 5] & 0xFF) << 16 |
                    (buffer[2 + j * 5] & 0xFF) << 8 |
                    (buffer[3 + j * 5] & 0xFF);
            int blood = buffer[4 + j * 5] & 0xFF;

            menstrualBloodBean.setTimestamp(timestamp);
            menstrualBloodBean.setBlood(blood);

            bloodBeanList.add(menstrualBloodBean);
        }
        return bloodBeanList;
    }

    /**
     * Runs a dedicated background looper. The handler acts only on `initialFlag` messages: while
     * the busy gate reports busy, it reposts a copy (keeping `arg1`) 20 ms later, so it polls
     * until the gate is free. A message that finds the gate free is dropped without further
     * action.
     */
    public final void initHandler() {
        HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == initialFlag) {

                    if (DeviceBusyGate.getInstance().isBusy()) {
                        LogUtils.i("");
                        Message message = new Message();
                        message.what = initialFlag;
                        message.arg1 = msg.arg1;
                        getHandler(MenstrualManager.this).sendMessageDelayed(message, 20);
                    }
                }
            }
        };
    }

    /**
     * Static accessor the anonymous handler uses to reach its own manager's handler when
     * reposting.
     */
    public static Handler getHandler(MenstrualManager menstrualManager) {
        return menstrualManager.handler;
    }

    /**
     * Collects the header fields and then each record's six fields in the same order
     * `parseMenstrualCycleData` reads them, appends each formatted value to one hex string and
     * converts it to bytes. A null or empty record list yields only the header part. A null
     * argument fails on the first getter.
     */
    public byte[] buildCycleDataHex(MenstrualCycleData menstrualCycleData) {
        // 增加数据组成
        int historyCycleSize = menstrualCycleData.getHistoryCycleSize();
        int futureCycleSize = menstrualCycleData.getFutureCycleSize();
        List<MenstrualCycleData.MenstrualData> menstrualDataList = menstrualCycleData.getMenstrualDataList();
        int modifyTime = menstrualCycleData.getModifyTime();
        int manualMenstrualDays = menstrualCycleData.getManualMenstrualDays();
        int manualCycleDays = menstrualCycleData.getManualCycleDays();

        StringBuilder builder = new StringBuilder();
        builder.append(String.format("", historyCycleSize));
        builder.append(String.format("", futureCycleSize));
        builder.append(String.format("", modifyTime));
        builder.append(String.format("", manualMenstrualDays));
        builder.append(String.format("", manualCycleDays));
        if (menstrualDataList != null && menstrualDataList.size() > 0) {
            for (int j = 0; j < menstrualDataList.size(); j++) {
                MenstrualCycleData.MenstrualData menstrualData = menstrualDataList.get(j);
                int menstrualStartTime = menstrualData.getMenstrualStartTime();
                int menstrualEndTime = menstrualData.getMenstrualEndTime();
                int easyToPregnantStartTime = menstrualData.getEasyToPregnantStartTime();
                int easyToPregnantEndTime = menstrualData.getEasyToPregnantEndTime();
                int cycleDays = menstrualData.getCycleDays();
                int isManual = menstrualData.getIsManual() ? 1 : 0;

                builder.append(String.format("", menstrualStartTime));
                builder.append(String.format("", menstrualEndTime));
                builder.append(String.format("", easyToPregnantStartTime));
                builder.append(String.format("", easyToPregnantEndTime));
                builder.append(String.format("", cycleDays));
                builder.append(String.format("", isManual));
            }
        }
        LogUtils.i("setMenstrualCycleData =" + builder);
        return GBUtils.getInstance().hexStringToBytes(builder.toString());
    }

    /**
     * An empty list returns null, which the caller turns into 701. Otherwise it writes a length
     * prefix of 5 bytes per bean (3 beans give 15), matching the 5-byte records the parser divides
     * by. Then it appends each bean's timestamp and blood value.
     */
    public final byte[] buildBloodBeanHex(List list) {
        if (list.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();

        int totalLen = 5 * list.size();
        builder.append(String.format("", totalLen));
        for (int num = 0; num < list.size(); num++) {
            int timestamp = ((MenstrualBloodBean) list.get(num)).getTimestamp();
            int blood = ((MenstrualBloodBean) list.get(num)).getBlood();
            builder.append(String.format("", timestamp));
            builder.append(String.format("", blood));
        }
        return GBUtils.getInstance().hexStringToBytes(builder.toString());
    }
}
