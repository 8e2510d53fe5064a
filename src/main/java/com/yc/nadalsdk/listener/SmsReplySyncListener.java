package com.yc.nadalsdk.listener;

public interface SmsReplySyncListener {
    void onSmsReplySyncProgress(int progress);

    void onSmsReplySyncState(int state);
}
