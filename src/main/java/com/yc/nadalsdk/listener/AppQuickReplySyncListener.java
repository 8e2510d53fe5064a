package com.yc.nadalsdk.listener;

public interface AppQuickReplySyncListener {
    void onAppQuickReplySyncProgress(int progress);

    void onAppQuickReplySyncState(int state);
}
