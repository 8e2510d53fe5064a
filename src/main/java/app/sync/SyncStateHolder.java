/*
 * One shared instance that forwards pause and resume to the FlowController singleton, so both
 * classes arm and cancel the same timeout.
 */
package app.sync;

import app.transfer.FlowController;

/** same pause timer as app.transfer.FlowController */
public class SyncStateHolder {
    private static final SyncStateHolder INSTANCE = new SyncStateHolder();

    public static SyncStateHolder getInstance() {
        return INSTANCE;
    }

    public void pause(int seconds) {
        FlowController.getInstance().throttle(seconds);
    }

    public void resume() {
        FlowController.getInstance().resume();
    }
}
