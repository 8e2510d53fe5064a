package com.yc.nadalsdk.listener;

public interface ChatGptMemoSyncListener {
    void onChatGptMemoSyncProgress(int progress);

    void onChatGptMemoSyncState(int state);
}
