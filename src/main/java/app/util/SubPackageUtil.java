package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.ble.BleClient;
import app.transfer.FlowController;

import com.yc.nadalsdk.bean.SubPackageInfo;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.GBUtils;
import com.yc.nadalsdk.utils.open.SPUtil;

import java.util.ArrayList;
import java.util.zip.CRC32;

public class SubPackageUtil {

    public byte[] allSendData = null;
    public byte[] singleData = null;
    public boolean sendDataFd = false;
    public boolean ready = true;
    public int cmdHead;
    public int flag;
    public int xorCheck = 0;
    public CRC32 crc = new CRC32();
    public boolean crc32;
    public Handler handler;
    public int section = 0;
    public int uuidType;
    public ArrayList pending = new ArrayList<>();

    public static SubPackageUtil instance;

    public static synchronized SubPackageUtil getInstance() {
        if (instance == null) {
            instance = new SubPackageUtil();
        }
        return instance;
    }

    public SubPackageUtil() {
        initHandler();
    }

    public synchronized void sendSubPackaged(int head, int flg, byte[] sendData) {
        sendSubPackagedWithUuid(head,flg,sendData,0);
    }

    public synchronized void sendSubPackagedWithUuid(int head, int flg, byte[] sendData,int uuidType) {
        enqueueSubPackage(head,flg,sendData,uuidType,false);
    }
    public synchronized void enqueueSubPackage(int head, int flg, byte[] sendData,int uuidType,boolean crc32){
        LogUtils.i("SubPackageUtil--", "要分包的数据=" + Integer.toHexString(head) + "," + Integer.toHexString(flg) + "," + sendData.length + "," + GBUtils.getInstance().bytes2HexString(sendData));

        SubPackageInfo subPackageInfo = new SubPackageInfo(head,flg,sendData);
        subPackageInfo.setUuidType(uuidType);
        subPackageInfo.setCrc32(crc32);

        Message message = new Message();
        message.what = 2;
        message.obj = subPackageInfo;
        handler.sendMessage(message);
    }

    public synchronized void enqueueHex(String hexData){
        byte[] bytesUse = GBUtils.getInstance().hexStringToBytes(hexData);

        SubPackageInfo subPackageInfo = new SubPackageInfo(bytesUse);

        Message message = new Message();
        message.what = 1;
        message.obj = subPackageInfo;
        handler.sendMessage(message);
    }


    public synchronized void enqueueSingle (byte[] sendData){
        enqueueSingleWithUuid(sendData, 0);
    }

    public synchronized void enqueueSingleWithUuid(byte[] sendData,int uuidType) {
        LogUtils.i("SubPackageUtil--", "不分包的数据=" + GBUtils.getInstance().bytes2HexString(sendData));

        SubPackageInfo subPackageInfo = new SubPackageInfo(sendData);
        subPackageInfo.setUuidType(uuidType);

        Message message = new Message();
        message.what = 1;
        message.obj = subPackageInfo;
        handler.sendMessage(message);
    }


    public final synchronized void dispatchHead(boolean isSubPackage){
        if(pending != null&& pending.size()>0 &&ready){
            ready = false;

            SubPackageInfo subPackageInfo = (SubPackageInfo) pending.get(0);
            int head = subPackageInfo.getCmdHead();
            int flg = subPackageInfo.getFlag();

            if(head == 0x0 || flg ==0x0){
                singleData = subPackageInfo.getmAllSendData();
                uuidType = subPackageInfo.getUuidType();
                pending.remove(0);
                sendSingle();
            }else {
                xorCheck = 0;
                allSendData = subPackageInfo.getmAllSendData();
                cmdHead = subPackageInfo.getCmdHead();
                flag = subPackageInfo.getFlag();
                uuidType = subPackageInfo.getUuidType();
                crc32 = subPackageInfo.getCrc32();
                pending.remove(0);
                if(crc32){
                    crc = new CRC32();
                }

                sendNextChunk();
            }
        }
    }

