/*
 * Drives a recorder device through small byte commands and turns its replies into result objects
 * and listener notifications. Each blocking request method resets the shared statusCode and its
 * result field, builds a packet with little-endian integer fields, queues it with
 * SubPackageUtil.enqueueSingle, and waits through CountDownLatchUtil on its own waiter list.
 * handleResponse decodes each reply by command number, fills the matching result field, sets
 * statusCode to 100000 and signals that same list, so the waiting method wakes and returns a
 * Response built from those fields. During file syncs, onAudioDataReceived and
 * onMarkedDataReceived keep only packets whose session id an earlier sync reply recorded, and they
 * buffer the payloads. Later replies hand each buffer to UteListenerManager and then clear it.
 */
package audio.recorder;

import android.text.TextUtils;

import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.recorder.AudioRecordFile;
import com.yc.nadalsdk.bean.recorder.AudioRecordInfo;
import com.yc.nadalsdk.bean.recorder.AudioRecordStopInfo;
import com.yc.nadalsdk.bean.recorder.DeviceStorageInfo;
import com.yc.nadalsdk.bean.recorder.MarkedFile;
import com.yc.nadalsdk.bean.recorder.NoteDeviceSsnInfo;
import com.yc.nadalsdk.bean.recorder.ReportMarkedEvent;
import com.yc.nadalsdk.bean.recorder.RequestAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestDeleteAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestDeleteMarkedFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestHandshakeInfo;
import com.yc.nadalsdk.bean.recorder.RequestMarkedFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestSyncAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestSyncMarkedFileInfo;
import com.yc.nadalsdk.bean.recorder.ResultAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.ResultDeleteAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.ResultDeleteMarkedFileInfo;
import com.yc.nadalsdk.bean.recorder.ResultHandshakeInfo;
import com.yc.nadalsdk.bean.recorder.ResultMarkedFileInfo;
import com.yc.nadalsdk.bean.recorder.SyncAudioDataInfo;
import com.yc.nadalsdk.bean.recorder.SyncAudioRecordFileStatus;
import com.yc.nadalsdk.bean.recorder.SyncMarkedFileStatus;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import app.util.SubPackageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One shared instance holds all request state in public mutable fields. handleResponse and the two
 * data callbacks write these fields, and the request methods read them after they wake.
 */
public class AudioRecorderManager {
    /**
     * Volatile, so the double-checked lazy creation in getInstance hands other threads a fully
     * built object.
     */
    public static volatile AudioRecorderManager instance;
    // 录音信息等待队列
    public final List audioInfoWaiters = new ArrayList();
    // 根据ID查询录音信息等待队列
    public final List audioInfoByIdWaiters = new ArrayList();
    // 根据会话ID停止录音等待队列
    public final List audioInfoBySessionWaiters = new ArrayList();
    // 录音停止等待队列
    public final List audioStopWaiters = new ArrayList();
    // 录音文件列表等待队列
    public final List audioFileListWaiters = new ArrayList();
    // 同步录音文件等待队列
    public final List syncAudioWaiters = new ArrayList();
    // 同步录音数据等待队列
    public final List syncAudioDataWaiters = new ArrayList();
    // 删除录音文件等待队列
    public final List deleteAudioWaiters = new ArrayList();
    // 存储信息等待队列
    public final List storageWaiters = new ArrayList();
    // 设备序列号等待队列
    public final List deviceSsnWaiters = new ArrayList();
    // 标记文件列表等待队列
    public final List markedListWaiters = new ArrayList();
    // 同步标记文件等待队列
    public final List syncMarkedWaiters = new ArrayList();
    // 标记数据等待队列
    public final List markedDataWaiters = new ArrayList();
    // 删除标记文件等待队列
    public final List deleteMarkedWaiters = new ArrayList();
    // 握手等待队列
    public final List handshakeWaiters = new ArrayList();

    /**
     * Each blocking request sets this to 408 before sending. Only a handleResponse branch that
     * parses a matching reply sets it to 100000, so a Response built after the wait keeps 408 when
     * no reply was parsed. The one field serves every kind of request.
     */
    public int statusCode = 408; // 当前响应状态码

    /**
     * Result slot shared by getAudioRecordInfo, queryAudioRecordInfo and stopAudioRecord. Each of
     * them replaces it with an empty object before sending, and cases 24, 21 and 22 of
     * handleResponse overwrite it with the parsed reply.
     */
    public AudioRecordInfo audioRecordInfo = new AudioRecordInfo();
    /**
     * getAudioStopInfo renews this, and case 23 replaces it when the reported work mode is not 1.
     */
    public AudioRecordStopInfo audioStopInfo = new AudioRecordStopInfo();
    /**
     * queryAudioRecordFile renews this. Case 26 sets uid and count on the packet with index 0 and
     * attaches the file list once every announced entry has arrived.
     */
    public ResultAudioRecordFileInfo audioFileResult = new ResultAudioRecordFileInfo();
    /**
     * Collects AudioRecordFile entries across several case 26 packets. It is cleared only when a
     * packet with index 0 arrives.
     */
    public List<AudioRecordFile> audioRecordFiles = new ArrayList<>();
    /**
     * syncAudioRecordFile renews this, and case 28 fills it in place before signalling.
     */
    public SyncAudioRecordFileStatus syncAudioFileStatus = new SyncAudioRecordFileStatus();
    /**
     * Set from the case 28 reply. onAudioDataReceived drops every data packet whose session
     * differs from it, so data is accepted only after that reply has been parsed.
     */
    public long audioSyncSessionId;    // 同步音频文件的会话ID
    /**
     * Same role for marked-file data: case 38 sets it and onMarkedDataReceived compares against
     * it.
     */
    public long markedSyncSessionId;   // 同步标记文件的会话ID
    /**
     * deleteAudioRecordFile renews this, and case 31 fills it in place.
     */
    public ResultDeleteAudioRecordFileInfo deleteAudioResult = new ResultDeleteAudioRecordFileInfo();

