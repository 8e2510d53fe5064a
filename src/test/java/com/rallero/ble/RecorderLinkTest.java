/*
 * Runs BleCmdManager and WsCmdManager against a RecPointRecorder built from temporary files.
 * BleCmdManager works over a BLE master, and WsCmdManager over a local WebSocket server that the
 * device connects to. recorder must run first to create the device, and then connect or wifi
 * returns a manager; each test chains these calls. call turns a callback into a future and idles
 * the main looper until it completes, collecting progress percentages along the way. The tests
 * cover binding, resuming partial downloads in both framings, a device that stops answering, paged
 * file lists and a dropped connection.
 */
package com.rallero.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rallero.ble.core.master.BleMaster;
import com.rallero.ble.core.ws.WsServer;

import devices.RecPointRecorder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

/** The library's rules against the recorder stand-in, over BLE and over Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class RecorderLinkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RecPointRecorder device;
    private WsServer server;

    /** Waits for the callback, running the main looper it is posted to; collects progress. */
    private static <T> T call(List<Integer> progress, Consumer<Callback<T>> command) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        command.accept(new Callback<T>() {
            @Override
            public void onSuccess(T t) {
                result.complete(t);
            }

            @Override
            public void onError(Throwable t) {
                result.completeExceptionally(t);
            }

            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }
        });
        // Idles the main looper every 10 ms for at most 2000 rounds, about 20 seconds; result.get
        // then throws an ExecutionException that wraps any cause passed to onError.
        for (int i = 0; i < 2000 && !result.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    private static <T> T call(Consumer<Callback<T>> command) throws Exception {
        return call(new ArrayList<>(), command);
    }

    /** An .opus recording of n copies of the test packets, and a second file of other bytes. */
    private RecorderLinkTest recorder(int copies, String... others) throws IOException {
        byte[] packets;
        try (InputStream in = getClass().getResourceAsStream("sine-20ms.opus")) {
            packets = in.readAllBytes();
        }
        List<File> files = new ArrayList<>();
        File opus = tmp.newFile("rec.opus");
        // Appends the packet resource copies times, so rec.opus grows with copies and is always
        // the first file added.
        for (int i = 0; i < copies; i++) Files.write(opus.toPath(), packets, java.nio.file.StandardOpenOption.APPEND);
        files.add(opus);
        Random random = new Random(7);
        for (String name : others) {
            // Each other file gets between 5000 and 24999 random bytes from a fixed seed, so the
            // sizes are the same on every run.
            byte[] bytes = new byte[5000 + random.nextInt(20000)];
            random.nextBytes(bytes);
            files.add(Files.write(tmp.newFile(name).toPath(), bytes).toFile());
        }
        // inRange makes the device discoverable, and tearDown reverses this with outOfRange.
        device = new RecPointRecorder("RP2025A0001", files).inRange();
        return this;
    }

    private BleCmdManager connect() throws Exception {
        BleLib.setApplication(RuntimeEnvironment.getApplication());
        BleMaster master = BleMasterManager.getInstance().addBleMaster(device.mac);
        // Polls every 50 ms for up to 200 rounds, about ten seconds, for CONFIG_SUCCESS; the
        // manager is built even if that state never arrives.
        for (int i = 0; i < 200 && master.getCurrentState() != BleMaster.StateName.CONFIG_SUCCESS; i++) Thread.sleep(50);
        return new BleCmdManager(master);
    }

    private WsCmdManager wifi() throws Exception {
        int port;
        // Binding port 0 and then closing the socket picks a free port for the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new WsServer(port);
        // Address reuse lets the server bind the port again right after the probe socket has
        // closed it.
        server.setReuseAddr(true);
        CompletableFuture<Void> connected = new CompletableFuture<>();
        server.addConnectionListener(new WsServer.ConnectionListener() {
            @Override
            public void onConnected(WsServer.Connection connection) {
                connected.complete(null);
            }

            @Override
            public void onDisconnected(WsServer.Connection connection) {
            }
        });
        server.start();
        WsCmdManager manager = new WsCmdManager(server);
        // The device turns on its Wi-Fi and connects to the server on that port; connected.get
        // blocks with no time limit until the server sees the connection.
        device.wifi.apOn();
        device.wifi.serverPort = port;
        connected.get();
        return manager;
    }

    private byte[] bytesOf(FileItem item) throws IOException {
        // The expected bytes come from the device's own copy of the recording for that session.
        return Files.readAllBytes(device.recording(item.sessionId).toPath());
    }

    @After
    public void tearDown() throws Exception {
        // Clears the masters so the next test's addBleMaster starts fresh; device and server may
        // be null when a test never created them.
        BleMasterManager.getInstance().clear();
        if (device != null) device.outOfRange();
        if (server != null) server.stop(100);
    }

    @Test
    public void bindConfirmCarriesTheDevicesRefusal() throws Exception {
        BleCmdManager manager = recorder(1).connect();
        // An unbound device answers bind 0, and after a confirmed bind it answers 1.
        assertEquals((byte) 0, call(manager::requestBind).get("bind"));
        // the auth code is made from the serial's last two characters
        assertEquals((byte) 1, call((Callback<Map<String, Object>> c) -> manager.bindConfirm("RP2025A0002", c)).get("refuse_cause"));
        assertEquals((byte) 0, call((Callback<Map<String, Object>> c) -> manager.bindConfirm(device.sn, c)).get("refuse_cause"));
        assertEquals((byte) 1, call(manager::requestBind).get("bind"));
    }

    @Test
    public void bleSyncResumesAPartialFileInEitherFraming() throws Exception {
        // 40 copies make the opus recording span several chunks even from its halfway point;
        // jl.mp3 is synced through the JL path.
        BleCmdManager manager = recorder(40, "jl.mp3").connect();
        call((Callback<Map<String, Object>> c) -> manager.bindConfirm(device.sn, c));
        List<FileItem> items = call(manager::getFiles).items;
        File dir = tmp.newFolder();
        for (FileItem item : items) {
            byte[] expected = bytesOf(item);
            // Only the first item, rec.opus, uses syncFile; every other item goes through
            // syncFileForJieVersion.
            boolean jl = item != items.get(0);
            // The partial file carries the name the sync looks for: received_audio_, the serial,
            // the session id and the extension for its framing.
            File partial = new File(dir, "received_audio_" + device.sn + "_" + item.sessionId + (jl ? ".mp3" : ".opus"));
            Files.write(partial.toPath(), Arrays.copyOf(expected, item.size / 2));
            List<Integer> progress = new ArrayList<>();
            File file = call(progress, (Callback<File> c) -> {
                if (jl) manager.syncFileForJieVersion(item, dir, c); else manager.syncFile(item, dir, c);
            });
            assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
            // Because the sync resumes after the half already on disk, its first progress report
            // is already at least 50.
            assertTrue(progress.get(0) >= 50);
            assertEquals(100, (int) progress.get(progress.size() - 1));
        }
    }

    @Test
    public void aDeviceThatStopsAnsweringTimesOut() throws Exception {
        BleCmdManager manager = recorder(1).connect();
        call((Callback<Map<String, Object>> c) -> manager.bindConfirm(device.sn, c));
        // The device stays connected but stops replying, so the request runs out its wait and
        // fails with the fixed message.
        device.answering = false;
        ExecutionException e = org.junit.Assert.assertThrows(ExecutionException.class, () -> call(manager::getBatteryStatus));
        assertEquals("Device did not respond in time.", e.getCause().getMessage());
    }

    @Test
    public void wifiFileListComesInPages() throws Exception {
        // Eleven extra files plus rec.opus make twelve entries, and the manager must gather all of
        // them across pages.
        String[] names = new String[11];
        for (int i = 0; i < names.length; i++) names[i] = "r" + i + ".mp3";
        WsCmdManager manager = recorder(1, names).wifi();
        FilesItems list = call(manager::getFiles);
        assertEquals(12, list.count);
        assertEquals(12, list.items.size());
    }

    @Test
    public void wifiSyncStartsAtThePartialFilesLength() throws Exception {
        WsCmdManager manager = recorder(40).wifi();
        FileItem item = call(manager::getFiles).items.get(0);
        byte[] expected = bytesOf(item);
        File dir = tmp.newFolder();
        // Places 9000 bytes on disk under serial x, the same serial that syncFile receives below.
        Files.write(new File(dir, "received_audio_x_" + item.sessionId + ".opus").toPath(), Arrays.copyOf(expected, 9000));
        List<Integer> progress = new ArrayList<>();
        File file = call(progress, (Callback<File> c) -> manager.syncFile("x", item, dir, false, c));
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        // The first progress report counts the 9000 resumed bytes plus one 4096-byte chunk, using
        // integer division; for a 26000-byte file, 13096 * 100 / 26000 = 50.
        assertEquals((9000 + 4096) * 100 / item.size, (int) progress.get(0));
    }

    @Test
    public void aDroppedWebSocketFailsTheSyncAndDropsThePartialFile() throws Exception {
        // 200 copies make the transfer long enough to still be running when the first progress
        // report arrives.
        WsCmdManager manager = recorder(200).wifi();
        FileItem item = call(manager::getFiles).items.get(0);
        File dir = tmp.newFolder();
        ExecutionException e = org.junit.Assert.assertThrows(ExecutionException.class, () -> call(
                new ArrayList<Integer>() {
                    @Override
                    public boolean add(Integer percent) {
                        // The first progress report takes the device out of range, which drops the
                        // WebSocket in the middle of the transfer.
                        device.outOfRange();
                        return super.add(percent);
                    }
                }, (Callback<File> c) -> manager.syncFile("x", item, dir, false, c)));
        assertEquals("File receiving failed.", e.getCause().getMessage());
        // The failed sync removes its partial file instead of keeping it for a later resume.
        assertFalse(new File(dir, "received_audio_x_" + item.sessionId + ".opus").exists());
    }
}
