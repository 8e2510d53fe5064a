/*
 * Handles music exchanges with the device: a control command, a state query, and a multi-packet
 * transfer of the phone's current song. Each request resets the shared status to 408, queues its
 * bytes through SubPackageUtil, and blocks on its own lock list until onReceive sets status to
 * 100000 and signals that list. onReceive also turns packets the device sends on its own into
 * listener notifications 9475 (control and volume) and 9473 (app status). The constructor starts a
 * HandlerThread whose handler re-posts messages while DeviceBusyGate reports busy.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.MusicAppPlayInfo;
import com.yc.nadalsdk.bean.MusicAppStatus;
import com.yc.nadalsdk.bean.MusicDeviceControl;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import app.util.SubPackageUtil;
import app.sdk.facade.PacketParser;
import app.ble.DeviceBusyGate;

import java.util.ArrayList;
import java.util.List;

public class MusicCommand {
    public int status = 408;
    public final int commandCode = 0x1e2;
    public static MusicCommand instance;
    public List sendLock = new ArrayList();
    public final int sendMode = 1;
    public byte[] pendingSendData = null;
    public boolean sendFinished = false;
    public int sendIndex = 0;
    public Handler messageHandler;

    public MusicCommand() {
        initHandler();
    }

    /**
     * Synchronized lazy creation. The constructor also starts a thread, so each new instance would
     * start its own.
     */
    public static synchronized MusicCommand getInstance() {
        if (instance == null) {
            instance = new MusicCommand();
        }
        return instance;
    }

    public List controlLock = new ArrayList();

    public Response setControl(int control) {
        status = 408;
        // Maps control codes to a mode: 136001 gives 2, 136002 gives 3, and 100000 or any other
        // value gives 1.
        int mode = control != 100000 ? (control == 136001 ? 2 : (control == 136002 ? 3 : 1)) : 1;
        byte[] payload = new byte[0];

        SubPackageUtil.getInstance().enqueueSingle(payload);
        // Released by onReceive sub-id 0xAB06.
        CountDownLatchUtil.getInstance().myWait(ackLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(ackLock);
        return new Response(status);
    }

    public Response queryDeviceState() {
        status = 408;
        byte[] payload = new byte[0];

        SubPackageUtil.getInstance().enqueueSingle(payload);
        // Released by onReceive sub-id 0xAB07.
        CountDownLatchUtil.getInstance().myWait(controlLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(controlLock);
        return new Response(status);
    }

    /**
     * Builds a hex string from the artist and the title, each added only when TextUtils.isEmpty is
     * false, meaning it is neither null nor empty. Play state, maximum volume and current volume
     * follow in that order, and hexStringToBytes turns the whole string into bytes.
     */
    public final byte[] buildPlayInfoBytes(MusicAppPlayInfo info) {
        StringBuilder builder = new StringBuilder();
        String artist = info.getSingerName();
        String title = info.getSongName();
        int playState = info.getPlayState();
        int max = info.getMaxVolume();
        int current = info.getCurrentVolume();

        if (TextUtils.isEmpty(artist)) {
            // pass
        } else {
            String unicode = GBUtils.getInstance().string2unicode(artist);
            builder.append("").append(String.format("", unicode.length() / 2)).append(unicode);
        }

        if (TextUtils.isEmpty(title)) {
            // pass
        } else {
            String unicode = GBUtils.getInstance().string2unicode(title);
            builder.append("").append(String.format("", unicode.length() / 2)).append(unicode);
        }

        builder.append("").append(String.format("", Integer.valueOf(playState)));
        builder.append("").append(String.format("", Integer.valueOf(max)));
        builder.append("").append(String.format("", Integer.valueOf(current)));
        return GBUtils.getInstance().hexStringToBytes(builder.toString());
    }

    public Response sendPlayInfo(MusicAppPlayInfo info) {
        byte[] payload = buildPlayInfoBytes(info);
        // A null result returns 701 at once, without resetting status or sending anything.
        if (payload == null) {
            return new Response(701);
        }

        status = 408;
        pendingSendData = payload;
        LogUtils.i("mAllSendData.length() =" + pendingSendData.length);

        sendIndex = 0;
        sendFinished = false;
        // The device's completion packet uses this same 0xABAB sub-id: onReceive case 0xABAB with
        // type 0xFD sets status and signals sendLock.
        SubPackageUtil.getInstance().sendSubPackaged(commandCode, 0xABAB, pendingSendData);
        CountDownLatchUtil.getInstance().myWait(sendLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(sendLock);

        return new Response(status);
    }

    /**
     * Handles the packed 0xACAC form. PacketParser splits data into flag entries, and entries
     * flagged 0xAC01 or 0xAC03 produce the same notifications as the single-packet cases. Other
     * flags are ignored.
     */
    public final void dispatchNotify(int maxFlag, int baseFlag, int index, byte[] data) {
        List list = PacketParser.getInstance().parsePackets(maxFlag, baseFlag, index, data);
        for (int i = 0; i < list.size(); i++) {
            int flag = ((DevicePacketDataInfo) list.get(i)).getFlag();
            int length = ((DevicePacketDataInfo) list.get(i)).getLength();
            byte[] packetData = ((DevicePacketDataInfo) list.get(i)).getPacketData();
            int packetValue = ((DevicePacketDataInfo) list.get(i)).getPacketValue();
            if (flag == 0xAC01) {
                MusicDeviceControl ctrl = new MusicDeviceControl();
                // A one-byte entry carries only the control code, and a two-byte entry adds the
                // volume. Any other length still sends a notification, with the control object
                // left unfilled.
                if (length == 1) {
                    ctrl.setControl(packetData[0] & 0xFF);
                } else if (length == 2) {
                    ctrl.setControl(packetData[0] & 0xFF);
                    ctrl.setVolume(packetData[1] & 0xFF);
                }
                UteListenerManager.getInstance().onNotify(new Notify(9475, ctrl));
            } else if (flag == 0xAC03) {
                MusicAppStatus appStatus = new MusicAppStatus();
                appStatus.setStatus(packetValue);
                UteListenerManager.getInstance().onNotify(new Notify(9473, appStatus));
            }
        }
    }

    public void onReceive(byte[] data) {
        if (data == null || data.length < 4) {
            return;
        }
        // Bytes 2 and 3 form the big-endian sub-id, so 0xAC and 0x01 give 0xAC01.
        int subId = ((data[2] << 8) & 0xFF00) | (data[3] & 0xFF);
        switch (subId) {
            case 0xAB06:
                status = 100000;
                CountDownLatchUtil.getInstance().mySignal(ackLock);
                break;
            case 0xAB07:
                status = 100000;
                CountDownLatchUtil.getInstance().mySignal(controlLock);
                break;
            case 0xABAB:
                // 0xFD confirms the whole play info was received
                if (data.length < 6) {
                    break;
                }
                int type = data[4] & 0xFF;
                if (type == 0xFD) {
                    int crc = data[5] & 0xFF;
                    LogUtils.i("SendCallData 完成 bleCrc =" + crc);
                    status = 100000;
                    CountDownLatchUtil.getInstance().mySignal(sendLock);
                }
                break;
            case 0xAC01:
                if (data.length < 5) {
                    break;
                }
                int statusVal = data[4] & 0xFF;
                MusicDeviceControl ctrl = new MusicDeviceControl();
                // Byte 4 tells how many values follow: 1 means a control code in byte 5, and 2
                // adds a volume in byte 6. Each read is guarded by the packet length, and the
                // notification is sent even when neither case applies.
                if (statusVal == 1 && data.length > 5) {
                    ctrl.setControl(data[5] & 0xFF);
                } else if (statusVal == 2 && data.length > 6) {
                    ctrl.setControl(data[5] & 0xFF);
                    ctrl.setVolume(data[6] & 0xFF);
                }
                UteListenerManager.getInstance().onNotify(new Notify(9475, ctrl));
                break;
            case 0xAC03:
                if (data.length < 6) {
                    break;
                }
                MusicAppStatus appStatus = new MusicAppStatus();
                // The app status comes from byte 5; byte 4 is not checked.
                appStatus.setStatus(data[5] & 0xFF);
                UteListenerManager.getInstance().onNotify(new Notify(9473, appStatus));
                break;
            case 0xACAC:
                dispatchNotify(4, 2, 1, data);
                break;
        }
    }

    /**
     * Static accessor that the anonymous handler uses to reach the enclosing instance's handler.
     */
    public static Handler getHandler(MusicCommand command) {
        return command.messageHandler;
    }

    public final void initHandler() {
        // The looper of this started thread backs messageHandler, so handleMessage runs on that
        // thread rather than on the caller's thread.
        HandlerThread thread = new HandlerThread("HandlerThread");
        thread.start();
        messageHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // retry every 20 ms while the device is busy
                    if (DeviceBusyGate.getInstance().isBusy()) {
                        LogUtils.i("");
                        // A new Message is built because the Looper recycles the message being
                        // handled once handleMessage returns. arg1 is copied so the retried
                        // message carries the same argument.
                        Message delayed = new Message();
                        delayed.what = 1;
                        delayed.arg1 = msg.arg1;
                        getHandler(MusicCommand.this).sendMessageDelayed(delayed, 20);
                    }
                }
            }
        };
    }

    /**
     * Lock handle for setControl, signalled by onReceive sub-id 0xAB06.
     */
    public List ackLock = new ArrayList();
}
