package wificonnect;

/** Stand-in for the wificonnect library (main scope): the outcome of one connect. */
public interface WifiConnectListener {
    void success();

    void failed(WifiConnectError errorCode);
}
