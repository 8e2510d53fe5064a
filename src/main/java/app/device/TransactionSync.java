/*
 * Exchanges transaction reminders with a device. It offers blocking queries for the allowed
 * reminder codes, the per-code limits and the stored reminders, plus blocking add/modify and
 * delete requests, and it decodes change notices sent by the device. Each request resets
 * responseCode to 408, sends through SubPackageUtil and waits on its own latch list.
 * onPacketReceived dispatches on the service code in bytes 2-3, fills the matching shared field
 * and signals that latch. Limit and data replies arrive in chunks that are joined until a type-253
 * chunk has them parsed. Change packets 0xAC01 and 0xAC02 are decoded into beans and forwarded to
 * UteListenerManager as Notify events.
 */
package app.device;

import android.text.TextUtils;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.transaction.TransactionAppChangeBean;
import com.yc.nadalsdk.bean.transaction.TransactionAppDeleteBean;
import com.yc.nadalsdk.bean.transaction.TransactionData;
import com.yc.nadalsdk.bean.transaction.TransactionDataBean;
import com.yc.nadalsdk.bean.transaction.TransactionDeviceChangeBean;
import com.yc.nadalsdk.bean.transaction.TransactionDeviceDeleteBean;
import com.yc.nadalsdk.bean.transaction.TransactionParam;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;
import app.util.SubPackageUtil;
import app.sdk.facade.PacketParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 事务提醒功能
 */
public class TransactionSync {
    /**
     * Used as the module argument of sendSubPackaged in sendTransactionData.
     */
    public final int moduleId = 501;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile TransactionSync instance;
    /**
     * Reset to 408 before each request and set to 100000 by the matching reply handler just before
     * it signals. The value is shared by every request method.
     */
    public int responseCode = 408;
    /**
     * Replaced by parseTransactionParam output when the last 0xAA02 chunk arrives.
     */
    public TransactionParam transactionParam;
    /**
     * Replaced by parseTransactionData output when the last 0xAA03 chunk arrives.
     */
    public TransactionData transactionData;

    // for queryTransactionCodes
    public final List codesLatch = new ArrayList<>();
    /**
     * The 0xAA01 handler appends to this list rather than replacing it, which is why
     * queryTransactionCodes allocates a new list first.
     */
    public List transactionCodes = new ArrayList<>();

    // for queryTransactionParam
    public final List paramLatch = new ArrayList<>();
    /**
     * Chunk buffer for 0xAA02 replies: a type-0 chunk replaces it and later chunks are appended.
     */
    public byte[] paramBytes = {};

    // for queryTransactionData
    public final List dataLatch = new ArrayList<>();
    /**
     * Chunk buffer for 0xAA03 replies, handled the same way as paramBytes.
     */
    public byte[] dataBytes = {};

    // for sendTransactionData
    public final List writeLatch = new ArrayList<>();

    // for deleteTransactions
    public final List idsLatch = new ArrayList<>();


    /**
     * Double-checked locking: only the first call, or calls that race with it, enter the
     * synchronized block.
     */
    public static TransactionSync getInstance() {
        if (instance == null) {
            synchronized (TransactionSync.class) {
                if (instance == null) {
                    instance = new TransactionSync();
                }
            }
        }
        return instance;
    }

