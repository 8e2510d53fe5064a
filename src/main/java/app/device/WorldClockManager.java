/*
 * Manages a device's world-clock list over BLE. readWorldClock, readWorldClockCpu and setWorldTime
 * each set responseCode to 408, queue a payload through SubPackageUtil and wait on their own latch
 * list until onDataReceived sees the matching reply and signals it. List data arrives in several
 * packets that are joined in mDefaultConfigurationData and turned into WorldClockInfo entries by
 * parseData. getSendData builds the reverse encoding for setWorldTime. When the device pushes a
 * list itself, the result is sent to listeners as notify 635 instead of waking a waiter.
 */
package app.device;

import android.text.TextUtils;

import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.WorldClockInfo;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class WorldClockManager {
    /**
     * Created lazily by the synchronized getInstance; the latch lists, buffer and responseCode are
     * shared by every caller.
     */
    public static WorldClockManager instance;
    /** 分包发送使用的命令 ID */
    public final int sendChannelCommandId = 0x01ed;
    /** CountDownLatch 等待结果 */
    public int responseCode = 408;
    /** 设置世界时钟的挂起锁 */
    public List<CountDownLatch> clearLatches = new ArrayList<>();
    /** 读取世界时钟列表的挂起锁 */
    public List<CountDownLatch> setVersionLatches = new ArrayList<>();
    /** 保存从设备读取的世界时钟列表（flag=1 城市名，flag=2 时区） */
    public List<WorldClockInfo> mList;
    /** 设备分包返回的世界时钟数据（累积） */
    public byte[] mDefaultConfigurationData = new byte[0];
    /** 世界时钟数量查询挂起锁 */
    public List<CountDownLatch> clearLatches1 = new ArrayList<>();
    /** 上次设备返回的世界时钟数量 */
    public int mLastCpu;

    public static synchronized WorldClockManager getInstance() {
        if (instance == null) {
            instance = new WorldClockManager();
        }
        return instance;
    }

    /**
     * 读取世界时钟列表
     *
     * @return Response.getData() 为 List&lt;WorldClockInfo&gt;
     */
    public Response<List<WorldClockInfo>> readWorldClock() {
        // If no final 0xaa01 packet arrives before the wait returns, the result is 408 with the
        // empty list created here.
        responseCode = 408;
        // 重置状态缓存
        mList = new ArrayList<>();
        // 发送空命令触发设备返回所有世界时钟数据
        SubPackageUtil.getInstance().enqueueSingle(new byte[]{});
        // 等待设备响应
        CountDownLatchUtil.getInstance().myWait(setVersionLatches);
        CountDownLatchUtil.getInstance().removeCountDownLatch(setVersionLatches);
        Response<List<WorldClockInfo>> readCurrentHeartRateResponse = new Response<>(responseCode, mList);
        return readCurrentHeartRateResponse;
    }

    /**
     * 读取世界时钟数量
     */
    public Response<Integer> readWorldClockCpu() {
        responseCode = 408;
        // 重置状态缓存
        mLastCpu = 0;
        // An empty payload is queued; the count comes back in byte 5 of an 0xaa02 frame.
        byte[] bytes = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(clearLatches1);
        CountDownLatchUtil.getInstance().removeCountDownLatch(clearLatches1);
        Response<Integer> setDialResponse = new Response<>(responseCode, mLastCpu);
        return setDialResponse;
    }

    /**
     * 设置世界时钟列表
     * 时区编码为两字节：整点小时（非负时加 128，负数取绝对值）+ 小数部分 ×100 的绝对值
     *
     * @param worldTimeDataList 世界时钟列表（每个 City 含城市名 + GMT 时区偏移）
     */
    public Response setWorldTime(List<WorldClockInfo> worldTimeDataList) {
        // The payload is built before any state is touched; a null result returns 701 without
        // sending or waiting.
        byte[] datas = getSendData(worldTimeDataList);
        if (datas == null) {
            return new Response<>(701);
        }
        responseCode = 408;
        //发送子包
        SubPackageUtil.getInstance().sendSubPackaged(sendChannelCommandId, 0xab01, datas);
        CountDownLatchUtil.getInstance().myWait(clearLatches);
        CountDownLatchUtil.getInstance().removeCountDownLatch(clearLatches);
        Response<Integer> response = new Response<>(responseCode);
        return response;
    }


    public void onDataReceived(byte[] datas) {
        if (datas == null || datas.length < 4) {
            return;
        }
        // The command ID is read big-endian from bytes 2 and 3, so bytes 0xaa and 0x02 give
        // 0xaa02.
        int commandId = ((datas[2] & 0xFF) << 8 | (datas[3] & 0xFF));

        switch (commandId) {
            case 0xaa01: {
                if (datas.length < 5) {
                    break;
                }
                // Byte 4 is the packet index: 0 restarts the buffer, 0xFD is the final packet, and
                // any other value appends the body from byte 5 onward.
                int i1 = datas[4] & 0xFF;
                if (i1 == 0xFD) {
                    if (datas.length < 6) {
                        break;
                    }
                    byte bleCrc = datas[5];
                    LogUtils.i("mDefaultConfigurationData =" + GBUtils.getInstance().bytes2HexString(mDefaultConfigurationData));
                    // Only the final packet parses the joined data and wakes readWorldClock; the
                    // buffer is left as is, since the next sequence's first packet replaces it.
                    mList = parseData(2, 1, 1, mDefaultConfigurationData);
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(setVersionLatches);
                } else {
                    byte[] copyData = new byte[datas.length - 5];
                    System.arraycopy(datas, 5, copyData, 0, copyData.length);
                    if (i1 == 0) {
                        mDefaultConfigurationData = copyData;
                    } else {
                        mDefaultConfigurationData = ByteDataUtil.getInstance().copyTwoArrays(mDefaultConfigurationData, copyData);
                    }
                }
            }
            break;
            case 0xaa02:
                if (datas.length < 6) {
                    break;
                }
                // The count is one unsigned byte, so it ranges from 0 to 255.
                mLastCpu = (datas[5] & 0xFF);
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(clearLatches1);
                break;
            case 0xab01: {
                if (datas.length > 5 && (datas[4] & 0xFF) == 0xFD) {
                    LogUtils.i("SendCallData 完成 bleCrc =" + (datas[5] & 0xFF));
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(clearLatches);
                }
            }
            break;

            case 0xac01: {
                if (datas.length < 5) {
                    break;
                }
                int i1 = datas[4] & 0xFF;
                if (i1 == 0xFD) {
                    if (datas.length < 6) {
                        break;
                    }
                    byte bleCrc = datas[5];
                    LogUtils.i("mDefaultConfigurationData =" + GBUtils.getInstance().bytes2HexString(mDefaultConfigurationData));
                    // Same packet sequence as 0xaa01, but the list goes to listeners as notify 635
                    // and the buffer is emptied afterwards.
                    List<WorldClockInfo> worldTimeDataList = parseData(2, 1, 1, mDefaultConfigurationData);
                    UteListenerManager.getInstance().onNotify(new Notify(635, worldTimeDataList));
                    mDefaultConfigurationData = new byte[0];
                } else {
                    byte[] copyData = new byte[datas.length - 5];
                    System.arraycopy(datas, 5, copyData, 0, copyData.length);
                    if (i1 == 0) {
                        mDefaultConfigurationData = copyData;
                    } else {
                        mDefaultConfigurationData = ByteDataUtil.getInstance().copyTwoArrays(mDefaultConfigurationData, copyData);
                    }
                }
            }
            break;
        }
    }


    //  -----------------------------------------------

    /**
     * 解析世界时钟TLV数据为 WorldClockInfo 列表
     *
     * @param dataType       数据类型
     * @param packetType     包类型
     * @param packetNumType  子包数量类型
     * @param valueBytes     原始数据
     * @return WorldClockInfo 列表
     */
    public final List<WorldClockInfo> parseData(int dataType, int packetType, int packetNumType, byte[] valueBytes) {
        List<WorldClockInfo> list = new ArrayList<>();
        // Entries come in order. Flag 1 (city name, decoded from Unicode) starts a new
        // WorldClockInfo and stores the previous one. Flag 2 sets the time zone on the current
        // entry, creating one if no name came first.
        List<DevicePacketDataInfo> listPacket = PacketParser.getInstance().parse(dataType, packetType, packetNumType, valueBytes);
        // flag=1 → 城市名，flag=2 → 时区
        WorldClockInfo worldTimeDataInfo = null;
        byte[] data;
        int flag;
        for (int i = 0; i < listPacket.size(); i++) {
            flag = listPacket.get(i).getFlag();
            data = listPacket.get(i).getPacketData();
            if (flag == 1) {
                if (worldTimeDataInfo != null) {
                    list.add(worldTimeDataInfo);
                }
                worldTimeDataInfo = new WorldClockInfo();
                String s = GBUtils.getInstance().unicode2String(data);
                worldTimeDataInfo.setCityName(s);
            } else if (flag == 2) {
                // A time-zone entry shorter than 2 bytes is skipped and leaves the current entry
                // unchanged.
                if (data == null || data.length < 2) {
                    continue;
                }
                int i0 = data[0] & 0xff;
                int i1 = data[1] & 0xff;
                float i2 = i1 / 100f;
                float v;
                // The first byte holds whole hours plus 128 for non-negative offsets, and the
                // second holds hundredths of an hour. For example, bytes 133 and 50 give 5 + 0.50
                // = 5.5, while 3 and 50 give -3 - 0.50 = -3.5.
                if (i0 >= 128) {
                    i0 = i0 - 128;
                    v = i2 + i0;
                } else {
                    v = -i0 - i2;
                }
                if (worldTimeDataInfo == null) {
                    worldTimeDataInfo = new WorldClockInfo();
                }
                worldTimeDataInfo.setTimeZone(v);
            }
        }
        // Stores the last entry, which the loop itself never adds.
        if (worldTimeDataInfo != null) {
            list.add(worldTimeDataInfo);
        }
        return list;
    }


    /**
     * 构造世界时钟数据包
     * 格式：flag=1 城市名（Unicode, &lt;1 length&gt;&lt;name&gt;），flag=2 时区（2 字节）
     *
     * @param cityList 城市列表
     * @return 序列化后的字节数组
     */
    public final byte[] getSendData(List<WorldClockInfo> cityList) {
        StringBuilder send = new StringBuilder();
        // A null or empty list skips the loop, so only the leading count, formatted from zero, is
        // converted.
        if (cityList != null && cityList.size() > 0) {
            String s;
            String s1;
            String s2;
            for (WorldClockInfo worldTimeDataInfo : cityList) {
                String cityName = worldTimeDataInfo.getCityName();
                float timeZone = worldTimeDataInfo.getTimeZone();
                if (!TextUtils.isEmpty(cityName)) {
                    String s3 = GBUtils.getInstance().string2unicode(cityName);
                    // Unicode hex uses two hex digits per byte, so names are cut to 0xfe * 2 = 508
                    // hex digits, that is 254 bytes.
                    if (s3.length() >= 0xfe * 2) {
                        s3 = s3.substring(0, 0xfe * 2);
                    }
                    s = "01" + String.format("", (s3.length() / 2));
                    s2 = s + s3;
                    send.append(s2);
                } else {
                    // An empty or null name is still written as flag 01 with length 00, keeping
                    // the name–zone pairs aligned for parseData.
                    s2 = "0100";
                    send.append(s2);
                }
                int i1 = (int) timeZone;
                // The sign is carried by the whole-hour byte and the fraction is sent unsigned.
                // For example, -3.5 gives i1 = -3 and i2 = -50, so the bytes are 3 and 50; 5.5
                // gives 5 + 128 = 133 and 50.
                int i2 = (int) ((timeZone * 100) % 100);
                int one = i1;
                int two = Math.abs(i2);
                if (one >= 0) {
                    one = one + 128;
                } else {
                    one = Math.abs(one);
                }
                s1 = "02" + "02" + String.format("", one) + String.format("", two);
                send.append(s1);

            }

        }
        // The total byte count (hex length / 2) is formatted in front of the joined entries before
        // the hex string is turned into bytes.
        String value = String.format("", send.length() / 2) + send;
        return GBUtils.getInstance().hexStringToBytes(value);
    }

}
