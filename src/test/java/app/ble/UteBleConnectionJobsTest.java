package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import com.yc.nadalsdk.bean.ActivateWarrantyTimeConfig;
import com.yc.nadalsdk.bean.AutoStressConfig;
import com.yc.nadalsdk.bean.BatteryInfo;
import com.yc.nadalsdk.bean.DoNotDisturbInfo;
import com.yc.nadalsdk.bean.DownloadConfig;
import com.yc.nadalsdk.bean.MenstrualNotify;
import com.yc.nadalsdk.bean.MorningNewsContentSwitch;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.SmsReplyInfo;
import com.yc.nadalsdk.bean.TimeClock;
import com.yc.nadalsdk.bean.WarningEvent;
import com.yc.nadalsdk.bean.WarningEventRequest;
import com.yc.nadalsdk.bean.aiplan.AITrainPlanBean;
import com.yc.nadalsdk.bean.recorder.AudioRecordFile;
import com.yc.nadalsdk.bean.recorder.RequestAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestDeleteAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestSyncAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.ResultAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.ResultDeleteAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.SyncAudioDataInfo;
import com.yc.nadalsdk.bean.smart.GlassesInfo;
import com.yc.nadalsdk.bean.smart.SmartDeviceInfo;
import com.yc.nadalsdk.bean.transaction.TransactionDeviceChangeBean;
import com.yc.nadalsdk.ble.open.UteBleClient;
import com.yc.nadalsdk.ble.open.UteBleConnection;
import com.yc.nadalsdk.listener.FileService;

