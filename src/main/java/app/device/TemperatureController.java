/*
 * Runs temperature requests against the device: reading and writing measurement and alert
 * parameters, fetching stored readings, and two test commands, all with the same wait-and-signal
 * pattern. Each request sets responseCode to 408, sends through SubPackageUtil and waits on its
 * own list; onDataReceived reads the command from bytes 2 and 3, stores parsed data in a shared
 * field, sets 100000 and signals the matching list. History arrives as indexed chunks collected in
 * historyBuffer and parsed into records at the end marker. One command carries a test result,
 * which is passed to listeners as Notify 656 without waking any request.
 */
package app.device;

import app.util.SubPackageUtil;

import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.TemperatureInfo;
import com.yc.nadalsdk.bean.TemperatureParams;
import com.yc.nadalsdk.bean.TemperatureTestResult;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import java.util.ArrayList;
import java.util.List;

public class TemperatureController {
    public static volatile TemperatureController instance;
    public TemperatureParams params;
    public final int commandId = 507;
    /**
     * Shared by every request; it stays 408 unless a reply handler writes 100000 before the wait
     * ends.
     */
    public int responseCode = 408;
    /**
     * Pairs of request and reply: paramsWaiters with queryParams and 43521, historyWaiters with
     * queryHistory and 43522, alertWaiters with setParams and 43777, stopWaiters with startTest
     * and 43778, resultWaiters with stopTest and 43779.
     */
    public final List paramsWaiters = new ArrayList();
    public final List historyWaiters = new ArrayList();
    /**
     * Replaced, not extended, when a transfer completes.
     */
    public List<TemperatureInfo> history = new ArrayList();
    public byte[] historyBuffer = new byte[0];
    public final List alertWaiters = new ArrayList();
    public final List stopWaiters = new ArrayList();
    public final List resultWaiters = new ArrayList();

    public static TemperatureController getInstance() {
        if (instance == null) {
            synchronized (TemperatureController.class) {
                if (instance == null) {
                    instance = new TemperatureController();
                }
            }
        }
        return instance;
    }

