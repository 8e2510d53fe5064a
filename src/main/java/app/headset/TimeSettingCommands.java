/*
 * Sets and reads the headset's clock and its date and time display formats. setTime and
 * setDisplayFormat encode their input into a frame, send it, and block on one latch list.
 * onDataReceived, keyed on byte 2 of the reply, stores 100000 in code and signals that list.
 * getTime waits for an 0xAA reply, which parserTimeClock turns back into a TimeClock using the
 * same time-zone encoding that setTime writes.
 */
package app.headset;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.TimeClock;
import com.yc.nadalsdk.bean.TimeDisplay;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.format.ClockFormatter;
import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

/**
 * 时间设置
 */
public class TimeSettingCommands {

    public final int featureId = 418;
    public final int protocolId = 4513;

    /**
     * Filled by onDataReceived from an 0xAA reply and returned by getTime, which replaces it with
     * an empty TimeClock before each request.
     */
    public TimeClock timeClock;
    public int code = 408;

    public static volatile TimeSettingCommands instance;
    public List<CountDownLatch> displayCountDownLatchList;
    public List<CountDownLatch> clockCountDownLatchList;
    public List<CountDownLatch> timeCountDownLatchList;
    public List<CountDownLatch> alarmCountDownLatchList;
    public List<CountDownLatch> wearableCountDownLatchList;

    public TimeSettingCommands() {
        displayCountDownLatchList = new ArrayList<>();
        clockCountDownLatchList = new ArrayList<>();
        timeCountDownLatchList = new ArrayList<>();
        alarmCountDownLatchList = new ArrayList<>();
        wearableCountDownLatchList = new ArrayList<>();
    }

    public static TimeSettingCommands getInstance() {
        if (instance == null) {
            synchronized (TimeSettingCommands.class) {
                if (instance == null) {
                    instance = new TimeSettingCommands();
                }
            }
        }
        return instance;
    }

