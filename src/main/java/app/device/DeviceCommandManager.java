/*
 * Sends setting and query packets to a connected device and turns its reply packets back into
 * result objects or listener notifications. Each request method sets responseCode to 408, resets
 * its result field, hands a packet to SubPackageUtil, then blocks in CountDownLatchUtil.myWait on
 * its own wait list. It stays blocked until handleReceivedData, called with a reply, fills the
 * matching field, sets responseCode to 100000 and signals that same list. Because results travel
 * through shared public fields, each reset must happen before the packet is queued, and the
 * returned Response reads whatever those fields hold when the wait ends. Replies whose command
 * bytes are 0xAC01 to 0xAC10 answer no request and go straight to UteListenerManager as
 * notifications.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.ble.DeviceBusyGate;
import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;

import com.yc.nadalsdk.bean.ActivateWarrantyTimeConfig;
import com.yc.nadalsdk.bean.AppPermissionSet;
import com.yc.nadalsdk.bean.BloodSugarUnit;
import com.yc.nadalsdk.bean.CameraControl;
import com.yc.nadalsdk.bean.DefaultConfiguration;
import com.yc.nadalsdk.bean.DeviceActiveInfo;
import com.yc.nadalsdk.bean.DeviceDebugState;
import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.DevicePasswordConfig;
import com.yc.nadalsdk.bean.FindMyPhoneNotify;
import com.yc.nadalsdk.bean.FindWearState;
import com.yc.nadalsdk.bean.LanguageFollowsAppSwitch;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.ScreenAutoLightSwitch;
import com.yc.nadalsdk.bean.ScreenInfoConfig;
import com.yc.nadalsdk.bean.SoundVibrationConfig;
import com.yc.nadalsdk.bean.SupportAbilitySet;
import com.yc.nadalsdk.bean.TimeFollowsAppSwitch;
import com.yc.nadalsdk.bean.VoiceAssistantConfig;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * getInstance hands out one lazily created instance, but the constructor is public, so further
 * instances can be made, each starting its own handler thread and holding its own copies of every
 * field below.
 */
public class DeviceCommandManager {


    /**
     * Same value as the two leading bytes 01 A5 written by hand into each packet, and as the
     * header passed to sendSubPackaged in sendDeviceParams.
     */
    public final int sendHeader = 0x01A5;
    public Handler handler;

    /**
     * Shared by every request: set to 408 before each packet is queued and set to 100000 by any
     * handled reply that signals a wait list, not only the reply being awaited. A wait that ends
     * with no such reply in between therefore reports 408.
     */
    public int responseCode = 408;
    /**
     * Assembly buffer for the multi-packet 0xAA01 reply: replaced by the payload of the first
     * packet, extended by each continuation packet, and parsed when the 0xFD end packet arrives.
     * queryDefaultConfiguration empties it before sending.
     */
    public byte[] mDefaultConfigurationData = new byte[0];
    public DefaultConfiguration defaultConfiguration;
    /**
     * Appended to by the 0xAA03 end packet; queryLanguageList replaces it with a new empty list
     * first, so entries from an earlier query do not carry over.
     */
    public List<Integer> languageList = new ArrayList<>();
    /**
     * Assembly buffer for the 0xAA03 reply, built the same way as mDefaultConfigurationData. No
     * query resets it; only a first packet (subVersion 0) replaces it.
     */
    public byte[] mDeviceSupportLanguageListData = new byte[0];
    /**
     * Each ...WaitList is handed to CountDownLatchUtil by a request's myWait and by the matching
     * reply's mySignal. The pairing in handleReceivedData works only while both sides pass the
     * same list object, so changing which list a case signals changes which request it releases.
     */
    public final List nightModeWaitList = new ArrayList<>();
    public final List batteryWaitList = new ArrayList<>();
    public final List cameraWaitList = new ArrayList<>();
    public final List findPhoneWaitList = new ArrayList<>();
    public final List muteWaitList = new ArrayList<>();
    /**
     * queryBatteryLevel does not reset this, so it returns 5 until the first 0xAA09 reply, and
     * after that the last reply's bytes[5] read as 0 to 255.
     */
    public int batteryLevel = 5;
    /**
     * Rebuilt as a new list by each 0xAA0B reply from two-byte feature numbers; queryFeatureList
     * also replaces it before sending.
     */
    public List<Integer> featureList = new ArrayList<>();
    public final List featureWaitList = new ArrayList<>();
    public List sampleWaitList = new ArrayList<>();
    /**
     * Set by parseIntValue on a 0xAA0D reply; querySampleValue does not reset it, so a query
     * answered by no 0xAA0D reply returns the previous value.
     */
    public int sampleValue = 0;
    public final List passwordSetWaitList = new ArrayList<>();
    public final List passwordWaitList = new ArrayList<>();
    public final List screenWaitList = new ArrayList<>();
    public final List screenInfoWaitList = new ArrayList<>();
    public final List soundWaitList = new ArrayList<>();
    public final List soundWriteWaitList = new ArrayList<>();
    public final List activateWaitList = new ArrayList<>();
    /**
     * queryActivateWarrantyTime creates a blank object here, and a 0xAA11 reply of six or more
     * bytes replaces it with a new one.
     */
    public ActivateWarrantyTimeConfig activateWarrantyTimeConfig;
    /**
     * Holds bytes[5] of a 0xAA04 reply; queryDeviceId returns it.
     */
    public int firmwareVersion;
    public final int defaultFlag = 1;
    /**
     * The four config holders below are replaced with a fresh object by their query before
     * sending, then replaced again by the object parsed or built from the reply.
     */
    public SoundVibrationConfig soundVibrationConfig;
    public ScreenInfoConfig screenInfoConfig;
    public DevicePasswordConfig devicePasswordConfig;
    public ScreenAutoLightSwitch screenAutoLightSwitch;
    public FindWearState findWearState;
    public byte[] mAllSendData = null;
    /**
     * sendDeviceParams clears isReceiving and receivedCount before sending.
     */
    public boolean isReceiving = false;
    public int receivedCount = 0;
    /**
     * Shared by queryDeviceState and sendDeviceParams; released by either a 0xAB06 reply or the
     * 0xFD end packet of a 0xABAB reply.
     */
    public List commandWaitList = new ArrayList<>();
    public List otherWaitList = new ArrayList<>();
    public List languageWaitList = new ArrayList<>();
    public List appPermissionWaitList = new ArrayList<>();
    public List multiWaitList = new ArrayList<>();
    public List findWearWaitList = new ArrayList<>();
    public List defaultConfigWaitList = new ArrayList<>();
    public List autoLightWaitList = new ArrayList<>();
    public List wristModeWaitList = new ArrayList<>();
    /**
     * queryWristMode writes 2 back before each query, so 2 stands whenever no 0xAA08 reply
     * arrives.
     */
    public int wristMode = 2;
    public final List deviceDebugWaitList = new ArrayList<>();
    public final List activeInfoWaitList = new ArrayList<>();
    public final List wristRaiseWaitList = new ArrayList<>();
    public final List wearWaitList = new ArrayList<>();
    public List supportWaitList = new ArrayList<>();
    public final List bloodSugarWaitList = new ArrayList<>();
    public final List bloodSugarUnitWaitList = new ArrayList<>();
    /**
     * Created by queryBloodSugarUnit. The 0xAA13 reply writes into this existing object rather
     * than creating one, so that query must have run before such a reply is handled.
     */
    public BloodSugarUnit bloodSugarUnit;

