/*
 * Queries and sets the on/off states of the device's health-lab functions, and blocks the calling
 * thread until the device replies. Each request resets responseCode to 408, hands bytes to
 * SubPackageUtil, then waits on its own latch list through CountDownLatchUtil. onPacketReceived
 * runs on the receiving side, fills the shared fields and signals that latch. Query replies can
 * arrive in several chunks, which are joined in mHealthLabData until a type-253 chunk has them
 * parsed through PacketParser into HealthLabFunStatusInfo objects. All state lives in the fields
 * of one singleton, so overlapping calls to the same method share the buffers and responseCode.
 */
package app.device;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.HealthLabFunStatusInfo;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;
import app.util.SubPackageUtil;
import app.sdk.facade.PacketParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康实验室功能开关
 */
public class HealthLabSync {
    /**
     * Passed to sendSubPackaged together with the service code 0xAB01, which is the same code the
     * write acknowledgement arrives under in onPacketReceived.
     */
    public final int moduleId = 423;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    public static volatile HealthLabSync instance;
    /**
     * Reset to 408 before each request and overwritten with 100000 only by a reply handler, just
     * before it signals. If a wait ends without a matching reply, the caller gets 408.
     */
    public int responseCode = 408;

    // for queryHealthLab
    public final List healthLatch = new ArrayList<>();
    /**
     * Replaced with the parsed list when the final query chunk (type 253) arrives, and returned by
     * queryHealthLab.
     */
    public List healthLabData;

    // for sendHealthLabStatus
    public final List writeLatch = new ArrayList<>();

    /**
     * Holds query reply chunks: a type-0 chunk replaces it, and any other non-253 type is appended
     * to it.
     */
    public byte[] mHealthLabData =
            new byte[0];

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both passed the first check from creating two instances.
     */
    public static HealthLabSync getInstance() {
        if (instance == null) {
            synchronized (HealthLabSync.class) {
                if (instance == null) {
                    instance = new HealthLabSync();
                }
            }
        }
        return instance;
    }

    /**
     * 查询功能开关状态
     *
     * @return Response
     */
    public Response queryHealthLab() {
        // All three result fields are cleared before sending, so a reply that never completes
        // cannot return or merge data left over from an earlier query.
        responseCode = 408;
        mHealthLabData = new byte[0];
        healthLabData = new ArrayList();
        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Blocks until the 0xAA01 handler in onPacketReceived calls mySignal on healthLatch.
        CountDownLatchUtil.getInstance().myWait(healthLatch);
        // The latch is unregistered after the wait and before the result is read.
        CountDownLatchUtil.getInstance().removeCountDownLatch(healthLatch);
        return new Response<>(responseCode, healthLabData);
    }

    /**
     * 设置功能开关状态
     *
     * @return Response
     */
    public Response sendHealthLabStatus(List functionList) {
        responseCode = 408;
        byte[] encodeData = encodeHealthLabStatus(functionList);
        SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xAB01, encodeData);
        // Released by the 0xAB01 handler, and only when that reply carries type 253.
        CountDownLatchUtil.getInstance().myWait(writeLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(writeLatch);
        return new Response<>(responseCode);
    }


    /**
     * 按服务码解析收到的数据，具体解析在相应的方法
     */
    public void onPacketReceived(byte[] data) {
        // Builds the service code big-endian from bytes 2 and 3. The mask drops the sign extension
        // of data[2]; for example, bytes 0xAA, 0x01 give 0xAA01.
        int serviceId = ((data[2] << 8) & 0xFF00) | (data[3] & 0xFF);
        switch (serviceId) {
            // 查询功能开关状态
            case 0xAA01:
                // Byte 4 is the chunk type: 253 ends the reply, 0 starts a fresh buffer, and any
                // other value continues it.
                int type = data[4] & 0xFF;
                if (type == 253) {
                    int state = data[5] & 0xFF;
                    LogUtils.i("mHealthLabData =" + GBUtils.getInstance().bytes2HexString(mHealthLabData));
                    // The whole accumulated buffer is parsed only now, once every chunk has been
                    // joined.
                    healthLabData = parseHealthLabStatus(1, 1, 1, mHealthLabData);
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(healthLatch);

                } else {
                    // The payload is everything after the 5-byte header. For example, a 12-byte
                    // packet yields a 7-byte value.
                    byte[] value = new byte[data.length - 5];
                    System.arraycopy(data, 5, value, 0, value.length);
                    if (type == 0) {
                        mHealthLabData = value;
                    } else {
                        byte[] merged = ByteDataUtil.getInstance().copyTwoArrays(mHealthLabData, value);
                        mHealthLabData = merged;
                    }
                }
                break;
            case 0xAB01:
                type = data[4] & 0xFF;
                if (type == 253) {
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(writeLatch);
                }
                break;
        }
    }


    /**
     * 将HealthLabFunction转换成并组装成data
     */
    public final byte[] encodeHealthLabStatus(List<HealthLabFunStatusInfo> healthLabFunStatusInfoList) {
        // A null or empty list gives an empty array, so sendHealthLabStatus still sends a packet,
        // just with no payload.
        if (null == healthLabFunStatusInfoList || healthLabFunStatusInfoList.isEmpty()) {
            return new byte[0];
        }
        StringBuilder content = new StringBuilder();
        for (HealthLabFunStatusInfo funStatusInfo : healthLabFunStatusInfoList) {
            int funType = funStatusInfo.getFunType();
            int funStatus = funStatusInfo.getFunStatus();
            content.append(String.format("", funType, 1, funStatus));
        }
        String data = String
                .format("", content.length() / 2, content);
        return GBUtils.getInstance().hexStringToBytes(data);
    }

    /**
     * 解析功能开关协议数据
     */
    public final List parseHealthLabStatus(int command, int dataType, int keyType, byte[] data) {
        // PacketParser splits the bytes into entries. For each entry, its flag becomes the
        // function type and its packet value becomes the status of one HealthLabFunStatusInfo, in
        // parser order.
        List<DevicePacketDataInfo> packetDataInfoList = PacketParser.getInstance().parse(command, dataType, keyType, data);
        List<HealthLabFunStatusInfo> healthLabFunStatusInfoList = new ArrayList<>();
        for (int j = 0; j < packetDataInfoList.size(); j++) {
            int keyId = packetDataInfoList.get(j).getFlag();
            packetDataInfoList.get(j).getLength();
            int keyValue = packetDataInfoList.get(j).getPacketValue();
            HealthLabFunStatusInfo healthLabFunStatusInfo = new HealthLabFunStatusInfo(keyId, keyValue);
            healthLabFunStatusInfoList.add(healthLabFunStatusInfo);
        }
        return healthLabFunStatusInfoList;
    }

}
