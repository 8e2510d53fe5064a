/*
 * Drives a simulated YCY device through the SDK client and prints each step's outcome as one JSON
 * object per line. main passes the command-line paths through the ycy.files system property, runs
 * the test under JUnitCore and exits with 0 only if it succeeds. The test connects, runs every
 * call group concurrently, then syncs, stops and deletes each recording over Wi-Fi, and finally
 * disconnects. Device notifications from both the Bluetooth and Wi-Fi connections land in the
 * shared notifies list, which notified sums by notify type; clearing it between steps keeps each
 * count to that step.
 */
package devices.ycy;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import app.ble.WifiWebServer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yc.nadalsdk.bean.ActivateWarrantyTimeConfig;
import com.yc.nadalsdk.bean.DoNotDisturbInfo;
import com.yc.nadalsdk.bean.DownloadConfig;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.TimeClock;
import com.yc.nadalsdk.bean.TodayWeatherConfig;
import com.yc.nadalsdk.bean.WarningEventRequest;
import com.yc.nadalsdk.bean.aiplan.AITrainPlanBean;
import com.yc.nadalsdk.bean.recorder.RequestAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestDeleteAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestHandshakeInfo;
import com.yc.nadalsdk.bean.recorder.RequestSyncAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.SyncAudioDataInfo;
import com.yc.nadalsdk.bean.wifi.Request.FileListRequest;
import com.yc.nadalsdk.bean.wifi.Request.FileRequest;
import com.yc.nadalsdk.bean.wifi.Request.HandshakeRequest;
import com.yc.nadalsdk.bean.wifi.Request.SyncAudioRequest;
import com.yc.nadalsdk.ble.open.UteBleClient;
import com.yc.nadalsdk.ble.open.UteBleConnection;
import com.yc.nadalsdk.ble.open.UteWifiConnection;
import com.yc.nadalsdk.listener.FileService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The README's example of the nadal SDK (host scope): puts a {@link YcyDevice} holding the
 * recordings named on the command line in range and runs the jobs through the SDK as an app
 * would, printing one JSON line a step, each with its part: "link" (connect and disconnect with
 * the link states), "calls" (one call, or a few, of each purpose group of UteBleConnection) and
 * "wifi" (the Wi-Fi file transfer on the app's default port).
 * Run: START_MAIN=devices.ycy.YcyExample bash stubs/host/start.sh FILE...
 */
@RunWith(RobolectricTestRunner.class)
public class YcyExample {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Notify> notifies = new CopyOnWriteArrayList<>();

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // the test runs in Robolectric's class loader: the files go there as a property
        System.setProperty("ycy.files", String.join(File.pathSeparator, args));
        System.exit(new JUnitCore().run(YcyExample.class).wasSuccessful() ? 0 : 1);
    }

    private static void print(Object... keysAndValues) {
        Map<String, Object> line = new LinkedHashMap<>();
        // Arguments alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key, and a non-String key fails the cast; the LinkedHashMap keeps the keys
        // in call order in the JSON.
        for (int i = 0; i < keysAndValues.length; i += 2) line.put((String) keysAndValues[i], keysAndValues[i + 1]);
        System.out.println(GSON.toJson(line));
    }

    private static Object result(Object r) {
        return r instanceof Response ? Map.of("code", ((Response) r).getCode(), "data", String.valueOf(GSON.toJson(((Response) r).getData()))) : r;
    }

    private int notified(int type) {
        int bytes = 0;
        for (Notify n : notifies) {
            if (n.getType() == type) bytes += ((SyncAudioDataInfo) n.getData()).getSyncAudioData().length;
        }
        return bytes;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        List<File> files = new ArrayList<>();
        for (String path : System.getProperty("ycy.files", "").split(File.pathSeparator)) {
            if (!path.isEmpty()) files.add(new File(path));
        }
        YcyDevice device = new YcyDevice("YCY-0001", files).inRange();
        device.addHeartRateWarning(1_700_000_000, 1_700_000_020, 52, 128, 120, 121, 128, 124, 119);
        UteBleClient client = UteBleClient.initialize(app);
        UteBleConnection conn = client.getUteBleConnection();
        List<Integer> states = new CopyOnWriteArrayList<>();
        conn.setConnectStateListener(states::add);
        conn.setDeviceNotifyListener((id, n) -> notifies.add(n));

        // the link
        client.connect(device.mac);
        // Polls for at most about 3 seconds (300 × 10 ms); the next line prints whatever state was
        // reached, so a timeout shows as connected false rather than failing the test.
        for (int i = 0; i < 300 && !client.isConnected(); i++) Thread.sleep(10);
        print("part", "link", "call", "connect", "states", states, "connected", client.isConnected());

        // the calls: one task a purpose group, the groups side by side
        Map<String, Callable<Object>> groups = new LinkedHashMap<>();
        groups.put("glasses/headset/smart device", () -> List.of(result(conn.smartSetDeviceSN("YCY-0042")),
                result(conn.smartGetDeviceInfo()), result(conn.smartGetBatteryInfo()), result(conn.setGlassesState(2)),
                result(conn.getGlassesInfo()), result(conn.setHeadsetSoundMode(1)), result(conn.getHeadsetInfo()),
                result(conn.smartGetTimeClock()), result(conn.setUpgradeIspFirmware())));
        groups.put("device info & settings", () -> {
            ActivateWarrantyTimeConfig warranty = new ActivateWarrantyTimeConfig();
            warranty.setActivationTime(1_700_000_000);
            warranty.setWarrantyTime(365);
            return List.of(result(conn.setDeviceWarrantyTime(warranty)), result(conn.getDeviceInfo(null)));
        });
        groups.put("health monitoring", () -> {
            WarningEventRequest request = new WarningEventRequest();
            request.setEndTime(Integer.MAX_VALUE);
            return result(conn.getWarningEvent(request));
        });
        groups.put("workout history", () -> result(conn.syncWorkoutHistoryData(0, 0)));
        groups.put("fitness/sleep history", () -> result(conn.syncFitnessHistoryData(0, 0)));
        groups.put("music files", () -> result(conn.queryAllMusicFile()));
        groups.put("recorder", () -> {
            List<Object> out = new ArrayList<>();
            out.add(result(conn.appHandshakeCmd(new RequestHandshakeInfo())));
            Response list = conn.queryAudioRecordFileLists(new RequestAudioRecordFileInfo(1, 0, 0));
            out.add(result(list));
            if (!device.recordings.isEmpty()) {
                YcyDevice.Recording r = device.recordings.values().iterator().next();
                RequestSyncAudioRecordFileInfo sync = new RequestSyncAudioRecordFileInfo();
                sync.setSessionId(String.valueOf(r.session));
                sync.setEnd(r.data.length);
                out.add(result(conn.syncAudioRecordFile(sync)));
                Thread.sleep(500);
                out.add(Map.of("synced bytes (674)", notified(674), "file bytes", r.data.length));
                RequestDeleteAudioRecordFileInfo delete = new RequestDeleteAudioRecordFileInfo();
                delete.setSessionId(String.valueOf(r.session));
                out.add(result(conn.deleteAudioRecordFile(delete)));
            }
            return out;
        });
        groups.put("offline maps & navigation", () -> result(conn.setNaviPointDistanceAndTime(1200, 300)));
        groups.put("ChatGPT/agent/memo", () -> result(conn.queryChatGptEnable()));
        groups.put("calls/contacts/SOS", () -> result(conn.notifyAnswerCall()));
        groups.put("messages/notifications", () -> result(conn.setCallRemindEnable(true)));
        groups.put("menstrual cycle", () -> result(conn.queryMenstrualNotifyAbility()));
        groups.put("watch faces", () -> result(conn.getWatchFaceParams()));
        groups.put("AI train plan", () -> {
            AITrainPlanBean plan = new AITrainPlanBean();
            plan.setMainTitle("Ten kilometres in eight weeks");
            List<String> progress = new CopyOnWriteArrayList<>();
            Response r = conn.syncAITrainPlanContent(1, 3, plan, new FileService.Callback() {
                public void onProgress(int offset, int all) {
                    progress.add(offset + "/" + all);
                }

                public void onCompleted() {
                    progress.add("completed");
                }

                public void onFail(int errorCode, Throwable throwable) {
                    progress.add("failed " + errorCode);
                }
            });
            Thread.sleep(500);
            return List.of(result(r), progress);
        });
        groups.put("GPS/ephemeris", () -> result(conn.getEphemerisParams()));
        groups.put("BT3 pairing", () -> result(conn.openDeviceBt3(true)));
        groups.put("weather", () -> result(conn.setTodayWeather(new TodayWeatherConfig())));
        groups.put("OTA", () -> result(conn.setDownloadConfirmResponse(new DownloadConfig())));
        groups.put("time/electronic card", () -> {
            TimeClock clock = new TimeClock();
            clock.setTimeSeconds((int) (System.currentTimeMillis() / 1000));
            clock.setTimeZone(8);
            return result(conn.setTimeClock(clock));
        });
        groups.put("morning news", () -> result(conn.setMorningNewsEnable(true)));
        groups.put("auth", () -> result(conn.queryOlvDeviceAuthState()));
        groups.put("transactions", () -> result(conn.queryTransactionParam(1)));
        groups.put("drink water", () -> result(conn.queryDrinkWaterRemind()));
        groups.put("temperature", () -> result(conn.queryTemperatureParams()));
        groups.put("AI watch", () -> result(conn.queryAIWatchEnable()));
        groups.put("alarms", () -> result(conn.getAlarmList()));
        groups.put("world clock", () -> result(conn.queryWorldClock()));
        groups.put("music control", () -> result(conn.setMusicAppStatus(1)));
        groups.put("connection (SPP)", () -> {
            conn.connectBluetoothSocket(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.mac));
            Thread.sleep(300);
            return conn.isSppConnected();
        });
        groups.put("do not disturb", () -> {
            DoNotDisturbInfo info = new DoNotDisturbInfo();
            info.setAllDayEnable(true);
            return result(conn.setDoNotDisturb(info));
        });
        groups.put("runtime log", () -> {
            List<Object> failed = new CopyOnWriteArrayList<>();
            conn.downloadRuntimeBetaLogFile((FileService.MultiCallback) Proxy.newProxyInstance(FileService.class.getClassLoader(),
                    new Class<?>[]{FileService.MultiCallback.class}, (p, m, a) -> "onFail".equals(m.getName()) && failed.add(a[0]) ? null : null));
            return Map.of("onFail", failed);
        });
        groups.put("motion-sensing game", () -> result(conn.motionSensingGameEnable(true)));
        // One thread per group lets every group start at once, yet results print in insertion
        // order because get blocks on each future in turn; an exception thrown inside a group
        // surfaces there as ExecutionException and fails the test.
        ExecutorService pool = Executors.newFixedThreadPool(groups.size());
        Map<String, Future<Object>> running = new LinkedHashMap<>();
        groups.forEach((group, call) -> running.put(group, pool.submit(call)));
        for (Map.Entry<String, Future<Object>> e : running.entrySet()) {
            print("part", "calls", "group", e.getKey(), "result", e.getValue().get());
        }
        pool.shutdown();

        // the Wi-Fi transfer
        UteWifiConnection wifi = client.getUteWifiConnection();
        wifi.setDeviceNotifyListener((id, n) -> notifies.add(n));
        notifies.clear();
        print("part", "wifi", "call", "device joins", "connected", device.wifi.connect(8081));
        Thread.sleep(100);
        HandshakeRequest handshake = new HandshakeRequest();
        handshake.setStamp(System.currentTimeMillis() / 1000);
        handshake.setToken("5f4dcc3b5aa765d61d8327deb882cf99");
        print("part", "wifi", "call", "handshakeRequest", "result", result(wifi.handshakeRequest(handshake)));
        print("part", "wifi", "call", "queryAudioRecordFileLists", "result", result(wifi.queryAudioRecordFileLists(new FileListRequest())));
        for (YcyDevice.Recording r : new ArrayList<>(device.recordings.values())) {
            SyncAudioRequest sync = new SyncAudioRequest();
            sync.setSession(r.session);
            sync.setEnd(r.data.length);
            FileRequest file = new FileRequest();
            file.setSession(r.session);
            // the whole file, then again with a stop soon after the start
            print("part", "wifi", "call", "syncAudioRecordFile " + r.session, "result", result(wifi.syncAudioRecordFile(sync)));
            for (int i = 0; i < 300 && notified(670) == 0; i++) Thread.sleep(10);
            print("part", "wifi", "notified", Map.of("chunk bytes (674)", notified(674), "done (670)", notified(670), "file bytes", r.data.length));
            notifies.clear();
            print("part", "wifi", "call", "syncAudioRecordFile " + r.session, "result", result(wifi.syncAudioRecordFile(sync)));
            Thread.sleep(20);
            print("part", "wifi", "call", "stopSyncAudioRecordFile " + r.session, "result", result(wifi.stopSyncAudioRecordFile(file)));
            Thread.sleep(100);
            print("part", "wifi", "notified", Map.of("chunk bytes (674)", notified(674), "done (670)", notified(670), "stopped (671)", notified(671)));
            notifies.clear();
            print("part", "wifi", "call", "deleteAudioRecordFile " + r.session, "result", result(wifi.deleteAudioRecordFile(file)));
        }
        print("part", "wifi", "call", "closeWifi", "result", result(wifi.closeWifi()), "server running", WifiWebServer.getInstance().isRunning());

        // the link, the end
        client.disconnect();
        Thread.sleep(100);
        print("part", "link", "call", "disconnect", "states", states, "connected", client.isConnected());
    }
}
