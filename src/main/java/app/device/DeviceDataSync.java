/*
 * Synchronizes contacts, SMS quick replies, SOS contacts, reply messages, a switch setting and a
 * request type between the app and a device, using packet commands of module 448. Outgoing calls
 * encode text with GBUtils, segment or length-prefix it, and hand it to SubPackageUtil. They then
 * block in CountDownLatchUtil.myWait on a per-request list until onDataReceived signals that list
 * and sets resultCode; onDataReceived dispatches on the command number in bytes 2 and 3. Contact
 * sync is driven by device acknowledgements posted to a HandlerThread that sends each segment,
 * while SMS reply sync advances directly from the receive path. Multi-packet device uploads are
 * buffered in fields, XOR-checked and parsed into listener callbacks or Notify events.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.ble.DeviceBusyGate;
import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

import com.yc.nadalsdk.bean.ContactsInfo;
import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.HangupOperation;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.RejectMessage;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.SmsReplyInfo;
import com.yc.nadalsdk.bean.SosCallInfo;
import com.yc.nadalsdk.listener.ContactsQueryListener;
import com.yc.nadalsdk.listener.ContactsSyncListener;
import com.yc.nadalsdk.listener.SmsReplySyncListener;
import com.yc.nadalsdk.listener.SosCallQueryListener;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;
import com.yc.nadalsdk.utils.open.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:  设备端数据同步
 */
public class DeviceDataSync {

    /**
     * Lazily created by getInstance; the constructor stays public, so each instance made directly
     * also starts its own HandlerThread.
     */
    public static DeviceDataSync instance;
    /**
     * Module number 448 (0x01C0) goes into bytes 0 and 1 of the frames built by setSwitch and
     * sendRequestType, and is passed with every sendSubPackaged call.
     */
    public final int moduleId = 448;
    public int requestType = 0x00;

    /**
     * Each request method that returns a Response sets this to 408 before sending and returns it
     * after its wait; onDataReceived sets 100000 when the awaited reply arrives, so a wait that
     * ends without that reply returns 408.
     */
    public int resultCode = 408;
    /**
     * Bytes gathered from 0xACAC packets until the 0xFD end packet, then parsed by
     * parseRejectMessage and cleared.
     */
    public byte[] numberByte = new byte[0];
    /**
     * Bytes gathered from 0xAC04 packets until the 0xFD end packet, then parsed by
     * parseContactInfo and cleared.
     */
    public byte[] contactByte = new byte[0];
    public byte[] nowData = null;
    public boolean confirmFlag = false;

    public int currentSegment = 0;
    /**
     * Raw list used only as the CountDownLatchUtil key for contact-sync waits: requestContactsSync
     * and sendData wait on it, and an 0xAB06 reply signals it.
     */
    public List syncContactListener = new ArrayList();

    /**
     * Bound to the looper of the thread started in initHandler, so sendData and its wait run on
     * that thread, not on the caller of onDataReceived.
     */
    public Handler handler;
    public ContactsSyncListener contactsSyncListener;
    /**
     * Holds the contact segment index that the handler passes to sendData; an 0x01 command resets
     * it to 0, 0x02 advances it and 0x03 reuses it.
     */
    public int retryCount = 0;
    /**
     * Segments from buildSegment, set by syncContacts and read by index in sendData.
     */
    public List<byte[]> contactSegmentDataList = null;
    /**
     * Total byte count of all contact segments and the denominator of notifyContactsProgress;
     * buildSegment resets it only for a non-empty list, so otherwise the start value 100 or the
     * previous total stays.
     */
    public int contactsDataSize = 100;
    /**
     * Running byte count credited by each 0xAB07 packet and the numerator of contact progress;
     * buildSegment resets it to 0 for a non-empty list.
     */
    public int contactDataSize = 0;
    /**
     * Latch key for sendSosCalls, signalled by an 0xAB08 end packet.
     */
    public List uploadCountDownLatch = new ArrayList();
    public byte[] nextData = null;

    /**
     * Latch key shared by setSwitch, released by an 0xAB09 reply, and by SMS reply sync, released
     * once sendSmsReplies runs past the last segment.
     */
    public List switchCountDownLatch = new ArrayList();

    /**
     * Index of the SMS reply segment most recently sent; each 0xAB0A end acknowledgement
     * pre-increments it and sends that segment.
     */
    public int smsSegment = 0;
    /**
     * SMS reply segments built by buildSms and sent in order by sendSmsReplies.
     */
    public List<byte[]> contactDataList = null;
    /**
     * Progress denominator for SMS replies: buildSms starts it at 100 and adds each segment's byte
     * length, so one 400-byte segment gives 500.
     */
    public int totalSize = 100;
    /**
     * Bytes of SMS reply data counted so far; buildSms resets it and addProgress adds each
     * segment.
     */
    public int progress = 0;
    public SmsReplySyncListener smsReplySyncListener;
    /**
     * Character limits applied before Unicode encoding; maxNameLength also caps reply messages in
     * buildSendData.
     */
    public final int maxNameLength = 40;
    public final int maxPhoneLength = 20;

    /**
     * Latch key for queryContacts, signalled by the 7-byte 0xAA07 header packet.
     */
    public final List getDeviceStatusAllContactCountDownLatch = new ArrayList();
    /**
     * 0xAA07 record bytes gathered for parseName; a packet whose byte 4 is 1 restarts the buffer.
     */
    public byte[] getDeviceStatusNumberByte = new byte[0];

    /**
     * Running XOR over every byte of every non-end 0xAA07 packet; its low 8 bits must equal byte 5
     * of the 0xFD end packet.
     */
    public int mAppQueryContactCrc = 0x00;
    public ContactsQueryListener contactsQueryListener;