    public Response queryParams() {
        this.responseCode = 408;
        // A fresh object replaces the earlier result, so a call with no reply returns default
        // parameters.
        this.params = new TemperatureParams();
        SubPackageUtil.getInstance().enqueueSingle(new byte[0]);
        CountDownLatchUtil.getInstance().myWait(this.paramsWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(this.paramsWaiters);
        return new Response(this.responseCode, this.params);
    }

    // entries from byte 5 on: type, length, then length value bytes
    public final TemperatureParams parseParams(byte[] data) {
        // Example: from byte 5, the values 1, 3, 1, 0, 60 form a type-1 entry, giving auto test on
        // with interval 0 * 256 + 60 = 60; the next entry starts at 5 + 3 + 2 = 10. A type-3 entry
        // with values 1, 14, 16, 14, 216 enables the alert with low 3600 / 100 = 36.0 and high
        // 3800 / 100 = 38.0.
        TemperatureParams temperatureParams = new TemperatureParams();
        int offset = 5;
        // At least the type and length bytes must remain; an entry whose declared length runs past
        // the end stops the walk, keeping what was parsed so far.
        while (offset + 1 < data.length) {
            int type = data[offset] & 255;
            int length = data[offset + 1] & 255;
            if (offset + 2 + length > data.length) {
                break;
            }
            // Unknown types, and known types shorter than their minimum (3 for type 1, 5 for types
            // 2 and 3), are skipped by their length without setting anything.
            if (type != 1) {
                if (type != 2) {
                    if (type == 3 && length >= 5) {
                        boolean enable = true;
                        if ((data[offset + 2] & 255) != 1) {
                            enable = false;
                        }
                        temperatureParams.setTemperatureAlertEnable(enable);
                        int low = ((data[offset + 3] << 8) & 65280) | (data[offset + 4] & 255);
                        int high = ((data[offset + 5] << 8) & 65280) | (data[offset + 6] & 255);
                        temperatureParams.setLowTemperatureValue(low / 100.0f);
                        temperatureParams.setHighTemperatureValue(high / 100.0f);
                    }
                } else if (length >= 5) {
                    boolean scheduledEnable = ((data[offset + 2] & 255) == 1);
                    int start = ((data[offset + 3] << 8) & 65280) | (data[offset + 4] & 255);
                    int end = ((data[offset + 5] << 8) & 65280) | (data[offset + 6] & 255);
                    temperatureParams.setScheduledTestEnable(scheduledEnable);
                    temperatureParams.setStartTime(start);
                    temperatureParams.setEndTime(end);
                }
            } else if (length >= 3) {
                boolean autoEnable = ((data[offset + 2] & 255) == 1);
                int interval = ((data[offset + 3] << 8) & 65280) | (data[offset + 4] & 255);
                temperatureParams.setAutoTestEnable(autoEnable);
                temperatureParams.setAutoTestInterval(interval);
            }
            // Advances past the two header bytes and the value bytes, whatever the type.
            offset = offset + length + 2;
        }
        return temperatureParams;
    }

    public Response setParams(TemperatureParams temperatureParams) {
        this.responseCode = 408;
        SubPackageUtil.getInstance().enqueueSingle(ByteDataUtil.getInstance().copyTwoArrays(new byte[0], buildParamsPayload(temperatureParams)));
        // The 43777 reply signals this list.
        CountDownLatchUtil.getInstance().myWait(this.alertWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(this.alertWaiters);
        return new Response(this.responseCode);
    }

    public final byte[] buildParamsPayload(TemperatureParams temperatureParams) {
        // Stored in hundredths; rounding keeps a value such as 36.6, whose float product may fall
        // just below 3660, at 3660 instead of truncating to 3659.
        int lowValue = Math.round(temperatureParams.getLowTemperatureValue() * 100.0f);
        int highValue = Math.round(temperatureParams.getHighTemperatureValue() * 100.0f);
        // Type and length headers 01/03, 02/05 and 03/05 match the types and minimum lengths
        // parseParams accepts; the joined hex text is converted by hexStringToBytes.
        return GBUtils.getInstance().hexStringToBytes("0103" + String.format("", Integer.valueOf(temperatureParams.getAutoTestEnable() ? 1 : 0)) + String.format("", Integer.valueOf(temperatureParams.getAutoTestInterval())) + "0205" + String.format("", Integer.valueOf(temperatureParams.getScheduledTestEnable() ? 1 : 0)) + String.format("", Integer.valueOf(temperatureParams.getStartTime())) + String.format("", Integer.valueOf(temperatureParams.getEndTime())) + "0305" + String.format("", Integer.valueOf(temperatureParams.getTemperatureAlertEnable() ? 1 : 0)) + String.format("", Integer.valueOf(lowValue)) + String.format("", Integer.valueOf(highValue)));
    }

    public Response queryHistory() {
        // The buffer and list are cleared before sending, so the result holds only this transfer.
        this.historyBuffer = new byte[0];
        this.responseCode = 408;
        this.history = new ArrayList();
        SubPackageUtil.getInstance().enqueueSingle(new byte[0]);
        CountDownLatchUtil.getInstance().myWait(this.historyWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(this.historyWaiters);
        return new Response(this.responseCode, this.history);
    }

    // 6-byte records: 4-byte timestamp, 2-byte temperature in hundredths
    public final List<TemperatureInfo> parseHistory(byte[] data) {
        // Example record 0, 0, 1, 0, 14, 116 gives timestamp 256 and temperature (14 * 256 + 116)
        // / 100 = 37.0. Up to five trailing bytes that do not make a full record are ignored.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i + 6 <= data.length; i += 6) {
            arrayList.add(new TemperatureInfo(((data[i] & 255) << 24) | ((data[i + 1] & 255) << 16) | ((data[i + 2] & 255) << 8) | (data[i + 3] & 255), ((((data[i + 4] << 8) & 65280) | (data[i + 5] & 255)) * 1.0f) / 100.0f));
        }
        return arrayList;
    }

    public Response startTest() {
        this.responseCode = 408;
        SubPackageUtil.getInstance().enqueueSingle(new byte[0]);
        // Waits on stopWaiters, which the 43778 reply signals.
        CountDownLatchUtil.getInstance().myWait(this.stopWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(this.stopWaiters);
        return new Response(this.responseCode);
    }

    public Response stopTest() {
        this.responseCode = 408;
        SubPackageUtil.getInstance().enqueueSingle(new byte[0]);
        // Waits on resultWaiters, which the 43779 reply signals.
        CountDownLatchUtil.getInstance().myWait(this.resultWaiters);
        CountDownLatchUtil.getInstance().removeCountDownLatch(this.resultWaiters);
        return new Response(this.responseCode);
    }

    public final TemperatureTestResult parseTestResult(byte[] data) {
        TemperatureTestResult temperatureTestResult = new TemperatureTestResult();
        // Fewer than 12 bytes gives a default result; onDataReceived checks the same length before
        // calling.
        if (data.length < 12) {
            return temperatureTestResult;
        }
        byte header = data[4];
        int timeStamp = ((data[5] & 255) << 24) | ((data[6] & 255) << 16) | ((data[7] & 255) << 8) | (data[8] & 255);
        int state = data[9] & 255;
        // Temperature is big-endian in bytes 10 and 11 in hundredths: bytes 14 and 116 give 3700 /
        // 100 = 37.0.
        float temperature = (((data[11] & 255) | ((data[10] << 8) & 65280)) * 1.0f) / 100.0f;
        temperatureTestResult.setState(state);
        temperatureTestResult.setTimesStamp(timeStamp);
        temperatureTestResult.setTemperature(temperature);
        return temperatureTestResult;
    }

    public void onDataReceived(byte[] data) {
        // command id is the big-endian value of bytes 2 and 3
        if (data == null || data.length < 4) {
            return;
        }
        int commandHigh = (data[2] << 8) & 65280;
        int command = commandHigh | (data[3] & 255);
        // Each failed test falls through to the next; 43521 skips them all and reaches the params
        // parse at the end, and any command not listed returns with nothing changed.
        if (command != 43521) {
            if (command != 43522) {
                if (command != 43777) {
                    if (command != 43778) {
                        if (command != 43779) {
                            if (command == 44033) {
                                // The result needs bytes through index 11.
                                if (data.length < 12) {
                                    return;
                                }
                                TemperatureTestResult temperatureTestRespnse = parseTestResult(data);
                                UteListenerManager.getInstance().onNotify(new Notify(656, temperatureTestRespnse));
                                return;
                            }
                            return;
                        }
                        this.responseCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(this.resultWaiters);
                        return;
                    }
                    this.responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(this.stopWaiters);
                    return;
                }
                this.responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(this.alertWaiters);
                return;
            }
            // index 65533 ends the transfer, 0 starts a new one
            if (data.length < 7) {
                return;
            }
            // The index here is two bytes at positions 5 and 6, with data from byte 7: bytes 255
            // and 253 give 65280 | 253 = 65533, the end marker.
            int packetIndex = ((data[5] << 8) & 65280) | (data[6] & 255);
            if (packetIndex == 65533) {
                LogUtils.i("mTemperatureHistoryData =" + GBUtils.getInstance().bytes2HexString(this.historyBuffer));
                this.history = parseHistory(this.historyBuffer);
                this.responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(this.historyWaiters);
                return;
            }
            // The length check above keeps this size at zero or more.
            byte[] chunk = new byte[data.length - 7];
            System.arraycopy(data, 7, chunk, 0, chunk.length);
            // Index 0 drops anything left from an earlier transfer; other indices append in
            // arrival order.
            if (packetIndex == 0) {
                this.historyBuffer = chunk;
                return;
            } else {
                this.historyBuffer = ByteDataUtil.getInstance().copyTwoArrays(this.historyBuffer, chunk);
                return;
            }
        }
        // The whole packet is passed in; parseParams starts reading at offset 5.
        this.params = parseParams(data);
        this.responseCode = 100000;
        CountDownLatchUtil.getInstance().mySignal(this.paramsWaiters);
    }
}
