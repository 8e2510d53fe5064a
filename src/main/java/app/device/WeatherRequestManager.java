/*
 * Sends weather, atmosphere and query commands to a connected device and blocks each caller until
 * the matching reply arrives. Every request method resets responseCode to 408 and hands its bytes
 * to SubPackageUtil. Short commands go through enqueueSingle, while the today and future weather
 * packets go through sendSubPackaged under command 0xABAB. Each method then waits on
 * CountDownLatchUtil, keyed by one of the lock lists. onReceive parses each incoming frame by the
 * 16-bit command in bytes 2 and 3, stores any result in responseCode, values or value, and signals
 * the matching key so the waiting call returns. Frames the device starts itself are forwarded to
 * UteListenerManager as Notify events instead.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.ble.DeviceBusyGate;
import app.util.SubPackageUtil;

import com.yc.nadalsdk.bean.AtmosphereQuery;
import com.yc.nadalsdk.bean.FutureWeatherConfig;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.TodayWeatherConfig;
import com.yc.nadalsdk.bean.WeatherDataQuery;
import com.yc.nadalsdk.bean.WeatherErrorConfig;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance comes from getInstance, and responseCode, values, value and ready are single
 * fields, so each request reads whatever onReceive last wrote to them.
 */
public class WeatherRequestManager {
    public static WeatherRequestManager instance;
    public final int deviceAddress = 480;
    /**
     * Result of the current request. It is reset to 408 at the start of each request and set to
     * 100000 by onReceive when the matching reply arrives, so a caller sees 408 unless that reply
     * was handled before its wait returned.
     */
    public int responseCode = 408;
    public final int protocolVersion = 1;
    public byte[] lastPayload = null;
    public boolean awaitingAck = false;
    public int sequence = 0;

    /**
     * Lazily creates the single instance. It is synchronized so that two threads calling it first
     * cannot each construct one, which would also start two handler threads.
     */
    public static synchronized WeatherRequestManager getInstance() {
        if (instance == null) {
            instance = new WeatherRequestManager();
        }
        return instance;
    }

    /**
     * Filled by the 0xAA01 reply and returned by queryValues.
     */
    public List<Integer> values;
    /**
     * Status byte taken from the 0xAA03 reply; queryStatus boxes it into its Response.
     */
    public int value;

    /**
     * These lists never receive elements here. Each serves only as the identity key under which
     * CountDownLatchUtil pairs one request's wait with the reply that signals it, so each command
     * must keep its own list.
     */
    public List atmosphereLock = new ArrayList();
    public List pollLock = new ArrayList();
    public List futureWeatherLock = new ArrayList();
    public List listLock = new ArrayList();
    public List errorLock = new ArrayList();
    public List todayWeatherLock = new ArrayList();
    public List statusLock = new ArrayList();

    public Response sendList(List supportedList) {
        return new Response(100000);
    }

    /**
     * values is replaced before sending so that a result from an earlier call is not returned if
     * no 0xAA01 reply arrives; onReceive assigns a new list of its own when one does.
     */
    public Response queryValues() {
        values = new ArrayList<>();
        responseCode = 408;
        byte[] payload = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(payload);
        // Blocks this thread until onReceive signals listLock; the latch is then removed from
        // CountDownLatchUtil so it is not left registered under this key.
        CountDownLatchUtil.getInstance().myWait(listLock);

        CountDownLatchUtil.getInstance().removeCountDownLatch(listLock);
        return new Response(responseCode, values);
    }

    public Response queryState(int queryType) {
        responseCode = 408;

        byte[] payload = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(payload);
        // Released by a 0xAB02 reply.
        CountDownLatchUtil.getInstance().myWait(pollLock);

        CountDownLatchUtil.getInstance().removeCountDownLatch(pollLock);
        return new Response(responseCode);
    }


    public Response queryStatus() {
        responseCode = 408;

        byte[] payload = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(payload);
        // Released by a 0xAA03 reply, which stores the status byte in value before signalling, so
        // value is set by the time this wait returns.
        CountDownLatchUtil.getInstance().myWait(statusLock);

        CountDownLatchUtil.getInstance().removeCountDownLatch(statusLock);
        return new Response(responseCode, Integer.valueOf(value));
    }

