/*
 * Exchanges AI training-plan data with a BLE device through one shared singleton. Each query or
 * set call resets statusCode to 408, enqueues a command and blocks on a latch list. onNotify later
 * parses the matching reply, stores the result, sets statusCode to 100000 (or 410) and signals
 * that latch. Writing a plan works in stages: buildPlanPayload encodes the plan, then setTrainPlan
 * sends a 14-byte header with CRC32 and size. Once the device accepts, startTransfer frames the
 * payload by MTU and sends one fragment per successful write callback. Device notifications pause,
 * resume, seek or finish the transfer, and outcomes reach FileService.Callback.
 */
package app.device;

import android.text.TextUtils;

import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.aiplan.AITrainActionBean;
import com.yc.nadalsdk.bean.aiplan.AITrainActionGroupBean;
import com.yc.nadalsdk.bean.aiplan.AITrainClassBean;
import com.yc.nadalsdk.bean.aiplan.AITrainClassParam;
import com.yc.nadalsdk.bean.aiplan.AITrainDeleteBean;
import com.yc.nadalsdk.bean.aiplan.AITrainPlanBean;
import com.yc.nadalsdk.bean.aiplan.AITrainPlanParamInfo;
import com.yc.nadalsdk.bean.aiplan.AITrainPlanReminderTime;
import com.yc.nadalsdk.listener.FileService;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;
import com.yc.nadalsdk.utils.open.SPUtil;
import com.yc.nadalsdk.watchface.open.WatchFaceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.ble.BleClient;
import app.format.ClockFormatter;
import app.sync.SyncStateHolder;
import app.util.SubPackageUtil;

/**
 * Every field is public, mutable and shared between the thread that calls the blocking request
 * methods and the thread that delivers onNotify and onWriteResult, so one operation's results live
 * in these fields until the next request resets them.
 */
public class AiTrainPlanSender {

    /** 单例实例 */
    public static volatile AiTrainPlanSender instance;

    /** 最大数据包大小 */
    public final int maxPacketSize = 502;

    /** 当前操作状态码 */
    public int statusCode = 408;  // 请求超时

    /** AI训练计划参数列表 */
    public List<AITrainPlanParamInfo> paramInfoList;

    /** AI训练计划参数列表2 */
    public List<AITrainPlanParamInfo> paramInfoList2;

    /** AI训练计划对象 */
    public AITrainPlanBean trainPlan;

    /** AI训练计划提醒时间 */
    public AITrainPlanReminderTime reminderTime;

    /** 回调接口：用于通知上层发送进度和异常 */
    public FileService.Callback callback;

    /** 分段数据包列表 */
    public List<byte[]> fragments = new ArrayList<>();

    /** 当前已发送的分段索引 */
    public int fragmentIndex = 0;

    /** 已发送总字节数 */
    public int sentBytes = 0;

    /** 发送是否进行中 */
    public boolean sending = false;

    /** 是否暂停发送（每发送4KB后暂停） */
    public boolean paused = false;

    /** 开始发送时间 */
    public long startTime = 0;

    /** 上层数据（原始文件数据） */
    public byte[] payloadBytes;

    // -------------------------------------------------------------
    // 协议响应同步锁，用于等待设备返回数据
    // -------------------------------------------------------------
    public final List<CountDownLatch> fileSetLatch = new ArrayList<>();

    /**
     * Signalled by the 0xAB04 reply to deleteTrainPlan; each list pairs one request method with
     * one onNotify case, and the requester removes the latch after waiting.
     */
    public final List<CountDownLatch> deleteLatch = new ArrayList<>();

    /**
     * Signalled by the 0xAB05 reply to setReminderTime.
     */
    public final List<CountDownLatch> reminderLatch = new ArrayList<>();

    /**
     * Signalled by the 0xAA01 handler only when the 0xFD end chunk arrives; earlier chunks just
     * accumulate in paramInfoBytes.
     */
    public final List<CountDownLatch> paramInfoLatch = new ArrayList<>();

    /**
     * Signalled by the 0xAA02 handler when its 0xFD end chunk arrives.
     */
    public final List<CountDownLatch> queryParamLatch = new ArrayList<>();

    /**
     * Signalled by the 0xAA03 handler once the end condition is met, after the accumulated plan
     * bytes are parsed.
     */
    public final List<CountDownLatch> planLatch = new ArrayList<>();

    /**
     * Signalled by the 0xAA04 reply to queryReminderTime, whether or not the reminder bytes were
     * present.
     */
    public final List<CountDownLatch> reminderQueryLatch = new ArrayList<>();

    /**
     * Signalled by the 0xAA05 reply after protocolVersion has been read from the length-prefixed
     * value.
     */
    public final List<CountDownLatch> versionLatch = new ArrayList<>();

    /** AI训练计划参数原始字节 */
    public byte[] paramInfoBytes = new byte[]{};

    /** AI训练计划参数原始字节2 */
    public byte[] paramInfoBytes2 = new byte[]{};

    /** AI训练计划内容原始字节 */
    public byte[] planBytes = null;

    /** 协议版本号 */
    public int protocolVersion = 1;

    /** 断点序号（下次发送从这里继续） */
    public int breakpointIndex = 0;

    /** 手机当前MTU */
    public int phoneMtu = 0;

    /** 数据流控制逻辑类 */
    public final SyncStateHolder syncController = SyncStateHolder.getInstance();

    public AiTrainPlanSender() {
    }

