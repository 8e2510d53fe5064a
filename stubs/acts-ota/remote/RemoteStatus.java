package remote;

/** Stand-in for the ACTS OTA SDK (main scope): a status the device reports on its own; this device reports none. */
public class RemoteStatus {
}