    /**
     * Concatenation of the audio payloads from onAudioDataReceived. It is emptied when case 28
     * starts a sync and after cases 29 and 30 hand it to listeners.
     */
    public byte[] syncAudioData = new byte[0]; // 同步音频数据
    /**
     * Start position plus index of the most recent data packet, audio or marked. Every sync
     * notification reports this position.
     */
    public long syncStartPosition;             // 同步起始位置
    /**
     * Taken from the last audio or marked sync request. Case 29 uses it to choose between
     * notifications 669 and 670.
     */
    public boolean realSync;                   // 是否为实时同步
    // 存储信息相关变量
    public DeviceStorageInfo storageInfo = new DeviceStorageInfo();
    /**
     * getDeviceSsn renews this, and case 2 sets its fields in place.
     */
    public NoteDeviceSsnInfo deviceSsnInfo = new NoteDeviceSsnInfo();
    /**
     * handshake does not renew this before sending. Case 1 replaces it with a new object and then
     * fills it.
     */
    public ResultHandshakeInfo handshakeResult = new ResultHandshakeInfo();

    // 标记文件相关变量
    public ResultMarkedFileInfo markedFileResult = new ResultMarkedFileInfo();
    /**
     * Collects MarkedFile entries across case 36 packets. It is cleared when a packet with index 0
     * arrives.
     */
    public List<MarkedFile> markedFiles = new ArrayList<>();
    /**
     * Renewed at the start of syncMarkedFile, even when validation then rejects the request. Case
     * 38 fills it.
     */
    public SyncMarkedFileStatus syncMarkedFileStatus = new SyncMarkedFileStatus();
    /**
     * deleteMarkedFile renews this, and case 41 fills it in place.
     */
    public ResultDeleteMarkedFileInfo deleteMarkedResult = new ResultDeleteMarkedFileInfo();

    // 同步标记数据
    public byte[] syncMarkedData = new byte[0];

    /**
     * The unlocked null test skips the lock once the instance exists. The second test inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static AudioRecorderManager getInstance() {
        if (instance == null) {
            synchronized (AudioRecorderManager.class) {
                if (instance == null) {
                    instance = new AudioRecorderManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置设备工作模式（开关录音）
     *
     * @param deviceMode 设备工作模式
     */
    public Response setDeviceMode(int deviceMode) {
        // The cast keeps only the low 8 bits of deviceMode, so 257 is sent as 1. No reply is
        // awaited, and 100000 is returned as soon as the packet is queued.
        byte[] data = new byte[]{0x01, 0x05, 0, (byte) deviceMode};
        SubPackageUtil.getInstance().enqueueSingle(data);
        return new Response(100000);
    }

