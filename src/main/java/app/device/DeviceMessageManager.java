/*
 * Exchanges notification, reply and voice data with a connected wearable. Outgoing requests build
 * a byte payload, hand it to SubPackageUtil, then block the caller on a per-request latch list
 * until the matching device frame arrives. Incoming frames reach onSendComplete,
 * onSupportTypesReceived, onConventionData and handleReply. These read a 16-bit type from bytes
 * 2-3, rebuild multi-packet payloads in shared buffers, set responseStatus and signal the matching
 * latch or forward a Notify to UteListenerManager. Each request resets responseStatus to 408
 * first, so it returns 408 unless a reply handler stored 100000 during its wait.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.ble.DeviceBusyGate;
import app.json.ClockFormatter;
import app.json.GsonHolder;
import app.sdk.facade.PacketParser;
import app.util.EmojiUtils;
import app.util.SubPackageUtil;

import com.yc.nadalsdk.bean.AppQuickReplyInfo;
import com.yc.nadalsdk.bean.Convention;
import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.MessageInfo;
import com.yc.nadalsdk.bean.NotificationConfig;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.ReplyDeviceContentInfo;
import com.yc.nadalsdk.bean.ReplyDeviceContentStatus;
import com.yc.nadalsdk.bean.ReplyDeviceVoiceInfo;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.SupportMessageType;
import com.yc.nadalsdk.ble.open.DeviceModeJX;
import com.yc.nadalsdk.listener.AppQuickReplySyncListener;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;
import com.yc.nadalsdk.utils.open.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 消息管理
 *
 */
public class DeviceMessageManager {
    /**
     * Filled by onSupportTypesReceived with the codes 1 and/or 2 from analyseSupportMessageTypes,
     * and returned by queryMessageTypes.
     */
    public List supportMessageTypes;
    //---------------------消息配置--------------------------------
    public List messageConventions;// 支持消息类型-配置项
    /**
     * Package type that sendMessage passes to sendData; configCmd (434) is the one used by
     * setNotificationConfig, sendContent and sendQuickReplies.
     */
    public final int messageCmd = 432;//消息-命令
    public final int cmdUnused = 433;//未使用的，保留
    public final int configCmd = 434;//消息-配置
    public final int cmdReserved = 435;//保留
    /**
     * sendData overwrites these two with the command pair of the latest send; the defaults equal
     * sendMessage's pair (432, 0xABAB).
     */
    public int sendCommand = messageCmd;
    public int sendSubCommand = 0xABAB;
    /**
     * Shared result code: 408 until a reply handler sets 100000, so it only reflects the most
     * recent exchange.
     */
    public int responseStatus = 408;
    /**
     * Reassembly buffer for 0xAAAA convention frames; requestConventions empties it and
     * onConventionData replaces or extends it.
     */
    public byte[] conventionData = new byte[0];


    /**
     * Each latch list is the key given to CountDownLatchUtil: a request waits on it and the reply
     * handler for one frame type signals the same list, e.g. contentLatch pairs sendContent with
     * reply 0xAB07 and statusLatch pairs sendContentStatus with 0xAB08.
     */
    public final List contentLatch = new ArrayList<>();
    public final List statusLatch = new ArrayList<>();
    /**
     * Last voice reply built from opusData when a 0xAC03 sequence ends.
     */
    public ReplyDeviceVoiceInfo voiceInfo;
    /**
     * Collects 0xAC03 payloads; parseVoiceInfo later reads its first four bytes as a length.
     */
    public byte[] opusData = new byte[0];
    /**
     * Used by both 0xAC05 and 0xAC06 frames, so one sequence has to end before a sequence of the
     * other type starts.
     */
    public byte[] contentData = new byte[0];// 多包的message合并
    /**
     * Signalled by reply 0xAB09, which answers setFeatureEnabled.
     */
    public final List toggleLatch = new ArrayList<>();
    /**
     * Signalled when a 0xAB0A acknowledgement carries status 0; sendQuickReplies waits on it.
     */
    public List quickReplyLatch = new ArrayList<>();

    /**
     * Set by sendQuickReplies; gets state 1 at start, state 2 on a device failure frame, and
     * percentages from addProgress.
     */
    public AppQuickReplySyncListener quickReplyListener;
    /**
     * buildQuickReplyData sets this to the payload's byte count, which addProgress uses as the
     * denominator; 100 only when the built array is empty.
     */
    public int quickReplyChunkSize = 100;// 消息-快捷回复数据
    /**
     * Running total, 239 per acknowledged quick-reply packet; sendQuickReplies resets it to 0.
     */
    public int progress = 0;
    /**
     * Collects 0xAC04 payloads; unlike opusData it has no length header and goes whole to
     * toVoiceInfo.
     */
    public byte[] realOpusData = new byte[0];

    /**
     * Created lazily by getInstance.
     */
    public static DeviceMessageManager instance;
    public final int version = 1;

    public byte[] pendingData = null;
    /**
     * sendData clears isSending and sets sendState to 0 before each hand-off to SubPackageUtil.
     */
    public boolean isSending = false;
    public int sendState = 0;
    /**
     * Signalled by onSendComplete on a 0xABAB/0xFD frame; sendMessage waits on it.
     */
    public List sendLatch = new ArrayList();

