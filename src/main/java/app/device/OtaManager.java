/*
 * Runs the OTA request and reply exchanges with a connected device. Each request method sets
 * responseCode to 408, queues a payload through SubPackageUtil, then blocks on its own
 * CountDownLatch list. It returns once onDataReceived, fed with raw BLE frames, matches a reply's
 * command ID, stores a result code and signals that list. OTA state replies come in several
 * packets, which are joined in mDefaultConfigurationData and decoded by parseData into
 * JLOtaStateInfo. Commands the device starts itself are forwarded as Notify events instead of
 * waking a waiter. readVersionName pulls a version string out of an upgrade file's text.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.ble.DeviceBusyGate;
import app.format.ClockFormatter;
import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.DownloadConfig;
import com.yc.nadalsdk.bean.JLOtaSecondModeNotify;
import com.yc.nadalsdk.bean.JLOtaStateInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.PackageHeader;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.UpgradeConfig;
import com.yc.nadalsdk.bean.VersionConfig;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * OTA 升级与升级配置管理类（JL 固件）
 *
 */
public class OtaManager {
    /**
     * Lazily created by the synchronized getInstance, so every caller shares one set of latches,
     * buffers and responseCode.
     */
    public static OtaManager instance;
    /** 升级配置（setVersion）的挂起锁 */
    public List<CountDownLatch> setVersionLatches = new ArrayList<>();
    /** 查询配置（queryConfig）的挂起锁 */
    public List<CountDownLatch> clearLatches = new ArrayList<>();
    /** 新版本配置数据（sendNewVersion 发送） */
    public byte[] mAllSendData = null;
    public final String prefix = "";
    /** OTA 包内嵌版本号标签 */
    public final String versionTag = "<ute_version>";
    /**
     * Replaced by a new object on every readVersionName call and returned to the caller.
     */
    public PackageHeader packageHeader;
    /** CountDownLatch 等待结果 */
    public int responseCode = 408;
    public final int initialValue = 1;
    /**
     * Bound to the background HandlerThread created in the constructor; messages posted here run
     * off the calling thread.
     */
    public Handler handler;
    /** 是否正在发送 */
    public boolean isSend = false;
    /** 已发送偏移 */
    public int sendLen = 0;
    /** 分包发送使用的命令 ID */
    public final int sendChannelCommandId = 0x01C8;

    /** 新版本通知（sendNewVersion）的挂起锁 */
    public List<CountDownLatch> clearLatches1 = new ArrayList<>();
    /** 下载配置（download）的挂起锁 */
    public List<CountDownLatch> downloadLatches = new ArrayList<>();
    /** OTA 升级状态数据 */
    public JLOtaStateInfo JLOtaStateInfo;

    /** OTA 升级状态读取挂起锁 */
    public List<CountDownLatch> countLatches = new ArrayList<>();
    /** 设备分包返回的 OTA 升级状态原始数据（累积） */
    public byte[] mDefaultConfigurationData = new byte[0];

    /**
     * The method is synchronized, so two threads racing on first use cannot create two managers,
     * each with its own handler thread.
     */
    public static synchronized OtaManager getInstance() {
        if (instance == null) {
            instance = new OtaManager();
        }
        return instance;
    }

    /**
     * Each construction starts a new HandlerThread, which is why getInstance keeps a single
     * instance.
     */
    public OtaManager() {
        initHandlerThread();
    }