    public Response setTime(TimeClock timeClock) {
        code = 408;
        int timeSeconds = timeClock.getTimeSeconds();
        int timeZone = timeClock.getTimeZone();
        int minuteOffset = timeClock.getMinuteOffset();
        // The seconds are split into four big-endian bytes; for example, 0x12345678 gives 12 34 56
        // 78.
        byte time1 = (byte) ((timeSeconds >> 24) & 0xFF);
        byte time2 = (byte) ((timeSeconds >> 16) & 0xFF);
        byte time3 = (byte) ((timeSeconds >> 8) & 0xFF);
        byte time4 = (byte) ((timeSeconds) & 0xFF);
        // The zone's sign is carried by an offset of 128: +8 is sent as 136 and -5 as 5, so zero
        // and positive zones use 128 and up.
        if (timeZone >= 0) {
            timeZone += 128;
        } else {
            timeZone = Math.abs(timeZone);
        }
        byte dayOffset = (byte) (timeZone & 0xff);
        int salf = minuteOffset * 100 / 60; //(30 --> 50)  (45 --> 75)
        // Only the magnitude is sent, so a minute offset of -30 goes out as 50, the same as +30.
        byte secondOffset = (byte) (Math.abs(salf) & 0xff);
        // Two fields follow the 0x11 0xA1 header: tag 0x01 with 4 time bytes, then tag 0x10 with 2
        // bytes for zone and offset. These are the same tags parserTimeClock reads back.
        byte[] data = new byte[]{(byte) 0x11, (byte) 0xA1, 0x01, 0x04, time1, time2, time3, time4, 0x10, 0x02, dayOffset, secondOffset};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(data, 2);
        CountDownLatchUtil.getInstance().myWait(clockCountDownLatchList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(clockCountDownLatchList);
        // No boolean is attached, so callers judge success by the code alone.
        return new Response<Boolean>(code);
    }

    public Response setDisplayFormat(TimeDisplay timeDisplay) {
        code = 408;
        int dateFormat = timeDisplay.getDateFormat();
        int timeFormat = timeDisplay.getTimeFormat();
        byte[] data;
        // A dateFormat of 0 leaves out the 0x04 date field and sends only the 0x08 time field.
        if (dateFormat != 0) {
            data = new byte[]{(byte) 0x11, (byte) 0xA1, 0x04, 0x01, (byte) dateFormat, 0x08, 0x01, (byte) timeFormat};
        } else {
            data = new byte[]{(byte) 0x11, (byte) 0xA1, 0x08, 0x01, (byte) timeFormat};
        }

        SubPackageUtil.getInstance().enqueueSingleWithUuid(data, 2);
        CountDownLatchUtil.getInstance().myWait(displayCountDownLatchList);
        // Either a 0x04 or a 0x08 reply releases this list.
        CountDownLatchUtil.getInstance().removeCountDownLatch(displayCountDownLatchList);
        return new Response<Boolean>(code);
    }

    public final TimeClock parserTimeClock(int dataType, int extDataType, int cmdId, byte[] data) {
        TimeClock timeInfo = new TimeClock();
        // Fields are matched by tag. Tags 0x04 and 0x08 are recognised but nothing is set for
        // them, so the returned clock never carries display formats.
        List<DevicePacketDataInfo> myDataInfoList = PacketParser.getInstance().parsePacketData(dataType, extDataType, cmdId, data);
        for (int i = 0; i < myDataInfoList.size(); i++) {
            int tag = myDataInfoList.get(i).getFlag();
            int length = myDataInfoList.get(i).getLength();
            byte[] packetData = myDataInfoList.get(i).getPacketData();
            int packetValue = myDataInfoList.get(i).getPacketValue();
            switch (tag) {
                case 0x01:
                    timeInfo.setTimeSeconds(packetValue);
                    break;
                case 0x04:
                    //日期格式
                    break;
                case 0x08:
                    //时间格式
                    break;
                case 0x10:
                    if (packetData == null || packetData.length < 2) {
                        break;
                    }
                    // Undoes the setTime encoding: 136 gives +8, 5 gives -5, and a 0 byte gives 0.
                    int timeZone = packetData[0] & 0xFF;
                    if (timeZone >= 128) {//正
                        timeZone = timeZone - 128;
                    } else {//负
                        timeZone = -timeZone;
                    }
                    // The byte arrives in the hundredths-of-an-hour unit setTime sends and is
                    // converted back to minutes, rounded to the nearest minute (50 --> 30) (75 --> 45).
                    int timeZoneOffset = ((packetData[1] & 0xFF) * 60 + 50) / 100;
                    timeInfo.setTimeZone(timeZone);
                    timeInfo.setMinuteOffset(timeZoneOffset);
                    break;
            }
        }
        LogUtils.i("timeDisplay =" + new ClockFormatter().format(timeInfo));
        return timeInfo;
    }

    public void onDataReceived(byte[] value) {
        if (value == null || value.length < 3) {
            return;
        }
        // Only byte 2 selects the action here, unlike the two-byte codes of the other command
        // classes; frames shorter than 3 bytes are ignored.
        int parserCode = value[2] & 0XFF;
        switch (parserCode) {
            case 0x01:
                code = 100000;
                CountDownLatchUtil.getInstance().mySignal(clockCountDownLatchList);
                break;
            case 0x04:
                code = 100000;
                CountDownLatchUtil.getInstance().mySignal(displayCountDownLatchList);
                break;
            case 0x08:
                code = 100000;
                CountDownLatchUtil.getInstance().mySignal(displayCountDownLatchList);
                break;
            case 0xAA:
                // The whole frame goes to the parser with this class's own type arguments, and the
                // result replaces the empty clock that getTime set.
                timeClock = parserTimeClock(0x03, 0x01, 0x01, value);
                code = 100000;
                CountDownLatchUtil.getInstance().mySignal(timeCountDownLatchList);
                break;
        }
    }

    /**
     * 获取当前时间
     */
    public Response getTime() {
        // Reset first so that a wait ending without a reply returns an empty TimeClock with 408.
        timeClock = new TimeClock();
        code = 408;
        byte[] data = new byte[]{(byte) 0x11, (byte) 0xA1, (byte) 0xAA};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(data, 2);
        CountDownLatchUtil.getInstance().myWait(timeCountDownLatchList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(timeCountDownLatchList);
        return new Response<TimeClock>(code, timeClock);
    }
}
