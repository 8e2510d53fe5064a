/*
 * Lazily creates one shared manager for workout records and settings. Each Response-returning call
 * blocks in ReplyWaiter.request until an AA or AB reply or the 408 timeout. The four module entry
 * points all feed the same onDataReceived, so a reply from any of those modules completes
 * whichever request is waiting, no matter which call sent it. queryMultiFile answers locally with
 * 701 and sends nothing.
 */
package app.device;

import com.yc.nadalsdk.bean.DeviceOperatorConfig;
import com.yc.nadalsdk.bean.RecordDetailRequest;
import com.yc.nadalsdk.bean.RecordGpsInfo;
import com.yc.nadalsdk.bean.RecordRequest;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.WorkOutManageInfo;
import com.yc.nadalsdk.bean.WorkoutAbilityConfig;
import com.yc.nadalsdk.bean.WorkoutLength;
import com.yc.nadalsdk.bean.WorkoutPace;
import com.yc.nadalsdk.bean.WorkoutRealTimeData;
import com.yc.nadalsdk.listener.FileService;

import app.util.ReplyWaiter;

import java.util.concurrent.Future;

/**
 * 运动记录与运动设置，应答来自模块 457/485/488/492（WifiDispatcher 路由到 onCmd457/485/488/492Received）。
 * 本树中没有这些命令的帧内容：请求像兄弟类被清空的请求一样发送空帧，等待应答（ReplyWaiter）。
 */
public class WorkoutHistoryManager extends ReplyWaiter {
    public static WorkoutHistoryManager instance;

    /**
     * Synchronized so two threads calling first at the same time still end up with a single
     * instance.
     */
    public static synchronized WorkoutHistoryManager getInstance() {
        if (instance == null) {
            instance = new WorkoutHistoryManager();
        }
        return instance;
    }

    public Response queryWorkoutList() {
        return request(new byte[0]);
    }

    public Response setOperatorConfig(DeviceOperatorConfig operatorConfig) {
        return request(new byte[0]);
    }

    public Response setTrackSwitch(boolean open) {
        return request(new byte[0]);
    }

    public Response queryWorkoutState() {
        return request(new byte[0]);
    }

    public Response queryNavigationState() {
        return request(new byte[0]);
    }

    public Response setSportLevel(int number) {
        return request(new byte[0]);
    }

    public Response setBandSwitch(boolean open) {
        return request(new byte[0]);
    }

    public Response queryBandState() {
        return request(new byte[0]);
    }

    public Response queryRecordDetail(RecordDetailRequest request) {
        return request(new byte[0]);
    }

    public Response queryRecord(RecordRequest request) {
        return request(new byte[0]);
    }

    public Response queryWorkoutInfo() {
        return request(new byte[0]);
    }

    /**
     * Fails the callback with 701 on the calling thread and returns a finished Future without
     * blocking.
     */
    public Future queryMultiFile(int count, FileService.MultiCallback callback) {
        callback.onFail(701, new UnsupportedOperationException());
        return unsupportedTransfer();
    }

    public Response setWorkoutLength(WorkoutLength workoutLength) {
        return request(new byte[0]);
    }

    public Response setWorkoutManage(WorkOutManageInfo workOutManageInfo) {
        return request(new byte[0]);
    }

    public Response setWorkoutAbility(WorkoutAbilityConfig workoutAbility) {
        return request(new byte[0]);
    }

    public Response setWorkoutLengthAlt(WorkoutLength length) {
        return request(new byte[0]);
    }

    public Response setWorkoutPace(WorkoutPace pace) {
        return request(new byte[0]);
    }

    /**
     * The object is created before the request goes out, and the call still blocks until the reply
     * or the 408 timeout before returning it.
     */
    public RecordGpsInfo queryRecordGpsInfo() {
        RecordGpsInfo data = new RecordGpsInfo();
        request(new byte[0]);
        return data;
    }

    public Response sendWorkoutRealTime(WorkoutRealTimeData workoutRealTime) {
        return request(new byte[0]);
    }

    public Response queryWorkoutStatus() {
        return request(new byte[0]);
    }

    public Response syncWorkoutHistory(int startTime, int lastSeqNo) {
        return request(new byte[0]);
    }

    /**
     * Each entry forwards the frame unchanged, so it is accepted only if it is at least 4 bytes
     * long and has 0xAA or 0xAB at index 2.
     */
    public void onCmd457Received(byte[] data) {
        onDataReceived(data);
    }

    public void onCmd485Received(byte[] data) {
        onDataReceived(data);
    }

    public void onCmd488Received(byte[] data) {
        onDataReceived(data);
    }

    public void onCmd492Received(byte[] data) {
        onDataReceived(data);
    }
}
