/*
 * Builds clock, time-zone and time-display requests and turns the device's replies back into
 * results. Each request method resets the shared status to 0x198, queues a payload through
 * SubPackageUtil, then blocks on its own lock list until onReceive or onClockStatus sets status to
 * 100000 and signals that list. getClock also depends on onClockStatus storing the parsed reply in
 * the shared clock field before signalling. With a single status field and a single clock field, a
 * result only belongs to the request that is currently waiting.
 */
package app.device;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.ElectronicCardActivation;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.TimeClock;
import com.yc.nadalsdk.bean.TimeDisplay;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;

import app.util.SubPackageUtil;
import app.sdk.facade.PacketParser;
import format.ClockFormatter;

import java.util.ArrayList;
import java.util.List;

public class ClockCommand {
    public final int clockQueryCode = 0x1a2;
    public final int clockSetCode = 0x1a3;
    public int status = 0x198;
    public TimeClock clock;
    public static ClockCommand instance;

    public ClockCommand() {
    }

    /**
     * Synchronized lazy creation, so every request and every reply handler share one set of lock
     * lists and one status field.
     */
    public static synchronized ClockCommand getInstance() {
        if (instance == null) {
            instance = new ClockCommand();
        }
        return instance;
    }

    /**
     * These lists, with statusLock below, hold no data; each is only a handle passed to
     * CountDownLatchUtil so that a request method and its reply case use the same latch.
     */
    public List displayLock = new ArrayList();
    public List clockLock = new ArrayList();
    public List getLock = new ArrayList();
    public List timeZoneLock = new ArrayList();


