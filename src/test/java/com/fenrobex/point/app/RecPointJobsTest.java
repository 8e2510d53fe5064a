/*
 * Drives RecPointModule through the React host the way JavaScript calls would: each call goes
 * through host.callMethod with a PromiseImpl, and the test advances Robolectric's main looper
 * until the promise settles. Events the module emits to JS are captured as name and payload pairs,
 * and tests wait for the n-th event of a given name. A RecPointRecorder serves files built from a
 * bundled opus resource or an ffmpeg-made mp3. Most tests put it in range, turn Bluetooth on and
 * connect, and the Wi-Fi tests also join its access point and start the WebSocket server.
 */
package com.fenrobex.point.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.fenrobex.point.host.AppStart;
import com.rallero.ble.BleMasterManager;

import devices.RecPointRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The jobs of RecPointModule as MainApplication registers it, driven as JS would, against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecPointJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReactInstanceManager host;
    /**
     * Appended from whichever thread emits events and read by the test thread, hence a
     * copy-on-write list; each entry is the event name and its payload converted to plain Java.
     */
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private RecPointRecorder device;

    @Before
    public void boot() throws Exception {
        host = AppStart.boot();
        // args[0] is the event name and args[1] the payload, converted so tests compare plain maps
        // and numbers.
        host.setJSModuleListener((module, method, args) -> events.add(new Object[]{args[0], Arguments.toJava(args[1])}));
    }

    @After
    public void tearDown() {
        // device stays null in tests that never build a recorder.
        if (device != null) device.outOfRange();
        host.destroy();
        // BleMasterManager is reached through getInstance, so it is cleared to keep one test's
        // state out of the next.
        BleMasterManager.getInstance().clear();
    }

    /** Runs the main looper in step with real time until the condition holds. */
    static void pump(BooleanSupplier until) throws InterruptedException {
        long last = System.nanoTime();
        // At most 3000 rounds of 10 ms, about 30 s. Each round advances the looper by the real
        // time that passed, so posted delays fire on schedule. The final assert fails the test if
        // the limit runs out before the condition holds.
        for (int i = 0; i < 3000 && !until.getAsBoolean(); i++) {
            Thread.sleep(10);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
        assertTrue(until.getAsBoolean());
    }

    /** Runs the main looper for a while, as time passes. */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Waiting is done through pump with a clock condition, so the looper keeps running during
        // the wait.
        pump(() -> System.currentTimeMillis() >= end);
    }

    private PromiseImpl start(String module, String method, Object... args) {
        // The promise is checked through isSettled and its getters rather than through callbacks.
        PromiseImpl promise = new PromiseImpl(null);
        host.callMethod(module, method, Arrays.asList(args), promise);
        return promise;
    }

    private Object callModule(String module, String method, Object... args) throws InterruptedException {
        PromiseImpl promise = start(module, method, args);
        pump(promise::isSettled);
        // A rejection fails the test here, and the message names the method, the code and the
        // message.
        assertTrue(method + ": " + promise.getCode() + " " + promise.getMessage(), promise.isResolved());
        return Arguments.toJava(promise.getValue());
    }

    private Object call(String method, Object... args) throws InterruptedException {
        return callModule("RecPointModule", method, args);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(String method, Object... args) throws InterruptedException {
        return (Map<String, Object>) call(method, args);
    }

    /**
     * Used for calls expected to reject; the code is returned for the caller to compare.
     */
    private String rejection(String method, Object... args) throws InterruptedException {
        PromiseImpl promise = start("RecPointModule", method, args);
        pump(promise::isSettled);
        return promise.getCode();
    }

    private static int number(Object value) {
        // Numbers in bridge payloads may be doubles, so they are read through Number and truncated
        // to int.
        return ((Number) value).intValue();
    }

    /** The n-th event of that name, waited for. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> event(String name, int n) throws InterruptedException {
        // n counts from 1: the wait lasts until n events of that name exist, then n-1 are skipped
        // to reach the n-th in emission order.
        pump(() -> events.stream().filter(e -> e[0].equals(name)).count() >= n);
        return (Map<String, Object>) events.stream().filter(e -> e[0].equals(name)).skip(n - 1).findFirst().get()[1];
    }

    private void bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Along with enabling the shadow adapter, the state-change broadcast is sent by hand so
        // receivers of ACTION_STATE_CHANGED see STATE_ON.
        shadowOf(adapter).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    /** An .opus recording of copies of the test packets. */
    private File opus(int copies) throws Exception {
        byte[] packets;
        try (InputStream in = getClass().getResourceAsStream("/com/rallero/ble/sine-20ms.opus")) {
            packets = in.readAllBytes();
        }
        File opus = tmp.newFile();
        // Appending the packets once per copy gives recordings of set sizes, so opus(40) holds 40
        // back-to-back copies.
        for (int i = 0; i < copies; i++) Files.write(opus.toPath(), packets, StandardOpenOption.APPEND);
        // The name rec<copies>.opus keeps the .opus extension and gives each size a distinct name.
        File named = new File(tmp.getRoot(), "rec" + copies + ".opus");
        assertTrue(opus.renameTo(named));
        return named;
    }

    /** Two seconds of tone as 32 kbit/s mp3, made by Debian's ffmpeg. */
    private File mp3() throws Exception {
        File mp3 = new File(tmp.getRoot(), "note.mp3");
        // Needs ffmpeg on the PATH; lavfi generates the 440 Hz sine, mono at 16 kHz.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                "-ac", "1", "-ar", "16000", "-b:a", "32k", mp3.getPath()).start();
        assertTrue(ffmpeg.waitFor(30, TimeUnit.SECONDS));
        return mp3;
    }

    private RecPointRecorder recorder(File... files) throws Exception {
        // Kept in the field that tearDown reads.
        device = new RecPointRecorder("RP2025A0001", Arrays.asList(files)).inRange();
        bluetoothOn();
        return device;
    }

    private void connect(String deviceType) throws InterruptedException {
        // The arguments are the MAC, the device type, false and the serial number, and the
        // resolved map's connected flag must be true.
        assertEquals(true, map("connectPeripheral", device.mac, deviceType, false, device.sn).get("connected"));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> fileList(String method, Object... args) throws InterruptedException {
        return (List<Map<String, Object>>) map(method, args).get("fileList");
    }

    private byte[] deviceBytes(Map<String, Object> item) throws Exception {
        // Reads the recorder's own file for the listed session, to compare byte for byte with what
        // the app saved.
        return Files.readAllBytes(device.recording(number(item.get("sessionId"))).toPath());
    }

    /** Whether a RecordingProgress event reported the file complete. */
    private boolean finished(Map<String, Object> item) {
        // A file counts as finished once any RecordingProgress for its session reported exactly
        // 1.0.
        return events.stream().anyMatch(e -> e[0].equals("RecordingProgress")
                && ((Map<?, ?>) e[1]).get("sessionId").equals(item.get("sessionId"))
                && ((Number) ((Map<?, ?>) e[1]).get("progress")).doubleValue() == 1.0);
    }

    private long progressEvents(Map<String, Object> item) {
        return events.stream().filter(e -> e[0].equals("RecordingProgress")
                && ((Map<?, ?>) e[1]).get("sessionId").equals(item.get("sessionId"))).count();
    }

    /** Enables Wi-Fi mode, joins the recorder's access point and starts the WebSocket server it connects to. */
    private void wifi() throws Exception {
        connect("RY");
        String mac = (String) call("enableWiFiMode");
        // The MAC from enableWiFiMode must equal getCommonInfo's wifi_mac once its colons are
        // removed.
        assertEquals(map("getCommonInfo").get("wifi_mac"), mac.replace(":", ""));
        assertEquals(true, call("connectToWiFi", device.ssid, "12345678", mac, false));
        int port;
        // A free port is picked and given to the recorder before the server starts, so the device
        // knows where to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        device.wifi.serverPort = port;
        call("startWebSocketServer", (double) port, "RY");
        // call pumps on its own, so this outer pump just repeats isWebSocketConnected until it is
        // true; InterruptedException is wrapped because BooleanSupplier cannot throw it.
        pump(() -> {
            try {
                return Boolean.TRUE.equals(call("isWebSocketConnected"));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void modulePlumbing() throws Exception {
        assertEquals("BluetoothAdapterStateChanged",
                host.getConstants().get("RecPointModule").get("EVENT_BLUETOOTH_ADAPTER_STATE_CHANGED"));
        // After destroy, turning Bluetooth on must emit no BluetoothAdapterStateChanged; idle runs
        // any posted work first, so a late event would still be caught.
        host.destroy();
        bluetoothOn();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.stream().noneMatch(e -> e[0].equals("BluetoothAdapterStateChanged")));
    }

    @Test
    public void phoneState() throws Exception {
        assertEquals(false, call("isBluetoothEnabled"));
        bluetoothOn();
        assertEquals(BluetoothAdapter.STATE_ON, number(event("BluetoothAdapterStateChanged", 1).get("state")));
        assertEquals(true, call("isBluetoothEnabled"));
        assertEquals(true, call("isPhoneWifiEnabled"));
        // Switching phone Wi-Fi off through WifiManager must flip isPhoneWifiEnabled to false.
        RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).setWifiEnabled(false);
        assertEquals(false, call("isPhoneWifiEnabled"));
        assertEquals("1.0.0", call("getSDKVersion"));
        // openWriteSettings is checked through the activity it starts, read from the shadow
        // application.
        call("openWriteSettings");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void scan() throws Exception {
        recorder(opus(1));
        call("startScan");
        Map<String, Object> found = event("DeviceDiscovered", 1);
        assertEquals(device.mac, found.get("peripheralUUID"));
        assertEquals(device.sn, found.get("sn"));
        assertEquals(device.name, found.get("name"));
        call("stopScan");
        // stopScan must leave the shadow LE scanner with no scan callbacks.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void connectAndBind() throws Exception {
        // With the record key pressed once, connecting is rejected with E_BIND_REFUSED; after a
        // second press the same connect resolves.
        recorder(opus(1)).pressRecordKey();
        assertEquals("E_BIND_REFUSED", rejection("connectPeripheral", device.mac, "RY", false, device.sn));
        device.pressRecordKey();
        connect("RY");
        event("BluetoothConnected", 1);
        // The returned SSN is compared after trimming surrounding whitespace.
        assertEquals(device.sn, ((String) map("requestBinding").get("ssn")).trim());
        assertEquals(0, number(map("confirmBinding").get("refuse_cause")));
        // Waits for two SetTimeResult events and checks that the second reports success.
        assertEquals(true, event("SetTimeResult", 2).get("success"));
        assertEquals(true, call("unbindDevice", false));
        connect("RY");
        // After unbinding, the reconnect's BluetoothConnected event carries requestBindResult with
        // bind 0.
        assertEquals(0, number(((Map<?, ?>) event("BluetoothConnected", 2).get("requestBindResult")).get("bind")));
        assertEquals(true, call("factoryReset"));
        call("disconnectPeripheral");
        assertEquals(device.mac, event("BluetoothDisconnected", 1).get("macAddress"));
    }

    @Test
    public void infoAndSettings() throws Exception {
        recorder(opus(40));
        connect("RY");
        assertEquals(86, number(map("getBatteryStatus").get("volume")));
        assertEquals("C2FF2ADDA2E3", map("getCommonInfo").get("wifi_mac"));
        assertEquals(device.sn, ((String) map("getDeviceSSN").get("ssn")).trim());
        // free_kb is read through Number and narrowed to long before comparing.
        assertEquals(8L * 1024 * 1024 - 37, (long) ((Number) map("getStorageInfo").get("free_kb")).doubleValue());
        Map<String, Object> written = map("writeCommonSettings", Map.of("action", 2, "rec_secret", 1, "rec_scene", 3,
                "rec_mode", 2, "mic_gain", 9, "adc_gain", 0x31, "auto_shutdown", 60));
        // Reading the settings back must give the same map the write returned.
        assertEquals(written, map("readCommonSettings"));
        assertEquals(60, number(written.get("auto_shutdown")));
        // Device time must be within 2 s of the phone's clock, both in seconds.
        assertEquals(System.currentTimeMillis() / 1000, number(map("syncDeviceTime").get("time_stamp")), 2);
        assertEquals(1, number(map("enableUDiskAbility", true).get("usbms_ctl")));
        Map<String, Object> status = map("getDeviceStatus");
        assertEquals(1, number(status.get("u_disk")));
        assertEquals(1, number(status.get("privacy")));
    }

    @Test
    public void recording() throws Exception {
        recorder(opus(40));
        connect("RY");
        int session = number(map("startRecording").get("session_id"));
        assertEquals(0, number(map("pauseRecording", (double) session).get("result")));
        assertEquals(0, number(map("resumeRecording", (double) session).get("result")));
        // a start on the device within 2 s of connecting counts as one that was running before
        idle(2000);
        // stopRecording resolves with filePath; once FileDownloadCompleted arrives, that file must
        // equal the recorder's own copy of the session byte for byte.
        Map<String, Object> stopped = map("stopRecording");
        assertEquals(session, number(event("RecordingCompleted", 1).get("sessionId")));
        event("FileDownloadCompleted", 1);
        assertArrayEquals(Files.readAllBytes(device.recording(session).toPath()),
                Files.readAllBytes(new File((String) stopped.get("filePath")).toPath()));

        device.pressRecordKey();
        // A recording started with the device's key raises DeviceStartRecord with its session.
        int onDevice = number(event("DeviceStartRecord", 1).get("sessionId"));
        idle(500);
        call("stopRecording");
        // Stopping it from the app yields the second DeviceStopRecord and RecordingCompleted for
        // that session, and the download is named <session>.ogg.
        assertEquals(onDevice, number(event("DeviceStopRecord", 2).get("sessionId")));
        assertEquals(onDevice, number(event("RecordingCompleted", 2).get("sessionId")));
        assertTrue(((String) event("FileDownloadCompleted", 2).get("filePath")).endsWith(onDevice + ".ogg"));
    }

    @Test
    public void bleFiles() throws Exception {
        // Three files: 40 opus copies, the mp3, and a 300-copy opus large enough to stop mid-sync.
        recorder(opus(40), mp3(), opus(300));
        connect("RY");
        List<Map<String, Object>> files = fileList("getFileList");
        assertEquals(3, files.size());
        String ogg = (String) call("syncFile", files.get(0), "RY", "");
        // For RY the returned path ends in .ogg, but the .opus file beside it is the one that must
        // hold the device's bytes.
        assertArrayEquals(deviceBytes(files.get(0)), Files.readAllBytes(new File(ogg.replace(".ogg", ".opus")).toPath()));
        pump(() -> finished(files.get(0)));
        String mp3 = (String) call("syncFile", files.get(1), "JL", "");
        // For JL the mp3 is saved unchanged under the returned path.
        assertArrayEquals(deviceBytes(files.get(1)), Files.readAllBytes(new File(mp3).toPath()));
        pump(() -> finished(files.get(1)));

        // The big sync is started without waiting, stopped after its first progress event, and its
        // promise must then reject with E_SYNC_CANCELLED.
        PromiseImpl big = start("RecPointModule", "syncFile", files.get(2), "RY", "");
        pump(() -> progressEvents(files.get(2)) > 0);
        call("stopSync");
        pump(big::isSettled);
        assertEquals("E_SYNC_CANCELLED", big.getCode());

        // The session is passed as a double, as JS numbers are; result 0 plus the recording
        // missing on the device confirm the delete.
        assertEquals(0, number(map("deleteFile", ((Number) files.get(0).get("sessionId")).doubleValue()).get("result")));
        assertNull(device.recording(number(files.get(0).get("sessionId"))));
        // The listing shrinks from 3 to 2.
        assertEquals(2, fileList("getFileList").size());
    }

    @Test
    public void wifiLink() throws Exception {
        recorder(opus(1));
        wifi();
        call("disableWiFi", "RY");
        // disableWiFi must also end the WebSocket link.
        assertEquals(false, call("isWebSocketConnected"));
    }

    @Test
    public void wifiFiles() throws Exception {
        recorder(opus(40), opus(1600));
        wifi();
        // The Object cast passes null as a single argument rather than as a null varargs array.
        List<Map<String, Object>> files = fileList("wifiGetFileList", (Object) null);
        assertEquals(2, files.size());
        String path = (String) call("wifiSyncFile", files.get(0), device.sn);
        assertArrayEquals(deviceBytes(files.get(0)), Files.readAllBytes(new File(path).toPath()));

        start("RecPointModule", "wifiSyncFile", files.get(1), device.sn);
        pump(() -> progressEvents(files.get(1)) > 0);
        // After wifiStopSync no more progress may arrive: the count taken right after stopping
        // must still hold one second later.
        call("wifiStopSync", files.get(1));
        long sent = progressEvents(files.get(1));
        idle(1000);
        assertEquals(sent, progressEvents(files.get(1)));
        // Deleting over Wi-Fi rejects with E_NOT_IMPLEMENTED.
        assertEquals("E_NOT_IMPLEMENTED", rejection("wifiDeleteFile", files.get(0)));
    }

    @Test
    public void bleFota() throws Exception {
        recorder(opus(1));
        connect("RY");
        File firmware = tmp.newFile("fw.bin");
        byte[] image = new byte[20000];
        // A fixed seed gives the same 20000-byte image on every run.
        new Random(3).nextBytes(image);
        Files.write(firmware.toPath(), image);
        Map<String, Object> result = map("startBleFota", Map.of("firmwarePath", firmware.getPath(), "version", 0x010200));
        assertEquals(0, number(result.get("result")));
        // After the update, getDeviceSSN must report the version 0x010200 that was sent.
        assertEquals(0x010200, number(map("getDeviceSSN").get("fw_version_value")));
    }

    @Test
    public void wifiFota() throws Exception {
        recorder(opus(1));
        wifi();
        File firmware = tmp.newFile("fw.bin");
        Files.write(firmware.toPath(), new byte[9000]);
        // The Wi-Fi update resolves with a JSON string, which must contain a status of 0.
        String json = (String) map("startWiFiFota", Map.of("firmwarePath", firmware.getPath(), "version", 0x010200)).get("json");
        assertTrue(json, json.contains("\"status\":0"));
    }

    @Test
    public void conversion() throws Exception {
        String in = opus(5).getPath();
        String[] out = {tmp.getRoot() + "/a.ogg", tmp.getRoot() + "/b.ogg", tmp.getRoot() + "/c.ogg"};
        assertEquals(out[0], call("convertOpus2OggAsync", in, out[0]));
        assertEquals(out[1], call("convertOpusToPlaybackAsync", in, out[1]));
        assertEquals(out[2], call("convertOpusToPlaybackWithModeAsync", in, out[2], "low"));
        // Each output must decode through ffmpeg to a null sink with no output at error level and
        // exit code 0.
        for (String ogg : out) {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", ogg, "-f", "null", "-")
                    .redirectErrorStream(true).start();
            assertTrue(ffmpeg.waitFor(30, TimeUnit.SECONDS));
            assertEquals("", new String(ffmpeg.getInputStream().readAllBytes()));
            assertEquals(0, ffmpeg.exitValue());
        }
        // A missing input file rejects with E_INPUT_FILE_NOT_EXISTS.
        assertEquals("E_INPUT_FILE_NOT_EXISTS", rejection("convertOpus2OggAsync", tmp.getRoot() + "/none.opus", out[0] + "x"));
    }

    @Test
    public void streamToRtasr() throws Exception {
        recorder(mp3());
        connect("JL");
        // The SparkChainModule is initialized and its RTASR session started before any audio is
        // streamed to it.
        callModule("SparkChainModule", "initSDK", "id", "key", "secret", "uid", null, null, null);
        callModule("SparkChainModule", "initRTASR", "key");
        callModule("SparkChainModule", "startRTASR", "s1");
        device.pressRecordKey();
        int session = number(event("DeviceStartRecord", 1).get("sessionId"));
        call("streamFileToRTASR", Map.of("sessionId", session), "JL");
        // The second BleRTASRStreamStateChanged event must report started, and at least one
        // RTASRResult must follow.
        assertEquals("started", event("BleRTASRStreamStateChanged", 2).get("state"));
        event("RTASRResult", 1);
        call("stopRTASRStreaming");
        Map<String, Object> end = event("BleRTASRStreamStateChanged", 3);
        // Stopping ends the stream with state completed and a message naming stopRTASRStreaming.
        assertEquals("completed", end.get("state"));
        assertTrue((String) end.get("message"), ((String) end.get("message")).contains("stopRTASRStreaming"));
        device.pressRecordKey();
    }
}
