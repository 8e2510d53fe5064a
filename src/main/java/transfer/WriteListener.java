package transfer;

/** Told by CommandQueue when queued data waits and the link is idle. */
public interface WriteListener {
    void onWritable();
}
