/*
 * Runs blocking request and reply exchanges with a connected device. Each request method first
 * sets the shared responseCode to 408, then passes a command to SubPackageUtil, then blocks on its
 * own wait list through CountDownLatchUtil. On the receive side, onDataReceived and handleResponse
 * read a 16-bit command word, store any parsed payload in a shared field, set responseCode to
 * 100000 and signal the matching wait list. The caller returns whatever responseCode and payload
 * field hold when the wait ends. All requests share one responseCode, and setDeviceSwitch and
 * requestBt3Pairing share randomWaitList, so overlapping calls can observe each other's results.
 */
package app.device;

import com.yc.nadalsdk.bean.DeviceBt3StateInfo;
import com.yc.nadalsdk.bean.DevicePairedState;
import com.yc.nadalsdk.bean.DeviceResetNotify;
import com.yc.nadalsdk.bean.HonorAccountConfig;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.RegionLockConfig;
import com.yc.nadalsdk.bean.RequestDevicePairedState;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.listener.SppConnectStateListener;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;
import com.yc.nadalsdk.utils.open.SPUtil;

import app.ble.BleClient;
import app.util.SubPackageUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class DeviceCommandHub {

    public final int bt3CommandCode = 487;
    public final int bt3ResetCode = 491;

    public static DeviceCommandHub sInstance;
    /**
     * Shared status for every request. Each request sets it to 408 before sending, and a handled
     * reply replaces it with 100000.
     */
    public int responseCode = 408;
    public DeviceBt3StateInfo bt3StateInfo;
    /**
     * Holds the payload of a multi-packet 0xAA01 reply. A fragment marked 0 replaces it, other
     * fragments are appended, and the 0xFD marker parses it.
     */
    public byte[] receivedBytes = new byte[0];


    public HonorAccountConfig accountConfig;
    public RequestDevicePairedState pairedStateRequest;

    /**
     * Each list is a key for CountDownLatchUtil. A request waits on one list and only the handler
     * that signals the same list releases it, so a request and its reply case must use the same
     * list.
     */
    public List accountWaitList = new ArrayList();
    public List pairedStateWaitList = new ArrayList();
    public List settingsWaitList = new ArrayList();
    public List regionLockWaitList = new ArrayList();
    public List resetWaitList = new ArrayList();
    public final List bt3StateWaitList = new ArrayList();
    public List randomWaitList = new ArrayList();

    public DeviceCommandHub() {
    }


    /**
     * Synchronized so that two threads calling at once cannot each create a separate instance.
     */
    public synchronized static DeviceCommandHub getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceCommandHub();
        }
        return sInstance;
    }

    /**
     * 设备蓝牙状态请求
     */
    public Response queryBt3State() {
        // A fresh empty info object is stored, so a call that gets no parsed reply returns this
        // empty object rather than the previous result.
        bt3StateInfo = new DeviceBt3StateInfo();
        responseCode = 408;
        byte[] command = {};
        SubPackageUtil.getInstance().enqueueSingle(command);
        // Blocks the calling thread until onDataReceived sees the 0xFD end marker. If it is called
        // on the thread that delivers incoming packets, the signal cannot arrive while it waits.
        CountDownLatchUtil.getInstance().myWait(bt3StateWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(bt3StateWaitList);
        return new Response(responseCode, bt3StateInfo);
    }

    public void onDataReceived(byte[] data) {
        // Builds a big-endian word from bytes 2 and 3. For example, 0xAA and 0x01 give 0xAA00 |
        // 0x01 = 0xAA01. The & 0xFF00 mask removes the sign bits that the shift would otherwise
        // carry. Packets shorter than 4 bytes throw.
        int cmd = ((data[2] << 8 & 0xFF00) | (data[3] & 0xFF));
        switch (cmd) {
            case 0xAA01:
                // Byte 4 is the fragment marker: 0xFD ends the transfer, 0 starts a new buffer,
                // and any other value appends. For example, fragments marked 0, 1 and then 0xFD
                // parse the payload of the first fragment followed by the payload of the second.
                if ((data[4] & 0xFF) == 0xFD) {
                    byte type = data[5];
                    LogUtils.i("mDeviceBt3StateInfoData =" + GBUtils.getInstance().bytes2HexString(receivedBytes));
                    bt3StateInfo = parseBt3StateInfo(receivedBytes);
                    responseCode = 100000;
                    CountDownLatchUtil.getInstance().mySignal(bt3StateWaitList);
                } else if ((data[4] & 0xFF) == 0) {
                    // The payload starts at byte 5, so a 12-byte packet contributes 7 bytes. A
                    // packet shorter than 5 bytes gives a negative array size and throws.
                    byte[] mDeviceBt3StateInfoDataTemp = new byte[data.length - 5];
                    System.arraycopy(data, 5, mDeviceBt3StateInfoDataTemp, 0, mDeviceBt3StateInfoDataTemp.length);
                    receivedBytes = mDeviceBt3StateInfoDataTemp;
                } else {
                    byte[] mDeviceBt3StateInfoDataTemp = new byte[data.length - 5];
                    System.arraycopy(data, 5, mDeviceBt3StateInfoDataTemp, 0, mDeviceBt3StateInfoDataTemp.length);
                    receivedBytes = ByteDataUtil.getInstance().copyTwoArrays(receivedBytes, mDeviceBt3StateInfoDataTemp);
                }
                break;
            // This handler does not parse these two codes. It only releases randomWaitList, which
            // setDeviceSwitch and requestBt3Pairing wait on. handleResponse gives the same codes a
            // different meaning.
            case 0xAB01:
            case 0xAB02:
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(randomWaitList);
                break;
        }
    }

    /**
     * Byte 0 is skipped. Bytes 1 to 3 are read as unsigned switch, paired and connect states.
     * Bytes 4 to 9 are read as the address when at least 10 bytes exist, and bytes 10 to 29 as the
     * name when at least 30 exist. Input shorter than 4 bytes throws; an example is an empty
     * receivedBytes when 0xFD arrives before any other fragment.
     */
    public final DeviceBt3StateInfo parseBt3StateInfo(byte[] data) {
        DeviceBt3StateInfo bt3StateInfo = new DeviceBt3StateInfo();
        bt3StateInfo.setDeviceBtSwitch(data[1] & 0xFF);
        bt3StateInfo.setDeviceBtPairedState(data[2] & 0xFF);
        bt3StateInfo.setDeviceBtConnectState(data[3] & 0xFF);
        if (data.length >= 10) {//data[4]~data[9] 为BT3代的MAC地址
            byte[] btAddressBt3 = new byte[6];
            System.arraycopy(data, 4, btAddressBt3, 0, btAddressBt3.length);
            bt3StateInfo.setDeviceAddressBt3(GBUtils.getInstance().bytes2HexStringUpperCaseMac(btAddressBt3));
        }
        if (data.length >= 30) {
            byte[] deviceNameTemp = new byte[20];
            System.arraycopy(data, 10, deviceNameTemp, 0, deviceNameTemp.length);
            // 设备名称以第一个0字节结束
            int len = 0;
            // Counts bytes up to the first zero. For example, 'A', 'B', 0 gives a length of 2, and
            // a 20-byte field with no zero keeps all 20 bytes.
            for (byte b : deviceNameTemp) {
                if ((b & 0xFF) == 0) {
                    break;
                }
                len++;
            }
            byte[] deviceNameByte = new byte[len];
            System.arraycopy(deviceNameTemp, 0, deviceNameByte, 0, deviceNameByte.length);
            LogUtils.i("" + GBUtils.getInstance().bytes2HexString(deviceNameByte));
            bt3StateInfo.setDeviceNameBt3(GBUtils.getInstance().asciiByteToString(deviceNameByte));
        }

        return bt3StateInfo;
    }

    /**
     * 请求配对状态
     * */
    public Response requestPairedState(int type) {
        // handleResponse case 0xAB02 replaces this object only when the reply is longer than 5
        // bytes. A shorter reply still signals, and the caller then gets this empty object.
        pairedStateRequest = new RequestDevicePairedState();
        responseCode = 408;
        byte[] command = {};
        SubPackageUtil.getInstance().enqueueSingle(command);
        CountDownLatchUtil.getInstance().myWait(pairedStateWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(pairedStateWaitList);
        return new Response(responseCode, pairedStateRequest);
    }

    /**
     * The wait is released by handleResponse case 0xAB03, which parses no payload, so the Response
     * carries only the code.
     */
    public Response requestSettings(int type) {
        responseCode = 408;
        byte[] command = {};
        SubPackageUtil.getInstance().enqueueSingle(command);
        CountDownLatchUtil.getInstance().myWait(settingsWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(settingsWaitList);
        return new Response(responseCode);
    }

    /**
     * 提交账号验证信息
     * */
    public Response submitAccountConfig(HonorAccountConfig config) {
        // The object is created before sending because handleResponse case 0xAB01 writes the
        // judgment status into it and would fail if it did not exist yet.
        this.accountConfig = new HonorAccountConfig();
        responseCode = 408;
        // The current id is encoded as US-ASCII and appended after the command bytes. Java writes
        // '?' for any character outside ASCII, and a null id throws.
        byte[] mac = config.getCurrentHuid().getBytes(StandardCharsets.US_ASCII);
        byte[] command = {};

        byte[] merge = ByteDataUtil.getInstance().copyTwoArrays(command, mac);
        SubPackageUtil.getInstance().enqueueSingle(merge);
        CountDownLatchUtil.getInstance().myWait(accountWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(accountWaitList);

        // A judgment status of 0 or 2 drops the BLE link if one is open. Other values leave the
        // connection alone.
        int judge = accountConfig.getAccountJudgmentStatus();
        if ((judge == 0 || judge == 2) && BleClient.getInstance().isConnected()) {
            BleClient.getInstance().disconnect();
            UteListenerManager.getInstance().onConnecteStateChange(SppConnectStateListener.STATE_CONNECTED);
        }

        return new Response(responseCode, accountConfig);
    }

    /**
     *设置地域限制
     */
    public Response setRegionLock(RegionLockConfig config) {
        // handleResponse case 0xAB04 signals first and only afterwards reads the result byte. A
        // result of 0 or 2 can close the connection after this caller has already been released
        // with 100000.
        responseCode = 408;
        byte[] command = {};

        SubPackageUtil.getInstance().enqueueSingle(command);
        CountDownLatchUtil.getInstance().myWait(regionLockWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(regionLockWaitList);
        return new Response(responseCode);
    }

    /**
     * handleResponse case 0xAB05 releases the wait without reading a payload. The reset outcome
     * comes separately as a 0xAC01 notification to listeners, not to this caller.
     */
    public Response requestDeviceReset() {
        responseCode = 408;
        byte[] command = {};

        SubPackageUtil.getInstance().enqueueSingle(command);
        CountDownLatchUtil.getInstance().myWait(resetWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(resetWaitList);

        return new Response(responseCode);
    }

    /**
     * 设置设备开关
     */
    public Response setDeviceSwitch(boolean isOn) {
        responseCode = 408;
        // The frame is five fixed bytes followed by the on/off flag at index 5: 0x01 means on and
        // 0x00 means off.
        byte[] command = new byte[6];
        command[0] = 0x01;
        command[1] = (byte) 0xEB;
        command[2] = (byte) 0xAB;
        command[3] = 0x02;
        command[4] = 0x01;
        if (isOn) {
            command[5] = 0x01;
        } else {
            command[5] = 0x00;
        }


        SubPackageUtil.getInstance().enqueueSingle(command);
        // Released by onDataReceived for 0xAB01 or 0xAB02, the same list requestBt3Pairing uses.
        CountDownLatchUtil.getInstance().myWait(randomWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(randomWaitList);

        return new Response(responseCode);
    }



    public Response requestBt3Pairing() {
        responseCode = 408;
        // The frame is seven fixed header bytes, with the 4-byte id placed at indexes 7 to 10.
        byte[] command = new byte[11];
        command[0] = 0x01;
        command[1] = (byte) 0xEB;
        command[2] = (byte) 0xAB;
        command[3] = 0x01;
        command[4] = 0x06;
        command[5] = 0x02;
        command[6] = 0x00;

        byte[] homeId = new byte[4];
        // A new id is drawn from SecureRandom only when the stored flag asks for one. The id is
        // saved before the flag is cleared, so later calls reuse the stored id until the flag is
        // set again.
        if (SPUtil.getInstance().getNeedToRegenerateRandom63E()) {
            SecureRandom random = new SecureRandom();
            random.nextBytes(homeId);
            SPUtil.getInstance().setRandomArrayBt3(homeId);

            SPUtil.getInstance().setNeedToRegenerateRandom63E(false);
        } else {
            homeId = SPUtil.getInstance().getRandomArrayBt3(homeId);
        }
        // Copies homeId.length bytes starting at offset 7. A stored array longer than 4 bytes
        // would run past the 11-byte command and throw, and a shorter one leaves trailing zero
        // bytes.
        System.arraycopy(homeId, 0, command, 7, homeId.length);

        SubPackageUtil.getInstance().enqueueSingle(command);
        CountDownLatchUtil.getInstance().myWait(randomWaitList);
        CountDownLatchUtil.getInstance().removeCountDownLatch(randomWaitList);

        return new Response(responseCode);
    }

    /**
     * Decodes the command word the same way as onDataReceived. Cases 0xAB01, 0xAB04, 0xAC01 and
     * 0xAC02 read data[5] without checking the length, so a reply under 6 bytes throws for those
     * codes.
     */
    public void handleResponse(byte[] data) {
        int resp = ((data[2] << 8 & 0xFF00) | (data[3] & 0xFF));
        switch (resp) {
            case 0xAB01: {
                // Relies on submitAccountConfig having created accountConfig before this reply
                // arrives.
                accountConfig.setAccountJudgmentStatus(data[5] & 0xFF);

                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(accountWaitList);
                break;
            }
            case 0xAB02: {
                if (data.length > 5) {
                    pairedStateRequest = new RequestDevicePairedState();
                    int pairedState = data[5] & 0xFF;
                    pairedStateRequest.setPairedState(pairedState);
                }

                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(pairedStateWaitList);
                break;
            }
            case 0xAB03: {
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(settingsWaitList);
                break;
            }
            case 0xAB04: {
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(regionLockWaitList);

                // The result is read after the waiter has been released. A value of 0 or 2 closes
                // the connection, if one is open, without changing the code the caller already
                // received.
                int limitResult = data[5] & 0xFF;
                if (limitResult == 0 || limitResult == 2) {
                    if (BleClient.getInstance().isConnected()) {
                        BleClient.getInstance().closeConnection();
                    }
                }
                break;
            }
            case 0xAB05: {
                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal(resetWaitList);
                break;
            }
            case 0xAC02: {
                DevicePairedState devicePairedState = new DevicePairedState();
                int pairedState = data[5] & 0xFF;
                devicePairedState.setPairedState(pairedState);
                // This unsolicited paired-state change is forwarded to listeners as notification
                // 604.
                UteListenerManager.getInstance().onNotify(new Notify(604, devicePairedState));

                responseCode = 100000;
                CountDownLatchUtil.getInstance().mySignal();
                break;
            }
            case 0xAC01:
            {
                DeviceResetNotify deviceResetNotify = new DeviceResetNotify();
                // The reset result is true only when byte 5 is 0x00. This case neither sets
                // responseCode nor signals, so requestDeviceReset depends only on 0xAB05.
                deviceResetNotify.setResetResult((data[5] & 0xFF) == 0x00);
                UteListenerManager.getInstance().onNotify(new Notify(15364, deviceResetNotify));
                break;
            }
        }
    }

}