    /**
     * Pairings: conventionLatch by onConventionData, notificationConfigLatch by 0xABAB/0xFD in
     * handleReply, supportTypeLatch by onSupportTypesReceived, requestLatch by 0xAB05, switchLatch
     * by 0xAB01, queryLatch by 0xAA01.
     */
    public List conventionLatch = new ArrayList();
    public List notificationConfigLatch = new ArrayList();
    public List supportTypeLatch = new ArrayList();
    public List requestLatch = new ArrayList();
    public List switchLatch = new ArrayList();
    public final List queryLatch = new ArrayList<>();
    /**
     * Cleared by queryFlag before each query and set from byte 5 of an 0xAA01 reply.
     */
    public boolean queryResult = false;
    /**
     * Bound to the looper of the background thread started in initHandler.
     */
    public Handler handler;

    /**
     * Synchronized so concurrent first calls share a single instance.
     */
    public static synchronized DeviceMessageManager getInstance() {
        if (instance == null) {
            instance = new DeviceMessageManager();
        }
        return instance;
    }

    /**
     * Lets the anonymous handler subclass reach the outer instance's handler field.
     */
    public static Handler getHandler(DeviceMessageManager instance) {
        return instance.handler;
    }

    /**
     * Each construction starts its own HandlerThread through initHandler.
     */
    public DeviceMessageManager() {
        this.initHandler();
    }