    public final synchronized void sendNextChunk(){
        if(allSendData ==null){
            return;
        }

        int phoneMtu = SPUtil.getInstance().getPhoneMtu();
        int max = phoneMtu-5 ;
        byte[] by;
        //# 计算要发送数据的整包数量
        int sectionCount = allSendData.length / max;
        //# 计算余数
        int remainder = allSendData.length % max;

LogUtils.debug("SubPackageUtil--","max="+max+",length="+allSendData.length+",sendCount="+sectionCount+",lastCount="+remainder+",section="+section+",isSendDataFD="+sendDataFd+",ThreadId="+Thread.currentThread().getId());
        if(section < sectionCount){
            by = new byte[phoneMtu];

            by[0] = (byte) (cmdHead >> 8 & 0xff);
            by[1] = (byte) (cmdHead & 0xff);
            by[2] = (byte) (flag >> 8 & 0xff);
            by[3] = (byte) (flag & 0xff);
            by[4] = (byte) (section & 0xff);

            System.arraycopy(allSendData, section*max, by, 5, max);

            if(crc32){
                crc.update(by);
            }else{
                for (byte b : by) {
                    xorCheck = xorCheck ^b;
                }
            }

            LogUtils.debug("SubPackageUtil--", "分包写的指令 1=" + toShortHex(by));
            BleClient.getInstance().writeWithUuidType(by,uuidType);

            section = section +1;

            if(remainder ==0 ){
                sendDataFd = true;
            }
            sendNextChunk();
        }else{
            if(sendDataFd){
                sendDataFd = false;
                section = 0;
                if(crc32){
                    sendCrc32(crc.getValue());
                }else {
                    sendChecksum(xorCheck);
                }
            }else{
                if(remainder ==0 ){
                    return;
                }
                by = new byte[remainder+5];

                by[0] = (byte) (cmdHead >> 8 & 0xff);
                by[1] = (byte) (cmdHead & 0xff);
                by[2] = (byte) (flag >> 8 & 0xff);
                by[3] = (byte) (flag & 0xff);
                by[4] = (byte) (section & 0xff);

                System.arraycopy(allSendData, max*section, by, 5, remainder);


                if(crc32){
                    crc.update(by);
                }else{
                    for (byte b : by) {
                        xorCheck = xorCheck ^b;
                    }
                }

                LogUtils.i("SubPackageUtil--", "分包写的指令 2=" + toShortHex(by));
                BleClient.getInstance().writeWithUuidType(by,uuidType);
                section = section +1;
                sendDataFd = true;
                sendNextChunk();
            }
        }
    }

    public final void sendChecksum(int checksum) {
        int checkFlag = 0xfd;
        byte[] s6 = {(byte) (cmdHead >> 8 & 0xff), (byte) (cmdHead & 0xff), (byte) (flag >> 8 & 0xff), (byte) (flag & 0xff), (byte) checkFlag, (byte) (checksum & 0xff)};

        checksum = checksum & 0xff;
        LogUtils.debug("SubPackageUtil--", "sendDataFD mAppCrc =" + checksum);
        LogUtils.debug("SubPackageUtil--", "分包写的指令 3=" + toShortHex(s6));

        BleClient.getInstance().writeWithUuidType(s6,uuidType);
        ready = true;
        xorCheck = 0;
        dispatchHead(true);
    }

    public final void sendCrc32(long crc32){
        int checkFlag = 0xfd;

        byte[] s6 = {(byte) (cmdHead >> 8 & 0xff), (byte) (cmdHead & 0xff), (byte) (flag >> 8 & 0xff), (byte) (flag & 0xff), (byte) checkFlag, (byte) (crc32 >> 24 & 0xff), (byte) (crc32 >> 16 & 0xff), (byte) (crc32 >> 8 & 0xff), (byte) (crc32 & 0xff)};


        BleClient.getInstance().writeWithUuidType(s6,uuidType);
        ready = true;

        dispatchHead(true);
    }

    public final synchronized void sendSingle(){
        if(uuidType ==1 || uuidType ==2){
            BleClient.getInstance().writeWithUuidType(singleData,uuidType);
        }else{
            BleClient.getInstance().writeDefault(singleData);
        }
        ready = true;

        dispatchHead(false);
    }


