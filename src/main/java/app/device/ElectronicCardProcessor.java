/*
 * Queries and syncs a device's electronic business cards with a send, wait and signal pattern.
 * queryElectronicCards sends a request and blocks on queryLatch until onReceive has reassembled
 * the reply packets and parsed them with parseCards. syncElectronicCards sends the bytes from
 * buildCardData in sub-packets and blocks on syncLatch until the completion reply arrives. Both
 * operations share responseCode, which holds 408 unless a reply branch sets 100000. The
 * constructor also starts a background HandlerThread whose handler re-posts its message while the
 * device reports busy.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.yc.nadalsdk.bean.ElectronicCardInfo;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import app.ble.DeviceBusyGate;
import app.util.SubPackageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Despciption 电子名片处理类
 */
public class ElectronicCardProcessor {

    public final int moduleId = 504;

    public List cardList;
    public int responseCode = 408;
    public byte[] sendData = null;
    /**
     * 0x78 = 120 bytes is the cap applied to each card's name and to its content before encoding.
     */
    public final int maxFieldBytes = 0x78;
    public int sendIndex = 0;//发送序列

    public List queryLatch = new ArrayList();
    public List syncLatch = new ArrayList();

    public final int messageWhat = 0x01;
    public String logTag = "ElectronicCardProcessing--";

    public static ElectronicCardProcessor instance;

    public static synchronized ElectronicCardProcessor getInstance() {
        if (instance == null) {
            instance = new ElectronicCardProcessor();
        }
        return instance;
    }

    /**
     * Constructing the instance starts the handler thread, so the first getInstance call has that
     * side effect.
     */
    public ElectronicCardProcessor() {
        initHandler();
    }

    public byte[] receivedData = new byte[0];
    public Handler handler;