    public final void initHandler() {
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        HandlerThread thread = new HandlerThread("HandlerThread");
        thread.start();
        this.handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // While DeviceBusyGate reports busy, a what == 1 message is posted again with the
                // same arg1 after 20 ms, repeating until the gate frees; any other message is
                // dropped. A fresh Message is built because the Looper recycles the delivered one
                // once handleMessage returns.
                if (msg.what == 1 && DeviceBusyGate.getInstance().isBusy()) {
                    LogUtils.i("");
                    Message msg1 = new Message();
                    msg1.what = 1;
                    msg1.arg1 = msg.arg1;
                    DeviceMessageManager.getHandler(DeviceMessageManager.this).sendMessageDelayed(msg1, 20);
                }
            }
        };
    }

    /**
     * Needs at least 6 bytes: type 0xABAB at bytes 2-3, 0xFD at byte 4 and a value at byte 5 that
     * is only logged. Only that frame completes sendMessage.
     */
    public void onSendComplete(byte[] value) {
        if (value == null || value.length < 6) {
            return;
        }
        // The mask undoes sign extension: byte 0xAB is -85, -85 << 8 is 0xFFFFAB00, and & 0xFF00
        // leaves 0xAB00; OR with 0xAB gives 0xABAB.
        int cmd = ((value[2] << 8) & 0xFF00) | (value[3] & 0xFF);
        int subCmd = value[4] & 0xff;
        if (cmd != 0xABAB) return;
        if (subCmd == 0xfd) {
            LogUtils.i("SendMessage 完成 bleCrc =" + (value[5] & 0xff));
            responseStatus = 100000;
            CountDownLatchUtil.getInstance().mySignal(sendLatch);
        }
    }

    /**
     * Accepts only frames typed 0xAAAA and parses the whole frame with command 0x04, sub-command
     * 0x02 and package 1.
     */
    public void onSupportTypesReceived(byte[] value) {
        if (value == null || value.length < 4) {
            return;
        }
        int type = ((value[2] << 8) & 0xFF00) | (value[3] & 0xFF);
        if (type != 0xAAAA) {
            return;
        }
        responseStatus = 100000;
        supportMessageTypes = analyseSupportMessageTypes(0x04, 0x02, 1, value);
        CountDownLatchUtil.getInstance().mySignal(supportTypeLatch);
    }

    /**
     * Sends an empty single packet and blocks until an 0xAA01 reply; without one the result is 408
     * with queryResult false.
     */
    public Response queryFlag() {
        responseStatus = 408;
        queryResult = false;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(queryLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(queryLatch);
        return new Response(responseStatus, queryResult);
    }

    /**
     * Expects the rebuilt buffer to hold a big-endian message id in bytes 2-5 and Unicode text
     * from byte 6, so it needs more than 6 bytes. Bytes 00 00 01 02 give id 258. Notify 653 fires
     * only for non-empty decoded text.
     */
    public final void notifyUnicodeContent(byte[] data) {
        if (data.length > 6) {
            int id = (data[2] & 0xFF) << 24 | (data[3] & 0xFF) << 16 | (data[4] & 0xFF) << 8 | (data[5] & 0xFF);
            byte[] dataCopy = new byte[data.length - 6];
            System.arraycopy(data, 6, dataCopy, 0, dataCopy.length);
            ReplyDeviceContentInfo content = new ReplyDeviceContentInfo();
            content.setMessageId(id);
            String resultStr = GBUtils.getInstance().unicode2String(dataCopy);
            content.setContent(resultStr);
            if (!TextUtils.isEmpty(content.getContent())) {
                Notify notify = new Notify(653, content);
                UteListenerManager.getInstance().onNotify(notify);
            }
        }
    }

    /**
     * Same layout as notifyUnicodeContent, but the text is turned into a hex string and filtered
     * by EmojiUtils.extractEmojis; Notify 654 fires only when that result is non-empty.
     */
    public final void notifyHexContent(byte[] data) {
        if (data.length > 6) {
            int id = (data[2] & 0xFF) << 24 | (data[3] & 0xFF) << 16 | (data[4] & 0xFF) << 8 | (data[5] & 0xFF);
            byte[] dataCopy = new byte[data.length - 6];
            System.arraycopy(data, 6, dataCopy, 0, dataCopy.length);
            ReplyDeviceContentInfo content = new ReplyDeviceContentInfo();
            content.setMessageId(id);
            String resultStr = GBUtils.getInstance().bytes2HexString(dataCopy);
            String emoji = EmojiUtils.extractEmojis(resultStr);
            content.setContent(emoji);
            if (!TextUtils.isEmpty(content.getContent())) {
                Notify notify = new Notify(654, content);
                UteListenerManager.getInstance().onNotify(notify);
            }
        }
    }

    /**
     * Dispatches one device frame by its 16-bit type. Acknowledgement types set responseStatus and
     * signal a latch, 0xAB0A drives quick-reply progress, and 0xAC03-0xAC06 rebuild multi-packet
     * voice or text data. 0xAC02 forwards a status, and unknown types are ignored.
     */
    public void handleReply(byte[] value) {
        if (value == null || value.length < 4) {
            return;
        }
        int type = ((value[2] << 8) & 0xFF00) | (value[3] & 0xFF);
        switch (type) {
            case 0xAA01:
                if (value.length < 6) {
                    break;
                }
                // True only when byte 5 is exactly 1; any other value reads as false.
                queryResult = (value[5] & 0xff) == 1;
                responseStatus = 100000;
                CountDownLatchUtil.getInstance().mySignal(queryLatch);
                break;
            case 0xABAB:
                if (value.length < 6) {
                    break;
                }
                // Only sub-value 0xFD at byte 4 finishes setNotificationConfig; other 0xABAB
                // frames are ignored here.
                if ((value[4] & 0xff) == 0xfd) {
                    LogUtils.i("setNotificationConfig 完成 bleCrc =" + (value[5] & 0xff));
                    responseStatus = 100000;
                    CountDownLatchUtil.getInstance().mySignal(notificationConfigLatch);
                }
                break;
            case 0xAB05:
                responseStatus = 100000;
                CountDownLatchUtil.getInstance().mySignal(requestLatch);

                break;
            case 0xAB01:
                responseStatus = 100000;
                CountDownLatchUtil.getInstance().mySignal(switchLatch);
                break;
            case 0xAB02:
                responseStatus = 100000;
                CountDownLatchUtil.getInstance().mySignal();
                break;
            case 0xAB07:
                responseStatus = 100000;
                CountDownLatchUtil.getInstance().mySignal(contentLatch);
                break;
            case 0xAB08:
                responseStatus = 100000;
                CountDownLatchUtil.getInstance().mySignal(statusLatch);
                break;
            case 0xAB09:
                responseStatus = 100000;
                CountDownLatchUtil.getInstance().mySignal(toggleLatch);
                break;
            case 0xAB0A:
                if (value.length < 5) {
                    break;
                }
                // Byte 4 is the packet status: 0xFD reports state 2 and leaves before progress is
                // counted; 0 releases sendQuickReplies. Every status except 0xFD, including 0,
                // then adds 239 to progress.
                int packgeStatus = (value[4] & 0xff);
                if (packgeStatus == 0xfd) {
                    if (value.length > 5) {
                        LogUtils.i("" + (value[5] & 0xff));
                    }
                    int state = 2;//同步失败
                    //回调同步结果
                    if (quickReplyListener != null) {
                        quickReplyListener.onAppQuickReplySyncState(state);
                    }
                    break;
                } else if (packgeStatus == 0) {
                    responseStatus = 100000;
                    CountDownLatchUtil.getInstance().mySignal(quickReplyLatch);
                }
                // With quickReplyChunkSize 500, the first ack reports 239*100/500 = 47, the second
                // 95, and the third 143, which is capped at 100.
                addProgress(239);
                break;
            // GPT语音
            case 0xAC03:
                if (value.length < 6) {
                    break;
                }
                // Bytes 4-5 form a 16-bit sequence marker: 0 starts a new buffer from byte 6
                // onward, 0xFDFD ends it, and any other value appends.
                int subType = ((value[4] << 8) & 0xFF00) | (value[5] & 0xFF);
                switch (subType) {
                    case 0xFDFD:
                        int flag = value.length > 6 ? value[6] : 0;
                        LogUtils.i("mGptVoiceOpusData =" + GBUtils.getInstance().bytes2HexString(opusData));
                        // parseVoiceInfo splits the four-byte length header from the Opus bytes
                        // before Notify 652 is published.
                        voiceInfo = parseVoiceInfo(opusData);
                        Notify notify = new Notify(652, voiceInfo);
                        UteListenerManager.getInstance().onNotify(notify);
                        break;
                    default:
                        byte[] mGptVoiceOpusDataT = new byte[value.length - 6];
                        System.arraycopy(value, 6, mGptVoiceOpusDataT, 0, mGptVoiceOpusDataT.length);
                        if (subType == 0) {
                            opusData = mGptVoiceOpusDataT;
                        } else {
                            opusData = ByteDataUtil.getInstance().copyTwoArrays(opusData, mGptVoiceOpusDataT);
                        }
                        break;
                }
                break;
            case 0xAC04:
                if (value.length < 6) {
                    break;
                }
                // Same framing as 0xAC03 but into realOpusData, whose length comes from the array
                // size in toVoiceInfo instead of a header.
                subType = ((value[4] << 8) & 0xFF00) | (value[5] & 0xFF);
                switch (subType) {
                    case 0xFDFD:
                        LogUtils.i("mRealOpusData =" + GBUtils.getInstance().bytes2HexString(realOpusData));
                        ReplyDeviceVoiceInfo mVoiceInfo = toVoiceInfo(realOpusData);
                        Notify notify = new Notify(652, mVoiceInfo);
                        UteListenerManager.getInstance().onNotify(notify);
                        break;
                    default:
                        byte[] mRealOpusDataT = Arrays.copyOfRange(value, 6, value.length);
                        if (subType == 0) {
                            realOpusData = mRealOpusDataT;
                        } else {
                            realOpusData = ByteDataUtil.getInstance().copyTwoArrays(realOpusData, mRealOpusDataT);
                        }
                        break;
                }
                break;
            case 0xAC05:
                if (value.length < 5) {
                    break;
                }
                // Byte 4 is a one-byte marker and the payload starts at byte 5: a frame 00 00 AC
                // 05 00 41 starts contentData as 41, a later marker 1 appends, and 0xFD decodes
                // and publishes.
                int contentType = value[4] & 0xff;
                if (contentType == 0xfd) {
                    // 收到数据结束的命令后，调用回调函数
                    notifyUnicodeContent(contentData);// 调用回调函数
                } else {
                    //更新数据
                    byte[] contentDataT = new byte[value.length - 5];
                    System.arraycopy(value, 5, contentDataT, 0, contentDataT.length);
                    if (contentType == 0) {
                        contentData = contentDataT;
                    } else {
                        contentData = ByteDataUtil.getInstance().copyTwoArrays(contentData, contentDataT);
                    }
                }
                break;
            case 0xAC06:
                if (value.length < 5) {
                    break;
                }
                // Same sequence rules as 0xAC05 into the same contentData, but the end frame
                // publishes through the hex and emoji path.
                contentType = (value[4] & 0xff);
                if (contentType == 0xfd) {
                    // 收到数据结束的命令后，调用回调函数
                    notifyHexContent(contentData);// 调用回调函数
                } else {
                    //更新数据
                    byte[] contentDataT = new byte[value.length - 5];
                    System.arraycopy(value, 5, contentDataT, 0, contentDataT.length);
                    if (contentType == 0) {
                        contentData = contentDataT;
                    } else {
                        contentData = ByteDataUtil.getInstance().copyTwoArrays(contentData, contentDataT);
                    }
                }
                break;
            case 0xAC02:
                if (value.length < 6) {
                    break;
                }
                // Byte 5 becomes the status of Notify 651; no latch is signalled.
                ReplyDeviceContentStatus status = new ReplyDeviceContentStatus(value[5] & 0xff);
                Notify notify = new Notify(651, status);
                UteListenerManager.getInstance().onNotify(notify);
                break;
        }
    }

    /**
     * Reads bytes 0-3 as a big-endian length and keeps the rest as Opus data; with 4 bytes or
     * fewer the info is returned empty. Bytes 00 00 00 10 AA BB give length 16 and data AA BB.
     */
    public final ReplyDeviceVoiceInfo parseVoiceInfo(byte[] data) {
        ReplyDeviceVoiceInfo voiceInfo = new ReplyDeviceVoiceInfo();
        if (data != null && data.length > 4) {
            // 提取前四个字节作为一个int值
            int length = (data[0] & 0xFF) << 24 |
                    (data[1] & 0xFF) << 16 |
                    (data[2] & 0xFF) << 8 |
                    (data[3] & 0xFF);
            // 复制剩余的字节到新数组
            byte[] remainingData = new byte[data.length - 4];
            System.arraycopy(data, 4, remainingData, 0, remainingData.length);
            voiceInfo.setDataLength(length);
            voiceInfo.setVoiceOpusData(remainingData);
        }
        return voiceInfo;
    }

    /**
     * Sends an empty single packet and waits for the 0xAB05 reply.
     */
    public Response requestStatus(int contentId) {
        responseStatus = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(requestLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(requestLatch);
        return new Response(responseStatus);
    }

    /**
     * Builds two 4-byte groups, AB 01 01 <incoming> and AB 02 01 <notification>, each flag 1 or 0;
     * both disabled gives AB 01 01 00 AB 02 01 00.
     */
    public Response setNotificationConfig(NotificationConfig config) {
        responseStatus = 408;
        boolean notificationEnable = config.getNotificationEnable();
        boolean incomingEnable = config.getIncomingEnable();
        byte[] data = new byte[8];
        data[0] = (byte) 0xAB;
        data[1] = 0x01;
        data[2] = 0x01;
        if (incomingEnable)
            data[3] = 0x01;
        else
            data[3] = 0x00;
        data[4] = (byte) 0xAB;
        data[5] = 0x02;
        data[6] = 0x01;
        if (notificationEnable)
            data[7] = 0x01;
        else
            data[7] = 0x00;
        // Sent through sendData with package 434 and sub-command 0xABAB; handleReply's 0xABAB/0xFD
        // case releases the wait.
        sendData(data, configCmd, 0xABAB);
        CountDownLatchUtil.getInstance().myWait(notificationConfigLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(notificationConfigLatch);
        return new Response(responseStatus);
    }

    /**
     * Sends an empty single packet and waits for the 0xAB08 reply.
     */
    public Response sendContentStatus(ReplyDeviceContentStatus status) {
        responseStatus = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(statusLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(statusLatch);
        return new Response(responseStatus);
    }

    /**
     * @param infoList 同步手机快捷回复数据
     * @param listener 快捷回复状态监听
     */
    public Response sendQuickReplies(List<AppQuickReplyInfo> infoList, AppQuickReplySyncListener listener) {
        // Stored before the empty check so handleReply and addProgress report to this listener for
        // this sync.
        this.quickReplyListener = listener;
        responseStatus = 408;
        byte[] quickReplyData = buildQuickReplyData(infoList);
        // A null or empty list, or one whose build gives no bytes, returns 701 without sending or
        // notifying.
        if (quickReplyData.length == 0) {
            return new Response(701);
        }

        if (quickReplyListener != null)
            quickReplyListener.onAppQuickReplySyncState(0x01);

        // Reset so addProgress percentages count from zero for this payload.
        progress = 0;
        // SubPackageUtil splits the payload under command 434 and sub-command 0xAB0A; the device
        // acknowledges each packet with an 0xAB0A frame.
        SubPackageUtil.getInstance().sendSubPackaged(configCmd, 0xAB0A, quickReplyData);
        CountDownLatchUtil.getInstance().myWait(quickReplyLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(quickReplyLatch);
        return new Response(responseStatus);
    }

    /**
     * Bytes 2-3 (AB 09) match the reply type that signals toggleLatch; byte 4 is 1 and byte 5
     * carries the flag.
     */
    public Response setFeatureEnabled(boolean enable) {
        responseStatus = 408;
        byte[] data = new byte[6];
        // 启用功能
        data[0] = (byte) 0x01;
        data[1] = (byte) 0xB2;
        data[2] = (byte) 0xAB;
        data[3] = 0x09;
        data[4] = (byte) 0x01;
        if (enable)
            data[5] = (byte) 0x01;
        else
            data[5] = (byte) 0x00;
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(toggleLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(toggleLatch);
        return new Response(responseStatus);
    }

    /**
     * Maps parsed packets to support codes: flag 0xAB02 with value 1 adds 1, flag 0xAA01 with
     * value 1 adds 2. Other flags or values add nothing, so the list may be empty.
     */
    public final List analyseSupportMessageTypes(int commandId, int subCommandId, int currentPackage, byte[] tempData) {
        List<DevicePacketDataInfo> list = PacketParser.getInstance().parsePackets(commandId, subCommandId, currentPackage, tempData);
        List mList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            int flag = list.get(i).getFlag();
            int value = list.get(i).getPacketValue();

            switch (flag) {
                case 0xAB02:
                    if (value == 1) {
                        mList.add(1);
                    }
                    break;
                case 0xaa01:
                    if (value == 1) {
                        mList.add(2);
                    }
                    break;
            }
        }


        LogUtils.i("analySupportMessageType mList =" + new ClockFormatter().toJson(mList));

        return mList;
    }

    /**
     * Returns text conventions that share maxLength and encodeList: textType 1 gives types 4, 1,
     * 3; textType 2 gives 2, 7, 1; textType 3 gives 2, 7, 3, 1; any other value gives an empty
     * list.
     */
    public final List buildTextConventions(int textType, int maxLength, List encodeList) {
        List list = new ArrayList();
        switch (textType) {
            case 1:
                Convention.TextConvention textConvention = new Convention.TextConvention();
                textConvention.setTextType(4);
                textConvention.setMaxLength(maxLength);
                textConvention.setTextEncodeList(encodeList);
                list.add(textConvention);

                Convention.TextConvention textConvention1 = new Convention.TextConvention();
                textConvention1.setTextType(1);
                textConvention1.setMaxLength(maxLength);
                textConvention1.setTextEncodeList(encodeList);
                list.add(textConvention1);

                Convention.TextConvention textConvention2 = new Convention.TextConvention();
                textConvention2.setTextType(3);
                textConvention2.setMaxLength(maxLength);
                textConvention2.setTextEncodeList(encodeList);
                list.add(textConvention2);
                break;
            case 2:
                Convention.TextConvention textConvention4 = new Convention.TextConvention();
                textConvention4.setTextType(2);
                textConvention4.setMaxLength(maxLength);
                textConvention4.setTextEncodeList(encodeList);
                list.add(textConvention4);

                Convention.TextConvention textConvention5 = new Convention.TextConvention();
                textConvention5.setTextType(7);
                textConvention5.setMaxLength(maxLength);
                textConvention5.setTextEncodeList(encodeList);
                list.add(textConvention5);

                Convention.TextConvention textConvention6 = new Convention.TextConvention();
                textConvention6.setTextType(1);
                textConvention6.setMaxLength(maxLength);
                textConvention6.setTextEncodeList(encodeList);
                list.add(textConvention6);
                break;
            case 3:
                Convention.TextConvention textConvention7 = new Convention.TextConvention();
                textConvention7.setTextType(2);
                textConvention7.setMaxLength(maxLength);
                textConvention7.setTextEncodeList(encodeList);
                list.add(textConvention7);

                Convention.TextConvention textConvention8 = new Convention.TextConvention();
                textConvention8.setTextType(7);
                textConvention8.setMaxLength(maxLength);
                textConvention8.setTextEncodeList(encodeList);
                list.add(textConvention8);

                Convention.TextConvention textConvention9 = new Convention.TextConvention();
                textConvention9.setTextType(3);
                textConvention9.setMaxLength(maxLength);
                textConvention9.setTextEncodeList(encodeList);
                list.add(textConvention9);

                Convention.TextConvention textConvention10 = new Convention.TextConvention();
                textConvention10.setTextType(1);
                textConvention10.setMaxLength(maxLength);
                textConvention10.setTextEncodeList(encodeList);
                list.add(textConvention10);
            // Case 3 falls through to here, which only breaks, so its four entries stay in the
            // list.
            default:
                break;
        }
        return list;
    }

    /**
     * Records the command pair in sendCommand/sendSubCommand, resets the send flags and hands the
     * whole buffer to SubPackageUtil to split; a null buffer returns without sending.
     */
    public final void sendData(byte[] allSendData, int packageType, int command) {
        if (allSendData == null) {
            return;
        }
        sendCommand = packageType;
        sendSubCommand = command;
        LogUtils.i("mAllSendData.length() =" + allSendData.length);
        sendState = 0;
        isSending = false;
        SubPackageUtil.getInstance().sendSubPackaged(sendCommand, sendSubCommand, allSendData);
    }

    /**
     * Concatenates hex-encoded fields for app name, contact, content, id, phone number, package,
     * title, type, vibration and, for some types, message id, then converts the hex text to bytes.
     * Fields that are empty or -1 are left out.
     */
    public final byte[] buildMessageData(MessageInfo info) {
        String content = "";
        // The limit counts hex characters; it rises from 488 to 864 when
        // DeviceModeJX.isHasFunction_4(131072) returns true.
        int maxLength = 488;
        if (DeviceModeJX.isHasFunction_4(131072)) {
            maxLength = 864;
        }
        String append = GBUtils.getInstance().string2unicode("...");
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(info.getAppName())) {
            String mAppName = info.getAppName();
            String toHexStr = GBUtils.getInstance().string2unicode(mAppName);
            builder.append("");
            builder.append(String.format(content, toHexStr.length() / 2));
            builder.append(toHexStr);
        }
        if (!TextUtils.isEmpty(info.getContact())) {
            String mName = info.getContact();
            String toHexStr = GBUtils.getInstance().string2unicode(mName);
            builder.append("");
            builder.append(String.format(content, toHexStr.length() / 2));
            builder.append(toHexStr);
        }
        if (!TextUtils.isEmpty(info.getContent())) {
            // 以 JSON 字符串形式转义内容，再去掉首尾引号
            String toJson = new GsonHolder().configure().create().toJson(info.getContent());
            // Gson wraps the escaped text in quotes, so a"b becomes "a\"b" and the substring
            // leaves a\"b.
            if (toJson.length() >= 3) {
                toJson = toJson.substring(1, toJson.length() - 1);
            }
            String mContent = toJson;
            String toHexStr = GBUtils.getInstance().string2unicode(mContent);
            if (toHexStr.contains("") || toHexStr.contains("")) {
                toHexStr = toHexStr.replace("", "").replace("", "");
            }
            if (toHexStr.contains("")) {
                toHexStr = toHexStr.replace("", "0022");
            }
            if (!TextUtils.isEmpty(toHexStr)) {
                // Long text is clipped to maxLength - 12 hex characters and followed by the hex
                // form of "...": 600 characters with limit 488 keep the first 476.
                if (toHexStr.length() > maxLength) {
                    toHexStr = toHexStr.substring(0, maxLength - 12) + append;
                }
                builder.append("");
                builder.append(String.format(content, toHexStr.length() / 2));
                builder.append(toHexStr);
            }
        }
        if (info.getId() != -1) {
            // Ids are reduced modulo 255, so 300 is sent as 45 and 255 as 0.
            int id = info.getId() % 255;
            builder.append("");
            builder.append(String.format(content, 0x01));
            builder.append(String.format("", id));
        }
        if (!TextUtils.isEmpty(info.getPhoneNumber())) {
            String mPhoneNumber = info.getPhoneNumber();
            String hexPhoneNumber = GBUtils.getInstance().string2unicode(mPhoneNumber);
            builder.append("");
            builder.append(String.format(content, hexPhoneNumber.length() / 2));
            builder.append(hexPhoneNumber);
        }
        if (!TextUtils.isEmpty(info.getSourcePackage())) {
            String mPackage = info.getSourcePackage();
            String hexPackageName = GBUtils.getInstance().string2unicode(mPackage);
            builder.append("");
            builder.append(String.format(content, hexPackageName.length() / 2));
            builder.append(hexPackageName);
        }
        if (!TextUtils.isEmpty(info.getTitle())) {
            String mTitle = info.getTitle();
            String hexTitle = GBUtils.getInstance().string2unicode(mTitle);
            if (!TextUtils.isEmpty(hexTitle)) {
                if (hexTitle.length() > maxLength) {
                    hexTitle = hexTitle.substring(0, maxLength - 12) + append;
                }
                builder.append("");
                builder.append(String.format(content, hexTitle.length() / 2));
                builder.append(hexTitle);
            }
        }
        if (info.getType() != -1) {
            int type = info.getType();
            builder.append("");
            builder.append(String.format(content, 0x01));
            builder.append(String.format("", type));
        }

        // 震动
        int vibration = info.getVibrate() ? 1 : 0;
        // The vibration field is written for every message, as 1 or 0.
        builder.append("");
        builder.append(String.format(content, 0x01));
        builder.append(String.format("", vibration));

        // Message id is added only when it is non-zero and the type is 7 or 52.
        if (info.getMessageId() != 0 && (info.getType() == 7 || info.getType() == 52)) {
            int messageId = info.getMessageId();
            builder.append("");
            builder.append(String.format(content, 0x04));
            builder.append(String.format("", messageId));
        }
        String resultStr = builder.toString();
        byte[] sendData = GBUtils.getInstance().hexStringToBytes(resultStr);
        return sendData;
    }

    /**
     * Encodes the reply text as Unicode hex, clipped at 512 hex characters like buildMessageData;
     * empty content adds nothing to the builder.
     */
    public final byte[] buildContentData(ReplyDeviceContentInfo info) {
        int maxLength = 512;
        String append = GBUtils.getInstance().string2unicode("...");
        StringBuilder builder = new StringBuilder();
        String content = info.getContent();
        if (!TextUtils.isEmpty(content)) {
            String toHexStr = GBUtils.getInstance().string2unicode(content);
            if (!TextUtils.isEmpty(toHexStr)) {
                if (toHexStr.length() > maxLength) {
                    toHexStr = toHexStr.substring(0, maxLength - 12) + append;
                }
                builder.append(String.format("", toHexStr.length() / 2));
                builder.append(toHexStr);
            }
        }
        String resultStr = builder.toString();
        byte[] sendData = GBUtils.getInstance().hexStringToBytes(resultStr);
        return sendData;
    }

    /**
     * Each non-empty reply is cut to its first 60 characters, hex-encoded and given its byte count
     * (hex length / 2, two hex digits per byte); empty replies are skipped. The whole body's byte
     * count is computed the same way.
     */
    public final byte[] buildQuickReplyData(List<AppQuickReplyInfo> infoList) {
        if (infoList == null || infoList.isEmpty()) {
            return new byte[0];
        }
        StringBuilder builder = new StringBuilder();
        for (AppQuickReplyInfo info : infoList) {
            String content = info.getContent();
            if (!TextUtils.isEmpty(content)) {
                int length = Math.min(content.length(), 60);
                String mContent = content.substring(0, length);
                String toHexStr = GBUtils.getInstance().string2unicode(mContent);
                builder.append(String.format("", toHexStr.length() / 2));
                builder.append(toHexStr);
            }
        }

        String resultStr = String.format("", builder.length() / 2) + builder;
        byte[] allData = GBUtils.getInstance().hexStringToBytes(resultStr);
        // Records the payload size for addProgress; 100 is kept only when the array is empty.
        quickReplyChunkSize = allData.length <= 0 ? 100 : allData.length;
        return allData;
    }

    /**
     * Sends an empty single packet, waits for onSupportTypesReceived and returns the parsed code
     * list.
     */
    public Response queryMessageTypes() {
        responseStatus = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(supportTypeLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(supportTypeLatch);
        return new Response(responseStatus, supportMessageTypes);
    }

    /**
     * Creates one Convention per message type from parseSupportType, each with the textType 1
     * conventions (4, 1, 3) built from the device's maxLength and encode list.
     */
    public final List parseConventions(int commandId, int subCmd, int currentPackage, byte[] data) {
        SupportMessageType messageType = parseSupportType(commandId, subCmd, currentPackage, data);

        List conventions = new ArrayList();
        List textEncodeList = messageType.getTextEncodeList();
        int maxLength = messageType.getMaxLength();
        List messageTypeList = messageType.getMessageTypeList();
        for (int i = 0; i < messageTypeList.size(); i++) {
            Convention convention = new Convention();
            convention.setMessageType((int) messageTypeList.get(i));
            convention.setTextConventionList(buildTextConventions(1, maxLength, textEncodeList));
            conventions.add(convention);
        }
        LogUtils.i("conventions =" + new ClockFormatter().toJson(conventions));

        return conventions;
    }

    /**
     * Frames typed 0xAAAA carry a marker at byte 4: 0 starts conventionData from byte 5, other
     * values append, and 0xFD with a sixth byte parses the buffer and releases requestConventions.
     */
    public void onConventionData(byte[] value) {
        if (value == null || value.length < 5) {
            return;
        }
        int v = ((value[2] << 8) & 0xFF00) | (value[3] & 0xFF);
        if (v != 0xAAAA) return;
        int subType = value[4] & 0xff;
        // A 5-byte 0xFD frame fails the length test and falls to the append branch, adding an
        // empty payload.
        if (value.length > 5 && subType == 0xFD) {
            int version = value[5] & 0xFF;
            LogUtils.i("mMessageConventionData =" + GBUtils.getInstance().bytes2HexString(conventionData));
            // Parses the rebuilt buffer with command 0x00, sub-command 0x02 and package 1.
            messageConventions = parseConventions(0x00, 0x02, 1, conventionData);
            responseStatus = 100000;
            CountDownLatchUtil.getInstance().mySignal(conventionLatch);
        } else {
            byte[] mMessageConventionDataT = new byte[value.length - 5];
            System.arraycopy(value, 5, mMessageConventionDataT, 0, mMessageConventionDataT.length);
            if (subType == 0) {
                conventionData = mMessageConventionDataT;
            } else {
                conventionData = ByteDataUtil.getInstance().copyTwoArrays(conventionData, mMessageConventionDataT);
            }
        }
    }

    /**
     * Uses the whole buffer as Opus data with its array length as data length; null gives an empty
     * info.
     */
    public final ReplyDeviceVoiceInfo toVoiceInfo(byte[] mRealOpusData) {
        if (mRealOpusData != null) {
            ReplyDeviceVoiceInfo mVoiceInfo = new ReplyDeviceVoiceInfo(mRealOpusData.length, mRealOpusData);
            return mVoiceInfo;
        } else {
            return new ReplyDeviceVoiceInfo();
        }
    }

    /**
     * Empties messageConventions and conventionData first so convention frames that arrive build a
     * fresh list.
     */
    public Response requestConventions() {
        messageConventions = new ArrayList();
        responseStatus = 408;
        conventionData = new byte[0];
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(conventionLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(conventionLatch);
        return new Response(responseStatus, messageConventions);
    }

    /**
     * Empty content returns 701 before anything is built; otherwise the message goes as package
     * 432 with sub-command 0xABAB and waits for onSendComplete.
     */
    public Response sendMessage(MessageInfo info) {
        if (TextUtils.isEmpty(info.getContent())) {
            return new Response(701);
        }
        byte[] sendData = buildMessageData(info);
        if (sendData == null) {
            return new Response(701);
        }
        responseStatus = 408;
        sendData(sendData, messageCmd, 0xABAB);
        CountDownLatchUtil.getInstance().myWait(sendLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(sendLatch);
        return new Response(responseStatus);
    }

    /**
     * Sent as package 434 with sub-command 0xAB07; the 0xAB07 reply signals contentLatch.
     */
    public Response sendContent(ReplyDeviceContentInfo info) {
        byte[] sendData = buildContentData(info);
        if (sendData == null) {
            return new Response(701);
        }
        responseStatus = 408;
        sendData(sendData, 434, 0xAB07);
        CountDownLatchUtil.getInstance().myWait(contentLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(contentLatch);
        return new Response(responseStatus);
    }

    /**
     * Same 6-byte layout as setFeatureEnabled but with AB 01 at bytes 2-3, the reply type that
     * signals switchLatch.
     */
    public Response setAlertEnabled(boolean enable) {
        responseStatus = 408;
        byte[] data = new byte[6];
        // 启用功能
        data[0] = (byte) 0x01;
        data[1] = (byte) 0xB2;
        data[2] = (byte) 0xAB;
        data[3] = 0x01;
        data[4] = (byte) 0x01;
        if (enable)
            data[5] = (byte) 0x01;
        else
            data[5] = (byte) 0x00;
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(switchLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(switchLatch);
        return new Response(responseStatus);
    }

    /**
     * Reads parsed packets by flag: 0xAA01 sets the message type list from MessageTypeProvider,
     * 0xAA02 sets maxLength, 0xAA03 sets a one-entry encode list. A later packet with the same
     * flag overwrites the earlier value.
     */
    public final SupportMessageType parseSupportType(int commandId, int subCmd, int currentPackage, byte[] data) {
        int value1;
        SupportMessageType supportMessageType = new SupportMessageType();
        List<DevicePacketDataInfo> list = PacketParser.getInstance().parsePackets(commandId, subCmd, currentPackage, data);
        for (int i = 0; i < list.size(); i++) {
            int flag = list.get(i).getFlag();
            int length = list.get(i).getLength();
            byte[] packetData = list.get(i).getPacketData();
            int value = list.get(i).getPacketValue();

            switch (flag) {
                case 0xAA01:
                    if (packetData != null && packetData.length > 19) {
                        // Bytes 17-19 form a 24-bit big-endian value stored through SPUtil; bytes
                        // 01 02 03 give 0x010203 = 66051. Packets shorter than 20 bytes skip this
                        // step.
                        value1 = (packetData[17] & 0xFF) << 16 | (packetData[18] & 0xFF) << 8 | packetData[19] & 0xFF;
                        SPUtil.getInstance().setPushMessageDisplay1(value1);
                        LogUtils.i("value1 =" + value1);
                    }
                    List<Integer> messageTypeList = MessageTypeProvider.getInstance().getMessageTypeList();
                    supportMessageType.setMessageTypeList(messageTypeList);
                    break;
                case 0xAA02:
                    supportMessageType.setMaxLength(value);
                    break;
                case 0xAA03:
                    List<Integer> list3 = new ArrayList<>();
                    list3.add(value);
                    supportMessageType.setTextEncodeList(list3);
                    break;
            }
        }
        LogUtils.i("supportMessageType =" + new ClockFormatter().toJson(supportMessageType));
        return supportMessageType;
    }


    /**
     * Adds the given byte count and reports progress * 100 / quickReplyChunkSize, capped at 100;
     * with no listener only the total is updated.
     */
    public final void addProgress(int progress){
        this.progress+=progress;
        if (quickReplyListener != null) {
            int result = (this.progress*100)/quickReplyChunkSize;
            result = result>100?100:result;
            quickReplyListener.onAppQuickReplySyncProgress(result);
        }
    }
}
