package ota;

/** Stand-in for the ACTS OTA SDK (main scope): where an upgrade stands. */
public enum OtaState {
    STATE_PREPARED,
    STATE_TRANSFERRED,
    STATE_UNKNOWN,
}
