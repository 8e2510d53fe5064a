/*
 * Singleton that sends each health, sleep, goal and user request as an empty frame through the
 * inherited request, without reading the arguments, and returns its Response. Replies for modules
 * 449 to 454 enter through four methods that all hand the frame to the inherited onDataReceived.
 * Two methods differ: querySciSleepData drops the reply and returns a new SciSleepData, and
 * querySciSleepFile fails its callback at once.
 */
package app.device;

import com.yc.nadalsdk.bean.ActivityRemind;
import com.yc.nadalsdk.bean.BloodOxygenRemind;
import com.yc.nadalsdk.bean.MotionFrameIndexRequest;
import com.yc.nadalsdk.bean.MotionGoalConfig;
import com.yc.nadalsdk.bean.PaceZoneConfig;
import com.yc.nadalsdk.bean.PhoneState;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.SciSleepData;
import com.yc.nadalsdk.bean.SciSleepFileRequest;
import com.yc.nadalsdk.bean.StateFrameIndex;
import com.yc.nadalsdk.bean.StatusFrameCountRequest;
import com.yc.nadalsdk.bean.UserPhysicalInfo;
import com.yc.nadalsdk.listener.FileService;

import app.util.ReplyWaiter;

import java.util.concurrent.Future;

/**
 * 健康、睡眠、活动历史与目标、用户信息，应答来自模块 449-454（WifiDispatcher 路由到 onCmd449To451/452/453/454Received）。
 * 本树中没有这些命令的帧内容：请求像兄弟类被清空的请求一样发送空帧，等待应答（ReplyWaiter）。
 */
public class FitnessHistoryManager extends ReplyWaiter {
    public static FitnessHistoryManager instance;

    public static synchronized FitnessHistoryManager getInstance() {
        if (instance == null) {
            instance = new FitnessHistoryManager();
        }
        return instance;
    }

    public Response setSleepSwitch(boolean open) {
        return request(new byte[0]);
    }

    public Response queryState() {
        return request(new byte[0]);
    }

    /**
     * totalRows, year and month are not read; the frame is the same empty one as queryState.
     */
    public Response setSleepTime(int totalRows, int year, int month) {
        return request(new byte[0]);
    }

    public Response querySleepState() {
        return request(new byte[0]);
    }

    public Response queryMotionFrame(MotionFrameIndexRequest motionFrameIndexRequest) {
        return request(new byte[0]);
    }

    public Response setMotionGoal(MotionGoalConfig motionGoalConfig) {
        return request(new byte[0]);
    }

    public Response setPaceZone(PaceZoneConfig paceZone) {
        return request(new byte[0]);
    }

    public Response setPhoneState(PhoneState phoneState) {
        return request(new byte[0]);
    }

    public Response queryRecordSettings() {
        return request(new byte[0]);
    }

    /**
     * The Response from request is dropped, so the caller gets a freshly constructed SciSleepData
     * whether or not the device replied.
     */
    public SciSleepData querySciSleepData() {
        SciSleepData data = new SciSleepData();
        request(new byte[0]);
        return data;
    }

    public Response queryGoalState(int year, int month, int day) {
        return request(new byte[0]);
    }

    public Response setGoalTime(int year, int month, int day) {
        return request(new byte[0]);
    }

    public Response setAutoStateSwitch(boolean open) {
        return request(new byte[0]);
    }

    public Response queryStateFrame(StateFrameIndex indexRequest) {
        return request(new byte[0]);
    }

    public Response queryStatusFrameCount(StatusFrameCountRequest statusFrameCountRequest) {
        return request(new byte[0]);
    }

    /**
     * The callback gets onFail with 701 on the caller's thread before any Future is returned, so
     * callback must not be null; the request object is not read.
     */
    public Future querySciSleepFile(SciSleepFileRequest sciSleepFileRequest, FileService.MultiCallback callback) {
        callback.onFail(701, new UnsupportedOperationException());
        return unsupportedTransfer();
    }

    public Response setActivityRemind(ActivityRemind activityRemind) {
        return request(new byte[0]);
    }

    public Response setUserPhysicalInfo(UserPhysicalInfo userPhysicalInfo) {
        return request(new byte[0]);
    }

    public Response setBloodOxygenRemind(BloodOxygenRemind bloodOxygenRemind) {
        return request(new byte[0]);
    }

    /**
     * startTime and lastSeqNo are not read, so repeated calls send the same empty frame.
     */
    public Response syncFitnessHistory(int startTime, int lastSeqNo) {
        return request(new byte[0]);
    }

    public Response syncSleepHistory(int startTime, int lastSeqNo) {
        return request(new byte[0]);
    }

    /**
     * All four entry points forward to the same onDataReceived without the module number, so which
     * of 449 to 454 arrived is not passed on.
     */
    public void onCmd449To451Received(byte[] data) {
        onDataReceived(data);
    }

    public void onCmd452Received(byte[] data) {
        onDataReceived(data);
    }

    public void onCmd453Received(byte[] data) {
        onDataReceived(data);
    }

    public void onCmd454Received(byte[] data) {
        onDataReceived(data);
    }
}