    /**
     * Latch key for querySosCalls, signalled by the 7-byte 0xAA08 header packet.
     */
    public final List sosCallCountDownLatch = new ArrayList();
    /**
     * 0xAA08 record bytes gathered for parseSosCalls.
     */
    public byte[] mAppAllCallInfoData = new byte[0];
    /**
     * Running XOR check for 0xAA08 packets, compared the same way as mAppQueryContactCrc.
     */
    public int mAppQueryAllContactCrc = 0x00;
    public SosCallQueryListener sosCallListener;
    /**
     * Latch key for queryStatus, signalled by an 0xAA09 reply.
     */
    public List getDeviceStatusCountDownLatch = new ArrayList();
    /**
     * Status from the last 0xAA09 reply: true only when byte 5 is present and equals 1.
     */
    public boolean mCmdFlag = false;
    /**
     * Equal to the literal state values 1 and 2 that the sync methods pass to their listeners at
     * start and finish.
     */
    public final int syncStateStart = 1;
    public final int syncStateEnd = 2;
    /**
     * Latch key for sendReplyData, signalled by an 0xABAB end packet.
     */
    public List replyCountDownLatch = new ArrayList();
    /**
     * Latch key for sendRequestType, signalled by an 0xAB05 reply.
     */
    public List mCmdCountDownLatch = new ArrayList();

    /**
     * Synchronized so that two concurrent first calls cannot each construct an instance and start
     * two handler threads.
     */
    public synchronized static DeviceDataSync getInstance() {
        if (instance == null) {
            instance = new DeviceDataSync();
        }
        return instance;
    }

    /**
     * Starts the handler thread at construction, so the handler exists before any 0xAB06 reply is
     * dispatched to it.
     */
    public DeviceDataSync() {
        initHandler();
    }

    /**
     * Static accessor the anonymous handler uses to reach the enclosing instance's handler when it
     * re-posts a message.
     */
    public static Handler getHandler(DeviceDataSync sync) {
        return sync.handler;
    }

    /**
     * Forwards to sendData; segmentSize here is the index of the segment to send, not a size.
     */
    public static void printSegmentData(DeviceDataSync sync, int segmentSize) {
        sync.sendData(segmentSize);
    }

    /**
     * Encodes the contacts first, so the listener sees state 1 only after the segments exist, then
     * blocks in requestContactsSync until an 0xAB06 reply arrives; the segments go out later on
     * the handler thread, and the returned Response reflects only that first reply.
     */
    public Response syncContacts(List<ContactsInfo> contacts, ContactsSyncListener contactsSyncListener) {
        this.contactsSyncListener = contactsSyncListener;
        contactSegmentDataList = buildSegment(contacts);
        if (this.contactsSyncListener != null) {
            this.contactsSyncListener.onContactsSyncState(1);
        }
        resultCode = 408;
        currentSegment = 0;
        confirmFlag = false;
        requestContactsSync();
        return new Response(resultCode);
    }

