package com.yc.nadalsdk.listener;

public interface AIAgentMemoSyncListener {
    void onAIAgentMemoSyncProgress(int progress);

    void onAIAgentMemoSyncState(int state);
}
