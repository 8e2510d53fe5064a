/*
 * Exchanges command and reply frames with a connected device for health features such as heart
 * rate, blood oxygen, stress, mood, blood pressure, blood sugar and warning events. Each request
 * method follows one pattern: reset responseCode to 408, queue a frame through SubPackageUtil,
 * block on that command's waiter list in CountDownLatchUtil, then return a Response built from
 * fields the reply filled in. Incoming frames reach onDataReceived, which picks a case from the
 * 16-bit id in bytes 2–3, stores any parsed value, sets responseCode to 100000 and signals the
 * matching waiter list. Replies spread over several frames, such as warning events and the stress
 * file, are joined in byte buffers across calls until a closing frame triggers parsing. Frames
 * with ids in the 0xAC range are pushed to UteListenerManager as Notify objects instead of waking
 * a request.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.ble.DeviceBusyGate;
import app.format.ClockFormatter;
import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

import com.yc.nadalsdk.bean.AutoBloodSugar;
import com.yc.nadalsdk.bean.AutoBloodSugarInterval;
import com.yc.nadalsdk.bean.AutoBp;
import com.yc.nadalsdk.bean.AutoBpIntervalInfo;
import com.yc.nadalsdk.bean.AutoMood;
import com.yc.nadalsdk.bean.AutoMoodIntervalInfo;
import com.yc.nadalsdk.bean.AutoStress;
import com.yc.nadalsdk.bean.AutoStressConfig;
import com.yc.nadalsdk.bean.BloodOxygenAlarmStatus;
import com.yc.nadalsdk.bean.BloodPressureUnit;
import com.yc.nadalsdk.bean.ContinuousBloodOxygen;
import com.yc.nadalsdk.bean.ContinuousHeartRate;
import com.yc.nadalsdk.bean.ControlDeviceHealthConfig;
import com.yc.nadalsdk.bean.DeviceHealthDataInfo;
import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.FutureImpl;
import com.yc.nadalsdk.bean.HeartRateAlarmStatus;
import com.yc.nadalsdk.bean.HeartRateIntervalConfig;
import com.yc.nadalsdk.bean.HeartRateReport;
import com.yc.nadalsdk.bean.HeartRateRriReport;
import com.yc.nadalsdk.bean.HeartRateZonConfig;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.RemindConfig;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.StressData;
import com.yc.nadalsdk.bean.StressFileRequest;
import com.yc.nadalsdk.bean.WarningEvent;
import com.yc.nadalsdk.bean.WarningEventRequest;
import com.yc.nadalsdk.bean.WearingStateInfo;
import com.yc.nadalsdk.ble.open.UteBleClient;
import com.yc.nadalsdk.listener.FileService;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.ByteUtil;
import com.yc.nadalsdk.utils.open.CalendarUtils;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * Keeps all request and reply state in public fields of one object, so senders and onDataReceived
 * only see the same buffers, waiter lists and result objects when both go through the getInstance
 * singleton.
 */
public class DeviceSyncManager {

    /**
     * Created lazily by getInstance; the public constructor can still build further instances, and
     * each of them starts its own handler thread.
     */
    public static DeviceSyncManager instance;
    /**
     * Passed as the first argument of sendSubPackaged; its two bytes 0x01 and 0xE1 are the same
     * values the hand-built frames write at indexes 0 and 1.
     */
    public final int moduleId = 0x01E1;
    /**
     * Result code shared by every request: each request sets it to 408 before sending, and
     * onDataReceived sets it to 100000 when a matching reply arrives, so a Response still carrying
     * 408 means no reply changed it during the wait.
     */
    public int responseCode = 408;
    /**
     * Holds the payload bytes of 0xAA01 frames between calls to onDataReceived; frame sequence 0
     * replaces it, later frames append, and the closing frame has it parsed.
     */
    public byte[] warningFrameData = new byte[]{};
    /**
     * Stress-file payload gathered across 0xAA02 frames; fetchStressFile empties it before each
     * request.
     */
    public byte[] stressFrameData = new byte[]{};
    /**
     * Running count of stress payload bytes received so far, passed as the first argument of
     * onProgress.
     */
    public int stressDataLength = 0;
    /**
     * Total announced in bytes 5–6 of the opening 0xAA02 frame, passed to onProgress as the second
     * argument.
     */
    public int stressPacketTotal = 0;

    /**
     * Each waiter list is handed to CountDownLatchUtil: a request blocks on its list with myWait
     * and removes it afterwards, while onDataReceived calls mySignal on the same list when the
     * matching reply id arrives, e.g. a 0xAB0E reply releases this list for setWearDetectEnable.
     */
    public final List wearDetectWaiters = new ArrayList();
    public final List moodIntervalWaiters = new ArrayList();
    public final List moodIntervalGetWaiters = new ArrayList();
    public final List stressSwitchWaiters = new ArrayList();
    public final List bpIntervalWaiters = new ArrayList();
    public final List bpIntervalGetWaiters = new ArrayList();
    public final List bloodOxygenWaiters = new ArrayList();
    public final List heartRateWaiters = new ArrayList();
    public final List stressWaiters = new ArrayList();
    public final List moodWaiters = new ArrayList();
    public final List bpWaiters = new ArrayList();
    public final List bpUnitSetWaiters = new ArrayList();
    public final List bpUnitWaiters = new ArrayList();
    public final List remindWaiters = new ArrayList();
    public final List alarmRemindWaiters = new ArrayList();
    /**
     * Destination of the rebuilt stress file; set by fetchStressFile and written when the closing
     * 0xAA02 frame arrives, so it must be set before that frame comes in.
     */
    public File outFile;
    /**
     * Receives progress and completion for the stress transfer; while it is null, intermediate
     * frames are stored without any progress report.
     */
    public FileService.Callback progressCallback;
    public final List ecgWaiters = new ArrayList();
    public final List healthTestWaiters = new ArrayList();
    public final int ackFlag = 1;
    public byte[] pendingData = null;
    public boolean sendStarted = false;
    public int sendOffset = 0;

    /**
     * Synchronized so two threads calling at once cannot both see null and build separate
     * instances, each with its own handler thread.
     */
    public static synchronized DeviceSyncManager getInstance() {
        if (instance == null)
            instance = new DeviceSyncManager();
        return instance;
    }

    /**
     * Starts the handler thread during construction, so every instance owns one background looper
     * from the start.
     */
    public DeviceSyncManager() {
        initHandler();
    }

    public List autoSwitchWaiters = new ArrayList();

    public List heartRateSwitchWaiters = new ArrayList();

    public List alarmRemindSetWaiters = new ArrayList();

    public List remindSetWaiters = new ArrayList();

    /**
     * Released by 0xAB07 replies and waited on by setAutoBpSwitch, which sends sub id 0x07.
     */
    public List heartRateSwitchWaiterss = new ArrayList();

    public List stressCountWaiters = new ArrayList();

    /**
     * Value parsed with parseIntValue from the latest 0xAA0D reply; it is not reset by
     * getStressCount, so it keeps the last parsed value.
     */
    public int stressCount = 0;

    /**
     * Shared by setStressConfig and setHeartRateInterval, which both send on 0xABAB, so a closing
     * 0xABAB reply releases whichever of the two is waiting.
     */
    public List stressConfigWaiters = new ArrayList();

    public List rateCountWaiters = new ArrayList();

    /**
     * Value parsed from the latest 0xAA0B reply and returned by getRateCount.
     */
    public int rateCount = 0;

    public List intervalQueryWaiters = new ArrayList();

    public List warningCountWaiters = new ArrayList();

    /**
     * Value parsed from the latest 0xAA0C reply and returned by getWarningCount.
     */
    public int warningCount = 0;

    /**
     * Waited on by setHeartRateZone and released only by a 0xAB08 reply whose byte 4 is 0xFD.
     */
    public List futureWeatherWaiters = new ArrayList();

    public List queryWaiters = new ArrayList();

    public List extraQueryWaiters = new ArrayList();

    public List warningEventWaiters = new ArrayList();

    public List stressFileWaiters = new ArrayList();

    public final List bloodSugarIntervalWaiters = new ArrayList();

    public final List bloodSugarIntervalGetWaiters = new ArrayList();

    public final List bloodSugarWaiters = new ArrayList();

    public final List bloodSugarGetWaiters = new ArrayList();

    /**
     * Result of requestWarningEvent; replaced by the output of parseWarningEvent once the last
     * 0xAA01 frame arrives.
     */
    public WarningEvent warningEvent;

