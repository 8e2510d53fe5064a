package transfer;

/** Received bytes in arrival order; read() blocks until some are there. */
public class ReadBuffer {
    private byte[] data = new byte[1024];
    private int start = 0;
    private int end = 0;

    /** makes room for count more bytes */
    public synchronized void reserve(int count) {
        if (end + count <= data.length) {
            return;
        }
        byte[] grown = new byte[Math.max(data.length, (end - start + count) * 2)];
        System.arraycopy(data, start, grown, 0, end - start);
        end -= start;
        start = 0;
        data = grown;
    }

    public synchronized void put(byte[] bytes) {
        reserve(bytes.length);
        System.arraycopy(bytes, 0, data, end, bytes.length);
        end += bytes.length;
        notifyAll();
    }

    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws InterruptedException {
        while (start == end) {
            wait();
        }
        int n = Math.min(byteCount, end - start);
        System.arraycopy(data, start, buffer, byteOffset, n);
        start += n;
        return n;
    }
}
