/*
 * Moves files between the phone and a connected watch over BLE or SPP. For outgoing files it
 * announces the file count and total size, then sends each file's path, then splits its bytes into
 * numbered fragments and streams them while device replies pause, resume, rewind or end the
 * stream. onReceivePacket decodes each reply by the two-byte type at offsets 2–3, stores results
 * in shared fields and signals the matching latch list, so a blocked request method can return
 * resultCode with its result. The same dispatcher rebuilds multi-packet payloads (directory
 * listings, file contents, deletion notices) and passes them to listeners as Notify objects.
 * Progress and end states reach the caller through the stored TransferCallback, and all state
 * lives in one singleton's public fields.
 */
package app.device;

import android.text.TextUtils;

import app.ble.BleClient;
import command.CommandQueue;
import json.JsonConverter;
import transport.TransportManager;
import app.util.SubPackageUtil;

import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.file.DiskUsageInfo;
import com.yc.nadalsdk.bean.file.FileInfoBase;
import com.yc.nadalsdk.bean.file.FileInfoBean;
import com.yc.nadalsdk.bean.file.FileInfoRequest;
import com.yc.nadalsdk.bean.file.MusicFileContentBean;
import com.yc.nadalsdk.bean.file.MusicPlaylistBean;
import com.yc.nadalsdk.bean.file.MusicPlaylistDeleteBean;
import com.yc.nadalsdk.bean.file.SyncFileRequest;
import com.yc.nadalsdk.ble.open.UteBleClient;
import com.yc.nadalsdk.listener.FileService;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;
import com.yc.nadalsdk.utils.open.SPUtil;
import com.yc.nadalsdk.watchface.open.WatchFaceUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileTransferManager {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    public static volatile FileTransferManager instance;
    /**
     * Header size of a BLE fragment: four fixed bytes, a length byte and a four-byte big-endian
     * index. Per-fragment payload is MTU minus this, and the same value is used in the multi-file
     * fragment estimate and in the bytesSent window, so changing it moves all three.
     */
    public static int FRAGMENT_HEADER_SIZE = 9;
    public final int initialCode = 505;
    /**
     * Reset to 408 before each request and overwritten with 100000 by the reply branch in
     * onReceivePacket. If no reply has set it by the time the caller reads it, the Response
     * carries 408.
     */
    public int resultCode = 408;//底层回调结果
    /**
     * Packets of the file now being sent, rebuilt as a new list by splitIntoFragments or
     * splitIntoSppFragments. Because it is replaced, sendRunnable locks whichever list is current
     * on each pass.
     */
    public LinkedList<byte[]> fragments = new LinkedList<>();
    /**
     * Index of the next fragment to send, which is also the count sent so far for this file. It
     * drives progress and is folded into fragmentOffset when the next file is split.
     */
    public int fragmentIndex = 0;
    /**
     * Payload bytes sent since the last pause. BLE pauses at 4096 and SPP at 65536, and every
     * resume path sets it back to zero.
     */
    public int bytesSent = 0;
    public boolean transferring = false;
    public boolean paused = false;
    public long startTime = 0;
    /**
     * Each latch list is handed to CountDownLatchUtil. A request method waits on it and one reply
     * type in onReceivePacket signals it; checkLatch belongs to sendPathRequest and reply 0xAB04.
     */
    public final List checkLatch = new ArrayList<>();
    /**
     * Set by reply 0xAB04 when byte 5 is zero, and cleared by sendPathRequest before it asks.
     */
    public boolean transferSuccess = false;
    public final List cancelLatch = new ArrayList<>();
    public final List remoteFileLatch = new ArrayList<>();
    public final List transferLatch = new ArrayList<>();
    public final List diskUsageLatch = new ArrayList<>();
    public final List directoryLatch = new ArrayList<>();
    public List directoryFiles = new ArrayList<>();
    /**
     * Payloads of 0xAA02 packets (from offset 7) joined in arrival order. directoryRawData keeps
     * the whole packets so their CRC32 can be checked against the device's value.
     */
    public byte[] directoryData = new byte[]{};
    public byte[] directoryRawData = new byte[]{};
    /**
     * Payload of 0xAC02 packets (from offset 9) joined until the end marker arrives.
     */
    public byte[] fileData = new byte[]{};
    public final List fileInfoLatch = new ArrayList<>();
    public final List sendLatch = new ArrayList<>();
    /**
     * Files not yet announced to the device. The first is taken on reply 0xAB01, later ones on
     * 0xAC01 or 0xAC03 status 1. It holds the caller's own list, so these removals shrink that
     * list.
     */
    public List pendingRequests = new ArrayList<>();
    /**
     * True when more than one file is queued. Progress is then measured across all files with
     * fragmentOffset and totalFragments.
     */
    public boolean multiFile = false;
    /**
     * Estimated fragment count for all files together, at least 1. It is built with integer
     * division, so the real count can exceed it; dispatchTransferEvent clamps for this.
     */
    public int totalFragments = 1;
    /**
     * Fragments already sent for earlier files of a multi-file batch.
     */
    public int fragmentOffset = 0;
    /**
     * Payload of 0xAC01 packets seen by onDeleteDataReceived (from offset 5), joined until the
     * 0xFD marker arrives.
     */
    public byte[] deleteData = new byte[]{};
    public final List fragmentLatch = new ArrayList<>();
    /**
     * Only the SPP status 0x05 branch adds to this, and startSppTransfer resets it; it is used
     * only in the speed log.
     */
    public long elapsedTime = 0;//暂停时长总和
    public long lastSendTime = 0;//最近传输的时间
    public int currentFileIndex = 0;//当前文件编号
    /**
     * Set by 0xAC01 status 2 or 3 and cleared only in sendFileList. While set, reply branches stop
     * sending further paths or fragments.
     */
    public boolean aborted = false;//阻止状态继续发送
    public int fileType;//(1-音乐文件,2-音乐列表)
    public int breakpointIndex = 0;//断点位置
    public FileService.TransferCallback callback;
    /**
     * Refreshed from SPUtil in sendNextChunk and sendFileList, and used as the BLE fragment size.
     */
    public int phoneMtu = 0;//手机协商的mtu
    /**
     * Whole content of the file being sent, loaded in sendFileRequestData. sendNextChunk splits
     * it, and the success log in onEndCommandResult reads its length.
     */
    public byte[] fileContent = null;//要发送的文件内容
    /**
     * Set by requestRemoteFileInfo and used as the name for a music file or playlist read back
     * from the device. An empty value is replaced by the current millisecond time.
     */
    public String fileName;
    public FileInfoBean remoteFileInfo;
    public FileInfoBean fileInfo;
    /**
     * Set by requestStatus. Reply 0xAB07 acts only when it is 1.
     */
    public int operationType;
    public DiskUsageInfo diskUsageInfo;
    public int fileProgress = 0;
    /**
     * Both last values start at -1, so the first progress event always reaches the callback, even
     * at 0%.
     */
    public int lastFileProgress = -1;
    public int totalProgress = 0;
    public int lastTotalProgress = -1;
    /**
     * Chooses the transport for the current batch: true streams through TransportManager on the
     * executor, false writes fragments one at a time through BleClient.
     */
    public boolean sppMode = false;//是否是spp模式还是Ble方式
    /**
     * Pause-window timer, started when a send window fills (argument 4 for BLE, 5 for SPP) and
     * stopped when the device sends status 0x05.
     */
    public final SubPackageUtil controller = SubPackageUtil.getInstance();

    /**
     * SPP sender, run on the TransportManager executor by submitTaskSend. It loops while
     * transferring is set, paused is clear and the thread isn't interrupted, sending fragments
     * back to back without waiting for any reply.
     */
    public final Runnable sendRunnable = () -> {
        try {
            while (transferring
                    && !Thread.currentThread().isInterrupted()
                    && !paused
            ) {
                byte[] packet;
                // Reading and advancing the index happen together under the list's monitor, so
                // each fragment is taken once per pass.
                synchronized (fragments) {
                    // Past the last fragment, the loop sends the end command after the one-second
                    // delay on this executor thread, then stops.
                    if (fragmentIndex >= fragments.size()) {
                        LogUtils.e("数据发送完了，准备发送结束命令");
                        sendEndAfterDelay();
                        break;
                    }
                    packet = fragments.get(fragmentIndex);
                    LogUtils.e("mCurrentIndex = " + fragmentIndex);
                    fragmentIndex++;
                }
                if (packet != null) {
                    boolean sent = TransportManager.getInstance().sendBytes(packet);
                    // A failed send steps the index back so the next resume starts again with the
                    // same fragment. The loop then ends and the finally block marks the transfer
                    // paused.
                    if (!sent) {
                        if (fragmentIndex > 0) {
                            fragmentIndex--;
                        }
                        break;
                    }
                    // Subtracts the 18-byte SPP header, so the window counts payload only; a full
                    // 666-byte packet adds 648.
                    bytesSent += (packet.length - 18);
                    int mTransferFileTotalFragments = fragments.size();
                    // With several files the first two progress arguments are (offset + index)
                    // over totalFragments, the others index over this file's size. For example
                    // offset 100, index 50, total 300 and size 200 give 50% and 25%.
                    if (multiFile) {
                        reportProgress(2, currentFileIndex, fragmentOffset + fragmentIndex, totalFragments, fragmentIndex,mTransferFileTotalFragments);
                    } else {
                        reportProgress(2, currentFileIndex, fragmentIndex, mTransferFileTotalFragments, fragmentIndex, mTransferFileTotalFragments);
                    }
                }
                // Window of 4096 × 16 = 65536 bytes. With full 648-byte payloads, 101 fragments
                // give 65448 and the 102nd crosses, so the loop pauses there. lastSendTime lets
                // the 0x05 handler measure the pause.
                if (bytesSent >= 4096 * 16) {
                    LogUtils.e("");
                    lastSendTime = System.currentTimeMillis();//记录最近的发送时间
                    controller.startPauseTimer(5);
                    paused = true;
                }
            }
        } finally {
            // Runs however the loop ended (end of list, failed send, transferring cleared), so a
            // later run must come through a path that clears paused, such as resumeSending,
            // resumeFromIndex or a fresh split.
            paused = true;
            LogUtils.d(Thread.currentThread().getId() + "");
        }
    };

    public static FileTransferManager getInstance() {
        if (instance == null) {
            synchronized (FileTransferManager.class) {
                if (instance == null) {
                    instance = new FileTransferManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads two length-prefixed UTF-8 strings: a length byte, then that many name bytes, then a
     * second length byte and its bytes. A zero length gives an empty string, and isFolder is 1
     * exactly when the first string is non-empty. For example 03 61 62 63 00 gives "abc", "", 1.
     * The array must hold every byte the length fields claim. The result goes to listeners as
     * Notify 650.
     */
    public final void handleDeleteData(byte[] mDeleteData) {
        int count = 0;
        String checkFileName = "";
        int checkFileNameLength = mDeleteData[count] & 0xff;
        count++;
        if (checkFileNameLength > 0) {
            byte[] checkFileNameData = new byte[checkFileNameLength];
            System.arraycopy(mDeleteData, count, checkFileNameData, 0, checkFileNameData.length);
            checkFileName = new String(checkFileNameData, StandardCharsets.UTF_8);
            count = count + checkFileNameData.length;
        }

        checkFileNameLength = mDeleteData[count] & 0xff;
        count++;
        String oldName = "";
        if (checkFileNameLength > 0) {
            byte[] oldNameData = new byte[checkFileNameLength];
            System.arraycopy(mDeleteData, count, oldNameData, 0, oldNameData.length);
            oldName = new String(oldNameData, StandardCharsets.UTF_8);
        }

        int isFolder = !TextUtils.isEmpty(checkFileName) ? 1 : 0;
        MusicPlaylistDeleteBean deleteBean = new MusicPlaylistDeleteBean(isFolder, checkFileName, oldName);
        LogUtils.i("doDeleteData MusicPlaylistDeleteBean =" + new JsonConverter().toJson(deleteBean));
        Notify notify = new Notify(650, deleteBean);
        UteListenerManager.getInstance().onNotify(notify);
    }

    public void onEndCommandResult(byte[] value, int length) {
        if (length == 0) {
            // Only handles a zero length. The status is bytes 4–5 read as a big-endian 16-bit
            // value.
            int code = (value[4] << 8) & 0xff00 | (value[5] & 0x00ff);
            if (code == 0x4FF) {//文件接收成功
                long time1 = System.currentTimeMillis() - startTime;
                int timeSec = (int) (time1 / 1000);
                int size = fileContent.length;
                int sizeKb = size / 1024;
                // Integer division makes the speed kilobytes per whole second. Runs under one
                // second skip the log, so timeSec is never zero in the divide.
                if (timeSec>0){
                    int speed = sizeKb / timeSec;
                    LogUtils.i("结束命令的回调,time = " + timeSec + "秒,dataSize =" + sizeKb + "kb,speed =" + speed + "" + elapsedTime + "");
                }
            } else {
                // Any other status sends the next BLE fragment, so each end-command reply moves
                // the stream forward by one.
                continueIfReady();
            }
        }
    }

    /**
     * Returns an empty array for a null or empty file, or when the read throws. The IOException is
     * printed, not rethrown.
     */
    public final byte[] readFileBytes(File sendFile) {
        byte[] data = {};
        if (sendFile != null && sendFile.length() > 0) {
            try {
                data = WatchFaceUtil.getInstance().readBinToByte(sendFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public final void startTransfer() {
        // The BleClient flag is raised even when the start below is refused.
        BleClient.getInstance().setFileTransferring(true);
        // Starts only once per split and only with fragments present. Just one fragment goes out
        // here; the rest go out one per call to continueIfReady, continueSending,
        // resumeFromFragment or resumeTransfer.
        if (!transferring && !fragments.isEmpty()) {
            startTime = System.currentTimeMillis();
            transferring = true;
            sendCurrentFragment();
        } else {
            LogUtils.e("" + transferring + ",mFragments.size() = " + fragments.size());
        }
    }

    /**
     * 获取目录列表
     *
     * @param filePath 文件夹信息
     */
    public Response listDirectory(String filePath) {
        // Clears the previous result first, because reply 0xAA02 adds to these fields instead of
        // replacing them.
        resultCode = 408;
        directoryFiles = new ArrayList<>();
        directoryData = new byte[]{};
        byte[] path = GBUtils.getInstance().strToUtf8Byte(filePath);
        byte[] buf = {};
        byte[] tmp1 = ByteDataUtil.getInstance().copyTwoArrays(buf, path);
        CommandQueue.getInstance().enqueueSingle(tmp1);
        // Blocks until the 0xAA02 end marker signals directoryLatch, then drops that latch from
        // CountDownLatchUtil.
        CountDownLatchUtil.getInstance().myWait(directoryLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(directoryLatch);
        // The list stays empty when no data arrived or the CRC32 check failed, even though the
        // code is 100000 in both cases.
        return new Response<>(resultCode, directoryFiles);
    }

    /**
     * SPP resume after a window pause. Clears the pause and the byte window, then restarts the
     * executor loop at the current index.
     */
    public synchronized void resumeSending() {
        paused = false;
        bytesSent = 0;
        sendFromFragment(fragmentIndex);
    }

    /**
     * Type 0 reaches onCompleted in dispatchTransferEvent.
     */
    public final void dispatchStatus(int type) {
        dispatchTransferEvent(type, 0, 0, 0, 0, 0, 0, null);
    }

    /**
     * Type 1 reaches onFail with the given code and throwable.
     */
    public final void dispatchFailure(int type, int code, Throwable throwable) {
        dispatchTransferEvent(type, 0, 0, 0, 0, 0, code, throwable);
    }

    /**
     * 接收指令包并解析
     */
    public void onReceivePacket(byte[] packet) {
        // Message type is bytes 2–3, big-endian. Masking keeps the sign of byte 2 from spreading
        // into the high bits.
        int dataType = ((packet[2] << 8) & 0xFF00) | (packet[3] & 0x00FF);
        switch (dataType) {
            // Bytes 5–12 and 13–20 are two 8-byte big-endian sizes. diskUsageInfo must already
            // exist, which requestDiskUsage ensures.
            case 0xAA01: {//获取磁盘可用空间、磁盘总大小
                long freeSpace = 0;//设备磁盘可用空间
                for (int i = 5; i < 13; i++) {
                    // Each step shifts the total one byte left and ORs in the next unsigned byte;
                    // ending in 01 00 after zeros gives 256.
                    freeSpace = freeSpace << 8;
                    freeSpace = freeSpace | (packet[i] & 0xFF);
                }

                long totalSize = 0;//设备磁盘总大小
                for (int i = 13; i < 21; i++) {
                    totalSize = totalSize << 8;
                    totalSize = totalSize | (packet[i] & 0xFF);
                }
                diskUsageInfo.setFreeSpace(freeSpace);
                diskUsageInfo.setTotalSize(totalSize);
                resultCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(diskUsageLatch);
                break;
            }
            case 0xAA02: {//获取指定目录下的所有文件
                int listStatus = packet[4] & 0xFF;
                int fragmentTootalLength = ((packet[5] << 8) & 0xFF00) | (packet[6] & 0xFF);
                // Status 0x06 with 0xFDFD in bytes 5–6 marks the end of a listing. The device's
                // CRC32 in bytes 7–10 is compared with a CRC32 over all raw packets received,
                // headers included, and only a match fills directoryFiles.
                if (listStatus == 0x06 && fragmentTootalLength == 0xFDFD) {
                    if (directoryData != null && directoryData.length > 0) {
                        LogUtils.i("mDirectoryFileInfoListData =" + GBUtils.getInstance().bytes2HexString(directoryData));
                        long crc32Data = WatchFaceUtil.getInstance().calculateCrc32(directoryRawData);
                        long crc32 = 0;//文件设备收到数据计算得到的crc32码
                        for (int i = 7; i < 11; i++) {
                            crc32 = crc32 << 8;
                            crc32 = crc32 | (packet[i] & 0xFF);
                        }
                        LogUtils.i("" + crc32Data + "" + crc32);
                        if (crc32Data == crc32) {
                            directoryFiles = parseFileInfoList(directoryData);
                        }
                    }
                    resultCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(directoryLatch);
                    break;
                }

                // Every other 0xAA02 packet is a piece of the listing: sequence 0 starts both
                // buffers again and later pieces are appended. The packet must be at least 7 bytes
                // long.
                byte[] dirInfoData = new byte[packet.length - 7];
                System.arraycopy(packet, 7, dirInfoData, 0, dirInfoData.length);
                if (fragmentTootalLength == 0x00) {//第一包
                    directoryData = dirInfoData;
                    directoryRawData = packet;
                } else {
                    directoryData = ByteDataUtil.getInstance().copyTwoArrays(directoryData, dirInfoData);
                    directoryRawData = ByteDataUtil.getInstance().copyTwoArrays(directoryRawData, packet);
                }
                break;
            }
            case 0xAA03: {//获取指定路径的文件信息
                int resultFileInfo = packet[5] & 0xFF;
                // fileInfo must come from requestFileInfo. Size (bytes 6–9) and CRC32 (bytes
                // 10–13) are read only when byte 5 is 0.
                fileInfo.setState(resultFileInfo);
                if (resultFileInfo == 0) {
                    // Masking with 0xFFL keeps the 32-bit size unsigned in a long; bytes FF FF FF
                    // FF give 4294967295, not -1.
                    long fileSize = ((packet[6] & 0xFFL) << 24)
                            | ((packet[7] & 0xFFL) << 16)
                            | ((packet[8] & 0xFFL) << 8)
                            | (packet[9] & 0xFFL);
                    fileInfo.setFileSize(fileSize);

                    long crc32 = ((packet[10] & 0xFFL) << 24)
                            | ((packet[11] & 0xFFL) << 16)
                            | ((packet[12] & 0xFFL) << 8)
                            | (packet[13] & 0xFFL);
                    fileInfo.setCrc32(crc32);
                }
                resultCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(fileInfoLatch);
                break;
            }
            case 0xAB01: {//设备收到发送文件请求指令的回调
                resultCode = 100000;
                // The announce reply wakes sendFileList first. Sending the first pending file's
                // path then goes on from this receive thread unless the batch was aborted.
                CountDownLatchUtil.getInstance().mySignal(transferLatch);
                if (!pendingRequests.isEmpty()) {
                    if (aborted) {
                        LogUtils.i("已收到校验失败或者接收数据超时，不再发送数据");
                        return;
                    }
                    SyncFileRequest currentInfo = (SyncFileRequest) pendingRequests.remove(0);
                    LogUtils.i("currentInfo1 = " + new JsonConverter().toJson(currentInfo) + "" + Thread.currentThread().getId());
                    sendFileRequestData(currentInfo);
                } else {
                    LogUtils.i("mTransferFileRequests 列表是空的");
                }
                break;
            }
            case 0xAB02: {
                resultCode = 100000;
                // Reply to a path request. Result 0 waits 50 ms, then splits fileContent and
                // starts streaming it. Codes 1, 2, 3 and 13 go to onFail with the same code; other
                // values only signal the latch.
                CountDownLatchUtil.getInstance().mySignal(sendLatch);
                int transferResult = packet[5] & 0xff;
                LogUtils.i("" + Thread.currentThread().getId());
                if (transferResult == 0x00) {
                    if (aborted) {
                        LogUtils.i("已收到校验失败或者接收数据超时，不再发送数据");
                        return;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt during the 50 ms wait is rethrown unchecked and ends this
                        // packet's handling.
                        throw new RuntimeException(e);
                    }
                    sendNextChunk();
                } else if (transferResult == 0x01) {
                    dispatchFailure(1, 1, new Throwable(""));
                } else if (transferResult == 0x02) {//文件系统错误
                    dispatchFailure(1, 2, new Throwable("文件系统错误"));
                } else if (transferResult == 0x03) {
                    dispatchFailure(1, 3, new Throwable(""));
                } else if (transferResult == 0x0D) {
                    dispatchFailure(1, 13, new Throwable(""));
                }
                break;
            }
            case 0xAB04: {//校验文件
                resultCode = 100000;
                int fileExist = packet[5] & 0xff;
                // Byte 5 equal to zero is what sendPathRequest returns as true.
                transferSuccess = (fileExist == 0x00);
                CountDownLatchUtil.getInstance().mySignal(checkLatch);
                break;
            }
            case 0xAB05: {//获取设备文件信息
                // Same layout as 0xAA03 but filled into remoteFileInfo, which
                // requestRemoteFileInfo creates before asking.
                int state = packet[5]&0xFF;
                remoteFileInfo.setState(state);
                if (state==0){
                    long fileSize = ((packet[6]&0xFFL)<<24)
                            |((packet[7]&0xFFL)<<16)
                            |((packet[8]&0xFFL)<<8)
                            |(packet[9]&0xFFL);

                    long crc32 = ((packet[10]&0xFFL)<<24)
                            | ((packet[11]&0xFFL)<<16)
                            | ((packet[12]&0xFFL)<<8)
                            | (packet[13]&0xFFL);

                    remoteFileInfo.setFileSize(fileSize);
                    remoteFileInfo.setCrc32(crc32);
                }
                resultCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(remoteFileLatch);
                break;
            }
            case 0xAB06:
                resultCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(cancelLatch);
                // Signals cancelLatch and then reports type 0, which reaches onCompleted.
                dispatchStatus(0);
                break;
            case 0xAB07:
                resultCode = 100000;
                // Only a pending requestStatus call with mode 1 is woken here. It also stops the
                // stream and fails the transfer with code 14.
                if (operationType == 1) {
                    CountDownLatchUtil.getInstance().mySignal(fragmentLatch);
                    transferring = false;
                    dispatchFailure(1, 14, new Throwable(""));
                }
                break;
            case 0xAC01: {//数据传输时暂停/终止命令
                // BLE stream control. Status 1 means the current file is done, 2 and 3 set aborted
                // and fail, 4 rewinds to a breakpoint, and 5 continues after a window pause.
                if (aborted) {
                    LogUtils.i("已收到校验失败或者接收数据超时，不再发送数据");
                    return;
                }
                int status = packet[5] & 0xFF;
                if (status == 0x01) {
                    pauseTransfer();
                    // The next queued file's path goes out with currentFileIndex increased, so
                    // progress names the right file. When none remain, an empty command is queued.
                    if (!pendingRequests.isEmpty()) {
                        SyncFileRequest currentInfo = (SyncFileRequest) pendingRequests.remove(0);
                        currentFileIndex++;
                        LogUtils.i("currentInfo2 = " + new JsonConverter().toJson(currentInfo) + "，mCurrentFileIndex = " + currentFileIndex);
                        sendFileRequestData(currentInfo);
                    } else {
                        sendEmptyAck();
                    }
                } else if (status == 0x02) {
                    aborted = true;
                    dispatchFailure(1, status, new Throwable("0x02 表示取消发送"));
                } else if (status == 0x03) {//失败，不能再发送数据了
                    aborted = true;
                    BleClient.getInstance().setFileTransferring(false);
                    pauseTransfer();
                    dispatchFailure(1, status, new Throwable(""));
                } else if (status == 0x04) {//从断点的位置开始发送数据
                    // The breakpoint is bytes 6–9 read as a big-endian int; shorter packets are
                    // ignored. resumeFromFragment ignores an index outside the current list.
                    if (packet.length >= 10) {
                        breakpointIndex = ((packet[6] & 0xFF) << 24)
                                | ((packet[7] & 0xFF) << 16)
                                | ((packet[8] & 0xFF) << 8)
                                | (packet[9] & 0xFF);
                        LogUtils.i("0x04 发送数据不连续，后面跟两个字节为断点序号 NOsectionOnline =" + (breakpointIndex + 1));
                        resumeFromFragment(breakpointIndex);
                    }
                } else if (status == 0x05) {
                    controller.stopPauseTimer();
                    LogUtils.i("0x05 表示继续发送数据");
                    continueSending();
                }
                break;
            }
            case 0xAC02: {//接收设备文件内容
                // Device-to-phone file content. Bytes 5–8 hold an unsigned sequence number, and
                // 0xFFFFFFFD marks the last packet.
                long num = ((packet[5] & 0xFFL) << 24)
                        | ((packet[6] & 0xFFL) << 16)
                        | ((packet[7] & 0xFFL) << 8)
                        | (packet[8] & 0xFFL);
                if (num == 0xFFFFFFFDL) {//最后一包
                    LogUtils.i("mFilePathToReadData.length =" + fileData.length);
                    // fileType comes from requestRemoteFileInfo: 1 saves a music file, 2 parses a
                    // playlist, and any other value keeps the bytes without saving.
                    if (fileType == 1) {
                        saveMusicFile(fileData);
                    } else if (fileType == 2) {
                        savePlaylist(fileData);
                    }
                    break;
                }
                // The payload starts at offset 9. Sequence 0 starts the buffer again and any other
                // number appends.
                byte[] readData = new byte[packet.length - 9];
                System.arraycopy(packet, 9, readData, 0, readData.length);
                if (num == 0x00) {//第一包
                    fileData = readData;
                    LogUtils.i("mFilePathToReadData =" + GBUtils.getInstance().bytes2HexString(fileData));
                } else {
                    fileData = ByteDataUtil.getInstance().copyTwoArrays(fileData, readData);
                }
                break;
            }
            case 0xAC03: {//spp方式数据传输时暂停/终止命令
                // SPP counterpart of 0xAC01. It neither checks nor sets aborted, and status 4 sets
                // paused before handing the index to resumeFromIndex, which clears it again and
                // restarts the executor loop.
                int status = packet[5] & 0xFF;
                if (status == 0x01) {
                    pauseTransfer();
                    if (!pendingRequests.isEmpty()) {
                        SyncFileRequest currentInfo = (SyncFileRequest) pendingRequests.remove(0);
                        currentFileIndex++;
                        LogUtils.i("currentInfo2 = " + new JsonConverter().toJson(currentInfo) + "，mCurrentFileIndex = " + currentFileIndex);
                        sendFileRequestData(currentInfo);
                    } else {
                        sendEmptyAck();
                    }
                } else if (status == 0x02) {
                    dispatchFailure(1, status, new Throwable("0x02 表示取消发送"));
                    pauseTransfer();
                } else if (status == 0x03) {
                    dispatchFailure(1, status, new Throwable(""));
                    pauseTransfer();
                } else if (status == 0x04) {//从断点的位置开始发送数据
                    if (packet.length >= 10) {
                        breakpointIndex = ((packet[6] & 0xFF) << 24)
                                | ((packet[7] & 0xFF) << 16)
                                | ((packet[8] & 0xFF) << 8)
                                | (packet[9] & 0xFF);
                        LogUtils.i("0x04 发送数据不连续，后面跟两个字节为断点序号 NOsectionOnline =" + breakpointIndex);
                        paused = true;
                        resumeFromIndex(breakpointIndex);
                    }
                } else if (status == 0x05) {
                    controller.stopPauseTimer();
                    LogUtils.i("0x05 表示继续发送数据");
                    // Adds the time since the window paused to the pause total before resuming, so
                    // the speed log can account for it.
                    elapsedTime += System.currentTimeMillis() - lastSendTime;
                    resumeSending();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * SPP start. Unlike startTransfer it does not raise the BleClient flag, and it clears the
     * pause total used in the speed log.
     */
    public final void startSppTransfer() {
        if (!transferring && !fragments.isEmpty()) {
            startTime = System.currentTimeMillis();
            transferring = true;
            elapsedTime = 0;
            sendFromFragment(fragmentIndex);
        } else {
            LogUtils.e("" + transferring + ",mFragments.size() = " + fragments.size());
        }
    }

    public Response sendPathRequestWrapper(String path) {
        return sendPathRequest(path);
    }

    /**
     * Asks for one file's info at parentPath + separator + name, then waits for reply 0xAA03 to
     * fill fileInfo.
     */
    public Response requestFileInfo(String parentPath, FileInfoRequest data) {
        resultCode = 408;
        fileInfo = new FileInfoBean();
        fileInfo.setType(1);
        fileInfo.setName(data.getFileName());
        String filePath = parentPath + File.separator + data.getFileName();
        byte[] path = GBUtils.getInstance().strToUtf8Byte(filePath);
        byte[] buf = {};
        byte[] tmp1 = ByteDataUtil.getInstance().copyTwoArrays(buf, path);
        CommandQueue.getInstance().enqueueSingle(tmp1);
        CountDownLatchUtil.getInstance().myWait(fileInfoLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(fileInfoLatch);
        return new Response<>(resultCode, fileInfo);
    }

    /**
     * Maps type 1 and 2 to device-side folders. Any index of 3 or more falls back to entry 0.
     */
    public String getLocalFilePath(int fileType) {
        String[] paths = {"", "D:/music", "A:/playlists"};
        String localFilePath = paths[0];
        if (fileType < paths.length) {
            localFilePath = paths[fileType];
        }
        LogUtils.e("getLocalFilePath path = " + localFilePath);
        return localFilePath;
    }
    /**
     * Each record is a length byte L, a type byte, a 4-byte big-endian size and L − 5 name bytes,
     * and the next record starts L + 1 bytes later. For example L = 8 holds a 3-byte name, and the
     * next record is 9 bytes on. Every record must have L ≥ 5 and fit in the array.
     */
    public final List parseFileInfoList(byte[] directoryFileInfoListData) {
        List fileInfoList = new ArrayList();
        int index = 0;
        while (index < directoryFileInfoListData.length) {
            // 解析每个文件项的长度
            int fileItemLength = directoryFileInfoListData[index] & 0xFF;

            // 解析文件类型
            int fileType = directoryFileInfoListData[index + 1] & 0xFF;
            long fileSize = ((directoryFileInfoListData[index + 2] & 0xFFL) << 24) |
                    ((directoryFileInfoListData[index + 3] & 0xFFL) << 16) |
                    ((directoryFileInfoListData[index + 4] & 0xFFL) << 8) |
                    (directoryFileInfoListData[index + 5] & 0xFFL);
            // 获取名称长度
            int nameLength = fileItemLength - 5;
            byte[] nameBox = new byte[nameLength];
            System.arraycopy(directoryFileInfoListData, index + 6, nameBox, 0, nameLength);
            String fileName = GBUtils.getInstance().utf8ByteToString(nameBox);
            // 创建 FileInfoBase 对象并添加到列表
            FileInfoBase fileInfo = new FileInfoBase(fileType, fileSize, fileName);
            fileInfoList.add(fileInfo);
            // 更新索引
            index += fileItemLength + 1; // 加 1 是因为文件项长度字段本身占 1 个字节
        }
        return fileInfoList;
    }
    /**
     * BLE resume after a window pause. Clears the pause and byte window, then sends exactly one
     * fragment.
     */
    public synchronized void continueSending() {
        paused = false;
        bytesSent = 0;
        sendCurrentFragment();
    }

    /**
     * Adds this file's sent count to fragmentOffset before resetting the index, so progress across
     * files keeps counting. The local fragmentIndex below numbers the new packets only. For
     * example MTU 185 gives 176-byte payloads, and a 400-byte file becomes 176, 176 and 48 bytes
     * with length bytes 180, 180 and 52.
     */
    public final void splitIntoFragments(byte[] data, int maxSize) {
        fragments = new LinkedList<>();
        if (multiFile) {
            fragmentOffset = fragmentOffset + fragmentIndex;
        }
        fragmentIndex = 0;
        bytesSent = 0;
        transferring = false;
        paused = false;
        int payloadSize = maxSize - FRAGMENT_HEADER_SIZE;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int fragmentIndex = 0;
        while (buffer.remaining() > 0) {
            int size = Math.min(buffer.remaining(), payloadSize);
            byte[] head = new byte[FRAGMENT_HEADER_SIZE + size];
            head[0] = 0x01;
            head[1] = (byte) 0xF9;
            head[2] = (byte) 0xAB;
            head[3] = (byte) 0x03;
            head[4] = (byte) (size + 4);
            head[5] = (byte) ((fragmentIndex >> 24) & 0xFF);
            head[6] = (byte) ((fragmentIndex >> 16) & 0xFF);
            head[7] = (byte) ((fragmentIndex >> 8) & 0xFF);
            head[8] = (byte) (fragmentIndex & 0xFF);
            buffer.get(head, FRAGMENT_HEADER_SIZE, size);
            fragments.add(head);

            fragmentIndex++;
        }
        LogUtils.e("mFragments.size() = " + fragments.size() + ",mTransferFileTotalFragments =" + totalFragments);
    }

    /**
     * diskUsageInfo is created before the command is queued because reply 0xAA01 writes into it.
     */
    public Response requestDiskUsage(String path) {
        resultCode = 408;
        diskUsageInfo = new DiskUsageInfo();
        byte[] pathBytes = GBUtils.getInstance().strToUtf8Byte(path);
        byte[] buf = {};
        byte[] tmp1 = ByteDataUtil.getInstance().copyTwoArrays(buf, pathBytes);
        CommandQueue.getInstance().enqueueSingle(tmp1);
        CountDownLatchUtil.getInstance().myWait(diskUsageLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(diskUsageLatch);
        return new Response<>(resultCode, diskUsageInfo);
    }

    /**
     * Does nothing once the stream is stopped. With the index equal to the list size,
     * sendCurrentFragment sends the end command.
     */
    public final synchronized void continueIfReady() {
        if (!transferring) {
            LogUtils.e("" + transferring + ",mFragments.size() = " + fragments.size());
            return;
        }
        if (fragmentIndex <= fragments.size()) {
            sendCurrentFragment();
        }
    }


    /**
     * BLE rewind to a device-reported breakpoint. An index outside the current list is ignored,
     * otherwise one fragment is sent from there.
     */
    public final synchronized void resumeFromFragment(int index) {
        LogUtils.e("" + index);
        if (index < 0 || index >= fragments.size()) {
            return;
        }
        fragmentIndex = index;
        bytesSent = 0;
        paused = false;
        sendCurrentFragment();
    }

    /**
     * Stops the stream before asking. fragmentLatch is signaled only by reply 0xAB07, and only
     * when mode is 1.
     */
    public Response requestStatus(int mode) {
        pauseTransfer();
        operationType = mode;
        resultCode = 408;
        byte[] buf = {};
        CommandQueue.getInstance().enqueueSingle(buf);
        CountDownLatchUtil.getInstance().myWait(fragmentLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(fragmentLatch);
        return new Response<>(resultCode);
    }

    /**
     * Only 0xAC01 packets are read. Byte 4 is the sequence: 0xFD ends the message and parses it, 0
     * starts a new buffer and any other value appends from offset 5.
     */
    public void onDeleteDataReceived(byte[] packet) {
        int dataType = ((packet[2] << 8) & 0xFF00) | (packet[3] & 0x00FF);
        if (dataType != 0xAC01) {
            return;
        }
        long num = packet[4] & 0xFFL;
        if (num == 0xFD) {
            LogUtils.i("mDeleteData.length =" + deleteData.length);
            handleDeleteData(deleteData);
            return;
        }
        byte[] deleteDataHex = new byte[packet.length - 5];
        System.arraycopy(packet, 5, deleteDataHex, 0, deleteDataHex.length);
        if (num == 0x00) {//第一包
            deleteData = deleteDataHex;
            LogUtils.i("mDeleteData =" + GBUtils.getInstance().bytes2HexString(deleteData));
        } else {
            deleteData = ByteDataUtil.getInstance().copyTwoArrays(deleteData, deleteDataHex);
        }
    }

    /**
     * Runs when the device accepts a file's path. The breakpoint is cleared and the MTU read
     * again, then the whole fileContent is split and the stream started for the chosen transport.
     */
    public final void sendNextChunk() {
        breakpointIndex = 0;
        int mtu = phoneMtu = SPUtil.getInstance().getPhoneMtu();
        if (sppMode) {
            splitIntoSppFragments(fileContent);
            startSppTransfer();
            return;
        }
        splitIntoFragments(fileContent, mtu);
        startTransfer();
    }

    /**
     * SPP packets carry up to 648 payload bytes after an 18-byte header: FC 00, the 4-byte index,
     * a 2-byte frame length (size + 10), then the BLE-style fixed four bytes, a 2-byte length
     * (size + 4) and the index again. A full packet is 666 bytes, with frame length 658 and data
     * length 652.
     */
    public final void splitIntoSppFragments(byte[] data) {
        fragments = new LinkedList<>();
        if (multiFile) {
            fragmentOffset = fragmentOffset + fragmentIndex;
        }
        fragmentIndex = 0;
        bytesSent = 0;
        transferring = false;
        paused = false;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int index = 0;
        while (buffer.remaining() > 0) {
            int size = Math.min(buffer.remaining(), 648);
            byte[] head = new byte[18 + size];
            head[0] = (byte) 0xFC;
            head[1] = 0x00;
            head[2] = (byte) ((index >> 24) & 0xFF);
            head[3] = (byte) ((index >> 16) & 0xFF);
            head[4] = (byte) ((index >> 8) & 0xFF);
            head[5] = (byte) (index & 0xFF);
            int frameLength = size + 10;
            head[6] = (byte) ((frameLength >> 8) & 0xFF);
            head[7] = (byte) (frameLength & 0xFF);
            head[8] = 0x01;
            head[9] = (byte) 0xF9;
            head[10] = (byte) 0xAB;
            head[11] = (byte) 0x03;
            int dataLength = size + 4;
            head[12] = (byte) ((dataLength >> 8) & 0xFF);
            head[13] = (byte) (dataLength & 0xFF);
            head[14] = head[2];
            head[15] = head[3];
            head[16] = head[4];
            head[17] = head[5];
            buffer.get(head, 18, size);
            fragments.add(head);

            index++;
        }
        LogUtils.e("spp mFragments.size() = " + fragments.size() + ",mTransferFileTotalFragments =" + totalFragments);
    }

    /**
     * Only clears transferring. The BLE path and the executor loop both check it before sending
     * again, and paused is left as it was.
     */
    public void pauseTransfer() {
        transferring = false;
    }

    /**
     * Refused after an abort, so device status 2 or 3 cannot be overridden here.
     */
    public void resumeTransfer() {
        if (!transferring && !fragments.isEmpty()) {
            if (aborted) {
                LogUtils.i("已收到校验失败或者接收数据超时，不再发送数据");
                return;
            }
            transferring = true;
            sendCurrentFragment();
        } else {
            LogUtils.e("" + transferring + ",mFragments.size() = " + fragments.size());
        }
    }

    /**
     * An empty BLE write serves as the end-of-file command.
     */
    public final boolean sendEndCommandResult() {
        return sendPacket(new byte[]{});
    }

    /**
     * SPP rewind. Clears the pause and byte window, then restarts the executor loop at the given
     * index; an index outside the list is ignored.
     */
    public final synchronized void resumeFromIndex(int index) {
        LogUtils.e("" + index);
        if (index < 0 || index >= fragments.size()) {
            return;
        }
        bytesSent = 0;
        paused = false;
        sendFromFragment(index);
    }

    /**
     * Returns BleClient's write result, which BLE callers use to decide whether to advance the
     * index.
     */
    public final boolean sendPacket(byte[] bytes) {
        boolean result = BleClient.getInstance().writeData(bytes);
        LogUtils.i("" + GBUtils.getInstance().bytes2HexString(bytes));
        return result;
    }

    /**
     * Writes the bytes under the app's external files folder and adds their CRC32. If writeFile
     * fails, the bean holds a null file. The result goes to listeners as Notify 648.
     */
    public final void saveMusicFile(byte[] musicBytes) {
        String dir = UteBleClient.getContext().getExternalFilesDir(null) + "/utesdk/music";
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + "";
        }
        File file = writeFile(musicBytes, dir, fileName);
        MusicFileContentBean musicFileContentBean = new MusicFileContentBean();
        musicFileContentBean.setFile(file);
        long crc32 = WatchFaceUtil.getInstance().calculateCrc32(musicBytes);
        musicFileContentBean.setCrc32(crc32);
        LogUtils.i("doReadMusicFileContent file =" + file + "" + crc32);
        Notify notify = new Notify(648, musicFileContentBean);
        UteListenerManager.getInstance().onNotify(notify);
    }

    /**
     * Waits one second on the calling thread before the end command; an interrupt only cuts the
     * wait short.
     */
    public final boolean sendEndAfterDelay() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignore) {
        }
        return sendEndCommandResult();
    }

    public final void submitSendTask() {
        TransportManager.getInstance().getExecutor().submit(sendRunnable);
    }

    /**
     * BLE sends one fragment per call. A failed write leaves the index in place, so the next call
     * retries the same fragment. After 4096 payload bytes it starts the pause timer; with 176-byte
     * payloads, 23 fragments give 4048 and the 24th crosses the limit. Progress is still reported
     * on that last send.
     */
    public final void sendCurrentFragment() {
        if (fragmentIndex >= fragments.size()) {
            sendEndCommandResult();
            return;
        }

        if (paused) {
            return;
        }

        byte[] packet = fragments.get(fragmentIndex);
        boolean sent = sendPacket(packet);
        if (!sent) {
            return;
        }

        fragmentIndex++;
        bytesSent += (packet.length - FRAGMENT_HEADER_SIZE);
        if (bytesSent >= 4096) {
            LogUtils.e("");
            controller.startPauseTimer(4);
            paused = true;
        }
        int mTransferFileTotalFragments = fragments.size();
        if (multiFile) {
            reportProgress(2, currentFileIndex, fragmentOffset + fragmentIndex, totalFragments, fragmentIndex,mTransferFileTotalFragments);
        } else {
            reportProgress(2, currentFileIndex, fragmentIndex, mTransferFileTotalFragments, fragmentIndex, mTransferFileTotalFragments);
        }
    }

    /**
     * At or past the end, the delayed end command runs on the caller's thread. While paused
     * nothing starts; otherwise the executor loop begins at index.
     */
    public final void sendFromFragment(int index) {
        if (index >= fragments.size()) {
            LogUtils.e("数据发送完了1，准备发送结束命令");
            sendEndAfterDelay();
            return;
        }

        if (paused) {
            LogUtils.e("");
            return;
        }

        this.fragmentIndex = index;
        submitSendTask();
    }

    /**
     * Reverses createPlaylistFile: skips the 2-byte count, then reads length-prefixed UTF-8 names
     * to the end of the array. The result goes to listeners as Notify 649.
     */
    public final void savePlaylist(byte[] playlistBytes) {
        List<String> songNameList = new ArrayList<>();
        int currentPosition = 2;
        while (currentPosition < playlistBytes.length) {
            int musicNameLength = playlistBytes[currentPosition] & 0xFF;
            currentPosition++;
            byte[] musicNameData = new byte[musicNameLength];
            System.arraycopy(playlistBytes, currentPosition, musicNameData, 0, musicNameLength);
            String musicName = new String(musicNameData, StandardCharsets.UTF_8);
            songNameList.add(musicName);
            currentPosition += musicNameLength;
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(System.currentTimeMillis());
        }
        MusicPlaylistBean musicPlaylistBean = new MusicPlaylistBean(fileName, songNameList);
        Notify notify = new Notify(649, musicPlaylistBean);
        UteListenerManager.getInstance().onNotify(notify);
    }

    /**
     * Records name and type so the later 0xAC02 content is saved the right way, then waits for
     * reply 0xAB05 about the file at the mapped device folder.
     */
    public Response requestRemoteFileInfo(int fileType, FileInfoRequest data) {
        this.fileName = data.getFileName();
        this.fileType = fileType;
        String filePath = getLocalFilePath(fileType);
        filePath = filePath + File.separator + data.getFileName();
        remoteFileInfo = new FileInfoBean();
        remoteFileInfo.setType(1);
        remoteFileInfo.setName(data.getFileName());
        resultCode = 408;
        byte[] path = GBUtils.getInstance().strToUtf8Byte(filePath);
        byte[] buf = {};
        byte[] tmp1 = ByteDataUtil.getInstance().copyTwoArrays(buf, path);
        CommandQueue.getInstance().enqueueSingle(tmp1);
        CountDownLatchUtil.getInstance().myWait(remoteFileLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(remoteFileLatch);
        return new Response<>(resultCode, remoteFileInfo);
    }

    /**
     * Queues an empty command after the last file without waiting for a reply.
     */
    public final void sendEmptyAck() {
        resultCode = 408;
        CommandQueue.getInstance().enqueueSingle(new byte[]{});
    }

    /**
     * Writes the song names to a local file and sends it through the BLE path as a single type-2
     * file.
     */
    public Response sendPlaylist(MusicPlaylistBean musicPlaylist, FileService.TransferCallback callback) {
        List<SyncFileRequest> mTransferFileRequest = new ArrayList<>();

        SyncFileRequest currentInfo = new SyncFileRequest();
        currentInfo.setFileType(2);
        currentInfo.setFileName(musicPlaylist.getPlaylistName());
        //这里是把List<String>转换为文件的
        File playlistFile = createPlaylistFile(musicPlaylist.getPlaylistName(), musicPlaylist.getMusicList());
        LogUtils.d("setMusicPlaylist file = " + playlistFile.getAbsoluteFile());
        currentInfo.setFile(playlistFile);
        mTransferFileRequest.add(currentInfo);
        return sendFiles(mTransferFileRequest, callback);
    }

    /**
     * Waits for reply 0xAB04 and returns whether its byte 5 was zero.
     */
    public final Response sendPathRequest(String path) {
        resultCode = 408;
        transferSuccess = false;
        byte[] pathBytes = GBUtils.getInstance().strToUtf8Byte(path);
        byte[] buf = {};
        byte[] tmp1 = ByteDataUtil.getInstance().copyTwoArrays(buf, pathBytes);
        CommandQueue.getInstance().enqueueSingle(tmp1);
        CountDownLatchUtil.getInstance().myWait(checkLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(checkLatch);
        return new Response<>(resultCode, transferSuccess);
    }

    public Response sendFileRequest(String filePath, FileInfoRequest data) {
        String mFilePath = filePath + File.separator + data.getFileName();
        return sendPathRequest(mFilePath);
    }

    public Response sendFiles(List<SyncFileRequest> mTransferFileRequests, FileService.TransferCallback callback) {
        return sendFileList(false, mTransferFileRequests, callback);
    }

    /**
     * An empty list returns 701 without sending anything. For several files the fragment estimate
     * is totalSize divided by payload size; for example 150000 bytes with MTU 185 gives 150000 /
     * 176 = 852, and over SPP 150000 / 648 = 231.
     */
    public Response sendFileList(boolean sppMode, List<SyncFileRequest> files, FileService.TransferCallback callback) {
        this.sppMode = sppMode;
        this.callback = callback;
        currentFileIndex = 0;
        resultCode = 408;
        if (files.isEmpty()) {
            return new Response<>(701);
        }
        this.pendingRequests = files;
        byte fileCount = (byte) files.size();
        long totalSize = 0;
        for (SyncFileRequest request : files) {
            totalSize += request.getFile().length();
        }

        fragmentIndex = 0;
        fragmentOffset = 0;
        if (pendingRequests.size() > 1) {
            multiFile = true;
            int mtu = sppMode ? (648) : (phoneMtu = SPUtil.getInstance().getPhoneMtu());
            totalFragments = (int) Math.max(1, totalSize / (sppMode ? mtu : (mtu - FRAGMENT_HEADER_SIZE)));
            LogUtils.i("mTransferFileTotalSize = " + totalFragments);
        } else {
            multiFile = false;
        }

        byte sizeB1 = (byte) ((totalSize >> 24) & 0xFF);
        byte sizeB2 = (byte) ((totalSize >> 16) & 0xFF);
        byte sizeB3 = (byte) ((totalSize >> 8) & 0xFF);
        byte sizeB4 = (byte) (totalSize & 0xFF);

        // Announce command: the fixed four bytes, length 5 (count plus 4 size bytes), the file
        // count and the 32-bit big-endian total size.
        byte[] tmp1 = new byte[]{0x01, (byte) 0xF9, (byte) 0xAB, 0x01, 0x05, fileCount, sizeB1, sizeB2, sizeB3, sizeB4};
        aborted = false;
        CommandQueue.getInstance().enqueueSingle(tmp1);
        // Returns once the device acknowledges the announcement. From then on, each path, fragment
        // and next file is driven by replies in onReceivePacket.
        CountDownLatchUtil.getInstance().myWait(transferLatch);
        CountDownLatchUtil.getInstance().removeCountDownLatch(transferLatch);
        return new Response<>(resultCode);
    }

    /**
     * Playlist format: a 2-byte big-endian name count, then for each name one length byte and its
     * UTF-8 bytes; a name that encodes to no bytes adds nothing to the body. An empty or null list
     * gives just two zero bytes.
     */
    public final File createPlaylistFile(String playlistName, List<String> songNameList) {
        byte[] data = new byte[2];
        if (songNameList == null || songNameList.isEmpty()) {
            data[0] = (0);
            data[1] = (0);
        } else {
            data[0] = (byte) ((songNameList.size() >> 8) & 0xFF);
            data[1] = (byte) (songNameList.size() & 0xFF);

            for (String musicName : songNameList) {
                byte[] nameBox = musicName.getBytes(StandardCharsets.UTF_8);
                if (nameBox != null && nameBox.length > 0) {
                    byte[] tmp2 = new byte[]{(byte) nameBox.length};
                    tmp2 = ByteDataUtil.getInstance().copyTwoArrays(tmp2, nameBox);
                    data = ByteDataUtil.getInstance().copyTwoArrays(data, tmp2);
                }
            }
        }
        String dir = UteBleClient.getContext().getExternalFilesDir(null) + "/utesdk/playlist";
        return writeFile(data, dir, playlistName);
    }

    /**
     * Creates the folder when needed, then rejects any name whose canonical path falls outside it,
     * such as "../x". On that or any write error the exception is printed and null is returned.
     */
    public final File writeFile(byte[] bytes, String fileDirectory, String fileName) {
        String realFileName = fileDirectory + File.separator + fileName;
        FileOutputStream fos = null;
        OutputStream outputStream = null;
        File file = null;
        try {
            File directory = new File(fileDirectory);
            if (!directory.exists() && !directory.isDirectory()) {
                directory.mkdirs();
            }
            File target = new File(realFileName);
            String basePath = directory.getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            file = target;
            fos = new FileOutputStream(file);
            outputStream = new BufferedOutputStream(fos);
            outputStream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Same lookup as getLocalFilePath over a table whose three entries are equal, so every index
     * below 3 gives the same result.
     */
    public String getDriveLetter(int fileType) {
        String[] paths = {"", "", ""};
        String localFilePath = paths[0];
        if (fileType < paths.length) {
            localFilePath = paths[fileType];
        }
        LogUtils.e("getDriveLetter path = " + localFilePath);
        return localFilePath;
    }

    public final void reportProgress(int type, int fileIndexForFrag, int sentFragForFile, int totalFragForFile, int sentFrag, int currentFileFrag) {
        dispatchTransferEvent(type, fileIndexForFrag, sentFragForFile, totalFragForFile, sentFrag, currentFileFrag, 0, null);
    }

    /**
     * Nothing happens without a callback. Types 0 and 1 also lower the BleClient flag before
     * calling onCompleted or onFail.
     */
    public final void dispatchTransferEvent(int type, int fileIndexForFrag, int sentFragForFile, int totalFragForFile, int sentFrag, int currentFileFrag, int errorCode, Throwable throwable) {
        FileService.TransferCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (type == 0x00) {//成功
            BleClient.getInstance().setFileTransferring(false);
            cb.onCompleted();
        } else if (type == 0x01) {
            BleClient.getInstance().setFileTransferring(false);
            cb.onFail(errorCode, throwable);
        } else if (type == 0x02) {//进度
            // Counts are clamped to their totals first, so an estimate below the real count stops
            // at 100. Integer percentages follow, for example 3 of 7 is 42. Both totals are at
            // least 1 from the shown callers.
            sentFragForFile = Math.min(sentFragForFile, totalFragForFile);
            sentFrag = Math.min(sentFrag, currentFileFrag);
            fileProgress = sentFragForFile * 100 / totalFragForFile;
            totalProgress = sentFrag * 100 / currentFileFrag;
            // The callback fires only when either percentage changes.
            if (lastFileProgress != fileProgress || lastTotalProgress != totalProgress) {
                cb.onProgress(fileIndexForFrag, totalProgress, fileProgress);
                lastFileProgress = fileProgress;
                lastTotalProgress = totalProgress;
            }
        }
    }

    public final void sendFileRequestData(SyncFileRequest dataRequest) {
        // The device path is the type's folder plus the name, or the request's absolute path plus
        // the name when one is given.
        String defaultPathPath = getLocalFilePath(dataRequest.getFileType()) + File.separator + dataRequest.getFileName();
        String realPath = dataRequest.getAbsolutePath();
        if (!TextUtils.isEmpty(realPath)) {
            defaultPathPath = realPath + File.separator + dataRequest.getFileName();
        }
        String filePath = defaultPathPath;

        File sendFile = dataRequest.getFile();
        byte[] fileNameData = GBUtils.getInstance().strToUtf8Byte(filePath);
        byte pathLength = (byte) (fileNameData.length + 8);

        long fileSize = sendFile.length();
        // The whole file is loaded now so sendNextChunk can split it once the device accepts this
        // path with reply 0xAB02.
        fileContent = readFileBytes(sendFile);
        long crc32 = WatchFaceUtil.getInstance().calculateCrc32(fileContent);

        byte[] buf = {};
        buf = ByteDataUtil.getInstance().copyTwoArrays(buf, fileNameData);
        CommandQueue.getInstance().enqueueSingle(buf);
    }
}