    /**
     * The get methods create these result objects before sending because onDataReceived writes
     * straight into them, e.g. a 0xAA13 reply calls mood.setEnable; a reply arriving while the
     * field is still null would throw NullPointerException.
     */
    public AutoMood mood;

    public BloodPressureUnit bloodPressureUnit;

    public RemindConfig alarmRemindConfig;

    public RemindConfig remindConfig;

    public AutoStress stress;

    public AutoBloodSugar bloodSugar;

    public AutoBloodSugarInterval bloodSugarInterval;

    public AutoMoodIntervalInfo moodInterval;

    public AutoBpIntervalInfo bpInterval;

    public ContinuousHeartRate heartRate;

    public ContinuousBloodOxygen bloodOxygen;

    public AutoBp bp;

    public Handler handler;

    /**
     * Messages with what equal to 1 are re-posted to the same handler after 20 ms for as long as
     * DeviceBusyGate reports busy, with arg1 copied forward so its value survives each retry.
     */
    public final void initHandler() {
        HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // 设备忙时延迟 20ms 重新投递
                    if (DeviceBusyGate.getInstance().isBusy()) {
                        LogUtils.i("");
                        // A new Message is built instead of re-sending msg, since the looper still
                        // owns msg while handleMessage runs and recycles it afterwards.
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = msg.arg1;
                        handler.sendMessageDelayed(message, 20);
                        return;
                    }
                }
            }
        };
    }

    /**
     * Handles one received frame. Bytes 2–3 form a 16-bit id, byte 4 is a payload length or frame
     * marker, and the payload usually starts at byte 5. Cases that answer a request break out of
     * the switch to reach the single mySignal call at the end; notification cases and intermediate
     * frames return early, so no waiter is released by them.
     */
    public void onDataReceived(byte[] data) {
        CountDownLatchUtil instance;
        List list;
        // The masks strip sign extension: a byte 0xAB is negative in Java, and after the shift and
        // & 0xFF00 it becomes 0xAB00; with byte 3 equal to 0x0E the id is 0xAB0E. This local value
        // is separate from the moduleId field.
        int moduleId = ((data[2] << 8) & 0xFF00 | data[3] & 0xFF);
        switch (moduleId) {
            case 0xAA01: {
                // 帧序号 0xFDFD 表示最后一帧
                int frameSeqId = ((data[4] << 8) & 0xFF00 | data[5] & 0xFF);
                if (frameSeqId != 0xFDFD) {
                    if (frameSeqId == 0) {
                        byte[] packetData = new byte[data.length - 6];
                        System.arraycopy(data, 6, packetData, 0, packetData.length);
                        // Replacing rather than appending on sequence 0 drops anything left from
                        // an earlier transfer that never closed.
                        this.warningFrameData = packetData;
                        return;
                    }
                    byte[] packetData = new byte[data.length - 6];
                    System.arraycopy(data, 6, packetData, 0, packetData.length);
                    // copyTwoArrays returns the joined array, so a 20-byte frame adds 14 payload
                    // bytes to the buffer.
                    this.warningFrameData = ByteDataUtil.getInstance().copyTwoArrays(this.warningFrameData, packetData);
                    return;
                }
                byte bleCrc = data[6];
                LogUtils.i("mWarningEventstatusFrameData =" + GBUtils.getInstance().bytes2HexString(this.warningFrameData));
                // Only the closing frame parses the joined buffer; it then falls through to
                // release requestWarningEvent with 100000.
                this.warningEvent = parseWarningEvent(this.warningFrameData);
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = warningEventWaiters;
                break;
            }
            case 0xAA02: {
                // 253 表示最后一帧，0 表示首帧
                int frameType = data[4] & 0xFF;
                if (frameType != 253) {
                    if (frameType == 0) {
                        this.stressPacketTotal = ((data[5] << 8) & 0xFF00 | data[6] & 0xFF);
                        byte[] stressData = new byte[data.length - 7];
                        System.arraycopy(data, 7, stressData, 0, stressData.length);
                        this.stressFrameData = stressData;
                        // Example: a 20-byte opening frame stores 13 payload bytes; a following
                        // 20-byte frame adds 15, so onProgress is called with 28 and the announced
                        // total.
                        this.stressDataLength = data.length - 7;
                        if (this.progressCallback == null) {
                            return;
                        }
                    } else {
                        byte[] stressData = new byte[data.length - 5];
                        System.arraycopy(data, 5, stressData, 0, stressData.length);
                        this.stressFrameData = ByteDataUtil.getInstance().copyTwoArrays(this.stressFrameData, stressData);
                        this.stressDataLength = data.length - 5 + this.stressDataLength;
                        if (this.progressCallback == null) {
                            return;
                        }
                    }
                    this.progressCallback.onProgress(this.stressDataLength, this.stressPacketTotal);
                    return;
                }
                byte len = data[5];
                LogUtils.debug("mStressData =" + GBUtils.getInstance().bytes2HexString(this.stressFrameData));
                // The closing frame turns the raw segments into a header plus 66-byte records,
                // writes them to outFile, and runs onCompleted before signalling, so
                // fetchStressFile only wakes after the file exists and the callback has finished.
                byte[] stressBytes = buildStressData(this.stressFrameData);
                LogUtils.i("mStressData outFile.length() =" + writeFile(this.outFile, stressBytes).length() + "" + this.outFile);
                if (this.progressCallback != null) {
                    this.progressCallback.onCompleted();
                }
                instance = CountDownLatchUtil.getInstance();
                list = stressFileWaiters;
                break;
            }
            case 0xAB0C:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = intervalQueryWaiters;
                break;
            case 0xABAB:
                // Only the closing 0xABAB frame, with byte 4 equal to 253, releases the waiter;
                // earlier frames of the same reply return without touching responseCode.
                if ((data[4] & 0xFF) != 253) {
                    return;
                }
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = stressConfigWaiters;
                break;
            case 0xAA0B:
                // parseIntValue treats byte 4 as a byte count, so a reply with byte 4 equal to 2
                // followed by 0x00 0x05 stores 5.
                this.rateCount = this.parseIntValue(data);
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = rateCountWaiters;
                break;
            case 0xAA0C:
                this.warningCount = this.parseIntValue(data);
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = warningCountWaiters;
                break;
            case 0xAA0D:
                this.stressCount = this.parseIntValue(data);
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = stressCountWaiters;
                break;
            case 0xAA0E:
                // moodInterval must have been created by getMoodInterval before this reply
                // arrives; the same holds for bpInterval, heartRate and the other result fields
                // used in the cases below.
                this.moodInterval.setInterval(this.parseIntValue(data));
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = moodIntervalGetWaiters;
                break;
            case 0xAA0F:
                this.bpInterval.setInterval(this.parseIntValue(data));
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = bpIntervalGetWaiters;
                break;
            case 0xAA10:
                // A frame shorter than 6 bytes leaves the freshly created object at its defaults
                // but still releases the waiter with 100000.
                if (data.length >= 6) {
                    this.heartRate.setEnable(((data[5] & 0xFF) == 1));
                }
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = heartRateWaiters;
                break;
            case 0xAA11:
                if (data.length >= 6) {
                    this.bloodOxygen.setEnable(((data[5] & 0xFF) == 1));
                }
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = bloodOxygenWaiters;
                break;
            case 0xAA12:
                if (data.length >= 6) {
                    this.stress.setEnable(((data[5] & 0xFF) == 1));
                }
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = stressWaiters;
                break;
            case 0xAA13:
                if (data.length >= 6) {
                    this.mood.setEnable(((data[5] & 0xFF) == 1));
                }
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = moodWaiters;
                break;
            case 0xAA14:
                if (data.length >= 6) {
                    this.bp.setEnable(((data[5] & 0xFF) == 1));
                }
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = bpWaiters;
                break;
            case 0xAA15:
                // Needs bytes 5 and 6: byte 5 equal to 1 means enabled and byte 6 is the limit,
                // read unsigned as 0–255.
                if (data.length >= 7) {
                    this.remindConfig.setEnable(((data[5] & 0xFF) == 1));
                    this.remindConfig.setWarningLimit(data[6] & 0xFF);
                }
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = remindWaiters;
                break;
            case 0xAA16:
                if (data.length >= 7) {
                    this.alarmRemindConfig.setEnable(((data[5] & 0xFF) == 1));
                    this.alarmRemindConfig.setWarningLimit(data[6] & 0xFF);
                }
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = alarmRemindWaiters;
                break;
            case 0xAA17:
                this.bloodSugarInterval.setInterval(parseIntValue(data));
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = bloodSugarIntervalGetWaiters;
                break;
            case 0xAA18:
                // Enabled only when the parsed value is exactly 1; any other value, 2 included, is
                // stored as off.
                this.bloodSugar.setEnable((parseIntValue(data) == 1));
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = bloodSugarGetWaiters;
                break;
            case 0xAA19:
                // The unit type is taken as a whole number sized by byte 4, so the
                // BloodPressureUnit created by getBloodPressureUnit must exist first.
                this.bloodPressureUnit.setUnitType(parseIntValue(data));
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = bpUnitWaiters;
                break;
            case 0xAB01:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = autoSwitchWaiters;
                break;
            case 0xAB02:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = heartRateSwitchWaiters;
                break;
            case 0xAB03:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = alarmRemindSetWaiters;
                break;
            case 0xAB04:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = remindSetWaiters;
                break;
            case 0xAB07:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = heartRateSwitchWaiterss;
                break;
            case 0xAB08:
                // Replies to setHeartRateZone end with 0xFD in byte 4; other 0xAB08 frames return
                // without releasing futureWeatherWaiters.
                if ((data[4] & 0xFF) == 0xFD) {
                    int bleCrc = (data[5] & 0b11111111);
                    LogUtils.i("setFutureWeather 完成 bleCrc =" + bleCrc);
                    this.responseCode = 100000;
                    instance = CountDownLatchUtil.getInstance();
                    list = futureWeatherWaiters;
                    break;
                }
                return;
            case 0xAB09:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = queryWaiters;
                break;
            case 0xAB0A:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = extraQueryWaiters;
                break;
            case 0xAB0E:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = wearDetectWaiters;
                break;
            case 0xAB0F:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = moodIntervalWaiters;
                break;
            case 0xAB10:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = stressSwitchWaiters;
                break;
            case 0xAB11:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = bpIntervalWaiters;
                break;
            case 0xAB12:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = ecgWaiters;
                break;
            case 0xAB13:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = healthTestWaiters;
                break;
            case 0xAB14:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = bloodSugarIntervalWaiters;
                break;
            case 0xAB15:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = bloodSugarWaiters;
                break;
            case 0xAB16:
                this.responseCode = 100000;
                instance = CountDownLatchUtil.getInstance();
                list = bpUnitSetWaiters;
                break;
            case 0xAC03: {
                // From 0xAC03 on, frames are unsolicited reports forwarded to listeners as Notify
                // objects; they never change responseCode or release a waiter list.
                HeartRateReport heartRateReport = this.parseHeartRateReport(data);
                Notify notify = new Notify(6403, heartRateReport);
                UteListenerManager.getInstance().onNotify(notify);
                return;
            }
            case 0xAC04: {
                HeartRateRriReport heartRateRriReport = new HeartRateRriReport();
                Notify notify = new Notify(6405, heartRateRriReport);
                UteListenerManager.getInstance().onNotify(notify);
                return;
            }
            case 0xAC05:
                if (data.length >= 7) {
                    // The RemindConfig is built from byte 5, where 1 means on, and byte 6 as an
                    // unsigned limit; frames shorter than 7 bytes are dropped silently.
                    Notify notify = new Notify(616, new RemindConfig((data[5] & 0b11111111) == 1, data[6] & 0b11111111));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC06:
                if (data.length >= 7) {
                    Notify notify = new Notify(617, new RemindConfig((data[5] & 0b11111111) == 1, data[6] & 0b11111111));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC07:
                if (data.length >= 6) {
                    // The value is read with parseIntValue, so its width follows the byte count in
                    // byte 4.
                    Notify notify = new Notify(618, parseIntValue(data));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC08:
                if (data.length >= 6) {
                    Notify notify = new Notify(619, parseIntValue(data));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC09:
                if (data.length >= 6) {
                    Notify notify = new Notify(620, parseIntValue(data));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC0A:
                if (data.length >= 6) {
                    Notify notify = new Notify(621, parseIntValue(data));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC0B:
                if (data.length >= 6) {
                    Notify notify = new Notify(622, new AutoBpIntervalInfo(parseIntValue(data)));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC0C:
                if (data.length >= 6) {
                    Notify notify = new Notify(623, new ContinuousHeartRate(parseIntValue(data) == 1));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC0D:
                if (data.length >= 6) {
                    Notify notify = new Notify(624, new AutoStress(parseIntValue(data) == 1));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC0E:
                if (data.length >= 6) {
                    Notify notify = new Notify(625, new AutoMood(parseIntValue(data) == 1));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC0F:
                if (data.length >= 6) {
                    Notify notify = new Notify(626, new AutoBp(parseIntValue(data) == 1));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC10:
                if (data.length >= 7) {
                    int enable = (data[5] & 0xFF);
                    int limit = (data[6] & 0xFF);
                    Notify notify = new Notify(655, new HeartRateAlarmStatus(enable, limit));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC11:
                if (data.length >= 11) {
                    // Bytes 5–8 form dayTime big-endian, then status is byte 9 and battery byte
                    // 10; 11 bytes are needed to reach index 10, and shorter frames send nothing.
                    int dayTime = (data[5] & 0xFF) << 24
                            | (data[6] & 0xFF) << 16
                            | (data[7] & 0xFF) << 8
                            | (data[8] & 0xFF);

                    int status = (data[9] & 0xFF);

                    int battery = (data[10] & 0xFF);
                    Notify notify = new Notify(663, new WearingStateInfo(dayTime, status, battery));

                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC12: {
                // Parsing is left to parseDeviceHealthData, which reads the packet area bounded by
                // byte 4.
                DeviceHealthDataInfo deviceHealthDataInfo = parseDeviceHealthData(data);
                Notify notify = new Notify(673, deviceHealthDataInfo);
                UteListenerManager.getInstance().onNotify(notify);
                return;
            }
            case 0xAC13:
                if (data.length >= 7) {
                    int enable = (data[5] & 0xFF);
                    int limit = (data[6] & 0xFF);
                    Notify notify = new Notify(672, new BloodOxygenAlarmStatus(enable, limit));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC14:
                if (data.length >= 6) {
                    Notify notify = new Notify(676, new AutoBloodSugarInterval(data[5] & 0xFF));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            case 0xAC15:
                if (data.length >= 6) {
                    Notify notify = new Notify(675, new AutoBloodSugar((data[5] & 0xFF) == 1));
                    UteListenerManager.getInstance().onNotify(notify);
                }
                return;
            default:
                return;
        }
        // Reached only by cases that break out of the switch, each of which has set both instance
        // and list beforehand.
        instance.mySignal(list);
    }

    /**
     * Query methods share one blocking pattern: reset responseCode, queue a frame, wait on the
     * method's own waiter list, remove the latch, then return the code with the value the reply
     * stored, here stressCount from a 0xAA0D reply.
     */
    public Response getStressCount() {
        this.responseCode = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(stressCountWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(stressCountWaiters);
        return new Response<Integer>(responseCode, stressCount);
    }

    /**
     * Turns a file built by buildStressData back into StressData records appended to list. Bytes
     * 4–7 of the 48-byte header give the body length; these four bytes hold the whole size for
     * bodies under 2^32 bytes, because buildFileHead writes the size big-endian across bytes 0–7.
     * The body is read in 66-byte records with the time in bytes 0–3 and the stress value in byte
     * 12.
     */
    public final void parseStressData(byte[] allData, List list) {
        // Input shorter than the 48-byte header holds no records, so list is left untouched.
        if (allData == null || allData.length < 24 * 2) {
            return;
        }

        int testStartTime = (allData[1 + 1 + 1 + 1] & 0xFF) << 24 |
                (allData[1 + 1 + 1 + 1 + 1] & 0xFF) << 16 |
                (allData[1 + 1 + 1 + 1 + 1 + 1] & 0xFF) << 8 |
                (allData[1 + 1 + 1 + 1 + 1 + 1 + 1] & 0xFF);
        LogUtils.i("解析压力文件数据 dataLength = " + testStartTime);
        // A body length of 132 needs a file of at least 180 bytes; a shorter file is logged and
        // adds no records.
        int bodyLength = 24 * 2 + testStartTime;
        if (allData.length < bodyLength) {
            LogUtils.e("解析压力文件数据 数据有问题 ");
            return;
        }
        LogUtils.i("");

        int dataLength = testStartTime;
        int one_group_data_len = 66;
        // Integer division drops any trailing partial record: a body of 140 bytes yields 2
        // records.
        int groupCount = dataLength / one_group_data_len;

        // 跳过 48 字节文件头
        int retPos = 24 * 2;

        for (int i = 0; i < groupCount; i++) {

            StressData stressData = new StressData();

            int tst = (allData[retPos] & 0xFF) << 24 |
                    (allData[retPos + 1] & 0xFF) << 16 |
                    (allData[retPos + 2] & 0xFF) << 8 |
                    (allData[retPos + 3] & 0xFF);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            // The seconds value is multiplied by 1000L so the product is computed as long and
            // cannot overflow int.
            String timeStr = dateFormat.format(new Date(tst * 1000L));
            // Splitting the yyyy-MM-dd HH:mm text at the space and removing the dashes leaves a
            // yyyyMMdd date string.
            String calendar = timeStr.split(" ")[0].replace("-", "");
            // After format, the formatter's own calendar holds that instant in the default time
            // zone, so hour and minute match timeStr; 14:30 gives a time of 870 minutes.
            int hour = dateFormat.getCalendar().get(Calendar.HOUR_OF_DAY);
            int minute = dateFormat.getCalendar().get(Calendar.MINUTE);
            int time = hour * 60 + minute;
            int pressureValue = (allData[retPos + 12] & 0xFF);
            stressData.setCalendarTime(timeStr);
            stressData.setCalendar(calendar);
            stressData.setTime(time);
            stressData.setPressureValue(pressureValue);
            list.add(stressData);
            retPos += one_group_data_len;
        }
        list.size();
        LogUtils.i("解析压力文件数据   pressureList = " + new ClockFormatter().format(list));

    }

    /**
     * Builds the 48-byte header: bytes 0–7 hold the body size big-endian, bytes 8 and 9 hold the
     * fixed values 3 and 64, and the rest stay zero. A size of 132 puts 0x84 in byte 7 and zeros
     * in bytes 0–6.
     */
    public final byte[] buildFileHead(long fileLogContentSize) {

        byte[] fileHead = new byte[24 * 2];
        fileHead[0] = (byte) ((fileLogContentSize >> 56) & 0xFF);
        fileHead[1] = (byte) ((fileLogContentSize >> 48) & 0xFF);
        fileHead[2] = (byte) ((fileLogContentSize >> 40) & 0xFF);
        fileHead[3] = (byte) ((fileLogContentSize >> 32) & 0xFF);
        fileHead[4] = (byte) ((fileLogContentSize >> 24) & 0xFF);
        fileHead[5] = (byte) ((fileLogContentSize >> 16) & 0xFF);
        fileHead[6] = (byte) ((fileLogContentSize >> 8) & 0xFF);
        fileHead[7] = (byte) ((fileLogContentSize >> 0) & 0xFF);
        fileHead[8] = (byte) 3;
        fileHead[9] = (byte) 64;
        LogUtils.i("fileHead =" + GBUtils.getInstance().bytes2HexString(fileHead));
        return fileHead;
    }

    /**
     * Assembles a hex string from the config fields and turns it into bytes with
     * GBUtils.hexStringToBytes; setHeartRateZone then prefixes the result with its length.
     */
    public final byte[] buildHeartRateZoneData(HeartRateZonConfig config) {
        // 组成 心率区间数据
        String warmUpHexStr = String.format("", config.getWarmUpRate());
        String fatBurnHexStr = String.format("", config.getFatBurnRate());
        String aerobicHexStr = String.format("", config.getAerobicRate());
        String anaerobicHexStr = String.format("", config.getAnaerobicAdvance());
        String lowerLimitHexStr = String.format("", config.getLowerLimitRate());
        String upperLimitHexStr = String.format("", config.getUpperLimitRate());

        String rateWarnSwitchHexStr = String.format("", config.getRateWarnSwitch() ? 0x01 : 0x00);
        String rateWarnMaxRateHexStr = String.format("", config.getRateWarnMaxRate());
        String heartRateTypeHexStr = String.format("", config.getHeartRateType());
        String maxHeartRateHexStr = String.format("", config.getMaxHeartRate());
        String restHeartRateHexStr = String.format("", config.getRestHeartRate());
        String aerobicBaseHexStr = String.format("", config.getAerobicBase());
        String aerobicAdvanceHexStr = String.format("", config.getAerobicAdvance());
        String lacticAcidValueHexStr = String.format("", config.getLacticAcid());
        String anaerobicBaseHexStr = String.format("", config.getAnaerobicBase());
        String anaerobicAdvanceHexStr = String.format("", config.getAnaerobicAdvance());

        String sendCmd = "010" + 1 + warmUpHexStr + "" +
                "020" + 1 + fatBurnHexStr + "" +
                "030" + 1 + aerobicHexStr + "" +
                "040" + 1 + anaerobicHexStr + "" +
                "050" + 1 + lowerLimitHexStr + "" +
                "060" + 1 + upperLimitHexStr + "" +
                "070" + 1 + rateWarnSwitchHexStr + "" +
                "080" + 1 + rateWarnMaxRateHexStr + "" +
                "090" + 1 + heartRateTypeHexStr + "" +
                maxHeartRateHexStr + "" +
                restHeartRateHexStr + "" +
                aerobicBaseHexStr + "" +
                aerobicAdvanceHexStr + "" +
                lacticAcidValueHexStr + "" +
                anaerobicBaseHexStr + "" +
                "100" + 1 + anaerobicAdvanceHexStr + "";

        byte[] data = GBUtils.getInstance().hexStringToBytes(sendCmd);
        return data;
    }


    /**
     * Converts raw device segments into the layout parseStressData reads: the 48-byte header
     * carrying the body size, then one 66-byte record for each non-zero stress value.
     */
    public final byte[] buildStressData(byte[] stressData) {
        //压力数据拼接 固定长度的头 头上 写入 48个字节[固定格式]
        //总数据长度 需要程序根据数据大小 动态计算 8

        //业务数据拼接
        byte[] myData = new byte[]{};
        // Null or empty input yields only the header with size 0, which parseStressData reads as
        // zero records.
        if (stressData == null || stressData.length == 0) {
            byte[] fileHead = buildFileHead(0);
            return fileHead;
        }

        // 每段: 4字节起始时间 + 2字节间隔(分钟) + 每个间隔1字节压力值
        int position = 0;
        int testStartTime, one_group_data_len, groupCount;
        while (position < stressData.length) {
            testStartTime = ByteUtil.byteArrayToInt(stressData, position, 4);
            one_group_data_len = ByteUtil.byteArrayToInt(stressData, position + 4, 2);
            // A segment holds one byte per interval over 1440 minutes, so an interval of 30 gives
            // 48 values and a 54-byte segment; an interval of 0 throws ArithmeticException here.
            groupCount = (24 * 60) / one_group_data_len;
            LogUtils.i("我是第一个时间 baseStartTime  =" + testStartTime + ",date =" + CalendarUtils.timesStampToDate(testStartTime) + "，interval  =" + one_group_data_len + "，oneDayCount  =" + groupCount);
            for (int i = 0; i < groupCount; i++) {

                int pressureValue = (stressData[position + 6 + i] & 0xFF);
                // A zero value produces no record, so empty slots are left out of the file rather
                // than stored.
                if (pressureValue == 0) {
                    continue;
                }
                // The interval is in minutes and the times are in seconds: value index 3 with
                // interval 30 gets testStartTime plus 5400.
                int startTime = testStartTime + (i * 60) * one_group_data_len;
                LogUtils.debug(i + "" + ",date =" + CalendarUtils.timesStampToDate(startTime) + ",stress =" + pressureValue + ",startTime =" + startTime);
                // Only bytes 0–7 and 12 are set; the start time is written twice, at 0–3 and again
                // at 4–7, and the other bytes of the 66 stay zero.
                byte[] bytes = new byte[66];

                bytes[0] = (byte) ((startTime >> 24) & 0xFF);
                bytes[1] = (byte) ((startTime >> 16) & 0xFF);
                bytes[2] = (byte) ((startTime >> 8) & 0xFF);
                bytes[3] = (byte) ((startTime >> 0) & 0xFF);
                bytes[0 + 4] = (byte) ((startTime >> 24) & 0xFF);
                bytes[1 + 4] = (byte) ((startTime >> 16) & 0xFF);
                bytes[2 + 4] = (byte) ((startTime >> 8) & 0xFF);
                bytes[3 + 4] = (byte) ((startTime >> 0) & 0xFF);
                bytes[12] = (byte) pressureValue;
                LogUtils.debug("" + GBUtils.getInstance().bytes2HexString(bytes));
                myData = ByteDataUtil.getInstance().copyTwoArrays(myData, bytes);
            }
            // Moves past the 6-byte segment head and its values to the next segment; the loop ends
            // once position reaches the input length.
            position += groupCount + 6;
        }


        // The header is built after the records so their total length is known when it is written.
        byte[] fileHead = buildFileHead(myData.length);
        byte[] allData = ByteDataUtil.getInstance().copyTwoArrays(fileHead, myData);
        LogUtils.i("allData =" + GBUtils.getInstance().bytes2HexString(allData));

        return allData;
    }

    /**
     * Reads a 0xAC12 frame: timestamp big-endian in bytes 5–8, test state in the last byte, and a
     * packet area from byte 9 up to byte 4 plus 4 (exclusive), which PacketParser splits into
     * flagged packets.
     */
    public final DeviceHealthDataInfo parseDeviceHealthData(byte[] data) {
        int timestamp = (data[5] & 0xFF) << 24 | (data[6] & 0xFF) << 16 | (data[7] & 0xFF) << 8 | (data[8] & 0xFF);
        int testState = data[data.length - 1] & 0xFF;
        DeviceHealthDataInfo info = new DeviceHealthDataInfo();
        info.setTimestamp(timestamp);
        info.setTestState(testState);
        // With data[4] equal to 20 the range ends at index 24 exclusive, so packetBytes holds the
        // 15 bytes at indexes 9–23.
        byte[] packetBytes = Arrays.copyOfRange(data, 9, (data[4] & 0xFF) + 4);
        List packets = PacketParser.getInstance().parsePackets(0, 2, 1, packetBytes);
        for (int index = 0; index < packets.size(); index++) {
            DevicePacketDataInfo packet = (DevicePacketDataInfo) packets.get(index);
            int flag = packet.getFlag();
            packet.getLength();
            byte[] packetData = packet.getPacketData();
            int packetValue = packet.getPacketValue();
            // Each flag is a single bit value naming one measure; unknown flags are skipped, and a
            // repeated flag overwrites the earlier value.
            switch (flag) {
                case 1:
                    info.setHeartRateValue(packetValue);
                    break;
                case 2:
                    info.setBloodOxygenValue(packetValue);
                    break;
                case 4:
                    info.setEcgValue(packetValue);
                    break;
                case 8:
                    info.setHrvValue(packetValue);
                    break;
                case 16:
                    info.setStressValue(packetValue);
                    break;
                case 32:
                    // Temperature arrives in hundredths: a packet value of 3650 becomes 36.5F.
                    info.setBodyTemperature(packetValue / 100.0F);
                    break;
                case 64:
                    // Blood pressure comes from the raw packet bytes rather than packetValue: byte
                    // 0 is systolic and byte 1 diastolic, each read unsigned as 0–255.
                    int systolic = packetData[0] & 0xFF;
                    int diastolic = packetData[1] & 0xFF;
                    info.setSystolicPressure(systolic);
                    info.setDiastolicPressure(diastolic);
                    break;
                case 128:
                    info.setMoodValue(packetValue);
                    break;
            }
        }
        return info;
    }

    /**
     * Waits on ecgWaiters, which only a 0xAB12 reply releases.
     */
    public Response queryStressStatus() {
        this.responseCode = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(ecgWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(ecgWaiters);
        return new Response(responseCode);
    }

    /**
     * Fetches the stress file into a temp file and returns the parsed records. fetchStressFile
     * blocks until the closing frame or the end of the wait; onDataReceived runs the callback's
     * onCompleted before signalling, so by the time this method continues, the file has been read
     * and parsed into list on the receiving thread.
     */
    public Response syncStressHistory(int startTime, int endTime) {
        this.responseCode = 408;
        List list = new ArrayList();
        StressFileRequest request = new StressFileRequest();
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        final List results = list;
        File sdCard = UteBleClient.getContext().getExternalCacheDir();
        // Falls back to the internal cache directory when external storage gives none.
        if (null == sdCard) {
            sdCard = UteBleClient.getContext().getCacheDir();
        }
        // The file ends up at FileTemp/StressDataTemp.bin under the chosen cache directory; mkdirs
        // creates any missing parents first.
        String mDir = sdCard + "/FileTemp";
        LogUtils.d("syncStressHistoryData dirPath = " + sdCard);
        final File mDirFile = new File(mDir);
        final File tempFile = new File(mDir, "StressDataTemp.bin");
        if (!mDirFile.exists()) {
            mDirFile.mkdirs();
        }

        FileService.Callback callback = new FileService.Callback() {

            @Override
            public void onCompleted() {
                try {
                    // A missing file is only logged; FileInputStream then throws, and the catch
                    // leaves responseCode at whatever it held.
                    if (!tempFile.exists()) {
                        LogUtils.i("周期压力 文件不存在 ");
                    }
                    FileInputStream fis = new FileInputStream(tempFile);

                    int byteSize = fis.available();
                    byte[] filebyte = new byte[byteSize];
                    fis.read(filebyte);
                    fis.close();
                    LogUtils.i("" + byteSize);
                    // responseCode is set before parsing, so a file that parses to zero records
                    // still reports 100000.
                    responseCode = 100000;
                    //解析 raw数据
                    parseStressData(filebyte, results);

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("周期压力 readDataFile Error!" + e.getMessage());
                }

                LogUtils.i("周期压力 onProgress onCompleted = ");


            }

            @Override
            public void onProgress(int fileCurrentSize, int fileTotalSize) {
            }

            @Override
            public void onFail(int what, Throwable e) {
                LogUtils.e("" + what);
                // Resets the shared code to 408 so the Response built after the wait reports the
                // failure.
                responseCode = 408;

            }
        };
        fetchStressFile(tempFile, request, callback);

        // list is the same object the callback fills, so records parsed before fetchStressFile
        // returns appear in this Response.
        return new Response<List>(responseCode, list);
    }

    /**
     * Hand-built frames share one layout: byte 0 is 1, byte 1 is 0xE1, bytes 2–3 the command id
     * (here 0xAB then 14, giving 0xAB0E), byte 4 the payload length and the payload from byte 5.
     * The reply with the same id releases wearDetectWaiters.
     */
    public Response setWearDetectEnable(boolean enable) {
        this.responseCode = 408;

        byte[] data = new byte[]{};
        data = new byte[1 + 1 + 1 + 1 + 1 + 1];
        // Index sums such as 0x1 - 1 count up from 0, so this writes index 0 and each following
        // line writes the next index.
        data[0x1 - 1] = 1;
        data[0x1 + 0x1 - 1] = (byte) 0xE1;
        data[0x1 + 0x1 + 0x1 - 1] = (byte) 0xAB;
        data[0x1 + 0x1 + 0x1 + 0x1 - 1] = 14;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x1;
        if (enable)
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 1;
        else
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0;
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(wearDetectWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(wearDetectWaiters);
        return new Response(responseCode);
    }

    public Response getBloodPressureUnit() {

        this.responseCode = 408;
        // A fresh BloodPressureUnit is created before sending because the 0xAA19 reply writes its
        // unit type into this field.
        this.bloodPressureUnit = new BloodPressureUnit();
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(bpUnitWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bpUnitWaiters);
        return new Response<BloodPressureUnit>(responseCode, bloodPressureUnit);
    }

    /**
     * Waits on queryWaiters, released by a 0xAB09 reply, and returns only the code.
     */
    public Response queryStatus(int dataType) {
        this.responseCode = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(queryWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(queryWaiters);
        return new Response(responseCode);
    }

    /**
     * Sends the heart-rate zone payload in pieces under 0xAB08 and waits for the closing reply;
     * the payload is preceded by one byte holding its own length.
     */
    public Response setHeartRateZone(HeartRateZonConfig config) {
        this.responseCode = 408;
        byte[] sendData = buildHeartRateZoneData(config);

        // 首字节为数据长度
        byte[] prefix = new byte[]{
                (byte) sendData.length
        };

        byte[] allSendData = ByteDataUtil.getInstance().copyTwoArrays(prefix, sendData);
        LogUtils.i("mAllSendData.length() =" + allSendData.length);
        sendOffset = 0;
        sendStarted = false;
        // SubPackageUtil splits the data under command 0xAB08; only the reply frame with 0xFD in
        // byte 4 ends the wait on futureWeatherWaiters.
        SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xAB08, allSendData);

        CountDownLatchUtil.getInstance().myWait(futureWeatherWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(futureWeatherWaiters);

        return new Response(responseCode);
    }

    /**
     * Payload length 2: byte 5 is the switch and byte 6 the limit, cast to byte so only 0–255
     * round-trip; the 0xAB04 reply releases remindSetWaiters.
     */
    public Response setRemindConfig(RemindConfig config) {
        this.responseCode = 408;
        final boolean enable = config.getEnable();
        int limit = config.getWarningLimit();

        byte[] data = new byte[1 + 1 + 1 + 1 + 1 + 1 + 1];
        data[0] = 1;
        data[0x1] = (byte) 0xE1;
        data[0x1 + 0x1] = (byte) 0xAB;
        data[0x1 + 0x1 + 0x1] = 0x04;
        data[0x1 + 0x1 + 0x1 + 0x1] = 0x02;
        if (enable)
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1] = 1;
        else
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1] = 0;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1] = (byte) limit;

        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(remindSetWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(remindSetWaiters);

        return new Response(responseCode);
    }

    /**
     * Sub id 0x01 with a one-byte switch payload, so the 0xAB01 reply releases autoSwitchWaiters.
     */
    public Response setAutoSwitch(boolean enable) {
        this.responseCode = 408;
        byte[] data = new byte[1 + 1 + 1 + 1 + 1 + 1];
        data[0x1 - 1] = 1;
        data[0x1 + 0x1 - 1] = (byte) 0xE1;
        data[0x1 + 0x1 + 0x1 - 1] = (byte) 0xAB;
        data[0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x01;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x01;
        if (enable)
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 1 - 1] = 0x01;
        else
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 1 - 1] = 0x00;

        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(autoSwitchWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(autoSwitchWaiters);


        return new Response(responseCode);
    }

    /**
     * Byte 0 is the event type; the rest is a run of summaries, each a 13-byte head (start 0–3,
     * end 4–7, min and max heart rate at 8 and 9, limit at 10, item count at 11–12) followed by
     * count times 5 item bytes.
     */
    public final WarningEvent parseWarningEvent(byte[] frameData) {
        WarningEvent warningEvent = new WarningEvent();
        // Empty or null input returns an event with no type or summaries set.
        if (frameData == null || frameData.length == 0) return warningEvent;
        warningEvent.setEventType(frameData[0] & 0xFF);
        byte[] summaryData = new byte[frameData.length - 1];
        System.arraycopy(frameData, 1, summaryData, 0, summaryData.length);

        List<WarningEvent.DetailSummary> datas = new ArrayList<>();

        // 每条摘要: 13 字节头 + 条目数 * 5 字节
        int postion = 0;
        // The buffer must end exactly on a summary boundary; a trailing fragment shorter than a
        // head or its items throws ArrayIndexOutOfBoundsException.
        while (postion < summaryData.length) {
            int statrtTime = (summaryData[postion + 0] & 0xFF) << 24 | (summaryData[postion + 1] & 0xFF) << 16 | (summaryData[postion + 2] & 0xFF) << 8 | (summaryData[postion + 3] & 0xFF);
            int endTime = (summaryData[postion + 4] & 0xFF) << 24 | (summaryData[postion + 5] & 0xFF) << 16 | (summaryData[postion + 6] & 0xFF) << 8 | (summaryData[postion + 7] & 0xFF);

            int minHeartRate = (summaryData[postion + 8] & 0xFF);
            int maxHeartRate = (summaryData[postion + 9] & 0xFF);

            int alarmValue = (summaryData[postion + 10] & 0xFF);

            WarningEvent.DetailSummary summary = new WarningEvent.DetailSummary();
            summary.setStartTime(statrtTime);
            summary.setEndTime(endTime);
            summary.setMinHeartRate(minHeartRate);
            summary.setMaxHeartRate(maxHeartRate);
            summary.setWarningLimit(alarmValue);

            // An item count of 2 gives 10 item bytes, so the next summary starts 23 bytes after
            // this one.
            int subLength = ((summaryData[postion + 11] << 8) & 0xFF00 | (summaryData[postion + 12] & 0xFF)) * 5;
            byte[] hrvItemData = new byte[subLength];
            System.arraycopy(summaryData, 13 + postion, hrvItemData, 0, hrvItemData.length);

            List<WarningEvent.DetailItem> detailItemList = new ArrayList<>();
            for (int index = 0; index < hrvItemData.length; index += 5) {
                // Each item is a big-endian time in 4 bytes followed by one unsigned value byte.
                int time = (hrvItemData[index + 0] & 0xFF) << 24 | (hrvItemData[index + 1] & 0xFF) << 16 | (hrvItemData[index + 2] & 0xFF) << 8 | (hrvItemData[index + 3] & 0xFF);

                int value = (hrvItemData[index + 4] & 0xFF);
                WarningEvent.DetailItem item = new WarningEvent.DetailItem(time, value);
                detailItemList.add(item);
            }
            summary.setItemList(detailItemList);
            datas.add(summary);
            postion = 13 + postion + hrvItemData.length;
        }
        warningEvent.setSummaryList(datas);
        LogUtils.i("warningEvent  =" + new ClockFormatter().format(warningEvent));

        return warningEvent;
    }


    /**
     * Queues the stress-file request frame; fetchStressFile calls it after clearing the buffer and
     * setting the output fields.
     */
    public final void requestStressData(int start, int end) {
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
    }

    /**
     * Byte 4 is the byte count of the groups starting at byte 5; a count of 10 yields two groups,
     * and a count of 12 still yields two with the extra bytes ignored.
     */
    public final HeartRateReport parseHeartRateReport(byte[] data) {
        List<HeartRateReport.HeartRate> datas = new ArrayList<>();

        // 每组 5 字节: 1字节类型 + 4字节时间
        int oneGroupSum = 0x5;
        int groupSumTemp = data[4] & 0xFF;
        int groupCount = groupSumTemp / oneGroupSum;

        for (int index = 0; index < groupCount; index++) {
            // Group i starts at 5 + 5i: one type byte, then a big-endian time in the next four
            // bytes.
            byte dataType = data[5 + (oneGroupSum * index)];
            int time = (data[6 + (oneGroupSum * index)] & 0xFF) << 24 |
                    (data[7 + (oneGroupSum * index)] & 0xFF) << 16 |
                    (data[8 + (oneGroupSum * index)] & 0xFF) << 8 |
                    data[9 + (oneGroupSum * index)] & 0xFF;
            HeartRateReport.HeartRate item = new HeartRateReport.HeartRate(dataType, time);
            datas.add(item);
        }
        LogUtils.i("doHeartRateReport  =" + new ClockFormatter().format(datas));
        HeartRateReport result = new HeartRateReport();
        result.setHeartRateList(datas);
        return result;
    }

    public Response getBloodSugar() {
        this.responseCode = 408;
        // The 0xAA18 reply sets enable on this object, so it must be created before the frame is
        // queued.
        this.bloodSugar = new AutoBloodSugar();
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(bloodSugarGetWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bloodSugarGetWaiters);
        return new Response<AutoBloodSugar>(responseCode, bloodSugar);
    }

    public Response getBpInterval() {
        // bpInterval is replaced before the frame is queued because the 0xAA0F reply calls
        // setInterval on it directly.
        this.bpInterval = new AutoBpIntervalInfo();
        this.responseCode = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(bpIntervalGetWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bpIntervalGetWaiters);
        return new Response<AutoBpIntervalInfo>(responseCode, bpInterval);
    }

    /**
     * Sub id 0x02 with a one-byte switch payload; the 0xAB02 reply releases
     * heartRateSwitchWaiters.
     */
    public Response setHeartRateSwitch(boolean enable) {
        this.responseCode = 408;
        int dataLength = 0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1;
        byte[] data = new byte[dataLength];
        data[0x1 - 0x1] = 0x1;
        data[0x1 + 0x1 - 0x1] = (byte) 0xE1;
        data[0x1 + 0x1 + 0x1 - 0x1] = (byte) 0xAB;
        data[0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 0x02;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 0x01;
        if (enable)
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 1;
        else
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 0;
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(heartRateSwitchWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(heartRateSwitchWaiters);

        return new Response(responseCode);
    }

    public Response getBloodSugarInterval() {
        this.responseCode = 408;
        // The 0xAA17 reply writes the interval into this object through parseIntValue.
        this.bloodSugarInterval = new AutoBloodSugarInterval();
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(bloodSugarIntervalGetWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bloodSugarIntervalGetWaiters);
        return new Response<AutoBloodSugarInterval>(responseCode, bloodSugarInterval);
    }

    /**
     * Reads a big-endian unsigned value whose byte count is in content[4]: a count of 2 with bytes
     * 0x01 0x2C gives 300. A count of 0 gives 0, any count of 4 or more reads exactly four bytes,
     * so a four-byte value with the top bit set comes out negative. Input shorter than 5 bytes
     * returns 0.
     */
    public final int parseIntValue(byte[] content) {
        int result = 0;
        if (content == null || content.length < 1 + 1 + 1 + 1 + 1)
            return result;
        // content[4] 为数值字节数
        switch (content[4] & 0xFF) {
            case 0:
                result = 0;
                break;
            case 1:
                result = (content[5] & 0xFF);
                break;
            case 2:
                result = (content[5] & 0xFF) << 8 |
                        (content[6] & 0xFF);
                break;
            case 3:
                result = (content[5] & 0xFF) << 16 |
                        (content[6] & 0xFF) << 8 |
                        (content[7] & 0xFF);
                break;
            default:
                result = (content[5] & 0xFF) << 24 |
                        (content[6] & 0xFF) << 16 |
                        (content[7] & 0xFF) << 8 |
                        (content[8] & 0xFF);
                break;
        }

        return result;
    }

    public Response getHeartRate() {
        this.responseCode = 408;
        // The 0xAA10 reply writes the enable flag into this object from byte 5.
        this.heartRate = new ContinuousHeartRate();
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(heartRateWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(heartRateWaiters);
        return new Response<ContinuousHeartRate>(responseCode, heartRate);
    }

    public Response getMood() {
        this.responseCode = 408;
        // The 0xAA13 reply writes the enable flag into this object from byte 5.
        this.mood = new AutoMood();
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(moodWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(moodWaiters);
        return new Response<AutoMood>(responseCode, mood);
    }

    public Response getMoodInterval() {
        // The 0xAA0E reply calls setInterval on this object, so it is created before the frame
        // goes out.
        this.moodInterval = new AutoMoodIntervalInfo();
        this.responseCode = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(moodIntervalGetWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(moodIntervalGetWaiters);
        return new Response<AutoMoodIntervalInfo>(responseCode, moodInterval);
    }

    public Response getBloodOxygen() {
        this.responseCode = 408;
        // The 0xAA11 reply writes the enable flag into this object from byte 5.
        this.bloodOxygen = new ContinuousBloodOxygen();
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(bloodOxygenWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bloodOxygenWaiters);
        return new Response<ContinuousBloodOxygen>(responseCode, bloodOxygen);
    }


    /**
     * warningCount is not reset here, so if no 0xAA0C reply arrives the value from an earlier
     * reply is returned together with 408.
     */
    public Response getWarningCount() {
        this.responseCode = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(warningCountWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(warningCountWaiters);
        return new Response(responseCode, warningCount);
    }

    public Response getRemindConfig() {
        this.responseCode = 408;
        // The 0xAA15 reply sets both enable and limit on this object when the frame has at least 7
        // bytes.
        this.remindConfig = new RemindConfig();
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(remindWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(remindWaiters);
        return new Response<RemindConfig>(responseCode, remindConfig);
    }

    public Response getStress() {

        this.responseCode = 408;
        // The 0xAA12 reply writes the enable flag into this object from byte 5.
        this.stress = new AutoStress();
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(stressWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(stressWaiters);

        return new Response<AutoStress>(responseCode, stress);
    }

    /**
     * Like getWarningCount, rateCount keeps its earlier value when no 0xAA0B reply arrives.
     */
    public Response getRateCount() {
        this.responseCode = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(rateCountWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(rateCountWaiters);
        return new Response(responseCode, rateCount);
    }

    public Response getAutoBp() {
        this.responseCode = 408;
        // The 0xAA14 reply writes the enable flag into this object from byte 5.
        this.bp = new AutoBp();
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(bpWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bpWaiters);
        return new Response<AutoBp>(responseCode, bp);
    }

    public Response getAlarmRemindConfig() {
        this.responseCode = 408;
        // Filled by the 0xAA16 reply, which uses the same byte layout as the 0xAA15 reply for
        // remindConfig.
        this.alarmRemindConfig = new RemindConfig();
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(alarmRemindWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(alarmRemindWaiters);
        return new Response<RemindConfig>(responseCode, alarmRemindConfig);
    }

    /**
     * Waits on intervalQueryWaiters, released by a 0xAB0C reply, and returns only the code.
     */
    public Response queryHeartRateInterval(int intervalType) {
        this.responseCode = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(intervalQueryWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(intervalQueryWaiters);
        return new Response(responseCode);
    }

    /**
     * Waits on extraQueryWaiters, released by a 0xAB0A reply, and returns only the code.
     */
    public Response queryExtraStatus(int enable, int dataType) {
        this.responseCode = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(extraQueryWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(extraQueryWaiters);
        return new Response(responseCode);
    }

    /**
     * Sub id 0x15 with payload 1 or 0 taken from getEnable; the 0xAB15 reply releases
     * bloodSugarWaiters.
     */
    public Response setBloodSugarEnable(AutoBloodSugar autoBloodSugar) {
        this.responseCode = 408;
        int dataLength = 0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1;
        byte[] data = new byte[dataLength];
        data[0x1 - 0x1] = 0x1;
        data[0x1 + 0x1 - 0x1] = (byte) 0xE1;
        data[0x1 + 0x1 + 0x1 - 0x1] = (byte) 0xAB;
        data[0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 0x15;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 0x1;
        if (autoBloodSugar.getEnable())
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 1;
        else
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 0;
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(bloodSugarWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bloodSugarWaiters);
        return new Response(responseCode);
    }

    /**
     * Waits on bloodSugarIntervalWaiters, which a 0xAB14 reply releases.
     */
    public Response setBloodSugarInterval(AutoBloodSugarInterval bloodSugarInterval) {
        this.responseCode = 408;
        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(bloodSugarIntervalWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bloodSugarIntervalWaiters);
        return new Response(responseCode);
    }

    /**
     * The interval goes big-endian into bytes 5–6: 300 is sent as 0x01 0x2C, and values above
     * 65535 lose their high bits; the 0xAB11 reply releases bpIntervalWaiters.
     */
    public Response setBpInterval(AutoBpIntervalInfo autoBpIntervalInfo) {
        this.responseCode = 408;
        byte[] data = new byte[1 + 1 + 1 + 1 + 1 + 1 + 1];
        data[0x1 - 0x1] = 0x1;
        data[0x1 + 0x1 - 0x1] = (byte) 0xE1;
        data[0x1 + 0x1 + 0x1 - 0x1] = (byte) 0xAB;
        data[0x1 + 0x1 + 0x1 + 0x1 - 0x1] = (byte) 0x11;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x02;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 1 - 1] = (byte) ((autoBpIntervalInfo.getInterval() >> 8) & 0xFF);
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 1 + 1 - 1] = (byte) (autoBpIntervalInfo.getInterval() & 0xFF);
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(bpIntervalWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bpIntervalWaiters);
        return new Response(responseCode);
    }

    /**
     * Same two-byte layout as setBpInterval, with sub id 0x0F so the 0xAB0F reply releases
     * moodIntervalWaiters.
     */
    public Response setMoodInterval(AutoMoodIntervalInfo autoMoodIntervalInfo) {
        this.responseCode = 408;
        byte[] data = new byte[1 + 1 + 1 + 1 + 1 + 1 + 1];
        data[0x1 - 0x1] = 0x1;
        data[0x1 + 0x1 - 0x1] = (byte) 0xE1;
        data[0x1 + 0x1 + 0x1 - 0x1] = (byte) 0xAB;
        data[0x1 + 0x1 + 0x1 + 0x1 - 0x1] = (byte) 0xF;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x02;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 1 - 1] = (byte) ((autoMoodIntervalInfo.getInterval() >> 8) & 0xFF);
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 1 + 1 - 1] = (byte) (autoMoodIntervalInfo.getInterval() & 0xFF);
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(moodIntervalWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(moodIntervalWaiters);
        return new Response(responseCode);
    }

    /**
     * An interval of zero or below sends only the switch through setStressSwitch; otherwise the
     * payload goes out in pieces on 0xABAB and the method waits for the closing reply.
     */
    public Response setStressConfig(AutoStressConfig config) {
        if (config.getInterval() <= 0) {
            return setStressSwitch(config.getEnable());
        }


        this.responseCode = 408;
        String enableHexStr = String.format("", config.getEnable() ? 1 : 0);
        String intervalHexStr = String.format("", config.getInterval());
        byte[] data = GBUtils.getInstance().hexStringToBytes(
                "" + enableHexStr + "" +
                        intervalHexStr);

        SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xABAB, data);
        CountDownLatchUtil.getInstance().myWait(stressConfigWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(stressConfigWaiters);
        return new Response(responseCode);
    }

    /**
     * Waits on bpUnitSetWaiters, released by a 0xAB16 reply.
     */
    public Response setBpUnit(BloodPressureUnit bpUnit) {
        this.responseCode = 408;

        byte[] data = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(bpUnitSetWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bpUnitSetWaiters);
        return new Response(responseCode);
    }

    /**
     * Payload length 3: test type big-endian in bytes 5–6 and test state in byte 7; the 0xAB13
     * reply releases healthTestWaiters.
     */
    public Response controlDeviceHealthTest(ControlDeviceHealthConfig controlConfig) {
        this.responseCode = 408;
        byte[] data = new byte[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1];
        data[0x1 - 1] = 0x1;
        data[1 + 0x1 - 1] = (byte) 0xE1;
        data[1 + 0x1 + 0x1 - 1] = (byte) 0xAB;
        data[1 + 0x1 + 0x1 + 0x1 - 1] = (byte) 0x13;
        data[1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x3;
        data[1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = (byte) ((controlConfig.getTestType() >> 8) & 0xFF);
        data[1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = (byte) (controlConfig.getTestType() & 0xFF);
        data[1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = (byte) (controlConfig.getTestState() & 0xFF);

        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(healthTestWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(healthTestWaiters);
        return new Response(responseCode);
    }

    /**
     * Mirrors setStressConfig: an interval at or below zero falls back to setHeartRateSwitch,
     * otherwise it sends on 0xABAB and waits on stressConfigWaiters.
     */
    public Response setHeartRateInterval(HeartRateIntervalConfig config) {
        if (config.getInterval() <= 0) {
            return setHeartRateSwitch(config.getEnable());
        }


        this.responseCode = 408;
        String enableHexStr = String.format("", config.getEnable() ? 1 : 0);
        String intervalHexStr = String.format("", config.getInterval());
        byte[] data = GBUtils.getInstance().hexStringToBytes(
                "" + enableHexStr + "" +
                        intervalHexStr);
        SubPackageUtil.getInstance().sendSubPackaged(moduleId, 0xABAB, data);
        CountDownLatchUtil.getInstance().myWait(stressConfigWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(stressConfigWaiters);
        return new Response(responseCode);
    }

    /**
     * Sub id 0x07 with a one-byte switch payload, released by the 0xAB07 reply through
     * heartRateSwitchWaiterss.
     */
    public Response setAutoBpSwitch(boolean enable) {
        this.responseCode = 408;
        byte[] data = new byte[1 + 1 + 1 + 1 + 1 + 1];
        data[0x1 - 0x1] = 0x1;
        data[0x1 + 0x1 - 0x1] = (byte) 0xE1;
        data[0x1 + 0x1 + 0x1 - 0x1] = (byte) 0xAB;
        data[0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 0x07;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 0x1;
        if (enable)
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 1;
        else
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 0x1] = 0;

        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(heartRateSwitchWaiterss);
        CountDownLatchUtil.getInstance().removeCountDownLatch(heartRateSwitchWaiterss);
        return new Response(responseCode);
    }

    /**
     * Same layout as setRemindConfig but with sub id 0x03, so the 0xAB03 reply releases
     * alarmRemindSetWaiters.
     */
    public Response setAlarmRemindConfig(RemindConfig config) {
        this.responseCode = 408;
        final boolean enable = config.getEnable();
        int limit = config.getWarningLimit();
        int dataLength = 0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1;
        byte[] data = new byte[dataLength];
        data[0x1 - 1] = 0x1;
        data[0x1 + 0x1 - 1] = (byte) 0xE1;
        data[0x1 + 0x1 + 0x1 - 1] = (byte) 0xAB;
        data[0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x03;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x02;
        if (enable)
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x1;
        else
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x0;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = (byte) limit;

        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(alarmRemindSetWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(alarmRemindSetWaiters);
        return new Response(responseCode);
    }


    /**
     * Sends start and end times as four big-endian bytes each after length 9, then one type byte:
     * 0 for type 0 and 1 for any other type. The reply arrives as 0xAA01 frames joined in
     * warningFrameData and is parsed into warningEvent only at sequence 0xFDFD.
     */
    public Response requestWarningEvent(WarningEventRequest request) {
        // warningEvent and the frame buffer are reset first, so a request that gets no reply
        // returns an empty event instead of the previous one.
        warningEvent = new WarningEvent();
        this.responseCode = 408;
        warningFrameData = new byte[]{};
        int startTime = request.getStartTime();
        int endTime = request.getEndTime();
        int type = request.getType();
        byte[] data = new byte[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1];
        data[0x1 - 1] = 0x1;
        data[0x1 + 0x1 - 1] = (byte) 0xE1;
        data[0x1 + 0x1 + 0x1 - 1] = (byte) 0xAA;
        data[0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x01;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x9;

        data[5] = (byte) ((startTime >> 24) & 0xFF);
        data[6] = (byte) ((startTime >> 16) & 0xFF);
        data[7] = (byte) ((startTime >> 8) & 0xFF);
        data[8] = (byte) ((startTime >> 0) & 0xFF);

        data[9] = (byte) ((endTime >> 24) & 0xFF);
        data[10] = (byte) ((endTime >> 16) & 0xFF);
        data[11] = (byte) ((endTime >> 8) & 0xFF);
        data[12] = (byte) ((endTime >> 0) & 0xFF);

        if (type == 0)
            data[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 - 1] = 0x0;
        else
            data[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 - 1] = 0x1;

        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(warningEventWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(warningEventWaiters);
        return new Response(responseCode, warningEvent);
    }

    /**
     * Sub id 0x10 with a one-byte switch payload; the 0xAB10 reply releases stressSwitchWaiters.
     * setStressConfig also lands here when its interval is zero or below.
     */
    public Response setStressSwitch(boolean enable) {
        this.responseCode = 408;
        byte[] data = new byte[1 + 1 + 1 + 1 + 1 + 1];
        data[0x1 - 1] = 0x1;
        data[0x1 + 0x1 - 1] = (byte) 0xE1;
        data[0x1 + 0x1 + 0x1 - 1] = (byte) 0xAB;
        data[0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x10;
        data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x01;
        if (enable)
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x01;
        else
            data[0x1 + 0x1 + 0x1 + 0x1 + 0x1 + 0x1 - 1] = 0x00;

        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(stressSwitchWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(stressSwitchWaiters);
        return new Response(responseCode);
    }

    /**
     * Overwrites outFile with bytes, since FileOutputStream opens without append; null or empty
     * bytes leave the file untouched. An IOException is only printed and the same File is returned
     * either way.
     */
    public final File writeFile(File outFile, byte[] bytes) {
        if (bytes == null || bytes.length == 0) return outFile;

        LogUtils.i("outFile.length()1 =" + outFile.length());
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));
            os.write(bytes);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils.i("outFile.length()2 =" + outFile.length());
        return outFile;
    }

    /**
     * Stores the output file and callback in the fields the 0xAA02 branch of onDataReceived uses,
     * then blocks on stressFileWaiters with a limit of 20 passed to myWait. The returned
     * FutureImpl is already marked done because the wait has ended by the time it is built.
     */
    public Future fetchStressFile(File outFile, StressFileRequest request, FileService.Callback callback) {
        this.outFile = outFile;
        this.progressCallback = callback;

        this.responseCode = 408;
        // Clearing here makes each transfer start from an empty buffer even before its opening
        // frame arrives.
        this.stressFrameData = new byte[]{};
        requestStressData(request.getStartTime(), request.getEndTime());
        CountDownLatchUtil.getInstance().myWait(stressFileWaiters, 20);
        CountDownLatchUtil.getInstance().removeCountDownLatch(stressFileWaiters);

        Future f = new FutureImpl();
        ((FutureImpl) f).setDone(true);

        return f;
    }
}
