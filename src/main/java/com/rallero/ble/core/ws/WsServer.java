/*
 * A WebSocket server built on the Java-WebSocket library that links the app with clients keyed by
 * remote IP. onOpen records a Connection and tells the connection listeners, and onClose removes
 * it and tells them again. Each non-empty binary message becomes a Frame, which goes first to
 * every frame listener and then to every collector. Text messages are only logged. send and
 * broadcast push binary data out over a snapshot of the open connections. The library calls these
 * methods from its own threads, so the shared lists are concurrent collections.
 */
package com.rallero.ble.core.ws;

import android.text.TextUtils;

import com.rallero.ble.core.BleLogger;
import com.rallero.ble.core.frame.FrameCollector;
import com.rallero.ble.core.frame.FrameListener;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WsServer extends WebSocketServer {

    private static final String TAG = "WsServer";

    /**
     * Pairs a socket with the IP read once in onOpen, so later lookups and sends compare stored
     * strings instead of querying the socket again.
     */
    public static class Connection {

        private final String remoteIp;
        private final WebSocket webSocket;

        Connection(WebSocket webSocket, String remoteIp) {
            this.webSocket = webSocket;
            this.remoteIp = remoteIp;
        }

        /**
         * The static package-level accessors are used by the server's own loops, and the public
         * getters serve listeners.
         */
        static String remoteIpOf(Connection connection) {
            return connection.remoteIp;
        }

        static WebSocket webSocketOf(Connection connection) {
            return connection.webSocket;
        }

        public String getRemoteIp() {
            return remoteIp;
        }

        public WebSocket getWebSocket() {
            return webSocket;
        }
    }

    public interface ConnectionListener {
        void onConnected(Connection connection);

        void onDisconnected(Connection connection);
    }

    /**
     * The payload is never null, because a null array is replaced with an empty one in the
     * constructor.
     */
    public static class Frame {

        private final byte[] payload;      // 原始数据
        private final String remoteIp;    // 客户端 IP

        public Frame(String remoteIp, byte[] data) {
            this.remoteIp = remoteIp;
            this.payload = data != null ? data : new byte[0];
        }

        /**
         * 原始二进制内容
         */
        public byte[] getPayload() {
            return payload;
        }

        /**
         * 客户端 IP
         */
        public String getRemoteIp() {
            return remoteIp;
        }

    }

    /**
     * Connection does not override equals, so membership is by instance. Loops copy the set with
     * new ArrayList before iterating, and that copy is taken under the set's lock.
     */
    private final Set<Connection> connections = Collections.synchronizedSet(new HashSet<Connection>());

    /**
     * Copy-on-write lets listeners be added or removed while a dispatch loop is running over the
     * current list.
     */
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    private final List<FrameCollector<Frame>> collectors = new CopyOnWriteArrayList<>();
    private final List<FrameListener<Frame>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Binds to the given port on all local addresses; the socket is not opened until the library's
     * start is called.
     */
    public WsServer(int port) {
        super(new InetSocketAddress(port));
        // The library's lost-connection check interval, given in seconds.
        setConnectionLostTimeout(100);
    }

    /**
     * 通知 listener + collector
     */
    private void dispatchFrame(Frame frame) {

        // Listeners run before collectors, in the order they were added. Each call is wrapped so
        // that a throwing handler neither skips the rest nor escapes into the library thread.
        for (FrameListener<Frame> l : listeners) {
            try {
                l.processFrame(frame);
            } catch (Throwable t) {
                BleLogger.e(TAG, "Frame listener crashed", t);
            }
        }

        for (FrameCollector<Frame> c : collectors) {
            try {
                c.processFrame(frame);
            } catch (Throwable t) {
                BleLogger.e(TAG, "Frame collector crashed", t);
            }
        }
    }

    /**
     * A linear search by reference over a snapshot; it returns null for a socket that was never
     * added in onOpen.
     */
    private Connection findConnection(WebSocket ws) {
        for (Connection c : new ArrayList<>(connections)) {
            if (Connection.webSocketOf(c) == ws) {
                return c;
            }
        }
        return null;
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.add(connectionListener);
    }

    /* ===================== 业务扩展 API ===================== */

    public void addFrameCollector(FrameCollector<Frame> c) {
        collectors.add(c);
    }

    public void addFrameListener(FrameListener<Frame> l) {
        listeners.add(l);
    }

    /**
     * Sockets that closed between the snapshot and the send are logged and skipped, and other
     * exceptions reach the caller.
     */
    public void broadcast(byte[] parcel) {
        for (Connection c : new ArrayList<>(connections)) {
            try {
                Connection.webSocketOf(c).send(parcel);
            } catch (WebsocketNotConnectedException e) {
                BleLogger.w(TAG, "Skipped closed client " + Connection.remoteIpOf(c));
            }
        }
    }

    /* ===================== WebSocket 回调 ===================== */

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {

        BleLogger.d(TAG, "⚠️ WS 断开: " + reason);

        // Only a connection found in the set is removed and reported, so listeners never get a
        // disconnect without a matching connect.
        Connection connection = findConnection(conn);

        if (connection != null) {
            connections.remove(connection);

            for (ConnectionListener l : connectionListeners) {
                try {
                    l.onDisconnected(connection);
                } catch (Throwable t) {
                    BleLogger.e(TAG, "onDisconnected listener crashed", t);
                }
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        // conn can be null for server-level errors, and then the log shows "unknown" as the IP.
        String ip = (conn != null && conn.getRemoteSocketAddress() != null)
                ? conn.getRemoteSocketAddress().getAddress().getHostAddress()
                : "unknown";

        BleLogger.e(
                TAG,
                "❌ WS 异常 [" + ip + "]: " + (ex != null ? ex.getMessage() : "unknown"),
                ex
        );
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // Text frames are never dispatched; only binary messages reach listeners and collectors.
        BleLogger.d(TAG, "📩 收到文本消息: " + message);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String ip = conn.getRemoteSocketAddress().getAddress().getHostAddress();
        BleLogger.d(TAG, "🛰 WS 连接: " + ip);

        Connection clientConnection = new Connection(conn, ip);

        // The connection is added before listeners are told, so a listener can already reach it
        // through send or broadcast.
        connections.add(clientConnection);

        for (ConnectionListener l : connectionListeners) {
            try {
                l.onConnected(clientConnection);
            } catch (Throwable t) {
                BleLogger.e(TAG, "onConnected listener crashed", t);
            }
        }
    }

    @Override
    public void onStart() {
        BleLogger.d(TAG, "WebSocket server started on port " + getPort());
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.remove(connectionListener);
    }

    public void removeFrameCollector(FrameCollector<Frame> c) {
        collectors.remove(c);
    }

    public void removeFrameListener(FrameListener<Frame> l) {
        listeners.remove(l);
    }

    /**
     * A null or empty deviceIp sends to every client. Otherwise only exact IP matches get the
     * data, and all connections from that IP receive it.
     */
    public void send(String deviceIp, byte[] parcel) {
        for (Connection c : new ArrayList<>(connections)) {
            if (!TextUtils.isEmpty(deviceIp) && !Connection.remoteIpOf(c).equals(deviceIp)) {
                continue;
            }
            // Unlike broadcast, this does not catch WebsocketNotConnectedException, so that
            // exception ends the loop and reaches the caller.
            Connection.webSocketOf(c).send(parcel);
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // A null or zero-length binary message is logged and dropped, so no Frame is ever built
        // from it.
        if (message == null || message.remaining() == 0) {
            BleLogger.w(TAG, "Ignored empty WS frame");
            return;
        }

        // Copies the remaining bytes into a new array and advances the buffer's position, so the
        // Frame does not share the library's buffer.
        byte[] payload = new byte[message.remaining()];
        message.get(payload);

        String remoteIp = conn.getRemoteSocketAddress().getAddress().getHostAddress();

        // Dispatch runs on the library's calling thread, so a slow listener delays further
        // messages on that path.
        dispatchFrame(new Frame(remoteIp, payload));

    }
}