    public final void initHandler(){
        HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        SubPackageInfo BeanForSingle = (SubPackageInfo) msg.obj;
                        pending.add(BeanForSingle);
                        dispatchHead(false);
                        break;
                    case 2:
                        SubPackageInfo BeanForSub = (SubPackageInfo) msg.obj;
                        pending.add(BeanForSub);
                        dispatchHead(true);//启动
                        break;
                }

            }
        };
    }

    public void startPauseTimer(int seconds) {
        FlowController.getInstance().throttle(seconds);
    }

    public void stopPauseTimer() {
        FlowController.getInstance().resume();
    }

    public final String toShortHex(byte[] data) {
        String hexString = GBUtils.getInstance().bytes2HexString(data);
        return hexString.length() > 10 ? hexString.substring(0, 10) : hexString;
    }

    public boolean isSpecialCommand(String str) {
        //特殊指令，要分包
        if(str.startsWith("01E1AA02")&&!str.contains("01E1AA02FD")){
            return true;
        }else if(str.startsWith("01C6AA04")&&!str.contains("01C6AA04FDFD")){
            return true;
        }else if(str.startsWith("01C7AAAA")&&!str.contains("01C7AAAAFD")){
            return true;
        }else if (str.startsWith("01A4AAAA")&&!str.contains("01A4AAAAFD")) {
            return true;
        }else if (str.startsWith("01A5AA01")&&!str.contains("01A5AA01FD")) {
            return true;
        }else if(str.startsWith("01C3AAAA")&&!str.contains("01C3AAAAFD")){
            return true;
        }else if(str.startsWith("01C6AA01")&&!str.contains("01C6AA01FD")){
            return true;
        }else if(str.startsWith("01C6AA02")&&!str.contains("01C6AA02FD")){
            return true;
        }else if(str.startsWith("01C6AA03")&&!str.contains("01C6AA03FD")){
            return true;
        }else if(str.startsWith("01E1AA01")&&!str.contains("01E1AA01FDFD")){
            return true;
        }else if(str.startsWith("01B1AAAA")&&!str.contains("01B1AAAAFD")) {
            return true;
        }else if(str.startsWith("01E8AA01")&&!str.contains("01E8AA01FDFD")){
            return true;
        }else if(str.startsWith("01E8AA02")&&!str.contains("01E8AA02FDFD")){
            return true;
        }else if(str.startsWith("01E8AA03")&&!str.contains("01E8AA03FDFD")){
            return true;
        }else if(str.startsWith("01E3AAAA")&&!str.contains("01E3AAAAFD")){
            return true;
        }else if(str.startsWith("01C5ACAC")){
            return true;
        }else if(str.startsWith("01E2AC01")){
            return true;
        }else if(str.startsWith("01E2AC03")){
            return true;
        }else if(str.startsWith("01E2ACAC")){
            return true;
        }else if(str.startsWith("01C0ACAC")){
            return true;
        }else if(str.startsWith("01C0AC01")){
            return true;
        }else if(str.startsWith("01C0AC02")){
            return true;
        }else if(str.startsWith("01C0AC03")){
            return true;
        }

        else if(str.startsWith("01A4AC01")){
            return true;
        }else if(str.startsWith("01A5AC01")){
            return true;
        }else if(str.startsWith("01A5AC02")){
            return true;
        }else if(str.startsWith("01A5AC03")){
            return true;
        }else if(str.startsWith("01A5AC04")){
            return true;
        }else if(str.startsWith("01A5AC05")){
            return true;
        }else if(str.startsWith("01E1AC03")){
            return true;
        }else if(str.startsWith("01E1AC04")){
            return true;
        }else if(str.startsWith("01E7AC01")){
            return true;
        }else if(str.startsWith("01E7AC02")){
            return true;
        }else if(str.startsWith("01C8AC01")){
            return true;
        }else if(str.startsWith("01D1AC01")){
            return true;
        }else if(str.startsWith("01E6AC01")){
            return true;
        }else if(str.startsWith("01E6AC02")){
            return true;
        }else if(str.startsWith("01A2AC01")){
            return true;
        }else if(str.startsWith("01E3AC01")){
            return true;
        }else if(str.startsWith("01E4AC01")){
            return true;
        }else if(str.startsWith("01E0AC01")){
            return true;
        }else if(str.startsWith("01E0AC02")){
            return true;
        }else if(str.startsWith("01E5ACAC")){
            return true;
        }else if(str.startsWith("01E8AC01")){
            return true;
        }else if(str.startsWith("01E8AC02")){
            return true;
        }else if(str.startsWith("01E9AC01")){
            return true;
        }else if(str.startsWith("01E9AC02")){
            return true;
        }else if(str.startsWith("01E9AC03")){
            return true;
        }else if(str.startsWith("01E9AC04")){
            return true;
        }else if(str.startsWith("01EAAC01")){
            return true;
        }else if(str.startsWith("01EBAC")){
            return true;
        }else if(str.startsWith("01ECAC")){
            return true;
        }else if(str.startsWith("01EDAC")){
            return true;
        }else if(str.startsWith("01EEAC")){
            return true;
        }else if(str.startsWith("01EFAC")){
            return true;
        }else if(str.startsWith("01F0AC")){
            return true;
        }else if(str.startsWith("01C9AC")){
            return true;
        }else if(str.startsWith("01CAAC")){
            return true;
        }else if(str.startsWith("01F2AC")){
            return true;
        }else if(str.startsWith("01F4AC")){
            return true;
        }else if(str.startsWith("01F5AC")){
            return true;
        }else if(str.startsWith("01F6AC")){
            return true;
        }else if(str.startsWith("01F9AC")){
            return true;
        }else if(str.startsWith("01FAAC")){
            return true;
        }else if(str.startsWith("01FBAC")){
            return true;
        }
        return false;
    }

    public boolean isNotAckFrame(String str) {
        //非ACK帧
        if (str.startsWith("11A1AC")) {
            return false;
        } else if (str.startsWith("11A2AC")) {
            return false;
        } else if (str.startsWith("11A3AC")) {
            return false;
        } else if (str.startsWith("11A4AC")) {
            return false;
        } else if (str.startsWith("11A5AC")) {
            return false;
        } else if (str.startsWith("11A6AC")) {
            return false;
        } else if (str.startsWith("11A7AC")) {
            return false;
        }

        return true;
    }

    public boolean isNotifyFrame(byte[] buffer) {
        int commandHead = (buffer[0] & 0xFF) << 24 |
                (buffer[1] & 0xFF) << 16 |
                (buffer[2] & 0xFF) << 8 |
                buffer[3] & 0xFF;

        switch (commandHead) {
            case 0x01E3AB03:
            case 0x01E3AB04:
            case 0x01E4AB01:
            case 0x01E4AB02:
            case 0x01E4AA02:
                return true;
        }
        return false;
    }
}
