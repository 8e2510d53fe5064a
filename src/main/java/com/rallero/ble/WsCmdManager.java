/*
 * Runs a command protocol with devices over a WebSocket server. Each request is built as a WsPdu
 * and either sent to one device or broadcast. Replies are picked out by FrameCollector objects
 * registered on the server, which match on command and on uid or session. Long work runs on a
 * cached thread pool, where each task blocks on nextResult, and results reach the caller's
 * Callback through a Handler on the main looper. Four FrameListeners are registered in the
 * constructor and removed by release; they log traffic and answer hello and heartbeat frames. Each
 * collector is added before its request goes out, so a reply that arrives right after sending can
 * still be matched.
 */
package com.rallero.ble;

import logging.Logger;

import android.os.Handler;
import android.os.Looper;

import com.rallero.ble.core.Utils;
import com.rallero.ble.core.frame.FrameCollector;
import com.rallero.ble.core.frame.FrameListener;
import com.rallero.ble.core.ws.WsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WsCmdManager {

    /**
     * Command codes carried in WsPdu.command. Some replies reuse a request's code: an OTA request
     * is answered first by CMD_OTA_START and finally by CMD_OTA_REQUEST with the same uid.
     */
    public static final int CMD_HANDSHAKE = 1;
    public static final int CMD_HELLO = 2;
    public static final int CMD_HEARTBEAT = 3;
    public static final int CMD_CLOSE_AP = 4;
    public static final int CMD_TIP = 5;

    public static final int CMD_SYNC_FILE_START = 12;
    public static final int CMD_SYNC_FILE_DATA = 13;
    public static final int CMD_SYNC_FILE_STOP = 15;
    public static final int CMD_GET_FILES = 11;
    public static final int CMD_OTA_START = 18;
    public static final int CMD_OTA_REQUEST = 16;

    private final WsServer mWsServer;
    private final ExecutorService mExecutor;
    /**
     * Posts each Runnable to the main looper, so every onSuccess, onError and onProgress runs on
     * the main thread rather than on a pool thread.
     */
    private final Executor mCallbackExecutor;

    /**
     * Permanent listeners, kept in fields so that release can remove exactly these instances.
     */
    private final FrameListener<WsServer.Frame> mLogListener;
    private final FrameListener<WsServer.Frame> mHelloListener;
    private final FrameListener<WsServer.Frame> mHeartListener;
    private final FrameListener<WsServer.Frame> mTipListener;

    /**
     * Handed out only through nextRequestId, so the read-and-increment stays under one lock.
     */
    private int mRequestId;
    /**
     * Volatile so that a cancelOta on one thread is seen by the sendOtaFile loop running on a pool
     * thread.
     */
    private volatile boolean mCanceled;

    /**
     * Reads the file in 4096-byte blocks and feeds each unsigned byte through tntCrcCalc, starting
     * from 0xFFFF. An empty file yields 0xFFFF. A file that cannot be opened throws inside the
     * try, so 0xFFFF is returned as well.
     */
    private static int calcFirmwareCRC(File firmwareFile) {
        int crc = 0xFFFF;
        try (FileInputStream fis = new FileInputStream(firmwareFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                for (int i = 0; i < bytesRead; i++) {
                    // Masking turns a signed byte into 0..255, so (byte) 0xF0 feeds 240 rather
                    // than -16.
                    int data = buffer[i] & 0xFF;
                    crc = tntCrcCalc(crc, data);
                }
            }
        } catch (IOException e) {
            // On an I/O error the CRC computed so far is returned
        }
        return crc & 0xffff;
    }

    /**
     * One table-free byte step of a 16-bit CRC. It swaps the two bytes of crc, xors the data into
     * the low byte, then folds the value with shift-and-xor steps. Each intermediate result is
     * masked back to 16 bits.
     */
    private static int tntCrcCalc(int crc, int data) {
        // Byte swap then xor: crc 0x1234 with data 0x01 gives 0x3412 ^ 0x01 = 0x3413.
        int s = ((crc << 8) & 0xff00 | (crc >> 8) & 0xff) ^ data;
        int temp = (((s & 0xff) >> 4) ^ s) & 0xffff;
        temp = (temp ^ (temp << 12)) & 0xffff;
        temp = (temp ^ ((temp & 0xff) << 5)) & 0xffff;
        return temp;
    }

    public WsCmdManager(WsServer wsServer) {
        mWsServer = wsServer;
        mExecutor = Executors.newCachedThreadPool();
        mCallbackExecutor = (new Handler(Looper.getMainLooper()))::post;

        // The predicate accepts every frame, so this listener sees all traffic.
        mLogListener = new FrameListener<>(frame -> true) {
            @Override
            public void onFrame(WsServer.Frame frame) {
                WsPdu wsPdu = WsPdu.parse(frame.getPayload());
                // Only PDUs without binary data are logged, which keeps OTA and audio chunks out
                // of the log.
                if (wsPdu.binData == null) {
                    Logger.debug(wsPdu.toString());
                }
            }
        };

        mHelloListener = new FrameListener<>(frame ->
                WsPdu.parseCommand(frame.getPayload()) == CMD_HELLO) {
            @Override
            public void onFrame(WsServer.Frame frame) {
                // Replies on a pool thread, because handshake blocks waiting for the device's
                // answer.
                handshake(frame.getRemoteIp());
            }
        };

        mHeartListener = new FrameListener<>(frame ->
                WsPdu.parseCommand(frame.getPayload()) == CMD_HEARTBEAT) {
            @Override
            public void onFrame(WsServer.Frame frame) {
                // Echoes a bare heartbeat back to the device that sent one.
                sendHeartResponse(frame.getRemoteIp());
            }
        };

        mTipListener = new FrameListener<>(frame ->
                WsPdu.parseCommand(frame.getPayload()) == CMD_TIP) {
            @Override
            public void onFrame(WsServer.Frame frame) {

            }
        };

        mWsServer.addFrameListener(mLogListener);
        mWsServer.addFrameListener(mHelloListener);
        mWsServer.addFrameListener(mHeartListener);
        mWsServer.addFrameListener(mTipListener);
    }

    private void handshake(String deviceIp) {
        mExecutor.execute(() -> {
            Logger.debug("handshake");
            WsPdu pdu = new WsPdu();
            pdu.command = CMD_HANDSHAKE;
            pdu.jsonData = new WsPdu.JsonData();
            pdu.jsonData.token = "1234567890000000";
            // Seconds since the epoch.
            pdu.jsonData.stamp = System.currentTimeMillis() / 1000L;
            // Registered before send so the device's CMD_HANDSHAKE reply can be matched. A status
            // other than 0, or no reply, only ends the task; no caller is told.
            FrameCollector<WsServer.Frame> collector = new FrameCollector<>(frame ->
                    WsPdu.parseCommand(frame.getPayload()) == CMD_HANDSHAKE);
            mWsServer.addFrameCollector(collector);
            mWsServer.send(deviceIp, WsPdu.toBytes(pdu));
            try {
                WsServer.Frame frame = collector.nextResult();
                if (frame != null) {
                    WsPdu wsPdu = WsPdu.parse(frame.getPayload());
                    if (wsPdu.jsonData.status == 0) {
                        Logger.debug("handshake success");
                    }
                }
            } catch (InterruptedException e) {
                Logger.caught(e);
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            mWsServer.removeFrameCollector(collector);
        });
    }

    private void sendHeartResponse(String deviceIp) {
        mExecutor.execute(() -> {
            Logger.debug("sendHeartResponse");
            WsPdu pdu = new WsPdu();
            pdu.command = CMD_HEARTBEAT;
            mWsServer.send(deviceIp, WsPdu.toBytes(pdu));
        });
    }

    /**
     * Streams the file from startOffset in chunks of at most 4096 bytes, broadcasting each as
     * CMD_OTA_START with its absolute offset and length. A read of zero or fewer bytes throws, so
     * the loop ends early only through mCanceled. A false return therefore means the transfer was
     * canceled.
     */
    private boolean sendOtaFile(File otaFile, int startOffset, int bytesPerSecond) {
        // toIntExact throws ArithmeticException for files of 2^31 bytes or more.
        int totalSize = Math.toIntExact(otaFile.length());
        try (RandomAccessFile file = new RandomAccessFile(otaFile, "r")) {
            file.seek(startOffset);
            int frameSize = 4096;
            long startTime = System.currentTimeMillis();
            int totalBytesRead = startOffset;

            while (totalBytesRead < totalSize && !mCanceled) {
                // The last chunk is shorter: a 10000-byte file from offset 0 goes out as 4096,
                // 4096 and 1808 bytes.
                byte[] responseBytes = new byte[Math.min(frameSize, totalSize - totalBytesRead)];
                int bytesRead = file.read(responseBytes);
                if (bytesRead > 0) {
                    WsPdu pdu = new WsPdu();
                    pdu.command = CMD_OTA_START;
                    pdu.jsonData = new WsPdu.JsonData();
                    pdu.jsonData.offset = totalBytesRead;
                    pdu.jsonData.length = bytesRead;
                    pdu.binData = responseBytes;
                    mWsServer.broadcast(WsPdu.toBytes(pdu));
                    totalBytesRead += bytesRead;

                    // Speed control logic
                    if (bytesPerSecond > 0) {
                        long elapsedTime = System.currentTimeMillis() - startTime;
                        // Pacing is measured from startOffset. At 102400 bytes per second, 4096
                        // bytes must take 4096 * 1000 / 102400 = 40 ms, so a chunk sent after 10
                        // ms sleeps 30 ms. The long cast keeps the multiplication from overflowing
                        // int.
                        long expectedTime = (long) (totalBytesRead - startOffset) * 1000 / bytesPerSecond;
                        if (elapsedTime < expectedTime) {
                            try {
                                Thread.sleep(expectedTime - elapsedTime);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                // The RuntimeException is caught by requestOta and reported
                                // through the callback.
                                throw new RuntimeException("OTA file transfer interrupted during speed control.");
                            }
                        }
                    }
                } else {
                    throw new RuntimeException(String.format("OTA file read returned %d. Breaking transfer at offset %d.", bytesRead, totalBytesRead));
                }
            }
            boolean completedSuccessfully = (totalBytesRead >= totalSize);
            if (completedSuccessfully) {
                Logger.info("Finished sending OTA file. Total bytes sent: %d", totalBytesRead - startOffset);
            } else {
                Logger.error("OTA file sending incomplete. Sent %d bytes from offset %d.", totalBytesRead - startOffset, startOffset);
            }
            return completedSuccessfully;
        } catch (IOException e) {
            // Wrapped so that requestOta's RuntimeException handler reports I/O failures too.
            throw new RuntimeException(e);
        }
    }

    /**
     * Used on the syncFile failure path without a callback. It blocks the calling pool thread
     * until the stop reply arrives or nextResult returns null.
     */
    private void stopSyncFilePrivate(FileItem fileItem) {
        stopSyncFilePrivate(fileItem, null);
    }

    public void release() {
        mWsServer.removeFrameListener(mLogListener);
        mWsServer.removeFrameListener(mHelloListener);
        mWsServer.removeFrameListener(mHeartListener);
        mWsServer.removeFrameListener(mTipListener);
        // shutdown lets queued tasks finish but refuses new ones, so later public calls that
        // submit work throw RejectedExecutionException.
        mExecutor.shutdown();
    }

    public void cancelOta() {
        // Read only by the sendOtaFile loop and cleared by the next requestOta. If set after
        // requestOta starts but before chunks are sent, no data goes out and the callback gets
        // "Ota canceled." unless the device's start offset is already at the end.
        mCanceled = true;
    }

    /**
     * Called from caller threads (requestOta) and from pool threads (getFiles). Ids start at 0,
     * and the int wraps to negative after Integer.MAX_VALUE.
     */
    private synchronized int nextRequestId() {
        return mRequestId++;
    }

    /**
     * Fire-and-forget broadcast; no reply is awaited.
     */
    public void closeAP() {
        mExecutor.execute(() -> {
            WsPdu pdu = new WsPdu();
            pdu.command = CMD_CLOSE_AP;
            mWsServer.broadcast(WsPdu.toBytes(pdu));
        });
    }

    /**
     * Announces an update with size and CRC, then waits for the device's CMD_OTA_START, which
     * gives the offset to resume from. Streams the file from there and waits for a final
     * CMD_OTA_REQUEST reply with the same uid. Each outcome goes to the callback on the main
     * thread.
     */
    public void requestOta(char otaTo, int from, int to, File otaFile, Callback<WsPdu> callback) {
        mCanceled = false;
        // The id and size are taken on the caller's thread, so ids follow call order.
        final int currentId = nextRequestId();
        final int totalSize = Math.toIntExact(otaFile.length());

        mExecutor.execute(() -> {
            Logger.debug("requestOta");
            WsPdu pdu = new WsPdu();
            pdu.command = CMD_OTA_REQUEST;
            pdu.jsonData = new WsPdu.JsonData();
            pdu.jsonData.uid = currentId;
            // otaTo fills the top byte: otaTo of 2 and from of 0x010203 give 0x02010203. The top
            // byte carries otaTo alone only while from and to fit in 24 bits.
            pdu.jsonData.from = ((int) otaTo) << 24 | from;
            pdu.jsonData.to = ((int) otaTo) << 24 | to;
            pdu.jsonData.size = totalSize;
            // The CRC reads the whole file on the pool thread before the request is sent.
            pdu.jsonData.crc = calcFirmwareCRC(otaFile);

            // The first collector takes the start reply and the second the final result. Both
            // compare uid with the null-tolerant Objects.equals.
            FrameCollector<WsServer.Frame> frameCollector = new FrameCollector<>(frame -> {
                WsPdu wsPdu = WsPdu.parse(frame.getPayload());
                return wsPdu.command == CMD_OTA_START && Objects.equals(wsPdu.jsonData.uid, pdu.jsonData.uid);
            });
            FrameCollector<WsServer.Frame> frameCollector2 = new FrameCollector<>(frame -> {
                WsPdu wsPdu = WsPdu.parse(frame.getPayload());
                return wsPdu.command == CMD_OTA_REQUEST && Objects.equals(wsPdu.jsonData.uid, pdu.jsonData.uid);
            });
            mWsServer.addFrameCollector(frameCollector);
            mWsServer.addFrameCollector(frameCollector2);
            mWsServer.broadcast(WsPdu.toBytes(pdu));
            boolean error = false;
            boolean sendSuccessfully = false;

            WsServer.Frame frameResult = null;
            try {
                // A null start reply skips the upload and leads to the 1-second wait below.
                frameResult = frameCollector.nextResult();
                if (frameResult != null) {
                    WsPdu wsPdu = WsPdu.parse(frameResult.getPayload());
                    int start = wsPdu.jsonData.start;
                    // Resumes at the device's jsonData.start and paces at 100 KiB per second.
                    sendSuccessfully = sendOtaFile(otaFile, start, (100 * 1024));
                    if (!sendSuccessfully) {
                        mCallbackExecutor.execute(() -> {
                            callback.onError(new IOException("Ota canceled."));
                        });
                    }
                }
            } catch (InterruptedException | RuntimeException e) {
                Logger.caught(e);
                mCallbackExecutor.execute(() -> {
                    callback.onError(e);
                });
                error = true;
            }

            // Determine the timeout for frameCollector2 based on the nextResult of frameCollector and sendOtaFile's completion status
            int timeoutMs = 0;
            if (frameResult == null) {
                timeoutMs = 1000;
            } else if (!error && sendSuccessfully) {
                // Both frameCollector.nextResult() and sendOtaFile() were successful
                timeoutMs = 400 * 1000;
            }

            if (timeoutMs > 0) {
                try {
                    // A null frame is reported as no reply in time.
                    WsServer.Frame frame = frameCollector2.nextResult( timeoutMs);
                    if (frame == null) {
                        mCallbackExecutor.execute(() -> {
                            callback.onError(new IOException("Device did not respond in time."));
                        });
                    } else {
                        WsPdu wsPdu = WsPdu.parse(frame.getPayload());
                        Logger.info(wsPdu.toString());
                        mCallbackExecutor.execute(() -> {
                            // The device's final PDU is passed to the caller.
                            callback.onSuccess(wsPdu);
                        });
                    }
                } catch (InterruptedException e) {
                    Logger.caught(e);
                    mCallbackExecutor.execute(() -> {
                        callback.onError(e);
                    });
                    Thread.currentThread().interrupt();
                }
            }
            mWsServer.removeFrameCollector(frameCollector);
            mWsServer.removeFrameCollector(frameCollector2);
        });
    }

    /**
     * Downloads one file's audio into a cache file named from deviceId, sessionId and the mp3
     * flag, resuming from what is already cached. Chunks are written only in order, with progress
     * reported after each write. The file counts as received once it holds fileItem.size bytes.
     * Otherwise it is deleted, the device is told to stop, and onError follows.
     */
    public void syncFile(String deviceId, FileItem fileItem, File cacheDir, boolean mp3, Callback<File> callback) {
        mExecutor.execute(() -> {
            Logger.debug("syncFile");
            File receivedFile = new File(cacheDir, "received_audio_" + deviceId + "_" + fileItem.sessionId + (mp3 ? ".mp3" : ".opus"));
            // The cached length is the resume point: 5000 cached bytes ask the device to start at
            // 5000.
            int existStart = receivedFile.exists() ? Math.toIntExact(receivedFile.length()) : 0;
            // Because existStart must be nonzero, a missing or empty file never short-circuits,
            // even when fileItem.size is 0.
            if (existStart != 0 && existStart >= fileItem.size) {
                mCallbackExecutor.execute(() -> {
                    callback.onSuccess(receivedFile);
                });
                return;
            }

            WsPdu pdu = new WsPdu();
            pdu.command = CMD_SYNC_FILE_START;
            pdu.jsonData = new WsPdu.JsonData();
            pdu.jsonData.session = fileItem.sessionId;
            pdu.jsonData.scene = (int) fileItem.scene;
            pdu.jsonData.start = existStart;
            pdu.jsonData.end = fileItem.size;
            // The first collector takes the start reply and the second the data chunks. Both match
            // only this session.
            FrameCollector<WsServer.Frame> frameCollector = new FrameCollector<>(frame -> {
                WsPdu wsPdu = WsPdu.parse(frame.getPayload());
                return wsPdu.command == CMD_SYNC_FILE_START && Objects.equals(wsPdu.jsonData.session, pdu.jsonData.session);
            });
            FrameCollector<WsServer.Frame> frameCollector2 = new FrameCollector<>(frame -> {
                WsPdu wsPdu = WsPdu.parse(frame.getPayload());
                return wsPdu.command == CMD_SYNC_FILE_DATA && Objects.equals(wsPdu.jsonData.session, pdu.jsonData.session);
            });
            mWsServer.addFrameCollector(frameCollector);
            mWsServer.addFrameCollector(frameCollector2);
            mWsServer.broadcast(WsPdu.toBytes(pdu));

            int totalBytesReceived = existStart;

            try (RandomAccessFile file = new RandomAccessFile(receivedFile, "rw")) {
                try {
                    WsServer.Frame frame = frameCollector.nextResult();
                    // A missing start reply is only logged; the loop still waits for data.
                    if (frame == null) {
                        Logger.warn("Start frame for file sync not received.");
                    }
                    // Offsets already seen. A repeated chunk fails add and is skipped by the else
                    // branch.
                    Set<Integer> offsets = new HashSet<>();
                    frame = frameCollector2.nextResult();
                    do {
                        if (frame == null) {
                            break;
                        }
                        WsPdu wsPdu = WsPdu.parse(frame.getPayload());
                        if (offsets.add(wsPdu.jsonData.offset)) {
                            // Data already on disk from an earlier run or chunk is skipped.
                            if (wsPdu.jsonData.offset < totalBytesReceived) {
                                frame = frameCollector2.nextResult();
                                continue;
                            }
                            // Only the chunk that continues the file is written. A chunk whose
                            // offset lies past totalBytesReceived falls through to the break below
                            // and ends the transfer, since the gap before it cannot be filled.
                            if (wsPdu.jsonData.offset == totalBytesReceived) {
                                if (wsPdu.binData != null && wsPdu.binData.length > 0) {
                                    // Checked before every write: seeking and writing would
                                    // recreate a deleted file.
                                    if (!receivedFile.exists()) {
                                        throw new IOException("File was deleted during sync.");
                                    }
                                    file.seek(wsPdu.jsonData.offset);
                                    file.write(wsPdu.binData);
                                    totalBytesReceived += wsPdu.binData.length;
                                    // Percentage of fileItem.size received so far: 3000 of 12000
                                    // bytes gives 25. The 100L keeps the product from overflowing
                                    // int. A size of 0 is unknown: progress stays 0 and the data
                                    // is read until it stops coming.
                                    final int progress = fileItem.size > 0 ? (int) ((totalBytesReceived * 100L) / fileItem.size) : 0;
                                    mCallbackExecutor.execute(() -> {
                                        callback.onProgress(progress);
                                    });
                                }
                                // With a size of 0 the loop only ends when nextResult returns
                                // null.
                                if (fileItem.size > 0 && totalBytesReceived >= fileItem.size) {
                                    break;
                                } else {
                                    frame = frameCollector2.nextResult();
                                    continue;
                                }
                            }
                        } else {
                            frame = frameCollector2.nextResult();
                            continue;
                        }
                        // Reached only by a first-seen chunk whose offset lies ahead of the data
                        // written.
                        break;
                    } while (true);
                } catch (InterruptedException e) {
                    Logger.caught(e);
                    Thread.currentThread().interrupt();
                }
                // Trims the file to the contiguous bytes written, dropping any longer tail left
                // from an earlier run.
                file.setLength(totalBytesReceived);
            } catch (IOException e) {
                // An I/O failure ends the transfer; the success test below still decides the
                // outcome.
                Logger.exception(e, "Error writing to RandomAccessFile");
            }

            mWsServer.removeFrameCollector(frameCollector);
            mWsServer.removeFrameCollector(frameCollector2);

            boolean exists = receivedFile.exists();
            // Holds the file length in bytes despite its name.
            long lastModified = receivedFile.length();

            // With a size of 0, any nonempty file counts as success.
            boolean success = exists && (lastModified != 0) && (totalBytesReceived >= fileItem.size);

            if (success) {
                Logger.info("File received successfully.");
                mCallbackExecutor.execute(() -> {
                    callback.onSuccess(receivedFile);
                });
            } else {
                Logger.error("File receiving failed. File exists: %s, File length:%d, Total bytes read: %d",
                        exists, lastModified, totalBytesReceived);
                // Deleting the partial file makes the next sync start from 0. The stop request
                // then blocks this thread before onError is posted.
                receivedFile.delete();
                stopSyncFilePrivate(fileItem);
                mCallbackExecutor.execute(() -> {
                    callback.onError(new IOException("File receiving failed."));
                });
            }
        });
    }

    public void stopSyncFile(FileItem fileItem, Callback<VoidResult> callback) {
        mExecutor.execute(() -> stopSyncFilePrivate(fileItem, callback));
    }

    /**
     * Broadcasts a stop for the session and waits for one CMD_SYNC_FILE_STOP reply. The collector
     * matches on command alone, not session. callback may be null, in which case no outcome is
     * posted.
     */
    private void stopSyncFilePrivate(FileItem fileItem, Callback<VoidResult> callback) {
        Logger.debug("stopSyncFile");
        WsPdu pdu = new WsPdu();
        pdu.command = CMD_SYNC_FILE_STOP;
        pdu.jsonData = new WsPdu.JsonData();
        pdu.jsonData.session = fileItem.sessionId;
        pdu.jsonData.scene = (int) fileItem.scene;
        FrameCollector<WsServer.Frame> frameCollector = new FrameCollector<>(frame ->
                WsPdu.parseCommand(frame.getPayload()) == CMD_SYNC_FILE_STOP);
        mWsServer.addFrameCollector(frameCollector);
        mWsServer.broadcast(WsPdu.toBytes(pdu));
        try {
            WsServer.Frame frame = frameCollector.nextResult();
            if (frame == null) {
                if (callback != null) {
                    mCallbackExecutor.execute(() -> {
                        callback.onError(new IOException("Device did not respond in time."));
                    });
                }
            } else {
                Logger.debug("File sync stopped");
                if (callback != null) {
                    mCallbackExecutor.execute(() -> {
                        callback.onSuccess(VoidResult.INSTANCE);
                    });
                }
            }
        } catch (InterruptedException e) {
            Logger.caught(e);
            if (callback != null) {
                mCallbackExecutor.execute(() -> {
                    callback.onError(e);
                });
            }
            Thread.currentThread().interrupt();
        }
        mWsServer.removeFrameCollector(frameCollector);
    }

    /**
     * Asks for the file list with a fresh uid and collects paged replies until the items gathered
     * reach the count the device reports. Pages are sorted by offset and merged into the first
     * one, which the caller receives.
     */
    public void getFiles(Callback<FilesItems> callback) {
        mExecutor.execute(() -> {
            Logger.debug("getFiles");
            WsPdu pdu = new WsPdu();
            pdu.command = CMD_GET_FILES;
            pdu.jsonData = new WsPdu.JsonData();
            pdu.jsonData.uid = nextRequestId();
            pdu.jsonData.start = 0;
            pdu.jsonData.single = 0;
            FrameCollector<WsServer.Frame> frameCollector = new FrameCollector<>(frame -> {
                WsPdu wsPdu = WsPdu.parse(frame.getPayload());
                return wsPdu.command == CMD_GET_FILES && Objects.equals(wsPdu.jsonData.uid, pdu.jsonData.uid);
            });
            mWsServer.addFrameCollector(frameCollector);
            mWsServer.broadcast(WsPdu.toBytes(pdu));
            try {
                List<FilesItems> filesItemsList = new ArrayList<>();
                int sum = 0;
                // A null frame, whether first or later, ends collection with whatever pages have
                // arrived.
                WsServer.Frame frame = frameCollector.nextResult();
                while (frame != null) {
                    WsPdu wsPdu = WsPdu.parse(frame.getPayload());
                    FilesItems filesItems = new FilesItems();
                    // count is the total number of files the device reports. The page's offset is
                    // stored in curr for sorting.
                    filesItems.count = wsPdu.jsonData.count;
                    filesItems.curr = wsPdu.jsonData.offset;
                    // Pages already held, as judged by FilesItems equality, are not parsed again.
                    if (!filesItemsList.contains(filesItems)) {
                        filesItems.items = new ArrayList<>();
                        filesItemsList.add(filesItems);
                        if (wsPdu.binData != null) {
                            ByteBuffer buffer = ByteBuffer.wrap(wsPdu.binData);
                            // Each record is 10 bytes: a little-endian 4-byte sessionId, a 4-byte
                            // size and a 2-byte scene. A 25-byte payload yields 2 records, and the
                            // last 5 bytes are ignored.
                            int oneItemSize = 10;
                            int fileCount = buffer.limit() / oneItemSize;
                            for (int i = 0; i < fileCount; i++) {
                                ((Buffer) buffer).position(i * 10);
                                byte[] byte4 = new byte[4];
                                buffer.get(byte4);
                                int sessionId = Utils.bb_to_int_le(byte4);
                                buffer.get(byte4);
                                int size = Utils.bb_to_int_le(byte4);
                                byte[] byte2 = new byte[2];
                                buffer.get(byte2);
                                short scene = Utils.bb_to_short_le(byte2);
                                FileItem fileItem = new FileItem();
                                fileItem.sessionId = sessionId;
                                fileItem.size = size;
                                fileItem.scene = scene;
                                filesItems.items.add(fileItem);
                                sum++;
                            }
                        }
                    }
                    // Stops as soon as the running total reaches the count of the page just
                    // received.
                    if (sum < filesItems.count) {
                        frame = frameCollector.nextResult();
                    } else {
                        break;
                    }
                }
                // Sorting by curr restores device order whatever order the pages arrived in.
                filesItemsList.sort(Comparator.comparingInt(o -> o.curr));
                // No page at all is a timeout error. Pages with no records are a valid empty list,
                // delivered as the first page.
                if (sum == 0) {
                    if (filesItemsList.isEmpty()) {
                        mCallbackExecutor.execute(() -> {
                            callback.onError(new IOException("Device did not respond in time."));
                        });
                    } else {
                        FilesItems filesItems = filesItemsList.get(0);
                        Logger.debug(filesItems.toString());
                        mCallbackExecutor.execute(() -> {
                            callback.onSuccess(filesItems);
                        });
                    }
                } else {
                    // Merges the items of every later page into the first, so the caller gets one
                    // list.
                    FilesItems filesItems = filesItemsList.get(0);
                    for (int i = 1; i < filesItemsList.size(); i++) {
                        filesItems.items.addAll(filesItemsList.get(i).items);
                    }
                    // A short list is still delivered, with only a warning logged.
                    if (sum < filesItems.count) {
                        Logger.warn("not all files");
                    }
                    Logger.debug(filesItems.toString());
                    mCallbackExecutor.execute(() -> {
                        callback.onSuccess(filesItems);
                    });
                }
            } catch (InterruptedException e) {
                Logger.caught(e);
                mCallbackExecutor.execute(() -> {
                    callback.onError(e);
                });
                Thread.currentThread().interrupt();
            }
            mWsServer.removeFrameCollector(frameCollector);
        });
    }
}
