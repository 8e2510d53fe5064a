/*
 * Singleton whose methods each send an empty frame through the inherited request and return the
 * resulting Response, leaving their arguments unread. The two memo sync methods repeat that
 * request once per list item, stop at the first reply that is not a success, and report start,
 * progress and end to an optional listener.
 */
package app.device;

import com.yc.nadalsdk.bean.ChatGptAnswerContent;
import com.yc.nadalsdk.bean.ChatGptStatus;
import com.yc.nadalsdk.bean.ChatGptVoiceContent;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.listener.AIAgentMemoSyncListener;
import com.yc.nadalsdk.listener.ChatGptMemoSyncListener;

import app.util.ReplyWaiter;

import java.util.List;

/**
 * ChatGPT / AI 助手 / 备忘录；本树的路由表中没有它的模块，应答入口 onDataReceived 留给路由。
 * 本树中没有这些命令的帧内容：请求像兄弟类被清空的请求一样发送空帧，等待应答（ReplyWaiter）。
 */
public class ChatGptManager extends ReplyWaiter {
    public static ChatGptManager instance;

    public static synchronized ChatGptManager getInstance() {
        if (instance == null) {
            instance = new ChatGptManager();
        }
        return instance;
    }

    public Response setChatGptStatus(ChatGptStatus status) {
        return request(new byte[0]);
    }

    public Response sendChatGptVoice(ChatGptVoiceContent chatGptVoiceContent) {
        return request(new byte[0]);
    }

    public Response queryChatGptState() {
        return request(new byte[0]);
    }

    /**
     * list is not read, so its size does not change the frame.
     */
    public Response sendAiMemoList(List list) {
        return request(new byte[0]);
    }

    public Response setAiMemoSwitch(boolean open) {
        return request(new byte[0]);
    }

    public Response setSleepMode(int mode) {
        return request(new byte[0]);
    }

    public Response sendAiPlanList(List aiPlanList) {
        return request(new byte[0]);
    }

    /**
     * The list must not be null, because its size is read; the listener may be null.
     */
    public Response syncAiAgentMemo(List chatGptMemoBeans, AIAgentMemoSyncListener listener) {
        // 分段上传：每条一段，段应答后报告进度；状态 1 开始、2 完成、3 失败
        if (listener != null) {
            listener.onAIAgentMemoSyncState(1);
        }
        // Returned as is when the list is empty: the loop never runs, so the listener gets state 1
        // then 2 with no progress call.
        Response response = new Response(100000);
        for (int i = 0; i < chatGptMemoBeans.size(); i++) {
            response = request(new byte[0]);
            // The first failure ends the sync at once with state 3 and hands that Response to the
            // caller; later items are not sent.
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onAIAgentMemoSyncState(3);
                }
                return response;
            }
            if (listener != null) {
                // Integer division, so 3 items report 33, 66, 100; the last item reports 100 for
                // any count.
                listener.onAIAgentMemoSyncProgress((i + 1) * 100 / chatGptMemoBeans.size());
            }
        }
        if (listener != null) {
            listener.onAIAgentMemoSyncState(2);
        }
        // On success this is the last item's Response.
        return response;
    }

    /**
     * Same steps, empty-list case and progress arithmetic as syncAiAgentMemo, reported through
     * this listener's own methods.
     */
    public Response syncChatGptMemo(List list, ChatGptMemoSyncListener listener) {
        // 分段上传：每条一段，段应答后报告进度；状态 1 开始、2 完成、3 失败
        if (listener != null) {
            listener.onChatGptMemoSyncState(1);
        }
        Response response = new Response(100000);
        for (int i = 0; i < list.size(); i++) {
            response = request(new byte[0]);
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onChatGptMemoSyncState(3);
                }
                return response;
            }
            if (listener != null) {
                listener.onChatGptMemoSyncProgress((i + 1) * 100 / list.size());
            }
        }
        if (listener != null) {
            listener.onChatGptMemoSyncState(2);
        }
        return response;
    }

    public Response queryAiState() {
        return request(new byte[0]);
    }

    public Response queryFlag() {
        return request(new byte[0]);
    }

    public Response queryConfig() {
        return request(new byte[0]);
    }

    public Response sendChatGptAnswer(ChatGptAnswerContent chatGptAnswerContent) {
        return request(new byte[0]);
    }
}