    /**
     * volatile makes the fully constructed instance, including its started handler thread, visible
     * to every thread that reads the field outside the lock.
     */
    public static volatile DeviceCommandManager instance;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating an instance
     * and each starting a handler thread.
     */
    public static DeviceCommandManager getInstance() {
        if (instance == null) {
            synchronized (DeviceCommandManager.class) {
                if (instance == null) {
                    instance = new DeviceCommandManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the handler thread right away, so every instance owns a running looper thread for as
     * long as it exists.
     */
    public DeviceCommandManager() {
        initHandlerThread();
    }

    /**
     * Static accessor that the handler's retry path uses to repost onto this instance's own
     * handler.
     */
    public static Handler getHandler(DeviceCommandManager manager) {
        return manager.handler;
    }

    /**
     * Builds a SoundVibrationConfig from entries returned by PacketParser: flag 1 sets media
     * audio, flag 2 sets mute mode, flag 3 holds a nested group, and unknown flags are skipped.
     * Called for both the 0xAA10 query reply and the 0xAC0C notification.
     */
    public final SoundVibrationConfig parseSoundVibration(int category, int subGroup, int subVersion, byte[] subData) {
        SoundVibrationConfig soundVibrationConfig = new SoundVibrationConfig();
        List<DevicePacketDataInfo> list = PacketParser.getInstance().parsePacketData(category, subGroup, subVersion, subData);
        for (int i = 0; i < list.size(); i++) {
            int flag = list.get(i).getFlag();
            int packetValue = list.get(i).getPacketValue();
            switch (flag) {
                case 1:
                    soundVibrationConfig.setMediaAudioEnable(packetValue);
                    break;
                case 2:
                    soundVibrationConfig.setMuteModeEnable(packetValue);
                    break;
                case 3:
                    // The flag 3 entry carries its own nested entries, parsed again with fixed
                    // arguments 0, 1, 1. Only nested flag 1, the volume, is read; this is the same
                    // group setSoundVibration writes under 03.
                    byte[] packetData = list.get(i).getPacketData();
                    List<DevicePacketDataInfo> list1 = PacketParser.getInstance().parsePacketData(0, 0x01, 0x01, packetData);
                    for (int up1 = 0; up1 < list1.size(); up1++) {
                        int up = list1.get(up1).getFlag();
                        int up2 = list1.get(up1).getPacketValue();
                        switch (up) {
                            case 1:
                                soundVibrationConfig.setVolume(up2);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return soundVibrationConfig;
    }

    /**
     * Returns the list built by the 0xAA03 end packet together with responseCode, or an empty list
     * with 408 if no end packet arrived during the wait.
     */
    public Response queryLanguageList() {
        languageList = new ArrayList<>();
        responseCode = 408;
        byte[] bytes = {};
        // The packet is queued only after both resets, because a reply that landed before a reset
        // would be wiped out by it.
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(languageWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(languageWaitList);

        return new Response(responseCode, languageList);
    }

    /**
     * Reads a length byte at index 4 and up to four big-endian value bytes starting at index 5.
     * Null input, or input shorter than five bytes, gives 0.
     */
    public final int parseIntValue(byte[] data) {
        int value = 0;
        if (data == null || data.length < 5) {
            return value;
        }

        // The stated length is capped by the bytes actually present. Example: length byte 3 with
        // only two value bytes 01 2C gives min(3, 2) = 2 and the value 0x012C = 300.
        int valueLength = Math.min(data[4] & 0xFF, data.length - 5);
        switch (valueLength) {
            case 0:
                break;

            case 1:
                value = data[5] & 0xFF;
                break;

            case 2:
                value = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
                break;

            case 3:
                value = ((data[5] & 0xFF) << 16) | ((data[6] & 0xFF) << 8) | (data[7] & 0xFF);
                break;

            default:
                // Lengths of four or more read only the first four value bytes; a first byte of
                // 0x80 or higher makes the result a negative int.
                value = ((data[5] & 0xFF) << 24) | ((data[6] & 0xFF) << 16) | ((data[7] & 0xFF) << 8) | (data[8] & 0xFF);
                break;
        }

        return value;
    }


    /**
     * Result comes from a 0xAA07 reply, which replaces findWearState with a new object built from
     * bytes[5].
     */
    public Response queryFindWearState() {
        responseCode = 408;
        findWearState = new FindWearState();
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(findWearWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(findWearWaitList);

        return new Response(responseCode, findWearState);
    }

    /**
     * Returns only a code; an 0xAB07 reply releases the wait.
     */
    public Response queryOtherState(int settingName) {
        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(otherWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(otherWaitList);
        return new Response(responseCode);
    }

    /**
     * Sends 01 A5 AB 0A 01 followed by 1 or 0. The device answers with command 0xAB0A, which
     * handleReceivedData routes to findPhoneWaitList.
     */
    public Response setFindPhoneEnable(boolean enable) {
        responseCode = 408;


        /**
         * 包格式：
         * 01 A5 AB 0A 01 开关
         */

        byte[] bytes = new byte[6];
        bytes[0] = 0x01;
        bytes[1] = (byte) 0xA5;
        bytes[2] = (byte) 0xAB;
        bytes[3] = 0x0A;
        bytes[4] = 0x01;
        if (enable) {
            bytes[5] = 0x01;

        } else {
            bytes[5] = 0x0;
        }
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(findPhoneWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(findPhoneWaitList);
        return new Response(responseCode);
    }

    /**
     * Maps flags 1, 2, 4 and 5 to single values. For flag 3, each raw byte becomes one
     * brightness-list entry, widened with its sign, so 0xC8 becomes -56 rather than 200. Called
     * for the 0xAA0F reply and the 0xAC0B notification.
     */
    public final ScreenInfoConfig parseScreenInfo(int category, int subGroup, int subVersion, byte[] subData) {
        ScreenInfoConfig screenInfoConfig = new ScreenInfoConfig();
        List<DevicePacketDataInfo> packet = PacketParser.getInstance().parsePacketData(category, subGroup, subVersion, subData);
        for (int i = 0; i < packet.size(); i++) {
            int flag = packet.get(i).getFlag();
            int packetValue = packet.get(i).getPacketValue();
            switch (flag) {
                case 1:
                    screenInfoConfig.setBrightness(packetValue);
                    break;
                case 2:
                    screenInfoConfig.setAutoBrightnessEnable(packetValue);
                    break;
                case 3:
                    byte[] packetData = packet.get(i).getPacketData();
                    List<Integer> brightnessList = new ArrayList<>();
                    for (int k1 : packetData) {
                        brightnessList.add(k1);
                    }
                    screenInfoConfig.setBrightnessList(brightnessList);
                    break;
                case 4:
                    screenInfoConfig.setTouchScreenEnable(packetValue);
                    break;
                case 5:
                    screenInfoConfig.setCoverOffScreenEnable(packetValue);
                    break;
                default:
                    break;
            }
        }

        return screenInfoConfig;
    }

    /**
     * Returns firmwareVersion as filled from bytes[5] of a 0xAA04 reply.
     */
    public Response queryDeviceId() {
        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(supportWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(supportWaitList);
        return new Response(responseCode, firmwareVersion);
    }

    /**
     * Returns only a code; an 0xAB09 reply releases the wait.
     */
    public Response queryCameraState(int settingName) {
        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(cameraWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(cameraWaitList);
        return new Response(responseCode);
    }

    /**
     * Sends 01 A5 AB 11 01 followed by 1 or 0; the acknowledgement 0xAB11 releases
     * wristRaiseWaitList.
     */
    public Response setWristRaiseEnable(boolean enable) {
        responseCode = 408;

        /**
         * 包格式：
         * 01 A5 AB 11 01 开关
         */

        byte[] bytes = new byte[6];
        bytes[0] = 0x01;
        bytes[1] = (byte) 0xA5;
        bytes[2] = (byte) 0xAB;
        bytes[3] = (byte) 0x11;
        bytes[4] = 0x01;
        if (enable) {
            bytes[5] = 0x01;

        } else {
            bytes[5] = 0x0;
        }
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(wristRaiseWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(wristRaiseWaitList);
        return new Response(responseCode);
    }

    /**
     * Returns sampleValue as filled by parseIntValue from a 0xAA0D reply.
     */
    public Response querySampleValue() {
        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(sampleWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(sampleWaitList);
        return new Response(responseCode, sampleValue);
    }

    /**
     * A 0xAA06 reply replaces screenAutoLightSwitch with an object of switch type 0 and the state
     * from bytes[5].
     */
    public Response queryAutoLightSwitch() {
        screenAutoLightSwitch = new ScreenAutoLightSwitch();
        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(autoLightWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(autoLightWaitList);

        return new Response(responseCode, screenAutoLightSwitch);
    }

    /**
     * A 0xAA0F reply replaces screenInfoConfig with the result of parseScreenInfo.
     */
    public Response queryScreenInfo() {
        responseCode = 408;
        screenInfoConfig = new ScreenInfoConfig();

        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(screenInfoWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(screenInfoWaitList);
        return new Response(responseCode, screenInfoConfig);
    }

    /**
     * Creates and starts a dedicated looper thread. Only messages with what == 1 are handled:
     * while DeviceBusyGate reports busy, a copy carrying the same arg1 is reposted, and once it is
     * not busy the message ends with no further action.
     */
    public final void initHandlerThread() {
        HandlerThread thread = new HandlerThread("HandlerThread");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1) {
                    return;
                }
                // 设备忙时延迟 20ms 重发同一消息
                if (DeviceBusyGate.getInstance().isBusy()) {
                    LogUtils.i("");
                    // A new Message is posted instead of msg itself, because the looper recycles
                    // msg after handleMessage returns and a message still in use cannot be queued
                    // again.
                    Message msg1 = new Message();
                    msg1.what = 1;
                    msg1.arg1 = msg.arg1;
                    getHandler(DeviceCommandManager.this).sendMessageDelayed(msg1, 20);
                }

            }

        };
    }

    /**
     * Returns batteryLevel, which is not reset here, so its prior value stands when no 0xAA09
     * reply arrives.
     */
    public Response queryBatteryLevel() {
        responseCode = 408;

        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(batteryWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(batteryWaitList);
        return new Response(responseCode, batteryLevel);
    }

    /**
     * featureList is replaced before sending so that a missing reply yields an empty list rather
     * than the previous features.
     */
    public Response queryFeatureList() {
        featureList = new ArrayList<>();

        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(featureWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(featureWaitList);
        return new Response(responseCode, featureList);
    }

    /**
     * Creates the BloodSugarUnit that a later 0xAA13 reply writes its unit type into.
     */
    public Response queryBloodSugarUnit() {
        responseCode = 408;
        bloodSugarUnit = new BloodSugarUnit();
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(bloodSugarUnitWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bloodSugarUnitWaitList);
        return new Response(responseCode, bloodSugarUnit);
    }

    /**
     * The blank object created here is what is returned unless a 0xAA11 reply of at least six
     * bytes replaces it.
     */
    public Response queryActivateWarrantyTime() {
        responseCode = 408;
        activateWarrantyTimeConfig = new ActivateWarrantyTimeConfig();
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(activateWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(activateWaitList);
        return new Response(responseCode, activateWarrantyTimeConfig);
    }

    /**
     * A 0xAA10 reply replaces soundVibrationConfig with the result of parseSoundVibration.
     */
    public Response querySoundVibration() {
        responseCode = 408;
        soundVibrationConfig = new SoundVibrationConfig();

        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(soundWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(soundWaitList);
        return new Response(responseCode, soundVibrationConfig);
    }

    /**
     * wristMode is reset to 2 before sending; a 0xAA08 reply sets it to bytes[5].
     */
    public Response queryWristMode() {
        responseCode = 408;
        wristMode = 2;

        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(wristModeWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(wristModeWaitList);
        return new Response(responseCode, wristMode);
    }

    /**
     * Answers at once with fixed lists and code 100000; no packet is sent and no wait happens.
     * File types are 1 and 2, licenses are 1, 2, 4, 16 and 8, in that order.
     */
    public Response getSupportAbility() {
        SupportAbilitySet supportAbilitySet = new SupportAbilitySet();
        List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        supportAbilitySet.setFileTypeList(list);

        List<Integer> list1 = new ArrayList<>();
        list1.add(1);
        list1.add(2);
        list1.add(4);
        list1.add(16);
        list1.add(8);
        supportAbilitySet.setLicenseList(list1);
        return new Response(100000, supportAbilitySet);
    }

    /**
     * Each known flag from 1 to 7 sets one boolean; only a packet value of exactly 1 counts as
     * true, so 0, 2 or any other value gives false.
     */
    public final DefaultConfiguration parseDefaultConfiguration(int category, int subGroup, int subVersion, byte[] subData) {
        DefaultConfiguration defaultConfiguration = new DefaultConfiguration();
        List<DevicePacketDataInfo> list = PacketParser.getInstance().parsePacketData(category, subGroup, subVersion, subData);
        for (int i = 0; i < list.size(); i++) {
            int flag = list.get(i).getFlag();
            int packetValue = list.get(i).getPacketValue();
            boolean enable = false;
            if (packetValue == 1) {
                enable = true;
            }
            switch (flag) {
                case 1:
                    defaultConfiguration.setSciSleepEnable(enable);
                    break;
                case 2:
                    defaultConfiguration.setContinuousHeartRateEnable(enable);
                    break;
                case 3:
                    defaultConfiguration.setRunningCourseEnable(enable);
                    break;
                case 4:
                    defaultConfiguration.setAutoHeartRateEnable(enable);
                    break;
                case 5:
                    defaultConfiguration.setSupportJumpRopeEnable(enable);
                    break;
                case 6:
                    defaultConfiguration.setSupportScientificFatLoss(enable);
                    break;
                case 7:
                    defaultConfiguration.setSupportFitnessAge(enable);
                    break;
                default:
                    break;
            }
        }

        return defaultConfiguration;
    }

    /**
     * Clears the assembly buffer as well as the result, so the multi-packet 0xAA01 reply starts
     * from nothing.
     */
    public Response queryDefaultConfiguration() {
        defaultConfiguration = new DefaultConfiguration();
        responseCode = 408;
        mDefaultConfigurationData = new byte[0];
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(defaultConfigWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(defaultConfigWaitList);
        return new Response(responseCode, defaultConfiguration);
    }

    /**
     * Returns only a code; an 0xAB06 reply or the 0xFD end packet of 0xABAB releases
     * commandWaitList.
     */
    public Response queryDeviceState(int settingName) {
        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(commandWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(commandWaitList);
        return new Response(responseCode);
    }

    /**
     * Packs two entries, each written as AB, a tag, a length of 1 and a value. Example: one = 3
     * and two = 1 give AB 06 01 03 AB 07 01 01. Each argument is cut to its low byte.
     */
    public Response sendDeviceParams(int one, int two) {
        responseCode = 408;
        byte[] data1 = new byte[8];
        data1[0] = (byte) 0xAB;
        data1[1] = 0x06;
        data1[2] = 0x01;
        data1[3] = (byte) one;

        data1[4] = (byte) 0xAB;
        data1[5] = 0x07;
        data1[6] = 0x01;
        data1[7] = (byte) two;

        LogUtils.i("mAllSendData.length() =" + data1.length);
        receivedCount = 0;
        isReceiving = false;
        // Sent through sendSubPackaged with header 0x01A5 and command 0xABAB; of the 0xABAB
        // replies, only the one with bytes[4] == 0xFD releases commandWaitList.
        SubPackageUtil.getInstance().sendSubPackaged(0x01A5, 0xABAB, data1);
        CountDownLatchUtil.getInstance().myWait(commandWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(commandWaitList);

        return new Response(responseCode);
    }

    /**
     * Writes 01 A5 AB dataType subGroup subVersion. Only replies 0xAB01 to 0xAB05 release
     * multiWaitList, so the wait is released only when the device answers with one of those
     * commands.
     */
    public Response sendCustomData(int dataType, int subGroup, int subVersion) {
        responseCode = 408;

        byte[] bytes = new byte[subGroup + 5];
        bytes[0] = 0x01;
        bytes[1] = (byte) 0xA5;
        bytes[2] = (byte) 0xAB;
        bytes[3] = (byte) dataType;
        bytes[4] = (byte) subGroup;
        bytes[5] = (byte) subVersion;

        /**
         * 发送数据
         */
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(multiWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(multiWaitList);
        return new Response(responseCode);
    }

    /**
     * Writes 01 A5 AA 05 02 followed by up to two permission results at bytes 5 and 6; a null list
     * leaves both bytes at 0. An 0xAA05 reply releases the wait.
     */
    public Response setAppPermissions(AppPermissionSet appPermissionSet) {
        responseCode = 408;
        List<Integer> permissionResultList = appPermissionSet.getPermissionResultList();
        int size = permissionResultList != null ? permissionResultList.size() : 0;
        byte[] bytes = new byte[7];
        bytes[0] = 0x01;
        bytes[1] = (byte) 0xA5;
        bytes[2] = (byte) 0xAA;
        bytes[3] = 0x05;
        bytes[4] = 0x02;
        // The packet has room for only two results, so the list must hold at most two entries.
        for (int i = 0; i < size; i++) {
            bytes[5 + i] = permissionResultList.get(i).byteValue();
        }

        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(appPermissionWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(appPermissionWaitList);
        return new Response(responseCode);
    }

    /**
     * Returns only a code; an 0xAB13 reply releases bloodSugarWaitList.
     */
    public Response setBloodSugarUnit(BloodSugarUnit bloodSugarUnit) {
        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(bloodSugarWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bloodSugarWaitList);
        return new Response(responseCode);
    }

    /**
     * Returns only a code; an 0xAB10 reply releases activeInfoWaitList.
     */
    public Response setDeviceActiveInfo(DeviceActiveInfo activeInfo) {
        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(activeInfoWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(activeInfoWaitList);
        return new Response(responseCode);
    }

    /**
     * Returns only a code; an 0xAB0F reply releases deviceDebugWaitList.
     */
    public Response setDeviceDebugState(DeviceDebugState deviceDebugState) {
        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(deviceDebugWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(deviceDebugWaitList);
        return new Response(responseCode);
    }

    /**
     * When enabled, the password must be exactly six ASCII digits, or 410 is returned with nothing
     * sent. The packet is 01 A5 AB 0C with a length of 7, a 1, then one byte per digit; when
     * disabled, it carries a length of 1 and the value 0. An 0xAB0C reply releases the wait.
     */
    public Response setDevicePassword(DevicePasswordConfig devicePasswordConfig) {
        responseCode = 408;
        byte[] bytes;
        if (devicePasswordConfig.getEnable()) {
            String pwd = devicePasswordConfig.getPassword();
            // The emptiness and length check runs first, which matters because isDigitsOnly alone
            // would accept an empty string.
            if (TextUtils.isEmpty(pwd) || pwd.length() != 6) {
                LogUtils.i("setDevicePassword 不是6位数密码");
                return new Response(410);
            }

            if (!isDigitsOnly(pwd)) {
                LogUtils.i("setDevicePassword 密码不是纯数字");
                return new Response(410);
            }

            bytes = new byte[12];
            bytes[4] = 0x07;
            bytes[5] = 0x01;

            // Each character is parsed separately, so "123456" becomes the bytes 1, 2, 3, 4, 5, 6
            // at indexes 6 to 11, not one number.
            int num1 = Integer.parseInt(pwd.substring(0, 1));
            int num2 = Integer.parseInt(pwd.substring(1, 2));
            int num3 = Integer.parseInt(pwd.substring(2, 3));
            int num4 = Integer.parseInt(pwd.substring(3, 4));
            int num5 = Integer.parseInt(pwd.substring(4, 5));
            int num6 = Integer.parseInt(pwd.substring(5, 6));

            bytes[6] = (byte) (num1 & 0xff);
            bytes[7] = (byte) (num2 & 0xff);
            bytes[8] = (byte) (num3 & 0xff);
            bytes[9] = (byte) (num4 & 0xff);
            bytes[10] = (byte) (num5 & 0xff);
            bytes[11] = (byte) (num6 & 0xff);
        } else {
            bytes = new byte[6];
            bytes[4] = 0x01;
            bytes[5] = 0x00;
        }
        // The header is written after the branch because both branches share it while differing in
        // length and body.
        bytes[0] = 0x01;
        bytes[1] = (byte) 0xA5;
        bytes[2] = (byte) 0xAB;
        bytes[3] = 0x0C;

        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(passwordSetWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(passwordSetWaitList);
        return new Response(responseCode);
    }

    /**
     * Whole-string match against [0-9]*, so only ASCII digits pass and the empty string also
     * passes; callers must check length themselves.
     */
    public final boolean isDigitsOnly(String numberStr) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(numberStr);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * A 0xAA0E reply replaces devicePasswordConfig with the enable flag and, when enabled, the six
     * digits.
     */
    public Response queryDevicePassword() {
        devicePasswordConfig = new DevicePasswordConfig();
        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(passwordWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(passwordWaitList);

        return new Response(responseCode, devicePasswordConfig);
    }

    /**
     * Returns only a code; an 0xAB08 reply releases nightModeWaitList.
     */
    public Response queryNightMode(int settingName) {
        responseCode = 408;
        byte[] bytes = {};
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(nightModeWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(nightModeWaitList);
        return new Response(responseCode);
    }

    /**
     * Sends 01 A5 AB 12 01 followed by 1 or 0; the acknowledgement 0xAB12 releases wearWaitList.
     */
    public Response setWearEnable(boolean enable) {
        responseCode = 408;
        /**
         * 包格式：
         * 01 A5 AB 12 01 开关
         */

        byte[] bytes = new byte[6];
        bytes[0] = 0x01;
        bytes[1] = (byte) 0xA5;
        bytes[2] = (byte) 0xAB;
        bytes[3] = (byte) 0x12;
        bytes[4] = 0x01;
        if (enable) {
            bytes[5] = 0x01;

        } else {
            bytes[5] = 0x0;
        }
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(wearWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(wearWaitList);
        return new Response(responseCode);
    }

    /**
     * Builds a hex string of entries, each written as a flag, a length of 01 and a value, skipping
     * every field equal to -1. Flags 01, 02, 04 and 05 are written; the brightness list that
     * parseScreenInfo reads under flag 3 is never sent. An 0xAB0D reply releases the wait.
     */
    public Response setScreenInfo(ScreenInfoConfig screenInfoConfig) {
        responseCode = 408;
        StringBuilder stringBuilder = new StringBuilder();
        if (screenInfoConfig.getBrightness() != -1) {
            stringBuilder.append("01");
            stringBuilder.append("01");
            stringBuilder.append(String.format("", screenInfoConfig.getBrightness()));
        }

        if (screenInfoConfig.getAutoBrightnessEnable() != -1) {
            stringBuilder.append("02");
            stringBuilder.append("01");
            stringBuilder.append(String.format("", screenInfoConfig.getAutoBrightnessEnable()));
        }

        if (screenInfoConfig.getTouchScreenEnable() != -1) {
            stringBuilder.append("04");
            stringBuilder.append("01");
            stringBuilder.append(String.format("", screenInfoConfig.getTouchScreenEnable()));
        }

        if (screenInfoConfig.getCoverOffScreenEnable() != -1) {
            stringBuilder.append("05");
            stringBuilder.append("01");
            stringBuilder.append(String.format("", screenInfoConfig.getCoverOffScreenEnable()));
        }


        // Two hex characters make one byte, so half the character count is the body's byte count,
        // which is placed in front of the body.
        String lengthStr = String.format("", stringBuilder.length() / 2);
        stringBuilder.insert(0, lengthStr);



        // The finished hex text is turned into bytes only after the length prefix is inserted, so
        // the prefix is part of the packet.
        byte[] packetData = GBUtils.getInstance().hexStringToBytes(stringBuilder.toString());
        SubPackageUtil.getInstance().enqueueSingle(packetData);
        CountDownLatchUtil.getInstance().myWait(screenWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(screenWaitList);
        return new Response(responseCode);
    }

    /**
     * Mirrors parseSoundVibration: flags 01 and 02 are top-level entries, while the volume goes
     * into a nested group under flag 03. Fields equal to -1 are left out, and an 0xAB0E reply
     * releases soundWriteWaitList.
     */
    public Response setSoundVibration(SoundVibrationConfig soundVibrationConfig) {
        responseCode = 408;
        StringBuilder stringBuilder = new StringBuilder();
        if (soundVibrationConfig.getMediaAudioEnable() != -1) {
            stringBuilder.append("01");
            stringBuilder.append("01");
            stringBuilder.append(String.format("", soundVibrationConfig.getMediaAudioEnable()));
        }

        if (soundVibrationConfig.getMuteModeEnable() != -1) {
            stringBuilder.append("02");
            stringBuilder.append("01");
            stringBuilder.append(String.format("", soundVibrationConfig.getMuteModeEnable()));
        }

        // The nested group is built in its own builder so that its length can be measured before
        // it is attached.
        StringBuilder mediaAudioStringBuilder = new StringBuilder();
        if (soundVibrationConfig.getVolume() != -1) {
            mediaAudioStringBuilder.append("01");
            mediaAudioStringBuilder.append("01");
            mediaAudioStringBuilder.append(String.format("", soundVibrationConfig.getVolume()));
        }

        // The 03 group is written only when the volume is set, as 03, the nested byte count, then
        // the nested entries.
        if (mediaAudioStringBuilder.length() > 0) {
            stringBuilder.append("03");
            String subGroupStr = String.format("", mediaAudioStringBuilder.length() / 2);
            stringBuilder.append(subGroupStr);
            stringBuilder.append(mediaAudioStringBuilder);
        }

        // The outer length is computed after the nested group has been appended, so it counts the
        // group's flag, length and contents too.
        String subGroupStr = String.format("", stringBuilder.length() / 2);
        stringBuilder.insert(0, subGroupStr);



        byte[] packetData = GBUtils.getInstance().hexStringToBytes(stringBuilder.toString());
        SubPackageUtil.getInstance().enqueueSingle(packetData);
        CountDownLatchUtil.getInstance().myWait(soundWriteWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(soundWriteWaitList);
        return new Response(responseCode);
    }


    /**
     * Sends 01 A5 AB 0B 01 followed by 1 or 0; the acknowledgement 0xAB0B is routed to
     * muteWaitList, the list this method waits on.
     */
    public Response setFeatureEnable(boolean enable) {
        responseCode = 408;


        /**
         * 包格式：
         * 01 A5 AB 0B 01 开关
         */

        byte[] bytes = new byte[6];
        bytes[0] = 0x01;
        bytes[1] = (byte) 0xA5;
        bytes[2] = (byte) 0xAB;
        bytes[3] = 0x0B;
        bytes[4] = 0x01;
        if (enable) {
            bytes[5] = 0x01;

        } else {
            bytes[5] = 0x0;
        }
        SubPackageUtil.getInstance().enqueueSingle(bytes);
        CountDownLatchUtil.getInstance().myWait(muteWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(muteWaitList);
        return new Response(responseCode);
    }


    /**
     * Dispatches one reply packet. 0xAA replies fill result fields and release a waiting query,
     * 0xAB replies only acknowledge a setting, and 0xAC replies become listener notifications.
     * Every case reads at least bytes[2] to bytes[4], and most also read bytes[5]. A command with
     * no case, or an unfinished multi-packet sequence, signals nothing, so the waiting request
     * stays in myWait.
     */
    public void handleReceivedData(byte[] bytes) {

        // 命令号由第 2、3 字节组成
        int groupCommand = (bytes[2] << 8 & 0xFF00) | (bytes[3] & 0xFF);
        // Masking with 0xFF00 drops the sign bits that widening a byte such as 0xAA brings in.
        // Example: 01 A5 AA 09 01 50 gives 0xAA09, and the battery level becomes 0x50 = 80.
        CountDownLatchUtil countDownLatchUtil = CountDownLatchUtil.getInstance();
        switch (groupCommand) {
            case 0xAA01: {
                // 分包数据：0 为首包，0xFD 为结束包，其余为续包
                int subVersion = bytes[4] & 0xFF;
                if (subVersion == 0xFD) {
                    byte crc = bytes[5];
                    LogUtils.i("mDefaultConfigurationData =" + GBUtils.getInstance().bytes2HexString(mDefaultConfigurationData));

                    // The assembled payload, not the raw packet, is parsed with fixed arguments 0,
                    // 1, 1; responseCode is set and the wait released only here, at the end
                    // packet.
                    defaultConfiguration = parseDefaultConfiguration(0, 1, 1, mDefaultConfigurationData);
                    responseCode = 100000;
                    countDownLatchUtil.mySignal(defaultConfigWaitList);

                } else if (subVersion == 0) {
                    // A first packet replaces the buffer outright, which drops anything left by an
                    // earlier sequence that never finished.
                    byte[] data1 = new byte[bytes.length - 5];
                    System.arraycopy(bytes, 5, data1, 0, data1.length);
                    mDefaultConfigurationData = data1;
                } else {
                    byte[] data1 = new byte[bytes.length - 5];

                    System.arraycopy(bytes, 5, data1, 0, data1.length);
                    // Each continuation packet's bytes from index 5 onward are appended in arrival
                    // order.
                    mDefaultConfigurationData = ByteDataUtil.getInstance().copyTwoArrays(mDefaultConfigurationData, data1);
                }
                break;
            }
            case 0xAA03: {
                int subVersion = bytes[4] & 0xFF;
                if (subVersion == 0xFD) {
                    byte crc = bytes[5];
                    LogUtils.i("mDeviceSupportLanguageListData ="
                            + GBUtils.getInstance().bytes2HexString(mDeviceSupportLanguageListData));
                    if (mDeviceSupportLanguageListData != null && mDeviceSupportLanguageListData.length > 0) {
                        // Starts at index 1, so the first assembled byte is not added. Example:
                        // assembled 03 01 02 05 yields the languages 1, 2 and 5.
                        for (int i = 1; i < mDeviceSupportLanguageListData.length; i++) {
                            languageList.add(mDeviceSupportLanguageListData[i] & 0xFF);
                        }
                    }
                    responseCode = 100000;
                    countDownLatchUtil.mySignal(languageWaitList);
                } else if (subVersion == 0) {
                    byte[] data1 = new byte[bytes.length - 5];
                    System.arraycopy(bytes, 5, data1, 0, data1.length);
                    mDeviceSupportLanguageListData = data1;
                } else {
                    byte[] data1 = new byte[bytes.length - 5];
                    System.arraycopy(bytes, 5, data1, 0, data1.length);
                    mDeviceSupportLanguageListData = ByteDataUtil.getInstance().copyTwoArrays(mDeviceSupportLanguageListData, data1);
                }
                break;
            }
            case 0xAA04:
                responseCode = 100000;
                firmwareVersion = bytes[5] & 0xFF;
                countDownLatchUtil.mySignal(supportWaitList);
                break;
            case 0xAA05:
                responseCode = 100000;
                countDownLatchUtil.mySignal(appPermissionWaitList);
                break;
            case 0xAA06: {
                int switchState = bytes[5] & 0xFF;
                screenAutoLightSwitch = new ScreenAutoLightSwitch();
                // Switch type 0 marks an answer to queryAutoLightSwitch; the 0xAC04 notification
                // uses type 1 for the same state.
                screenAutoLightSwitch.setSwitchType(0);
                screenAutoLightSwitch.setSwitchState(switchState);
                responseCode = 100000;
                countDownLatchUtil.mySignal(autoLightWaitList);
                break;
            }
            case 0xAA07: {
                int state = bytes[5] & 0xFF;
                findWearState = new FindWearState(state);
                responseCode = 100000;
                countDownLatchUtil.mySignal(findWearWaitList);
                break;
            }
            case 0xAA08:
                wristMode = bytes[5] & 0xFF;
                responseCode = 100000;
                countDownLatchUtil.mySignal(wristModeWaitList);
                break;
            case 0xAA09:
                batteryLevel = bytes[5] & 0xFF;
                responseCode = 100000;
                countDownLatchUtil.mySignal(batteryWaitList);
                break;
            case 0xAA0B: {
                // Uses the smaller of the length byte and the bytes actually present after index
                // 5. Example: a length of 5 with five bytes 00 01 00 0A 07 gives two pairs, [1,
                // 10], and the odd last byte is dropped by the loop bound.
                int dataLength = Math.min(bytes[4] & 0xFF, Math.max(bytes.length - 5, 0));
                byte[] data1 = new byte[dataLength];
                System.arraycopy(bytes, 5, data1, 0, dataLength);
                featureList = new ArrayList<>();
                // 每两个字节组成一个功能号
                for (int i = 0; i + 1 < dataLength; i += 2) {
                    featureList.add((data1[i] << 8 & 0xFF00) | (data1[i + 1] & 0xFF));
                }
                responseCode = 100000;
                countDownLatchUtil.mySignal(featureWaitList);
                break;
            }
            case 0xAA0D:
                // The value is read from the length at index 4 and value bytes from index 5; see
                // parseIntValue.
                sampleValue = parseIntValue(bytes);
                responseCode = 100000;
                countDownLatchUtil.mySignal(sampleWaitList);
                break;
            case 0xAA0E: {
                boolean enable = (bytes[5] & 0xFF) == 1;
                devicePasswordConfig = new DevicePasswordConfig();
                devicePasswordConfig.setEnable(enable);
                if (enable) {
                    // Each of the six bytes is turned into its decimal text and joined, so 1, 2,
                    // 3, 4, 5, 6 gives "123456"; a byte above 9 adds more than one character.
                    devicePasswordConfig.setPassword(String.valueOf(bytes[6] & 0xFF) + (bytes[7] & 0xFF)
                            + (bytes[8] & 0xFF) + (bytes[9] & 0xFF) + (bytes[10] & 0xFF) + (bytes[11] & 0xFF));
                }
                responseCode = 100000;
                countDownLatchUtil.mySignal(passwordWaitList);
                break;
            }
            case 0xAA0F:
                // Unlike the 0xAA01 path, the whole packet including its header is handed to the
                // parser.
                screenInfoConfig = parseScreenInfo(5, 1, 1, bytes);
                responseCode = 100000;
                countDownLatchUtil.mySignal(screenInfoWaitList);
                break;
            case 0xAA10:
                soundVibrationConfig = parseSoundVibration(5, 1, 1, bytes);
                responseCode = 100000;
                countDownLatchUtil.mySignal(soundWaitList);
                break;
            case 0xAA11: {
                if (bytes.length >= 6) {
                    // Packets of six or more bytes replace the config created by the query; the
                    // activate state is set only when bytes[4] is 1.
                    ActivateWarrantyTimeConfig config = activateWarrantyTimeConfig = new ActivateWarrantyTimeConfig();
                    if ((bytes[4] & 0xFF) == 1) {
                        config.setActivateState(bytes[5] & 0xFF);
                    }
                }
                if (bytes.length >= 7) {
                    int timeLength = bytes[6] & 0xFF;
                    int activationTime = 0;
                    int warrantyTime = 0;
                    // A time-length byte of 4 fills only the activation time, while 8, with at
                    // least 13 bytes, also reads the warranty time big-endian from bytes 9 to 12.
                    // Any other length leaves both times at 0.
                    if (timeLength == 4 && bytes.length >= 9) {
                        activationTime = (bytes[5] & 0xFF) << 24 | timeLength << 16 | (bytes[7] & 0xFF) << 8 | bytes[8] & 0xFF;
                    }
                    if (timeLength == 8 && bytes.length >= 13) {
                        activationTime = (bytes[5] & 0xFF) << 24 | timeLength << 16 | (bytes[7] & 0xFF) << 8 | bytes[8] & 0xFF;
                        warrantyTime = (bytes[9] & 0xFF) << 24 | (bytes[10] & 0xFF) << 16 | (bytes[11] & 0xFF) << 8
                                | bytes[12] & 0xFF;
                    }
                    activateWarrantyTimeConfig.setActivationTime(activationTime);
                    activateWarrantyTimeConfig.setWarrantyTime(warrantyTime);
                }
                responseCode = 100000;
                countDownLatchUtil.mySignal(activateWaitList);
                break;
            }
            case 0xAA13:
                // Writes into the object that queryBloodSugarUnit created; nothing here creates
                // one.
                bloodSugarUnit.setUnitType(parseIntValue(bytes));
                responseCode = 100000;
                countDownLatchUtil.mySignal(bloodSugarUnitWaitList);
                break;
            // Acknowledgements for commands 01 to 05 all release one shared list, the one
            // sendCustomData waits on.
            case 0xAB01:
            case 0xAB02:
            case 0xAB03:
            case 0xAB04:
            case 0xAB05:
                responseCode = 100000;
                countDownLatchUtil.mySignal(multiWaitList);
                break;
            case 0xAB06:
                responseCode = 100000;
                countDownLatchUtil.mySignal(commandWaitList);
                break;
            case 0xAB07:
                responseCode = 100000;
                countDownLatchUtil.mySignal(otherWaitList);
                break;
            case 0xAB08:
                responseCode = 100000;
                countDownLatchUtil.mySignal(nightModeWaitList);
                break;
            case 0xAB09:
                responseCode = 100000;
                countDownLatchUtil.mySignal(cameraWaitList);
                break;
            case 0xAB0A:
                responseCode = 100000;
                countDownLatchUtil.mySignal(findPhoneWaitList);
                break;
            case 0xAB0B:
                responseCode = 100000;
                countDownLatchUtil.mySignal(muteWaitList);
                break;
            case 0xAB0C:
                responseCode = 100000;
                countDownLatchUtil.mySignal(passwordSetWaitList);
                break;
            case 0xAB0D:
                responseCode = 100000;
                countDownLatchUtil.mySignal(screenWaitList);
                break;
            case 0xAB0E:
                responseCode = 100000;
                countDownLatchUtil.mySignal(soundWriteWaitList);
                break;
            case 0xAB0F:
                responseCode = 100000;
                countDownLatchUtil.mySignal(deviceDebugWaitList);
                break;
            case 0xAB10:
                responseCode = 100000;
                countDownLatchUtil.mySignal(activeInfoWaitList);
                break;
            case 0xAB11:
                responseCode = 100000;
                countDownLatchUtil.mySignal(wristRaiseWaitList);
                break;
            case 0xAB12:
                responseCode = 100000;
                countDownLatchUtil.mySignal(wearWaitList);
                break;
            case 0xAB13:
                responseCode = 100000;
                countDownLatchUtil.mySignal(bloodSugarWaitList);
                break;
            // Only the end packet, marked by 0xFD at index 4, completes sendDeviceParams; other
            // 0xABAB packets are ignored.
            case 0xABAB:
                if ((bytes[4] & 0xFF) == 0xFD) {
                    LogUtils.i("setLanguage 完成 bleCrc =" + (bytes[5] & 0xFF));
                    responseCode = 100000;
                    countDownLatchUtil.mySignal(commandWaitList);
                }
                break;
            // The 0xAC cases below answer no request: none of them touches responseCode or any
            // wait list; each only passes a built object to UteListenerManager.
            case 0xAC01: {
                CameraControl cameraControl = new CameraControl();
                cameraControl.setInstruction(bytes[5] & 0xFF);
                UteListenerManager.getInstance().onNotify(new Notify(297, cameraControl));
                break;
            }
            case 0xAC02: {
                // Reports true only when bytes[5] is exactly 1.
                FindMyPhoneNotify findMyPhoneNotify = new FindMyPhoneNotify((bytes[5] & 0xFF) == 1);
                UteListenerManager.getInstance().onNotify(new Notify(2817, findMyPhoneNotify));
                break;
            }
            case 0xAC03: {
                int count = bytes[4] & 0xFF;
                List<Integer> resultList = new ArrayList<>();
                // One or two results are read only when the count byte matches and the packet is
                // long enough; any other count sends an empty list.
                if (count == 1 && bytes.length >= 6) {
                    resultList.add(bytes[5] & 0xFF);
                } else if (count == 2 && bytes.length >= 7) {
                    resultList.add(bytes[5] & 0xFF);
                    resultList.add(bytes[6] & 0xFF);
                }
                AppPermissionSet appPermissionSet = new AppPermissionSet();
                appPermissionSet.setPermissionResultList(resultList);
                UteListenerManager.getInstance().onNotify(new Notify(312, appPermissionSet));
                break;
            }
            case 0xAC04: {
                ScreenAutoLightSwitch lightSwitch = new ScreenAutoLightSwitch();
                lightSwitch.setSwitchState(bytes[5] & 0xFF);
                // Switch type 1 marks a change pushed by the device, as opposed to type 0 in a
                // query answer.
                lightSwitch.setSwitchType(1);
                UteListenerManager.getInstance().onNotify(new Notify(323, lightSwitch));
                break;
            }
            case 0xAC05: {
                FindWearState wearState = new FindWearState();
                wearState.setFindWearState(bytes[5] & 0xFF);
                UteListenerManager.getInstance().onNotify(new Notify(325, wearState));
                break;
            }
            case 0xAC06:
                UteListenerManager.getInstance().onNotify(new Notify(605, new TimeFollowsAppSwitch(bytes[5] & 0xFF)));
                break;
            case 0xAC07:
                UteListenerManager.getInstance().onNotify(new Notify(606, new LanguageFollowsAppSwitch(bytes[5] & 0xFF)));
                break;
            case 0xAC08:
                // Both this case and 0xAC09 report the value that parseIntValue reads from the
                // length-prefixed bytes of the packet.
                UteListenerManager.getInstance().onNotify(new Notify(612, parseIntValue(bytes)));
                break;
            case 0xAC09:
                UteListenerManager.getInstance().onNotify(new Notify(613, parseIntValue(bytes)));
                break;
            case 0xAC0A: {
                boolean enable = (bytes[5] & 0xFF) == 1;
                DevicePasswordConfig passwordConfig = new DevicePasswordConfig();
                passwordConfig.setEnable(enable);
                if (enable) {
                    passwordConfig.setPassword(String.valueOf(bytes[6] & 0xFF) + (bytes[7] & 0xFF)
                            + (bytes[8] & 0xFF) + (bytes[9] & 0xFF) + (bytes[10] & 0xFF) + (bytes[11] & 0xFF));
                }
                UteListenerManager.getInstance().onNotify(new Notify(637, passwordConfig));
                break;
            }
            case 0xAC0B: {
                // Parsed in the same way as the 0xAA0F query reply, but delivered only as a
                // notification.
                ScreenInfoConfig config = parseScreenInfo(5, 1, 1, bytes);
                UteListenerManager.getInstance().onNotify(new Notify(639, config));
                break;
            }
            case 0xAC0C: {
                // Parsed in the same way as the 0xAA10 query reply, but delivered only as a
                // notification.
                SoundVibrationConfig config = parseSoundVibration(5, 1, 1, bytes);
                UteListenerManager.getInstance().onNotify(new Notify(640, config));
                break;
            }
            case 0xAC0D:
                UteListenerManager.getInstance().onNotify(new Notify(641, new DeviceActiveInfo(bytes[5] & 0xFF)));
                break;
            case 0xAC0E:
                // Both this case and 0xAC10 wrap bytes[5] in a VoiceAssistantConfig and differ
                // only in the notification code.
                UteListenerManager.getInstance().onNotify(new Notify(644, new VoiceAssistantConfig(bytes[5] & 0xFF)));
                break;
            case 0xAC10:
                UteListenerManager.getInstance().onNotify(new Notify(664, new VoiceAssistantConfig(bytes[5] & 0xFF)));
                break;
            default:
                break;
        }
    }

}