    // 查询电子名片
    public Response queryElectronicCards() {
        // A fresh list and 408 are set before sending; only the end-packet branch of onReceive
        // replaces them.
        cardList = new ArrayList();
        responseCode = 408;
        SubPackageUtil.getInstance().enqueueSingle(new byte[]{});
        CountDownLatchUtil.getInstance().myWait(queryLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(queryLatch);
        return new Response(responseCode, cardList);
    }

    // 同步电子名片
    public Response syncElectronicCards(List cardList) {
        // The built bytes are kept in sendData; a null result returns 701 without sending or
        // waiting.
        sendData = buildCardData(cardList);
        if (sendData == null)
            return new Response(701);
        responseCode = 408;
        // Sent under module 504 with sub-id 43777, the same sub-id onReceive watches for the
        // completion reply.
        SubPackageUtil.getInstance().sendSubPackaged(504, 43777, sendData);
        CountDownLatchUtil.getInstance().myWait(syncLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(syncLatch);
        return new Response(responseCode);
    }

    // 定时器：设备忙时每 20ms 重新投递消息
    public final void initHandler() {
        HandlerThread thread = new HandlerThread("HandlerThread");
        thread.start();
        handler = new Handler(thread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // While DeviceBusyGate reports busy, a copy carrying the same what and arg1 is
                // posted 20 ms later, so the message keeps cycling until the gate clears.
                if (msg.what == messageWhat) {
                    if (DeviceBusyGate.getInstance().isBusy()) {
                        LogUtils.i("");
                        Message message = new Message();
                        message.what = messageWhat;
                        message.arg1 = msg.arg1;
                        handler.sendMessageDelayed(message, 20);
                    }
                }
            }

        };
    }

    public void onReceive(byte[] response) {
        // The sub-id is bytes 2 and 3 read big-endian.
        int subId = response[2] << 8 & 0xff00 | response[3] & 0xff;
        switch (subId) {
            case 43521:
                if (response.length >= 5) {
                    int subHead = response[4] & 0xff;
                    if (subHead == 253) {
                        byte crc = response[5];
                        LogUtils.i("queryElectronicCard =" + GBUtils.getInstance().bytes2HexString(receivedData));
                        cardList = parseCards(receivedData);
                        responseCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(queryLatch);
                    } else if (subHead == 0) {
                        // 数据开始包，跳过前 7 个字节
                        int dataLen = Math.max(0, response.length - 7);
                        byte[] newByte = new byte[dataLen];
                        if (dataLen > 0) {
                            System.arraycopy(response, 7, newByte, 0, dataLen);
                        }
                        receivedData = newByte;
                    } else { // 数据中间包
                        // Middle packets keep everything from byte 5 on and are appended in
                        // arrival order.
                        int dataLen = response.length - 5;
                        byte[] newByte = new byte[dataLen];
                        System.arraycopy(response, 5, newByte, 0, dataLen);
                        receivedData = ByteDataUtil.getInstance().copyTwoArrays(receivedData, newByte);
                    }
                }
                break;
            case 43777:
                // Only the end marker 253 finishes a sync.
                if ((response[4] & 0xff) == 253) {
                    byte bleCrc = response[5];
                    LogUtils.i("syncElectronicCard 完成 bleCrc =" + (bleCrc & 0xff));
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(syncLatch);
                }
                break;
            default:
                break;
        }
    }

    // 解析
    public final List parseCards(byte[] data) {
        // 第一个字节：长度，后续为utf8编码
        List cardList = new ArrayList();
        // The buffer is read as repeated pairs of a one-byte length followed by that many UTF-8
        // bytes, name first and content second. Example: 02 41 42 01 43 gives one card with name
        // "AB" and content "C".
        if (data != null) {
            int startIndex = 0;
            int length = data.length;

            for (; startIndex < length; ) {
                int nameLen = data[startIndex] & 0xff;
                // A length that runs past the end stops parsing and drops that partial card; the
                // complete cards before it are kept.
                if (startIndex + 1 + nameLen > length) {
                    break;
                }
                byte[] nameLenByte = new byte[nameLen];
                System.arraycopy(data, startIndex + 1, nameLenByte, 0, nameLenByte.length);

                String name = GBUtils.getInstance().utf8ByteToString(nameLenByte);

                startIndex += nameLenByte.length + 1;
                // A name with no content length byte after it is dropped.
                if (startIndex >= length) {
                    break;
                }
                int contentLen = data[startIndex] & 0xff;
                if (startIndex + 1 + contentLen > length) {
                    break;
                }
                byte[] contentLenByte = new byte[contentLen];
                System.arraycopy(data, startIndex + 1, contentLenByte, 0, contentLenByte.length);

                String content = GBUtils.getInstance().utf8ByteToString(contentLenByte);

                startIndex += contentLenByte.length + 1;

                ElectronicCardInfo card = new ElectronicCardInfo();
                card.setName(name);
                card.setContent(content);

                cardList.add(card);
            }
        }
        return cardList;
    }

    /**
     * @param cardList 需要同步的电子名片列表
     * @return 同步的数据
     * @Despciption 组包：同步电子名片的数据
     */
    public final byte[] buildCardData(List cardList) {

        // A null or empty list is sent as the two bytes 0 and 0, without going through the hex
        // builder.
        if (cardList == null || cardList.isEmpty()) {

            return new byte[]{0x00, 0x00};
        }

        StringBuilder data = new StringBuilder();
        byte[] nameByte;
        byte[] contentByte;
        for (int i = 0; i < cardList.size(); i++) {
            ElectronicCardInfo info = (ElectronicCardInfo) cardList.get(i);
            nameByte = GBUtils.getInstance().strToUtf8Byte(info.getName());
            contentByte = GBUtils.getInstance().strToUtf8Byte(info.getContent());

            // Truncation counts bytes, keeping at most 120 per field.
            if (nameByte.length > maxFieldBytes) {
                nameByte = Arrays.copyOfRange(nameByte, 0, maxFieldBytes);
            }

            if (contentByte.length > maxFieldBytes) {
                contentByte = Arrays.copyOfRange(contentByte, 0, maxFieldBytes);
            }

            String nameHex = GBUtils.getInstance().bytes2HexString(nameByte);
            String contentHex = GBUtils.getInstance().bytes2HexString(contentByte);

            // Each field is preceded by its byte count, taken as half its hex length.
            data.append(String.format("", nameHex.length() / 2));
            data.append(nameHex);

            data.append(String.format("", contentHex.length() / 2));
            data.append(contentHex);
        }

        // 开头加上总长度
        data.insert(0, String.format("", data.length() / 2));
        // The total-length prefix inserted above was computed from the card data alone, before the
        // insert, so it does not count itself.
        return GBUtils.getInstance().hexStringToBytes(data.toString());
    }

}
