/*
 * Sends command frames to a BLE device through BleMaster and turns its reply frames into Map,
 * FilesItems or File results, which are delivered on the Android main thread. Each command method
 * submits an anonymous BleCommand. Its doExecute packs a request into a ByteBuffer: a DATA_TYPE_*
 * byte, a two-byte command code, then fields. Most commands then register a FrameCollector whose
 * filter matches the expected reply by type, code and sometimes a session or request id, write the
 * frame, block on nextResult, parse fixed offsets and remove the collector. BleCommand.execute
 * checks the serial kept in mSn before doExecute runs. The OTA and file-sync commands exchange
 * many frames, resume from offsets, report progress and send a completion or stop frame.
 */
package com.rallero.ble;

import logging.Logger;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rallero.ble.core.Utils;
import com.rallero.ble.core.command.AbstractCommand;
import com.rallero.ble.core.command.CancellationToken;
import com.rallero.ble.core.command.PriorityCommand;
import com.rallero.ble.core.frame.Frame;
import com.rallero.ble.core.frame.FrameCollector;
import com.rallero.ble.core.frame.FrameFilter;
import com.rallero.ble.core.frame.FrameListener;
import com.rallero.ble.core.frame.MinLengthFilter;
import com.rallero.ble.core.master.BleMaster;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * All commands share the one BleMaster, the mSn serial and the mRequestId counter. The
 * PriorityCommand each method returns comes from BleMaster.submit, which receives the command and,
 * for the bind-related calls, an extra argument of 1.
 */
public class BleCmdManager {

    /**
     * First byte of every command frame and every command reply. Each reply filter compares it
     * before reading the two-byte command code at offsets 1-2.
     */
    public static final byte DATA_TYPE_COMMAND = 0x01;

    /**
     * Marks file data frames from the device. Their first five bytes are this type and the
     * four-byte session id, which is all the chunk filters check, hence MinLengthFilter(5).
     * Offsets and sizes are read later in the sync loops.
     */
    public static final byte DATA_TYPE_FILE_CHUNK = 0x02;

    /**
     * Marks firmware frames sent by sendOtaFile: this byte, the four-byte file offset of the
     * chunk, a one-byte length, then the data.
     */
    public static final byte DATA_TYPE_OTA_CHUNK = 0x03;

    /**
     * Sent by both requestBind and bindConfirm. After the code, requestBind sends the bytes 2, 1,
     * 0, while bindConfirm sends 2, 1, 1 followed by a 16-character literal and a two-character
     * auth code. Only bindConfirm's reply filter waits for this code.
     */
    public static final short CMD_BIND = 0x01;

    /**
     * Reply code for getSSN and also for requestBind. Both parse the same layout, with a 56-byte
     * serial starting at offset 3.
     */
    public static final short CMD_GET_SSN_AND_BIND_STATUS = 0x02;

    public static final short CMD_GET_DEVICE_STATUS = 0x03;

    public static final short CMD_SET_TIME = 0x04;

    public static final short CMD_UNBIND = 0x05;

    public static final short CMD_GET_STORAGE_CAPACITY = 0x06;

    public static final short CMD_RESET_PWD = 0x07;

    public static final short CMD_SET_SETTINGS = 0x08;

    public static final short CMD_GET_BATTERY_STATUS = 0x09;

    public static final short CMD_SET_WIFI_MODE = 0x0A;

    public static final short CMD_CLOSE_WIFI_MODE = 0x10;

    public static final short CMD_SET_U_DISK_MODE = 0x0c;

    public static final short CMD_GET_GENERAL_INFO = 0x0d;

    /**
     * startRecord sends this code but waits for a reply tagged CMD_START_RECORD_2.
     */
    public static final short CMD_START_RECORD = 0x14;

    /**
     * Same value, 0x18, as CMD_GET_RECORD_SPECIAL_EFFECTS. Any frame tagged 0x18 satisfies
     * startRecord's reply filter.
     */
    public static final short CMD_START_RECORD_2 = 0x18;

    public static final short CMD_PAUSE_RECORD = 0x15;

    public static final short CMD_RESUME_RECORD = 0x16;

    /**
     * Besides answering stopRecord, device frames with this code carry the session id at offsets
     * 3-6 and a file size at 9-12. The three sync commands listen for them to learn or update the
     * total size of a download.
     */
    public static final short CMD_STOP_RECORD = 0x17;

    public static final short CMD_GET_FILES = 0x1a;

    public static final short CMD_PUT_RECORD_SPECIAL_EFFECTS = 0x19;

    /**
     * Same value, 0x1e, as CMD_SYNC_FILE_STOP_RESPONSE. A collector waiting for either code
     * accepts frames meant for the other whenever both are registered.
     */
    public static final short CMD_DELETE_FILE = 0x1e;

    /**
     * Reply code for deleteFile. Its filter also checks that the echoed session id equals the one
     * requested.
     */
    public static final short CMD_DELETE_FILE_RESPONSE = 0x1f;

    public static final short CMD_SYNC_FILE_START = 0x1c;

    /**
     * Used in both directions. stopSyncFileInternal sends it to halt a transfer, and syncFile
     * waits for a device frame with this code and the session id as the end-of-file marker.
     */
    public static final short CMD_SYNC_FILE_STOP = 0x1d;

    public static final short CMD_SYNC_FILE_STOP_RESPONSE = 0x1e;

    public static final short CMD_CLEAR_FILES = 0x68;

    /**
     * Outgoing code of getRecordSpecialEffects. Its reply arrives as
     * CMD_GET_RECORD_SPECIAL_EFFECTS_BACK.
     */
    public static final short CMD_GET_RECORD_SPECIAL_EFFECTS = 0x18;

    public static final short CMD_GET_RECORD_SPECIAL_EFFECTS_BACK = 0x21;

    public static final short CMD_PUT_RECORD_SPECIAL_EFFECTS_BACK = 0x22;

    public static final short CMD_RESET_FACTORY = 0x66;

    /**
     * requestOta sends this code. The device later sends a frame with the same code and request
     * id, carrying the final update result.
     */
    public static final short CMD_OTA_REQUEST = 0x32;

    /**
     * Sent after the firmware upload with a status byte. sendOtaFileCompleted waits for the device
     * to echo it with the same request id.
     */
    public static final short CMD_OTA_FILE_COMPLETED = 0x33;

    /**
     * Device answer to the OTA request. It carries the file offset from which the upload starts.
     */
    public static final short CMD_OTA_REQUEST_RESPONSE = 0x34;

    /**
     * Every callback in this class goes through this executor, so onSuccess, onError and
     * onProgress run on the main looper and never on the worker that runs doExecute. The one
     * exception is StreamListener.onStream, which is called directly.
     */
    private final Executor mCallbackExecutor;

    private final BleMaster mBleMaster;

    /**
     * Serial set by bindConfirm on any reply. Cleared by requestBind, and by unbind
     * once its write is accepted. While it is null or empty, commands that don't override ignoreSn
     * fail with "not bound".
     */
    private String mSn;

    /**
     * Holds the most recent result map parsed by getSSN or requestBind; each reply replaces it.
     */
    private Map<String, Object> map;

    /**
     * Incremented when getFiles or requestOta is called, not when the command runs. Each submitted
     * command therefore captures its own id, and its filters ignore replies tagged for another
     * request. It starts at 0 and wraps around on int overflow.
     */
    private int mRequestId;

    public BleCmdManager(BleMaster bleMaster) {
        mBleMaster = bleMaster;
        // The method reference adapts Handler.post to Executor.execute. The boolean that post
        // returns is discarded.
        mCallbackExecutor = new Handler(Looper.getMainLooper())::post;
    }

