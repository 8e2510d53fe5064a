package com.rallero.ble.core.command;

import java.io.IOException;

/**
 * A unit of work for {@link CommandExecutor}. Serial commands run one at a time in priority order;
 * a parallel one (file sync, streaming, OTA) gets a thread of its own.
 */
public interface Command {

    void execute(CancellationToken token) throws IOException;

    /** Called once when the command's token is canceled, on the canceling thread. */
    void onCanceled();

    default boolean parallel() {
        return false;
    }
}
