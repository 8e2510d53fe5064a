/*
 * Runs one Wi-Fi session end to end. A YcyDevice connects over a socket to WifiWebServer, and the
 * UteWifiConnection from UteBleClient then handshakes, lists two recordings, syncs the small one
 * fully, stops a sync of the large one, deletes the small one and closes. Sync bytes do not come
 * back as return values. They arrive as Notify objects pushed by the listener into a blocking
 * queue, so each sync step drains that queue until a notification of another type appears. Order
 * matters: the server starts before the device connects, and the list is read before any session
 * is synced or deleted.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.recorder.SyncAudioDataInfo;
import com.yc.nadalsdk.bean.wifi.Request.FileListRequest;
import com.yc.nadalsdk.bean.wifi.Request.FileRequest;
import com.yc.nadalsdk.bean.wifi.Request.HandshakeRequest;
import com.yc.nadalsdk.bean.wifi.Request.SyncAudioRequest;
import com.yc.nadalsdk.bean.wifi.result.AudioFileInfoBean;
import com.yc.nadalsdk.bean.wifi.result.FileDeleteResult;
import com.yc.nadalsdk.bean.wifi.result.FileInfoListResult;
import com.yc.nadalsdk.bean.wifi.result.SyncAudioResult;
import com.yc.nadalsdk.ble.open.UteBleClient;
import com.yc.nadalsdk.ble.open.UteWifiConnection;

import devices.ycy.YcyDevice;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Wi-Fi file transfer through the connection UteBleClient hands out, against the YCY device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectionImplTest {

    /**
     * Holds the recording files the device serves; JUnit removes the folder after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Asks for the whole recording, from byte 0 up to the file's size, keyed by its session; for
     * the large file that is 0 to 1,000,000.
     */
    private static SyncAudioRequest sync(AudioFileInfoBean file) {
        SyncAudioRequest request = new SyncAudioRequest();
        request.setSession(file.getSession());
        request.setStart(0);
        request.setEnd(file.getSize());
        return request;
    }

    @Test
    public void handshakeListSyncStopDeleteAndClose() throws Exception {
        // These sizes set what the later assertions see: the listing must report two files, with
        // the second one 1,000,000 bytes long, long enough for a stop to land mid-transfer.
        YcyDevice device = new YcyDevice("YCY-W", UteBleConnectionJobsTest.recordings(tmp.getRoot(), 10_000, 1_000_000));
        int port;
        // Binding port 0 makes the system pick a free port, and the socket is closed before the
        // server starts so the port is free for it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // the app's server on a free port instead of its default 8081, which another run may hold
        WifiWebServer.getInstance().start(port);
        UteWifiConnection wifi = UteBleClient.initialize(RuntimeEnvironment.getApplication()).getUteWifiConnection();
        BlockingQueue<Notify> notifies = new LinkedBlockingQueue<>();
        wifi.setDeviceNotifyListener((id, notify) -> notifies.add(notify));
        assertTrue(device.wifi.connect(port));
        // Waits up to about one second (100 tries of 10 ms) for the server to see the client, so
        // the handshake is not sent before a client is attached; the loop itself never fails, and
        // the handshake assertion catches a missing client.
        for (int i = 0; i < 100 && !WifiWebServer.getInstance().isClientConnected(); i++) {
            Thread.sleep(10);
        }

        HandshakeRequest handshake = new HandshakeRequest();
        handshake.setStamp(1_800_000_000L);
        handshake.setToken("0123456789abcdef0123456789abcdef");
        assertEquals(100000, wifi.handshakeRequest(handshake).getCode());

        FileListRequest listRequest = new FileListRequest();
        listRequest.setUid(7);
        // Response carries an untyped payload, so the list result is cast.
        FileInfoListResult list = (FileInfoListResult) wifi.queryAudioRecordFileLists(listRequest).getData();
        assertEquals(2, list.getCount());
        AudioFileInfoBean small = list.getAudioRecordFiles().get(0);
        AudioFileInfoBean large = list.getAudioRecordFiles().get(1);
        assertEquals(1_700_000_000L, small.getSession());
        assertEquals(1_000_000, large.getSize());

        // The returned status 1 only reports the sync as started; the bytes follow as
        // notifications.
        Response synced = wifi.syncAudioRecordFile(sync(small));
        assertEquals(1, ((SyncAudioResult) synced.getData()).getStatus());
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        Notify n;
        // Each type 674 notification carries one chunk, appended in arrival order, and the loop
        // stops at the first other type. If nothing arrives within 3 s, poll returns null and
        // getType throws, so the test fails instead of hanging.
        while ((n = notifies.poll(3, TimeUnit.SECONDS)).getType() == 674) {
            chunks.writeBytes(((SyncAudioDataInfo) n.getData()).getSyncAudioData());
        }
        assertEquals(670, n.getType());
        assertArrayEquals(device.recordings.get(small.getSession()).data, chunks.toByteArray());
        // The closing 670 notification also carries the whole file, equal to the chunks joined.
        assertArrayEquals(chunks.toByteArray(), ((SyncAudioDataInfo) n.getData()).getSyncAudioData());

        assertEquals(100000, wifi.syncAudioRecordFile(sync(large)).getCode());
        // One chunk must arrive before the stop, so the stop interrupts a transfer already under
        // way.
        assertEquals(674, notifies.poll(3, TimeUnit.SECONDS).getType());
        FileRequest stop = new FileRequest();
        stop.setSession(large.getSession());
        assertEquals(100000, wifi.stopSyncAudioRecordFile(stop).getCode());
        // Chunks already queued are discarded. The first other type must be 671, and its data must
        // be shorter than the full 1,000,000 bytes.
        while ((n = notifies.poll(3, TimeUnit.SECONDS)).getType() == 674) {
        }
        assertEquals(671, n.getType());
        assertTrue(((SyncAudioDataInfo) n.getData()).getSyncAudioData().length < 1_000_000);
        // No further notification within 50 ms shows the stop ended the stream.
        assertNull(notifies.poll(50, TimeUnit.MILLISECONDS));

        FileRequest delete = new FileRequest();
        delete.setSession(small.getSession());
        assertEquals(FileDeleteResult.DELETE_SUCCESS, ((FileDeleteResult) wifi.deleteAudioRecordFile(delete).getData()).getStatus());
        // Deleting the same session a second time reports FILE_NOT_EXIST, and the device's map no
        // longer holds the entry.
        assertEquals(FileDeleteResult.FILE_NOT_EXIST, ((FileDeleteResult) wifi.deleteAudioRecordFile(delete).getData()).getStatus());
        assertFalse(device.recordings.containsKey(small.getSession()));

        // Closing Wi-Fi also stops the app's server and drops the device's socket.
        assertEquals(100000, wifi.closeWifi().getCode());
        assertFalse(WifiWebServer.getInstance().isRunning());
        assertFalse(device.wifi.isConnected());
    }
}