    public Response getClock() {
        // Replaced before sending so a missing reply cannot return an earlier reading;
        // onClockStatus flag 170 fills it and signals getLock.
        clock = new TimeClock();
        status = 0x198;
        byte[] payload = new byte[0];

        SubPackageUtil.getInstance().enqueueSingle(payload);
        CountDownLatchUtil.getInstance().myWait(getLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(getLock);
        return new Response(status, clock);
    }

    public Response setClock(TimeClock timeClock) {
        status = 0x198;
        int timeSeconds = timeClock.getTimeSeconds();
        int zone = timeClock.getTimeZone();
        int minuteOffset = timeClock.getMinuteOffset();
        // Byte layout: five fixed header bytes, seconds big-endian in bytes 5 to 8, the encoded
        // zone in byte 9 and the minute offset in byte 10. Bytes 2 and 3 match the 0xAB01 sub-id
        // that onReceive uses to signal clockLock.
        byte[] payload = new byte[11];
        payload[0] = 0x01;
        payload[1] = (byte) 0xa2;
        payload[2] = (byte) 0xab;
        payload[3] = 0x01;
        payload[4] = 0x06;
        payload[5] = (byte) ((timeSeconds >> 24) & 0xff);
        payload[6] = (byte) ((timeSeconds >> 16) & 0xff);
        payload[7] = (byte) ((timeSeconds >> 8) & 0xff);
        payload[8] = (byte) (timeSeconds & 0xff);
        // non-negative zones are sent with 128 added
        int timeZoneValue = zone >= 0 ? zone + 128 : Math.abs(zone);
        // Examples: +8 sends 136, 0 sends 128 and -5 sends 5; parseClock treats 128 and above as
        // non-negative.
        payload[9] = (byte) (timeZoneValue & 0xff);
        // Minutes become hundredths of an hour by integer division: 30 gives 50, 45 gives 75 and
        // 20 gives 33; Math.abs makes -30 send 50 as well.
        payload[10] = (byte) (Math.abs(minuteOffset * 100 / 60) & 0xff);

        SubPackageUtil.getInstance().enqueueSingle(payload);
        CountDownLatchUtil.getInstance().myWait(clockLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(clockLock);
        return new Response(status);
    }

    public Response setTimeDisplay(TimeDisplay timeDisplay) {
        status = 0x198;
        int dateFormat = timeDisplay.getDateFormat();
        int timeFormat = timeDisplay.getTimeFormat();
        byte[] payload;
        // A nonzero dateFormat gives the eight-byte request, with dateFormat in byte 4 and
        // timeFormat in byte 7; a zero dateFormat queues an empty payload. onClockStatus flag 4 or
        // 8 ends the wait.
        if (dateFormat != 0) {
            payload = new byte[8];
            payload[0] = 0x01;
            payload[1] = (byte) 0xa3;
            payload[2] = 0x04;
            payload[3] = 0x01;
            payload[4] = (byte) dateFormat;
            payload[5] = 0x08;
            payload[6] = 0x01;
            payload[7] = (byte) timeFormat;
        } else {
            payload = new byte[0];
        }

        SubPackageUtil.getInstance().enqueueSingle(payload);
        CountDownLatchUtil.getInstance().myWait(displayLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(displayLock);
        return new Response(status);
    }

    /**
     * PacketParser splits data into flag entries, and the known flags are copied into a fresh
     * TimeClock: flag 1 gives timeSeconds from the entry value, flag 0x10 gives zone and minute
     * offset, and flag 4, flag 8 and all other flags are skipped. Fields with no entry keep
     * TimeClock's defaults.
     */
    public final TimeClock parseClock(int maxFlag, int baseFlag, int index, byte[] data) {
        TimeClock timeClock = new TimeClock();
        List list = PacketParser.getInstance().parsePackets(maxFlag, baseFlag, index, data);
        for (int i = 0; i < list.size(); i++) {
            int flag = ((DevicePacketDataInfo) list.get(i)).getFlag();
            int length = ((DevicePacketDataInfo) list.get(i)).getLength();
            byte[] packetData = ((DevicePacketDataInfo) list.get(i)).getPacketData();
            int packetValue = ((DevicePacketDataInfo) list.get(i)).getPacketValue();
            if (flag == 1) {
                timeClock.setTimeSeconds(packetValue);
            } else if (flag != 4) {
                if (flag != 8) {
                    // Needs two data bytes, zone then offset, which is the pair setClockTimeZone
                    // writes after its 0x10 byte.
                    if (flag == 0x10 && packetData != null && packetData.length >= 2) {
                        int zone = packetData[0] & 0xFF;
                        // Reverses the send encoding: 136 reads as +8, 128 as 0 and 5 as -5.
                        if (zone >= 128) {
                            zone -= 128;
                        } else {
                            zone = -zone;
                        }
                        // setClock sends hundredths of an hour (30 --> 50); this reads minutes back.
                        int minuteOffset = ((packetData[1] & 0xFF) * 60 + 50) / 100;
                        timeClock.setTimeZone(zone);
                        timeClock.setMinuteOffset(minuteOffset);
                    }
                }
            }
        }
        LogUtils.i("timeDisplay =" + new ClockFormatter().format(timeClock));
        return timeClock;
    }

    public void onReceive(byte[] data) {
        if (data == null || data.length < 4) {
            return;
        }
        // Bytes 2 and 3 form a big-endian sub-id, so 0xAB and 0x01 give 0xAB01. 0xAB01 releases
        // setClock and 0xAB02 releases getStatus.
        int subId = ((data[2] << 8) & 0xFF00) | (data[3] & 0xFF);
        switch (subId) {
            case 0xAB01:
                status = 100000;
                CountDownLatchUtil.getInstance().mySignal(clockLock);
                break;
            case 0xAB02:
                status = 100000;
                CountDownLatchUtil.getInstance().mySignal(statusLock);
                break;
            case 0xAC01:
                // A packet the device sends on its own: listeners get notification 6659, and the
                // operation is taken from byte 5 only when the packet is long enough to hold it.
                ElectronicCardActivation ctrl = new ElectronicCardActivation();
                if (data.length > 5) {
                    ctrl.setOperation(data[5] & 0xFF);
                }
                UteListenerManager.getInstance().onNotify(new Notify(6659, ctrl));
                break;
        }
    }

    public void onClockStatus(byte[] data) {
        if (data == null || data.length < 3) {
            return;
        }
        // Byte 2 routes status packets: 1 releases setClockTimeZone, 4 or 8 release
        // setTimeDisplay, and 170 carries the clock for getClock. Other values are ignored.
        int flag = data[2] & 0xFF;
        switch (flag) {
            case 1:
                status = 100000;
                CountDownLatchUtil.getInstance().mySignal(timeZoneLock);
                break;
            case 4:
            case 8:
                status = 100000;
                CountDownLatchUtil.getInstance().mySignal(displayLock);
                break;
            case 170:
                // Stored before the signal, so getClock reads the parsed clock once its wait
                // returns.
                clock = parseClock(3, 1, 1, data);
                status = 100000;
                CountDownLatchUtil.getInstance().mySignal(getLock);
                break;
        }
    }

    public List statusLock = new ArrayList();

    public Response getStatus(int type) {
        status = 0x198;
        byte[] payload = new byte[0];

        SubPackageUtil.getInstance().enqueueSingle(payload);
        CountDownLatchUtil.getInstance().myWait(statusLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(statusLock);
        return new Response(status);
    }

    public Response setClockTimeZone(TimeClock timeClock) {
        status = 0x198;
        int timeSeconds = timeClock.getTimeSeconds();
        int zone = timeClock.getTimeZone();
        int minuteOffset = timeClock.getMinuteOffset();
        // Uses the same encodings as setClock. Byte 2 is 1 followed by four bytes of seconds, and
        // byte 8 is 0x10 followed by 0x02 and then the zone and offset bytes; these are the flag
        // numbers parseClock reads. onClockStatus flag 1 ends the wait.
        byte[] payload = new byte[12];
        payload[0] = 0x01;
        payload[1] = (byte) 0xa3;
        payload[2] = 0x01;
        payload[3] = 0x04;
        payload[4] = (byte) ((timeSeconds >> 24) & 0xff);
        payload[5] = (byte) ((timeSeconds >> 16) & 0xff);
        payload[6] = (byte) ((timeSeconds >> 8) & 0xff);
        payload[7] = (byte) (timeSeconds & 0xff);
        payload[8] = 0x10;
        payload[9] = 0x02;
        int timeZoneValue = zone >= 0 ? zone + 128 : Math.abs(zone);
        payload[10] = (byte) (timeZoneValue & 0xff);
        payload[11] = (byte) (Math.abs(minuteOffset * 100 / 60) & 0xff);

        SubPackageUtil.getInstance().enqueueSingle(payload);
        CountDownLatchUtil.getInstance().myWait(timeZoneLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(timeZoneLock);
        return new Response(status);
    }
}