    /**
     * 查询录音文件列表
     */
    public Response queryAudioRecordFile(RequestAudioRecordFileInfo requestAudioRecordFileInfo) {
        // Clearing status and result first means an earlier 100000 or an earlier file list cannot
        // leak into this call's Response.
        statusCode = 408;
        audioFileResult = new ResultAudioRecordFileInfo();
        // Three header bytes come first, then uid and start session as 4-byte little-endian
        // values, then a one-byte flag. For example, uid 0x12345678 fills data[3..6] with 0x78,
        // 0x56, 0x34, 0x12. Bytes 0x1a, 0x00 form command 26, the case that parses the paged
        // reply.
        byte[] data = new byte[12];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x1a;
        data[2] = 0;
        data[3] = (byte) ((requestAudioRecordFileInfo.getUid() >> 0) & 0xff);
        data[4] = (byte) (((requestAudioRecordFileInfo.getUid() >> 8) & 0xff));
        data[5] = (byte) (((requestAudioRecordFileInfo.getUid() >> 16) & 0xff));
        data[6] = (byte) (((requestAudioRecordFileInfo.getUid() >> 24) & 0xff));
        data[7] = (byte) (((requestAudioRecordFileInfo.getStart_session() >> 0) & 0xff));
        data[8] = (byte) (((requestAudioRecordFileInfo.getStart_session() >> 8) & 0xff));
        data[9] = (byte) (((requestAudioRecordFileInfo.getStart_session() >> 16) & 0xff));
        data[10] = (byte) (((requestAudioRecordFileInfo.getStart_session() >> 24) & 0xff));
        // Only the low byte of getOnly_one is sent.
        data[11] = (byte) requestAudioRecordFileInfo.getOnly_one();

        SubPackageUtil.getInstance().enqueueSingle(data);
        // Case 26 signals this list either when the reply count is zero or when the collected
        // entries reach the announced count.
        CountDownLatchUtil.getInstance().myWait(audioFileListWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(audioFileListWaiters);
        Response response = new Response(statusCode, audioFileResult);
        return response;
    }

    /**
     * 同步录音文件
     */
    public Response syncAudioRecordFile(RequestSyncAudioRecordFileInfo requestSyncAudioRecordFileInfo) {
        // Both checks return 410 before anything is sent. The session id must be a non-empty digit
        // string, and start must be below end, so start 100 with end 100 is refused.
        if (!isValidSessionId(requestSyncAudioRecordFileInfo.getSessionId())) {
            return new Response(410);
        }
        if (requestSyncAudioRecordFileInfo.getStart() >= requestSyncAudioRecordFileInfo.getEnd()) {
            return new Response(410);
        }
        statusCode = 408;

        // Kept for case 29, which reports the accumulated data as notification 669 when true and
        // 670 when false.
        realSync = requestSyncAudioRecordFileInfo.getRealSync();

        syncAudioFileStatus = new SyncAudioRecordFileStatus();
        // 17 bytes in total: header, then session id, start and end as 4-byte little-endian
        // values, then a 2-byte file type. 0x1c, 0x00 is command 28, whose reply sets
        // audioSyncSessionId and clears syncAudioData.
        byte[] data = new byte[17];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x1c;
        data[2] = 0;

        // A digit string beyond the long range still makes parseLong throw NumberFormatException.
        // Only the low 32 bits of the parsed value are sent, so 4294967297 goes out as 1.
        long session_id = Long.parseLong(requestSyncAudioRecordFileInfo.getSessionId());
        data[3] = (byte) ((session_id >> 0) & 0xff);
        data[4] = (byte) (((session_id >> 8) & 0xff));
        data[5] = (byte) (((session_id >> 16) & 0xff));
        data[6] = (byte) (((session_id >> 24) & 0xff));

        data[7] = (byte) ((requestSyncAudioRecordFileInfo.getStart() >> 0) & 0xff);
        data[8] = (byte) (((requestSyncAudioRecordFileInfo.getStart() >> 8) & 0xff));
        data[9] = (byte) (((requestSyncAudioRecordFileInfo.getStart() >> 16) & 0xff));
        data[10] = (byte) (((requestSyncAudioRecordFileInfo.getStart() >> 24) & 0xff));

        data[11] = (byte) ((requestSyncAudioRecordFileInfo.getEnd() >> 0) & 0xff);
        data[12] = (byte) (((requestSyncAudioRecordFileInfo.getEnd() >> 8) & 0xff));
        data[13] = (byte) (((requestSyncAudioRecordFileInfo.getEnd() >> 16) & 0xff));
        data[14] = (byte) (((requestSyncAudioRecordFileInfo.getEnd() >> 24) & 0xff));

        data[15] = (byte) ((requestSyncAudioRecordFileInfo.getFileType() >> 0) & 0xff);
        data[16] = (byte) (((requestSyncAudioRecordFileInfo.getFileType() >> 8) & 0xff));
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Case 28 wakes this call. The returned status holds the session id and file status from
        // that reply, while the file bytes arrive afterwards through onAudioDataReceived.
        CountDownLatchUtil.getInstance().myWait(syncAudioWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(syncAudioWaiters);
        Response response = new Response(statusCode, syncAudioFileStatus);
        return response;
    }

    /**
     * 停止同步音频文件数据
     */
    public Response stopAudioSync() {
        statusCode = 408;

        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Case 30 wakes this call. That case also hands listeners the buffered audio as
        // notification 671 and empties the buffer, and the Response here carries only statusCode.
        CountDownLatchUtil.getInstance().myWait(syncAudioDataWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(syncAudioDataWaiters);
        Response response = new Response(statusCode);
        return response;
    }

    /**
     * 停止同步标记文件数据
     */
    public Response stopMarkedSync() {
        statusCode = 408;

        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Case 40 wakes this call after it has delivered the buffered marked data as notification
        // 677.
        CountDownLatchUtil.getInstance().myWait(markedDataWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(markedDataWaiters);
        Response response = new Response(statusCode);
        return response;
    }

    /**
     * 删除录音文件
     */
    public Response deleteAudioRecordFile(RequestDeleteAudioRecordFileInfo deleteAudioRecordFileInfo) {
        // An id that fails the digit-string check returns 410 without sending or waiting.
        if (!isValidSessionId(deleteAudioRecordFileInfo.getSessionId())) {
            return new Response(410);
        }
        statusCode = 408;

        deleteAudioResult = new ResultDeleteAudioRecordFileInfo();
        // Nine bytes: header with command 0x1f (31), the session id's low 32 bits little-endian,
        // then a 2-byte file type. Case 31 fills deleteAudioResult and signals.
        byte[] data = new byte[9];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x1f;
        data[2] = 0;

        long session_id = Long.parseLong(deleteAudioRecordFileInfo.getSessionId());

        data[3] = (byte) ((session_id >> 0) & 0xff);
        data[4] = (byte) (((session_id >> 8) & 0xff));
        data[5] = (byte) (((session_id >> 16) & 0xff));
        data[6] = (byte) (((session_id >> 24) & 0xff));

        data[7] = (byte) ((deleteAudioRecordFileInfo.getFileType() >> 0) & 0xff);
        data[8] = (byte) (((deleteAudioRecordFileInfo.getFileType() >> 8) & 0xff));
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(deleteAudioWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(deleteAudioWaiters);
        Response response = new Response(statusCode, deleteAudioResult);
        return response;
    }

    /**
     * 删除标记文件
     */
    public Response deleteMarkedFile(RequestDeleteMarkedFileInfo deleteMarkedFileInfo) {
        if (!isValidSessionId(deleteMarkedFileInfo.getSessionId())) {
            return new Response(410);
        }
        statusCode = 408;

        deleteMarkedResult = new ResultDeleteMarkedFileInfo();
        // Header carries command 0x29 (41) and the session id follows little-endian. Case 41
        // parses the reply and signals deleteMarkedWaiters.
        byte[] data = new byte[9];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x29; // 指令码为41
        data[2] = 0;

        long session_id = Long.parseLong(deleteMarkedFileInfo.getSessionId());

        data[3] = (byte) ((session_id >> 0) & 0xff);
        data[4] = (byte) (((session_id >> 8) & 0xff));
        data[5] = (byte) (((session_id >> 16) & 0xff));
        data[6] = (byte) (((session_id >> 24) & 0xff));

        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(deleteMarkedWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(deleteMarkedWaiters);
        Response response = new Response(statusCode, deleteMarkedResult);
        return response;
    }

    /**
     * 设备握手连接
     *
     * @param requestHandshakeInfo 握手请求信息
     */
    public Response handshake(RequestHandshakeInfo requestHandshakeInfo) {
        statusCode = 408;

        // 22 bytes: fixed header, the low bytes of version and app-verify at 4 and 5, and a
        // 16-byte token field at 6..21. The token field stays zero-filled when the token is null
        // or empty.
        byte[] data = new byte[22];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x01;
        data[2] = (byte) 0x00;
        data[3] = 0x02;
        data[4] = (byte) requestHandshakeInfo.getVersion();
        data[5] = (byte) requestHandshakeInfo.getApp_verify();
        String token = requestHandshakeInfo.getToken();
        if (!TextUtils.isEmpty(token)) {
            // getBytes uses the platform default charset. Bytes past 16 are cut off, and a shorter
            // token leaves trailing zeros: a 10-byte token fills 6..15 and leaves 16..21 at 0.
            byte[] token_des = token.getBytes();
            System.arraycopy(token_des, 0, data, 6, Math.min(token_des.length, 16));
        }

        SubPackageUtil.getInstance().enqueueSingle(data);
        // Case 1 wakes this call. It builds a new handshakeResult from one of two reply layouts,
        // chosen by reply length.
        CountDownLatchUtil.getInstance().myWait(handshakeWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(handshakeWaiters);
        Response response = new Response(statusCode, handshakeResult);
        return response;
    }

    /**
     * 查询标记文件列表
     */
    public Response queryMarkedFiles(RequestMarkedFileInfo requestMarkedFileInfo) {
        statusCode = 408;

        markedFileResult = new ResultMarkedFileInfo();
        // Same layout as queryAudioRecordFile but with command 36. Its paged reply carries 8-byte
        // entries instead of 10-byte ones.
        byte[] data = new byte[12];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x24; // 指令码为36
        data[2] = 0;
        data[3] = (byte) ((requestMarkedFileInfo.getUid() >> 0) & 0xff);
        data[4] = (byte) (((requestMarkedFileInfo.getUid() >> 8) & 0xff));
        data[5] = (byte) (((requestMarkedFileInfo.getUid() >> 16) & 0xff));
        data[6] = (byte) (((requestMarkedFileInfo.getUid() >> 24) & 0xff));
        data[7] = (byte) (((requestMarkedFileInfo.getStart_session() >> 0) & 0xff));
        data[8] = (byte) (((requestMarkedFileInfo.getStart_session() >> 8) & 0xff));
        data[9] = (byte) (((requestMarkedFileInfo.getStart_session() >> 16) & 0xff));
        data[10] = (byte) (((requestMarkedFileInfo.getStart_session() >> 24) & 0xff));
        data[11] = (byte) requestMarkedFileInfo.getOnly_one();

        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(markedListWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(markedListWaiters);
        Response response = new Response(statusCode, markedFileResult);
        return response;
    }

    /**
     * 同步标记文件
     */
    public Response syncMarkedFile(RequestSyncMarkedFileInfo requestSyncMarkedFileInfo) {
        //初始化标记文件同步状态
        syncMarkedFileStatus = new SyncMarkedFileStatus();
        // syncMarkedFileStatus is already renewed at this point, so a rejected request still
        // discards the previous status.
        if (!isValidSessionId(requestSyncMarkedFileInfo.getSessionId())) {
            return new Response(410);
        }
        if (requestSyncMarkedFileInfo.getStart() >= requestSyncMarkedFileInfo.getEnd()) {
            return new Response(410);
        }
        statusCode = 408;
        // Writes the same realSync flag that audio sync uses. Case 40 does not read it.
        realSync = requestSyncMarkedFileInfo.getRealSync();

        // Same 17-byte layout as syncAudioRecordFile with command 38. The file-type bytes are sent
        // as zero.
        byte[] data = new byte[17];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x26; // 指令码为38
        data[2] = 0;

        long session_id = Long.parseLong(requestSyncMarkedFileInfo.getSessionId());
        data[3] = (byte) ((session_id >> 0) & 0xff);
        data[4] = (byte) (((session_id >> 8) & 0xff));
        data[5] = (byte) (((session_id >> 16) & 0xff));
        data[6] = (byte) (((session_id >> 24) & 0xff));

        data[7] = (byte) ((requestSyncMarkedFileInfo.getStart() >> 0) & 0xff);
        data[8] = (byte) (((requestSyncMarkedFileInfo.getStart() >> 8) & 0xff));
        data[9] = (byte) (((requestSyncMarkedFileInfo.getStart() >> 16) & 0xff));
        data[10] = (byte) (((requestSyncMarkedFileInfo.getStart() >> 24) & 0xff));

        data[11] = (byte) ((requestSyncMarkedFileInfo.getEnd() >> 0) & 0xff);
        data[12] = (byte) (((requestSyncMarkedFileInfo.getEnd() >> 8) & 0xff));
        data[13] = (byte) (((requestSyncMarkedFileInfo.getEnd() >> 16) & 0xff));
        data[14] = (byte) (((requestSyncMarkedFileInfo.getEnd() >> 24) & 0xff));

        data[15] = (byte) 0x00;
        data[16] = (byte) 0x00;
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Case 38 wakes this call after setting markedSyncSessionId and clearing syncMarkedData.
        CountDownLatchUtil.getInstance().myWait(syncMarkedWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(syncMarkedWaiters);
        Response response = new Response(statusCode, syncMarkedFileStatus);
        return response;
    }

    /**
     * Returns 100000 without waiting for any reply.
     */
    public Response reset() {
        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        return new Response(100000);
    }

    /**
     * 校验会话ID是否为纯数字
     */
    public final boolean isValidSessionId(String sessionId) {
        // This check is needed because "[0-9]*" also matches the empty string. With it, "0042"
        // passes, while "-1", " 12" and "12a" fail.
        if (TextUtils.isEmpty(sessionId)) {
            return false;
        }
        // The pattern is compiled again on every call. matches() requires the whole string to be
        // digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(sessionId).matches();
    }

    /**
     * 同步标记数据包过程中处理
     */
    public void onMarkedDataReceived(byte[] data) {
        // Packet layout: byte 0 is not read, bytes 1..4 hold the session id and 5..8 the start
        // position as little-endian, byte 9 holds an index added to the start, and the payload
        // begins at byte 10. Packets shorter than this 10-byte header are ignored.
        if (data == null || data.length < 10) {
            return;
        }
        long session_id = ((long) (data[1] & 0xff) | ((long) (data[2] & 0xff) << 8) | ((long) (data[3] & 0xff) << 16) | ((long) (data[4] & 0xff) << 24));
        long startPosition = ((long) (data[5] & 0xff) | ((long) (data[6] & 0xff) << 8) | ((long) (data[7] & 0xff) << 16) | ((long) (data[8] & 0xff) << 24));
        int index = (data[9] & 0xff);
        // Packets for any session other than the one recorded by case 38 are dropped.
        if (markedSyncSessionId == session_id) {
            // A start of 0xFFFFFFFF ends the stream. It is only logged: nothing is appended or
            // notified here, and the buffer is delivered by case 40.
            if (startPosition == 0xFFFFFFFFL) { // 标记文件同步完成
                LogUtils.d("标记文件同步完成： " + startPosition);
                LogUtils.d("--mSyncMarkedData = " + syncMarkedData.length);
                return;
            }
            // For example, start 2048 and index 5 give position 2053. That position is reported
            // with this chunk and kept for the final notification.
            syncStartPosition = startPosition + index;
            byte[] markedData = new byte[data.length - 10];
            System.arraycopy(data, 10, markedData, 0, markedData.length);
            // Each payload is appended to the running buffer and is also sent on its own as
            // notification 678.
            syncMarkedData = ByteDataUtil.getInstance().copyTwoArrays(syncMarkedData, markedData);
            // 回调同步数据
            UteListenerManager.getInstance().onNotify(new Notify(678,
                    new SyncAudioDataInfo(syncStartPosition, markedData)));
        }
    }

    /**
     * 同步音频数据包过程中处理
     */
    public void onAudioDataReceived(byte[] data) {
        if (data == null || data.length < 10) {
            return;
        }
        // Same 10-byte header as onMarkedDataReceived: session id at 1..4, start at 5..8, index at
        // 9, payload from 10.
        long session_id = ((long) (data[1] & 0xff) | ((long) (data[2] & 0xff) << 8) | ((long) (data[3] & 0xff) << 16) | ((long) (data[4] & 0xff) << 24));
        long startPosition = ((long) (data[5] & 0xff) | ((long) (data[6] & 0xff) << 8) | ((long) (data[7] & 0xff) << 16) | ((long) (data[8] & 0xff) << 24));
        int index = (data[9] & 0xff);
        // Only the session recorded by the case 28 reply is accepted.
        if (audioSyncSessionId == session_id) {
            // The end marker is only logged. The buffered bytes are handed over when case 29 or
            // case 30 arrives.
            if (startPosition == 0xFFFFFFFFL) { // 音频文件同步完成
                LogUtils.d("" + startPosition);
                LogUtils.d("--mSyncAudioData = " + syncAudioData.length);
                return;
            }
            syncStartPosition = startPosition + index;
            byte[] audioData = new byte[data.length - 10];
            System.arraycopy(data, 10, audioData, 0, audioData.length);
            // Each chunk is appended and also notified alone as 674. Case 29 or case 30 later
            // sends the whole concatenation.
            syncAudioData = ByteDataUtil.getInstance().copyTwoArrays(syncAudioData, audioData);
            // 回调同步数据
            UteListenerManager.getInstance().onNotify(new Notify(674,
                    new SyncAudioDataInfo(syncStartPosition, audioData)));
        }
    }

    /**
     * 停止录音
     */
    public Response getAudioStopInfo() {
        statusCode = 408;

        audioStopInfo = new AudioRecordStopInfo();
        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Case 23 wakes this call only when the reported work mode is not 1. Mode 1 there raises
        // notification 916 and leaves this call waiting.
        CountDownLatchUtil.getInstance().myWait(audioStopWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(audioStopWaiters);
        Response response = new Response(statusCode, audioStopInfo);
        return response;
    }

    /**
     * 查询录音信息
     */
    public Response getAudioRecordInfo() {
        statusCode = 408;

        audioRecordInfo = new AudioRecordInfo();
        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Case 24 signals this list after replacing audioRecordInfo.
        CountDownLatchUtil.getInstance().myWait(audioInfoWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(audioInfoWaiters);
        Response response = new Response(statusCode, audioRecordInfo);
        return response;
    }

    public Response ping() {
        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        return new Response(100000);
    }

    /**
     * 根据会话ID查询录音信息
     */
    public Response queryAudioRecordInfo(String sessionId) {
        if (!isValidSessionId(sessionId)) {
            return new Response(410);
        }
        statusCode = 408;

        audioRecordInfo = new AudioRecordInfo();
        // Seven bytes: header with command 0x15 (21) and the session id's low 32 bits
        // little-endian. Case 21 parses the reply and signals, then falls through cases 20 and 22.
        // The same reply therefore also raises notification 917 and signals
        // audioInfoBySessionWaiters.
        byte[] data = new byte[7];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x15;
        data[2] = 0;
        long sessionIdLong = Long.parseLong(sessionId);
        data[3] = (byte) ((sessionIdLong >> 0) & 0xff);
        data[4] = (byte) (((sessionIdLong >> 8) & 0xff));
        data[5] = (byte) (((sessionIdLong >> 16) & 0xff));
        data[6] = (byte) (((sessionIdLong >> 24) & 0xff));
        SubPackageUtil.getInstance().enqueueSingle(data);
        CountDownLatchUtil.getInstance().myWait(audioInfoByIdWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(audioInfoByIdWaiters);
        Response response = new Response(statusCode, audioRecordInfo);
        return response;
    }

    /**
     * 根据会话ID停止录音
     */
    public Response stopAudioRecord(String sessionId) {
        if (!isValidSessionId(sessionId)) {
            return new Response(410);
        }
        statusCode = 408;

        audioRecordInfo = new AudioRecordInfo();
        long sessionIdLong = Long.parseLong(sessionId);
        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Case 22 wakes this call. A case 21 or case 20 reply also reaches case 22 by falling
        // through.
        CountDownLatchUtil.getInstance().myWait(audioInfoBySessionWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(audioInfoBySessionWaiters);
        Response response = new Response(statusCode, audioRecordInfo);
        return response;
    }

    /**
     * 查询存储信息
     *
     * @return 存储信息
     */
    public Response getStorageInfo() {
        statusCode = 408;

        storageInfo = new DeviceStorageInfo();
        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Case 6 replaces storageInfo with the parsed totals and signals this list.
        CountDownLatchUtil.getInstance().myWait(storageWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(storageWaiters);
        Response response = new Response(statusCode, storageInfo);
        return response;
    }

    /**
     * 获取设备序列号
     *
     * @return 设备序列号信息
     */
    public Response getDeviceSsn() {
        statusCode = 408;

        deviceSsnInfo = new NoteDeviceSsnInfo();
        byte[] data = new byte[0];
        SubPackageUtil.getInstance().enqueueSingle(data);
        // Case 2 fills the object created here and then signals. It skips replies shorter than 64
        // bytes, which leaves statusCode at 408.
        CountDownLatchUtil.getInstance().myWait(deviceSsnWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(deviceSsnWaiters);
        Response response = new Response(statusCode, deviceSsnInfo);
        return response;
    }

    /**
     * 处理蓝牙返回的录音模块相关指令响应
     *
     * @param data 蓝牙返回的数据
     */
    public void handleResponse(byte[] data) {
        // The command is bytes 1 and 2 as a little-endian 16-bit value, so 0x1a, 0x00 gives 26;
        // byte 0 is not read. Each case checks the length it needs and, when the reply is shorter,
        // breaks out without changing state or signalling.
        if (data == null || data.length < 3) {
            return;
        }
        int command = ((data[1] & 0xff) | ((data[2] & 0xff) << 8));
        switch (command) {
            case 23:
                if (data.length < 8) {
                    break;
                }
                // Byte 7 is the work mode. A value of 1 raises notification 916 and signals
                // nothing; any other value is parsed as stop info and wakes getAudioStopInfo.
                int workMode = (data[7] & 0xff);
                if (workMode == 1) {
                    if (data.length < 12) {
                        break;
                    }
                    long sessionId = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));

                    long sessionTime = ((long) (data[8] & 0xff) | ((long) (data[9] & 0xff) << 8) | ((long) (data[10] & 0xff) << 16) | ((long) (data[11] & 0xff) << 24));
                    // The last field is -1 because this reply carries no such byte.
                    AudioRecordInfo info = new AudioRecordInfo(String.valueOf(sessionId), workMode, sessionTime, -1);
                    UteListenerManager.getInstance().onNotify(new Notify(916, info));
                } else {
                    if (data.length < 13) {
                        break;
                    }
                    long session_id = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                    // Stop type at byte 8 and a 4-byte little-endian value at 9..12, so this
                    // branch needs 13 bytes.
                    int stopType = (data[8] & 0xff);
                    long timeOrSize = ((long) (data[9] & 0xff) | ((long) (data[10] & 0xff) << 8) | ((long) (data[11] & 0xff) << 16) | ((long) (data[12] & 0xff) << 24));
                    audioStopInfo = new AudioRecordStopInfo(String.valueOf(session_id), workMode, stopType, timeOrSize);
                    statusCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(audioStopWaiters);
                }
                break;
            case 24:
                if (data.length < 13) {
                    break;
                }
                long sessionId = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                // Reuses the workMode variable declared under case 23, because the switch body
                // without braces is one scope.
                workMode = (data[7] & 0xff);
                long timestamp = ((long) (data[8] & 0xff) | ((long) (data[9] & 0xff) << 8) | ((long) (data[10] & 0xff) << 16) | ((long) (data[11] & 0xff) << 24));
                int onlyOne = (data[12] & 0xff);
                audioRecordInfo = new AudioRecordInfo(String.valueOf(sessionId), workMode, timestamp, onlyOne);
                statusCode = 100000;
                // Wakes getAudioRecordInfo.
                CountDownLatchUtil.getInstance().mySignal(audioInfoWaiters);
                break;
            // Braces keep these variables local to this case. There is no break at its end, so
            // execution continues into case 20 and then case 22.
            case 21: {
                if (data.length < 13) {
                    break;
                }
                // 根据会话ID查询录音信息响应
                long querySessionId = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                int queryWorkMode = (data[7] & 0xff);
                long queryTime = ((long) (data[8] & 0xff) | ((long) (data[9] & 0xff) << 8) | ((long) (data[10] & 0xff) << 16) | ((long) (data[11] & 0xff) << 24));
                int queryCanStop = (data[12] & 0xff);
                audioRecordInfo = new AudioRecordInfo(String.valueOf(querySessionId), queryWorkMode, queryTime, queryCanStop);
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(audioInfoByIdWaiters);
            }
            // 继续执行下一个分支
            case 20: {
                // Reached directly for status reports or by falling through from case 21. A short
                // reply breaks out of the whole switch here, which also skips case 22.
                if (data.length < 13) {
                    break;
                }
                // 录音状态上报
                long statusSessionId = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                int statusWorkMode = (data[7] & 0xff);
                long statusTime = ((long) (data[8] & 0xff) | ((long) (data[9] & 0xff) << 8) | ((long) (data[10] & 0xff) << 16) | ((long) (data[11] & 0xff) << 24));
                // Status reports carry no fourth field, so -1 fills it before notification 917.
                AudioRecordInfo statusInfo = new AudioRecordInfo(String.valueOf(statusSessionId), statusWorkMode, statusTime, -1);
                UteListenerManager.getInstance().onNotify(new Notify(917, statusInfo));
            }
            // 继续执行下一个分支
            case 22:
                // Reached directly, or by falling through from case 21 or case 20, so a single
                // reply can wake more than one waiter.
                if (data.length < 13) {
                    break;
                }
                long session_id = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                workMode = (data[7] & 0xff);
                long time = ((long) (data[8] & 0xff) | ((long) (data[9] & 0xff) << 8) | ((long) (data[10] & 0xff) << 16) | ((long) (data[11] & 0xff) << 24));
                int canStop = (data[12] & 0xff);
                audioRecordInfo = new AudioRecordInfo(String.valueOf(session_id), workMode, time, canStop);
                statusCode = 100000;
                // Wakes stopAudioRecord.
                CountDownLatchUtil.getInstance().mySignal(audioInfoBySessionWaiters);
                break;
            case 26:
                if (data.length < 9) {
                    break;
                }
                // Reply header: uid at 3..6 and total count at 7..8. A count of 0 wakes the query
                // at once, leaving the renewed result empty.
                long uid = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                int count = ((data[7] & 0xff) | ((data[8] & 0xff) << 8));
                if (count <= 0) {
                    statusCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(audioFileListWaiters);
                } else {
                    if (data.length < 11) {
                        break;
                    }
                    // Packet index sits at 9..10. Index 0 starts a fresh list and records uid and
                    // count; later packets append to the list.
                    int index = ((data[9] & 0xff) | ((data[10] & 0xff) << 8));
                    if (index == 0) {
                        audioFileResult.setUid(uid);
                        audioFileResult.setCount(count);
                        audioRecordFiles = new ArrayList<>();
                    }
                    // Entries are 10 bytes each from offset 11: session id (4), size (4), type
                    // (2). The loop bound drops a partial trailing entry, so a 36-byte packet
                    // yields entries at 11 and 21 and ignores bytes 31..35.
                    for (int i = 11; i + 10 <= data.length; i += 10) {
                        long sessionId1 = ((long) (data[i] & 0xff) | ((long) (data[i + 1] & 0xff) << 8) | ((long) (data[i + 2] & 0xff) << 16) | ((long) (data[i + 3] & 0xff) << 24));
                        long length = ((long) (data[i + 4] & 0xff) | ((long) (data[i + 5] & 0xff) << 8) | ((long) (data[i + 6] & 0xff) << 16) | ((long) (data[i + 7] & 0xff) << 24));
                        int type = ((data[i + 8] & 0xff) | ((data[i + 9] & 0xff) << 8));
                        AudioRecordFile audioRecordFile = new AudioRecordFile();
                        audioRecordFile.setSessionId(String.valueOf(sessionId1));
                        audioRecordFile.setFileSize(length);
                        audioRecordFile.setFileType(type);
                        audioRecordFiles.add(audioRecordFile);
                    }
                    // Signals only when the collected total equals the announced count. With count
                    // 5 sent as 3 and then 2 entries, the caller wakes after the second packet; a
                    // missing or extra entry keeps it waiting.
                    if (count == audioRecordFiles.size()) {
                        audioFileResult.setAudioRecordFiles(audioRecordFiles);
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(audioFileListWaiters);
                    }
                }
                break;
            case 28:
                if (data.length < 8) {
                    break;
                }
                // Clears the audio buffer and sets the session filter before signalling, so the
                // data packets that follow are accepted.
                syncAudioData = new byte[0];
                audioSyncSessionId = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                syncAudioFileStatus.setSessionId(String.valueOf(audioSyncSessionId));
                syncAudioFileStatus.setFileStatus(data[7] & 0xff);
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(syncAudioWaiters);
                break;
            case 29:
                // Delivers the whole buffered audio as 669 or 670 depending on realSync, then
                // clears the buffer. No waiter is signalled.
                LogUtils.d("isRealSync = " + realSync + ",mStartSyncPosition = " + syncStartPosition + "，mSyncAudioData.length = " + syncAudioData.length);
                if (realSync) {
                    UteListenerManager.getInstance().onNotify(new Notify(669,
                            new SyncAudioDataInfo(syncStartPosition, syncAudioData)));
                } else {
                    UteListenerManager.getInstance().onNotify(new Notify(670,
                            new SyncAudioDataInfo(syncStartPosition, syncAudioData)));
                }
                syncAudioData = new byte[0];
                break;
            case 30:
                // Signals stopAudioSync before delivering the buffer as notification 671, then
                // clears the buffer.
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(syncAudioDataWaiters);
                LogUtils.d("mStartSyncPosition = " + syncStartPosition + "，mSyncAudioData.length = " + syncAudioData.length);
                UteListenerManager.getInstance().onNotify(new Notify(671,
                        new SyncAudioDataInfo(syncStartPosition, syncAudioData)));
                syncAudioData = new byte[0];
                break;
            case 31:
                if (data.length < 8) {
                    break;
                }
                // Session id at 3..6 and a result byte at 7 fill deleteAudioResult before
                // deleteAudioRecordFile wakes.
                long sessionID = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                int result = (data[7] & 0xff);
                deleteAudioResult.setSessionId(String.valueOf(sessionID));
                deleteAudioResult.setResult(result);
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(deleteAudioWaiters);
                break;
            case 1: // 握手指令
                // A new object is built for every handshake reply. Replies of 64 bytes or more use
                // the first layout: a 56-byte serial from byte 3, a one-character version flag at
                // 59, a 3-byte little-endian version at 60..62 and a bound flag at 63. For
                // example, version bytes 0x03, 0x02, 0x01 give 0x010203.
                handshakeResult = new ResultHandshakeInfo();

                if (data.length >= 64) {
                    handshakeResult.setAppVerify(0);
                    byte[] sn = new byte[56];
                    System.arraycopy(data, 3, sn, 0, sn.length);
                    String noteSsn = GBUtils.getInstance().asciiByteToString(sn);
                    handshakeResult.setSsn(noteSsn);

                    byte[] mFwVersionFlag1 = new byte[1];
                    System.arraycopy(data, 59, mFwVersionFlag1, 0, mFwVersionFlag1.length);
                    handshakeResult.setFwVersionFlag(String.valueOf((char) mFwVersionFlag1[0]));

                    byte[] mFwVersionValue = new byte[3];
                    System.arraycopy(data, 60, mFwVersionValue, 0, mFwVersionValue.length);
                    long obd = (mFwVersionValue[2] & 0xff) << 16 | ((mFwVersionValue[1] & 0xff) << 8) | ((mFwVersionValue[0] & 0xff));
                    handshakeResult.setFwVersionValue(obd);

                    handshakeResult.setBound(data[63] == 1);
                } else {
                    // Shorter replies need at least 10 bytes and set appVerify to 1. A reply under
                    // 10 bytes leaves the fresh empty handshakeResult in place but signals
                    // nothing.
                    if (data.length < 10) {
                        break;
                    }
                    handshakeResult.setAppVerify(1);
                    handshakeResult.setRefuseCause(data[3] & 0xff);
                    int bleVersion = ((data[4] & 0xff) | ((data[5] & 0xff) << 8)); // 蓝牙版本号
                    handshakeResult.setBleVersion(bleVersion);
                    handshakeResult.setTimeZone(data[6] & 0xff);
                    handshakeResult.setMicMode(data[7] & 0xff);
                    handshakeResult.setMicGain(data[8] & 0xff);
                    handshakeResult.setAdcGain(data[9] & 0xff);
                }
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(handshakeWaiters);
                break;
            // Same serial, flag, version and bound layout as the long handshake reply. The version
            // is assembled in the same little-endian order.
            case 2: {
                if (data.length < 64) {
                    break;
                }
                // 设备序列号查询响应
                byte[] ssn = new byte[56];
                System.arraycopy(data, 3, ssn, 0, ssn.length);
                String deviceSsn = GBUtils.getInstance().asciiByteToString(ssn);
                byte versionFlag = data[59];
                byte[] versionValue = new byte[3];
                System.arraycopy(data, 60, versionValue, 0, versionValue.length);
                long version = ((long) (versionValue[0] & 0xff) | ((long) (versionValue[1] & 0xff) << 8) | ((long) (versionValue[2] & 0xff) << 16));
                deviceSsnInfo.setBound(data[63] == 1);
                deviceSsnInfo.setSsn(deviceSsn);
                deviceSsnInfo.setVersionFlag(String.valueOf((char) versionFlag));
                deviceSsnInfo.setVersion(version);
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(deviceSsnWaiters);
                break;
            }
            case 6: {
                // Needs 16 bytes: three 4-byte little-endian values at 3, 7 and 11, then a state
                // byte at 15.
                if (data.length < 16) {
                    break;
                }
                // 存储信息查询响应
                long totalSpace = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                long usedSpace = ((long) (data[7] & 0xff) | ((long) (data[8] & 0xff) << 8) | ((long) (data[9] & 0xff) << 16) | ((long) (data[10] & 0xff) << 24));
                long freeSpace = ((long) (data[11] & 0xff) | ((long) (data[12] & 0xff) << 8) | ((long) (data[13] & 0xff) << 16) | ((long) (data[14] & 0xff) << 24));
                int storageState = (data[15] & 0xff);
                storageInfo = new DeviceStorageInfo(totalSpace, usedSpace, freeSpace, storageState);
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(storageWaiters);
                break;
            }
            // Same paging as case 26 but with 8-byte entries holding session id and size, and no
            // type.
            case 36:
                if (data.length < 9) {
                    break;
                }
                // 标记文件列表查询响应
                long uid_session = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                int count_session = ((data[7] & 0xff) | ((data[8] & 0xff) << 8));
                if (count_session <= 0) {
                    statusCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(markedListWaiters);
                } else {
                    if (data.length < 11) {
                        break;
                    }
                    int index_session = ((data[9] & 0xff) | ((data[10] & 0xff) << 8));
                    if (index_session == 0) {
                        markedFileResult.setUid(uid_session);
                        markedFileResult.setCount(count_session);
                        markedFiles = new ArrayList<>();
                    }
                    for (int i = 11; i + 8 <= data.length; i += 8) {
                        long markedSessionId = ((long) (data[i] & 0xff) | ((long) (data[i + 1] & 0xff) << 8) | ((long) (data[i + 2] & 0xff) << 16) | ((long) (data[i + 3] & 0xff) << 24));
                        long fileSize = ((long) (data[i + 4] & 0xff) | ((long) (data[i + 5] & 0xff) << 8) | ((long) (data[i + 6] & 0xff) << 16) | ((long) (data[i + 7] & 0xff) << 24));

                        MarkedFile markedFile = new MarkedFile();
                        markedFile.setSessionId(String.valueOf(markedSessionId));
                        markedFile.setFileSize(fileSize);
                        markedFiles.add(markedFile);
                    }
                    if (count_session == markedFiles.size()) {
                        markedFileResult.setMarkedFiles(markedFiles);
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(markedListWaiters);
                    }
                }
                break;
            // Records the session filter used by onMarkedDataReceived and clears syncMarkedData
            // before waking syncMarkedFile.
            case 38:
                if (data.length < 8) {
                    break;
                }
                // 标记文件同步响应
                markedSyncSessionId = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                syncMarkedFileStatus.setSessionId(String.valueOf(markedSyncSessionId));
                syncMarkedFileStatus.setFileStatus(data[7] & 0xff);
                syncMarkedData = new byte[0];
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(syncMarkedWaiters);
                break;
            case 40:
                // 标记文件同步完成
                LogUtils.d("mStartSyncPosition = " + syncStartPosition + "，mSyncMarkedData.length = " + syncMarkedData.length);
                // No length check is made because no reply bytes are read. The buffer goes out as
                // 677 and is cleared, then stopMarkedSync is woken.
                UteListenerManager.getInstance().onNotify(new Notify(677,
                        new SyncAudioDataInfo(syncStartPosition, syncMarkedData)));
                syncMarkedData = new byte[0];
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(markedDataWaiters);
                break;
            case 41:
                if (data.length < 8) {
                    break;
                }
                // 删除标记文件响应
                long deleteSessionId = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                // The result byte at 7 and the session id at 3..6 fill deleteMarkedResult before
                // deleteMarkedFile wakes.
                int deleteResult = (data[7] & 0xff);
                deleteMarkedResult.setSessionId(String.valueOf(deleteSessionId));
                deleteMarkedResult.setResult(deleteResult);
                statusCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(deleteMarkedWaiters);
                break;
            // Unsolicited event with no waiter. A session id at 3..6, a 4-byte value at 7..10 and
            // a 2-byte mark index at 11..12 are forwarded as notification 679.
            case 13:
                if (data.length < 13) {
                    break;
                }
                // 标记文件标记事件上报指令
                long eventSessionId = ((long) (data[3] & 0xff) | ((long) (data[4] & 0xff) << 8) | ((long) (data[5] & 0xff) << 16) | ((long) (data[6] & 0xff) << 24));
                long eventUUTC = ((long) (data[7] & 0xff) | ((long) (data[8] & 0xff) << 8) | ((long) (data[9] & 0xff) << 16) | ((long) (data[10] & 0xff) << 24));
                long eventMarkIndex = ((long) (data[11] & 0xff) | ((long) (data[12] & 0xff) << 8));
                LogUtils.d("sessionIdL = " + eventSessionId + " timeOffset = " + eventUUTC + " markIndex = " + eventMarkIndex);
                ReportMarkedEvent reportMarkedEvent = new ReportMarkedEvent(String.valueOf(eventSessionId), eventUUTC, eventMarkIndex);
                UteListenerManager.getInstance().onNotify(new Notify(679, reportMarkedEvent));
                break;
        }
    }

}
