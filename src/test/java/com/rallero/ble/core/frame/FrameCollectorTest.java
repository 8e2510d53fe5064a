/*
 * Tests FrameFilter composition with and/or, where the length check guards content checks that
 * index into the data. Also tests FrameCollector, which queues only frames its filter accepts and
 * hands them out in arrival order. nextResult blocks until a frame arrives or the timeout passes,
 * and then returns null.
 */
package com.rallero.ble.core.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameCollectorTest {

    /**
     * Takes ints so the frame bytes can be written without casts; each value is truncated to a
     * byte.
     */
    private static Frame frame(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        return new Frame(data);
    }

    @Test
    public void filtersCheckLengthBeforeContentAndCombine() {
        FrameFilter<Frame> command = new MinLengthFilter(3).and(f -> f.getData()[0] == 1 && f.getData()[1] == 0x1c);
        assertTrue(command.accept(frame(1, 0x1c, 0)));
        // On its own, the content check would accept this 2-byte frame, so the false result comes
        // from MinLengthFilter(3).
        assertFalse(command.accept(frame(1, 0x1c)));          // too short: the content is never read
        assertFalse(command.accept(frame(2, 0x1c, 0)));

        FrameFilter<Frame> either = command.or(f -> f.getData()[0] == 2);
        // frame(2) is 1 byte long. command's lambda would throw reading data[1], so and must stop
        // after the failed length check before or tries the second filter.
        assertTrue(either.accept(frame(2)));
        assertFalse(either.accept(frame(3, 0, 0)));
    }

    @Test
    public void collectorQueuesAcceptedFramesInOrderAndTimesOutWithNull() throws Exception {
        FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(2));
        Frame first = frame(1, 1);
        Frame second = frame(1, 2);
        collector.processFrame(first);
        // A 1-byte frame is below the minimum of 2 and is dropped, so second follows first in the
        // queue.
        collector.processFrame(frame(9));
        collector.processFrame(second);
        assertEquals(first, collector.nextResult(10));
        assertEquals(second, collector.nextResult(10));
        // The queue is empty, so nextResult returns null once 20 ms have passed.
        assertNull(collector.nextResult(20));

        // The frame is offered from another thread while nextResult is already waiting, so the
        // wait must wake on arrival.
        new Thread(() -> collector.processFrame(first)).start();
        assertEquals(first, collector.nextResult(5000));
    }
}