    /** 构造 Handler 子线程：设备忙时每 20 毫秒重新投递消息 */
    public final void initHandlerThread() {
        HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        // Only messages with what == 0x01 are examined. While DeviceBusyGate reports busy, a copy
        // with the same arg1 is posted again 20 ms later, so the message keeps cycling until the
        // gate clears; after that it falls through with no further action.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x01 && DeviceBusyGate.getInstance().isBusy()) {
                    LogUtils.i("");
                    // A new Message is built because the one being delivered is still marked in
                    // use while it is handled, so it cannot be posted again.
                    Message message = new Message();
                    message.what = 0x01;
                    message.arg1 = msg.arg1;
                    getHandler().sendMessageDelayed(message, 20);
                }
            }
        };
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * 将设备返回的升级配置结果状态转换为响应码
     *
     * @param state 设备返回的状态值
     * @return 响应码
     */
    public final int getUpgradeResultCode(int state) {
        // Maps the status byte from the 0xab03 reply to a result code. For example, state 3 gives
        // -802, and 0 or any value above 4 gives 100000, the code every reply handler here uses
        // for success.
        switch (state) {
            case 1:
                return 109002;
            case 2:
                return -803;
            case 3:
                return -802;
            case 4:
                return -1;
            default:
                return 100000;
        }
    }

    /**
     * 读取升级包内 <ute_version> 标签后的版本号
     *
     * @param firmware OTA 升级文件
     * @return PackageHeader，包含 versionName 字段
     * @throws IOException 文件读取失败
     */
    public PackageHeader readVersionName(File firmware) throws IOException {
        packageHeader = new PackageHeader();
        String xmlFileContent = new String(readFileText(firmware));
        if (xmlFileContent.contains(versionTag)) {
            // Takes exactly the 12 characters that follow the first occurrence of the tag. If
            // fewer than 12 remain, substring throws StringIndexOutOfBoundsException; if the tag
            // is absent, the header comes back with no version set.
            String versionName = xmlFileContent.substring(xmlFileContent.indexOf(versionTag) + versionTag.length(), xmlFileContent.indexOf(versionTag) + 12 + versionTag.length());
            LogUtils.i("versionName =" + versionName);
            packageHeader.setVersionName(versionName);
        }
        return packageHeader;
    }

    /**
     * 查询配置
     *
     * @return Response 仅含结果码
     */
    public Response queryConfig() {
        // 408 is the value left in place if the wait ends without a matching reply; the 0xab01
        // branch of onDataReceived overwrites it with 100000 or 400.
        responseCode = 408;

        SubPackageUtil.getInstance().enqueueSingle(new byte[]{});

        // Blocks here until onDataReceived signals clearLatches; the latch list is then cleared so
        // a later call starts with a fresh wait.
        CountDownLatchUtil.getInstance().myWait(clearLatches);
        CountDownLatchUtil.getInstance().removeCountDownLatch(clearLatches);
        Response stringResponse = new Response<>(responseCode);
        return stringResponse;
    }

    /**
     * 发送 OTA 下载配置（网络确认标志、App 升级状态）
     *
     * @param config 配置信息
     */
    public Response download(DownloadConfig config) {
        responseCode = 408;

        // Frame layout: bytes 0–4 are fixed header values, byte 5 is the network-confirm flag and
        // byte 6 is the app upgrade status.
        byte[] bytes = new byte[7];
        bytes[0] = (byte) (0x01 & 0xFF);
        bytes[1] = (byte) (0xc8 & 0xFF);
        bytes[2] = (byte) (0xAB & 0xFF);
        bytes[3] = (byte) (0x05 & 0xFF);
        bytes[4] = (byte) (0x02 & 0xFF);
        if (config.getNetworkConfirm() == true) {
            bytes[5] = (byte) (0x01 & 0xFF);
        } else {
            bytes[5] = (byte) (0x00 & 0xFF);
        }
        // Only the low 8 bits of the status are kept; for example, a status of 300 is sent as 300
        // & 0xff = 44.
        bytes[6] = (byte) (config.getAppUpgradeStatus() & 0xff);

        SubPackageUtil.getInstance().enqueueSingle(bytes);

        // Woken by any 0xab05 frame, which always sets 100000, so a reply that arrives can never
        // return a failure code.
        CountDownLatchUtil.getInstance().myWait(downloadLatches);
        CountDownLatchUtil.getInstance().removeCountDownLatch(downloadLatches);
        Response objectResponse = new Response(responseCode);
        return objectResponse;
    }

    /**
     * 发送升级配置（版本号）到设备
     *
     * @param upgradeConfig 升级配置
     * @return Response 仅需 code，成功=100000
     */
    public Response setVersion(UpgradeConfig upgradeConfig) {
        responseCode = 408;
        String version1 = upgradeConfig.getVersion();
        StringBuilder sb = new StringBuilder();
        // The version is turned into an ASCII hex string, two hex digits per byte. Its byte count
        // (hex length / 2) is passed through prefix and placed in front before queuing.
        String s = GBUtils.getInstance().stringToASCII(version1);
        sb.append(String.format(prefix, s.length() / 2)).append(s);
        SubPackageUtil.getInstance().enqueueHex(sb.toString());
        // 等待设备响应
        CountDownLatchUtil.getInstance().myWait(setVersionLatches);
        CountDownLatchUtil.getInstance().removeCountDownLatch(setVersionLatches);
        Response setDialResponse = new Response(responseCode);
        return setDialResponse;
    }

    /**
     * 分包发送新版本配置，通知设备有新版本
     *
     * @param versionConfig 版本配置（版本号、大小、检测时间、检测标志）
     */
    public Response sendNewVersion(VersionConfig versionConfig) {
        responseCode = 408;
        // The TLV payload is kept in mAllSendData, and the send-progress fields are reset before
        // the multi-packet send starts.
        mAllSendData = getSendData(versionConfig);
        LogUtils.i("mAllSendData.length() =" + mAllSendData.length);
        sendLen = 0;
        isSend = false;
        // Sent in packets on channel sendChannelCommandId tagged 0xab04; the matching 0xab04 reply
        // whose byte 4 is 0xFD marks the end of the transfer and wakes clearLatches1.
        SubPackageUtil.getInstance().sendSubPackaged(sendChannelCommandId, 0xab04, mAllSendData);
        CountDownLatchUtil.getInstance().myWait(clearLatches1);
        CountDownLatchUtil.getInstance().removeCountDownLatch(clearLatches1);
        Response dialEditResponse = new Response<>(responseCode);
        return dialEditResponse;

    }

    /**
     * 读取 OTA 升级状态
     *
     * @return JLOtaStateInfo，包含 otaState 和 version
     */
    public Response readOtaState() {
        responseCode = 408;
        // 重置状态缓存
        mDefaultConfigurationData = new byte[]{};
        JLOtaStateInfo = new JLOtaStateInfo();
        // 发送空命令请求设备返回 OTA 状态
        SubPackageUtil.getInstance().enqueueSingle(new byte[]{});
        CountDownLatchUtil.getInstance().myWait(countLatches);
        CountDownLatchUtil.getInstance().removeCountDownLatch(countLatches);
        // On a 408 result, the data is the empty JLOtaStateInfo created above.
        Response<JLOtaStateInfo> readCurrentHeartRateResponse = new Response<>(responseCode, JLOtaStateInfo);
        return readCurrentHeartRateResponse;
    }

    /**
     * 构造新版本配置数据包
     * <p>
     * 字段格式（TLV 子包）：
     * <pre>
     *   01 LL &lt;版本号ASCII&gt;    — 版本号
     *   02 04 &lt;size&gt;           — 文件大小
     *   03 04 &lt;checkTime&gt;      — 检测时间
     *   04 01 &lt;1B&gt;             — 检测开关（0/1）
     * </pre>
     */
    public final byte[] getSendData(VersionConfig configurationData) {
        // Each field is built as a hex string of flag, length and value, and all four are joined
        // in order 01, 02, 03, 04 before one hex-to-byte conversion.
        String versionHex = "";
        String s = GBUtils.getInstance().stringToASCII(configurationData.getVersionNumber());
        versionHex = "01" + String.format(prefix, s.length() / 2) + s;

        String sizeHex = "";
        String s3 = String.format(prefix, configurationData.getSize());
        sizeHex = "02" + "04" + s3;

        String crcHex = "";
        String s2 = String.format(prefix, configurationData.getCheckTime());
        crcHex = "03" + "04" + s2;

        String upgradeTypeHex = "";
        // The detected flag becomes 1 for true and 0 for false, as the single value of TLV 04.
        String s13 = String.format(prefix, configurationData.getDetected() == true ? 0x01 : 0x00);
        upgradeTypeHex = "04" + "01" + s13;

        String allSendDataString = versionHex + sizeHex + crcHex + upgradeTypeHex;
        return GBUtils.getInstance().hexStringToBytes(allSendDataString);
    }


    /**
     * 处理 BLE 返回的 OTA 相关数据
     * <p>
     * 支持命令：
     * <ul>
     *   <li>0xaa01 — OTA 升级状态数据（分包）→ 填充 JLOtaStateInfo</li>
     *   <li>0xab01 — 查询配置结果</li>
     *   <li>0xab03 — 升级配置结果</li>
     *   <li>0xab04 — 新版本通知发送完成</li>
     *   <li>0xab05 — 下载配置结果</li>
     *   <li>0xac01 — 设备上报 OTA 下载配置</li>
     *   <li>0xac02 — JL OTA 第二模式通知</li>
     * </ul>
     */
    public void onDataReceived(byte[] datas) {
        // Frames shorter than 4 bytes carry no command ID and are ignored.
        if (datas == null || datas.length < 4) {
            return;
        }
        // The command ID is read big-endian from bytes 2 and 3; for example, bytes 0xab and 0x03
        // give (0xab << 8) | 0x03 = 0xab03.
        int commandId = ((datas[2] & 0xFF) << 8 | (datas[3] & 0xFF));

        switch (commandId) {
            case 0xaa01: {
                if (datas.length < 5) {
                    break;
                }
                // Byte 4 is the packet index: 0 starts a new buffer, other values append to it,
                // and 0xFD marks the final packet, whose byte 5 is read but not checked here.
                int subgroupCount = datas[4] & 0xFF;
                if (subgroupCount == 0xFD) {
                    if (datas.length < 6) {
                        break;
                    }
                    byte crc = datas[5];
                    LogUtils.i("mDefaultConfigurationData =" + GBUtils.getInstance().bytes2HexString(mDefaultConfigurationData));
                    // 解析子包 TLV → JLOtaStateInfo
                    JLOtaStateInfo = parseData(1, 1, 1, mDefaultConfigurationData);
                    // 填充 JLOtaStateInfo 后通知等待线程
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(countLatches);
                } else {
                    if (subgroupCount == 0) {
                        // The packet body from byte 5 onward replaces the buffer, so a restarted
                        // sequence drops leftover data.
                        byte[] copyData = new byte[datas.length - 5];
                        System.arraycopy(datas, 5, copyData, 0, copyData.length);
                        mDefaultConfigurationData = copyData;
                    } else {
                        byte[] copyData = new byte[datas.length - 5];
                        System.arraycopy(datas, 5, copyData, 0, copyData.length);
                        // Later packets are appended in arrival order; out-of-order delivery would
                        // corrupt the parsed result.
                        mDefaultConfigurationData = ByteDataUtil.getInstance().copyTwoArrays(mDefaultConfigurationData, copyData);
                    }
                }
            }
            break;
            case 0xab01: {
                if (datas.length < 6) {
                    break;
                }
                // Byte 5 of the query reply is a status: 0 maps to 100000, anything else to 400.
                if ((datas[5] & 0xFF) == 0) {
                    responseCode = 100000;
                } else {
                    responseCode = 400;
                }
                CountDownLatchUtil.getInstance().mySignal(clearLatches);
            }
            break;
            case 0xab03:
                if (datas.length < 6) {
                    break;
                }
                responseCode = getUpgradeResultCode(datas[5] & 0xFF);
                CountDownLatchUtil.getInstance().mySignal(setVersionLatches);
                break;
            case 0xab04: {
                // Only the closing frame (byte 4 is 0xFD, with at least 6 bytes) releases
                // sendNewVersion; other 0xab04 frames are ignored.
                if (datas.length > 5 && (datas[4] & 0xFF) == 0xFD) {
                    LogUtils.i("Send notifyNewVersion 完成 bleCrc =" + (datas[5] & 0xFF));
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(clearLatches1);
                }
            }
            break;
            // There is no length check past the command ID, and the payload is not read.
            case 0xab05:
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(downloadLatches);
                break;

            case 0xac01: {
                // Raised by the device rather than in reply to a request, so it is passed to
                // listeners as notify 2321 and no latch is signalled. If byte 5 is missing, the
                // config is sent with its flag left at the default.
                DownloadConfig downloadConfig = new DownloadConfig();
                if (datas.length > 5) {
                    downloadConfig.setNetworkConfirm((datas[5] & 0xff) == 1 ? true : false);
                }
                UteListenerManager.getInstance().onNotify(new Notify(2321, downloadConfig));
            }
            break;

            case 0xac02: {
                // Pushed by the device and sent to listeners as notify 607; success is true only
                // when byte 5 equals 1.
                JLOtaSecondModeNotify ota = new JLOtaSecondModeNotify();
                if (datas.length > 5) {
                    ota.setSuccess(((datas[5] & 0xff) == 1 ? true : false));
                }
                UteListenerManager.getInstance().onNotify(new Notify(607, ota));
            }
            break;

        }


    }

    //  -----------------------------------------------
    /**
     * 解析 OTA 升级状态数据
     *
     * <pre>
     * 子包 flag 定义：
     *   flag=1 → OTA 状态
     *   flag=2 → OTA 版本字符串（ASCII）
     * </pre>
     */
    public final JLOtaStateInfo parseData(int dataType, int packetType, int packetNumType, byte[] valueBytes) {
        // This local shadows the field of the same name; the caller assigns the returned object.
        JLOtaStateInfo JLOtaStateInfo = new JLOtaStateInfo();
        // PacketParser splits the joined bytes into flagged entries. The three type arguments are
        // handed through unchanged; readOtaState's path passes 1, 1, 1.
        List<DevicePacketDataInfo> list = PacketParser.getInstance().parse(dataType, packetType, packetNumType, valueBytes);
        byte[] data;
        int flag;
        int length, value;
        for (int i = 0; i < list.size(); i++) {
            flag = list.get(i).getFlag();
            length = list.get(i).getLength();
            data = list.get(i).getPacketData();
            value = list.get(i).getPacketValue();
            // Flag 1 takes the parsed numeric value and flag 2 decodes the raw bytes as ASCII.
            // Unknown flags are skipped, and a repeated flag overwrites the earlier value.
            if (flag == 1) {
                // OTA 升级状态
                JLOtaStateInfo.setOtaState(value);
            } else if (flag == 2) {
                // OTA 升级版本
                String version = GBUtils.getInstance().asciiByteToString(data);
                JLOtaStateInfo.setVersion(version);
            }
        }

        LogUtils.i("JLOtaStateInfo =" + new ClockFormatter().format(JLOtaStateInfo));
        return JLOtaStateInfo;
    }

    /**
     * 读取文件文本内容（逐行拼接，不含换行符）
     *
     * @param file OTA 升级文件
     * @return 读取到的文本
     * @throws IOException 文件读取失败
     */
    public String readFileText(File file) throws IOException {
        String line;
        StringBuilder jsonStringBuilder = new StringBuilder();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // InputStreamReader uses the platform default charset, and readLine strips line
            // terminators, so the pieces are joined with no separators.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));

            while ((line = reader.readLine()) != null) {
                jsonStringBuilder.append(line);
                if (line.contains("")) {
                    break;
                }
            }
            fileInputStream.close();
            reader.close();

            return jsonStringBuilder.toString();

        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }

        }

    }


}
