/*
 * Runs request and reply exchanges with a connected device and rebuilds chunked uploads it sends
 * back. Each request method resets the shared responseCode to 408, enqueues bytes through
 * SubPackageUtil, then blocks on its own lock object until onDataReceived sees the matching reply
 * key, sets responseCode to 100000 and signals that lock. onDataReceived also joins image, audio
 * and third-party streams from indexed packets and checks each against a CRC32 carried in the end
 * packet. It reports results, progress and single values as UteListenerManager notifications, and
 * the parse helpers write finished image and audio payloads to files through saveFile.
 */
package app.headset;

import app.sdk.facade.PacketParser;
import app.util.SubPackageUtil;
import com.yc.nadalsdk.bean.DevicePacketDataInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.smart.SmartAudioDataInfo;
import com.yc.nadalsdk.bean.smart.SmartAuthorizationCode;
import com.yc.nadalsdk.bean.smart.SmartImageDataInfo;
import com.yc.nadalsdk.bean.smart.SmartOfflineVoiceInfo;
import com.yc.nadalsdk.bean.smart.SmartRealAudioDataInfo;
import com.yc.nadalsdk.bean.smart.ThirdPartyDataTransmitNotify;
import com.yc.nadalsdk.ble.open.UteBleClient;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;
import com.yc.nadalsdk.watchface.open.WatchFaceUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartTransferManager {


    /**
     * Passed to enqueueSubPackage only by sendThirdPartyData; the other requests use
     * enqueueSingleWithUuid, which takes no source id.
     */
    public final int sourceId = 4518;
    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance to threads
     * that skip the synchronized block.
     */
    public volatile static SmartTransferManager instance;
    /**
     * Shared by every request: each one sets it back to 408 before sending and reads it after its
     * wait, so a reply that never arrives leaves 408 in the returned Response.
     */
    public int responseCode = 408;

    /**
     * The lock lists serve only as identity keys handed to CountDownLatchUtil; nothing here ever
     * adds elements to them.
     */
    public final List offlineVoiceLock = new ArrayList<>();
    public SmartOfflineVoiceInfo offlineVoiceInfo;

    public final List authorizationLock = new ArrayList();

    public final List imageResetLock = new ArrayList();

    public byte[] imageData = new byte[0];//存储收到的图片数据
    /**
     * Declared payload length taken from the first image packet by parseTotalSize; it is the
     * divisor for the upload progress percentage.
     */
    public long imageTotalSize;
    /**
     * Collects whole packets, headers included, because the end packet's CRC32 is compared against
     * the CRC of these raw bytes, not of imageData.
     */
    public byte[] imageRawData = new byte[0];//检验数组

    public byte[] audioData = new byte[0];
    public byte[] audioRawData = new byte[0];

    /**
     * Set from the first real-time audio packet and reused for every later packet of that stream.
     */
    public String realAudioType;//实时音频类型

    public final List thirdPartyLock = new ArrayList();
    public byte[] thirdPartyData = new byte[0];
    public byte[] thirdPartyRawData = new byte[0];


    public final List ackLock = new ArrayList();

    public final List flagLock = new ArrayList<>();
    public boolean resultFlag = false;
    /**
     * Reset to 2 before an authorization request and overwritten with byte 5 of the 0xAB01 reply.
     */
    public int status = 2;


    public SmartTransferManager() {
    }

    /**
     * Checks instance once without locking and again inside the class lock, so at most one
     * instance is built here even when threads race on first use.
     */
    public static SmartTransferManager getInstance() {
        if (instance == null) {
            synchronized (SmartTransferManager.class) {
                if (instance == null) {
                    instance = new SmartTransferManager();
                }
            }
        }
        return instance;
    }

    /**
     * 查询标志状态
     */

    public Response checkFlag(int type) {
        // Both results are reset first, so a missing reply returns 408 with false instead of
        // values left from an earlier call.
        responseCode = 408;
        resultFlag = false;
        byte[] bytes = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(bytes, 2);
        // Blocks until the 0xAB06 branch of onDataReceived signals flagLock; the latch is removed
        // afterwards so the next call starts with a fresh one.
        CountDownLatchUtil.getInstance().myWait(flagLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(flagLock);
        return new Response(responseCode, resultFlag);
    }

    /**
     * 发送验证码
     *
     * @param smartAuthorizationCode 验证码
     */
    public Response sendAuthorizationCode(SmartAuthorizationCode smartAuthorizationCode) {
        // status and responseCode are reset so a missing 0xAB01 reply cannot return values from an
        // earlier call.
        status = 2;
        responseCode = 408;
        StringBuilder totalSb = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        // Hex digits of the ASCII code; two hex characters make one byte, so length()/2 is the
        // byte count of the code.
        String asciiData = GBUtils.getInstance().stringToASCII(smartAuthorizationCode.getAuthorizationCode());
        LogUtils.i("asciiData = " + asciiData);
        sb.append(String.format("", smartAuthorizationCode.getType()));
        sb.append(String.format("", asciiData.length() / 2));
        sb.append(asciiData);

        // The total length written in front is sb.length()/2, the byte count of the type, length
        // and code fields.
        totalSb.append("").append(String.format("", sb.length() / 2)).append(sb);

        byte[] bytes = GBUtils.getInstance().hexStringToBytes(totalSb.toString());
        SubPackageUtil.getInstance().enqueueSingleWithUuid(bytes, 2);
        // Waits for the 0xAB01 reply, whose byte 5 becomes the returned status.
        CountDownLatchUtil.getInstance().myWait(authorizationLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(authorizationLock);
        return new Response(responseCode, status);
    }

    public Response queryOfflineVoice() {
        // A fresh empty info is set before sending, so a missing reply returns an info with no
        // fields set rather than an earlier result.
        offlineVoiceInfo = new SmartOfflineVoiceInfo();
        responseCode = 408;
        byte[] bytes = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(bytes, 2);
        CountDownLatchUtil.getInstance().myWait(offlineVoiceLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(offlineVoiceLock);
        return new Response(responseCode, offlineVoiceInfo);
    }

    public Response clearImageData() {
        responseCode = 408;
        // Local buffers are emptied before the request goes out, so a stale partial image cannot
        // be joined onto the next upload.
        imageData = new byte[0];//清空数据
        imageRawData = new byte[0];
        byte[] bytes = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(bytes, 2);
        // Released by the 0xAB02 reply.
        CountDownLatchUtil.getInstance().myWait(imageResetLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(imageResetLock);
        return new Response(responseCode);
    }


    /**
     * 发送连接状态
     */
    public Response sendPing() {
        responseCode = 408;
        byte[] bytes = new byte[]{};
        SubPackageUtil.getInstance().enqueueSingleWithUuid(bytes, 2);
        // Released by the 0xAB05 reply, which carries no payload; only responseCode changes.
        CountDownLatchUtil.getInstance().myWait(ackLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(ackLock);
        return new Response(responseCode);
    }


    /**
     * Dispatches one incoming packet on the big-endian key in bytes 2 and 3, so bytes 0xAC and
     * 0x01 give 0xAC01; keys with no case are ignored.
     */
    public void onDataReceived(byte[] value) {
        //处理收到的数据
        int key = (((value[2] << 8) & 0xff00) | (value[3] & 0xff));
        switch (key) {

            case 0xAB05:
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(ackLock);
                break;
            case 0xAB06: {
                int result = parseIntValue(value);
                // Only a parsed value of exactly 1 counts as true; 0 and any other value give
                // false.
                resultFlag = result == 1;
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(flagLock);
            }

            break;
            case 0xAA01:
                offlineVoiceInfo = parseOfflineVoiceInfo(5, 1, 1, value);
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(offlineVoiceLock);
                break;

            case 0xAB02:
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(imageResetLock);
                break;

            case 0xAB01:
                responseCode = 100000;
                status = value[5] & 0xff;
                CountDownLatchUtil.getInstance().mySignal(authorizationLock);
                break;

            case 0xAB03:
                // Only a reply whose byte 4 is 0xfd releases sendThirdPartyData; other 0xAB03
                // replies leave responseCode at 408 and do not signal.
                if ((value[4] & 0xff) == 0xfd) {
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(thirdPartyLock);
                }
                break;

            case 0xAC01: {
                // Bytes 4 and 5 give the packet index; 0xfdfd marks the end packet, which carries
                // a big-endian CRC32 in bytes 6 to 9 instead of data.
                int dataIndex = (((value[4] << 8) & 0xff00) | (value[5] & 0xff));
                if (dataIndex == 0xfdfd) {
                    long crc32 = WatchFaceUtil.getInstance().calculateCrc32(imageRawData);
                    long notifyCrc32 = 0;
                    for (int i = 6; i <= 9; i++) {
                        notifyCrc32 = (notifyCrc32 << 8) | (value[i] & 0xFF);
                    }
                    SmartImageDataInfo info;
                    String notifyStr;
                    if (crc32 == notifyCrc32) {
                        // Only a matching CRC parses the payload and saves a file; on mismatch the
                        // info is empty and has no file.
                        info = parseImageInfo(imageData);
                        info.setCrcSuccess(true);
                        notifyStr = "上传图片信息 检验通过 getAbsolutePath = " + info.getFile().getAbsolutePath();
                    } else {
                        info = new SmartImageDataInfo();
                        info.setCrcSuccess(false);
                        notifyStr = "上传图片信息 检验不通过";
                    }
                    LogUtils.i(notifyStr);
                    UteListenerManager.getInstance().onNotify(new Notify(903, info));
                } else {
                    // The payload starts after a six-byte header: two leading bytes, the two key
                    // bytes and the two index bytes.
                    byte[] temp = new byte[value.length - 6];//获取包内容
                    System.arraycopy(value, 6, temp, 0, temp.length);
                    // Index 0 starts a new upload and replaces the buffers; any other index
                    // appends, so packets must arrive in order with index 0 first.
                    if (dataIndex == 0) {
                        imageData = temp;
                        imageRawData = value;
                        parseTotalSize(imageData);
                    } else {
                        imageData = ByteDataUtil.getInstance().copyTwoArrays(imageData, temp);
                        imageRawData = ByteDataUtil.getInstance().copyTwoArrays(imageRawData, value);
                        // imageTotalSize is a long, so the product is computed in long; for
                        // example 5000 of 20000 bytes gives 25. The value is capped at 100 because
                        // the buffer also holds the type and length fields and can exceed the
                        // declared size.
                        int progress = (int) (imageData.length * 100 / imageTotalSize);
                        UteListenerManager.getInstance().onNotify(new Notify(913, Math.min(progress, 100)));
                    }
                }
            }
            break;

            case 0xAC02: {
                int dataIndex = (((value[4] << 8) & 0xff00) | (value[5] & 0xff));
                if (dataIndex == 0xfdfd) {
                    LogUtils.i("mAudioData =" + GBUtils.getInstance().bytes2HexString(audioData));

                    long crc32 = WatchFaceUtil.getInstance().calculateCrc32(audioRawData);
                    long notifyCrc32 = 0;
                    for (int i = 6; i <= 9; i++) {
                        notifyCrc32 = (notifyCrc32 << 8) | (value[i] & 0xFF);
                    }
                    SmartAudioDataInfo info;
                    String notifyStr;
                    if (crc32 == notifyCrc32) {
                        // Both branches parse and save the audio so the caller always gets a file;
                        // only the crcSuccess flag tells them apart.
                        info = parseAudioInfo(audioData);
                        info.setCrcSuccess(true);
                        notifyStr = "上传录音数据 检验通过 getAbsolutePath = " + info.getFile().getAbsolutePath();
                    } else {
                        info = parseAudioInfo(audioData);
                        info.setCrcSuccess(false);
                        notifyStr = "上传录音数据 检验不通过 " + info.getFile().getAbsolutePath();
                    }
                    LogUtils.i(notifyStr);
                    UteListenerManager.getInstance().onNotify(new Notify(904, info));
                } else {
                    byte[] temp = new byte[value.length - 6];//获取包内容
                    System.arraycopy(value, 6, temp, 0, temp.length);
                    if (dataIndex == 0) {
                        audioData = temp;
                        audioRawData = value;
                    } else {
                        audioData = ByteDataUtil.getInstance().copyTwoArrays(audioData, temp);
                        audioRawData = ByteDataUtil.getInstance().copyTwoArrays(audioRawData, value);
                    }
                    // Every data packet, first or later, is also forwarded right away as real-time
                    // audio, while the whole stream keeps building for the end packet.
                    UteListenerManager.getInstance().onNotify(new Notify(909, parseRealAudioData(dataIndex == 0, temp)));
                }
            }
            break;

            case 0xAC03: {
                // This stream uses a one-byte index, so its end marker is 0xfd, the CRC sits in
                // bytes 5 to 8 and the payload starts at byte 5.
                int dataIndex = (value[4] & 0xff);
                if (dataIndex == 0xfd) {
                    long crc32 = WatchFaceUtil.getInstance().calculateCrc32(thirdPartyRawData);
                    long notifyCrc32 = 0;
                    for (int i = 5; i <= 8; i++) {
                        notifyCrc32 = (notifyCrc32 << 8) | (value[i] & 0xFF);
                    }
                    boolean flag;
                    if (crc32 == notifyCrc32) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    // thirdPartyData is sent as it stands, whether or not the CRC matched; flag
                    // tells the receiver which.
                    ThirdPartyDataTransmitNotify notify = new ThirdPartyDataTransmitNotify(flag, thirdPartyData);
                    UteListenerManager.getInstance().onNotify(new Notify(905, notify));
                } else {
                    byte[] temp = new byte[value.length - 5];//获取包内容
                    System.arraycopy(value, 5, temp, 0, temp.length);
                    if (dataIndex == 0) {
                        thirdPartyData = temp;
                        thirdPartyRawData = value;
                    } else {
                        thirdPartyData = ByteDataUtil.getInstance().copyTwoArrays(thirdPartyData, temp);
                        thirdPartyRawData = ByteDataUtil.getInstance().copyTwoArrays(thirdPartyRawData, value);
                    }
                }
            }
            break;

            case 0xAC04: {
                // Byte 5 is forwarded unchanged as the value of notification 906.
                int bit = value[5] & 0xff;
                UteListenerManager.getInstance().onNotify(new Notify(906, bit));
            }
            break;

            case 0xAC05: {
                //当前电量
                int currentPower = parseIntValue(value);
                UteListenerManager.getInstance().onNotify(new Notify(911, currentPower));
            }
            break;


        }


    }


    /**
     * Clears the receive buffers, sends data through the subpackage queue under key 0xAB03 and
     * waits for the 0xfd reply handled in onDataReceived.
     */
    public Response sendThirdPartyData(byte[] data) {
        responseCode = 408;
        thirdPartyData = new byte[0];
        thirdPartyRawData = new byte[0];
        //发送数据
        SubPackageUtil.getInstance().enqueueSubPackage(sourceId, 0xAB03, data, 2, true);
        CountDownLatchUtil.getInstance().myWait(thirdPartyLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(thirdPartyLock);
        return new Response(responseCode);
    }

    /**
     * Byte 4 gives how many big-endian value bytes follow from byte 5; for example width 2 with
     * bytes 0x01 0x2C gives 300. Width 0 and packets shorter than 5 bytes return 0, and any width
     * above 3 reads four bytes.
     */
    public final int parseIntValue(byte[] value) {
        if (value == null || value.length < 5) {
            return 0;
        }
        int type = value[4] & 0xff;
        if (type == 0) {
            return 0;
        } else if (type == 1) {
            return value[5] & 0xff;
        } else if (type == 2) {
            return (((value[5] & 0xff) << 8) | (value[6] & 0xff));
        } else if (type == 3) {
            return (((value[5] & 0xff) << 16) |
                    ((value[6] & 0xff) << 8) |
                    ((value[7] & 0xff)));
        } else {
            return (((value[5] & 0xff) << 24) |
                    ((value[6] & 0xff) << 16) |
                    ((value[7] & 0xff) << 8) |
                    ((value[8] & 0xff)));
        }
    }

    /**
     * Walks tag-length-value fields: tag 1 has a one-byte length and an ASCII image type, tag 2 a
     * four-byte length and the image bytes. The step is length plus length-field size plus one, so
     * for 01 03 j p g 02 00 00 00 04 followed by four bytes, i goes 0, 5, 14. An unknown tag
     * reuses the previous step sizes, which are 0 at the start and so advance one byte.
     */
    public final SmartImageDataInfo parseImageInfo(byte[] value) {
        SmartImageDataInfo imageDataInfo = new SmartImageDataInfo();
        byte[] temp;
        int packageLength = 0;
        int lengthOfVarLength = 0;
        for (int i = 0; i < value.length; i = i + packageLength + lengthOfVarLength + 1) {
            if (((value[i] & 0xff) == 1)) {
                lengthOfVarLength = 1;//用来获取长度的数组长度
                int valueFirst = value[i + 1] & 0xff;
                packageLength = valueFirst;
                temp = new byte[valueFirst];
                System.arraycopy(value, i + 2, temp, 0, temp.length);
                String imageTypeStr = GBUtils.getInstance().asciiByteToString(temp);
                imageDataInfo.setImaType(imageTypeStr);
            } else if ((value[i] & 0xff) == 2) {
                lengthOfVarLength = 4;//用来获取长度的数组长度
                int valueFirst = (value[i + 1] & 0xff) << 24
                        | (value[i + 2] & 0xff) << 16
                        | (value[i + 3] & 0xff) << 8
                        | (value[i + 4] & 0xff);
                packageLength = valueFirst;
                imageDataInfo.setImaSize(valueFirst);
                temp = new byte[valueFirst];
                System.arraycopy(value, i + 5, temp, 0, temp.length);
                //存储图片信息
                String dirStr = UteBleClient.getContext().getExternalFilesDir(null) + "/utesdk/smart";
                // Tag 1 must come before tag 2, or the extension is built from a null type; each
                // upload reuses the same name and overwrites the previous file.
                File tempFile = saveFile(temp, dirStr, "tmpPicture." + imageDataInfo.getImaType());
                imageDataInfo.setFile(tempFile);
            }
        }
        return imageDataInfo;
    }

    /**
     * Uses the same field walk as parseImageInfo but stops at the first tag 2 and keeps only its
     * declared length, because the first packet holds the header and not the whole image. With no
     * tag 2, imageTotalSize keeps its old value.
     */
    public final void parseTotalSize(byte[] value) {
        int packageLength = 0;
        int lengthOfVarLength = 0;
        for (int i = 0; i < value.length; i = i + packageLength + lengthOfVarLength + 1) {
            if (((value[i] & 0xff) == 1)) {
                lengthOfVarLength = 1;//用来获取长度的数组长度
                packageLength = value[i + 1] & 0xff;
            } else if ((value[i] & 0xff) == 2) {
                long valueFirst = (value[i + 1] & 0xff) << 24
                        | (value[i + 2] & 0xff) << 16
                        | (value[i + 3] & 0xff) << 8
                        | (value[i + 4] & 0xff);
                imageTotalSize = valueFirst;
                return;
            }
        }
    }

    /**
     * The flags are read one by one; flags other than 1, 2, 4, 8 and 16 are skipped, and a
     * repeated flag overwrites the earlier value.
     */
    public final SmartOfflineVoiceInfo parseOfflineVoiceInfo(int conType, int type, int fixSize, byte[] value) {
        List<DevicePacketDataInfo> packetDataInfoList = PacketParser.getInstance().parsePackets(conType, type, fixSize, value);
        SmartOfflineVoiceInfo offlineVoiceInfo = new SmartOfflineVoiceInfo();
        for (int i = 0; i < packetDataInfoList.size(); i++) {
            int flag = packetDataInfoList.get(i).getFlag();
            byte[] packetData = packetDataInfoList.get(i).getPacketData();
            int packetValue = packetDataInfoList.get(i).getPacketValue();
            switch (flag) {
                case 1://当前状态
                    offlineVoiceInfo.setState(packetValue);
                    break;
                case 2://设备Id
                    String deviceId = GBUtils.getInstance().asciiByteToString(packetData);
                    offlineVoiceInfo.setDeviceId(deviceId);
                    break;
                case 4://当前的识别语言
                    offlineVoiceInfo.setLanguageType(packetValue);
                    break;
                case 8://是否支持离线语音
                    offlineVoiceInfo.setOfflineSpeechModel(packetValue);
                    break;
                case 16://是否支持大模型
                    offlineVoiceInfo.setLargeModel(packetValue);
                    break;
            }
        }
        return offlineVoiceInfo;
    }


    /**
     * Same field walk as parseImageInfo, except tag 2 ignores its four-byte length and takes every
     * byte after it. The step then lands exactly on value.length: for a tag at i=5 in 20 bytes, 10
     * bytes are taken and i becomes 5+10+4+1=20.
     */
    public final SmartAudioDataInfo parseAudioInfo(byte[] value) {
        SmartAudioDataInfo audioDataInfo = new SmartAudioDataInfo();
        byte[] temp;
        int packageLength = 0;
        int lengthOfVarLength = 0;
        for (int i = 0; i < value.length; i = i + packageLength + lengthOfVarLength + 1) {
            if (((value[i] & 0xff) == 1)) {
                lengthOfVarLength = 1;//用来获取长度的数组长度
                int valueFirst = value[i + 1] & 0xff;
                packageLength = valueFirst;
                temp = new byte[valueFirst];
                System.arraycopy(value, i + 2, temp, 0, temp.length);
                String audioTypeStr = GBUtils.getInstance().asciiByteToString(temp);
                audioDataInfo.setAudioType(audioTypeStr);
            } else if ((value[i] & 0xff) == 2) {
                lengthOfVarLength = 4;//用来获取长度的数组长度
                int valueFirst = value.length - (i + 5);
                packageLength = valueFirst;
                audioDataInfo.setAudioSize(valueFirst);
                temp = new byte[valueFirst];
                System.arraycopy(value, i + 5, temp, 0, temp.length);
                //存储音频信息
                String dirStr = UteBleClient.getContext().getExternalFilesDir(null) + "/utesdk/smart";
                File tempFile = saveFile(temp, dirStr, "tmpAudio." + audioDataInfo.getAudioType());
                audioDataInfo.setFile(tempFile);
            }
        }
        return audioDataInfo;
    }


    /**
     * The first packet starts with a tag byte, a type length in byte 1 and the ASCII type. The
     * five bytes after the type, which in parseAudioInfo's layout are the tag 2 byte and its
     * four-byte length, are skipped, so only audio bytes are passed on. Later packets are passed
     * whole with the remembered type.
     */
    public final SmartRealAudioDataInfo parseRealAudioData(boolean isFiretCom, byte[] value) {
        SmartRealAudioDataInfo info;
        if (isFiretCom) {
            int lengthOfType = value[1] & 0xff;
            byte[] temp = new byte[lengthOfType];
            System.arraycopy(value, 2, temp, 0, temp.length);
            realAudioType = GBUtils.getInstance().asciiByteToString(temp);
            byte[] lastTemp = Arrays.copyOfRange(value, 2 + lengthOfType + 5, value.length);
            info = new SmartRealAudioDataInfo(realAudioType, lastTemp);
        } else {
            info = new SmartRealAudioDataInfo(realAudioType, value);
        }
        return info;
    }

    /**
     * Creates the directory if needed, refuses names that resolve outside it, and writes the
     * bytes. Errors are only printed: the File is still returned, so a returned file may be
     * missing or incomplete.
     */
    public final File saveFile(byte[] bytes, String filePathStr, String fileNameStr) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            String filePathName = filePathStr + File.separator + fileNameStr;
            File dir = new File(filePathStr);
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            file = new File(filePathName);
            // Stops a name that contains path parts from writing outside the target folder; the
            // IOException goes to the catch block like any other write error.
            if (!isInsideDir(dir, file)) {
                throw new IOException("file name outside target folder: " + fileNameStr);
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Compares canonical paths so that dot segments and symbolic links are resolved before
     * checking.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as /x/smartdata from matching the prefix
        // /x/smart.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }


}
