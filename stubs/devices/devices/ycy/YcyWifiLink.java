package devices.ycy;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yc.nadalsdk.bean.wifi.WifiPackage;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Wi-Fi mode of the {@link YcyDevice} stand-in (test/host scope): it connects as a WebSocket
 * client to the app's server on this machine and answers the app's WifiPackages from the device's
 * recordings: handshake (1), file list (11), sync (12, then the file from the asked start in
 * chunks, command 13), stop (15), delete (14), close (4, after which it leaves).
 */
public class YcyWifiLink {
    static final int CHUNK = 4096;

    private final YcyDevice device;
    private final ExecutorService sender = YcyDevice.daemon("YcyWifiLink");
    private volatile WebSocketClient client;
    private volatile long syncing = -1;

    YcyWifiLink(YcyDevice device) {
        this.device = device;
    }

    /** Joins the app's server on this machine's port, retrying for up to two seconds while it starts. */
    public boolean connect(int port) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            WebSocketClient c = new WebSocketClient(URI.create("ws://127.0.0.1:" + port)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onMessage(ByteBuffer bytes) {
                    WifiPackage p = new WifiPackage();
                    p.readData(Arrays.copyOfRange(bytes.array(), bytes.position(), bytes.limit()));
                    answer(p.getCommand(), p.getJsonData().isEmpty() ? new JsonObject() : JsonParser.parseString(p.getJsonData()).getAsJsonObject());
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    syncing = -1;
                }

                @Override
                public void onError(Exception ex) {
                }
            };
            if (c.connectBlocking()) {
                client = c;
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public boolean isConnected() {
        WebSocketClient c = client;
        return c != null && c.isOpen();
    }

    private void send(int command, JsonObject json, byte[] bin) {
        WebSocketClient c = client;
        if (c != null && c.isOpen()) c.send(new WifiPackage(1, command, json.toString(), bin).packageData());
    }

    private void answer(int command, JsonObject request) {
        JsonObject reply = new JsonObject();
        long session = request.has("session") ? request.get("session").getAsLong() : 0;
        switch (command) {
            case 1:
                reply.addProperty("status", 0);
                break;
            case 11: {
                boolean single = request.has("single") && request.get("single").getAsInt() == 1;
                long start = request.has("start") ? request.get("start").getAsLong() : 0;
                JsonArray files = new JsonArray();
                synchronized (device.recordings) {
                    for (YcyDevice.Recording r : device.recordings.values()) {
                        if (single && (r.session < start || files.size() == 1)) continue;
                        JsonObject f = new JsonObject();
                        f.addProperty("session", r.session);
                        f.addProperty("file_type", r.type);
                        f.addProperty("scene", 0);
                        f.addProperty("size", r.data.length);
                        files.add(f);
                    }
                }
                reply.addProperty("count", files.size());
                reply.add("uid", request.get("uid"));
                reply.add("audioRecordFiles", files);
                break;
            }
            case 12: {
                YcyDevice.Recording r;
                synchronized (device.recordings) {
                    r = device.recordings.get(session);
                }
                reply.addProperty("session", session);
                reply.addProperty("status", r == null ? 0 : 1);
                send(command, reply, null);
                if (r != null) stream(r, (int) request.get("start").getAsLong(), (int) Math.min(r.data.length, request.get("end").getAsLong()));
                return;
            }
            case 14: {
                boolean had;
                synchronized (device.recordings) {
                    had = device.recordings.remove(session) != null;
                }
                reply.addProperty("session", session);
                reply.addProperty("status", had ? 0 : 8);
                break;
            }
            case 15:
                syncing = -1;
                reply.addProperty("session", session);
                // answered once the chunk being sent has gone
                sender.execute(() -> send(command, reply, null));
                return;
            case 4:
                send(command, reply, null);
                client.close();
                return;
            default:
                return;
        }
        send(command, reply, null);
    }

    private void stream(YcyDevice.Recording r, int start, int end) {
        syncing = r.session;
        sender.execute(() -> {
            for (int pos = start; pos < end && syncing == r.session; pos += CHUNK) {
                int n = Math.min(CHUNK, end - pos);
                JsonObject head = new JsonObject();
                head.addProperty("last", pos + n >= end ? 1 : 0);
                head.addProperty("length", n);
                head.addProperty("offset", pos);
                head.addProperty("session", r.session);
                send(13, head, Arrays.copyOfRange(r.data, pos, pos + n));
                YcyDevice.pause(2);
            }
        });
    }
}