    /**
     * 查询全部的事务提醒允许的类型
     *
     * @return Response
     *每个code占1个字节
     */
    public Response queryTransactionCodes() {
        responseCode = 408;
        // Cleared before the request because the reply handler appends codes instead of assigning
        // a new list.
        transactionCodes = new ArrayList<>();
        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Released by the 0xAA01 handler after it has copied every code byte.
        CountDownLatchUtil.getInstance().myWait(codesLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(codesLatch);
        return new Response<>(responseCode, transactionCodes);
    }


    /**
     * 查询事务提醒支持的总数，以及title和content的最大长度
     *
     * @param transactionCode 事务提醒的类型
     * @return  Response
     *
     */
    public Response queryTransactionParam(int transactionCode) {
        responseCode = 408;
        // paramBytes is not cleared here. A reply whose first chunk has type 0 replaces whatever
        // it held.
        transactionParam = new TransactionParam();
        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(paramLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(paramLatch);
        return new Response<>(responseCode, transactionParam);
    }

    /**
     * 查询前置的事务数据
     *
     * @param transactionCode 事务提醒的类型
     * @return Response
     */
    public Response queryTransactionData(int transactionCode) {
        responseCode = 408;
        // Cleared here because chunks other than type 0 append to it.
        dataBytes = new byte[0];
        transactionData = new TransactionData();
        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(dataLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(dataLatch);
        return new Response<>(responseCode, transactionData);
    }

    /**
     * 添加/修改前置事务数据
     *
     * @param transactionCode 事务提醒的类型
     * @param operateType     操作类型
     * @param transactionDataBean 事务提醒内容
     * @return Response
     */
    public Response sendTransactionData(int transactionCode, int operateType, TransactionDataBean transactionDataBean) {
        responseCode = 408;
        byte[] encodeData = encodeTransactionData(transactionCode, operateType, transactionDataBean);
        SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xAB01, encodeData);
        // Released only by a 0xAB01 reply of type 253. Any other type leaves the caller waiting.
        CountDownLatchUtil.getInstance().myWait(writeLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(writeLatch);
        return new Response<>(responseCode);
    }

    /**
     * 删除前置事务数据
     *
     * @param transactionCode 事务提醒的类型
     * @param id              事务提醒ID列表
     * @return Response
     */
    public Response deleteTransactions(int transactionCode, List<Long> id) {
        responseCode = 408;
        StringBuilder stringBuilder = new StringBuilder();
        // A null list throws NullPointerException in this loop. An empty list leaves stringBuilder
        // empty, so the length computed below is 0.
        for (long i : id) {
            stringBuilder.append(String.format("", i));
        }
        byte[] data = GBUtils.getInstance().hexStringToBytes("" +
                String.format("", transactionCode) +
                String.format("", stringBuilder.length() / 2) +
                stringBuilder);
        // The acknowledgement arrives as 0xAB02, whose handler signals idsLatch without checking a
        // type byte.
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(idsLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(idsLatch);
        return new Response<>(responseCode);
    }


    /**
     * 设备支持的事务提醒 APP删除事务提醒的类型数据解析
     *
     * @param data   收到的完整数据包
     * @param length 数据内容长度
     * @param type   传入type是因为同一个list集中每个返回数据对象都带有此字段
     */
    public final List parseAppDeletes(byte[] data, int length, int type) {
        // Records start at byte 8 and are 5 bytes each: a 4-byte big-endian ID followed by a
        // 1-byte index. All of them carry the caller's type.
        List<TransactionAppDeleteBean> appDeleteBeanList = new ArrayList<>();
        // Taking the smaller of the declared length and the bytes actually present keeps every
        // read inside the array. For example, length 10 with a 20-byte packet gives min(10, 12) /
        // 5 = 2 records, at bytes 8-12 and 13-17. A packet shorter than 8 bytes gives zero
        // records.
        int num = Math.min(length, data.length - 8) / 5;//一条数据长度为5个字节
        for (int i = 0; i < num; i++) {
            //事务提醒ID
            long id = (((data[8 + i * 5] & 0xffl) << 24) |
                    ((data[9 + i * 5] & 0xffl) << 16) |
                    ((data[10 + i * 5] & 0xffl) << 8) |
                    (data[11 + i * 5] & 0xffl));
            // Every byte is masked with 0xff so values stay unsigned. For example, ID bytes 00 00
            // 01 02 give 258.
            int index = data[12 + i * 5] & 0xFF;
            appDeleteBeanList.add(new TransactionAppDeleteBean(type, id, index));
        }
        return appDeleteBeanList;
    }


    /**
     * 按服务码解析收到的数据，具体解析在相应的方法
     */
    public void onPacketReceived(byte[] data) {
        // Service code from bytes 2 and 3, big-endian. Masking stops a negative data[2] from
        // setting high bits.
        int serviceId = ((data[2] << 8) & 0xFF00) | (data[3] & 0xFF);
        int length;
        int type;
        switch (serviceId) {
            //查询全部的事务提醒允许的类型
            case 0xAA01:
                // Each byte from index 5 to the end is one allowed code. Unlike the param and data
                // replies, this reply is taken in a single packet.
                for (int i = 5; i < data.length; i++) {
                    transactionCodes.add(data[i] & 0xff);
                }
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(codesLatch);
                break;

            //查询事务提醒支持的总数，以及title和content的最大长度
            case 0xAA02:
                // The same chunk scheme as 0xAA03: 253 ends the reply, 0 replaces the buffer, and
                // any other value appends.
                type = data[4] & 0xFF;
                if (type == 253) {
                    LogUtils.i("mTransactionParamData =" + GBUtils.getInstance().bytes2HexString(paramBytes));
                    transactionParam = parseTransactionParam(paramBytes);
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(paramLatch);
                } else {
                    // Payload after the 5-byte header. For example, a 9-byte packet yields 4
                    // bytes.
                    byte[] value = new byte[data.length - 5];
                    System.arraycopy(data, 5, value, 0, value.length);
                    if (type == 0) {
                        paramBytes = value;
                    } else {
                        byte[] merged = ByteDataUtil.getInstance().copyTwoArrays(paramBytes, value);
                        paramBytes = merged;
                    }
                }
                break;

            //查询前置的事务数据
            case 0xAA03:
                type = data[4] & 0xFF;
                if (type == 253) {
                    LogUtils.i("mTransactionDataByte =" + GBUtils.getInstance().bytes2HexString(dataBytes));
                    transactionData = parseTransactionData(dataBytes);
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(dataLatch);
                } else {
                    byte[] value = new byte[data.length - 5];
                    System.arraycopy(data, 5, value, 0, value.length);
                    if (type == 0) {
                        dataBytes = value;
                    } else {
                        byte[] merged = ByteDataUtil.getInstance().copyTwoArrays(dataBytes, value);
                        dataBytes = merged;
                    }
                }
                break;

            //添加/修改前置事务数据
            case 0xAB01:
                type = data[4] & 0xFF;
                if (type == 253) {
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(writeLatch);
                }
                break;

            //删除前置事务数据
            case 0xAB02:
                // Any 0xAB02 packet counts as success, whatever it contains.
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(idsLatch);
                break;

            //设备删除或新增/修改事务提醒
            case 0xAC01:
                //事务提醒类型ID
                int transactionCode = data[4] & 0xFF;
                //1/2/3: 增加/删除/修改事务提醒
                type = data[5] & 0xFF;
                //数据内容长度
                length = (data[6] & 0xFF) << 8 | data[7] & 0xFF;

                // A delete notice carries only the code and a 4-byte ID at bytes 8-11. The
                // declared length is not used here.
                if (type == 0x02) {
                    //设备删除事务提醒
                    long id = (((data[8] & 0xffl) << 24) |
                            ((data[9] & 0xffl) << 16) |
                            ((data[10] & 0xffl) << 8) |
                            (data[11] & 0xffl));
                    TransactionDeviceDeleteBean transactionChangeBean = new TransactionDeviceDeleteBean(transactionCode, id);
                    UteListenerManager.getInstance().onNotify(new Notify(659, transactionChangeBean));

                } else if (type == 0x03 || type == 0x01) {
                    //设备通知新增或修改事务提醒
                    if (length < 4 || length > data.length - 8) {
                        // A body needs at least the 4 ID bytes and may not claim more bytes than
                        // follow the 8-byte header. If either check fails, the switch is left
                        // without sending a notification.
                        LogUtils.i("transaction packet length invalid =" + length);
                        break;
                    }
                    long transactionId = (((data[8] & 0xffl) << 24) |
                            ((data[9] & 0xffl) << 16) |
                            ((data[10] & 0xffl) << 8) |
                            (data[11] & 0xffl));
                    TransactionDeviceChangeBean transactionChangeBean = new TransactionDeviceChangeBean();
                    transactionChangeBean.setTransactionCode(transactionCode);
                    transactionChangeBean.setTransactionId(transactionId);
                    // The bytes after the ID form the key/value body. For example, length 10
                    // copies 6 bytes from index 12.
                    byte[] value = new byte[length - 4];
                    System.arraycopy(data, 12, value, 0, value.length);
                    List<DevicePacketDataInfo> packetDataInfoList = PacketParser.getInstance().parse(0, 1, 2, value);
                    for (int j = 0; j < packetDataInfoList.size(); j++) {
                        int keyId = packetDataInfoList.get(j).getFlag();
                        packetDataInfoList.get(j).getPacketData();
                        int keyValue2 = packetDataInfoList.get(j).getPacketValue();
                        // Only keys 1, 4 and 5 are applied. Any other key, such as a title or
                        // content, is ignored for device-side changes.
                        switch (keyId) {
                            case 0x01:
                                //事务提醒是否开启， 1：是
                                transactionChangeBean.setEnable(keyValue2 == 0x01);
                                break;
                            case 0x04:
                                //时间戳
                                transactionChangeBean.setTimestamp(keyValue2);
                                break;

                            case 0x05:
                                //重复周期
                                transactionChangeBean.setCycle(keyValue2);
                                break;
                        }
                    }
                    // A single event of code 660 is sent for both add (1) and modify (3). Types
                    // other than 1, 2 and 3 send nothing.
                    UteListenerManager.getInstance().onNotify(new Notify(660, transactionChangeBean));
                }
                break;

            //APP删除或新增/修改事务提醒
            case 0xAC02:
                //事务提醒类型ID
                transactionCode = data[4] & 0xFF;
                //1/2/3: 增加/删除/修改事务提醒
                type = data[5] & 0xFF;
                //数据内容长度
                length = (data[6] & 0xFF) << 8 | data[7] & 0xFF;
                // The reminder type from byte 4 is passed as the type argument, so every decoded
                // delete bean carries it.
                if (type == 2) {
                    //APP删除事务提醒
                    List<TransactionAppDeleteBean> transactionAppDeleteBean = parseAppDeletes(data, length, transactionCode);
                    UteListenerManager.getInstance().onNotify(new Notify(662, transactionAppDeleteBean));
                } else if (type == 3 || type == 1) {
                    //APP新增或修改事务提醒
                    long id = (((data[8] & 0xffl) << 24) |
                            ((data[9] & 0xffl) << 16) |
                            ((data[10] & 0xffl) << 8) |
                            (data[11] & 0xffl));
                    int index = data[12] & 0xFF;
                    // The bean keeps the raw type, which lets a listener tell add (1) from modify
                    // (3) within the single event code 661.
                    TransactionAppChangeBean transactionAppChangeBean = new TransactionAppChangeBean(transactionCode, id, type, index);
                    UteListenerManager.getInstance().onNotify(new Notify(661, transactionAppChangeBean));
                }

                break;
        }
    }

    /**
     * 解析 transactionParam
     */
    public final TransactionParam parseTransactionParam(byte[] data) {
        // Fewer than 4 bytes cannot hold the fixed header, so a default TransactionParam is
        // returned with nothing set.
        if (null == data || data.length < 4) {
            return new TransactionParam();
        }
        // The 2-byte length field is only logged. The loop below is bounded by data.length
        // instead.
        int length = data[0] << 8 & 0xff00 | data[1] & 0xff;
        int code = data[2] & 0xff;
        int maxCount = data[3] & 0xff;
        LogUtils.i("dataLen =" + length + "\uff0cmaxCount =" + maxCount);

        TransactionParam transactionParam = new TransactionParam();
        transactionParam.setTransactionCode(code);
        transactionParam.setMaxCount(maxCount);

        // After the 4-byte header come 3-byte entries: a key byte and a 2-byte big-endian value.
        // The condition i + 2 < data.length ensures a whole entry, so 1 or 2 trailing bytes are
        // skipped. For example, 10 bytes give entries at 4 and 7.
        for (int i = 4; i + 2 < data.length; i += 3) {
            int keyId = data[i] & 0xff;
            int keyLength = (data[i + 1] << 8) & 0xFF00 | data[i + 2] & 0xff;
            switch (keyId) {
                case 0x02:
                    // 事务提醒的最大title长度
                    transactionParam.setTitleLength(keyLength / 2);
                    break;
                case 0x03:
                    // 事务提醒的最大content 长度
                    transactionParam.setContentLength(keyLength / 2);
                    break;
            }
        }
        return transactionParam;
    }

    /**
     * 解析 transactionData
     */
    public final TransactionData parseTransactionData(byte[] data) {
        TransactionData transactionData = new TransactionData();
        // A null or empty buffer gives a TransactionData with no code and no list set.
        if (null == data || data.length == 0) {
            return transactionData;
        }
        // Byte 0 is the reminder code. Records start at byte 3, so bytes 1 and 2 are skipped.
        int transactionCode = data[0] & 0xff;
        List<TransactionDataBean> dataBeanList = new ArrayList();
        // Each record is a 4-byte ID, a 2-byte body length and the body itself. The loop runs only
        // while a full 6-byte record header remains.
        for (int i = 3; i + 6 <= data.length; ) {
            TransactionDataBean dataBean = new TransactionDataBean();
            long id = (((data[i] & 0xffl) << 24) |
                    ((data[i + 1] & 0xffl) << 16) |
                    ((data[i + 2] & 0xffl) << 8) |
                    (data[i + 3] & 0xffl));
            dataBean.setTransactionId(id);
            int length = (data[i + 4] << 8) & 0xff00 | data[i + 5] & 0xff;
            // A record whose body runs past the buffer ends parsing. Records already decoded are
            // kept and returned.
            if (length > data.length - i - 6) {
                break;
            }
            byte[] value = new byte[length];
            System.arraycopy(data, i + 6, value, 0, length);

            // The record body is split into entries, using the same parser arguments as the 0xAC01
            // change notice.
            List<DevicePacketDataInfo> packetDataInfoList = PacketParser.getInstance().parse(0, 1, 2, value);
            for (int j = 0; j < packetDataInfoList.size(); j++) {
                int keyId = packetDataInfoList.get(j).getFlag();
                byte[] keyValue = packetDataInfoList.get(j).getPacketData();
                int keyValue2 = packetDataInfoList.get(j).getPacketValue();
                switch (keyId) {
                    case 0x01:
                        // 事务提醒是否开启， 1：是
                        dataBean.setEnable(keyValue2 == 0x01);
                        break;
                    case 0x02:
                        // 事务提醒标题
                        String title = GBUtils.getInstance().unicode2String(keyValue);
                        dataBean.setTitle(title);
                        break;
                    case 0x03:
                        // 事务提醒内容
                        String content = GBUtils.getInstance().unicode2String(keyValue);
                        dataBean.setContent(content);
                        break;

                    case 0x04:
                        // 时间戳
                        if (keyValue == null || keyValue.length < 4) {
                            break;
                        }
                        long timestamp = ((keyValue[0] & 0xffl) << 24) |
                                ((keyValue[1] & 0xffl) << 16) |
                                ((keyValue[2] & 0xffl) << 8) |
                                ((keyValue[3] & 0xffl));
                        dataBean.setTimestamp(timestamp);
                        break;

                    case 0x05:
                        // 重复周期
                        dataBean.setCycle(keyValue2);
                        break;
                }
            }
            dataBean.setTransactionCode(transactionCode);
            dataBeanList.add(dataBean);
            // Moves past this record's header and body. For example, a record at i = 3 with a
            // 20-byte body puts the next record at 29.
            i += length + 6;
        }
        transactionData.setTransactionCode(transactionCode);
        transactionData.setDataBeanList(dataBeanList);

        return transactionData;
    }

    /**
     * 将 transactionDataBean 转换成 data
     */
    public final byte[] encodeTransactionData(int transactionCode, int type, TransactionDataBean transactionDataBean) {
        // The bean is read without a null check, so a null bean throws NullPointerException here.
        long id = transactionDataBean.getTransactionId();
        String title = transactionDataBean.getTitle();
        String content = transactionDataBean.getContent();
        long timestamp = transactionDataBean.getTimestamp();
        int cycle = transactionDataBean.getCycle();

        StringBuilder stringBuilder = new StringBuilder();

        // The boolean is sent as 1 for enabled and 0 for disabled.
        int enable = transactionDataBean.getEnable() ? 1 : 0;
        stringBuilder.append("").append(String.format("", enable));

        // 如果 title 不为空，将 title 转换成 hexString,并加上其类型和长度
        if (!TextUtils.isEmpty(title)) {
            // Title and content are added only when non-empty. Each one is converted by
            // string2unicode, and its length field is half the converted string's length.
            title = GBUtils.getInstance().string2unicode(title);
            stringBuilder.append("02").append(String.format("", title.length() / 2)).append(title);
        }

        // 如果 content 不为空，将 content 转换成 hexString,并加上其类型和长度
        if (!TextUtils.isEmpty(content)) {
            content = GBUtils.getInstance().string2unicode(content);
            stringBuilder.append("03").append(String.format("", content.length() / 2)).append(content);
        }
        // 拼接 timestamp
        stringBuilder.append("").append(String.format("", timestamp));

        // cycle
        stringBuilder
                .append("")
                .append(String.format("", cycle));

        // The body is wrapped in a header of code, type, ID and length. The stringBuilder read
        // inside this expression is still the old body, because the assignment happens only after
        // the whole right side has been evaluated.
        stringBuilder =
                new StringBuilder()
                        .append(String.format("", transactionCode))
                        .append(String.format("", type))
                        .append(String.format("", id))
                        .append(String.format("", stringBuilder.length() / 2))
                        .append(stringBuilder);

        LogUtils.i("transactionDataBeanToData =" + stringBuilder);
        // The finished hex text is converted to bytes, and sendTransactionData sends those bytes
        // under service 0xAB01.
        byte[] data = GBUtils.getInstance().hexStringToBytes(stringBuilder.toString());
        return data;
    }
}
