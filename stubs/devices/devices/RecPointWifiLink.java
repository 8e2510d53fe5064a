package devices;

import com.rallero.ble.WsPdu;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in (test/host scope): the Wi-Fi side of {@link RecPointRecorder}. After SET_WIFI_MODE the
 * recorder offers its {@link AccessPoint} (WPA2, SSID {@link RecPointRecorder#ssid}): Robolectric's
 * connectivity shadow answers the phone's network request for that SSID. While the phone's
 * WsServer listens on {@link #serverPort}, the recorder connects to it over loopback as a
 * WebSocket client, says HELLO, answers the handshake, sends heartbeats, and answers file list,
 * sync, stop and OTA from the recorder's state. The message layout is the app's WsPdu.
 */
public final class RecPointWifiLink {

    private static final int CHUNK = 4096;
    private static final int PAGE = 10;
    private static final long CHUNK_GAP_MS = 20;
    private static final long HEARTBEAT_MS = 5000;

    private final RecPointRecorder device;
    private AccessPoint accessPoint;
    volatile boolean apOn;
    /** The port the phone's WebSocket server was started on; 0 while the recorder does not know it. */
    public volatile int serverPort;
    private ScheduledFuture<?> task;
    private volatile Client client;
    private long lastHeartbeat;
    private RecPointRecorder.Ota ota;

    RecPointWifiLink(RecPointRecorder device) {
        this.device = device;
    }

    /** The recorder's access point comes up, as after SET_WIFI_MODE. */
    public void apOn() {
        if (apOn) return;
        apOn = true;
        accessPoint = new AccessPoint(0x1910, device.ssid, device.wifiMac);
        task = device.timer.scheduleWithFixedDelay(this::tick, 0, 200, TimeUnit.MILLISECONDS);
    }

    void apOff() {
        if (!apOn) return;
        apOn = false;
        task.cancel(false);
        accessPoint.withdraw();
        Client c = client;
        if (c != null) c.close();
    }

    /** The link ends at once, as when the recorder leaves range. */
    void drop() {
        Client c = client;
        Socket socket = c == null ? null : c.getSocket();
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Offers the access point to new network requests, and connects to the phone's server. */
    private void tick() {
        if (!device.isInRange()) return;
        accessPoint.offer();
        Client c = client;
        if (c != null && c.isOpen() && System.currentTimeMillis() - lastHeartbeat >= HEARTBEAT_MS) {
            lastHeartbeat = System.currentTimeMillis();
            send(pdu(3));
        } else if (serverPort > 0 && (c == null || c.ended)) {
            client = new Client(serverPort);
            client.connect();
        }
    }

    private static WsPdu pdu(int command) {
        WsPdu pdu = new WsPdu();
        pdu.command = command;
        pdu.jsonData = new WsPdu.JsonData();
        return pdu;
    }

    private void send(WsPdu pdu) {
        Client c = client;
        if (c != null && c.isOpen()) c.send(WsPdu.toBytes(pdu));
    }

    private final class Client extends WebSocketClient {
        volatile boolean ended;

        Client(int port) {
            super(URI.create("ws://127.0.0.1:" + port));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            lastHeartbeat = System.currentTimeMillis();
            RecPointWifiLink.this.send(pdu(2));
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] b = new byte[bytes.remaining()];
            bytes.get(b);
            WsPdu pdu = WsPdu.parse(b);
            device.inbox.execute(() -> handle(pdu));
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            ended = true;
            device.transferGeneration++;
        }

        @Override
        public void onError(Exception ex) {
            ended = !isOpen();
        }
    }

    private void handle(WsPdu in) {
        WsPdu.JsonData json = in.jsonData != null ? in.jsonData : new WsPdu.JsonData();
        WsPdu out = pdu(in.command);
        switch (in.command) {
            case 1:
                if (json.stamp != null) device.clockOffset = json.stamp - System.currentTimeMillis() / 1000;
                out.jsonData.status = RecPointRecorder.TOKEN.equals(json.token) ? 0 : 1;
                send(out);
                break;
            case 4:
                apOff();
                break;
            case 11:
                List<RecPointRecorder.Recording> list = device.recordingList();
                for (int page = 0; page == 0 || page * PAGE < list.size(); page++) {
                    List<RecPointRecorder.Recording> part = list.subList(Math.min(list.size(), page * PAGE),
                            Math.min(list.size(), page * PAGE + PAGE));
                    ByteBuffer bin = ByteBuffer.allocate(10 * part.size()).order(ByteOrder.LITTLE_ENDIAN);
                    for (RecPointRecorder.Recording r : part) bin.putInt(r.session).putInt(r.length()).putShort(r.scene);
                    WsPdu pagePdu = pdu(11);
                    pagePdu.jsonData.uid = json.uid;
                    pagePdu.jsonData.count = list.size();
                    pagePdu.jsonData.offset = page;
                    pagePdu.binData = part.isEmpty() ? null : bin.array();
                    send(pagePdu);
                }
                break;
            case 12:
                int generation = ++device.transferGeneration;
                out.jsonData.session = json.session;
                send(out);
                RecPointRecorder.Recording r = json.session == null ? null : device.recordings.get(json.session);
                if (r == null) break;
                int start = json.start == null ? 0 : json.start, end = json.end == null ? 0 : json.end;
                device.transfer.execute(() -> r.stream(start, end, CHUNK, CHUNK_GAP_MS,
                        () -> generation == device.transferGeneration, (offset, data) -> {
                            WsPdu chunk = pdu(13);
                            chunk.jsonData.session = r.session;
                            chunk.jsonData.offset = offset;
                            chunk.binData = data;
                            send(chunk);
                        }));
                break;
            case 15:
                device.transferGeneration++;
                out.jsonData.session = json.session;
                out.jsonData.scene = json.scene;
                send(out);
                break;
            case 16:
                ota = RecPointRecorder.Ota.start(ota, json.uid, json.to, json.size, json.crc);
                WsPdu resume = pdu(18);
                resume.jsonData.uid = json.uid;
                resume.jsonData.start = ota.received;
                send(resume);
                break;
            case 18:
                if (ota == null || in.binData == null || json.offset == null
                        || json.offset + in.binData.length > ota.image.length) break;
                System.arraycopy(in.binData, 0, ota.image, json.offset, in.binData.length);
                ota.received = Math.max(ota.received, json.offset + in.binData.length);
                if (ota.received == ota.image.length) {
                    boolean good = ota.check();
                    if (good) device.fwVersion = ota.toVersion & 0xFFFFFF;
                    out = pdu(16);
                    out.jsonData.uid = ota.requestId;
                    out.jsonData.status = good ? 0 : 1;
                    out.jsonData.to = ota.toVersion;
                    send(out);
                    ota = null;
                }
                break;
            default:
                break;
        }
    }
}
