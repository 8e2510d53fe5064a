package ota;

import android.content.Context;

import bluz.BluzDevice;
import remote.RemoteStatus;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Stand-in for the ACTS OTA SDK's upgrade manager (main scope). It talks to the device through a
 * BluzDevice link in frames [41 43][cmd][length u16][payload]: 01 prepare (size u32, CRC32 u32),
 * 02 packets (offset u32 and at most 1024 bytes), 03 end. The device answers each with
 * cmd | 0x80, a status byte (0 taken) and, for a packet, the offset it wants next; a thread reads
 * the answers. loadFirmware reads the file (an empty or unreadable one is refused); startUpgrade
 * sends prepare and reports STATE_PREPARED once the device takes it; startTransfer sends the
 * packets one answer at a time, reporting the packets done, and STATE_TRANSFERRED once the device
 * takes the end. A refusal goes to onError with the device's status, no answer within 5 s to
 * onError with ERROR_TIMEOUT; an answer it cannot read is STATE_UNKNOWN.
 */
public class OtaManager {

    public interface Listener {
        void onStatus(OtaState state);

        void onProgress(int packetOffset, int packetCount);

        void onWriteBytes(int bytes);

        void onRemoteStatusReceived(RemoteStatus remoteStatus);

        void onError(int error, String status);

        void onAudioDataReceived(int frameNo, int length, byte[] data);
    }

    private static final int ERROR_TIMEOUT = 0x2001;
    private static final int PACKET = 1024;
    private static final long ANSWER_TIMEOUT_MS = 5000;
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "OtaManager-timer");
        t.setDaemon(true);
        return t;
    });

    private final BluzDevice link;
    private volatile Listener listener;
    private byte[] image;
    private Thread reader;
    private ScheduledFuture<?> timeout;

    public OtaManager(Context context, BluzDevice link) {
        this.link = link;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean loadFirmware(String path) {
        try {
            image = Files.readAllBytes(Paths.get(path));
            return image.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    public void startUpgrade() {
        reader = new Thread(this::readAnswers, "OtaManager-reader");
        reader.setDaemon(true);
        reader.start();
        CRC32 crc = new CRC32();
        crc.update(image);
        send(1, ByteBuffer.allocate(8).putInt(image.length).putInt((int) crc.getValue()).array());
    }

    public void startTransfer() {
        sendPacket(0);
    }

    /** Stops the upgrade: no more answers are read or reported. */
    public void abort() {
        listener = null;
        answered();
        if (reader != null) {
            reader.interrupt();
        }
    }

    public void close() {
        abort();
    }

    private void sendPacket(int offset) {
        byte[] packet = Arrays.copyOfRange(image, offset, Math.min(image.length, offset + PACKET));
        send(2, ByteBuffer.allocate(4 + packet.length).putInt(offset).put(packet).array());
    }

    private void send(int cmd, byte[] payload) {
        synchronized (this) {
            timeout = TIMER.schedule(() -> {
                Listener l = listener;
                abort();
                if (l != null) {
                    l.onError(ERROR_TIMEOUT, "no answer from the device");
                }
            }, ANSWER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
        link.write(ByteBuffer.allocate(5 + payload.length).put((byte) 0x41).put((byte) 0x43).put((byte) cmd)
                .putShort((short) payload.length).put(payload).array());
    }

    private void readAnswers() {
        try {
            while (true) {
                ByteBuffer head = ByteBuffer.wrap(readFully(5));
                byte[] answer = readFully(head.getShort(3) & 0xFFFF);
                answered();
                Listener l = listener;
                if (l == null) {
                    return;
                }
                int cmd = head.get(2) & 0xFF;
                if (head.get(0) != 0x41 || head.get(1) != 0x43 || answer.length == 0 || cmd < 0x81 || cmd > 0x83) {
                    l.onStatus(OtaState.STATE_UNKNOWN);
                    return;
                }
                if (answer[0] != 0) {
                    l.onError(answer[0], "device refused command " + (cmd & 0x7F) + " with status " + answer[0]);
                    return;
                }
                if (cmd == 0x81) {
                    l.onStatus(OtaState.STATE_PREPARED);
                } else if (cmd == 0x83) {
                    l.onStatus(OtaState.STATE_TRANSFERRED);
                    return;
                } else {
                    int next = ByteBuffer.wrap(answer, 1, 4).getInt();
                    l.onProgress((next + PACKET - 1) / PACKET, (image.length + PACKET - 1) / PACKET);
                    if (next < image.length) {
                        sendPacket(next);
                    } else {
                        send(3, new byte[0]);
                    }
                }
            }
        } catch (InterruptedException e) {
            // aborted
        }
    }

    private synchronized void answered() {
        if (timeout != null) {
            timeout.cancel(false);
        }
    }

    private byte[] readFully(int count) throws InterruptedException {
        byte[] buffer = new byte[count];
        for (int n = 0; n < count; ) {
            n += link.read(buffer, n, count - n);
        }
        return buffer;
    }
}
