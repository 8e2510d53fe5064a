/*
 * Fetches which settings the device supports in both directions. requestTwoWaySettings clears the
 * buffer, sends a request and blocks on waitList. onDataReceived collects 0xAA01 fragments into
 * dataBuffer. On the 0xFD end marker, the buffer is parsed through PacketParser into a
 * TwoWaySettingConfig, responseCode becomes 100000 and the waiter is released. parseTwoWaySettings
 * maps each parsed flag number to one setter on the config.
 */
package app.device;

import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.TwoWaySettingConfig;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

import java.util.ArrayList;
import java.util.List;

public class TwoWaySettingFetcher {
    /**
     * Volatile together with the double-checked lock in getInstance, so a thread that skips the
     * lock still sees a fully constructed instance.
     */
    public static volatile TwoWaySettingFetcher instance = null;

    public TwoWaySettingConfig config;
    public int responseCode = 408;
    public final List waitList = new ArrayList();
    /**
     * Reassembled payload: fragments marked 0 replace it, other markers append, and 0xFD parses
     * it.
     */
    public byte[] dataBuffer = new byte[0];
    public final int cmdCode = 0x01A6;

    public TwoWaySettingFetcher() {
    }

    public static TwoWaySettingFetcher getInstance() {
        if (instance == null) {
            synchronized (TwoWaySettingFetcher.class) {
                if (instance == null) {
                    instance = new TwoWaySettingFetcher();
                }
            }
        }
        return instance;
    }

    public void onDataReceived(byte[] data) {
        int cmd = ((data[2] << 8 & 0xFF00) | (data[3] & 0xFF));
        switch (cmd) {
            case 0xAA01:
                // On the end marker, the byte at index 5 is read but does not influence the parse;
                // only the accumulated buffer is parsed.
                if ((data[4] & 0xFF) == 0xFD) {
                    byte type = data[5];
                    LogUtils.i("mTwoWaySettingConfigData =" + GBUtils.getInstance().bytes2HexString(dataBuffer));
                    // The three leading ids passed to the parser are fixed at 0, 1 and 1 for this
                    // request.
                    config = parseTwoWaySettings(0, 1, 1, dataBuffer);
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(waitList);
                } else {
                    // The payload starts at byte 5. A packet shorter than 5 bytes gives a negative
                    // array size and throws.
                    byte[] temp = new byte[data.length - 5];
                    System.arraycopy(data, 5, temp, 0, temp.length);
                    if ((data[4] & 0xFF) == 0) {
                        dataBuffer = temp;
                    } else {
                        dataBuffer = ByteDataUtil.getInstance().copyTwoArrays(dataBuffer, temp);
                    }
                }
                break;
        }

    }

    /**
     * Each parsed entry supplies a flag and a value. Flags 1 to 26 select a setter; any other flag
     * is ignored. A repeated flag overwrites the earlier value, and flags that are absent leave
     * the new config's defaults in place.
     */
    public final TwoWaySettingConfig parseTwoWaySettings(int SportID, int VersionID, int CV, byte[] data) {
        List<DevicePacketDataInfo> infos = PacketParser.getInstance().parsePacketData(SportID, VersionID, CV, data);
        TwoWaySettingConfig config = new TwoWaySettingConfig();
        for (int i = 0; i < infos.size(); i++) {
            int flag = infos.get(i).getFlag();
            int packetValue = infos.get(i).getPacketValue();
            switch (flag) {
                case 1:
                    config.setTwoWayHeartIntervalFlag(packetValue);
                    break;
                case 2:
                    config.setTwoWayBloodOxygenIntervalFlag(packetValue);
                    break;
                case 3:
                    config.setTwoWayPressureIntervalFlag(packetValue);
                    break;
                case 4:
                    config.setTwoWayEmotionIntervalFlag(packetValue);
                    break;
                case 5:
                    config.setTwoWayBloodPressureIntervalFlag(packetValue);
                    break;
                case 6:
                    config.setTwoWayHeartAutoTestingFlag(packetValue);
                    break;
                case 7:
                    config.setTwoWayBloodOxygenAutoTestingFlag(packetValue);
                    break;
                case 8:
                    config.setTwoWayPressureAutoTestingFlag(packetValue);
                    break;
                case 9:
                    config.setTwoWayEmotionAutoTestingFlag(packetValue);
                    break;
                case 10:
                    config.setTwoWayBloodPressureAutoTestingFlag(packetValue);
                    break;
                case 11:
                    config.setTwoWayHeartHighestRemindFlag(packetValue);
                    break;
                case 12:
                    config.setTwoWayHeartLowestRemindFlag(packetValue);
                    break;
                case 13:
                    config.setTwoWayBloodOxygenLowestRemindFlag(packetValue);
                    break;
                case 14:
                    config.setTwoWayRaiseTheWristSwitchFlag(packetValue);
                    break;
                case 15:
                    config.setTwoWayNotDisturbSettingFlag(packetValue);
                    break;
                case 16:
                    config.setTwoWayDisplayTimeSettingFlag(packetValue);
                    break;
                case 17:
                    config.setTwoWayLanguageSettingFlag(packetValue);
                    break;
                case 18:
                    config.setTwoWayDevicePasswordFlag(packetValue);
                    break;
                case 19:
                    config.setTwoWayScreenInfoFlag(packetValue);
                    break;
                case 20:
                    config.setTwoWayMotionRecognitionFlag(packetValue);
                    break;
                case 21:
                    config.setTwoWaySoundVibrationFlag(packetValue);
                    break;
                case 22:
                    config.setTwoWayLengthUnitsFlag(packetValue);
                    break;
                case 23:
                    config.setTwoWayTemperatureUnitsFlag(packetValue);
                    break;
                case 24:
                    config.setTwoWayMenstrualSwitchSetting(packetValue);
                    break;
                case 25:
                    config.setTwoWayMenstrualDataSetting(packetValue);
                    break;
                case 26:
                    config.setTwoWayMenstrualBloodDataSetting(packetValue);
                    break;
            }
        }
        return config;
    }

    /**
     * 获取双向可设置项
     */
    public Response requestTwoWaySettings() {
        responseCode = 408;
        // The buffer and config are cleared before sending, so fragments left from an earlier
        // reply are not merged in. If no reply is parsed, the empty config is returned.
        dataBuffer = new byte[0];
        config = new TwoWaySettingConfig();

        byte[] command = {};
        SubPackageUtil.getInstance().enqueueSingle(command);
        // Blocks until onDataReceived signals on the 0xFD marker. If this is called on the thread
        // that delivers packets, the signal cannot arrive while it waits.
        CountDownLatchUtil.getInstance().myWait(waitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(waitList);
        return new Response(responseCode, config);
    }

}