import devices.ycy.YcyDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The UteBleConnection jobs, one purpose group each, against the YCY device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UteBleConnectionJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private YcyDevice device;
    private UteBleConnection conn;
    private final BlockingQueue<Notify> notifies = new LinkedBlockingQueue<>();

    /** Puts the device in range and connects to it as the app does. */
    static UteBleConnection connect(YcyDevice device) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        UteBleClient client = UteBleClient.initialize(app);
        device.inRange();
        client.connect(device.mac);
        long end = System.currentTimeMillis() + 3000;
        while (!client.isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(client.isConnected());
        return client.getUteBleConnection();
    }

    /** Files of random bytes of the given sizes, a minute apart. */
    static List<File> recordings(File dir, int... sizes) throws Exception {
        List<File> files = new ArrayList<>();
        Random random = new Random(sizes.length);
        for (int i = 0; i < sizes.length; i++) {
            byte[] data = new byte[sizes[i]];
            random.nextBytes(data);
            File f = new File(dir, "rec" + i + ".opus");
            Files.write(f.toPath(), data);
            f.setLastModified(1_700_000_000_000L + i * 60_000L);
            files.add(f);
        }
        return files;
    }

    @Before
    public void setUp() throws Exception {
        device = new YcyDevice("YCY-0007", recordings(tmp.getRoot(), 3000, 1200));
        conn = connect(device);
        conn.setDeviceNotifyListener((id, notify) -> notifies.add(notify));
    }

    @After
    public void tearDown() {
        device.outOfRange();
    }

    private byte[] setting(int module, int sub) {
        return device.settings.get(module << 8 | sub);
    }

    @Test
    public void glassesHeadsetAndSmartDeviceKeepTheirSettingsAndReportThem() {
        Response sn = conn.smartSetDeviceSN("YCY-0042");
        assertEquals(100000, sn.getCode());
        assertEquals(true, sn.getData());
        SmartDeviceInfo info = (SmartDeviceInfo) conn.smartGetDeviceInfo().getData();
        assertEquals("YCY-0042", info.getSerialNumber());
        assertEquals(device.mac, info.getAddress());
        assertEquals(86, ((BatteryInfo) conn.smartGetBatteryInfo().getData()).getPercents());

        assertEquals(100000, conn.setGlassesState(3).getCode());
        assertEquals(3, ((GlassesInfo) conn.getGlassesInfo().getData()).getState());

        TimeClock clock = new TimeClock();
        clock.setTimeSeconds(1_800_000_000);
        clock.setTimeZone(8);
        clock.setMinuteOffset(30);
        assertEquals(100000, conn.smartSetTimeClock(clock).getCode());
        TimeClock read = (TimeClock) conn.smartGetTimeClock().getData();
        assertTrue(Math.abs(read.getTimeSeconds() - 1_800_000_000L) < 5);
        assertEquals(8, read.getTimeZone());
        assertEquals(30, read.getMinuteOffset());
    }

    @Test
    public void deviceSettingsWarrantyTime() {
        ActivateWarrantyTimeConfig config = new ActivateWarrantyTimeConfig();
        config.setActivationTime(0x01020304);
        config.setWarrantyTime(365);
        Response response = conn.setDeviceWarrantyTime(config);
        assertEquals(100000, response.getCode());
        assertEquals(1, response.getData());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 0, 0, 1, 0x6D}, setting(0x01A4, 0x04));
    }

    @Test
    public void healthWarningEventsComeBackFromTheDevice() {
        device.addHeartRateWarning(1_000, 1_030, 48, 131, 120, 125, 131, 122);
        device.addHeartRateWarning(9_000, 9_010, 50, 140, 120, 140);
        WarningEventRequest request = new WarningEventRequest();
        request.setStartTime(500);
        request.setEndTime(5_000);
        request.setType(1);
        Response response = conn.getWarningEvent(request);
        assertEquals(100000, response.getCode());
        WarningEvent event = (WarningEvent) response.getData();
        assertEquals(1, event.getEventType());
        assertEquals(1, event.getSummaryList().size());
        WarningEvent.DetailSummary summary = event.getSummaryList().get(0);
        assertEquals(1_000, summary.getStartTime());
        assertEquals(131, summary.getMaxHeartRate());
        assertEquals(3, summary.getItemList().size());
        assertEquals(122, summary.getItemList().get(2).getValue());
    }

    @Test
    public void recorderListsSyncsAndDeletesItsFiles() throws Exception {
        ResultAudioRecordFileInfo list = (ResultAudioRecordFileInfo) conn
                .queryAudioRecordFileLists(new RequestAudioRecordFileInfo(7, 0, 0)).getData();
        assertEquals(2, list.getCount());
        AudioRecordFile first = list.getAudioRecordFiles().get(0);
        assertEquals("1700000000", first.getSessionId());
        assertEquals(3000, first.getFileSize());

        RequestSyncAudioRecordFileInfo sync = new RequestSyncAudioRecordFileInfo();
        sync.setSessionId(first.getSessionId());
        sync.setStart(0);
        sync.setEnd(3000);
        assertEquals(100000, conn.syncAudioRecordFile(sync).getCode());
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        for (Notify n = notifies.poll(3, TimeUnit.SECONDS); n.getType() == 674; n = notifies.poll(3, TimeUnit.SECONDS)) {
            chunks.writeBytes(((SyncAudioDataInfo) n.getData()).getSyncAudioData());
        }
        assertArrayEquals(device.recordings.get(1_700_000_000L).data, chunks.toByteArray());

        RequestDeleteAudioRecordFileInfo delete = new RequestDeleteAudioRecordFileInfo();
        delete.setSessionId(first.getSessionId());
        Response deleted = conn.deleteAudioRecordFile(delete);
        assertEquals(0, ((ResultDeleteAudioRecordFileInfo) deleted.getData()).getResult());
        assertFalse(device.recordings.containsKey(1_700_000_000L));
    }

    @Test
    public void offlineMapNavigationPointIsSent() {
        assertEquals(100000, conn.setNaviPointDistanceAndTime(1200, 300).getCode());
        // the distance as 4 bytes and the time as 2, big-endian
        assertArrayEquals(new byte[]{0, 0, 0x04, (byte) 0xB0, 0x01, 0x2C}, setting(0x01F4, 0x0A));
    }

    @Test
    public void callAnsweredIsSent() {
        assertEquals(100000, conn.notifyAnswerCall().getCode());
        assertArrayEquals(new byte[]{1}, setting(0x01C0, 0x05));
    }

    @Test
    public void messageCallRemindIsSet() {
        assertEquals(100000, conn.setCallRemindEnable(false).getCode());
        assertArrayEquals(new byte[]{0}, setting(0x01B2, 0x01));
    }

    @Test
    public void menstrualRemindersComeFromTheDevice() {
        List<MenstrualNotify> reminders = (List<MenstrualNotify>) conn.queryMenstrualNotifyAbility().getData();
        assertEquals(3, reminders.size());
        assertEquals(2, reminders.get(1).getNotifyAbility());
        assertFalse(reminders.get(1).getEnable());
        assertTrue(reminders.get(2).getEnable());
    }

    @Test
    public void aiTrainPlanUploadsInFragmentsWithProgress() throws Exception {
        AITrainPlanBean plan = new AITrainPlanBean();
        plan.setMainTitle(String.join("", Collections.nCopies(120, "plan")));
        plan.setSubtitle(String.join("", Collections.nCopies(120, "week")));
        List<int[]> progress = new CopyOnWriteArrayList<>();
        CompletableFuture<Integer> done = new CompletableFuture<>();
        Response response = conn.syncAITrainPlanContent(1, 3, plan, new FileService.Callback() {
            public void onProgress(int offset, int all) {
                progress.add(new int[]{offset, all});
            }

            public void onCompleted() {
                done.complete(0);
            }

            public void onFail(int errorCode, Throwable throwable) {
                done.complete(errorCode);
            }
        });
        assertEquals(100000, response.getCode());
        assertEquals(0, (int) done.get(3, TimeUnit.SECONDS));
        assertEquals(2, progress.size());
        assertArrayEquals(new int[]{1, 2}, progress.get(0));
        assertArrayEquals(new int[]{2, 2}, progress.get(1));
        assertEquals(2 * 255, device.aiTrainPlan.length);
    }

    @Test
    public void stressMeasurementIsSwitchedByAZeroInterval() {
        AutoStressConfig config = new AutoStressConfig();
        config.setEnable(true);
        assertEquals(100000, conn.setAutoStress(config).getCode());
        assertArrayEquals(new byte[]{1}, setting(0x01E1, 0x10));
    }

    @Test
    public void smsRepliesAreSyncedUpToTheLastNonEmptyOne() {
        List<SmsReplyInfo> replies = new ArrayList<>();
        for (String content : new String[]{"ok", ""}) {
            SmsReplyInfo reply = new SmsReplyInfo();
            reply.setContent(content);
            replies.add(reply);
        }
        assertEquals(100000, conn.syncSmsReplyContent(replies, null).getCode());
        assertArrayEquals(new byte[]{0, 4, 0, 'o', 0, 'k'}, setting(0x01C0, 0x0A));
    }

    @Test
    public void aReminderTheDeviceAddsIsReported() throws Exception {
        device.push(0, new byte[]{1, (byte) 0xF5, (byte) 0xAC, 1, 3, 1, 0, 4, 0, 0, 0, 7});
        Notify n = notifies.poll(3, TimeUnit.SECONDS);
        assertEquals(660, n.getType());
        assertEquals(7, ((TransactionDeviceChangeBean) n.getData()).getTransactionId());
    }

    @Test
    public void bt3SwitchIsSet() {
        assertEquals(100000, conn.openDeviceBt3(true).getCode());
        assertArrayEquals(new byte[]{1}, setting(0x01EB, 0x02));
    }

    @Test
    public void otaDownloadConfirmationIsSent() {
        DownloadConfig config = new DownloadConfig();
        config.setNetworkConfirm(true);
        config.setAppUpgradeStatus(2);
        assertEquals(100000, conn.setDownloadConfirmResponse(config).getCode());
        assertArrayEquals(new byte[]{1, 2}, setting(0x01C8, 0x05));
    }

    @Test
    public void timeClockIsSet() {
        TimeClock clock = new TimeClock();
        clock.setTimeSeconds(1_900_000_000);
        clock.setTimeZone(-5);
        assertEquals(100000, conn.setTimeClock(clock).getCode());
        assertEquals(5, device.timeZoneByte);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 + device.clockOffset - 1_900_000_000L) < 5);
    }

    @Test
    public void morningNewsIsEnabled() {
        assertEquals(100000, conn.setMorningNewsEnable(true).getCode());
        assertArrayEquals(new byte[]{1}, setting(0x01CA, 0x01));
    }

    @Test
    public void doNotDisturbIsSet() {
        DoNotDisturbInfo info = new DoNotDisturbInfo();
        info.setTimingEnable(true);
        info.setFromTimeHour(22);
        info.setToTimeHour(7);
        assertEquals(100000, conn.setDoNotDisturb(info).getCode());
        // all day, timing, from 22:00, to 07:00, vibration, message remind
        assertArrayEquals(new byte[]{0, 1, 22, 0, 7, 0, 0, 0}, setting(0x01EA, 0x01));
    }

    @Test
    public void motionSensingGameIsEnabled() {
        assertEquals(100000, conn.motionSensingGameEnable(true).getCode());
        assertArrayEquals(new byte[]{1}, setting(0x01EE, 0x01));
    }

    /** The managers' rule: a reply, here one the device sends in parts, is parsed into the call's bean; no reply gives 408. */
    @Test
    public void aReplyIsParsedIntoTheBeanAndNoReplyGives408() throws Exception {
        CompletableFuture<Response> query = CompletableFuture.supplyAsync(conn::queryMorningNewsContentSwitch);
        List waiting = app.device.MorningNewsController.getInstance().contentWaiters;
        for (int i = 0; i < 300 && waiting.isEmpty(); i++) {
            Thread.sleep(5);
        }
        device.push(0, new byte[]{1, (byte) 0xCA, (byte) 0xAA, 2, 0, 12, 1, 1, 1, 2, 1, 0, 3, 1});
        device.push(0, new byte[]{1, (byte) 0xCA, (byte) 0xAA, 2, 1, 1, 4, 1, 0, 5, 1, 1, 6, 1, 1});
        device.push(0, new byte[]{1, (byte) 0xCA, (byte) 0xAA, 2, (byte) 0xFD});
        Response response = query.get(3, TimeUnit.SECONDS);
        assertEquals(100000, response.getCode());
        MorningNewsContentSwitch content = (MorningNewsContentSwitch) response.getData();
        assertTrue(content.getBatteryEnable());
        assertFalse(content.getSleepEnable());
        assertTrue(content.getStepEnable());
        assertTrue(content.getScheduleEnable());

        assertEquals(408, conn.queryMorningNewsContentSwitch().getCode());
    }
}
