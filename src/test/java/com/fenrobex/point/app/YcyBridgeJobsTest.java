/*
 * Calls YcyBridgeModule methods by name through the booted React instance, using a Settled promise
 * that records every outcome, against a YcyDevice built from three temporary recordings. start
 * issues a call without waiting, and call waits through RecPointJobsTest.pump until the first
 * outcome is recorded. later advances the main looper clock, so timeouts posted there fire without
 * real waiting. The tests cover firmware transfer and its error messages, joining the device
 * hotspot (superseding, name fallback, timeout) and the order of the file list.
 */
package com.fenrobex.point.app;

import static com.fenrobex.point.app.RecPointJobsTest.pump;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.fenrobex.point.host.AppStart;

import devices.ycy.YcyDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The jobs YcyBridgeModule adds to those it inherits (RecPointJobsTest's): YcyBridgeModule as MainApplication registers it, driven as JS would, against the YCY device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YcyBridgeJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReactInstanceManager host;
    /**
     * Copy-on-write because the module listener adds events from another thread while tests read
     * the last element.
     */
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private YcyDevice device;

    /** A JS promise that counts how often it is settled. */
    private static final class Settled implements Promise {
        /**
         * Every resolve and reject is appended, so a one-element list proves the promise was
         * settled exactly once.
         */
        final List<Object> outcomes = new CopyOnWriteArrayList<>();

        @Override
        public void resolve(Object value) {
            outcomes.add(Arguments.toJava(value));
        }

        @Override
        public void reject(String code, String message) {
            // Rejections are stored as "code: message" strings, the form the assertions compare
            // against.
            outcomes.add(code + ": " + message);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            reject(code, message);
        }
    }

    @Before
    public void boot() throws Exception {
        host = AppStart.boot();
        host.setJSModuleListener((module, method, args) -> events.add(new Object[]{args[0], Arguments.toJava(args[1])}));
        List<File> files = new ArrayList<>();
        // Creates files of 100, 9 and 20 bytes whose modification times are 100, 9 and 20 seconds
        // after the epoch; the mixed order lets recordingList check the sorting.
        for (long seconds : new long[]{100, 9, 20}) {
            File f = tmp.newFile("rec" + seconds + ".opus");
            Files.write(f.toPath(), new byte[(int) seconds]);
            assertTrue(f.setLastModified(seconds * 1000));
            files.add(f);
        }
        // inRange makes the device reachable, and tearDown reverses this with outOfRange.
        device = new YcyDevice("YCY-0001", files).inRange();
    }

    @After
    public void tearDown() {
        device.outOfRange();
        host.destroy();
    }

    private Settled start(String method, Object... args) {
        Settled promise = new Settled();
        host.callMethod("YcyBridgeModule", method, Arrays.asList(args), promise);
        return promise;
    }

    private Object call(String method, Object... args) throws InterruptedException {
        Settled promise = start(method, args);
        pump(() -> !promise.outcomes.isEmpty());
        // Only the first outcome is returned; any later outcomes stay in the list for tests that
        // check counts.
        return promise.outcomes.get(0);
    }

    private static void later(long seconds) {
        // Advances the main looper by the given seconds and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firmwareUpdate() throws Exception {
        // Connecting as a JL device resolves with connected true.
        assertEquals(Map.of("connected", true), call("connectPeripheral", device.mac, "JL", false, null));
        byte[] image = new byte[3000];
        new Random(7).nextBytes(image);
        File firmware = tmp.newFile("fw.bin");
        Files.write(firmware.toPath(), image);
        assertEquals(true, call("startBleFota", Map.of("firmwarePath", firmware.getPath(), "deviceType", "JL")));
        // The device must hold exactly the file's bytes, and the last event must report progress
        // 100.
        assertArrayEquals(image, device.firmwareImage);
        assertEquals(Map.of("progress", 100), events.get(events.size() - 1)[1]);
        // Changing one byte and sending again without deviceType checks that the second transfer
        // replaces the device image.
        image[0]++;
        Files.write(firmware.toPath(), image);
        assertEquals(true, call("startBleFota", Map.of("firmwarePath", firmware.getPath())));
        assertArrayEquals(image, device.firmwareImage);
        // A missing file gives the JL message when deviceType is JL, and the ACTS invalid-file
        // message when deviceType is omitted.
        assertEquals("E_BLE_FOTA_FAILED: YCY JL OTA firmware file does not exist",
                call("startBleFota", Map.of("firmwarePath", tmp.getRoot() + "/none.bin", "deviceType", "JL")));
        assertEquals("E_BLE_FOTA_FAILED: YCY ACTS OTA firmware file is invalid",
                call("startBleFota", Map.of("firmwarePath", tmp.getRoot() + "/none.bin")));
        // an archive whose download was cut short
        File cut = tmp.newFile("fw.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cut))) {
            zip.putNextEntry(new ZipEntry("fw.bin"));
            zip.write(image);
        }
        // The archive is cut to its first 100 bytes, so it is no longer a readable zip.
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(cut.toPath()), 100));
        assertEquals("E_BLE_FOTA_FAILED: YCY ACTS OTA firmware file is invalid",
                call("startBleFota", Map.of("firmwarePath", cut.getPath())));
    }

    @Test
    public void hotspots() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Settled direct = start("connectToWiFi", device.hotspot.ssid, "12345678", null, false);
        pump(() -> !direct.outcomes.isEmpty());
        // A successful join binds the process to the hotspot network.
        assertTrue(connectivity.getBoundNetworkForProcess() != null);
        // a retry before the first request times out: the first gives way and the retry stays joined
        Settled first = start("connectToWiFi", "YCY-9999", "12345678", null, false);
        Settled retry = start("connectToWiFi", device.hotspot.ssid, "12345678", null, false);
        pump(() -> !retry.outcomes.isEmpty());
        // 11 seconds pass the first request's timeout; the binding from the retry must still hold,
        // and the first request must have been rejected only with SUPERSEDED.
        later(11);
        assertTrue(connectivity.getBoundNetworkForProcess() != null);
        assertEquals(List.of("E_WIFI_CONNECT_FAILED: 连接 YCY 设备热点失败: SUPERSEDED"), first.outcomes);
        // a BSSID the device does not have: the direct request finds nothing, wificonnect joins by name
        Settled byName = start("connectToWiFi", device.hotspot.ssid, "12345678", "02:00:00:00:00:01", false);
        later(11);
        pump(() -> !byName.outcomes.isEmpty());
        Settled none = start("connectToWiFi", "YCY-9999", "12345678", null, false);
        // 11 + 11 + 30 seconds of looper time give the join to the absent YCY-9999 time to fail
        // with TIMEOUT.
        later(11);
        later(11);
        later(30);
        // Each list holds one element, so none of the earlier joins was settled a second time by
        // the later requests.
        assertEquals(List.of(true), direct.outcomes);
        assertEquals(List.of(true), byName.outcomes);
        assertEquals(List.of("E_WIFI_CONNECT_FAILED: 连接 YCY 设备热点失败: TIMEOUT"), none.outcomes);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recordingList() throws Exception {
        // The connection result is not checked here; only the list that follows is.
        call("connectPeripheral", device.mac, null, false, null);
        Map<String, Object> list = (Map<String, Object>) call("getFileList");
        assertEquals(3, ((Number) list.get("count")).intValue());
        List<Object> sessions = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) list.get("fileList")) sessions.add(item.get("sessionId"));
        // The expected order 9, 20, 100 is ascending by both the files' sizes and their
        // modification times.
        assertEquals(List.of("9", "20", "100"), sessions);
    }
}
