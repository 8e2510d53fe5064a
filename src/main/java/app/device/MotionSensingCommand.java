/*
 * Switches the device's motion-sensing mode and gathers the game data the device streams back.
 * setMotionSensingEnabled queues a request and blocks on waitLock until onReceive sees a 0xAB01 or
 * 0xAB02 reply and sets status to 100000. Packets with sub-id 0xAC01 add to pendingData across
 * calls until an end marker arrives; parseGameInfos then cuts the buffer into entries and
 * listeners get notification 608. Sub-id 0xAC02 carries a game status, which is sent on as
 * notification 634.
 */
package app.device;

import com.yc.nadalsdk.bean.MotionSensingGameInfo;
import com.yc.nadalsdk.bean.MotionSensingGameStatus;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;

import app.util.SubPackageUtil;

import java.util.ArrayList;
import java.util.List;

public class MotionSensingCommand {
    public static volatile MotionSensingCommand instance;
    public final List waitLock = new ArrayList();
    public final int sequenceTimeout = 0x1ee;
    public int status = 0x198;
    public byte[] pendingData = new byte[0];

    public MotionSensingCommand() {
    }

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * threads that skip the synchronized block.
     */
    public static MotionSensingCommand getInstance() {
        if (instance == null) {
            synchronized (MotionSensingCommand.class) {
                if (instance == null) {
                    instance = new MotionSensingCommand();
                }
            }
        }
        return instance;
    }

    public Response setMotionSensingEnabled(boolean enable) {
        status = 0x198;
        int controlValue = enable ? 1 : 0;
        // Only the last byte varies: 1 to enable and 0 to disable.
        byte[] payload = new byte[]{ 1, -18, -85, 1, 1, (byte) controlValue };

        SubPackageUtil.getInstance().enqueueSingle(payload);
        CountDownLatchUtil.getInstance().myWait(waitLock);
        CountDownLatchUtil.getInstance().removeCountDownLatch(waitLock);
        // The response echoes the requested flag, not a value read from the device.
        return new Response(status, enable);
    }

    public final List parseGameInfos(byte[] buffer) {
        List list = new ArrayList();
        if (buffer.length == 0) {
            return list;
        }

        // the first byte holds the length of one entry, not counting itself
        int entrySize = (buffer[0] & 0xFF) + 1;
        // Integer division drops a trailing partial entry. With buffer[0] = 17 each entry is 18
        // bytes, so a 40-byte buffer yields two entries. Only the first length byte is read, so
        // every entry is taken to have that size.
        int total = buffer.length / entrySize;
        for (int i = 0; i < total; i++) {
            byte[] item = new byte[entrySize];
            System.arraycopy(buffer, i * entrySize, item, 0, entrySize);

            MotionSensingGameInfo info = new MotionSensingGameInfo();
            // Entries shorter than 18 bytes are still added to the list, but with no fields set.
            if (entrySize >= 0x12) {
                // The high byte is not masked, so values are signed: 0xFF followed by 0x38 reads
                // as -200.
                info.setX(((item[1] << 8) | (item[2] & 0xFF)));
                info.setY(((item[3] << 8) | (item[4] & 0xFF)));
                info.setSpeed(((item[5] << 8) | (item[6] & 0xFF)));
                info.setxThrow(((item[7] << 8) | (item[8] & 0xFF)));
                info.setyThrow(((item[9] << 8) | (item[10] & 0xFF)));
                info.setSpeedThrow(((item[11] << 8) | (item[12] & 0xFF)));
                info.setCountThrow(item[13]);
                info.setxMoveDistance(((item[14] << 8) | (item[15] & 0xFF)));
                info.setyMoveDistance(((item[16] << 8) | (item[17] & 0xFF)));
            }
            list.add(info);
        }
        return list;
    }

    public void onReceive(byte[] data) {
        if (data == null || data.length < 4) {
            return;
        }
        int subId = ((data[2] << 8) & 0xFF00) | (data[3] & 0xFF);
        if (subId == 0xAB01 || subId == 0xAB02) {
            status = 100000;
            CountDownLatchUtil.getInstance().mySignal(waitLock);
            return;
        }

        switch (subId) {
            case 0xAC01:
                // 0 starts a new buffer, 0xFD marks the end, anything else is appended
                if (data.length < 5) {
                    break;
                }
                int packetType = data[4] & 0xFF;
                // 0xFD parses whatever has been collected. pendingData is not cleared here, so
                // only a later type-0 packet starts over.
                if (packetType == 0xFD) {
                    LogUtils.i("mMotionSensingGameInfoData =" + GBUtils.getInstance().bytes2HexString(pendingData));
                    List gameInfos = parseGameInfos(pendingData);
                    UteListenerManager.getInstance().onNotify(new Notify(608, gameInfos));
                } else if (packetType == 0) {
                    // Chunk data starts at byte 5, after the sub-id and the type byte; a five-byte
                    // type-0 packet leaves pendingData empty.
                    int len = data.length - 5;
                    byte[] temp = new byte[len];
                    System.arraycopy(data, 5, temp, 0, len);
                    pendingData = temp;
                } else {
                    int len = data.length - 5;
                    byte[] temp = new byte[len];
                    System.arraycopy(data, 5, temp, 0, len);
                    pendingData = ByteDataUtil.getInstance().copyTwoArrays(pendingData, temp);
                }
                break;
            case 0xAC02:
                if (data.length > 5) {
                    UteListenerManager.getInstance().onNotify(new Notify(634, new MotionSensingGameStatus(data[5] & 0xFF)));
                }
                break;
        }
    }
}
