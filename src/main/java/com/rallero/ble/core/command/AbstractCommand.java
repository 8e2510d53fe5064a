package com.rallero.ble.core.command;

import com.rallero.ble.core.master.BleMaster;

/**
 * Command that talks to one device through its BleMaster.
 */
public abstract class AbstractCommand implements Command {

    protected final BleMaster bleMaster;

    protected AbstractCommand(BleMaster bleMaster) {
        this.bleMaster = bleMaster;
    }
}
