/*
 * Reports navigation sync state as START, FINISH or FAIL, plus progress.
 */
package com.yc.nadalsdk.listener;

public interface OlmNaviSyncListener {
    int START = 1;
    int FINISH = 2;
    int FAIL = 3;

    void onNaviSyncState(int state);
    void onNaviSyncProgress(int progress);
}
