/*
 * Hosts a WebSocket server, on port 8081 by default, that accepts one device client at a time.
 * Binary frames are parsed into WifiPackage objects, logged, used to release the sender's
 * CmdWaiter latch and then passed to WifiCommandManager. start, the library callbacks and stop
 * share the running flag and clientRef, and every state change is reported through
 * WifiListenerManager. Each client connect also hands this server to WifiSender, which is how
 * outgoing packages find the socket.
 */
package app.ble;

import app.util.CmdWaiter;
import app.wifi.WifiCommandManager;

import com.yc.nadalsdk.bean.wifi.WifiPackage;
import com.yc.nadalsdk.listener.WifiConnectStateListener;
import com.yc.nadalsdk.listener.WifiListenerManager;
import com.yc.nadalsdk.log.LogUtils;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class WifiWebServer {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    public static volatile WifiWebServer instance;

    /**
     * Holds the single current client. onOpen replaces it, and onClose clears it only when the
     * closing socket is still the one stored.
     */
    public final AtomicReference<WebSocket> clientRef = new AtomicReference<>();
    public WebSocketServer server;
    public volatile int port = 8081;
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Counts command-13 packages between log lines; it is reset to 0 by stop.
     */
    public volatile int syncCount = 0;

    public static WifiWebServer getInstance() {
        if (instance == null) {
            synchronized (WifiWebServer.class) {
                if (instance == null) {
                    instance = new WifiWebServer();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the shared instance without creating one, so it is null until getInstance has run.
     */
    public static WifiWebServer peekInstance() {
        return instance;
    }

    public boolean startDefault() {
        return start(8081);
    }

    public boolean start(int port) {
        // The compare-and-set lets only one start proceed; a second call while running returns
        // false without touching server. The flag is set before the socket binds, and it is
        // cleared again by onError with a null connection or by the catch below.
        if (!running.compareAndSet(false, true)) {
            LogUtils.w("UteWifiWebServer", "Server is already running");
            return false;
        }

        try {
            this.port = port;
            notifyConnectState(WifiConnectStateListener.STATE_SERVICE_STARTING);
            // The callbacks below run on the library's own threads, not on the caller of start.
            server = new WebSocketServer(new InetSocketAddress(port)) {
                @Override
                public void onOpen(WebSocket conn, ClientHandshake handshake) {
                    LogUtils.i("UteWifiWebServer", "New client connected: " + conn.getRemoteSocketAddress());

                    // getAndSet makes the new connection current before the old one is closed, so
                    // the old socket's later onClose fails its compare-and-set and reports no
                    // disconnect.
                    WebSocket previousConn = clientRef.getAndSet(conn);
                    if (previousConn != null && previousConn.isOpen()) {
                        LogUtils.w("UteWifiWebServer", "Closing previous client connection");
                        previousConn.close();
                    }

                    // Hands the server to WifiSender on every connect, so that its sendPackage has
                    // a socket to write to.
                    WifiSender.getInstance().setServer(WifiWebServer.peekInstance());
                    notifyConnectState(WifiConnectStateListener.STATE_CONNECTED);
                }

                @Override
                public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                    LogUtils.i("UteWifiWebServer", "Client disconnected: code=" + code + ", reason: " + reason + ", remote=" + remote);
                    // Only the close of the current client clears clientRef and reports
                    // DISCONNECTED.
                    if (clientRef.compareAndSet(conn, null)) {
                        notifyConnectState(WifiConnectStateListener.STATE_DISCONNECTED);
                    }
                }

                @Override
                public void onMessage(WebSocket conn, String message) {
                    // Text frames are only logged, never parsed.
                    LogUtils.i("UteWifiWebServer", "Received message: " + message);
                }

                @Override
                public void onMessage(WebSocket conn, ByteBuffer message) {
                    if (message == null) {
                        LogUtils.w("UteWifiWebServer", "Received null message");
                        return;
                    }

                    try {
                        // Any failure from here on, including array() on a buffer without an
                        // accessible array or a parse error in readData, is caught below and
                        // logged, so the socket thread keeps running.
                        byte[] bytes = message.array();
                        if (bytes.length == 0) {
                            LogUtils.w("UteWifiWebServer", "Received empty message");
                            return;
                        }
                        WifiPackage wifiPackage = new WifiPackage();
                        wifiPackage.readData(bytes);
                        // Logging and the latch release run before WifiCommandManager sees the
                        // package.
                        WifiWebServer.handlePackage(WifiWebServer.this, wifiPackage);

                        WifiCommandManager.getInstance().onPackageReceived(wifiPackage);
                    } catch (Exception e) {
                        LogUtils.e("UteWifiWebServer", "Error processing message: " + e.getMessage());
                    }
                }

                @Override
                public void onError(WebSocket conn, Exception ex) {
                    LogUtils.e("UteWifiWebServer", "WebSocket error: " + ex.getMessage());

                    // The library passes a null connection for server-level errors such as a
                    // failed bind, so startup is marked failed and running is cleared for a later
                    // start.
                    if (conn == null) {
                        running.set(false);
                        notifyConnectState(WifiConnectStateListener.STATE_SERVICE_START_FAIL);
                        return;
                    }
                    // An error on a socket that is no longer current is only logged.
                    if (conn == clientRef.get()) {
                        notifyConnectState(WifiConnectStateListener.STATE_DISCONNECTED);
                    }
                }

                @Override
                public void onStart() {
                    LogUtils.i("UteWifiWebServer", "WebSocket server started successfully on port " + getPort());
                    // running is already true from the compare-and-set in start; this sets it
                    // again once the socket is listening.
                    WifiWebServer.getRunningFlag(WifiWebServer.this).set(true);
                    notifyConnectState(WifiConnectStateListener.STATE_SERVICE_STARTED);
                }
            };

            // Address reuse lets the port be bound again right after a stop, while old sockets may
            // still linger.
            server.setReuseAddr(true);
            // The server starts on its own thread and this returns before binding, so true means
            // only that startup began; the listener later gets STARTED or START_FAIL.
            server.start();
            LogUtils.i("UteWifiWebServer", "WebSocket server starting on port " + port);
            return true;

        } catch (Exception e) {
            LogUtils.e("UteWifiWebServer", "Failed to start server: " + e.getMessage());
            notifyConnectState(WifiConnectStateListener.STATE_SERVICE_START_FAIL);
            running.set(false);
            server = null;
            return false;
        }
    }


    /**
     * Returns early if not running. Otherwise it closes the client, stops the server with a wait
     * of up to 3000 ms, resets the shared state and reports DISCONNECTED; the finally block clears
     * running even when stopping throws.
     */
    public void stop() {
        if (!running.get()) {
            LogUtils.w("UteWifiWebServer", "Server is not running");
            return;
        }

        try {
            disconnectClient();
            if (server != null) {
                server.stop(3000);
                LogUtils.i("UteWifiWebServer", "WebSocket server stopped successfully");
            }
            running.set(false);
            clientRef.set(null);
            server = null;
            syncCount = 0;
            notifyConnectState(WifiConnectStateListener.STATE_DISCONNECTED);
        } catch (InterruptedException e) {
            LogUtils.e("UteWifiWebServer", "Error stopping server: " + e.getMessage());
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LogUtils.e("UteWifiWebServer", "Unexpected error while stopping server: " + e.getMessage());
        } finally {
            running.set(false);
        }
    }

    public static AtomicBoolean getRunningFlag(WifiWebServer instance) {
        return instance.running;
    }

    public static AtomicReference<WebSocket> getClientRef(WifiWebServer instance) {
        return instance.clientRef;
    }


    // Reports the Wi-Fi connection state code to the listener manager.
    public final void notifyConnectState(int state) {
        WifiListenerManager.getInstance().onWifiConnectStateChange(state);

    }

    public static void pushConnectState(WifiWebServer instance, int state) {
        instance.notifyConnectState(state);
    }

    public static void handlePackage(WifiWebServer instance, WifiPackage wifiPackage) {
        instance.handleWifiPackage(wifiPackage);
    }

    public final void handleWifiPackage(WifiPackage wifiPackage) {

        // 13: FILE_SYNC_CONTENT, only every 100th package is logged
        if (wifiPackage.getCommand() == 13) {
            // Example: the counter reaches 100 on the 100th command-13 package, which is logged,
            // and the counter resets, so packages 100, 200 and so on are logged. Command 13 never
            // releases the latch.
            syncCount++;
            if(syncCount>=100) {
                syncCount = 0;
                LogUtils.d("UteWifiWebServer", "FILE_SYNC_CONTENT - Command: " + wifiPackage.getCommand());
                LogUtils.d("UteWifiWebServer", "FILE_SYNC_CONTENT - JSON: " + wifiPackage.getJsonData());
            }
        }else{
            LogUtils.d("UteWifiWebServer", "WIFI--->APK Command: " + wifiPackage.getCommand());
            LogUtils.d("UteWifiWebServer", "WIFI--->APK Data: " + wifiPackage.logData());
            // Any other incoming package is taken as the reply that WifiSender.sendPackage waits
            // for; the countdown happens only while something is still waiting.
            if(CmdWaiter.getInstance().getCount()>0) {
                CmdWaiter.getInstance().countDown();
            }
        }

    }

    public void disconnectClient() {
        WebSocket conn = clientRef.get();
        if (conn != null && conn.isOpen()) {
            try {
                conn.close();
                LogUtils.i("UteWifiWebServer", "Client disconnected by request");
            } catch (Exception e) {
                LogUtils.e("UteWifiWebServer", "Error disconnecting client: " + e.getMessage());
            }
        }
    }

    /**
     * Returns false for a null package, no open client, empty packed bytes or a send exception.
     * True means the bytes were handed to the socket, not that the device acknowledged them.
     */
    public boolean sendPackage(WifiPackage wifiPackage) {
        if (wifiPackage == null) {
            LogUtils.w("UteWifiWebServer", "Cannot send null data");
            return false;
        }

        WebSocket conn = clientRef.get();
        if (conn != null && conn.isOpen()) {
            try {
                byte[] sendData = wifiPackage.packageData();
                if(sendData==null||sendData.length==0) {
                    LogUtils.w("UteWifiWebServer", "Packed data is empty");
                    return false;
                }
                conn.send(sendData);
                return true;
            } catch (Exception e) {
                LogUtils.e("UteWifiWebServer", "Failed to send data: " + e.getMessage());
                return false;
            }
        }
        LogUtils.w("UteWifiWebServer", "No client connected or connection is closed");
        return false;
    }


    public boolean isClientConnected() {
        WebSocket conn = clientRef.get();
        return conn != null && conn.isOpen();
    }


    public boolean isRunning() {
        // Also requires a server object, so it reads false in the moment between the
        // compare-and-set in start and the assignment of server.
        return running.get() && server != null;
    }
}