    /**
     * --------------------------------------------------------------------------------------------------------------------
     * 说明：AI训练计划同步给设备
     * --------------------------------------------------------------------------------------------------------------------
     */
    public static AiTrainPlanSender getInstance() {
        // The first null check avoids locking once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AiTrainPlanSender.class) {
                if (instance == null) {
                    instance = new AiTrainPlanSender();
                }
            }
        }
        return instance;
    }

    /**
     * Same flow as queryParamInfoList but served by the 0xAA02 case, so it fills paramInfoList2
     * and waits on queryParamLatch instead.
     */
    public Response queryParamInfoList2() {
        statusCode = 408;  // 请求初始化
        // Fresh list and buffer mean that a call that times out returns an empty list rather than
        // the previous query's result.
        paramInfoList2 = new ArrayList<>();
        paramInfoBytes2 = new byte[]{};
        byte[] cmdBytes = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(cmdBytes);
        // Blocks until the 0xAA02 end chunk signals the latch; the latch is removed right after so
        // a later query starts with its own.
        CountDownLatchUtil.getInstance().myWait(queryParamLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(queryParamLatch);
        return new Response<>(statusCode, paramInfoList2);
    }

    /**
     * 重置发送状态
     */
    public final void resetSending() {
        // Only the sending flag is cleared; fragments and fragmentIndex stay as they are, so
        // seekFragment could still resend from them.
        sending = false;
    }

    /**
     * 发送 AI 训练计划参数列表查询命令
     *
     * @return 查询结果的 Response 对象（包含状态码与参数列表）
     */
    public Response queryParamInfoList() {
        statusCode = 408;  // 请求初始化
        // Reset before sending so a timeout returns an empty list, and so the 0xAA01 handler
        // appends to an empty buffer if the first chunk is not marked 0x00.
        paramInfoList = new ArrayList<>();
        paramInfoBytes = new byte[]{};
        byte[] cmdBytes = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(cmdBytes);

        // 等待设备响应
        CountDownLatchUtil.getInstance().myWait(paramInfoLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(paramInfoLatch);

        return new Response<>(statusCode, paramInfoList);
    }

    /**
     * 发送单条数据包
     *
     * @param packet 数据包字节
     * @return true 发送成功，false 发送失败
     */
    public final boolean sendBleFrame(byte[] packet) {
        // The boolean result decides whether sendNextFragment advances fragmentIndex and counts
        // the bytes.
        boolean res = BleClient.getInstance().writeFrame(packet);
        // Logs every outgoing frame as hex.
        LogUtils.i("" + GBUtils.getInstance().bytes2HexString(packet));
        LogUtils.i("APK--->BLE5 result = " + res);
        return res;
    }

    /**
     * 查询 AI 训练计划提醒
     *
     * @return Response 对象，包含响应状态码和提醒信息
     */
    public Response queryReminderTime() {
        statusCode = 408;  // 初始化状态码为“等待超时”
        // A new object is created on every call so values from an earlier query do not leak into
        // this one; if the reply's length byte is not 3, it is returned with default fields.
        reminderTime = new AITrainPlanReminderTime();
        byte[] cmdBytes = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(cmdBytes);
        // 阻塞等待手环响应（用 CountDownLatch 同步）
        CountDownLatchUtil.getInstance().myWait(reminderQueryLatch);
        // 移除 latch，避免重复阻塞
        CountDownLatchUtil.getInstance().removeCountDownLatch(reminderQueryLatch);
        // statusCode is 100000 when any 0xAA04 reply arrived, even one without reminder bytes.
        return new Response<>(statusCode, reminderTime);
    }

    /**
     * 查询 AI 训练计划协议版本
     *
     * @return Response 对象，包含状态码和协议版本
     */
    public Response queryProtocolVersion() {
        statusCode = 408;
        // Falls back to 1 before asking. setTrainPlan only builds a payload for version 1, so a
        // device that reports any other version makes setTrainPlan return 701.
        protocolVersion = 1;

        // 发送空帧请求设备返回协议版本
        byte[] cmdBytes = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(cmdBytes);

        // 阻塞等待设备返回
        CountDownLatchUtil.getInstance().myWait(versionLatch);
        // The latch is signalled by onNotify case 0xAA05 after readLengthValue has stored the
        // reported version.
        CountDownLatchUtil.getInstance().removeCountDownLatch(versionLatch);

        return new Response<>(statusCode, protocolVersion);
    }

    /**
     * synchronized because write callbacks, device notifications and startSending can all call it.
     * Each call sends at most one fragment; the next one is triggered by onWriteResult through
     * resumeSending. Once every fragment is out, calls send the end marker instead.
     */
    public final synchronized void sendNextFragment() {
        if (fragmentIndex >= fragments.size()) {
            sendEndMarker();
            return;
        }
        // Checked after the end-of-list test, so the end marker goes out even while paused.
        if (paused) return;

        byte[] packet = fragments.get(fragmentIndex);
        if (sendBleFrame(packet)) {
            fragmentIndex++;
            // With an MTU of 247 each frame carries 238 payload bytes. 17 frames total 4046 bytes,
            // still below 4096, so the pause starts after the 18th frame at 4284 bytes.
            sentBytes += packet.length - 9;

            if (sentBytes >= 4096) {
                LogUtils.e("");
                syncController.pause(4);
                paused = true;
            }
            // Progress uses the count of fragments already sent, so the last successful frame
            // reports size of size.
            notifyProgress(2, fragmentIndex, fragments.size());
        }
    }

    /**
     * Runs from onNotify when the device accepts the header, so it executes on the notification
     * thread.
     */
    public final void startTransfer() {
        breakpointIndex = 0;
        // The MTU stored in SPUtil sets the frame size; splitIntoFragments subtracts 9 header
        // bytes from it.
        phoneMtu = SPUtil.getInstance().getPhoneMtu();
        splitIntoFragments(payloadBytes, phoneMtu);
        startSending();
    }


    /**
     * Blocks until the device finishes sending the plan in 0xAA03 chunks, which onNotify collects
     * into planBytes.
     */
    public Response queryTrainPlan(int calendarTimestamp, int sportType) {
        statusCode = 408; // 默认请求状态为“超时”（等待手环响应）

        // 初始化训练计划对象与内容字节数组
        trainPlan = new AITrainPlanBean();
        // Null marks that no chunk has arrived yet; the end handler skips parsing when planBytes
        // is still null or empty.
        planBytes = null;

        // 构造命令字段：包含时间戳和运动类型
        byte[] cmdBytes = new byte[]{0x01, (byte) 0xF6, (byte) 0xAA, 0x03, 0x02, (byte) calendarTimestamp, (byte) sportType};

        // 发送命令到设备
        SubPackageUtil.getInstance().enqueueSingle(cmdBytes);

        // 阻塞等待设备响应
        CountDownLatchUtil.getInstance().myWait(planLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(planLatch);

        // 返回包含状态码与训练计划对象的响应结果
        return new Response<>(statusCode, trainPlan);
    }


    /**
     * 创建或更新 AI 训练计划（支持分段传输）
     *
     * @param calendarTimestamp 日历时间戳
     * @param sportType         运动类型
     * @param plan              要设置的训练计划内容
     * @param cb                文件传输回调（用于进度、成功、失败通知）
     * @return 协议指令执行结果 Response
     */
    public Response setTrainPlan(int calendarTimestamp, int sportType, AITrainPlanBean plan, FileService.Callback cb) {
        // Stored first so later transfer events reach this caller, even though the method can
        // still return 701 below.
        callback = cb;
        statusCode = 408; // 请求超时（默认状态）

        byte[] totalPacket = new byte[0]; // 完整的数据包缓冲区
        LogUtils.i("mAITrainPlanVersion = " + protocolVersion);

        // 根据协议版本构造对应的数据包
        if (protocolVersion == 1) {
            // Only protocol version 1 has a payload encoder; any other version leaves the packet
            // empty.
            totalPacket = buildPlanPayload(plan);
        }

        payloadBytes = totalPacket;

        // 校验数据包是否为空
        if (totalPacket.length == 0) {
            // Returns right away without contacting the device or using the callback.
            return new Response<>(701); // 数据为空
        }

        // 构造传输头部信息（14字节）
        byte[] headerBytes = new byte[14];
        headerBytes[0] = 0x01;                   // 固定头字段1
        headerBytes[1] = (byte) 0xF6;            // 固定头字段2
        headerBytes[2] = (byte) 0xAB;            // 操作类型：写入
        // Only calendarTimestamp values 0 and 1 are mapped, to slots 0x01 and 0x02; any other
        // value leaves byte 3 at 0.
        if(calendarTimestamp == 0){
            headerBytes[3] = 0x01;
        } else if (calendarTimestamp == 1){
            headerBytes[3] = 0x02;
        }
        // The 9 bytes after this length byte are the sport type (1 byte), the CRC32 (4) and the
        // total size (4).
        headerBytes[4] = 0x09;               // 后续数据长度
        headerBytes[5] = (byte) sportType;

        // 构造 CRC32 校验值（4字节）
        long crc32 = WatchFaceUtil.getInstance().calculateCrc32(payloadBytes);
        headerBytes[6] = (byte) ((crc32 >> 24) & 0xFF);
        headerBytes[7] = (byte) ((crc32 >> 16) & 0xFF);
        headerBytes[8] = (byte) ((crc32 >> 8) & 0xFF);
        headerBytes[9] = (byte) (crc32 & 0xFF);

        // 写入内容总大小（4字节）
        long totalSize = payloadBytes.length;
        // Big-endian payload length; a 1000-byte payload becomes 00 00 03 E8.
        headerBytes[10] = (byte) ((totalSize >> 24) & 0xFF);
        headerBytes[11] = (byte) ((totalSize >> 16) & 0xFF);
        headerBytes[12] = (byte) ((totalSize >> 8) & 0xFF);
        headerBytes[13] = (byte) (totalSize & 0xFF);

        // 将命令加入发送队列并等待手环确认
        SubPackageUtil.getInstance().enqueueSingle(headerBytes);
        CountDownLatchUtil.getInstance().myWait(fileSetLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(fileSetLatch);

        return new Response<>(statusCode);
    }


    /**
     * 删除指定的 AI 训练计划或配置项
     *
     * @param deleteBean 包含删除条目的类型和对应的内容编号
     * @return 操作结果响应，包含状态码
     */
    public Response deleteTrainPlan(AITrainDeleteBean deleteBean) {
        // Type and index are each cast to one byte, so only values 0-255 arrive unchanged.
        statusCode = 408; // 默认请求超时

        // 构造删除命令字节数组
        byte[] cmdBytes = new byte[]{
                0x01,
                (byte) 0xF6,
                (byte) 0xAB,
                0x04,
                0x02,
                (byte) deleteBean.getType(),   // 删除类型
                (byte) deleteBean.getIndex()   // 内容编号
        };

        // 将命令加入数据发送队列
        SubPackageUtil.getInstance().enqueueSingle(cmdBytes);

        // 等待设备响应
        CountDownLatchUtil.getInstance().myWait(deleteLatch);
        // Any 0xAB04 notification is treated as success; onNotify reads no result byte for it.
        CountDownLatchUtil.getInstance().removeCountDownLatch(deleteLatch);

        // 返回执行结果
        return new Response<>(statusCode);
    }


    /**
     * 设置 AI 训练计划的提醒时间
     *
     * @param time AI 训练计划提醒时间对象，包含是否启用、小时、分钟信息
     * @return     设置结果响应，包含最终状态码
     */
    public Response setReminderTime(AITrainPlanReminderTime time) {
        // The frame is 8 bytes: five header bytes, then the enable flag, hour and minute, one byte
        // each.
        statusCode = 408;  // 默认超时状态

        // 构造指令帧：包含起始符、命令ID及提醒时间数据
        byte[] cmdBytes = new byte[8];
        cmdBytes[0] = 0x01;                // 帧起始标志
        cmdBytes[1] = (byte) 0xF6;         // 协议标识
        cmdBytes[2] = (byte) 0xAB;         // 指令类型（写操作）
        cmdBytes[3] = 0x05;                // 功能子类：提醒时间设置
        cmdBytes[4] = 0x03;                // 数据长度

        // 是否启用提醒时间
        cmdBytes[5] = time.getEnable() ? (byte) 0x01 : (byte) 0x00;

        // 提醒时间（小时）
        cmdBytes[6] = (byte) time.getReminderHour();

        // 提醒时间（分钟）
        cmdBytes[7] = (byte) time.getReminderMinute();

        // 发送设备指令并等待设备响应
        SubPackageUtil.getInstance().enqueueSingle(cmdBytes);
        // Released by onNotify case 0xAB05, which sets 100000 without looking at the reply's
        // contents.
        CountDownLatchUtil.getInstance().myWait(reminderLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(reminderLatch);

        // 返回执行结果响应
        return new Response<>(statusCode);
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------
     * 说明：获取字段数据
     * --------------------------------------------------------------------------------------------------------------------
     */

    /**
     * 解析 AI 训练计划参数信息数据。
     * <p>
     * 跳过前 3 个字节后，每组由三部分信息组成：
     *   1）类型字段（1字节）
     *   2）参数1（4字节）
     *   3）参数2（4字节）
     * 因此每组共占用 9 字节。
     *
     * @param data 接收到设备返回的二进制数据
     * @see AITrainPlanParamInfo 用于封装每组参数
     */
    public final List<AITrainPlanParamInfo> parseParamInfoList(byte[] data) {
        // Returns an empty list for null or for fewer than 3 bytes. With 21 bytes, groups start at
        // indexes 3 and 12, and the loop stops at 21. Trailing bytes that do not fill a whole
        // 9-byte group are ignored.
        List<AITrainPlanParamInfo> list = new ArrayList<>();
        // ---------------------------------------------------------------------
        // 前 3 个字节为头部，有效数据从 index = 3 开始
        // ---------------------------------------------------------------------
        if (data == null || data.length < 3) {
            return list;
        }
        int cmd = data[0];
        int param = data[1];
        int prams = data[2];


        // index + 9 <= length guarantees all nine bytes of a group exist before any of them is
        // read.
        for (int index = 3; index + 9 <= data.length; index += 9) {

            // ---------------------------------------------------------------------
            // 1. 解析类型字段（1字节）
            // index: 当前组数据起始位置
            // ---------------------------------------------------------------------
            int type = (data[index]) & 0xFF;

            // Masking with 0xFFL builds the value as a long, so FF FF FF FF becomes 4294967295
            // rather than a negative int.
            long param1 = (
                    ((data[index + 1] & 0xFFL) << 24) |
                            ((data[index + 2] & 0xFFL) << 16) |
                            ((data[index + 3] & 0xFFL) << 8) |
                            (data[index + 4] & 0xFFL)
            );

            long param2 = (
                    ((data[index + 5] & 0xFFL) << 24) |
                            ((data[index + 6] & 0xFFL) << 16) |
                            ((data[index + 7] & 0xFFL) << 8) |
                            (data[index + 8] & 0xFFL)
            );

            AITrainPlanParamInfo info = new AITrainPlanParamInfo(type, param1, param2);
            list.add(info);
        }
        // Logs the parsed list using ClockFormatter's text form.
        LogUtils.d("analyAITrainPlanParamInfoData =" + new ClockFormatter().format(list));
        return list;
    }

    /**
     * --------------------------------------------------------------------------------------------------------------------
     * 说明：回调通知
     * --------------------------------------------------------------------------------------------------------------------
     */

    /**
     * 通知监听器当前进度：
     * 0=完成，1=失败，2=进行中
     */
    public final void notifyProgress(int status, int current, int total) {
        // Progress events carry no error code or throwable.
        notifyCallback(status, current, total, 0, null);
    }

    /**
     * 通用通知方式。
     */
    public final void notifyCallback(int status, int current, int total, int errorCode, Throwable t) {
        // Nothing happens while no callback is set, and that includes leaving BleClient's
        // transferring flag unchanged. Statuses 0 and 1 clear the flag before reporting; status 2
        // only reports progress. Any other status value does nothing.
        if (callback != null) {
            switch (status) {
                case 0:
                    BleClient.getInstance().setTransferring(false);
                    callback.onCompleted();
                    break;
                case 1:
                    BleClient.getInstance().setTransferring(false);
                    callback.onFail(errorCode, t);
                    break;
                case 2:
                    callback.onProgress(current, total);
                    break;
            }
        }
    }

    /**
     * 通知错误（简化接口）
     */
    public final void notifyError(int status, int errorCode, Throwable t) {
        // The status is passed through unchanged, so a status of 2 here would report progress of 0
        // of 0.
        notifyCallback(status, 0, 0, errorCode, t);
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------
     * 说明：分包发送实现类
     * --------------------------------------------------------------------------------------------------------------------
     */

    /**
     * BLE 写入回调
     */
    public void onWriteResult(byte[] data,int status) {
        // Only status 0 continues the transfer. For any other status nothing is sent until a
        // device notification calls continueSending or seekFragment.
        if (status == 0) {
            LogUtils.i("BLE写入成功回调 = " + fragmentIndex);
            // Bytes 4 and 5 of the written frame are combined into a 16-bit code; a write whose
            // code is 0x04FF does not trigger the next fragment.
            int cmd = ((data[4] << 8) & 0xFF00) |(data[5] & 0xFF);
            if (cmd != 0x04FF) {
                resumeSending();
            }
        }
    }

    /**
     * --------------------------------------------------------------------------------------------------------------------
     * 说明：构建payloadBytes字符串
     * --------------------------------------------------------------------------------------------------------------------
     */
    /**
     * 构建 AI 训练计划的二进制数据体。
     * 这个方法会把整个 AITrainPlanBean（计划内容）按协议格式转换成 byte[]，
     * 用于发送给设备。
     *
     * 协议格式说明（整体结构）：
     * ----------------------------------------------------------------------------------
     * fileSize                    // 4字节 文件总长度
     * fileTitleLen                // 主标题长度
     * fileTitle                   // 主标题内容（UTF-8 编码）
     * fileSubtitleLen             // 副标题长度
     * fileSubtitle                // 副标题内容（UTF-8 编码）
     * planUpdateTime              // 4字节 计划更新时间戳
     * planStartDate               // 4字节 开始日期时间戳
     * planEndDate                 // 4字节 结束日期时间戳
     * planDaysNumber              // 2字节 计划持续天数
     * planCourseNum               // 2字节 训练课程数量
     *
     * [其后是每节课的索引信息，共 planCourseNum 段]
     *
     * 每节课索引结构：
     * ----------------------------------------------------------------------------------
     * classTimestamp               // 4字节 上课时间戳
     * classOffset                  // 4字节 课程内容偏移
     * classType                    // 2字节 运动类型
     *
     * [其后是每节课的内容]
     *
     * 课程标题部分：
     * courseTitleLen               // 主标题长度
     * courseTitle                  // 主标题内容（UTF-8）
     * courseSubtitleLen            // 副标题长度
     * courseSubtitle               // 副标题内容（UTF-8）
     * sportType                    // 2字节 运动类型
     * difficultyLevel              // 1字节 难度等级
     *
     * 动作组与动作数据：
     * strengthenActionNumber       // 1字节 强化动作组数量
     * [循环 strengthenActionNumber 次]
     *   actionCycleNumber          // 1字节 重复周期数
     *   actionNum                  // 1字节 动作数量
     *   [循环 actionNum 次]
     *     actionType               // 1字节 动作类型
     *     strengthenGorup          // 1字节 强化目标类型
     *     achieveGroup             // 1字节 达成目标类型
     *     strengthenMinValue       // 2字节 最小值（可选）
     *     strengthenMaxValue       // 2字节 最大值（可选）
     *     achieveMaxOrMinValue     // 4字节 达成阈值（可选）
     * ----------------------------------------------------------------------------------
     *
     * 注意：
     * - 所有整数字段均使用大端（Big Endian）格式；
     * - 字符串以长度前缀 + UTF-8 二进制的方式编码；
     * - 每课程、每动作都是按顺序依次写入。
     *
     * @param planBean AI 训练计划实体类（包含整个计划所有结构数据）
     * @return 完整的计划二进制数据 byte[]，可用于传输或存储
     */
    public final byte[] buildPlanPayload(AITrainPlanBean planBean) {
        // ====== Step 1. 初始化缓冲区 ======
        StringBuilder dataStr = new StringBuilder();                // 计划数据部分（固定头部）
        // Each class's content is kept in its own buffer so its length is known before the offset
        // table is written.
        StringBuilder courseContentStr;                             // 每节课的内容部分
        List<StringBuilder> courseList = new ArrayList<>();            // 所有课程内容集合

        // ====== Step 2. 基本信息字段 ======
        // 主标题
        String maxTitle = encodeTitle(planBean.getMainTitle());
        // Encoded strings are hex text, two characters per byte, so the length prefix is the hex
        // length divided by two. For "Run" that is 3 bytes plus the 00 terminator, so the prefix
        // is 4.
        dataStr.append(String.format("", maxTitle.length() / 2)).append(maxTitle);
        // 副标题
        String minTitle = encodeTitle(planBean.getSubtitle());
        dataStr.append(String.format("", minTitle.length() / 2)).append(minTitle);
        // 各类日期与统计字段
        String planUpdateTime = emptyHex(planBean.getUpdateTimestamp());
        String planStartDate = emptyHex(planBean.getStartTimestamp());
        String planEndDate = emptyHex(planBean.getEndTimestamp());
        dataStr.append(planUpdateTime);
        dataStr.append(planStartDate);
        dataStr.append(planEndDate);
        dataStr.append(String.format("", planBean.getPlanDayCount()));
        List<AITrainClassBean> classBeanList = planBean.getAiTrainClassBeanList();
        // 课程总数
        dataStr.append(classBeanList != null ? String.format("", classBeanList.size()) : String.format("", 0));

        // ====== Step 3. 课程循环构建 ======
        if (classBeanList != null) {
            // Class contents are built in list order, and the offset table below relies on
            // courseList matching classBeanList by index.
            for (AITrainClassBean classBean : classBeanList) {

                // ---------- 3.1 课程标题部分 ----------
                courseContentStr = new StringBuilder();

                String courseMaxTitle = encodeTitle(classBean.getMainTitle());
                courseContentStr.append(String.format("", courseMaxTitle.length() / 2)).append(courseMaxTitle);

                String courseMinTitle = encodeTitle(classBean.getSubtitle());
                courseContentStr.append(String.format("", courseMinTitle.length() / 2)).append(courseMinTitle);

                courseContentStr.append(String.format("", classBean.getSportType()));

                courseContentStr.append(String.format("", classBean.getDifficultyLevel()));

                // ---------- 3.2 动作组部分 ----------
                List<AITrainActionGroupBean> actionGroupList = classBean.getAiTrainActionGroupBeanList();
                // A null action-group list is encoded as a count of zero.
                courseContentStr.append(actionGroupList != null ? String.format("", actionGroupList.size()) : String.format("", 0));

                if (actionGroupList != null) {
                    for (AITrainActionGroupBean actionGroupBean : actionGroupList) {

                        StringBuilder strengthenGroupStr = new StringBuilder();
                        // A group is written as its cycle count, its action count and then each
                        // action.
                        strengthenGroupStr.append(String.format("", actionGroupBean.getCycleCount()));

                        List<AITrainActionBean> actionList = actionGroupBean.getAiTrainActionBeanList();
                        strengthenGroupStr.append(actionList != null ? String.format("", actionList.size()) : String.format("", 0));

                        // ---------- 3.3 每个动作项的数据构建 ----------
                        if (actionList != null) {
                            for (AITrainActionBean actionBean : actionList) {
                                StringBuilder actionStr = new StringBuilder();

                                int actionType = actionBean.getActionType();
                                int strengthenGroup = actionBean.getStrengthenGoals();
                                int achieveGroup = actionBean.getAchieveGoals();
                                int strengthenMinGroup = actionBean.getStrengthenGoalsMin();
                                int strengthenMaxGroup = actionBean.getStrengthenGoalsMax();
                                int achieveValue = actionBean.getAchieveGoalsValue();

                                // 基础字段
                                actionStr.append(String.format("", actionType));
                                actionStr.append(String.format("", strengthenGroup));
                                actionStr.append(String.format("", achieveGroup));

                                // ---------- 3.4 强化目标字段（根据 strengthenGroup 类型） ----------
                                switch (strengthenGroup) {
                                    case 0:
                                        // 无强化目标：填充空值
                                        actionStr.append(String.format("", 0));
                                        break;
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        // 强化目标存在：写入最小与最大值
                                        actionStr.append(String.format("", strengthenMinGroup));
                                        actionStr.append(String.format("", strengthenMaxGroup));
                                        break;
                                }

                                // ---------- 3.5 达成目标字段（根据 achieveGroup 类型） ----------
                                switch (achieveGroup) {
                                    case 0:
                                        // 无达成目标：写入空值
                                        actionStr.append(String.format("", 0));
                                        break;

                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                        // 达成类型有效：写入达成值
                                        actionStr.append(String.format("", achieveValue));
                                        break;
                                }

                                // 将单个动作结构加入动作组缓冲区
                                strengthenGroupStr.append(actionStr);
                            }
                        }

                        // 将动作组的二进制字符串追加到课程内容中
                        courseContentStr.append(strengthenGroupStr);
                    }
                }

                // 将课程构建完的内容追加进总课程列表
                courseList.add(courseContentStr);
            }
        }

        // ====== Step 4. 计算课程偏移地址 ======
        // start 用于标识每个课程内容在整个数据中的偏移起点
        // 公式：固定头部长度 + (课程条目数 × 单条固定长度) + 文件长度字段
        if (classBeanList != null) {
            int numSize = classBeanList.size();
            // Offsets count from the start of the final byte array, which begins with the 4-byte
            // file size. With a 40-byte header and 3 classes, the first class starts at 40 + 3×10
            // + 4 = 74.
            int start = dataStr.length() / 2 + numSize * 10 + 4;
            LogUtils.i("start = " + start);

            // 遍历每个课程，写入其固定字段
            for (int i = 0; i < numSize; i++) {
                AITrainClassBean classBean = classBeanList.get(i);

                // 课程时间戳（4字节）
                dataStr.append(emptyHex(classBean.getCalendarTimestamp()));

                // 课程内容偏移（4字节）
                dataStr.append(emptyHex(start));

                // 运动类型（2字节）
                dataStr.append(String.format("", classBean.getSportType()));

                // 当前课程内容长度参与偏移量更新
                start += courseList.get(i).length() / 2;
            }
        }

        // ====== Step 5. 汇总并转换为字节流 ======
        int sum = dataStr.length(); // 固定头部、计划信息等部分长度

        // 加上所有课程内容长度
        for (StringBuilder date : courseList) {
            sum += date.length();
        }

        // 拼接完整字符串（包含文件长度字符串）
        StringBuilder stringBuilder = new StringBuilder(emptyHex((sum) / 2)).append(dataStr);

        // 用 ByteArrayOutputStream 逐段写入字节数据
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Header and class contents are converted from hex text to bytes separately and
            // concatenated, keeping the offsets computed above valid.
            outputStream.write(GBUtils.getInstance().hexStringToBytes(stringBuilder.toString()));
            for (StringBuilder date : courseList) {
                outputStream.write(GBUtils.getInstance().hexStringToBytes(date.toString()));
            }
        } catch (IOException e) {
            // ByteArrayOutputStream.write(byte[]) declares IOException through OutputStream, so
            // the exception is wrapped as unchecked.
            throw new RuntimeException(e);
        }

        // 返回最终二进制数据体
        return outputStream.toByteArray();
    }

    /**
     * 发送结束标志帧
     * 该命令用于通知手环数据传输完成
     *
     * @return 是否发送成功
     */
    public final boolean sendEndMarker() {
        // sendNextFragment calls this once fragmentIndex passes the last fragment.
        byte[] endPacket = new byte[]{};

        // 调用底层 BLE 发送函数
        return sendBleFrame(endPacket);
    }

    /**
     * 恢复发送（继续发送后续分段）
     */
    public final synchronized void resumeSending() {
        // 若当前未处于发送状态，则直接返回
        if (!sending) {
            // Write callbacks that arrive after a reset or a completed transfer stop here and send
            // nothing.
            LogUtils.e("" + sending + ",mFragments.size() = " + fragments.size());
            return;
        }

        // 若当前索引仍在可发送范围内，则继续发送下一片数据
        if (fragmentIndex <= fragments.size()) {
            sendNextFragment();
        }
    }

    /**
     * 从指定分片索引继续发送（断点续传）
     *
     * @param fragmentIndex 断点 index（从 0 开始）
     */
    public final synchronized void seekFragment(int fragmentIndex) {
        // The parameter shadows the field, so the assignment below has to use this.
        LogUtils.e("" + fragmentIndex);
        // 检查断点有效性
        if (fragmentIndex < 0 || fragmentIndex >= fragments.size()) {
            return;
        }
        // 更新断点位置
        this.fragmentIndex = fragmentIndex;

        // 重置发送统计与暂停标志
        this.sentBytes = 0;
        // Clearing paused means the resend goes out even if the transfer was waiting for a 0x05
        // continue.
        this.paused = false;

        // 立即重新发送下一片
        sendNextFragment();
    }

    /**
     * --------------------------------------------------------------------------------------------------------------------
     * 说明：这里是BLE的通讯类，查询，设置，删除字段等中转逻辑
     * --------------------------------------------------------------------------------------------------------------------
     */

    /**
     * 完整数据接收回调
     *
     * @param data 接收到的数据包
     */
    public void onNotify(byte[] data) {

        // Bytes 2 and 3 form the command; masking with 0xFF00 removes the sign extension of a
        // negative byte, so AB 01 gives 0xAB01.
        int cmd = ((data[2] << 8) & 0xFF00) | (data[3] & 0xFF);
        int status;
        switch (cmd) {
            case 0xAB01:
            case 0xAB02:
                // Byte 5 carries the result. Values other than 0 and 1 neither set the status nor
                // signal, so setTrainPlan returns whatever the wait leaves, normally 408.
                status = data[5] & 0xFF;
                if (status == 0) {
                    LogUtils.e("0:设置成功,开始传输文件内容");
                    statusCode = 100000;  // 设置成功
                    CountDownLatchUtil.getInstance().mySignal(fileSetLatch); // 解除阻塞等待
                    // Signalled first so setTrainPlan can return while the fragments are split and
                    // the first one is sent on this thread.
                    startTransfer();  // 启动文件传输流程
                } else if (status == 1) {
                    LogUtils.e("1:索引号超出最大值");
                    statusCode = 410;     // 错误码：索引超出范围
                    CountDownLatchUtil.getInstance().mySignal(fileSetLatch);
                }
                break;

            case 0xAB04:
                // 删除 AI 训练计划响应
                statusCode = 100000;  // 成功状态码
                // 解除等待锁，通知主线程操作已完成
                CountDownLatchUtil.getInstance().mySignal(deleteLatch);
                break;

            case 0xAB05:
                // 设置 AI 训练计划提醒时间响应
                statusCode = 100000;  // 成功状态码
                // 通知主线程设置完成
                CountDownLatchUtil.getInstance().mySignal(reminderLatch);
                break;

            case 0xAC01:
                 status = data[5] & 0xFF;
                switch (status) {
                    case 0x01:
                        // 传输完成
                        notifyStatus(0);
                        resetSending();
                        break;
                    case 0x02:
                        // 手环取消发送
                        notifyError(1, status, new Throwable("0x02 表示取消发送"));
                        break;
                    case 0x03:
                        notifyError(1, status, new Throwable(""));
                        resetSending();
                        break;
                    case 0x04:
                        // Ten bytes are needed because the frame number is read from bytes 6-9.
                        if (data.length >= 10) {
                            // 续点发送：从设备返回的断点序号继续发送

                            long noSectionLong = ((data[6] & 0xFF) << 24)
                                    | ((data[7] & 0xFF) << 16)
                                    | ((data[8] & 0xFF) << 8)
                                    | (data[9] & 0xFF);

                            // The reported value is one more than the fragment index: a device
                            // value of 5 resumes at index 4, the frame numbered 4.
                            breakpointIndex = (int) noSectionLong - 1;

                            LogUtils.i("0x04 发送数据不连续，后面跟两个字节为断点序号 "
                                    + "NOsectionOnline =" + (breakpointIndex + 1));

                            // 续点发送逻辑
                            seekFragment(breakpointIndex);
                        }
                        break;
                    case 0x05:
                        // 继续发送数据
                        syncController.resume();
                        LogUtils.i("0x05 表示继续发送数据");
                        continueSending();
                        break;

                }
                break;

            case 0xAA05:
                // readLengthValue takes the byte count from byte 4 and reads that many bytes
                // starting at byte 5.
                protocolVersion = readLengthValue(data);
                statusCode = 100000;  // 成功状态码
                // 通知主线程版本获取成功，可继续后续逻辑
                CountDownLatchUtil.getInstance().mySignal(versionLatch);
                break;

            case 0xAA04:
                // 查询 AI 训练计划提醒时间响应
                int state = data[4] & 0xFF;
                if (state == 0x03) {
                    // 解析提醒时间启用状态
                    reminderTime.setEnable((data[5] & 0xFF) == 0x01);
                    // 解析提醒小时
                    reminderTime.setReminderHour(data[6] & 0xFF);
                    // 解析提醒分钟
                    reminderTime.setReminderMinute(data[7] & 0xFF);
                }
                statusCode = 100000;  // 成功状态码
                // 通知阻塞结束，表示解析完成
                CountDownLatchUtil.getInstance().mySignal(reminderQueryLatch);
                break;

            case 0xAA01:
                // Byte 4 marks the chunk: 0xFD ends the reply, 0x00 starts a new buffer, and any
                // other value appends to the existing one.
                int valueType = data[4] & 0xFF;
                if (valueType == 0xFD) {
                    LogUtils.i("mAIParamInfoData =" + GBUtils.getInstance().bytes2HexString(paramInfoBytes));
                    paramInfoList = parseParamInfoList(paramInfoBytes);
                    statusCode = 100000;  // 成功状态码
                    CountDownLatchUtil.getInstance().mySignal(paramInfoLatch);
                } else {
                    // Every chunk's data runs from byte 5 to the end of the notification.
                    int dataLength = data.length - 5;
                    if (valueType == 0x00) {
                        paramInfoBytes = new byte[dataLength];
                        System.arraycopy(data, 5, paramInfoBytes, 0, dataLength);
                    } else {
                        byte[] tmp = new byte[dataLength];
                        System.arraycopy(data, 5, tmp, 0, dataLength);
                        paramInfoBytes = ByteDataUtil.getInstance().copyTwoArrays(paramInfoBytes, tmp);
                    }
                }
                break;
            case 0xAA02:
                int valueType2 = data[4] & 0xFF;

                if (valueType2 == 0xFD) {
                    LogUtils.i("mAIParamInfoData2 =" + GBUtils.getInstance().bytes2HexString(paramInfoBytes2));
                    paramInfoList2 = parseParamInfoList(paramInfoBytes2);
                    statusCode = 100000;  // 成功状态码
                    CountDownLatchUtil.getInstance().mySignal(queryParamLatch);
                } else {
                    int dataLength = data.length - 5;
                    if (valueType2 == 0x00) {
                        paramInfoBytes2 = new byte[dataLength];
                        System.arraycopy(data, 5, paramInfoBytes2, 0, dataLength);
                    } else {
                        byte[] tmp = new byte[dataLength];
                        System.arraycopy(data, 5, tmp, 0, dataLength);
                        paramInfoBytes2 = ByteDataUtil.getInstance().copyTwoArrays(paramInfoBytes2, tmp);
                    }
                }
                break;

            case 0xAA03:

                int contentState = data[4] & 0xFF;
                // An index of 0 starts a new planBytes buffer, and any other index appends to it.
                int index = data[5] << 8 & 0xFF000000 | data[6] << 8 & 0x00FF0000 | data[7] << 8 & 0x0000FF00 | data[8] & 0x000000FF;

                if ((contentState == 0x04) && (index == 0xFFFFFFFD)) {
                    if (planBytes != null && planBytes.length > 0) {
                        LogUtils.i("mAITrainPlanContentData =" + GBUtils.getInstance().bytes2HexString(planBytes));
                        if (protocolVersion == 1) {
                            // Parsing only happens for protocol version 1; otherwise
                            // queryTrainPlan returns the empty bean it created.
                            trainPlan = parsePlanContent(planBytes);
                        }
                    }
                    statusCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(planLatch);
                } else {
                    // Plan chunks carry their data from byte 9 onward.
                    int dataLength = data.length - 9;
                    byte[] tmp = new byte[dataLength];
                    System.arraycopy(data, 9, tmp, 0, dataLength);
                    if (index == 0) {
                        planBytes = tmp;
                    } else {
                        planBytes = ByteDataUtil.getInstance().copyTwoArrays(planBytes, tmp);
                    }
                }
                break;
        }
    }

    public final int readLengthValue(byte[] data) {
        // Returns 0 for null or for fewer than 5 bytes.
        if (data == null || data.length < 5) return 0;

        // Byte 4 tells how many value bytes follow. For 02 01 2C the result is 0x012C = 300, and
        // any count above 3 is read as 4 bytes.
        int lengthByteCount = data[4] & 0xFF; // 表示后续数值的字节数

        switch (lengthByteCount) {
            case 0:
                return 0;

            case 1:
                return data[5] & 0xFF;

            case 2:
                return (((data[5] & 0xFF) << 8) |
                        (data[6] & 0xFF));

            case 3:
                return (((data[5] & 0xFF) << 16) |
                        ((data[6] & 0xFF) << 8) |
                        (data[7] & 0xFF));

            default:
                return (((data[5] & 0xFF) << 24) |
                        ((data[6] & 0xFF) << 16) |
                        ((data[7] & 0xFF) << 8) |
                        (data[8] & 0xFF));
        }
    }

    /**
     * 将指定的 int 值转换为十六进制字符串。
     * <p>注意：此方法的实现逻辑是——无论传入什么值，
     * 都创建一个空字节数组，并将其转换为十六进制字符串。
     *
     * @param i 任意整数值（此方法未使用该参数）
     * @return 空字节数组的十六进制字符串
     */
    public final String emptyHex(int i) {
        byte[] aByte = {};
        return GBUtils.getInstance().bytes2HexString(aByte);
    }


    /**
     * 启动数据分片发送
     */
    public final void startSending() {
        // 标记发送任务启动时间和状态
        BleClient.getInstance().setTransferring(true);
        // The transferring flag is set before this guard, so it stays set even when the call
        // returns because a send is already running or there is nothing to send.
        if (sending || fragments.isEmpty()) {
            LogUtils.e("" + sending + ",mFragments.size() = " + fragments.size());
            return;
        }
        // startTime is recorded just before the first fragment.
        startTime = System.currentTimeMillis();
        sending = true;
        // Only the first fragment is sent here; each later one follows a successful write
        // callback.
        sendNextFragment();
    }

    /**
     * 继续发送后续分片数据
     */
    public synchronized void continueSending() {
        // 重置暂停标志，清零发送字节计数
        paused = false;
        // Zeroing sentBytes restarts the 4096-byte pause window.
        sentBytes = 0;
        sendNextFragment();
    }


    /**
     * 通知监听器当前阶段状态：
     * 0=完成，1=失败，2=进行中
     */
    public final void notifyStatus(int status) {
        // Completion and failure both clear BleClient's transferring flag in notifyCallback.
        notifyCallback(status, 0, 0, 0, null);
    }



    /**
     * 对数据进行分片
     *
     * @param data    要发送的原始数据
     * @param mtuSize 设备支持的最大传输单元
     */
    public final void splitIntoFragments(byte[] data, int mtuSize) {
        // ==========================
        // 1. 初始化成员变量
        // ==========================
        fragments = new ArrayList<>();  // 存放分片包的集合
        // Splitting also resets the send state, so a new transfer never continues the index, byte
        // count or pause of an earlier one.
        fragmentIndex = 0;              // 当前发送的分片索引
        sentBytes = 0;                  // 已发送字节数计数器
        sending = false;                // 是否正在发送（控制发送状态）
        this.paused = false;            // 是否暂停发送（例如每发送4KB后暂停一次）

        // ==========================
        // 2. 计算每个分片的最大载荷空间
        // ==========================
        // 最大字节数 - 帧头(9字节) = 可容纳数据
        int payloadMax = mtuSize - 9;

        // ==========================
        // 3. 使用 ByteBuffer 方便顺序读取原始数据
        // ==========================
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Frame numbers start at 0 and match list positions, which is what seekFragment relies on
        // when the device reports a breakpoint.
        int frameNo = 0;

        // ==========================
        // 4. 循环拆分数据为多个分片
        // ==========================
        while (buffer.remaining() > 0) {
            // 计算当前分片要写入的数据长度
            int chunkSize = Math.min(buffer.remaining(), payloadMax);

            // 当前分片的总长度 = 帧头长度(9字节) + 数据长度
            byte[] frame = new byte[chunkSize + 9];

            // ====== 5. 构造帧头部分 ======
            frame[0] = 0x01;                  // 固定帧头1
            frame[1] = (byte) 0xF6;           // 固定帧头2
            frame[2] = (byte) 0xAB;           // 协议类型
            frame[3] = 0x03;                  // 子类型
            // Byte 4 counts the 4 frame-number bytes plus the chunk; a 238-byte chunk gives 242.
            // The cast to byte keeps only the low 8 bits.
            frame[4] = (byte) (chunkSize + 4); // 数据区长度（从第5字节开始到结尾）

            // ====== 6. 写入当前分片的帧号（4字节大端模式） ======
            frame[5] = (byte) ((frameNo >> 24) & 0xFF);
            frame[6] = (byte) ((frameNo >> 16) & 0xFF);
            frame[7] = (byte) ((frameNo >> 8) & 0xFF);
            frame[8] = (byte) (frameNo & 0xFF);

            // ====== 7. 从缓冲区中读取真实业务数据放入当前帧 ======
            buffer.get(frame, 9, chunkSize);

            // ====== 8. 将构造好的帧添加到分片列表中 ======
            fragments.add(frame);
            frameNo++; // 帧号自增
        }
        LogUtils.e("mFragments.size() = " + fragments.size());
    }

    /**
     * Decodes the layout written by buildPlanPayload. Each section is range-checked before it is
     * read, and a failed check returns what has been filled so far. Failures inside a class also
     * drop that class and every later one.
     */
    public AITrainPlanBean parsePlanContent(byte[] data) {
        // 创建主计划对象，用于保存解析后的所有数据
        AITrainPlanBean planBean = new AITrainPlanBean();
        int index = 0; // 当前读取的偏移索引（逐字节移动）

        // ====== Step 1. 文件总长度字段（4字节） ======
        if (!inRange(data, index, 4)) {
            return planBean;
        }
        // The size excludes its own 4 bytes, so the whole data ends at fileSize + 4.
        int fileSize = readUnsigned(data, index, 4);
        planBean.setFileSize(fileSize);
        index += 4;

        // ====== Step 2. 主标题 ======
        if (!inRange(data, index, 1)) {
            return planBean;
        }
        int titleLen = readUnsigned(data, index, 1);
        index += 1;
        // The length includes the 00 terminator, so titleLen - 1 bytes are text. A length of 4
        // gives 3 text bytes and moves the index 4 past the length byte; a length of 0 stops
        // parsing.
        if (titleLen < 1 || !inRange(data, index, titleLen)) {
            return planBean;
        }
        byte[] titleBytes = new byte[titleLen - 1];
        System.arraycopy(data, index, titleBytes, 0, titleLen - 1);
        // Decoded as UTF-8 and trimmed of surrounding whitespace.
        planBean.setMainTitle(new String(titleBytes, StandardCharsets.UTF_8).trim());
        index += titleLen;

        // ====== Step 3. 副标题 ======
        if (!inRange(data, index, 1)) {
            return planBean;
        }
        int subTitleLen = readUnsigned(data, index, 1);
        index += 1;
        if (subTitleLen < 1 || !inRange(data, index, subTitleLen)) {
            return planBean;
        }
        byte[] subTitleBytes = new byte[subTitleLen - 1];
        System.arraycopy(data, index, subTitleBytes, 0, subTitleLen - 1);
        planBean.setSubtitle(new String(subTitleBytes, StandardCharsets.UTF_8).trim());
        index += subTitleLen;

        // ====== Step 4. 解析计划基本信息字段 ======
        // 一共 16 字节，分别是：
        // 更新时间(4) + 开始日期(4) + 结束日期(4) + 持续天数(2) + 课程数量(2)
        if (!inRange(data, index, 16)) {
            return planBean;
        }
        byte[] byte10 = new byte[16];
        System.arraycopy(data, index, byte10, 0, 16);
        index += 16;

        int planUpdateTime = readUnsigned(byte10, 0, 4);   // 计划更新时间
        int planStartDate = readUnsigned(byte10, 4, 4);    // 开始日期
        int planEndDate = readUnsigned(byte10, 8, 4);      // 结束日期
        int planDaysNumber = readUnsigned(byte10, 12, 2);  // 持续天数
        int courseNum = readUnsigned(byte10, 14, 2);       // 课程总数
        LogUtils.i("courseNum =" + courseNum);

        // 设置到主对象中
        planBean.setUpdateTimestamp(planUpdateTime);
        planBean.setStartTimestamp(planStartDate);
        planBean.setEndTimestamp(planEndDate);
        planBean.setPlanDayCount(planDaysNumber);

        // ====== Step 5. 每节课的基本索引信息（每节课 10 字节） ======
        if (!inRange(data, index, courseNum * 10)) {
            return planBean;
        }
        byte[] classNum = new byte[courseNum * 10];
        System.arraycopy(data, index, classNum, 0, courseNum * 10);
        index += courseNum * 10;
        LogUtils.i("index =" + index);

        // 存放每节课的偏移信息与时间戳
        List<AITrainClassParam> aiTrainClassTimeList = new ArrayList<>();
        // 存放每节课详细内容
        List<AITrainClassBean> aiTrainClassBeanList = new ArrayList<>();

        // 解析每节课的基本字段信息
        for (int i = 0; i < classNum.length; i += 10) {
            int classTimestamp = readUnsigned(classNum, i, 4);   // 上课时间戳
            int classOffset = readUnsigned(classNum, i + 4, 4);  // 该课内容起始偏移
            int classType = readUnsigned(classNum, i + 8, 2);    // 运动类型
            AITrainClassParam time = new AITrainClassParam(classTimestamp, classOffset, classType);
            aiTrainClassTimeList.add(time);
        }

        // ====== Step 6. 遍历每节课，解析详细成员 ======
        classLoop:
        for (int i = 0; i < aiTrainClassTimeList.size(); i++) {
            AITrainClassParam time = aiTrainClassTimeList.get(i);
            int aiTrainStartIndex = time.getOffset(); // 当前课程内容的起始偏移
            int aiTrainEndIndex;

            // 计算当前课程结束位置（取下一节的起点或文件末尾）
            if ((i == 0 && i < aiTrainClassTimeList.size() - 1) || i != aiTrainClassTimeList.size() - 1) {
                aiTrainEndIndex = aiTrainClassTimeList.get(i + 1).getOffset();
            } else {
                aiTrainEndIndex = fileSize + 4; // 最后一节课：直到文件末尾
            }

            // Offsets that point backwards or past the data stop the loop, keeping only the
            // classes already parsed.
            if (aiTrainStartIndex < 0 || aiTrainEndIndex < aiTrainStartIndex || aiTrainEndIndex > data.length) {
                break;
            }
            int length = aiTrainEndIndex - aiTrainStartIndex;
            byte[] aiTrainClassEach = new byte[length];
            System.arraycopy(data, aiTrainStartIndex, aiTrainClassEach, 0, length);
            LogUtils.i("length =" + length);

            // ====== Step 7. 解析课程标题内容 ======
            AITrainClassBean classBean = new AITrainClassBean();
            classBean.setCalendarTimestamp(time.getTimestamp()); // 课程时间戳

            if (!inRange(aiTrainClassEach, 0, 1)) {
                break;
            }
            int classTitle = readUnsigned(aiTrainClassEach, 0, 1);
            // The range covers the length byte, the title and the subtitle length byte at 1 +
            // classTitle.
            if (classTitle < 1 || !inRange(aiTrainClassEach, 1, classTitle + 1)) {
                break;
            }
            byte[] classTitleBytes = new byte[classTitle - 1];
            System.arraycopy(aiTrainClassEach, 1, classTitleBytes, 0, classTitle - 1);
            classBean.setMainTitle(new String(classTitleBytes, StandardCharsets.UTF_8).trim());

            int classSubTitle = readUnsigned(aiTrainClassEach, 1 + classTitle, 1);
            // The check requires the subtitle plus the 4 fixed bytes after it. With classTitle 4
            // and classSubTitle 3, the subtitle length sits at 5, its text at 6-7 and its
            // terminator at 8, so the course fields start at 9.
            if (classSubTitle < 1 || !inRange(aiTrainClassEach, classTitle + 2 + classSubTitle, 4)) {
                break;
            }
            byte[] classSubTitleBytes = new byte[classSubTitle - 1];
            System.arraycopy(aiTrainClassEach, 2 + classTitle, classSubTitleBytes, 0, classSubTitle - 1);
            classBean.setSubtitle(new String(classSubTitleBytes, StandardCharsets.UTF_8).trim());

            // ====== Step 8. 解析课程详细字段 ======
            // 运动类型(2) + 难度等级(1) + 动作组数(1)
            int courseFlag = classTitle + 2 + classSubTitle;
            classBean.setSportType(readUnsigned(aiTrainClassEach, courseFlag, 2));        // 运动类型
            classBean.setDifficultyLevel(readUnsigned(aiTrainClassEach, courseFlag + 2, 1));       // 难度等级
            int strengthenActionNumber = readUnsigned(aiTrainClassEach, courseFlag + 3, 1);  // 动作组数

            // index2 then moves through the action groups.
            int index2 = courseFlag + 4; // 当前读取偏移，指向动作组部分开头

            // ====== Step 9. 解析动作组循环部分 ======
            List<AITrainActionGroupBean> aiTrainActionGroupBeanList = new ArrayList<>();
            for (int j = 0; j < strengthenActionNumber; j++) {
                AITrainActionGroupBean actionGroupBean = new AITrainActionGroupBean();

                if (!inRange(aiTrainClassEach, index2, 2)) {
                    // Breaking out of classLoop skips adding the current class, so a truncated
                    // class is dropped together with every class after it.
                    break classLoop;
                }
                // 每组课程循环次数
                int cycles = readUnsigned(aiTrainClassEach, index2, 1);
                actionGroupBean.setCycleCount(cycles);

                int actionNum = readUnsigned(aiTrainClassEach, index2 + 1, 1);
                index2 += 2;

                // 当前组的动作列表
                List<AITrainActionBean> aiTrainActionBeanList = new ArrayList<>();
                for (int k = 0; k < actionNum; k++) {
                    AITrainActionBean actionBean = new AITrainActionBean();

                    if (!inRange(aiTrainClassEach, index2, 3)) {
                        break classLoop;
                    }
                    actionBean.setActionType(readUnsigned(aiTrainClassEach, index2, 1));             // 动作类型
                    actionBean.setStrengthenGoals(readUnsigned(aiTrainClassEach, index2 + 1, 1)); // 强化类型
                    actionBean.setAchieveGoals(readUnsigned(aiTrainClassEach, index2 + 2, 1));

                    index2 += 3; // 移动到强化参数开始位置

                    int strengthenGoals = actionBean.getStrengthenGoals();
                    // Only types 1-5 read 2-byte values, so only they need the 4-byte check here;
                    // type 0 just skips the bytes.
                    if (strengthenGoals >= 1 && strengthenGoals <= 5 && !inRange(aiTrainClassEach, index2, 4)) {
                        break classLoop;
                    }
                    // Types 0-5 each consume 4 bytes, including type 3, which reads only the
                    // minimum. Any other type consumes none, matching the builder, which writes
                    // nothing for it.
                    switch (actionBean.getStrengthenGoals()) {
                        case 0:
                            // 无强化目标：只跳过 4 字节空值
                            actionBean.setStrengthenGoalsMin(0);
                            actionBean.setStrengthenGoalsMax(0);
                            index2 += 4;
                            break;

                        case 1:
                        case 2:
                            // 最小值(2) + 最大值(2)
                            actionBean.setStrengthenGoalsMin(readUnsigned(aiTrainClassEach, index2, 2));
                            actionBean.setStrengthenGoalsMax(readUnsigned(aiTrainClassEach, index2 + 2, 2));
                            index2 += 4;
                            break;

                        case 3:
                            // 只有最小值(2字节)，无最大值
                            actionBean.setStrengthenGoalsMin(readUnsigned(aiTrainClassEach, index2, 2));
                            actionBean.setStrengthenGoalsMax(0);
                            index2 += 4;
                            break;

                        case 4:
                        case 5:
                            // 最小(2) + 最大(2)
                            actionBean.setStrengthenGoalsMin(readUnsigned(aiTrainClassEach, index2, 2));
                            actionBean.setStrengthenGoalsMax(readUnsigned(aiTrainClassEach, index2 + 2, 2));
                            index2 += 4;
                            break;
                    }

                    int achieveGoals = actionBean.getAchieveGoals();
                    // Only types 1-9 read the value, so only they are range-checked.
                    if (achieveGoals >= 1 && achieveGoals <= 9 && !inRange(aiTrainClassEach, index2, 4)) {
                        break classLoop;
                    }
                    // Types 0-9 each consume 4 bytes; any other type reads nothing and leaves the
                    // index unchanged.
                    switch (actionBean.getAchieveGoals()) {
                        case 0:
                            // (无完成目标, 跳过 4 bytes)
                            actionBean.setAchieveGoalsValue(0);
                            index2 += 4;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:

                            // 完成目标值（4字节）
                            actionBean.setAchieveGoalsValue(readUnsigned(aiTrainClassEach, index2, 4));
                            index2 += 4;
                            break;
                        default:
                            break;
                    }
                    aiTrainActionBeanList.add(actionBean);
                }
                actionGroupBean.setAiTrainActionBeanList(aiTrainActionBeanList);
                aiTrainActionGroupBeanList.add(actionGroupBean);
            }
            LogUtils.i("index2 =" + index2);
            classBean.setAiTrainActionGroupBeanList(aiTrainActionGroupBeanList);
            aiTrainClassBeanList.add(classBean);
        }

        // The class list holds only the classes that parsed completely, so it can be shorter than
        // the class count in the header.
        planBean.setAiTrainClassBeanList(aiTrainClassBeanList);
        return planBean;
    }

    /**
     * 读取固定长度的字节，并将其转换为整数。
     * 字节序为大端(big-endian)：
     * 高字节在前（如IPv4地址、TCP/IP协议中的长度字段）
     *
     * 举例：
     * data = [0x12, 0x34, 0x56]
     * lengthByteCount = 3  → 表示取前3个字节
     * 结果 = 0x123456 → 十进制 1193046
     *
     * @param data 输入字节数组（需为无符号数据）
     * @param offset 起始偏移位置（读取的第一个字节索引）
     * @param lengthByteCount 要读取的字节数量（0~4）
     * @return 转换后的整型数值（视为无符号）
     */
    public final int readUnsigned(byte[] data, int offset, int lengthByteCount) {
        // Any count other than 0-3 reads 4 bytes. A 4-byte value of 0x80000000 or more comes back
        // negative, for example FF FF FF FF gives -1. The caller must range-check first, since
        // this method does not.
        switch (lengthByteCount) {

            case 0: {
                return 0;
            }

            case 1: {
                return data[offset] & 0xFF;
            }

            case 2: {
                return (((data[offset] & 0xFF) << 8) |
                        (data[offset + 1] & 0xFF));
            }

            case 3: {
                return (((data[offset] & 0xFF) << 16) |
                        ((data[offset + 1] & 0xFF) << 8) |
                        (data[offset + 2] & 0xFF));
            }

            default: {
                return (((data[offset] & 0xFF) << 24) |
                        ((data[offset + 1] & 0xFF) << 16) |
                        ((data[offset + 2] & 0xFF) << 8) |
                        (data[offset + 3] & 0xFF));
            }
        }
    }

    /**
     * 判断 [offset, offset + length) 是否位于 data 范围内
     */
    private static boolean inRange(byte[] data, int offset, int length) {
        // The test is written as offset <= length - length so that offset + length can never
        // overflow. For 10 bytes, offset 6 with length 4 passes and length 5 fails.
        return data != null && offset >= 0 && length >= 0 && offset <= data.length - length;
    }

    /**
     * 将标题字符串编码为十六进制字符串，并附加 0x00 结束符
     *
     * @param title 原始字符串（可能为空）
     * @return 编码后的 HEX 字符串，末尾带 00
     */
    public final String encodeTitle(String title) {
        // A null or empty title becomes just the terminator, a length of 1 that the parser reads
        // back as an empty string.
        if (TextUtils.isEmpty(title)) {
            // 无标题 → "00"
            return "00";
        }

        // 转换为 UTF-8 字节
        byte[] byteArray = title.getBytes(StandardCharsets.UTF_8);

        // 最大限制 254 字节，只截断 byteArray，不修改原始 title
        if (byteArray.length > 254) {
            byte[] tmp = new byte[254];
            System.arraycopy(byteArray, 0, tmp, 0, 254);
            byteArray = tmp;
        }

        // 转换成 HEX 字符串
        String hex = GBUtils.getInstance().bytes2HexString(byteArray);

        // 末尾加 00
        hex += "00";

        // The caller writes the length prefix itself from this hex string's length divided by two.
        return hex;
    }


}
