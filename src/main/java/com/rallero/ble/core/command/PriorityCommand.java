/*
 * Wraps a Command with a priority, a cancellation token and a global sequence number, which gives
 * queued commands a total order: higher priority first, then earlier creation first. Cancelling
 * through the wrapper reaches the command's onCanceled by way of the token.
 */
package com.rallero.ble.core.command;

import java.util.concurrent.atomic.AtomicLong;

public class PriorityCommand implements Comparable<PriorityCommand> {

    private static final AtomicLong SEQ = new AtomicLong(0);  // 全局 FIFO 序号,确保优先级相同时按入队先后执行

    private final long seq = SEQ.getAndIncrement();

    private final Command command;
    private final int priority;
    private final CancellationToken token;

    public PriorityCommand(Command command, int priority) {
        this(command, priority, new CancellationToken());
    }

    public PriorityCommand(Command command, int priority, CancellationToken token) {
        this.command = command;
        this.priority = priority;
        this.token = token;
        // Registering the listener here means that cancel() on this wrapper or on its token calls
        // the command's onCanceled.
        this.token.setOnCancelListener(command::onCanceled);
    }

    @Override
    public int compareTo(PriorityCommand another) {
        // The arguments are reversed so that higher priority sorts first. If this has priority 5
        // and another has 0, compare(0, 5) returns -1 and this one comes first.
        int priorityCompare = Integer.compare(another.priority, priority);
        if (priorityCompare != 0) {
            return priorityCompare;
        }
        return Long.compare(seq, another.seq);
    }

    public void cancel() {
        token.cancel();
    }

    public Command command() {
        return command;
    }

    public CancellationToken token() {
        return token;
    }
}