    public Response queryAtmosphere(AtmosphereQuery atmosphereQuery) {
        responseCode = 408;
        int hpaValue = atmosphereQuery.getPressure();
        byte cityUnitType = (byte) atmosphereQuery.getUnit();
        int decimalValue = atmosphereQuery.getPressureDecimal();

        byte payload[] = new byte[]{};

        SubPackageUtil.getInstance().enqueueSingle(payload);

        // Released by a 0xAB01 reply.
        CountDownLatchUtil.getInstance().myWait(atmosphereLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(atmosphereLock);
        return new Response(responseCode);

    }

    public Response sendTodayWeather(TodayWeatherConfig todayWeatherConfig) {
        responseCode = 408;

        byte[] bytes = buildTodayPacket(todayWeatherConfig);
        LogUtils.i("" + bytes.length);
        // sequence and awaitingAck are cleared before each sub-packaged transfer so a new transfer
        // starts from zero.
        sequence = 0;
        awaitingAck = false;

        // Sent under command 0xABAB. The device's 0xABAB frame with byte 4 equal to 0xFD releases
        // todayWeatherLock only while ready is true, that is, when the last non-acknowledgement
        // 0xABAB frame had byte 4 equal to 0.
        SubPackageUtil.getInstance().sendSubPackaged(deviceAddress, 0xABAB, bytes);
        CountDownLatchUtil.getInstance().myWait(todayWeatherLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(todayWeatherLock);
        return new Response(responseCode);
    }

    public Response sendFutureWeather(FutureWeatherConfig futureWeatherConfig) {
        responseCode = 408;

        StringBuilder builder = new StringBuilder();
        int weatherUpdateTimeStamp = futureWeatherConfig.getWeatherUpdateTimeStamp();
        // Hex text: the update timestamp comes first, then one segment group per hourly entry and
        // one per daily entry. hexStringToBytes converts the whole string, so every appended part
        // must be hex digits.
        builder.append("").
                append("").
                append(String.format("", weatherUpdateTimeStamp));
        List<FutureWeatherConfig.HourWeather> hourWeatherList = futureWeatherConfig.getHourWeatherList();
        // A null list adds nothing; the other list and the timestamp are still sent.
        if (hourWeatherList != null) {
            int size = hourWeatherList.size();
            for (int i = 0; i < size; i++) {
                builder.append("").append(String.format("", 13));
                FutureWeatherConfig.HourWeather hourWeather = hourWeatherList.get(i);

                int timestamp = hourWeather.getTimestamp();
                int phenomenon = hourWeather.getPhenomenon();
                int temperature = hourWeather.getTemperature();

                // Masking with 0xFFFF keeps the low 16 bits, so a temperature of -5 is written as
                // 0xFFFB (65531) rather than as a sign-extended 32-bit value.
                builder.append("").append(String.format("", timestamp)).
                        append("").append(String.format("", phenomenon)).
                        append("").append(String.format("", temperature & 0xFFFF));
            }
        }

        List<FutureWeatherConfig.DayWeather> dayWeatherList = futureWeatherConfig.getDayWeatherList();
        if (dayWeatherList != null) {
            int size = dayWeatherList.size();
            for (int i = 0; i < size; i++) {
                builder.append("").append(String.format("", 50));
                FutureWeatherConfig.DayWeather dayWeather = dayWeatherList.get(i);

                int timestamp = dayWeather.getTimestamp();
                int phenomenon = dayWeather.getPhenomenon();
                int highestTemperature = dayWeather.getHighestTemperature();
                int lowestTemperature = dayWeather.getLowestTemperature();
                int sunriseTime = dayWeather.getSunriseTime();
                int sunsetTime = dayWeather.getSunsetTime();
                int moonRiseTime = dayWeather.getMoonRiseTime();
                int moonSetTime = dayWeather.getMoonSetTime();
                int moonPhase = dayWeather.getMoonPhase();
                int hum = dayWeather.getHum();
                int uv = dayWeather.getUv();

                // Fields go in this fixed order, which differs from the order they were read
                // above; the output bytes follow the append order.
                builder.append("").append(String.format("", highestTemperature & 0xFFFF)).
                        append("").append(String.format("", lowestTemperature & 0xFFFF)).
                        append("").append(String.format("", moonPhase)).
                        append("").append(String.format("", moonRiseTime)).
                        append("").append(String.format("", moonSetTime)).
                        append("").append(String.format("", phenomenon)).
                        append("").append(String.format("", sunriseTime)).
                        append("").append(String.format("", sunsetTime)).
                        append("").append(String.format("", timestamp)).
                        append("").append(String.format("", hum)).
                        append("").append(String.format("", uv));
            }
        }

        byte[] bytes = GBUtils.getInstance().hexStringToBytes(builder.toString());
        LogUtils.i("" + bytes.length);
        sequence = 0;
        awaitingAck = false;

        // Released, like sendTodayWeather, by a 0xABAB frame whose byte 4 is 0xFD, but only while
        // ready is false.
        SubPackageUtil.getInstance().sendSubPackaged(deviceAddress, 0xABAB, bytes);
        CountDownLatchUtil.getInstance().myWait(futureWeatherLock);

        CountDownLatchUtil.getInstance().removeCountDownLatch(futureWeatherLock);
        return new Response(responseCode);

    }

    public Response sendErrorConfig(WeatherErrorConfig weatherErrorConfig) {
        responseCode = 408;
        byte[] payload = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingle(payload);
        // Released by a 0xAB03 reply.
        CountDownLatchUtil.getInstance().myWait(errorLock);

        CountDownLatchUtil.getInstance().removeCountDownLatch(errorLock);
        return new Response(responseCode);
    }

    public void onReceive(byte[] value) {
        // Command id is carried in bytes 2 and 3
        if (value == null || value.length < 4) {
            return;
        }
        // Example: bytes 2 and 3 of 0xAA and 0x01 give 0xAA01. The masks strip sign extension,
        // since Java bytes are signed.
        int type = value[2] << 8 & 0xFF00 | value[3] & 0xFF;
        switch (type) {
            case 0xABAB:
                // Cases that read past byte 3 check the length first. A short frame is dropped
                // without signalling, leaving the waiting call's code at 408.
                if (value.length < 5) {
                    break;
                }
                // Byte 4 of 0xFD marks an acknowledgement; byte 5 is only logged.
                if ((value[4] & 0xFF) == 0xFD) {
                    if (value.length < 6) {
                        break;
                    }
                    int currentPacketNumber = value[5] & 0xFF;
                    LogUtils.i("" + currentPacketNumber + "" + ready);
                    responseCode = 100000;
                    // The ready flag decides which pending send is released
                    if (ready) {
                        CountDownLatchUtil.getInstance().mySignal(todayWeatherLock);
                    } else {
                        CountDownLatchUtil.getInstance().mySignal(futureWeatherLock);
                    }
                } else {
                    // Any other byte 4 only updates ready: nonzero clears it and zero sets it.
                    // Nothing is signalled, so a later 0xFD frame decides which send it releases.
                    if ((value[4] & 0xFF) > 0) {
                        ready = false;
                    } else {
                        ready = true;
                    }
                }

                break;
            case 0xAB01:
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(atmosphereLock);
                break;
            case 0xAB02:
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(pollLock);
                break;
            case 0xAB03:
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(errorLock);
                break;
            case 0xAB0F:
                responseCode = 100000;
                // Called without a lock key, unlike the other cases.
                CountDownLatchUtil.getInstance().mySignal();
                break;
            case 0xAA01:
                // Needs byte 4 plus up to two bytes after it: a count of 0 needs 5 bytes, 1 needs
                // 6, and 2 or more needs 7. A count above 2 passes the check but adds nothing, so
                // the signalled values list is empty.
                if (value.length < 5 || value.length < 5 + Math.min(value[4] & 0xFF, 2)) {
                    break;
                }
                values = new ArrayList<>();
                int len = value[4] & 0xFF;
                if (len == 0) {
                    // A count of 0 still yields a one-element list holding 0.
                    values.add(0);
                } else if (len == 1) {
                    int type_ = value[5] & 0xFF;
                    values.add(type_);
                } else if (len == 2) {
                    int index1 = value[5] & 0xFF;
                    values.add(index1);
                    int allow = value[6] & 0xFF;
                    values.add(allow);
                }
                responseCode = 100000;
                LogUtils.i("" + listLock);
                CountDownLatchUtil.getInstance().mySignal(listLock);
                break;
            case 0xAC02:
                // Device-initiated requests release no wait. They are only forwarded to listeners,
                // with a fresh query object that carries no data from the frame.
                WeatherDataQuery weatherDataQuery = new WeatherDataQuery();
                UteListenerManager.getInstance().onNotify(new Notify(3844, weatherDataQuery));
                break;
            case 0xAC01:
                AtmosphereQuery atmosphereQuery = new AtmosphereQuery();
                UteListenerManager.getInstance().onNotify(new Notify(3843, atmosphereQuery));
                break;
            case 0xAC03:
                if (value.length < 6) {
                    break;
                }
                // Byte 5 is the reported enable status; byte 4 is not read.
                int weatherEnableStatus = value[5] & 0xFF;
                UteListenerManager.getInstance().onNotify(new Notify(665, weatherEnableStatus));
                break;
            case 0xAA03:
                if (value.length < 6) {
                    break;
                }
                responseCode = 100000;
                this.value = value[5] & 0xFF;
                CountDownLatchUtil.getInstance().mySignal(statusLock);
                break;
            default:
                break;
        }
    }

    /**
     * Set only by 0xABAB frames whose byte 4 is not 0xFD. It starts true, so before any such frame
     * an acknowledgement releases sendTodayWeather.
     */
    public boolean ready = true;

    /**
     * Builds the today-weather payload as a hex string in a fixed field order, then converts it
     * with hexStringToBytes, so every appended piece must be hex text.
     */
    public final byte[] buildTodayPacket(TodayWeatherConfig weatherConfig) {
        StringBuilder commandBuilder = new StringBuilder();

        int unitValue = weatherConfig.getUnit();
        commandBuilder.append("")
                .append(String.format("", unitValue));


        int airConditionValue = weatherConfig.getAqi();
        commandBuilder.append("")
                .append(String.format("", airConditionValue));

        //字符城市名
        String cityNameUnicode = "";

        String cityName = weatherConfig.getCityName();
        // A null or empty city leaves cityNameUnicode empty, so neither a length field nor name
        // bytes are added.
        if (!TextUtils.isEmpty(cityName)) {
            cityNameUnicode = GBUtils.getInstance().string2unicode(cityName);
        }

        int unicodeLength = 0;
        if (!TextUtils.isEmpty(cityNameUnicode)) {
            // Half the converted string's length, which is its byte count when it holds two hex
            // digits per byte; a 12-character string gives 6.
            unicodeLength = cityNameUnicode.length() / 2;
            commandBuilder.append("")
                    .append(String.format("", unicodeLength));
        }

        //字符城市名的 unicode 的内容
        commandBuilder.append(cityNameUnicode);

        //温度
        int temperature = weatherConfig.getCurrentTemperature();
        // Temperatures are masked to 16 bits as in sendFutureWeather, so negative values go out in
        // two's complement.
        commandBuilder.append("")
                .append(String.format("", temperature & 0xFFFF));

        //最高温度
        int highTemperature = weatherConfig.getHighest();
        commandBuilder.append("")
                .append(String.format("", highTemperature & 0xFFFF));

        //最低温度
        int lowTemperature = weatherConfig.getLowest();
        commandBuilder.append("")
                .append(String.format("", lowTemperature & 0xFFFF));

        //天氣現象
        int phenomenonValue = weatherConfig.getPhenomenon();
        commandBuilder.append("")
                .append(String.format("", phenomenonValue));


        //PM2.5
        int pmValue = weatherConfig.getPm25();
        commandBuilder.append("")
                .append(String.format("", pmValue));

        //发布时间
        int publishTime = weatherConfig.getPublishTime();
        commandBuilder.append("")
                .append(String.format("", publishTime));
        //風向
        int directionValue = weatherConfig.getDirection();
        // Direction, level, humidity and UV are chained in one expression; their order here is
        // their order in the payload.
        commandBuilder.append("")
                .append(String.format("", directionValue))
                //風級
                .append(String.format("", weatherConfig.getLevel()))
                .append("")
                //相對濕度
                .append(String.format("", weatherConfig.getHum()))
                //UV
                .append(String.format("", weatherConfig.getUv()));


        String todayWeather = commandBuilder.toString();
        byte[] bytes = GBUtils.getInstance().hexStringToBytes(todayWeather);

        return bytes;
    }

    public Handler handler;

    /**
     * Static accessor used from inside the anonymous Handler to reach the outer instance's handler
     * field.
     */
    public static Handler getHandler(WeatherRequestManager instance) {
        return instance.handler;
    }

    /**
     * Starts a dedicated HandlerThread so delayed messages run off the caller's thread.
     */
    public final void initHandler() {
        HandlerThread handlerThread = new HandlerThread("");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Re-schedules itself every 20 ms while the device is busy
                if (msg.what == 1 && DeviceBusyGate.getInstance().isBusy()) {
                    // arg1 is copied unchanged into the reposted message. Once DeviceBusyGate
                    // reports not busy, a what==1 message is dropped and the loop stops; other
                    // what values are ignored.
                    int retryCount = msg.arg1;
                    LogUtils.i("");
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = retryCount;
                    getHandler(WeatherRequestManager.this).sendMessageDelayed(message, 20L);
                }
            }
        };
    }

    /**
     * Each construction starts its own handler thread; getInstance keeps that to one.
     */
    public WeatherRequestManager() {
        initHandler();
    }
}
