package com.yc.nadalsdk.listener;

public interface ContactsSyncListener {
    void onContactsSyncProgress(int progress);

    void onContactsSyncState(int state);
}
