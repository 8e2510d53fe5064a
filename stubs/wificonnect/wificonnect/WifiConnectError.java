package wificonnect;

/** Stand-in for the wificonnect library (main scope): why a connect failed. */
public enum WifiConnectError {
    /** the system found no such network, or the user declined it */
    UNAVAILABLE,
    /** no network came within the library's time */
    TIMEOUT,
}