    public final void initHandler() {
        HandlerThread thread = new HandlerThread("HandlerThread");
        thread.start();
        //在这个线程中创建一个handler对象
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // what 1 re-posts itself every 20 ms while DeviceBusyGate reports busy, then
                // stops; what 2 comes from an 0xAB06 reply, with arg1 holding byte 5 of that
                // reply.
                switch (msg.what) {
                    case 1:
                        if (DeviceBusyGate.getInstance().isBusy()) {
                            LogUtils.i("");
                            final Message message = new Message();
                            message.what = 1;
                            message.arg1 = msg.arg1;
                            getHandler(DeviceDataSync.this).sendMessageDelayed(message, 20);//间隔20毫秒,发送消息
                        }
                        break;
                    case 2:
                        // For example, after segments 0 and 1 have gone out, retryCount is 1, so
                        // 0x02 sends segment 2 and 0x03 resends segment 1; any other arg1 value
                        // sends nothing.
                        if (msg.arg1 == 0x01) {
                            retryCount = 0;
                            printSegmentData(DeviceDataSync.this, 0);
                        } else if (msg.arg1 == 0x02) {
                            printSegmentData(DeviceDataSync.this, ++retryCount);
                        } else if (msg.arg1 == 0x03) {
                            printSegmentData(DeviceDataSync.this, retryCount);
                        }
                        break;
                }
            }
        };
    }

    // 将联系人打包成分段数据
    public final List<byte[]> buildSegment(List<ContactsInfo> contacts) {
        // Each contact adds its phone and then its name, each as Unicode hex from string2unicode
        // behind a length field of hex length / 2 bytes; the builder is flushed to a segment once
        // it reaches 1756 hex characters (878 bytes) or at the last contact, so a segment can run
        // past 878 bytes by the last record added.
        StringBuilder mAllSendData = new StringBuilder();
        List<byte[]> segmentData = new ArrayList<>();
        // A null or empty list returns no segments and leaves contactsDataSize and contactDataSize
        // untouched; sendData then treats index 0 of the empty list as the delete-all case.
        if (contacts != null && !contacts.isEmpty()) {
            contactsDataSize = 0;
            String name;
            String number;
            for (int i = 0; i < contacts.size(); i++) {
                number = contacts.get(i).getPhone();
                name = contacts.get(i).getName();
                // Contacts without a phone number are skipped entirely, name included.
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                if (number.length() > maxPhoneLength) {
                    number = number.substring(0, maxPhoneLength);
                }
                String string2unicode = GBUtils.getInstance().string2unicode(number);
                mAllSendData.append(String.format("", string2unicode.length() / 2));
                mAllSendData.append(string2unicode);
                // When the name is empty, string2unicode still holds the encoded number, so the
                // number is written again in the name slot.
                if (!TextUtils.isEmpty(name)) {
                    if (name.length() > maxNameLength) {
                        name = name.substring(0, maxNameLength);
                    }
                    string2unicode = GBUtils.getInstance().string2unicode(name);
                }
                mAllSendData.append(String.format("", string2unicode.length() / 2));
                mAllSendData.append(string2unicode);
                if (mAllSendData.length() >= 1756 || i == contacts.size() - 1) {
                    final byte[] bytes = GBUtils.getInstance().hexStringToBytes(mAllSendData.toString());
                    segmentData.add(bytes);
                    contactsDataSize = contactsDataSize + bytes.length;
                    mAllSendData = new StringBuilder();
                    LogUtils.i("segData.length =" + bytes.length);
                }
            }
            // Because the loop flushes at the last index, this trailing flush only matters when
            // the last contacts were skipped for an empty number.
            if (mAllSendData.length() > 0) {
                final byte[] bytes = GBUtils.getInstance().hexStringToBytes(mAllSendData.toString());
                segmentData.add(bytes);
                contactsDataSize = contactsDataSize + bytes.length;
            }
            // Progress restarts with every new segment list.
            contactDataSize = 0;
            for (int i = 0; i < segmentData.size(); i++) {
                LogUtils.i("subList.length =" + segmentData.get(i).length);
            }
        }
        return segmentData;
    }

    /**
     * The call blocks on the handler thread in myWait until the next 0xAB06 reply, which releases
     * it and also posts the message that calls this method again with the next command.
     */
    public final void sendData(int segmentSize) {
        // Index 0 with no segments sends a 2-byte zero payload under 0xAB07 in place of contact
        // data.
        if (segmentSize == 0 && contactSegmentDataList.isEmpty()) {
            byte[] deleteAllContactsData = new byte[2];
            SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xAB07, deleteAllContactsData);
        } else {
            /**
             * 分包序号超出本地分包数量，说明发送完成
             */
            if (segmentSize >= contactSegmentDataList.size()) {
                // Running past the last segment reports state 2 and returns without waiting, which
                // ends the sequence.
                if (contactsSyncListener != null) {
                    contactsSyncListener.onContactsSyncState(2);
                }
                return;
            }
            final byte[] currentData = contactSegmentDataList.get(segmentSize);
            final byte[] sendBackData = new byte[2];
            // Two-byte big-endian length prefix: an 878-byte segment gives 0x03, 0x6E.
            sendBackData[0] = (byte) ((currentData.length >> 8) & 0xFF);
            sendBackData[1] = (byte) ((currentData.length >> 0) & 0xFF);
            final byte[] sendData = ByteDataUtil.getInstance().copyTwoArrays(sendBackData, currentData);
            SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xAB07, sendData);
        }
        CountDownLatchUtil.getInstance().myWait(syncContactListener);
        CountDownLatchUtil.getInstance().removeCountDownLatch(syncContactListener);
    }

    // 发送同步请求
    public Response requestContactsSync() {
        // Sends the start request and waits on the same latch key as sendData; the 0xAB06 reply
        // that releases it also carries the first segment command for the handler.
        resultCode = 408;
        SubPackageUtil.getInstance().enqueueSingle(new byte[]{});
        CountDownLatchUtil.getInstance().myWait(syncContactListener);
        CountDownLatchUtil.getInstance().removeCountDownLatch(syncContactListener);
        return new Response(resultCode);
    }

    // 通讯录同步进度，最大为100
    public final void notifyContactsProgress() {
        // Integer percent of contact bytes reported as sent; Math.max guards a zero total and
        // Math.min caps MTU-sized steps that overshoot, so 1210 of 1000 bytes gives 100 instead of
        // 121.
        if (contactsSyncListener != null) {
            int percent = Math.min(contactDataSize * 100 / Math.max(contactsDataSize, 1), 100);
            contactsSyncListener.onContactsSyncProgress(percent);
        }
    }

    // 短信回复同步进度
    public final void addProgress(int dataSize) {
        // Adds the segment size before reporting; because totalSize holds an extra 100, the
        // percent stays under 100 even after every segment, for example 400 sent of 500 gives 80.
        int count = progress += dataSize;
        if (smsReplySyncListener != null) {
            smsReplySyncListener.onSmsReplySyncProgress(count * 100 / totalSize);
        }
    }

    /**
     * 设置短信回复
     *
     * @param smsReplyList
     * @param smsReplySyncListener
     */
    public Response syncSmsReplies(List<SmsReplyInfo> smsReplyList, SmsReplySyncListener smsReplySyncListener) {
        // An empty segment list, including a null or all-blank input, returns 701 before the
        // listener is notified; otherwise the first segment goes out and the call blocks in
        // sendSmsReplies until the end branch signals the shared key.
        this.smsReplySyncListener = smsReplySyncListener;
        contactDataList = buildSms(smsReplyList);
        if (contactDataList.isEmpty()) {
            return new Response<>(701);
        }
        if (this.smsReplySyncListener != null) {
            this.smsReplySyncListener.onSmsReplySyncState(1);
        }
        resultCode = 408;
        currentSegment = 0;
        confirmFlag = false;
        smsSegment = 0;
        sendSmsReplies(0);
        return new Response(resultCode);
    }

    public final List<byte[]> buildSms(List<SmsReplyInfo> messages) {
        // Each reply is cut to 122 characters and stored as a length field plus its Unicode hex;
        // the builder flushes at 1492 hex characters (746 bytes) or at the last message, and each
        // flushed segment's byte length is added to totalSize.
        StringBuilder mAllSendData = new StringBuilder();
        List<byte[]> segmentData = new ArrayList<>();
        if (messages != null && !messages.isEmpty()) {
            totalSize = 100;
            String message;
            for (int i = 0; i < messages.size(); i++) {
                message = messages.get(i).getContent();
                if (TextUtils.isEmpty(message)) {
                    continue;
                }
                if (message.length() > 61 * 2) {
                    message = message.substring(0, 61 * 2);
                }
                String string2unicode = GBUtils.getInstance().string2unicode(message);
                mAllSendData.append(String.format("", string2unicode.length() / 2));
                mAllSendData.append(string2unicode);
                if (mAllSendData.length() >= 1492 || i == messages.size() - 1) {
                    final byte[] bytes = GBUtils.getInstance().hexStringToBytes(mAllSendData.toString());
                    segmentData.add(bytes);
                    totalSize = totalSize + bytes.length;
                    mAllSendData = new StringBuilder();
                    LogUtils.i("segData.length =" + bytes.length);
                }
            }
            if (mAllSendData.length() > 0) {
                final byte[] bytes = GBUtils.getInstance().hexStringToBytes(mAllSendData.toString());
                segmentData.add(bytes);
                totalSize = totalSize + bytes.length;
            }
            progress = 0;
            for (int i = 0; i < segmentData.size(); i++) {
                LogUtils.i("subList.length =" + segmentData.get(i).length);
            }
        }
        return segmentData;
    }

    public final void sendSmsReplies(int segmentSize) {
        // An index past the last segment finishes the sync: result 100000, a signal on
        // switchCountDownLatch for the waiting caller, and state 2 for the listener.
        if (segmentSize >= contactDataList.size()) {
            resultCode = 100000;
            CountDownLatchUtil.getInstance().mySignal(switchCountDownLatch);
            if (smsReplySyncListener != null) {
                smsReplySyncListener.onSmsReplySyncState(2);
            }
            return;
        }

        final byte[] currentData = contactDataList.get(segmentSize);
        final byte[] sendBackData = new byte[2];
        sendBackData[0] = (byte) ((currentData.length >> 8) & 0xFF);
        sendBackData[1] = (byte) ((currentData.length >> 0) & 0xFF);

        // Progress counts the segment as sent before it is handed to SubPackageUtil.
        addProgress(currentData.length);

        final byte[] sendData = ByteDataUtil.getInstance().copyTwoArrays(sendBackData, currentData);
        // Each segment is length-prefixed like the contact segments and sent under 0xAB0A; the
        // matching 0xFD acknowledgement in onDataReceived calls this method with the next index.
        SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xAB0A, sendData);
        // Calls made from onDataReceived for later segments also enter this wait on the shared
        // key.
        CountDownLatchUtil.getInstance().myWait(switchCountDownLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(switchCountDownLatch);
    }

    /**
     * 设置开关
     *
     * @param open
     */
    public Response setSwitch(boolean open) {
        resultCode = 408;
        // Six-byte frame: module 448 as 0x01, 0xC0, command 0xAB09 as 0xAB, 0x09, a byte 1, then 1
        // for open or 0 for closed; the 0xAB09 reply sets 100000.
        byte[] data = new byte[6];
        data[0] = (byte) (moduleId >> 8 & 0xff);
        data[1] = (byte) (moduleId & 0xff);
        data[2] = (byte) (0xAB09 >> 8 & 0xff);
        data[3] = (byte) (0xAB09 & 0xff);
        data[4] = 1;
        if (open) {
            data[5] = 1;
        } else {
            data[5] = 0;
        }
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(switchCountDownLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(switchCountDownLatch);
        return new Response(resultCode);
    }

    public void onDataReceived(byte[] dataBytes) {
        // Packets shorter than 4 bytes carry no command number and are dropped.
        if (dataBytes == null || dataBytes.length < 4) {
            return;
        }
        // The command number is bytes 2 and 3 big-endian; the masks strip sign extension, so bytes
        // 0xAB and 0x06 give 0xAB06.
        int protocolNum = (dataBytes[2] << 8) & 0x0000FF00 | dataBytes[3] & 0x000000FF;
        switch (protocolNum) {
            case 0xABAB:
                // Only the 0xFD end packet of a reply transfer counts: it completes sendReplyData,
                // and byte 5 is only logged.
                if (dataBytes.length > 5 && (dataBytes[4] & 0XFF) == 0XFD) {
                    int bleCrc = (dataBytes[5] & 0XFF);
                    LogUtils.i("SendCallData 完成 bleCrc =" + bleCrc);
                    resultCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(replyCountDownLatch);
                }
                break;
            case 0xACAC:
                // Multi-packet reject message: byte 4 of 0 starts a new buffer, any other value
                // except 0xFD appends bytes 5 onward, and 0xFD parses the buffer into a 1026
                // notification and clears it.
                if (dataBytes.length < 5) {
                    break;
                }
                if ((dataBytes[4] & 0XFF) == 0XFD) {
                    final int numberlength = dataBytes.length > 5 ? dataBytes[5] & 0xFF : 0;
                    LogUtils.i("numbercontactData =" + GBUtils.getInstance().bytes2HexString(numberByte));
                    RejectMessage message1 = parseRejectMessage(0, 2, 1, numberByte);
                    Notify notify = new Notify(1026, message1);
                    UteListenerManager.getInstance().onNotify(notify);
                    numberByte = new byte[0];
                } else {
                    if (dataBytes[4] == 0) {
                        final int numberlength = dataBytes.length - 5;
                        final byte[] mTempData = new byte[numberlength];
                        System.arraycopy(dataBytes, 5, mTempData, 0, numberlength);
                        numberByte = mTempData;
                    } else {
                        final int numberlength = dataBytes.length - 5;
                        final byte[] mTempData = new byte[numberlength];
                        System.arraycopy(dataBytes, 5, mTempData, 0, numberlength);
                        numberByte = ByteDataUtil.getInstance().copyTwoArrays(numberByte, mTempData);
                    }
                }
                break;
            case 0xAA07:
                // Contact query reply: the 7-byte packet with byte 4 of 0 releases queryContacts;
                // record packets follow, restarting the buffer when byte 4 is 1 and appending
                // otherwise, and every non-end packet, header included, is folded into the XOR
                // check.
                if (dataBytes.length < 5) {
                    break;
                }
                // At the 0xFD end packet the low 8 bits of the XOR must equal byte 5; a match
                // parses the records for onSuccess, a mismatch or a missing byte 5 (-1) gives
                // onFail(2), and both reset the buffer and the check for the next query.
                if ((dataBytes[4] & 0xFF) == 0xFD) {
                    int appQueryCrc = dataBytes.length > 5 ? (dataBytes[5] & 0xFF) : -1;
                    LogUtils.i("" + appQueryCrc + ",mAppQueryContactCrc =" + (mAppQueryContactCrc & 0xFF));
                    if (appQueryCrc == (mAppQueryContactCrc & 0xFF)) {
                        List<ContactsInfo> callInfo = parseName(getDeviceStatusNumberByte);
                        getDeviceStatusNumberByte = new byte[0];
                        mAppQueryContactCrc = 0x00;
                        if (contactsQueryListener != null) {
                            contactsQueryListener.onSuccess(callInfo);
                        }
                    } else {
                        getDeviceStatusNumberByte = new byte[0];
                        mAppQueryContactCrc = 0x00;
                        if (contactsQueryListener != null) {
                            contactsQueryListener.onFail(2);
                        }
                    }
                } else {
                    if (dataBytes[4] == 0 && dataBytes.length == 7) {
                        resultCode = 100000;
                        for (int j = 0; j < dataBytes.length; j++) {
                            // XOR of sign-extended bytes can set high bits, but only the low 8
                            // bits are compared; bytes 0x12 and 0x34, for example, fold to 0x26.
                            mAppQueryContactCrc = mAppQueryContactCrc ^ dataBytes[j];
                        }
                        CountDownLatchUtil.getInstance().mySignal(getDeviceStatusAllContactCountDownLatch);
                    } else {
                        for (int j = 0; j < dataBytes.length; j++) {
                            mAppQueryContactCrc = mAppQueryContactCrc ^ dataBytes[j];
                        }
                        int length = dataBytes.length - 5;
                        final byte[] mTempData = new byte[length];
                        System.arraycopy(dataBytes, 5, mTempData, 0, length);

                        if (dataBytes[4] == 1) {
                            getDeviceStatusNumberByte = mTempData;
                        } else {
                            getDeviceStatusNumberByte = ByteDataUtil.getInstance().copyTwoArrays(getDeviceStatusNumberByte, mTempData);
                        }
                    }
                }
                break;
            case 0xAA08:
                // Same scheme as 0xAA07 for SOS contacts, using the SOS fields, the latch of
                // querySosCalls and parseSosCalls.
                if (dataBytes.length < 5) {
                    break;
                }
                if ((dataBytes[4] & 0xFF) == 0xFD) {
                    int bleCrc = dataBytes.length > 5 ? dataBytes[5] & 0XFF : -1;
                    LogUtils.i("" + bleCrc + "" + (mAppQueryAllContactCrc & 0XFF));

                    if (bleCrc == (mAppQueryAllContactCrc & 0XFF)) {
                        List<SosCallInfo> callInfo = parseSosCalls(mAppAllCallInfoData);
                        mAppAllCallInfoData = new byte[0];
                        mAppQueryAllContactCrc = 0;

                        if (sosCallListener != null) {
                            sosCallListener.onSuccess(callInfo);
                        }
                    } else {
                        mAppAllCallInfoData = new byte[0];
                        mAppQueryAllContactCrc = 0;
                        if (sosCallListener != null) {
                            sosCallListener.onFail(2);
                        }
                    }
                } else {
                    if (dataBytes[4] == 0 && dataBytes.length == 7) {
                        resultCode = 100000;
                        for (int j = 0; j < dataBytes.length; j++) {
                            mAppQueryAllContactCrc = mAppQueryAllContactCrc ^ dataBytes[j];
                        }
                        CountDownLatchUtil.getInstance().mySignal(sosCallCountDownLatch);
                    } else {
                        for (int j = 0; j < dataBytes.length; j++) {
                            mAppQueryAllContactCrc = mAppQueryAllContactCrc ^ dataBytes[j];
                        }
                        int numberlength = dataBytes.length - 5;
                        final byte[] mTempData = new byte[numberlength];
                        System.arraycopy(dataBytes, 5, mTempData, 0, numberlength);

                        if (dataBytes[4] == 1) {
                            mAppAllCallInfoData = mTempData;
                        } else {
                            mAppAllCallInfoData = ByteDataUtil.getInstance().copyTwoArrays(mAppAllCallInfoData, mTempData);
                        }
                    }
                }
                break;
            case 0xAA09:
                // Status reply: sets mCmdFlag from byte 5 and releases queryStatus.
                resultCode = 100000;
                mCmdFlag = dataBytes.length > 5 && (dataBytes[5] & 0xFF) == 1;
                CountDownLatchUtil.getInstance().mySignal(getDeviceStatusCountDownLatch);
                break;
            case 0xAB05:
                // Request type reply: releases sendRequestType.
                resultCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(mCmdCountDownLatch);
                break;
            case 0xAB06:
                // Contact sync acknowledgement: first releases the wait in requestContactsSync or
                // sendData, then, when byte 5 is present, posts it as the handler's next segment
                // command.
                resultCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(syncContactListener);
                if (dataBytes.length < 6) {
                    break;
                }
                int mCurSegment = dataBytes[5] & 0xFF;
                final Message message = new Message();
                message.what = 2;
                message.arg1 = mCurSegment;
                handler.sendMessage(message);
                break;
            case 0xAB07:
                // Each 0xAB07 packet adds the phone MTU minus 5 to the sent count, for example 242
                // bytes at an MTU of 247, then reports contact progress.
                int currentSize = SPUtil.getInstance().getPhoneMtu() - 5;
                contactDataSize = contactDataSize + currentSize;
                notifyContactsProgress();
                break;
            case 0xAB08:
                // SOS upload end: an 0xFD packet with a byte 5 completes sendSosCalls.
                if (dataBytes.length > 5) {
                    if ((dataBytes[4] & 0XFF) == 0XFD) {
                        LogUtils.i("" + (dataBytes[5] & 0xFF));
                        resultCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(uploadCountDownLatch);
                    }
                }
                break;
            case 0xAB09:
                // Switch reply: completes setSwitch.
                resultCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(switchCountDownLatch);
                break;
            case 0xAB0A:
                // SMS reply acknowledgement: the 0xFD packet sends the next segment, and past the
                // last one sendSmsReplies finishes the sync.
                if (dataBytes.length > 5 && (dataBytes[4] & 0XFF) == 0XFD) {
                    LogUtils.i("" + (dataBytes[5] & 0xFF));
                    sendSmsReplies(++smsSegment);
                }
                break;
            case 0xAC01:   //拒接短信号码
                // Single-packet value: byte 4 is its length and at least that many bytes must
                // follow byte 4; a 9-byte packet with byte 4 equal to 4 yields bytes 5 to 8.
                if (dataBytes.length < 5 || dataBytes.length - 5 < (dataBytes[4] & 0xFF)) {
                    break;
                }
                int len = (dataBytes[4] & 0xFF);
                byte[] valBytes = new byte[len];
                System.arraycopy(dataBytes, 5, valBytes, 0, len);
                String messageInfo = GBUtils.getInstance().unicode2String(valBytes);
                LogUtils.i("number =" + messageInfo);
                // This notification carries only the number; 0xAC02 sends a separate one carrying
                // only the content.
                RejectMessage message1 = new RejectMessage();
                message1.setNumber(messageInfo);
                Notify notify = new Notify(1026, message1);
                UteListenerManager.getInstance().onNotify(notify);
                break;
            case 0xAC02:  //拒接短信内容
                if (dataBytes.length < 5 || dataBytes.length - 5 < (dataBytes[4] & 0xFF)) {
                    break;
                }
                int len2 = (dataBytes[4] & 0xFF);
                byte[] valBytes2 = new byte[len2];
                System.arraycopy(dataBytes, 5, valBytes2, 0, len2);
                String contact = GBUtils.getInstance().unicode2String(valBytes2);
                LogUtils.i("contact =" + contact);
                RejectMessage data = new RejectMessage();
                data.setContent(contact);
                Notify notify2 = new Notify(1026, data);
                UteListenerManager.getInstance().onNotify(notify2);
                break;
            case 0xAC03:  //如果是 来电通话/挂断 通知
                if (dataBytes.length < 6) {
                    break;
                }
                // Byte 5 alone becomes the HangupOperation value sent in a 1025 notification.
                int contactsValue = dataBytes[5] & 0xFF;
                HangupOperation hangupOperation = new HangupOperation(contactsValue);
                Notify hangup = new Notify(1025, hangupOperation);
                UteListenerManager.getInstance().onNotify(hangup);

                break;
            case 0xAC04:
                // Incoming contact: buffered like 0xACAC, with byte 4 of 0 restarting and other
                // non-0xFD values appending, then parsed by parseContactInfo into a 646
                // notification at 0xFD.
                if (dataBytes.length < 5) {
                    break;
                }
                if ((dataBytes[4] & 0xFF) == 0xFD) {
                    ContactsInfo contactsInfo = parseContactInfo(contactByte);
                    Notify notify1 = new Notify(646, contactsInfo);
                    UteListenerManager.getInstance().onNotify(notify1);
                    contactByte = new byte[0];
                } else {
                    if (dataBytes[4] == 0) {
                        final int numberlength = dataBytes.length - 5;
                        final byte[] mTempData = new byte[numberlength];
                        System.arraycopy(dataBytes, 5, mTempData, 0, numberlength);
                        contactByte = mTempData;
                    } else {
                        final int numberlength = dataBytes.length - 5;
                        final byte[] mTempData = new byte[numberlength];
                        System.arraycopy(dataBytes, 5, mTempData, 0, numberlength);
                        contactByte = ByteDataUtil.getInstance().copyTwoArrays(contactByte, mTempData);
                    }
                }
                break;
        }
    }

    public final ContactsInfo parseContactInfo(byte[] info) {
        // Layout is total length, phone length, phone bytes, name length, name bytes; for {7, 2,
        // p, p, 3, n, n, n} the phone is bytes 2 and 3 and the name is bytes 5 to 7, and each part
        // is set only when both the total length and the array length cover it.
        ContactsInfo contactsInfo = new ContactsInfo();
        // Short or null input returns an empty ContactsInfo, not null.
        if (info == null || info.length < 2) {
            return contactsInfo;
        }
        //总长度
        int allLength = (info[0] & 0xFF);
        //手机号码长度
        int phoneLength = (info[1] & 0xFF);

        if (allLength >= phoneLength + 1 && info.length >= phoneLength + 2) {
            byte[] phoneBytes = new byte[phoneLength];
            System.arraycopy(info, 2, phoneBytes, 0, phoneLength);
            String number = GBUtils.getInstance().unicode2String(phoneBytes);
            contactsInfo.setPhone(number);
        }
        // No byte left for the name length means a phone-only result.
        if (info.length <= phoneLength + 2) {
            return contactsInfo;
        }
        int nameLength = (info[phoneLength + 2] & 0xFF);
        if (allLength >= phoneLength + nameLength + 2 && info.length >= phoneLength + 3 + nameLength) {
            byte[] strBytes = new byte[nameLength];
            System.arraycopy(info, phoneLength + 3, strBytes, 0, nameLength);
            final String messgae = GBUtils.getInstance().unicode2String(strBytes);
            contactsInfo.setName(messgae);
        }
        return contactsInfo;
    }

    // 发送拒接信息和号码
    public Response sendReplyData(int type, String message, String number) {
        // Type 2 returns 100000 without sending anything; other types are encoded by
        // buildSendData, sent under 0xABAB and awaited until the 0xFD end packet.
        if (type == 2) {
            return new Response(100000);
        }
        requestType = type;
        final byte[] hexData = buildSendData(type, message, number);
        // A null result from buildSendData returns 701 without sending.
        if (hexData == null) {
            return new Response(701);
        }
        resultCode = 408;
        LogUtils.i("mAllSendData.length() =" + hexData.length);
        currentSegment = 0;
        confirmFlag = false;
        SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xABAB, hexData);
        CountDownLatchUtil.getInstance().myWait(replyCountDownLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(replyCountDownLatch);
        return new Response(resultCode);
    }

    public final byte[] buildSendData(int type, String message, String number) {
        // Types 1, 5 and 2 encode the same way: the message is cut to 40 characters and the number
        // to 20, each converted to Unicode hex behind a length field; any other type adds nothing
        // to the builder.
        StringBuilder mAllSendData = new StringBuilder();
        if (type == 0x01) {
            if (!TextUtils.isEmpty(message)) {
                if (message.length() > maxNameLength) {
                    message = message.substring(0, maxNameLength);
                }
                String string2unicode = GBUtils.getInstance().string2unicode(message);
                mAllSendData.append("");
                mAllSendData.append(String.format("", string2unicode.length() / 2));
                mAllSendData.append(string2unicode);
            }
            if (!TextUtils.isEmpty(number)) {
                if (number.length() > maxPhoneLength) {
                    number = number.substring(0, maxPhoneLength);
                }
                String string2unicode = GBUtils.getInstance().string2unicode(number);
                mAllSendData.append("");
                mAllSendData.append(String.format("", string2unicode.length() / 2));
                mAllSendData.append(string2unicode);
            }
        } else if (type == 0x05) {
            if (!TextUtils.isEmpty(message)) {
                if (message.length() > maxNameLength) {
                    message = message.substring(0, maxNameLength);
                }
                String string2unicode = GBUtils.getInstance().string2unicode(message);
                mAllSendData.append("");
                mAllSendData.append(String.format("", string2unicode.length() / 2));
                mAllSendData.append(string2unicode);
            }
            if (!TextUtils.isEmpty(number)) {
                if (number.length() > maxPhoneLength) {
                    number = number.substring(0, maxPhoneLength);
                }
                String string2unicode = GBUtils.getInstance().string2unicode(number);
                mAllSendData.append("");
                mAllSendData.append(String.format("", string2unicode.length() / 2));
                mAllSendData.append(string2unicode);
            }
        } else if (type == 0x02) {
            if (!TextUtils.isEmpty(message)) {
                if (message.length() > maxNameLength) {
                    message = message.substring(0, maxNameLength);
                }
                String string2unicode = GBUtils.getInstance().string2unicode(message);
                mAllSendData.append("");
                mAllSendData.append(String.format("", string2unicode.length() / 2));
                mAllSendData.append(string2unicode);
            }
            if (!TextUtils.isEmpty(number)) {
                if (number.length() > maxPhoneLength) {
                    number = number.substring(0, maxPhoneLength);
                }
                String string2unicode = GBUtils.getInstance().string2unicode(number);
                mAllSendData.append("");
                mAllSendData.append(String.format("", string2unicode.length() / 2));
                mAllSendData.append(string2unicode);
            }
        }
        return GBUtils.getInstance().hexStringToBytes(mAllSendData.toString());
    }

    /**
     * 查询开关状态
     */
    public Response queryStatus() {
        // mCmdFlag is cleared first, so a wait that ends without an 0xAA09 reply returns false
        // with 408.
        mCmdFlag = false;
        resultCode = 408;
        SubPackageUtil.getInstance().enqueueSingle(new byte[]{});
        CountDownLatchUtil.getInstance().myWait(getDeviceStatusCountDownLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(getDeviceStatusCountDownLatch);
        return new Response(resultCode, mCmdFlag);
    }

    /**
     * 查询当前设备通讯录
     */
    public Response queryContacts(ContactsQueryListener contactsQueryListener) {
        // The call returns once the header packet arrives; the records and the 0xFD end packet
        // come later, and onDataReceived then calls onSuccess or onFail(2), while onFail(1) here
        // covers a wait that ended without the header.
        this.contactsQueryListener = contactsQueryListener;
        // The XOR check must start at zero because the header packet is folded into it.
        mAppQueryContactCrc = 0x00;
        resultCode = 408;
        SubPackageUtil.getInstance().enqueueSingle(new byte[]{});
        CountDownLatchUtil.getInstance().myWait(getDeviceStatusAllContactCountDownLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(getDeviceStatusAllContactCountDownLatch);
        if (resultCode != 100000) {
            if (this.contactsQueryListener != null) {
                this.contactsQueryListener.onFail(1);
            }
        }
        return new Response(resultCode);
    }

    public final List<ContactsInfo> parseName(byte[] bytes) {
        // Records repeat phone length, phone bytes, name length, name bytes; {2, a, b, 1, c}
        // yields phone a b and name c, ending at index 5. Parsing stops at the first record whose
        // phone leaves no byte for the name length or whose name runs past the end, and that
        // record is dropped.
        List<ContactsInfo> list = new ArrayList<>();

        if (bytes != null) {
            int start = 0;
            while (start < bytes.length) {
                final int phoneLength = bytes[start] & 0xFF;
                if (start + phoneLength + 1 >= bytes.length) {
                    break;
                }
                byte[] phoneBytes = new byte[phoneLength];
                System.arraycopy(bytes, start + 1, phoneBytes, 0, phoneLength);
                String number = GBUtils.getInstance().unicode2String(phoneBytes);
                start = start + phoneLength + 1;

                int length = bytes[start] & 0xFF;
                if (start + length + 1 > bytes.length) {
                    break;
                }
                byte[] strBytes = new byte[length];
                System.arraycopy(bytes, start + 1, strBytes, 0, length);
                String mess = GBUtils.getInstance().unicode2String(strBytes);
                start = start + length + 1;

                ContactsInfo callInfo = new ContactsInfo();
                callInfo.setName(mess);
                callInfo.setPhone(number);
                list.add(callInfo);
            }
        }
        return list;
    }

    public final RejectMessage parseRejectMessage(int rxStart, int dataLen, int numberMaxLen, byte[] content) {
        // PacketParser splits the buffered bytes into flagged packets; the last 0xAC01 packet sets
        // the number and the last 0xAC02 packet the content, other flags are ignored, and a
        // missing part stays an empty string.
        List<DevicePacketDataInfo> list = PacketParser.getInstance().parsePackets(rxStart, dataLen, numberMaxLen, content);
        String number = "";
        String message = "";

        for (int i = 0; i < list.size(); i++) {
            int flag = list.get(i).getFlag();
            int length = list.get(i).getLength();
            byte[] valBytes = list.get(i).getPacketData();

            if (flag == 0xAC01) {
                number = GBUtils.getInstance().unicode2String(valBytes);
                LogUtils.i("ACAC number =" + number);
            } else if (flag == 0xAC02) {
                message = GBUtils.getInstance().unicode2String(valBytes);
                LogUtils.i("ACAC msg =" + message);
            }
        }
        RejectMessage data = new RejectMessage();
        data.setNumber(number);
        data.setContent(message);
        return data;
    }

    /**
     * 发送请求类型，type 为 3 时关闭
     */
    public Response sendRequestType(int type) {
        // Frame built like the one in setSwitch but with command 0xAB05; type 3 sends 0, every
        // other type sends 1, and the 0xAB05 reply releases the wait.
        resultCode = 408;
        requestType = type;
        byte[] sendData = new byte[6];
        sendData[0] = (byte) (moduleId >> 8 & 0xff);
        sendData[1] = (byte) (moduleId & 0xff);
        sendData[2] = (byte) (0xAB05 >> 8 & 0xff);
        sendData[3] = (byte) (0xAB05 & 0xff);
        sendData[4] = 1;
        if (type == 0x03) {
            sendData[5] = 0;
        } else {
            sendData[5] = 1;
        }
        SubPackageUtil.getInstance().enqueueSingle(sendData);
        CountDownLatchUtil.getInstance().myWait(mCmdCountDownLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(mCmdCountDownLatch);
        return new Response(resultCode);
    }

    /**
     * 添加SOS联系人
     *
     * @param contactInfos
     */
    public Response sendSosCalls(List<SosCallInfo> contactInfos) {
        // All SOS contacts go out as one payload with a 2-byte big-endian length prefix, not in
        // segments; a null or empty list gives a zero length prefix.
        resultCode = 408;
        currentSegment = 0;
        confirmFlag = false;
        byte[] hexData = getSosCallInfoData(contactInfos);
        final byte[] sendBackData = new byte[2];
        sendBackData[0] = (byte) ((hexData.length >> 8) & 0xFF);
        sendBackData[1] = (byte) ((hexData.length >> 0) & 0xFF);
        hexData = ByteDataUtil.getInstance().copyTwoArrays(sendBackData, hexData);
        SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xAB08, hexData);
        CountDownLatchUtil.getInstance().myWait(uploadCountDownLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(uploadCountDownLatch);
        return new Response(resultCode);
    }


    public final byte[] getSosCallInfoData(List<SosCallInfo> contactInfos) {
        // Uses the same per-contact encoding as buildSegment, including skipping empty numbers and
        // repeating the number when the name is empty, but keeps everything in one array.
        StringBuilder mAllSendData = new StringBuilder();
        if (contactInfos != null && !contactInfos.isEmpty()) {
            String name;
            String number;
            for (int i = 0; i < contactInfos.size(); i++) {
                number = contactInfos.get(i).getPhone();
                name = contactInfos.get(i).getName();
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                if (number.length() > maxPhoneLength) {
                    number = number.substring(0, maxPhoneLength);
                }
                String string2unicode = GBUtils.getInstance().string2unicode(number);
                mAllSendData.append(String.format("", string2unicode.length() / 2));
                mAllSendData.append(string2unicode);
                if (!TextUtils.isEmpty(name)) {
                    if (name.length() > maxNameLength) {
                        name = name.substring(0, maxNameLength);
                    }
                    string2unicode = GBUtils.getInstance().string2unicode(name);
                }
                mAllSendData.append(String.format("", string2unicode.length() / 2));
                mAllSendData.append(string2unicode);
            }
            LogUtils.i("getSosCallInfoData =" + mAllSendData);
            return GBUtils.getInstance().hexStringToBytes(mAllSendData.toString());
        } else {
            return new byte[0];
        }
    }


    /**
     * 查询当前通讯录sos
     *
     * @param sosCallListener
     */
    public Response querySosCalls(SosCallQueryListener sosCallListener) {
        // Mirrors queryContacts with the 0xAA08 fields: the call returns after the header, and the
        // end packet later triggers onSuccess or onFail(2).
        this.sosCallListener = sosCallListener;
        mAppQueryAllContactCrc = 0x00;
        resultCode = 408;
        SubPackageUtil.getInstance().enqueueSingle(new byte[]{});
        CountDownLatchUtil.getInstance().myWait(sosCallCountDownLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(sosCallCountDownLatch);
        if (resultCode != 100000) {
            if (this.sosCallListener != null) {
                this.sosCallListener.onFail(1);
            }
        }
        return new Response(resultCode);
    }

    public final List<SosCallInfo> parseSosCalls(byte[] bytes) {
        // Same record layout and stop rules as parseName, producing SosCallInfo entries.
        List<SosCallInfo> list = new ArrayList<>();

        if (bytes != null) {
            int pos = 0;
            while (pos < bytes.length) {
                final int phoneLength = bytes[pos] & 0xFF;
                if (pos + phoneLength + 1 >= bytes.length) {
                    break;
                }
                byte[] numberBytes = new byte[phoneLength];
                System.arraycopy(bytes, pos + 1, numberBytes, 0, phoneLength);
                String number = GBUtils.getInstance().unicode2String(numberBytes);
                pos = pos + phoneLength + 1;
                int nameLength = bytes[pos] & 0xFF;
                if (pos + nameLength + 1 > bytes.length) {
                    break;
                }
                byte[] strBytes = new byte[nameLength];
                System.arraycopy(bytes, pos + 1, strBytes, 0, nameLength);
                String name = GBUtils.getInstance().unicode2String(strBytes);
                pos = pos + nameLength + 1;
                SosCallInfo callInfo = new SosCallInfo();
                callInfo.setName(name);
                callInfo.setPhone(number);
                list.add(callInfo);
            }
        }
        return list;
    }

}