    /**
     * Confirms binding and, on any reply, records sn as the bound serial. The reply is returned as
     * a map with refuse cause, version, time zone and, when present, mic mode, mic gain and ADC
     * gain. The map is returned whatever the refuse cause is, so callers must inspect refuse_cause
     * themselves.
     */
    public PriorityCommand bindConfirm(String sn, Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("bindConfirm");
                // The device part of the auth code is the last two characters of sn. An sn shorter
                // than two characters makes substring throw StringIndexOutOfBoundsException inside
                // doExecute. See calculateAuthCodeFullMixed for a worked example.
                String authCode = calculateAuthCodeFullMixed("81", sn.substring(sn.length() - 2));
                // Exactly 24 bytes: type 1, command 2, three flag bytes, the 16-character literal
                // and the two auth characters. mapToChar only produces ASCII letters and digits,
                // so getBytes yields two bytes.
                ByteBuffer bb = ByteBuffer.allocate(24);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_BIND)).put((byte) 2)
                        .put((byte) 1)
                        .put((byte) 1)
                        .put("1234567890000000".getBytes())
                        .put(authCode.getBytes());
                ((Buffer) bb).position(0);
                // Rewinding with position(0) instead of flip leaves the limit at capacity, so data
                // always holds the whole allocated buffer. Here every byte was written, so nothing
                // extra is sent.
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                // The length check is combined with the header test because the lambda reads three
                // bytes. The test accepts only a command-type frame echoing CMD_BIND.
                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_BIND;
                }));
                // Registered before writeData, so a reply that arrives right after the write is
                // already matched instead of being missed.
                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    // Blocks this worker until a matching frame arrives. A null result is treated
                    // as a timeout and reported as an IOException.
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        // Reply layout after the three header bytes: refuse cause at 3, a two-byte
                        // version at 4-5, time zone at 6, then optionally mic mode, mic gain and
                        // ADC gain at 7-9.
                        byte refuseCause = bb2.get();
                        short version = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                        byte timeZone = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("refuse_cause", refuseCause);
                        result.put("version", version);
                        result.put("time_zone", timeZone);

                        // The mic fields are read only when bytes remain after offset 6. A 7-byte
                        // reply yields a map with just refuse_cause, version and time_zone.
                        if (bb2.hasRemaining()) {
                            byte micMode = bb2.get();
                            byte micGain = bb2.get();
                            // adc_gain is kept as the hex string Utils builds from the byte, while
                            // mic_mode and mic_gain stay raw bytes.
                            String adcGain = Utils.hexByteToHexString(new byte[]{bb2.get()});

                            result.put("mic_mode", micMode);
                            result.put("mic_gain", micGain);
                            result.put("adc_gain", adcGain);
                        }

                        Logger.info(result.toString());

                        // Set before the success callback is posted, so code reacting to onSuccess
                        // already finds the serial in place for its next commands.
                        mSn = sn;

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    // The interrupt flag is restored after reporting, so the executing thread
                    // still sees the interruption.
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }

            @Override
            boolean ignoreSn() {
                return true;
            }
        }, 1);
    }

    /**
     * Sends the three-byte CMD_CLEAR_FILES frame and succeeds on any command frame echoing that
     * code. The reply payload is not read.
     */
    public PriorityCommand clearFiles(Callback<VoidResult> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("clearFiles");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_CLEAR_FILES));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_CLEAR_FILES;
                }));
                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        Logger.info("files cleared");

                        mCallbackExecutor.execute(() -> callback.onSuccess(VoidResult.INSTANCE));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Sends CMD_CLOSE_WIFI_MODE and returns the byte at offset 3 of the echoed reply under the key
     * status.
     */
    public PriorityCommand closeAPForJL(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("closeAPForJL");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_CLOSE_WIFI_MODE));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_CLOSE_WIFI_MODE;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        byte r = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("status", r);

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Sends the session id after the command code and waits for CMD_DELETE_FILE_RESPONSE carrying
     * the same id, so answers for other deletions are ignored. The one-byte result follows the id
     * at offset 7.
     */
    public PriorityCommand deleteFile(int sessionId, Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("deleteFile");
                ByteBuffer bb = ByteBuffer.allocate(7);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_DELETE_FILE))
                        .put(Utils.int_to_bb_le(sessionId));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                // Seven bytes are required because the lambda reads the type, the command and the
                // four-byte session id at 3-6.
                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(7).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    int session_id = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});

                    return num == DATA_TYPE_COMMAND && cmd == CMD_DELETE_FILE_RESPONSE && session_id == sessionId;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(7);
                        byte r = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("result", r);

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Returns the bytes at offsets 3 and 4 of the echoed reply, under the keys charging and
     * volume.
     */
    public PriorityCommand getBatteryStatus(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("getBatteryStatus");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_GET_BATTERY_STATUS));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_GET_BATTERY_STATUS;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        byte ch = bb2.get();
                        byte v = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("charging", ch);
                        result.put("volume", v);

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Parses a reply of at least 12 bytes: two state bytes at 3-4, two bytes at 5-6 that are read
     * past, then five single-byte flags at 7-11.
     */
    public PriorityCommand getDeviceStatus(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("getDeviceStatus");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_GET_DEVICE_STATUS));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_GET_DEVICE_STATUS;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        byte state0 = bb2.get();
                        byte state1 = bb2.get();
                        // two bytes that are skipped
                        bb2.get();
                        bb2.get();
                        // state1 is passed before state0, so the string shows the byte at offset 4
                        // ahead of the byte at offset 3.
                        String state = Utils.hexByteToHexString(new byte[]{state1, state0});
                        byte uDisk = bb2.get();
                        byte privacy = bb2.get();
                        byte keyState = bb2.get();
                        byte micMode = bb2.get();
                        byte usbmsCtl = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("state", state);
                        result.put("u_disk", uDisk);
                        result.put("privacy", privacy);
                        result.put("key_state", keyState);
                        result.put("mic_mode", micMode);
                        result.put("usbms_ctl", usbmsCtl);

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Requests the file list and assembles it from one or more pages tagged with this call's
     * request id, ordered by each page's curr value. Pages are collected until the item total
     * reaches the count in the latest page, or until nextResult returns null. A call that gets no
     * page fails as a timeout; a count of 0 succeeds with the empty first page.
     */
    public PriorityCommand getFiles(Callback<FilesItems> callback) {
        // Captured on the calling thread, so two getFiles calls submitted back to back wait for
        // different ids.
        int requestId = mRequestId++;
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("getFiles");
                int busy = 0;
                // 12 bytes: type, command, request id, the fixed int 0x7E4 and the busy byte. busy
                // is always 0 here.
                ByteBuffer bb = ByteBuffer.allocate(12);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_GET_FILES))
                        .put(Utils.int_to_bb_le(requestId))
                        .put(Utils.int_to_bb_le(0x7E4))
                        .put((byte) busy);
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                // Seven bytes are required since the filter also reads the request id at offsets
                // 3-6.
                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(7).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    int req = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_GET_FILES && req == requestId;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    List<FilesItems> filesItemsList = new ArrayList<>();
                    int totalItemsCount = 0;
                    Frame responseData = collector.nextResult();
                    // Each iteration parses one page. The loop ends when a later nextResult gives
                    // null, or when enough items have been counted.
                    while (responseData != null) {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(7);
                        // count at 7-8 is the total number of items the device reports. curr at
                        // 9-10 is read only when count is non-zero, and stays 0 otherwise.
                        short count = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                        short curr = 0;
                        if (count != 0) {
                            curr = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                        }
                        FilesItems filesItems = new FilesItems();
                        filesItems.count = count;
                        filesItems.curr = curr;
                        // contains runs before items is assigned. A page that FilesItems.equals
                        // considers already present is therefore skipped, and its items are not
                        // counted twice.
                        if (!filesItemsList.contains(filesItems)) {
                            filesItems.items = new ArrayList<>();
                            filesItemsList.add(filesItems);
                            // Items start at offset 11 and take 10 bytes each: 4 session id, 4
                            // size, 2 scene. A partial trailing item is dropped. Example: a
                            // 41-byte page holds (41 - 11) / 10 = 3 items. A 9-byte page with
                            // count 0 gives (9 - 11) / 10 = 0, since integer division truncates
                            // toward zero.
                            int files = (bb2.limit() - 11) / 10;
                            for (int j = 0; j < files; j++) {
                                int sessionId = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                                int size = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                                short scene = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});

                                FileItem fileItem = new FileItem();
                                fileItem.sessionId = sessionId;
                                fileItem.size = size;
                                fileItem.scene = scene;
                                filesItems.items.add(fileItem);

                                totalItemsCount++;
                            }
                        }
                        // Stops fetching once the items counted reach count. Example: count 25
                        // over pages of 10, 10 and 5 items ends after the third page without
                        // waiting for a timeout.
                        if (totalItemsCount < count) {
                            responseData = collector.nextResult();
                        } else {
                            responseData = null;
                        }
                    }
                    // Sorting by curr puts pages in device order whatever order they arrived in,
                    // so the merge below appends items in that order.
                    filesItemsList.sort(Comparator.comparingInt(filesItems -> filesItems.curr));
                    // Zero items either means no page arrived at all, which is reported as a
                    // timeout, or that the received pages held no items, in which case the first
                    // page is returned unchanged.
                    if (totalItemsCount == 0) {
                        if (filesItemsList.isEmpty()) {
                            mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                        } else {
                            FilesItems filesItems = filesItemsList.get(0);
                            Logger.debug(filesItems.toString());
                            mCallbackExecutor.execute(() -> callback.onSuccess(filesItems));
                        }
                    } else {
                        // Later pages' items are appended to the first page's list. The caller
                        // sees the first page's count and curr.
                        FilesItems result = filesItemsList.get(0);
                        for (int i = 1; i < filesItemsList.size(); i++) {
                            result.items.addAll(filesItemsList.get(i).items);
                        }
                        // Fewer items than announced means nextResult returned null partway
                        // through. The partial list is still delivered as success, with only a
                        // warning logged.
                        if (totalItemsCount < result.count) {
                            Logger.warn("not all files");
                        }

                        Logger.debug(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Reads the six bytes at offsets 3-8 of the echoed reply and returns them as one hex string
     * under wifi_mac.
     */
    public PriorityCommand getGeneralInfo(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("getGeneralInfo");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_GET_GENERAL_INFO));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_GET_GENERAL_INFO;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        byte[] mac = new byte[6];
                        bb2.get(mac);
                        String wifiMac = Utils.hexByteToHexString(mac);

                        Map<String, Object> result = new HashMap<>();
                        result.put("wifi_mac", wifiMac);

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Sends CMD_GET_RECORD_SPECIAL_EFFECTS but waits for CMD_GET_RECORD_SPECIAL_EFFECTS_BACK,
     * returning its byte at offset 3 as status.
     */
    public PriorityCommand getRecordSpecialEffects(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("getRecordSpecialEffects");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_GET_RECORD_SPECIAL_EFFECTS));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_GET_RECORD_SPECIAL_EFFECTS_BACK;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        byte status = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("status", status);

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Reads serial and bind state. Runs without a bound serial, as the bind flow reads the serial
     * before bindConfirm.
     */
    public PriorityCommand getSSN(final Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("getSSN");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_GET_SSN_AND_BIND_STATUS));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_GET_SSN_AND_BIND_STATUS;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);

                        // Layout after the header: 56 serial bytes at 3-58, one flag character at
                        // 59, a three-byte version at 60-62 and the bind byte at 63, so the reply
                        // must be at least 64 bytes long.
                        byte[] ssnBytes = new byte[56];
                        bb2.get(ssnBytes);
                        // Decoded with the platform default charset. Nothing trims the result, so
                        // any zero bytes among the 56 stay in the string as NUL characters.
                        String ssn = new String(ssnBytes);
                        String storageSize = new String(new byte[]{bb2.get()});
                        // A zero fourth byte is appended so bb_to_int_le gets the four bytes it
                        // takes. requestBind and the final OTA reply decode their three-byte
                        // versions the same way.
                        int fwVersion = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), (byte) 0x00});
                        byte bind = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("ssn", ssn);
                        // The character at offset 59 is stored under fw_version_flag, the same key
                        // requestBind uses for the same byte.
                        result.put("fw_version_flag", storageSize);
                        result.put("fw_version_value", fwVersion);
                        result.put("bind", bind);

                        map = result;
                        Logger.info(result.toString());
                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }

            @Override
            boolean ignoreSn() {
                return true;
            }
        });
    }

    /**
     * Reads three four-byte values at offsets 3, 7 and 11 and one flag byte at 15, so the reply
     * needs at least 16 bytes.
     */
    public PriorityCommand getStorageCapacity(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("getStorageCapacity");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_GET_STORAGE_CAPACITY));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_GET_STORAGE_CAPACITY;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        // bb_to_int_le returns an int, and widening it to long keeps its sign. The
                        // map ends up holding Long values for total_kb and free_kb but an Integer
                        // for rec_size_ps.
                        long totalKb = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                        long freeKb = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                        int recSizePs = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                        byte noFreeSize = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("total_kb", totalKb);
                        result.put("free_kb", freeKb);
                        result.put("rec_size_ps", recSizePs);
                        result.put("no_free_size", noFreeSize);

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * An action of 0x01 sends only the command code and the action, 4 bytes. An action of 0x02
     * also sends the six setting values, 11 bytes. Any other action allocates 11 bytes but fills
     * four; since the buffer is rewound rather than flipped, seven zero bytes follow. Every reply
     * is parsed alike: five setting bytes at 3-7 and a two-byte auto shutdown at 8-9.
     */
    public PriorityCommand handleSettings(byte action, byte recSecret, byte recScene, byte recMode, byte micGain, byte adcGain,
                                          short autoShutdown,
                                          Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("handleSettings");
                int msgLength;
                if (action == 0x01) {
                    msgLength = 4;
                } else {
                    msgLength = 11;
                }
                ByteBuffer bb = ByteBuffer.allocate(msgLength);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_SET_SETTINGS))
                        .put(action);
                if (action == 0x02) {
                    bb.put(recSecret)
                            .put(recScene)
                            .put(recMode)
                            .put(micGain)
                            .put(adcGain)
                            .put(Utils.short_to_bb_le(autoShutdown));
                }
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_SET_SETTINGS;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        byte sf_rec_secret = bb2.get();
                        byte sf_rec_scene = bb2.get();
                        byte sf_rec_mode = bb2.get();
                        byte mic_gain = bb2.get();
                        String adc_gain = Utils.byteToHexString(bb2.get());
                        short auto_shutdown = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});

                        Map<String, Object> result = new HashMap<>();
                        result.put("rec_secret", sf_rec_secret);
                        result.put("rec_scene", sf_rec_scene);
                        result.put("rec_mode", sf_rec_mode);
                        result.put("mic_gain", mic_gain);
                        result.put("adc_gain", adc_gain);
                        result.put("auto_shutdown", auto_shutdown);

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    public PriorityCommand pauseRecord(int sessionId, Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("pauseRecord");
                ByteBuffer bb = ByteBuffer.allocate(7);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_PAUSE_RECORD))
                        .put(Utils.int_to_bb_le(sessionId));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                // Matches on command code only. Unlike deleteFile's filter, the session id is not
                // compared, so the session_id in the result is whatever the device reports.
                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_PAUSE_RECORD;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        // Reply layout shared with resumeRecord and startRecord: session id at
                        // 3-6, scene at 7, start at 8-11, result at 12. A reply needs at least 13
                        // bytes.
                        int sessionId2 = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                        byte scene = bb2.get();
                        int start = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                        byte result = bb2.get();

                        Map<String, Object> r = new HashMap<>();
                        r.put("session_id", sessionId2);
                        r.put("scene", scene);
                        r.put("start", start);
                        r.put("result", result);

                        Logger.info(r.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(r));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Sends a parameter byte and returns the status byte at offset 3 of the
     * CMD_PUT_RECORD_SPECIAL_EFFECTS_BACK reply.
     */
    public PriorityCommand putRecordSpecialEffects(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("putRecordSpecialEffects");
                ByteBuffer bb = ByteBuffer.allocate(4);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_PUT_RECORD_SPECIAL_EFFECTS))
                        .put((byte) new Random().nextInt(2));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_PUT_RECORD_SPECIAL_EFFECTS_BACK;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);

                        byte status = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("status", status);

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Starts binding and expects an answer in the CMD_GET_SSN_AND_BIND_STATUS layout that getSSN
     * parses, not a CMD_BIND echo. The reply also replaces map, and it is submitted with the extra
     * argument 1 like bindConfirm and unbind.
     */
    public PriorityCommand requestBind(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("requestBind");
                // Six bytes: type, CMD_BIND, then 2, 1 and 0. bindConfirm sends the same first
                // five bytes but 1 as the sixth.
                ByteBuffer bb = ByteBuffer.allocate(6);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_BIND))
                        .put((byte) 2)
                        .put((byte) 0x01)
                        .put((byte) 0x00);
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameFilter frameFilter1 = new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_GET_SSN_AND_BIND_STATUS;
                });
                FrameCollector<Frame> collector = new FrameCollector<>(frameFilter1);

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        // Same offsets as getSSN: serial at 3-58, flag at 59, version at 60-62,
                        // bind at 63.
                        byte[] ssnBytes = new byte[56];
                        bb2.get(ssnBytes);
                        String ssn = new String(ssnBytes);
                        String fwVersionFlag = new String(new byte[]{bb2.get()});
                        int fwVersionValue = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), (byte) 0x00});
                        byte bind = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("ssn", ssn);
                        result.put("fw_version_flag", fwVersionFlag);
                        result.put("fw_version_value", fwVersionValue);
                        result.put("bind", bind);

                        map = result;
                        mSn = null;
                        Logger.info(result.toString());
                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }

            @Override
            boolean ignoreSn() {
                return true;
            }
        }, 1);
    }

    /**
     * Runs a firmware update in three phases. First the request with version, size and CRC; then
     * an upload starting at the offset the device answers with; then a wait for the device's
     * CMD_OTA_REQUEST frame carrying the result and new version. The request id and file size are
     * fixed at call time. Math.toIntExact throws ArithmeticException there, before submit, for
     * files above Integer.MAX_VALUE bytes; a missing file has length 0.
     */
    public PriorityCommand requestOta(byte fromVersionFlag, int fromVersionValue, int toVersionValue,
                                      File file, Callback<Map<String, Object>> callback) {
        int requestId = mRequestId++;
        int fileSize = Math.toIntExact(file.length());
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("requestOta");
                // 21 bytes: type, command, request id (4), from-version flag (1), three
                // from-version bytes, to-version (4), file size (4) and CRC (2). calcFirmwareCRC
                // reads the whole file here on the worker, and its 16-bit result is cast to short,
                // keeping all 16 bits.
                ByteBuffer bb = ByteBuffer.allocate(21);
                // Only the first three bytes of this encoding are sent, matching the three-byte
                // versions that getSSN and the final OTA reply carry.
                byte[] fromVersionBytes = Utils.int_to_bb_le(fromVersionValue);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_OTA_REQUEST))
                        .put(Utils.int_to_bb_le(requestId))
                        .put(fromVersionFlag)
                        .put(new byte[]{fromVersionBytes[0], fromVersionBytes[1], fromVersionBytes[2]})
                        .put(Utils.int_to_bb_le(toVersionValue))
                        .put(Utils.int_to_bb_le(fileSize))
                        .put(Utils.short_to_bb_le((short) calcFirmwareCRC(file)));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                // Matches CMD_OTA_REQUEST_RESPONSE with this call's request id; that frame carries
                // the upload start offset at 7-10.
                FrameFilter frameFilter1 = new MinLengthFilter(7).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    int requestIdResponse = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_OTA_REQUEST_RESPONSE && requestId == requestIdResponse;
                });
                FrameCollector<Frame> collector = new FrameCollector<>(frameFilter1);

                // Matches a CMD_OTA_REQUEST frame from the device with this request id, which
                // carries the final result. It is read only after the upload phase.
                FrameFilter frameFilter2 = new MinLengthFilter(7).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    int requestIdResponse = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_OTA_REQUEST && requestId == requestIdResponse;
                });
                FrameCollector<Frame> collector1 = new FrameCollector<>(frameFilter2);

                // Both collectors are registered before the request is written, so the final frame
                // is already being collected if it arrives during the upload.
                bleMaster.addFrameCollector(collector);
                bleMaster.addFrameCollector(collector1);

                bleMaster.writeData(new Frame(data));

                // error is set when an exception has already been reported through onError;
                // canceled is set when sendOtaFile stopped early because of the token.
                boolean error = false;  // Flag to track errors
                boolean canceled = false;
                Frame responseData = null;
                try {
                    responseData = collector.nextResult();
                    if (responseData != null) {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(7);
                        byte offset1 = bb2.get();
                        byte offset2 = bb2.get();
                        byte offset3 = bb2.get();
                        byte offset4 = bb2.get();
                        // The four bytes at 7-10 give the start offset. For example, 0 uploads the
                        // whole file; a value at or past the file length sends no chunks and
                        // counts as complete.
                        int offsetValue = Utils.bb_to_int_le(new byte[]{offset1, offset2, offset3, offset4});
                        // 100 * 1024 limits the upload to 102400 bytes per second. A false result
                        // means the token was cancelled before every byte was sent.
                        canceled = !sendOtaFile(file, offsetValue, 100 * 1024, token);
                        // Sent after cancellation too, with a status telling the device whether
                        // the transfer finished. A missing echo throws RuntimeException, which the
                        // catch below reports through onError.
                        sendOtaFileCompleted(requestId, !canceled);
                        if (canceled) {
                            mCallbackExecutor.execute(() -> callback.onError(new IOException("Ota canceled.")));
                        }
                    }
                } catch (InterruptedException | RuntimeException e) {
                    Logger.exception(e);
                    error = true;
                    mCallbackExecutor.execute(() -> callback.onError(e));
                }

                int timeout;

                // With no request response, collector1 still gets a short wait of 1000. After an
                // error or cancel the wait is skipped, because onError was already posted. A
                // finished upload waits 400000 for the final frame.
                if (responseData == null) {
                    timeout = 1000;
                } else if (error || canceled) {
                    timeout = 0;
                } else {
                    // wait for the final result after a complete transfer
                    timeout = 400000;
                }
                if (timeout > 0) {
                    try {
                        responseData = collector1.nextResult(timeout);
                        if (responseData == null) {
                            mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                        } else {
                            ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                            ((Buffer) bb2).position(7);
                            // Final frame layout: result at 7, version flag character at 8,
                            // three-byte version at 9-11.
                            byte responseResult = bb2.get();
                            String versionFlag = new String(new byte[]{bb2.get()});
                            int versionValue = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), (byte) 0x00});

                            Map<String, Object> result = new HashMap<>();
                            result.put("result", responseResult);
                            result.put("version_flag", versionFlag);
                            result.put("version_value", versionValue);

                            Logger.info(result.toString());

                            mCallbackExecutor.execute(() -> callback.onSuccess(result));
                        }
                    } catch (InterruptedException e) {
                        Logger.exception(e);
                        mCallbackExecutor.execute(() -> callback.onError(e));
                        Thread.currentThread().interrupt();
                    }
                }
                bleMaster.removeFrameCollector(collector);
                bleMaster.removeFrameCollector(collector1);
            }

            // Returns true, as do streamForJieVersion, syncFile and syncFileForJieVersion.
            @Override
            public boolean parallel() {
                return true;
            }
        });
    }

    /**
     * Reports success as soon as writeData accepts the frame. No reply is awaited, so success only
     * means the write was accepted.
     */
    public PriorityCommand resetFactory(Callback<VoidResult> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("resetFactory");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_RESET_FACTORY));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                if (bleMaster.writeData(new Frame(data))) {
                    mCallbackExecutor.execute(() -> callback.onSuccess(VoidResult.INSTANCE));
                } else {
                    mCallbackExecutor.execute(() -> callback.onError(new IOException("Write data failed.")));
                }
            }
        });
    }

    /**
     * Returns the three bytes at offsets 3-5 of the echoed reply under default_pwd_h,
     * default_pwd_m and default_pwd_l.
     */
    public PriorityCommand resetPwd(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("resetPwd");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_RESET_PWD));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_RESET_PWD;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);

                        byte number1 = bb2.get();
                        byte number2 = bb2.get();
                        byte number3 = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("default_pwd_h", number1);
                        result.put("default_pwd_m", number2);
                        result.put("default_pwd_l", number3);

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Sends the session id, but like pauseRecord it matches the reply on command code alone. The
     * reply is parsed with the same offsets.
     */
    public PriorityCommand resumeRecord(int sessionId, Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("resumeRecord");
                ByteBuffer bb = ByteBuffer.allocate(7);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_RESUME_RECORD))
                        .put(Utils.int_to_bb_le(sessionId));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_RESUME_RECORD;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        int sessionId2 = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                        byte scene = bb2.get();
                        int start = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                        byte result = bb2.get();

                        Map<String, Object> r = new HashMap<>();
                        r.put("session_id", sessionId2);
                        r.put("scene", scene);
                        r.put("start", start);
                        r.put("result", result);

                        Logger.info(r.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(r));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Sends the current Unix time in whole seconds, cast to int, followed by a zero byte. The
     * reply echoes a timestamp at 3-6 and a time zone at 7, plus has_stat at 8 only when the reply
     * is longer than 8 bytes.
     */
    public PriorityCommand setTime(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("setTime");
                ByteBuffer bb = ByteBuffer.allocate(8);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_SET_TIME))
                        .put(Utils.int_to_bb_le((int) (System.currentTimeMillis() / 1000)))
                        .put((byte) 0x00);
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_SET_TIME;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        int timeStamp = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                        byte timeZone = bb2.get();

                        Map<String, Object> result = new HashMap<>();
                        result.put("time_stamp", timeStamp);
                        result.put("time_zone", timeZone);
                        if (bb2.hasRemaining()) {
                            byte hasStat = bb2.get();
                            result.put("has_stat", hasStat);
                        }

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Sends usbMsCtl after the code and returns result, usb_config and usbms_ctl from offsets 3-5
     * of the echoed reply.
     */
    public PriorityCommand setUDiskMode(byte usbMsCtl, Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("setUDiskMode");
                ByteBuffer bb = ByteBuffer.allocate(4);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_SET_U_DISK_MODE))
                        .put(usbMsCtl);
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_SET_U_DISK_MODE;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        byte result = bb2.get();
                        byte usbConfig = bb2.get();
                        byte usbmsCtl = bb2.get();

                        Map<String, Object> result1 = new HashMap<>();
                        result1.put("result", result);
                        result1.put("usb_config", usbConfig);
                        result1.put("usbms_ctl", usbmsCtl);

                        Logger.info(result1.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result1));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Like resetFactory, success only means writeData accepted the three-byte frame; no reply is
     * awaited.
     */
    public PriorityCommand setWifiMode(Callback<VoidResult> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("setWifiMode");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_SET_WIFI_MODE));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                if (bleMaster.writeData(new Frame(data))) {
                    mCallbackExecutor.execute(() -> callback.onSuccess(VoidResult.INSTANCE));
                } else {
                    mCallbackExecutor.execute(() -> callback.onError(new IOException("Write data failed.")));
                }
            }
        });
    }

    /**
     * Sends CMD_START_RECORD with a parameter byte of 1 and waits for a CMD_START_RECORD_2 frame,
     * parsed with the same offsets as pauseRecord's reply.
     */
    public PriorityCommand startRecord(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("startRecord");
                ByteBuffer bb = ByteBuffer.allocate(4);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_START_RECORD))
                        .put((byte) 0x01);
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_START_RECORD_2;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        int sessionId = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                        byte scene = bb2.get();
                        int start = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                        byte result = bb2.get();

                        Map<String, Object> r = new HashMap<>();
                        r.put("session_id", sessionId);
                        r.put("scene", scene);
                        r.put("start", start);
                        r.put("result", result);

                        Logger.info(r.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(r));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Reply layout: session id 3-6, stop source 7, file-exists flag 8, file size 9-12. The same
     * offsets let the sync commands take a total size from offset 9 of any CMD_STOP_RECORD frame
     * for their session.
     */
    public PriorityCommand stopRecord(Callback<Map<String, Object>> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("stopRecord");
                ByteBuffer bb = ByteBuffer.allocate(3);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_STOP_RECORD));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_STOP_RECORD;
                }));

                bleMaster.addFrameCollector(collector);

                bleMaster.writeData(new Frame(data));

                try {
                    Frame responseData = collector.nextResult();
                    if (responseData == null) {
                        mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                    } else {
                        ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                        ((Buffer) bb2).position(3);
                        int sessionId = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                        byte stopSrc = bb2.get();
                        byte fileExist = bb2.get();
                        int fileSize = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});

                        Map<String, Object> result = new HashMap<>();
                        result.put("session_id", sessionId);
                        result.put("stop_src", stopSrc);
                        result.put("file_exist", fileExist);
                        result.put("file_size", fileSize);

                        Logger.info(result.toString());

                        mCallbackExecutor.execute(() -> callback.onSuccess(result));
                    }
                } catch (InterruptedException e) {
                    Logger.exception(e);
                    mCallbackExecutor.execute(() -> callback.onError(e));
                    Thread.currentThread().interrupt();
                }
                bleMaster.removeFrameCollector(collector);
            }
        });
    }

    /**
     * Unlike the internal cancel path, this passes the callback, so stopSyncFileInternal waits for
     * the device's stop response before reporting.
     */
    public PriorityCommand stopSyncFile(Callback<VoidResult> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                stopSyncFileInternal(callback);
            }
        });
    }

    /**
     * Streams a session's audio to streamListener instead of a file, requesting windows of 9000
     * bytes. An IOException from onStream propagates after the collectors and listener are removed.
     */
    public PriorityCommand streamForJieVersion(FileItem fileItem, StreamListener streamListener, Callback<VoidResult> raw) {
        return mBleMaster.submit(new BleCommand(mBleMaster, raw) {
            @Override
            public void doExecute(CancellationToken token) throws IOException {
                Logger.info("streamForJieVersion");
                // A one-element array because the anonymous listener cannot assign a captured
                // local. It starts at fileItem.size; 0 means unknown until a CMD_STOP_RECORD frame
                // for this session supplies the size.
                int[] totalBytesArray = new int[]{fileItem.size};

                // Matches the device's CMD_SYNC_FILE_START answer for this session; it is waited
                // for once per window.
                FrameFilter frameFilter1 = new MinLengthFilter(7).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    int id = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_SYNC_FILE_START && id == fileItem.sessionId;
                });
                FrameCollector<Frame> collector = new FrameCollector<>(frameFilter1);

                // Chunk frames are matched on type and session id only; offsets and sizes are
                // checked in the loop.
                FrameFilter frameFilter2 = new MinLengthFilter(5).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    int id = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_FILE_CHUNK && id == fileItem.sessionId;
                });
                FrameCollector<Frame> collector1 = new FrameCollector<>(frameFilter2);

                FrameFilter frameFilter3 = new MinLengthFilter(7).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    int id = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_STOP_RECORD && id == fileItem.sessionId;
                });
                // Runs for each matching CMD_STOP_RECORD frame, possibly mid-transfer, and
                // replaces the total with the four bytes at offset 9.
                FrameListener<Frame> listener = new FrameListener<Frame>(frameFilter3) {
                    @Override
                    public void onFrame(Frame frame) {
                        ByteBuffer bb2 = ByteBuffer.wrap(frame.getData());
                        ((Buffer) bb2).position(9);
                        totalBytesArray[0] = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    }
                };

                // All three are registered before the first request, so the start frame, chunks
                // and stop frame are not missed.
                bleMaster.addFrameCollector(collector);
                bleMaster.addFrameCollector(collector1);
                bleMaster.addFrameListener(listener);

                int offset = 0;
                try {
                    // Shared across all windows. An offset is acted on only the first time it is
                    // seen, so a chunk for an offset that already arrived is skipped in every
                    // later window.
                    Set<Integer> writtenOffsets = new HashSet<>();
                    // Each pass requests the window from offset to offset + 9000. It reads chunks
                    // until the window ends, a gap or a -1 offset appears, or nextResult returns
                    // null. Example: a size of 20000 with chunks arriving in order needs windows
                    // starting at 0, 9000 and 18000.
                    while (true) {
                        token.throwIfCanceled();
                        ByteBuffer bb = ByteBuffer.allocate(15);
                        bb.put(DATA_TYPE_COMMAND)
                                .put(Utils.short_to_bb_le(CMD_SYNC_FILE_START))
                                .put(Utils.int_to_bb_le(fileItem.sessionId))
                                .put(Utils.int_to_bb_le(offset))
                                .put(Utils.int_to_bb_le(offset + 9000));
                        ((Buffer) bb).position(0);
                        byte[] data = new byte[bb.remaining()];
                        bb.get(data);

                        bleMaster.writeData(new Frame(data));

                        token.throwIfCanceled();
                        Frame responseData = collector.nextResult();   // 接收文件开始
                        // A missing start frame is only logged; the chunks are still read.
                        if (responseData == null) {
                            Logger.warn("Start frame for file sync not received.");
                        }

                        token.throwIfCanceled();
                        responseData = collector1.nextResult();    // 接收文件内容
                        while (responseData != null) {
                            token.throwIfCanceled();
                            ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                            ((Buffer) bb2).position(5);
                            // Chunk layout: type 0, session id 1-4, offset 5-8, two-byte size
                            // 9-10, data from 11.
                            int offsetReceived = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                            short size = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});

                            if (writtenOffsets.add(offsetReceived)) {
                                // A new offset below the current one is ignored unless it is -1,
                                // which ends the window.
                                if (offsetReceived < offset) {
                                    if (offsetReceived == -1) {
                                        break;
                                    }
                                } else if (offsetReceived == offset || (offset == 0 && totalBytesArray[0] == 0)) {
                                    if (size > 0) {

                                        byte[] bytes = new byte[size];
                                        bb2.get(bytes);

                                        // Called on the worker thread, not through
                                        // mCallbackExecutor, so the listener must not touch
                                        // main-thread-only state directly.
                                        streamListener.onStream(bytes);

                                        offset = offsetReceived + size;

                                        if (totalBytesArray[0] != 0) {
                                            // Computed in long so offset * 100 cannot overflow
                                            // int. Example: 9000 of 20000 bytes gives 45.
                                            int progress = (int) ((long) offset * 100 / totalBytesArray[0]);
                                            mCallbackExecutor.execute(() -> raw.onProgress(progress));
                                        }
                                    }
                                    // With an unknown total the window keeps reading until
                                    // nextResult returns null. With a known total it stops once
                                    // offset reaches the total.
                                    if (totalBytesArray[0] == 0) {
                                        responseData = collector1.nextResult();
                                    } else if (offset < totalBytesArray[0]) {
                                        responseData = collector1.nextResult();
                                    } else {
                                        responseData = null;
                                    }
                                    // Skips the nextResult at the bottom of the loop, because the
                                    // next frame has already been fetched.
                                    continue;
                                } else {
                                    // gap in the data: request again from the current offset
                                    break;
                                }
                            } else if (offsetReceived == -1) {
                                break;
                            }
                            // Reached for repeated offsets and ignored lower ones: this frame is
                            // dropped and the next is taken.
                            responseData = collector1.nextResult();
                        }

                        // Ends when the total is reached. An unknown total with nothing received
                        // also ends here (0 == 0), and the check below then reports failure.
                        if (offset == totalBytesArray[0]) {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption and cancellation end the transfer quietly here; the offset
                    // check below decides the outcome.
                    Logger.exception(e);
                    Thread.currentThread().interrupt();
                } catch (CancellationException e) {
                    Logger.info("File sync canceled by user.");
                } finally {
                    bleMaster.removeFrameCollector(collector);
                    bleMaster.removeFrameCollector(collector1);
                    bleMaster.removeFrameListener(listener);
                }

                // Failure unless the total is known and reached. On cancellation the device is
                // also told to stop, without waiting for its reply.
                if (totalBytesArray[0] == 0 || offset < totalBytesArray[0]) {
                    Logger.error("File receiving failed. Total bytes read: %d", offset);
                    if (token.isCanceled()) {
                        stopSyncFileInternal();
                    }
                    mCallbackExecutor.execute(() -> raw.onError(new IOException("File receiving failed.")));
                } else {
                    Logger.info("File received successfully.");
                    mCallbackExecutor.execute(() -> raw.onSuccess(VoidResult.INSTANCE));
                }
            }

            @Override
            public boolean parallel() {
                return true;
            }
        });
    }

    /**
     * Downloads a session into dir, resuming from the existing file length, with one request
     * covering the rest of the file. Unlike the windowed variants, a chunk past the write position
     * ends the transfer instead of re-requesting, and chunk sizes are one unsigned byte with data
     * from offset 10. After the last byte it waits for a CMD_SYNC_FILE_STOP frame, logging only
     * whether it came.
     */
    public PriorityCommand syncFile(FileItem fileItem, File dir, Callback<File> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("syncFile");
                // getSn() is the serial captured when this command started, so the name stays
                // fixed even if mSn changes during the download.
                File file = new File(dir, "received_audio_" + getSn() + "_" + fileItem.sessionId + ".opus");
                int[] totalBytesArray = new int[]{fileItem.size};
                int totalBytesRead = 0;

                // The existing length is the resume point. toIntExact throws for a file longer
                // than Integer.MAX_VALUE bytes.
                if (file.exists()) {
                    totalBytesRead = Math.toIntExact(file.length());
                }
                // When the total is known and the local file already covers it, the command
                // succeeds without any BLE traffic. With an unknown total (0), the download always
                // runs.
                if (totalBytesArray[0] != 0 && totalBytesRead >= totalBytesArray[0]) {
                    mCallbackExecutor.execute(() -> callback.onSuccess(file));
                    return;
                }

                // 15 bytes: type, command, session id, start offset and end offset. The end is the
                // known total, or 0 when the total is unknown.
                ByteBuffer bb = ByteBuffer.allocate(15);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_SYNC_FILE_START))
                        .put(Utils.int_to_bb_le(fileItem.sessionId))
                        .put(Utils.int_to_bb_le(totalBytesRead))
                        .put(Utils.int_to_bb_le(totalBytesArray[0]));
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                FrameFilter frameFilter1 = new MinLengthFilter(7).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    int id = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_SYNC_FILE_START && id == fileItem.sessionId;
                });
                FrameCollector<Frame> collector = new FrameCollector<>(frameFilter1);

                FrameFilter frameFilter2 = new MinLengthFilter(5).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    int id = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_FILE_CHUNK && id == fileItem.sessionId;
                });
                FrameCollector<Frame> collector1 = new FrameCollector<>(frameFilter2);

                FrameFilter frameFilter3 = new MinLengthFilter(7).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    int id = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_SYNC_FILE_STOP && id == fileItem.sessionId;
                });
                // Collects the device's end-of-transfer frame, which is awaited only once every
                // byte is written.
                FrameCollector<Frame> collector2 = new FrameCollector<>(frameFilter3);

                FrameFilter frameFilter4 = new MinLengthFilter(7).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    int id = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_STOP_RECORD && id == fileItem.sessionId;
                });
                // Updates the total from offset 9 of this session's CMD_STOP_RECORD frames, which
                // can arrive during the download.
                FrameListener<Frame> listener = new FrameListener<Frame>(frameFilter4) {
                    @Override
                    public void onFrame(Frame frame) {
                        ByteBuffer bb2 = ByteBuffer.wrap(frame.getData());
                        ((Buffer) bb2).position(9);
                        totalBytesArray[0] = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    }
                };

                bleMaster.addFrameCollector(collector);
                bleMaster.addFrameCollector(collector1);
                bleMaster.addFrameCollector(collector2);
                bleMaster.addFrameListener(listener);

                bleMaster.writeData(new Frame(data));

                // Mode "rw" creates the file if it is absent, and try-with-resources closes it on
                // every path.
                try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    try {
                        token.throwIfCanceled();
                        Frame responseData = collector.nextResult();
                        if (responseData == null) {
                            Logger.warn("Start frame for file sync not received.");
                        }

                        // 接收音频数据
                        token.throwIfCanceled();
                        responseData = collector1.nextResult();
                        Set<Integer> writtenOffsets = new HashSet<>();
                        while (responseData != null) {
                            token.throwIfCanceled();
                            ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                            ((Buffer) bb2).position(5);
                            int offset = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                            // One unsigned length byte, so each chunk carries 0 to 255 data bytes.
                            int size = bb2.get() & 0xFF;

                            if (writtenOffsets.add(offset)) {
                                // A new offset past the write position leaves a gap. Since this
                                // variant sends only one request, the loop ends here.
                                if (offset > totalBytesRead) {
                                    break;
                                } else if (offset == totalBytesRead) {
                                    if (size > 0) {

                                        byte[] bytes = new byte[size];
                                        bb2.get(bytes);

                                        // If the file has been deleted meanwhile, the IOException
                                        // thrown here skips setLength and reaches the outer
                                        // handler, and the final check reports failure.
                                        if (file.exists()) {
                                            out.seek(offset);
                                            out.write(bytes);
                                        } else {
                                            throw new IOException("File was deleted during sync.");
                                        }

                                        totalBytesRead = offset + size;

                                        if (totalBytesArray[0] != 0) {
                                            int progress = (int) ((long) totalBytesRead * 100 / totalBytesArray[0]);
                                            mCallbackExecutor.execute(() -> callback.onProgress(progress));
                                        }
                                    }
                                    // 如果大小为0开始事件，没有返回大小，则等待文件结束事件数据
                                    if (totalBytesArray[0] == 0) {
                                        responseData = collector1.nextResult();
                                    } else if (totalBytesRead < totalBytesArray[0]) {
                                        responseData = collector1.nextResult();
                                    } else {
                                        responseData = null;
                                    }
                                    continue;
                                }
                            }
                            // Repeated offsets and offsets below the write position are dropped
                            // here.
                            responseData = collector1.nextResult();
                        }

                        token.throwIfCanceled();
                        if (totalBytesRead == totalBytesArray[0]) { // 文件传输结束
                            // Waits for the end frame only when the byte counts match. A missing
                            // end frame is logged, not treated as failure.
                            responseData = collector2.nextResult();
                            if (responseData == null) {
                                Logger.warn("End frame was not received.");
                            } else {
                                Logger.info("End frame received.");
                            }
                        }
                    } catch (InterruptedException e) {
                        Logger.exception(e);
                        Thread.currentThread().interrupt();
                    } catch (CancellationException e) {
                        Logger.info("File sync canceled by user.");
                    }
                    // Truncates the file to the last contiguous byte received, cutting off any
                    // longer content left from an earlier run.
                    out.setLength(totalBytesRead);
                } catch (IOException e) {
                    Logger.errorWithCause(e, "Error writing to RandomAccessFile");
                }
                bleMaster.removeFrameCollector(collector);
                bleMaster.removeFrameCollector(collector1);
                bleMaster.removeFrameCollector(collector2);
                bleMaster.removeFrameListener(listener);
                // Checked after the file is closed. Success also requires a known total that was
                // fully read.
                boolean exists = file.exists();
                long length = file.length();
                if (!exists || length == 0 || totalBytesArray[0] == 0 || totalBytesRead < totalBytesArray[0]) {
                    Logger.error("File receiving failed. File exists: %s, File length:%d, Total bytes read: %d", exists, length, totalBytesRead);
                    if (token.isCanceled()) {
                        stopSyncFileInternal();
                    }
                    mCallbackExecutor.execute(() -> callback.onError(new IOException("File receiving failed.")));
                } else {
                    Logger.info("File received successfully.");
                    mCallbackExecutor.execute(() -> callback.onSuccess(file));
                }
            }

            @Override
            public boolean parallel() {
                return true;
            }
        });
    }

    /**
     * Same resume, early-success and final-check rules as syncFile, but the file ends in .mp3 and
     * data is requested in 9000-byte windows as in streamForJieVersion. Chunks have two-byte sizes
     * with data from offset 11; a -1 offset ends a window, and a gap leads to a new request from
     * the current position. No end frame is awaited.
     */
    public PriorityCommand syncFileForJieVersion(FileItem fileItem, File dir, Callback<File> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("syncFileForJieVersion");
                File file = new File(dir, "received_audio_" + getSn() + "_" + fileItem.sessionId + ".mp3");
                int[] totalBytesArray = new int[]{fileItem.size};
                int totalBytesRead = 0;

                if (file.exists()) {
                    totalBytesRead = Math.toIntExact(file.length());  // 文件已下载的 大小
                }
                if (totalBytesArray[0] != 0 && totalBytesRead >= totalBytesArray[0]) {  // 若本地文件长度 与 要下载的文件一致，则下载完成
                    mCallbackExecutor.execute(() -> callback.onSuccess(file));
                    return;
                }


                FrameFilter frameFilter1 = new MinLengthFilter(7).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    int id = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_SYNC_FILE_START && id == fileItem.sessionId;
                });
                FrameCollector<Frame> collector = new FrameCollector<>(frameFilter1);

                FrameFilter frameFilter2 = new MinLengthFilter(5).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    int id = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_FILE_CHUNK && id == fileItem.sessionId;
                });
                FrameCollector<Frame> collector1 = new FrameCollector<>(frameFilter2);

                FrameFilter frameFilter3 = new MinLengthFilter(7).and(data1 -> {
                    ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
                    byte num = bb2.get();
                    short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                    int id = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    return num == DATA_TYPE_COMMAND && cmd == CMD_STOP_RECORD && id == fileItem.sessionId;
                });
                FrameListener<Frame> listener = new FrameListener<Frame>(frameFilter3) {  // 总长度
                    @Override
                    public void onFrame(Frame frame) {
                        ByteBuffer bb2 = ByteBuffer.wrap(frame.getData());
                        ((Buffer) bb2).position(9);
                        totalBytesArray[0] = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                    }
                };

                // Registered once, before the first window, and removed only after the file is
                // closed.
                bleMaster.addFrameCollector(collector);
                bleMaster.addFrameCollector(collector1);
                bleMaster.addFrameListener(listener);

                try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    try {
                        Set<Integer> writtenOffsets = new HashSet<>();
                        while (true) { // 循环请求数据
                            token.throwIfCanceled();
                            // Each request covers totalBytesRead to totalBytesRead + 9000.
                            // Example: with 18000 bytes on disk the next window is 18000 to 27000.
                            ByteBuffer bb = ByteBuffer.allocate(15);
                            bb.put(DATA_TYPE_COMMAND)    // 请求传输数据
                                    .put(Utils.short_to_bb_le(CMD_SYNC_FILE_START))
                                    .put(Utils.int_to_bb_le(fileItem.sessionId))
                                    .put(Utils.int_to_bb_le(totalBytesRead))
                                    .put(Utils.int_to_bb_le(totalBytesRead + 9000));

                            ((Buffer) bb).position(0);
                            byte[] data = new byte[bb.remaining()];
                            bb.get(data);

                            bleMaster.writeData(new Frame(data));

                            token.throwIfCanceled();
                            Frame responseData = collector.nextResult();
                            if (responseData == null) {
                                Logger.warn("Start frame for file sync not received.");
                            }
                            // 接收数据
                            token.throwIfCanceled();
                            responseData = collector1.nextResult();
                            while (responseData != null) {
                                token.throwIfCanceled();
                                ByteBuffer bb2 = ByteBuffer.wrap(responseData.getData());
                                ((Buffer) bb2).position(5);
                                int offset = Utils.bb_to_int_le(new byte[]{bb2.get(), bb2.get(), bb2.get(), bb2.get()});
                                short size = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
                                Logger.debug("offset:%d, size:%d, totalBytesRead:%d",offset,size, totalBytesRead);

                                // writtenOffsets outlives each window, so an offset already
                                // handled or skipped is ignored if the device sends it again.
                                if (writtenOffsets.add(offset)) {
                                    if (offset < totalBytesRead) {
                                        if (offset == -1) {
                                            break;
                                        }
                                    } else if (offset == totalBytesRead || (totalBytesRead == 0 && totalBytesArray[0] == 0)) {
                                        if (size > 0) {
                                            // Checked before each write. A missing file throws
                                            // into the outer IOException handler, which skips
                                            // setLength.
                                            if (!file.exists()) {
                                                throw new IOException("File was deleted during sync.");
                                            }
                                            byte[] bytes = new byte[size];
                                            bb2.get(bytes);
                                            out.seek(offset);
                                            out.write(bytes);
                                            totalBytesRead = offset + size;
                                            if (totalBytesArray[0] != 0) {
                                                int progress = (int) ((long) totalBytesRead * 100 / totalBytesArray[0]);
                                                mCallbackExecutor.execute(() -> callback.onProgress(progress));
                                            }
                                        }
                                        if (totalBytesArray[0] == 0) {
                                            responseData = collector1.nextResult();
                                        } else if (totalBytesRead < totalBytesArray[0]) {
                                            responseData = collector1.nextResult();
                                        } else {
                                            responseData = null;
                                        }
                                        continue;
                                    } else {
                                        // gap in the data: request again from the current offset
                                        break;
                                    }
                                } else if (offset == -1) {
                                    break;
                                }
                                responseData = collector1.nextResult();
                            }

                            // Loops again when a window ended short of the total. With an unknown
                            // total and nothing read it ends at once, and the final check reports
                            // failure.
                            if (totalBytesRead == totalBytesArray[0]) {
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        Logger.exception(e);
                        Thread.currentThread().interrupt();
                    } catch (CancellationException e) {
                        Logger.info("File sync canceled by user.");
                    }
                    // Truncates to the last contiguous byte, as in syncFile.
                    out.setLength(totalBytesRead);
                } catch (IOException e) {
                    Logger.errorWithCause(e, "Error writing to RandomAccessFile");
                }
                bleMaster.removeFrameCollector(collector);
                bleMaster.removeFrameCollector(collector1);
                bleMaster.removeFrameListener(listener);
                boolean exists = file.exists();
                long length = file.length();
                if (!exists || length == 0 || totalBytesArray[0] == 0 || totalBytesRead < totalBytesArray[0]) {
                    Logger.error("File receiving failed. File exists: %s, File length:%d, Total bytes read: %d", exists, length, totalBytesRead);
                    if (token.isCanceled()) {
                        stopSyncFileInternal();
                    }
                    mCallbackExecutor.execute(() -> callback.onError(new IOException("File receiving failed.")));
                } else {
                    Logger.info("File received successfully.");
                    mCallbackExecutor.execute(() -> callback.onSuccess(file));
                }
            }

            @Override
            public boolean parallel() {
                return true;
            }
        });
    }

    /**
     * Sends CMD_UNBIND with a zero byte and reports success once writeData accepts it; the
     * device's answer is not awaited.
     */
    public PriorityCommand unbind(Callback<VoidResult> callback) {
        return mBleMaster.submit(new BleCommand(mBleMaster, callback) {
            @Override
            public void doExecute(CancellationToken token) {
                Logger.info("unbind");
                ByteBuffer bb = ByteBuffer.allocate(4);
                bb.put(DATA_TYPE_COMMAND)
                        .put(Utils.short_to_bb_le(CMD_UNBIND))
                        .put((byte) 0x00);
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                if (bleMaster.writeData(new Frame(data))) {
                    mSn = null;
                    mCallbackExecutor.execute(() -> callback.onSuccess(VoidResult.INSTANCE));
                } else {
                    mCallbackExecutor.execute(() -> callback.onError(new IOException("Write data failed.")));
                }
            }

            @Override
            boolean ignoreSn() {
                return true;
            }
        }, 1);
    }

    /**
     * Maps an int from 0 to 255 to one of 62 ASCII characters after reducing it modulo 62: 0-9
     * become digits, 10-35 'A'-'Z', 36-61 'a'-'z'. Example: 11 gives 'B', 42 gives 'g', and 70
     * gives 70 % 62 = 8, so '8'. The only caller masks its inputs to 0-255, so the remainder is
     * never negative.
     */
    private static char mapToChar(int i) {
        i = i % 62;
        char c;

        if (i < 10) {
            c = (char) ('0' + i);
        } else if (i < 36) {
            c = (char) ('A' + i - 10);
        } else {
            c = (char) ('a' + i - 36);
        }

        return c;
    }

    /**
     * Folds one byte into a 16-bit CRC. It swaps the CRC's two bytes, XORs in the data, then
     * applies three shift-and-XOR steps, masking to 16 bits after each. This is the well-known
     * byte-wise form of the CRC-16 with polynomial 0x1021. data must be 0-255, which
     * calcFirmwareCRC ensures with & 0xff so a negative byte does not set the upper bits.
     */
    private static int tntCrcCalc(int crc, int data) {
        crc = (crc << 8 & 0xff00 | crc >> 8 & 0x00ff) ^ data;
        crc = (crc ^ ((crc & 0xff) >> 4)) & 0xffff;
        crc = (crc ^ crc << 12) & 0xffff;
        crc = (crc ^ (crc & 0xff) << 5) & 0xffff;
        return crc;
    }

    /**
     * Reads the file in 4096-byte blocks and feeds each byte to tntCrcCalc, starting from 0xffff;
     * an empty file yields 0xffff. Only the first bytesRead bytes of each block are used, because
     * the last read is usually shorter than the buffer.
     */
    private static int calcFirmwareCRC(File file) {
        int crc = 0xffff;
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                for (int i = 0; i < bytesRead; i++) {
                    crc = tntCrcCalc(crc, buffer[i] & 0xff);
                }
            }
        } catch (IOException e) {
            // the CRC computed so far is returned
        }
        return crc & 0xffff;
    }

    /**
     * Builds a two-character code from the first two characters of each argument, each cut to its
     * low 8 bits. The sum's high and low bytes each pick one character through mapToChar. Example
     * with "81" and "AB": (56 ^ 66) * 17 + (49 ^ 65) * 7 = 122 * 17 + 112 * 7 = 2858. Then 2858
     * >>> 8 = 11 gives 'B' and 2858 & 0xFF = 42 gives 'g', so the result is "Bg".
     */
    private static String calculateAuthCodeFullMixed(String companyCode, String deviceCode) {
        if (companyCode == null || deviceCode == null || companyCode.length() < 2 || deviceCode.length() < 2) {
            throw new IllegalArgumentException("companyCode 与 deviceCode 长度至少为 2");
        }

        int companyHigh = companyCode.charAt(0) & 0xFF;
        int companyLow = companyCode.charAt(1) & 0xFF;
        int deviceHigh = deviceCode.charAt(0) & 0xFF;
        int deviceLow = deviceCode.charAt(1) & 0xFF;

        int sum = (companyHigh ^ deviceLow) * 17 + (companyLow ^ deviceHigh) * 7;

        // The sum is at most 255 * 17 + 255 * 7 = 6120, so the high byte ranges from 0 to 23. The
        // first character is therefore always a digit or a letter from 'A' to 'N'.
        char c1 = mapToChar((sum & 0xFFFF) >>> 8 & 0xFF);
        char c2 = mapToChar(sum & 0xFF);

        return new String(new char[]{c1, c2});
    }

    /**
     * Sends the 8-byte completion frame: type, command, request id, and status 0 for a finished
     * upload or 1 otherwise. It then waits for the echo with the same id. A missing echo or an
     * interruption becomes a RuntimeException, which requestOta's catch reports through onError;
     * the collector is removed in finally either way.
     */
    private void sendOtaFileCompleted(int requestId, boolean completed) {
        ByteBuffer bb1 = ByteBuffer.allocate(8);
        bb1.put(DATA_TYPE_COMMAND)
                .put(Utils.short_to_bb_le(CMD_OTA_FILE_COMPLETED))
                .put(Utils.int_to_bb_le(requestId))
                .put(completed ? (byte) 0x00 : (byte) 0x01);
        ((Buffer) bb1).position(0);
        byte[] data1 = new byte[bb1.remaining()];
        bb1.get(data1);

        FrameFilter frameFilter = new MinLengthFilter(7).and(data -> {  // 通知机器传输完毕
            ByteBuffer bb = ByteBuffer.wrap(data.getData());
            byte num = bb.get();
            short cmd = Utils.bb_to_short_le(new byte[]{bb.get(), bb.get()});
            int requestIdResponse = Utils.bb_to_int_le(new byte[]{bb.get(), bb.get(), bb.get(), bb.get()});
            return num == DATA_TYPE_COMMAND && cmd == CMD_OTA_FILE_COMPLETED && requestId == requestIdResponse;
        });
        FrameCollector<Frame> collector = new FrameCollector<>(frameFilter);

        mBleMaster.addFrameCollector(collector);

        mBleMaster.writeData(new Frame(data1));

        try {
            Frame responseData = collector.nextResult();
            if (responseData == null) {
                throw new RuntimeException("Device did not respond in time.");
            } else {
                Logger.debug("Ota file sent successfully.");
            }
        } catch (InterruptedException e) {
            Logger.exception(e);
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } finally {
            mBleMaster.removeFrameCollector(collector);
        }
    }

    /**
     * Uploads the file from offset in chunks sized to the MTU, throttled to limitPerSecond bytes
     * per second when that is positive. Returns true when every byte up to the file length was
     * sent, or when offset was already at or past it. Returns false when the token was cancelled
     * first. Read failures, rejected writes, an interrupted sleep and IOExceptions all throw
     * RuntimeException.
     */
    private boolean sendOtaFile(File file, int offset, int limitPerSecond, CancellationToken token) {
        int total = Math.toIntExact(file.length());
        int mtu = mBleMaster.getMtu();
        // Nine bytes below the MTU leaves room for the 6-byte chunk header, so each frame is at
        // most mtu - 3 bytes. Example: an MTU of 247 gives 238-byte chunks and 244-byte frames. An
        // MTU of 9 or less gives empty buffers, and the zero-length read then throws.
        int CHUNK_SIZE = mtu - 9;

        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            int sentBytes = offset;

            // 将 RandomAccessFile 定位到 offset
            raf.seek(offset);
            // The throttle is measured from here, so it paces the total sent in this call rather
            // than each chunk on its own.
            long startTimeOfWriteBlock = System.currentTimeMillis();
            while (sentBytes < total && !token.isCanceled()) {
                int read;
                // The last chunk shrinks to the bytes left. Example: 100 bytes left with 238-byte
                // chunks reads 100.
                byte[] buffer = new byte[Math.min(CHUNK_SIZE, total - sentBytes)];

                // 读取数据
                read = raf.read(buffer);
                if (read <= 0) {
                    throw new RuntimeException(String.format(
                            "OTA file read returned %d. Breaking transfer at offset %d.", read, sentBytes));
                }

                // Frame: type, the chunk's file offset, its length as one byte, then the data. The
                // length byte holds read's low 8 bits, which equal read only while read is at most
                // 255.
                ByteBuffer bb = ByteBuffer.allocate(6 + read);
                bb.put(DATA_TYPE_OTA_CHUNK)
                        .put(Utils.int_to_bb_le(sentBytes))
                        .put((byte) read)
                        .put(buffer, 0, read);
                ((Buffer) bb).position(0);
                byte[] data = new byte[bb.remaining()];
                bb.get(data);

                if (!mBleMaster.writeData(new Frame(data))) {
                    throw new RuntimeException("Ota file sending failed.");
                }

                sentBytes += read;

                // 限速
                if (limitPerSecond > 0) {
                    long elapsedTime = System.currentTimeMillis() - startTimeOfWriteBlock;
                    // The bytes sent so far must take at least this many milliseconds. Example:
                    // 51200 bytes at 102400 per second expect 500 ms; if 200 ms have passed, the
                    // thread sleeps 300.
                    long expectedTime = 1000L * (sentBytes - offset) / limitPerSecond;
                    if (elapsedTime < expectedTime) {
                        try {
                            Thread.sleep(expectedTime - elapsedTime);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new RuntimeException("OTA file transfer interrupted during speed control.");
                        }
                    }
                }
            }

            // Only cancellation can leave sentBytes short at this point, because every other early
            // stop throws.
            if (sentBytes < total) {
                Logger.error("OTA file sending incomplete. Sent %d bytes from offset %d.", sentBytes - offset, offset);
                return false;
            } else {
                Logger.info("Finished sending OTA file. Total bytes sent: %d", sentBytes - offset);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Sends the stop frame without waiting for the device's reply; used on the cancellation paths
     * of the sync commands.
     */
    private void stopSyncFileInternal() {
        stopSyncFileInternal(null);
    }

    /**
     * Sends CMD_SYNC_FILE_STOP. Only when a callback is given does it wait for
     * CMD_SYNC_FILE_STOP_RESPONSE and report the outcome. The collector is registered in both
     * cases and removed at the end.
     */
    private void stopSyncFileInternal(Callback<VoidResult> callback) {
        // 终止文件数据传输，需要发送取消命令
        ByteBuffer bb = ByteBuffer.allocate(3);
        bb.put(DATA_TYPE_COMMAND)
                .put(Utils.short_to_bb_le(CMD_SYNC_FILE_STOP));
        ((Buffer) bb).position(0);
        byte[] data = new byte[bb.remaining()];
        bb.get(data);

        FrameCollector<Frame> collector = new FrameCollector<>(new MinLengthFilter(3).and(data1 -> {
            ByteBuffer bb2 = ByteBuffer.wrap(data1.getData());
            byte num = bb2.get();
            short cmd = Utils.bb_to_short_le(new byte[]{bb2.get(), bb2.get()});
            return num == DATA_TYPE_COMMAND && cmd == CMD_SYNC_FILE_STOP_RESPONSE;
        }));
        mBleMaster.addFrameCollector(collector);

        mBleMaster.writeData(new Frame(data));

        if (callback != null) {
            try {
                Frame responseData = collector.nextResult();
                if (responseData == null) {
                    mCallbackExecutor.execute(() -> callback.onError(new IOException("Device did not respond in time.")));
                } else {
                    Logger.debug("File sync stopped");
                    mCallbackExecutor.execute(() -> callback.onSuccess(VoidResult.INSTANCE));
                }
            } catch (InterruptedException e) {
                Logger.exception(e);
                mCallbackExecutor.execute(() -> callback.onError(e));
                Thread.currentThread().interrupt();
            }
        }

        mBleMaster.removeFrameCollector(collector);
        Logger.debug("File sync stopped");
    }

    /**
     * Base of every command this class submits. execute surrounds doExecute with the token's
     * executing-thread bookkeeping, a cancellation check and the bound-serial check, and sends
     * cancellation to the callback's onError.
     */
    abstract class BleCommand extends AbstractCommand {

        /**
         * A copy of mSn taken once per execution, so getSn() stays fixed while the command runs
         * even if bindConfirm or unbind change mSn.
         */
        private String sn;

        /**
         * Typed as Callback<?> because only onError is called here. The subclasses call onSuccess
         * and onProgress through their own typed parameter.
         */
        private final Callback<?> callback;

        public BleCommand(BleMaster bleMaster, Callback<?> callback) {
            super(bleMaster);
            this.callback = callback;
        }

        @Override
        public void execute(CancellationToken token) throws IOException {
            try {
                // Recorded before any check so the token has the running thread for the whole
                // call; the finally block clears it.
                token.setExecutingThread(Thread.currentThread());
                // A command cancelled while still queued stops here and reaches onError through
                // the catch below, without running doExecute.
                token.throwIfCanceled();
                sn = BleCmdManager.this.mSn;
                // TextUtils.isEmpty treats null and "" alike. The command then reports through
                // onError and returns normally, without running doExecute.
                if (!ignoreSn() && TextUtils.isEmpty(sn)) {
                    mCallbackExecutor.execute(() -> callback.onError(new RuntimeException("Device is not bound or unbound")));
                } else {
                    doExecute(token);
                }
            } catch (CancellationException e) {
                // Only CancellationException is caught here; an IOException from doExecute
                // propagates out of execute.
                mCallbackExecutor.execute(() -> callback.onError(e));
            } finally {
                token.setExecutingThread(null);
            }
        }

        String getSn() {
            return sn;
        }

        /**
         * Overridden to return true by bindConfirm, getSSN, requestBind and unbind, which run
         * without a bound serial.
         */
        boolean ignoreSn() {
            return false;
        }

        @Override
        public void onCanceled() {
            // Reports cancellation with the same exception type that execute catches, so callers
            // see one error class on both paths.
            mCallbackExecutor.execute(() -> callback.onError(new CancellationException("Canceled")));
        }

        /**
         * Runs on the thread that called execute, after the cancellation and serial checks have
         * passed.
         */
        public abstract void doExecute(CancellationToken token) throws IOException;
    }

    /**
     * Receives each in-order chunk from streamForJieVersion on the worker thread. An IOException
     * thrown here ends the stream.
     */
    public interface StreamListener {
        void onStream(byte[] bytes) throws IOException;
    }
}
