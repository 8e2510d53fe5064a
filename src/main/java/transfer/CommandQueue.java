package transfer;

import java.util.ArrayDeque;

/**
 * Outgoing bytes cut into packets of the packet size. offer() queues data and, when no packet is
 * in flight, tells the listener to write; the writer takes one packet per write with nextPacket()
 * and calls markIdle() once the queue is empty.
 */
public class CommandQueue {
    private final WriteListener listener;
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    private int packetSize = 20;
    private boolean writing = false;

    public CommandQueue(WriteListener listener) {
        this.listener = listener;
    }

    public synchronized void setPacketSize(int size) {
        packetSize = size;
    }

    public boolean offer(byte[] data) {
        synchronized (this) {
            queue.add(data.clone());
            if (writing) {
                return true;
            }
            writing = true;
        }
        listener.onWritable();
        return true;
    }

    public synchronized byte[] nextPacket() {
        byte[] head = queue.poll();
        if (head == null || head.length <= packetSize) {
            return head;
        }
        byte[] packet = new byte[packetSize];
        byte[] rest = new byte[head.length - packetSize];
        System.arraycopy(head, 0, packet, 0, packetSize);
        System.arraycopy(head, packetSize, rest, 0, rest.length);
        queue.addFirst(rest);
        return packet;
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public void markIdle() {
        synchronized (this) {
            if (queue.isEmpty()) {
                writing = false;
                return;
            }
        }
        listener.onWritable();
    }
}
