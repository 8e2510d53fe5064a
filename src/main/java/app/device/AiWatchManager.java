/*
 * Singleton, created lazily under the class lock, whose four methods each hand an empty frame to
 * the inherited request and return its Response unchanged; none reads its argument.
 */
package app.device;

import com.yc.nadalsdk.bean.AIWatchStatus;
import com.yc.nadalsdk.bean.AIWatchVoiceContent;
import com.yc.nadalsdk.bean.Response;

import app.util.ReplyWaiter;

/**
 * AI 表盘；本树的路由表中没有它的模块，应答入口 onDataReceived 留给路由。
 * 本树中没有这些命令的帧内容：请求像兄弟类被清空的请求一样发送空帧，等待应答（ReplyWaiter）。
 */
public class AiWatchManager extends ReplyWaiter {
    public static AiWatchManager instance;

    public static synchronized AiWatchManager getInstance() {
        if (instance == null) {
            instance = new AiWatchManager();
        }
        return instance;
    }

    public Response queryScreenState() {
        return request(new byte[0]);
    }

    /**
     * open is not read, so switching on and switching off send identical bytes.
     */
    public Response setWeatherSwitch(boolean open) {
        return request(new byte[0]);
    }

    public Response setAiWatchStatus(AIWatchStatus status) {
        return request(new byte[0]);
    }

    public Response sendVoiceContent(AIWatchVoiceContent aiWatchVoice) {
        return request(new byte[0]);
    }
}
