package connector;

/** Connecting to a device's service. */
public interface ServiceConnector {
    interface ServiceConnectListener {
        void onServiceConnected();

        void onServiceConnectFail();
    }
}
