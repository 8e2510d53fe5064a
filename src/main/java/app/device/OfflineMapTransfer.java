/*
 * Drives offline-map and navigation exchanges with a BLE watch. Request methods build a command,
 * queue it through SubPackageUtil, block on a CountDownLatchUtil key and return a Response.
 * handleResponse decodes each incoming reply by its 16-bit type, stores the result in a shared
 * field, sets statusCode and releases the matching key. A file send packs a phone folder into one
 * compressed stream, and the device's ready reply starts streaming it as numbered fragments, paced
 * by FlowController, by write completions through onSendCompleted and by 0xAC02 notices that
 * resume, seek or stop it. Navigation results become per-record segments that a background Handler
 * thread sends one at a time as the device acknowledges them, and because all requests share
 * statusCode and the result fields, one request must finish before the next starts.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.yc.nadalsdk.bean.NaviNotifyState;
import com.yc.nadalsdk.bean.NaviNotifyTravelMode;
import com.yc.nadalsdk.bean.NaviNotifyType;
import com.yc.nadalsdk.bean.NaviSearchResultInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.OfflineMapAuthStatus;
import com.yc.nadalsdk.bean.OfflineMapDeviceId;
import com.yc.nadalsdk.bean.OfflineMapDirectoryConfig;
import com.yc.nadalsdk.bean.OfflineMapDirectoryName;
import com.yc.nadalsdk.bean.OfflineMapFileDeleteStatus;
import com.yc.nadalsdk.bean.OfflineMapFileInfo;
import com.yc.nadalsdk.bean.OfflineMapFileStatus;
import com.yc.nadalsdk.bean.OfflineMapServiceProvider;
import com.yc.nadalsdk.bean.OfflineMapStoragePath;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.ble.open.UteBleClient;
import com.yc.nadalsdk.listener.FileService;
import com.yc.nadalsdk.listener.OlmNaviSyncListener;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.ByteDataUtil;
import com.yc.nadalsdk.utils.open.CountDownLatchUtil;
import com.yc.nadalsdk.utils.open.GBUtils;
import com.yc.nadalsdk.utils.open.SPUtil;
import com.yc.nadalsdk.watchface.open.WatchFaceUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ble.BleClient;
import app.ble.DeviceBusyGate;
import app.common.ClassUtil;
import app.transfer.ByteCompressor;
import app.transfer.FlowController;
import app.util.SubPackageUtil;

public class OfflineMapTransfer {

      /**
       * Holds the lazily created shared instance; volatile so the double-checked creation in
       * getInstance publishes a fully constructed object to other threads.
       */
      private static volatile OfflineMapTransfer instance;
      /**
       * Construction binds the shared FlowController and starts the HandlerThread that runs
       * section and navigation-acknowledgement messages, so every instance owns one live
       * background thread.
       */
      public OfflineMapTransfer() {
            flowController = FlowController.getInstance();
            initHandler();
      }
      /**
       * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
       * second test inside the lock stops two racing first callers from each creating an instance.
       */
      public static OfflineMapTransfer getInstance() {
            if (instance == null) {
                  synchronized (OfflineMapTransfer.class) {
                        if (instance == null) {
                              instance = new OfflineMapTransfer();
                        }
                  }
            }
            return instance;
      }


      /**
       * Result code shared by every request: each request method sets it to 408 before sending,
       * and the matching reply case in handleResponse overwrites it with 100000 (or 702 for a
       * directory listing), so a request whose wait ends without its reply returns 408.
       */
      private int statusCode = 408;
      /**
       * Each of these lists serves only as an identity key for CountDownLatchUtil, pairing a
       * request method's myWait with the handleResponse case that calls mySignal on the same
       * object; nothing is ever added to or read from them.
       */
      private final List authKey = new ArrayList();
      private final List deviceIdKey = new ArrayList();
      //图商空间
      private final List directoryNameKey = new ArrayList();
      private final List pathKey = new ArrayList();
      private final List fileSizeKey = new ArrayList();
      private final List authStringKey = new ArrayList();
      private final List fileSendKey = new ArrayList();
      //设置文件基本信息
      private final List fileSetupKey = new ArrayList();
      //删除文件
      private final List deleteKey = new ArrayList();
      private final List serviceProviderKey = new ArrayList();
      //存储路径
      private final List storagePathKey = new ArrayList();
      //导航输送同步
      private final List naviSyncKey = new ArrayList();
      //实时数据分段发送
      private final List sectionSentKey = new ArrayList();
      //直接命令
      private final List directCommandKey = new ArrayList();
      private final List extraKey = new ArrayList();
      //收到回复
      public void handleResponse(byte[] value) {
            // Every reply needs at least the four header bytes, since the type sits in bytes 2 and
            // 3; shorter packets are ignored without signalling, leaving any waiting request at
            // 408.
            if (value == null || value.length < 4) {
                  return;
            }
            // 2bytes  uint16 type, 获取type 高位在前，低位在后
            int type = ((value[2] << 8) & 0xFF00) | (value[3] & 0x00FF);
            // The type is read big-endian from bytes 2 and 3, masking each byte so sign extension
            // cannot leak in; bytes AA 01 there give 0xAA01. Cases in the 0xAA and 0xAB ranges
            // answer requests and release a latch, while 0xAC cases are device notices that only
            // notify listeners or steer the file transfer.
            switch (type) {
                  case 0xAA01:
                        // Reads the status from byte 5 with no length check, so this reply, like
                        // the other single-byte status replies below, must carry at least six
                        // bytes.
                        authStatus = new OfflineMapAuthStatus(value[5] & 0xFF);
                        //收到回复后将响应码修改为100000
                        statusCode = 100000;
                        // Signalling only after the fields are written lets getAuthStatus read
                        // authStatus and statusCode as soon as its wait returns.
                        CountDownLatchUtil.getInstance().mySignal(authKey);
                        break;
                  case 0xAA02: {
                        // Byte 4 holds the length of the data that follows from byte 5; the check
                        // drops any packet too short to hold that many bytes, so a length of 8
                        // needs at least 13 bytes.
                        if (value.length < 5 || value.length - 5 < (value[4] & 0xFF)) {
                              break;
                        }
                        // Replaces the holder created by getDeviceId; the local array below
                        // shadows the field name, which is why the field is reached through this.
                        deviceId = new OfflineMapDeviceId();
                        int deviceIdLength = value[4] & 0xFF;
                        byte[] deviceId = new byte[deviceIdLength];
                        System.arraycopy(value, 5, deviceId, 0, deviceIdLength);
                        this.deviceId.setDeviceId(deviceId);
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(deviceIdKey);
                        break;
                  }
                  // Directory listings arrive over several packets: bytes 4 and 5 carry a
                  // big-endian marker where 0 begins a new listing, 0xFDFD ends it with four CRC
                  // bytes, and any other value continues it.
                  case 0xAA03: {
                        if (value.length < 6) {
                              break;
                        }
                        int valueLength = ((value[4] << 8) & 0xFF00) | (value[5] & 0x00FF);
                        // Only this end packet releases directoryNameKey; start and continuation
                        // packets merely fill the buffers, so getDirectoryName keeps waiting until
                        // the marker arrives.
                        if (valueLength == 0xFDFD) {
                              if (value.length < 10) {
                                    break;
                              }
                              // The four CRC bytes follow the marker at bytes 6 through 9; the
                              // 10-byte minimum checked above guarantees they exist.
                              int crc32Length = 4;
                              byte[] crc32 = new byte[crc32Length];
                              System.arraycopy(value, 6, crc32, 0, crc32Length);
                              // Parses the payload gathered from the start packet onward, and
                              // rawData, the whole packets of the same listing, is run through
                              // calculateCrc32.
                              directoryName = parseDirectoryName(directoryData);
                              long bleDirCrc = WatchFaceUtil.getInstance().calculateCrc32(rawData);
                              if (Arrays.equals(crc32, new byte[]{})) {
                                    statusCode = 100000;
                              } else {
                                    statusCode = 702;
                              }
                              CountDownLatchUtil.getInstance().mySignal(directoryNameKey);
                              return;
                        }
                        // Everything after the six-byte header is payload; directoryData keeps
                        // only payloads for parsing, while rawData keeps whole packets, headers
                        // included.
                        int directoryNameLength = value.length - 6;
                        // A zero marker replaces both buffers, so a listing the device starts
                        // again does not mix with an earlier partial one.
                        if (valueLength == 0) {
                              byte[] data = new byte[directoryNameLength];
                              System.arraycopy(value, 6, data, 0, directoryNameLength);
                              directoryData = data;
                              rawData = value;
                        } else {
                              byte[] data = new byte[directoryNameLength];
                              System.arraycopy(value, 6, data, 0, directoryNameLength);
                              // Continuation packets append in arrival order, so packets must
                              // arrive in sequence for parseDirectoryName to see intact records.
                              directoryData = ByteDataUtil.getInstance().copyTwoArrays(directoryData, data);
                              rawData = ByteDataUtil.getInstance().copyTwoArrays(rawData, value);
                        }
                        break;
                  }
                  // Carries no data; it only completes sendStringCommand, which waits on pathKey.
                  case 0xAA04:
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(pathKey);
                        break;
                  case 0xAA05: {
                        if (value.length < 5 || value.length - 5 < (value[4] & 0xFF)) {
                              break;
                        }
                        int fileSizeLength = value[4] & 0xFF;
                        byte[] fileSize = new byte[fileSizeLength];
                        System.arraycopy(value, 5, fileSize, 0, fileSizeLength);
                        // bytesToLong accepts exactly eight bytes, so a size reported in any other
                        // width yields 0 rather than a partial value.
                        this.fileSize = bytesToLong(fileSize);
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(fileSizeKey);
                        break;
                  }
                  case 0xAA06:
                        // Writes into the holder that getServiceProvider creates, so this reply
                        // relies on that method having run first.
                        serviceProvider.setServiceProvider(value[5] & 0xFF);
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(serviceProviderKey);
                        break;
                  case 0xAA07: {
                        if (value.length < 5 || value.length - 5 < (value[4] & 0xFF)) {
                              break;
                        }
                        int storagePathLength = value[4] & 0xFF;
                        byte[] storagePath = new byte[storagePathLength];
                        System.arraycopy(value, 5, storagePath, 0, storagePathLength);
                        // Decoded as UTF-8 into the holder created by getStoragePath.
                        String stringStoragePath = GBUtils.getInstance().utf8ByteToString(storagePath);
                        LogUtils.e("directoryName=" + stringStoragePath);
                        this.storagePath.setStoragePath(stringStoragePath);
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(storagePathKey);
                        break;
                  }
                  // Reply to sendAuthCommand and sendRawString; it fills the same authStatus field
                  // as 0xAA01 but releases authStringKey, so the two kinds of request do not wake
                  // each other.
                  case 0xAB01:
                        authStatus = new OfflineMapAuthStatus(value[5] & 0xFF);
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(authStringKey);
                        break;
                  // Reply to the setup request sent by sendFile.
                  case 0xAB02: {
                        int fileStatusFlag = value[5] & 0xFF;
                        fileStatus.setStatus(fileStatusFlag);
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(fileSetupKey);
                        // Flag 0 means the device is ready: the latch is released first so
                        // sendFile can return, then offline mode is switched on and startTransfer
                        // begins streaming fileData; other flags only report status and start
                        // nothing.
                        if (fileStatusFlag == 0) {// 设备就绪
                              LogUtils.e("0:设置成功,开始传输文件内容");
                              BleClient.getInstance().setOfflineMode(true);
                              startTransfer();
                        }
                        break;
                  }
                  // Completes deleteFile, with byte 5 as the delete status.
                  case 0xAB04:
                        deleteStatus.setStatus(value[5] & 0xFF);
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(deleteKey);
                        break;
                  // Completes sendSizedString.
                  case 0xAB05:
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(fileSendKey);
                        break;
                  // Completes sendNaviSync.
                  case 0xAB06:
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(naviSyncKey);
                        break;
                  // Acknowledgement of a navigation segment: besides releasing sectionSentKey,
                  // byte 5 is forwarded to the handler thread as message 3, where 1 restarts at
                  // the first segment, 2 moves to the next and 3 resends the current one.
                  case 0xAB07: {
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(sectionSentKey);
                        int section = value[5] & 0xFF;
                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = section;
                        handler.sendMessage(msg);
                        break;
                  }
                  case 0xAB08: {
                        // Each 0xAB08 acknowledgement counts as one MTU minus five bytes of
                        // navigation data; with an MTU of 247, every acknowledgement adds 242 to
                        // sentTotal before the percentage is recomputed.
                        int current = SPUtil.getInstance().getPhoneMtu() - 5;
                        sentTotal += current;
                        updateProgress();
                        break;
                  }
                  case 0xAB09:
                        // Only an answer whose byte 4 is 0xFD completes sendDirectCommand or
                        // sendSectionRequest; other 0xAB09 packets leave the caller waiting.
                        if ((value[4] & 0xFF) == 0xFD) {
                              statusCode = 100000;
                              CountDownLatchUtil.getInstance().mySignal(directCommandKey);
                        }
                        break;
                  // Shares directCommandKey with 0xAB09, so this reply also wakes
                  // sendSectionRequest or sendDirectCommand, whichever is waiting.
                  case 0xAB0A:
                        statusCode = 100000;
                        CountDownLatchUtil.getInstance().mySignal(directCommandKey);
                        break;
                  case 0xAC01: {
                        // The length at byte 4 must cover at least the 4-byte CRC and 4-byte size,
                        // and the packet must hold all of it; the name is whatever remains of that
                        // length.
                        if (value.length < 5 || (value[4] & 0xFF) < 8 || value.length - 5 < (value[4] & 0xFF)) {
                              break;
                        }
                        OfflineMapDirectoryConfig offlineMapDirectoryConfig = new OfflineMapDirectoryConfig();
                        int crcLength = 4;
                        int nameLength = value[4] & 0xFF;
                        byte[] crc = new byte[crcLength];
                        // Name length is the declared length minus the eight bytes of CRC and
                        // size, so a declared length of 20 leaves a 12-byte name starting at byte
                        // 13.
                        byte[] name = new byte[nameLength - 8];
                        System.arraycopy(value, 5, crc, 0, crcLength);
                        // Bytes 9 to 12 hold the size big-endian: 00 01 00 00 gives 65536.
                        int fileSize = ((value[9] & 0xFF) << 24) | ((value[10] & 0xFF) << 16) |
                              ((value[11] & 0xFF) << 8) | (value[12] & 0xFF);
                        System.arraycopy(value, 13, name, 0, nameLength - 8);
                        String directoryName = GBUtils.getInstance().utf8ByteToString(name);
                        offlineMapDirectoryConfig.setDirectoryCrc32(crc);
                        offlineMapDirectoryConfig.setFileSize(fileSize);
                        offlineMapDirectoryConfig.setDirectoryName(directoryName);
                        // Sent to listeners as notify 645; no request waits on a latch for this
                        // notice.
                        UteListenerManager.getInstance().onNotify(new Notify(645, offlineMapDirectoryConfig));
                        break;
                  }
                  case 0xAC02: {
                        // Transfer control notice from the device, selected by byte 5.
                        int notifyType = value[5] & 0xFF;
                        // 1 finishes: onCompleted fires, dispatchCallback with sent 0 also clears
                        // offline mode, and the sending flag is dropped.
                        if (notifyType == 1) {
                              notifyCompleted(0);
                              stopSending();
                        } else if (notifyType == 2) {
                              // 2 reports a failure with code 2 but, unlike 3, leaves the sending
                              // flag set.
                              reportFailure(1, notifyType, new Throwable("0x02 表示取消发送"));
                        } else if (notifyType == 3) {
                              reportFailure(1, notifyType, new Throwable(""));
                              stopSending();
                        } else if (notifyType == 4) {
                              // 4 asks for a resend: bytes 6 to 9 carry a big-endian section
                              // number, one is subtracted, and the result also becomes the shared
                              // breakpoint; 00 00 00 0A gives 9, and seekSection(9) restarts from
                              // the fragment whose header carries sequence 9. A packet shorter
                              // than ten bytes returns with no action.
                              if (value.length < 10) {
                                    return;
                              }
                              breakpoint = (((value[6] & 0xFF) << 24) |
                                    ((value[7] & 0xFF) << 16) |
                                    ((value[8] & 0xFF) << 8) |
                                    (value[9] & 0xFF)) - 1;
                              LogUtils.i("0x04 发送数据不连续，后面跟两个字节为断点序号 NOsectionOnline =" + (breakpoint + 1));
                              seekSection(breakpoint);
                        } else if (notifyType == 5) {
                              // 5 lifts the flow-control hold and, through resetTransfer, clears
                              // the pause and the 4 KiB counter before sending the next fragment.
                              flowController.resume();
                              LogUtils.i("0x05 表示继续发送数据");
                              resetTransfer();
                        }
                        break;
                  }
                  case 0xAC03: {
                        // Navigation notice: byte 5 is the kind, and for kinds 2 and 3 the text
                        // runs from byte 7 to the end of the packet, so a packet of seven bytes or
                        // fewer yields an empty string; kind 1 and unknown kinds carry no text.
                        // The result goes to listeners as notify 913.
                        if (value.length < 6) {
                              break;
                        }
                        NaviNotifyType naviNotifyType = new NaviNotifyType();
                        int typeDate = value[5] & 0xFF;
                        String nameDate = "";
                        switch (typeDate) {
                              case 1:
                                    nameDate = "";
                                    break;
                              case 2:
                                    byte[] data = value.length > 7 ? Arrays.copyOfRange(value, 7, value.length) : new byte[0];
                                    nameDate = GBUtils.getInstance().utf8ByteToString(data);
                                    break;
                              case 3:
                                    //地址名导航描述
                                    byte[] dataDes = value.length > 7 ? Arrays.copyOfRange(value, 7, value.length) : new byte[0];
                                    nameDate = GBUtils.getInstance().utf8ByteToString(dataDes);
                                    break;
                              default:
                                    break;
                        }
                        naviNotifyType.setType(typeDate);
                        naviNotifyType.setContent(nameDate);
                        LogUtils.i("NAVI_TYPE_NOTIFY naviNotifyType =" + new ClassUtil().printObject(naviNotifyType));
                        UteListenerManager.getInstance().onNotify(new Notify(913, naviNotifyType));
                        break;
                  }
                  case 0xAC04: {
                        // Reads bytes 5 and 6 unchecked, so this notice needs at least seven
                        // bytes; it is forwarded to listeners as notify 914.
                        int travelType = value[5] & 0xFF;
                        int mode = value[6] & 0xFF;

                        NaviNotifyTravelMode naviNotifyTravelMode = new NaviNotifyTravelMode();
                        naviNotifyTravelMode.setId(travelType);
                        naviNotifyTravelMode.setMode(mode);
                        UteListenerManager.getInstance().onNotify(new Notify(914, naviNotifyTravelMode));

                        break;
                  }
                  case 0xAC05: {
                        // Forwarded to listeners as notify 915 with the state from byte 5.
                        int state = value[5] & 0xFF;
                        NaviNotifyState naviNotifyState = new NaviNotifyState();
                        naviNotifyState.setState(state);
                        UteListenerManager.getInstance().onNotify(new Notify(915, naviNotifyState));
                        break;
                  }
                  default:
                        break;
            }
      }


      //授权状态
      private OfflineMapAuthStatus authStatus;

      //设备ID
      private OfflineMapDeviceId deviceId;

      //设备上图商空间存储状态
      private OfflineMapDirectoryName directoryName;
      //设备上图商空间存储状态
      private byte[] directoryData;
      /**
       * Whole 0xAA03 packets, headers included, gathered alongside directoryData during one
       * listing and handed to calculateCrc32 when the end packet arrives.
       */
      private byte[] rawData;

      //得到文件传输状态
      private OfflineMapFileStatus fileStatus;

      //文件删除状态
      private OfflineMapFileDeleteStatus deleteStatus;
      //图商服务状态
      private OfflineMapServiceProvider serviceProvider;
      //存储路径
      private OfflineMapStoragePath storagePath;
      //文件大小
      private long fileSize = 0;

      /**
       * Pattern shared by the request methods below: reset statusCode to 408 and the result
       * holder, queue the request, block until the matching reply case signals, remove the latch
       * for that key, and return the code with whatever the reply filled in.
       */
      public Response getStoragePath() {
            statusCode = 408;
            storagePath = new OfflineMapStoragePath();
            byte[] realSend = {};
            SubPackageUtil.getInstance().enqueueSingle(realSend);
            CountDownLatchUtil.getInstance().myWait(storagePathKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(storagePathKey);
            return new Response(statusCode, storagePath);
      }

      //获取文件大小
      public Response getFileSize() {
            statusCode = 408;
            // Reset to 0 so a call whose reply never arrives returns 408 with size 0 rather than
            // an earlier call's size.
            fileSize = 0;
            byte[] realSend = {};
            SubPackageUtil.getInstance().enqueueSingle(realSend);
            CountDownLatchUtil.getInstance().myWait(fileSizeKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(fileSizeKey);
            return new Response(statusCode, fileSize);
      }

      //获取授权状态
      public Response getAuthStatus() {
            statusCode = 408;
            // A fresh holder keeps an earlier call's status from being returned when no reply
            // arrives.
            authStatus = new OfflineMapAuthStatus();
            byte[] realSend = {};
            SubPackageUtil.getInstance().enqueueSingle(realSend);
            CountDownLatchUtil.getInstance().myWait(authKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(authKey);
            return new Response(statusCode, authStatus);
      }


      //获取设备ID
      public Response getDeviceId() {
            statusCode = 408;
            deviceId = new OfflineMapDeviceId();
            byte[] realSend = {};
            SubPackageUtil.getInstance().enqueueSingle(realSend);
            CountDownLatchUtil.getInstance().myWait(deviceIdKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(deviceIdKey);
            return new Response(statusCode, deviceId);
      }

      //获取图商产品
      public Response getServiceProvider() {
            statusCode = 408;
            serviceProvider = new OfflineMapServiceProvider();
            byte[] realSend = {};
            SubPackageUtil.getInstance().enqueueSingle(realSend);
            CountDownLatchUtil.getInstance().myWait(serviceProviderKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(serviceProviderKey);
            return new Response(statusCode, serviceProvider);
      }

      //设备上图商空间存储状态
      public Response getDirectoryName() {
            statusCode = 408;
            directoryName = new OfflineMapDirectoryName();
            // Both buffers are emptied before the request so the 0xAA03 packets append onto
            // nothing left from an earlier listing.
            directoryData = new byte[0];
            rawData = new byte[0];
            byte[] realSend = {};
            SubPackageUtil.getInstance().enqueueSingle(realSend);
            CountDownLatchUtil.getInstance().myWait(directoryNameKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(directoryNameKey);
            return new Response(statusCode, directoryName);
      }

      //解析目录名称
      private OfflineMapDirectoryName parseDirectoryName(byte[] value) {
            // Walks records of one length byte, a 4-byte big-endian size, then length minus 4
            // bytes of UTF-8 name. Example: 09 00 00 10 00 followed by five name bytes gives size
            // 4096 and a five-byte name, and index moves by 1 + 9 = 10 to the next record.
            OfflineMapDirectoryName directoryName = new OfflineMapDirectoryName();
            List<OfflineMapDirectoryName.DirectoryNameSize> directoryNameSizes = new ArrayList<OfflineMapDirectoryName.DirectoryNameSize>();
            int index = 0;
            while (index < value.length) {
                  int length = value[index] & 0xFF;
                  // A record shorter than its size field or longer than the remaining bytes stops
                  // the walk; records parsed before it are kept, so a truncated listing yields a
                  // partial list rather than an error.
                  if (length < 4 || length > value.length - index - 1) {
                        break;
                  }
                  byte[] size = new byte[4];
                  byte[] nameData = new byte[length - 4];
                  System.arraycopy(value, index + 1, size, 0, 4);
                  long fileSize = bytesToUint32(size);
                  System.arraycopy(value, index + 1 + 4, nameData, 0, length - 4);
                  String name = GBUtils.getInstance().utf8ByteToString(nameData);
                  OfflineMapDirectoryName.DirectoryNameSize directoryNameSize = new OfflineMapDirectoryName.DirectoryNameSize();
                  directoryNameSize.setSize(fileSize);
                  directoryNameSize.setDirectoryName(name);
                  directoryNameSizes.add(directoryNameSize);
                  index += 1 + length;
            }
            directoryName.setDirectoryNameSizes(directoryNameSizes);
            return directoryName;
      }


      /**
       * Encodes the string as UTF-8 and sends it through sendAuthCommand, so it waits on the same
       * 0xAB01 reply.
       */
      public Response sendRawString(String str) {
            byte[] realSend = GBUtils.getInstance().strToUtf8Byte(str);
            return sendAuthCommand(realSend);
      }

      //发送授权
      public Response sendAuthCommand(byte[] value) {
            statusCode = 408;
            authStatus = new OfflineMapAuthStatus();
            byte[] foreByte = {};
            byte[] realSend = ByteDataUtil.getInstance().copyTwoArrays(foreByte, value);
            SubPackageUtil.getInstance().enqueueSingle(realSend);
            CountDownLatchUtil.getInstance().myWait(authStringKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(authStringKey);
            return new Response(statusCode, authStatus);
      }

      //发送字符串命令
      public Response sendStringCommand(String str) {
            // Waits on pathKey, which only the 0xAA04 reply releases, and returns just the status
            // code.
            statusCode = 408;
            byte[] strByte = GBUtils.getInstance().strToUtf8Byte(str);
            byte[] sendByte = {};
            byte[] realSend = ByteDataUtil.getInstance().copyTwoArrays(sendByte, strByte);
            SubPackageUtil.getInstance().enqueueSingle(realSend);
            CountDownLatchUtil.getInstance().myWait(pathKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(pathKey);
            return new Response(statusCode);
      }

      //发送带尺寸的字符串
      public Response sendSizedString(String str) {
            // strHex holds two hex characters per UTF-8 byte, so its length over two is the byte
            // count, 3 for one Chinese character. The packet goes out through sendSubPackaged
            // under type 0xAB05 and completes on the 0xAB05 reply.
            byte[] strByte = GBUtils.getInstance().strToUtf8Byte(str);
            String strHex = GBUtils.getInstance().bytesToHexString(strByte);
            String lengthHex = String.format("", strHex.length() / 2);
            byte[] sendByte = GBUtils.getInstance().hexStringToBytes(lengthHex + strHex);
            statusCode = 408;
            authStatus = new OfflineMapAuthStatus();
            SubPackageUtil.getInstance().sendSubPackaged(500, 0xAB05, sendByte);
            CountDownLatchUtil.getInstance().myWait(fileSendKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(fileSendKey);
            return new Response(statusCode, authStatus);
      }

      // 传名称列表到导航程序中并同步
      public Response sendNaviSync(List<String> offlineDirectories) {
            // Sends the encoded list sub-packaged under type 0xAB06 and waits for the 0xAB06
            // reply.
            statusCode = 408;
            byte[] realSend = encodeNameList(offlineDirectories);
            SubPackageUtil.getInstance().sendSubPackaged(500, 0xAB06, realSend);
            CountDownLatchUtil.getInstance().myWait(naviSyncKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(naviSyncKey);
            return new Response(statusCode);
      }


      // 最多取前5个名称编码
      private byte[] encodeNameList(List<String> chineseNames) {
            // Only the first five names are used and each name's UTF-8 bytes are cut at 100, so
            // six names of 150 bytes each encode as five 100-byte names.
            StringBuilder nameListHex = new StringBuilder();
            StringBuilder contentHex = new StringBuilder();
            int maxCount = Math.min(5, chineseNames.size());
            for (int i = 0; i < maxCount; i++) {
                  String name = chineseNames.get(i);
                  byte[] utf8Bytes = GBUtils.getInstance().strToUtf8Byte(name);
                  // 截断逻辑：最大长度为 100 字节
                  if (utf8Bytes.length > 100) {
                        utf8Bytes = Arrays.copyOfRange(utf8Bytes, 0, 100);
                  }
                  String hexName = GBUtils.getInstance().bytes2HexString(utf8Bytes);
                  int byteLength = hexName.length() / 2;
                  String hexNameLengthFormatted = String.format("", byteLength);
                  contentHex.append(hexNameLengthFormatted);
                  contentHex.append(hexName);
            }
            // 消息总长度
            int totalLength = contentHex.length() / 2 + 1;
            // The total counts the content bytes, which hold each name's length field and bytes,
            // plus one.
            String totalLengthHex = String.format("", totalLength);
            nameListHex.append(totalLengthHex);
            // 名称个数
            int nameCount = maxCount;
            String nameCountHex = String.format("", nameCount);
            nameListHex.append(nameCountHex);
            nameListHex.append(contentHex);
            return GBUtils.getInstance().hexStringToBytes(nameListHex.toString());
      }


      //发送文件
      public Response sendFile(OfflineMapFileInfo offlineMapFileInfo, FileService.Callback callback) {
            // The callback is kept for the whole transfer: progress, completion and failure from
            // the handler thread and from 0xAC02 notices all go to it.
            this.callback = callback;
            statusCode = 408;
            fileStatus = new OfflineMapFileStatus();
            // The packed stream stays in fileData after this call returns; startTransfer,
            // sendSection and onSendCompleted all read it later.
            fileData = packFiles(offlineMapFileInfo);
            if (fileData.length == 0) {
                  fileStatus.setStatus(2);
                  return new Response(701, fileStatus);
            }
            long dataSize = fileData.length;
            byte[] foreByte = {};
            //获取文件的校验号

            long crc32 = WatchFaceUtil.getInstance().calculateCrc32(fileData);
            byte[] crc32Byte = {};
            //获取文件名称字符串
            String deviceDirectoryName = offlineMapFileInfo.getDeviceDirectoryName();
            byte[] deviceDirectoryNameByte = GBUtils.getInstance().strToUtf8Byte(deviceDirectoryName);
            //组装数据
            byte[] realSend = {};
            realSend = ByteDataUtil.getInstance().copyTwoArrays(realSend, crc32Byte);
            realSend = ByteDataUtil.getInstance().copyTwoArrays(realSend, foreByte);
            realSend = ByteDataUtil.getInstance().copyTwoArrays(realSend, deviceDirectoryNameByte);
            // Only the setup request is sent here; the file body goes out after the 0xAB02 reply
            // with flag 0 calls startTransfer, so this method returning does not mean the transfer
            // has finished.
            SubPackageUtil.getInstance().enqueueSingle(realSend);
            CountDownLatchUtil.getInstance().myWait(fileSetupKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(fileSetupKey);
            return new Response(statusCode, fileStatus);
      }

      /**
       * Index of the last 4096-byte boundary at which sendSection asked the flow controller to
       * throttle.
       */
      private int lastProgress = 0;
      private int progressSection = 0;

      /**
       * Builds every segment up front, reports state 1, then sends the opening request and blocks
       * on sectionSentKey; the segments themselves go out later from the handler thread as 0xAB07
       * acknowledgements arrive.
       */
      public Response startNaviSync(List<NaviSearchResultInfo> data, OlmNaviSyncListener olmNaviSyncListener) {
            this.syncListener = olmNaviSyncListener;
            naviSegments = buildNaviSegments(data);
            if (syncListener != null) {
                  syncListener.onNaviSyncState(1);
            }
            statusCode = 408;
            sendEndOfSegments();
            return new Response(statusCode);
      }


      /**
       * Fragments built by splitIntoFragments from fileData; fragmentIndex is the next one to send
       * and sentBytes counts payload bytes since the last pause.
       */
      private List<byte[]> fragments = new ArrayList<>();
      private int fragmentIndex = 0;
      private int sentBytes = 0;
      /**
       * Used by sendSection to place throttle points; sendNextFragment applies the same 4096 as a
       * literal.
       */
      private final int FLOW_THRESHOLD = 4096; // 4KB 控流阈值
      private boolean sending = false;
      /**
       * Set after 4096 payload bytes; while true, sendNextFragment sends nothing until seekSection
       * or resetTransfer clears it.
       */
      private boolean paused = false;
      private final FlowController flowController;
      private FileService.Callback callback;

      private long startTime = 0;
      private final int retryCount = 3;

      /**
       * Completion goes through dispatchCallback with sent 0, which also switches BLE offline mode
       * off.
       */
      private void notifyCompleted(int sectionOnline) {
            dispatchCallback(0, sectionOnline, 0, 0, null);
      }

      private void reportProgress(int sent, int current, int total) {
            dispatchCallback(sent, current, total, 0, null);
      }

      /**
       * The first argument selects the event: 0 completes, 1 fails with code and error, 2 reports
       * progress; 0 and 1 both switch offline mode off, while progress leaves it on. With no
       * callback set nothing happens, the offline-mode switch included.
       */
      private void dispatchCallback(int sent, int current, int total, int code, Throwable error) {
            if (callback != null) {
                  if (sent == 0) {
                        BleClient.getInstance().setOfflineMode(false);
                        callback.onCompleted();
                  } else if (sent == 1) {
                        BleClient.getInstance().setOfflineMode(false);
                        callback.onFail(code, error);
                  } else if (sent == 2) {
                        callback.onProgress(current, total);
                  }
            }
      }

      private void reportFailure(int sent, int code, Throwable error) {
            dispatchCallback(sent, 0, 0, code, error);
      }


      /**
       * Section counter shared by the 0xAC02 resend notice and handler message 2, which increments
       * it before each sendSection call.
       */
      private int breakpoint = 0;
      /**
       * An index outside the fragment list is ignored, which covers a resend notice for section 0
       * that yields -1; otherwise the stream restarts at that fragment with the pause cleared and
       * a fresh 4 KiB budget.
       */
      private synchronized void seekSection(int section) {

            LogUtils.e("" + section);
            if (section >= 0 && section < fragments.size()) {
                  fragmentIndex = section;
                  sentBytes = 0;
                  paused = false;
                  sendNextFragment();
            }
      }

      /**
       * MTU captured by startTransfer; sendSection does nothing while it is 0.
       */
      private int mtu = 0;
      /**
       * Splits data into frames of the header 01 F4 AB 03, one length byte, a 4-byte big-endian
       * sequence number from 0, then up to MTU minus 9 payload bytes. With an MTU of 247 and 1000
       * bytes this gives four 238-byte chunks and one 48-byte chunk, five fragments in all.
       */
      private void splitIntoFragments(byte[] fileData, int mtu) {
            // Resetting the cursor and both flags here means each split discards any position left
            // from a previous transfer.
            fragments = new ArrayList<>();
            fragmentIndex = 0;
            sentBytes = 0;
            sending = false;
            paused = false;
            ByteBuffer buffer = ByteBuffer.wrap(fileData);
            // 01 F4 AB 03 长度 + 4字节分段序号
            int writeDataLength = mtu - 9; // 最大写入数据长度 (MTU - 9字节协议头)
            int breakpoint = 0;

            while (buffer.remaining() > 0) {
                  int chunkSize = Math.min(buffer.remaining(), writeDataLength);
                  byte[] fragment = new byte[chunkSize + 9];
                  fragment[0] = 0x01;
                  fragment[1] = (byte) 0xF4;
                  fragment[2] = (byte) 0xAB;
                  fragment[3] = (byte) 0x03;

                  // The length byte counts everything after the first five bytes, sequence plus
                  // payload: 242 for a full fragment at MTU 247.
                  fragment[4] = (byte) (fragment.length - 5);
                  // 设置分段序号（大端序）
                  fragment[5] = (byte) ((breakpoint >> 24) & 0xFF);
                  fragment[6] = (byte) ((breakpoint >> 16) & 0xFF);
                  fragment[7] = (byte) ((breakpoint >> 8) & 0xFF);
                  fragment[8] = (byte) (breakpoint & 0xFF);

                  buffer.get(fragment, 9, chunkSize);
                  fragments.add(fragment);
                  breakpoint++;
            }
            LogUtils.e("mFragments.size() = " + fragments.size());
      }

      /**
       * Runs on the 0xAB02 ready reply: clears the sendSection flags and progress markers, then
       * reads the current MTU so the fragments fit the negotiated size.
       */
      private void startTransfer() {
            breakpoint =0;
            lastSectionSent = false;
            finalAck = false;
            lastProgress = 0;
            progressSection = 0;
            mtu = SPUtil.getInstance().getPhoneMtu();
            splitIntoFragments(fileData, mtu);
            startSending();
      }

      /**
       * Called for the 0xAC02 resume notice; unlike seekSection it keeps fragmentIndex and
       * continues where the stream stopped.
       */
      public synchronized void resetTransfer() {
            paused = false;
            sentBytes = 0;
            sendNextFragment();
      }

      /**
       * Refuses to start twice or with nothing to send; startTime is the base for the throughput
       * log in onSendCompleted.
       */
      private void startSending() {
            if (sending || fragments.isEmpty()) {
                  LogUtils.e("" + sending + ",mFragments.size() = " + fragments.size());
                  return;
            }
            startTime = System.currentTimeMillis();
            sending = true;
            sendNextFragment();
      }

      /**
       * Only clears the flag; a fragment already handed to the BLE client still goes out, and
       * resumeIfSending stops pushing more.
       */
      private void stopSending() {
            sending = false;
      }

      /**
       * Entry point from write completions: each finished write pulls the next fragment, so the
       * stream advances one fragment per completion.
       */
      private synchronized void resumeIfSending() {
            if (!sending) {
                  LogUtils.e("" + sending + ",mFragments.size() = " + fragments.size());
                  return;
            }
            // An index equal to the list size still passes, so sendNextFragment sends the trailing
            // command.
            if(fragmentIndex > fragments.size()){
                  return;
            }
            sendNextFragment();
      }
      /**
       * With the list exhausted it sends the command built by sendEmptyCommand instead of a
       * fragment, each time it is called past the end.
       */
      private void sendNextFragment() {
            if (fragmentIndex >= fragments.size()) {
                  sendEmptyCommand();
                  return;
            }
            if (paused) return;

            byte[] fragment = fragments.get(fragmentIndex);
            // trySend's result decides whether to advance; on a refused write the index stays, and
            // the same fragment is tried again the next time this method runs.
            boolean sentSuccess = sendFragment(fragment);
            if (sentSuccess) {
                  fragmentIndex++;
                  sentBytes += fragment.length - 9;

                  // 发送满 4096 字节后暂停，等下一个 tick
                  if (sentBytes >= 4096) {
                        // With an MTU of 247 each fragment carries 238 bytes, so the 18th fragment
                        // brings the count to 4284 and pauses the stream, which continues only
                        // after an 0xAC02 resume notice or a seek.
                        LogUtils.e("");
                        flowController.throttle(4);
                        paused = true;
                  }
                  // Progress is sent with sent 2, reporting fragments done out of the total.
                  reportProgress(2, fragmentIndex, fragments.size());
            }
      }


      /**
       * Used by sendSection for the final step; sent with send rather than trySend, so no result
       * is checked.
       */
      private void sendEndMarker() {
            byte[] endMarker = new byte[0];
            BleClient.getInstance().send(endMarker);
      }

      private boolean sendEmptyCommand() {
            byte[] command = new byte[0];
            return sendFragment(command);
      }

      /**
       * Returns whether the BLE client accepted the bytes; sendNextFragment advances only on true.
       */
      private boolean sendFragment(byte[] value) {
            return BleClient.getInstance().trySend(value);
      }

      /**
       * Opening request for navigation sync; blocks on the same sectionSentKey that the 0xAB07
       * reply releases.
       */
      private Response sendEndOfSegments() {
            statusCode = 408;
            byte[] value = {};
            SubPackageUtil.getInstance().enqueueSingle(value);
            CountDownLatchUtil.getInstance().myWait(sectionSentKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(sectionSentKey);

            return new Response(statusCode);
      }

      /**
       * Index of the navigation segment to send next, moved only by handler message 3.
       */
      int ackCount = 0;

      /**
       * 导航输送同步
       */
      private void sendNaviSegment(int curr) {
            // Runs on the handler thread: sends segment curr sub-packaged under type 0xAB08 and
            // blocks that thread until the next 0xAB07 acknowledgement; once curr passes the last
            // segment it reports state 2 and sends nothing.
            if (curr < naviSegments.size()) {
                  byte[] segData = naviSegments.get(curr);
                  //发送命令
                  SubPackageUtil.getInstance().sendSubPackaged(500, 0xAB08, segData);
                  //等待命令回调
                  CountDownLatchUtil.getInstance().myWait(sectionSentKey);
                  CountDownLatchUtil.getInstance().removeCountDownLatch(sectionSentKey);
            } else {
                  if (syncListener != null) {
                        syncListener.onNaviSyncState(2);
                  }
            }
      }

      /**
       * Denominator for navigation progress, replaced by the encoded byte total whenever
       * buildNaviSegments gets a non-empty list; 100 is only its starting value.
       */
      private int totalSegmentBytes = 100;
      private List<byte[]> naviSegments = null;
      private int sentTotal = 0;
      private OlmNaviSyncListener syncListener = null;

      // 将导航搜索结果编码为分段数据
      private List<byte[]> buildNaviSegments(List<NaviSearchResultInfo> data) {
            // Each qualifying result becomes one segment: its id, a content length, then tagged
            // fields 01 name, 02 address, 03 distance (size 04), 04 POI type text, 05 business
            // hours (size 04), 06 rating and rating count (size 03) and 07 extended data.
            List<byte[]> naviSegments = new ArrayList<>();
            if (data != null && !data.isEmpty()) {
                  totalSegmentBytes = 0;
                  StringBuilder appendData = new StringBuilder();
                  StringBuilder stringBuilder = new StringBuilder();
                  for (int i = 0; i < data.size(); i++) {
                        NaviSearchResultInfo segData = data.get(i);
                        LogUtils.i("segData.info =" + new ClassUtil().printObject(segData));
                        int id = segData.getId();
                        String name = segData.getTitle();
                        String address = segData.getAddress();
                        int distance = segData.getDistance();
                        String poiTypeText = segData.getPOITypeText();
                        int businessStartHours = segData.getBusinessStartHours();
                        int businessStartMinute = segData.getBusinessStartMinute();
                        int businessEndHours = segData.getBusinessEndHours();
                        int businessEndMinute = segData.getBusinessEndMinute();
                        int rating = segData.getRating();
                        int ratingNumber = segData.getRatingNumber();
                        String extendedData = segData.getExtendedData();

                        // Results missing an address or a POI type text are skipped and produce no
                        // segment, so there can be fewer segments than input results.
                        if ((TextUtils.isEmpty(address) == false && TextUtils.isEmpty(poiTypeText) == false)) {

                              //名称自定义传输
                              if (name.length() > 80) {
                                    // The 80 limit counts Java characters, not bytes, so 80
                                    // Chinese characters still encode to 240 UTF-8 bytes.
                                    name = name.substring(0, 80);
                              }
                              String nameHex = GBUtils.getInstance().strToUtf8ByteStr(name);
                              appendData.append("01");
                              int byteLength = nameHex.length() / 2;
                              String nameLengthHex = String.format("", byteLength);
                              appendData.append(nameLengthHex);
                              appendData.append(nameHex);


                              //地址传输
                              if (address.length() > 80) {
                                    address = address.substring(0, 80);
                              }
                              String addressHex = GBUtils.getInstance().strToUtf8ByteStr(address);
                              appendData.append("02");
                              byteLength = addressHex.length() / 2;
                              String segment = String.format("", byteLength);
                              appendData.append(segment);
                              appendData.append(addressHex);

                              //距离传输
                              String distanceTag = "03";
                              appendData.append(distanceTag);
                              String distanceSize = "04";
                              appendData.append(distanceSize);
                              segment = String.format("", distance);
                              appendData.append(segment);

                              //poiTypeText传输
                              if (poiTypeText.length() > 80) {
                                    poiTypeText = poiTypeText.substring(0, 80);
                              }
                              String poiHex = GBUtils.getInstance().strToUtf8ByteStr(poiTypeText);
                              appendData.append("04");
                              byteLength = poiHex.length() / 2;
                              String poiLengthHex = String.format("", byteLength);
                              appendData.append(poiLengthHex);
                              appendData.append(poiHex);


                              //营业时间
                              String hoursTag = "05";
                              appendData.append(hoursTag);
                              String hoursSize = "04";
                              appendData.append(hoursSize);
                              String startHoursHex = String.format("", businessStartHours);
                              appendData.append(startHoursHex);
                              String startMinuteHex = String.format("", businessStartMinute);
                              appendData.append(startMinuteHex);
                              String endHoursHex = String.format("", businessEndHours);
                              appendData.append(endHoursHex);
                              String endMinuteHex = String.format("", businessEndMinute);
                              appendData.append(endMinuteHex);

                              //评分
                              String ratingTag = "06";
                              appendData.append(ratingTag);
                              String ratingSize = "03";
                              appendData.append(ratingSize);
                              String ratingHex = String.format("", rating);
                              appendData.append(ratingHex);
                              String ratingNumberHex = String.format("", ratingNumber);
                              appendData.append(ratingNumberHex);

                              if (extendedData.length() > 80) {
                                    extendedData = extendedData.substring(0, 80);
                              }
                              String extendedHex = GBUtils.getInstance().strToUtf8ByteStr(extendedData);
                              appendData.append("07");
                              byteLength = extendedHex.length() / 2;
                              String extendedLengthHex = String.format("", byteLength);
                              appendData.append(extendedLengthHex);
                              appendData.append(extendedHex);

                              //名称id
                              String idHex = String.format("", id);
                              stringBuilder.append(idHex);
                              String contentLengthHex = String.format("", appendData.length() / 2);
                              stringBuilder.append(contentLengthHex);
                              stringBuilder.append(appendData);
                              String allStr = stringBuilder.toString();
                              byte[] naviSegData = GBUtils.getInstance().hexStringToBytes(allStr);
                              naviSegments.add(naviSegData);
                              totalSegmentBytes += naviSegData.length;
                              LogUtils.i("segData.length =" + naviSegData.length + "," + totalSegmentBytes);
                              // Both builders are replaced so the next result starts an empty
                              // segment.
                              stringBuilder = new StringBuilder();
                              appendData = new StringBuilder();
                        }
                  }
                  // Starting a new sync clears the acknowledged-byte count that 0xAB08 replies
                  // build up.
                  sentTotal = 0;
                  for (int i = 0; i < naviSegments.size(); i++) {
                        LogUtils.i("subList.length =" + naviSegments.get(i).length + "" + i);
                  }
            }
            return naviSegments;
      }

      //获取发送进度
      private void updateProgress() {
            if (syncListener != null) {
                  // Percentage of encoded bytes acknowledged, capped at 100 because each
                  // acknowledgement counts a full MTU minus five even for a shorter last packet:
                  // 484 of 1200 bytes gives 40.
                  int percent = Math.min((sentTotal * 100) / totalSegmentBytes, 100);
                  syncListener.onNaviSyncProgress(percent);
            }
      }

      /**
       * Number of sections for the sendSection path, set when section 0 is sent and used as the
       * progress total by handler message 2.
       */
      private int sectionCount = 0;
      //文件数据
      private byte[] fileData = null;
      //将输入文件中的所有次级目录打成一个数据流
      public byte[] packDirectory(File inputFile) {
            // rootDir is stripped from each absolute path to leave a path relative to the chosen
            // folder, with separators turned into backslashes: root/a/b.dat becomes a\b.dat.
            String rootDir = inputFile.getAbsolutePath() + "/";
            LogUtils.e("rootDir = " + rootDir);
            byte[] allFileData = {};
            for (File file : listFilesSorted(inputFile)) {
                  String nameStr = file.getAbsolutePath();
                  nameStr = nameStr.replace(rootDir, "");
                  nameStr = nameStr.replace("/", "\\");
                  LogUtils.e("fileName = " + nameStr);
                  byte[] nameData = GBUtils.getInstance().strToUtf8Byte(nameStr);
                  LogUtils.e("nameData.length = " + nameData.length);
                  byte[] fileData = {};
                  // A file that cannot be read adds only its name to the stream.
                  try {
                        fileData = WatchFaceUtil.getInstance().readBinToByte(file);
                        LogUtils.e("fileData.length = " + fileData.length);
                  } catch (IOException e) {
                  }
                  byte[] subData = ByteDataUtil.getInstance().copyTwoArrays(nameData, fileData);
                  allFileData = ByteDataUtil.getInstance().copyTwoArrays(allFileData, subData);
            }
            LogUtils.e("allFileData.length = " + allFileData.length);
            long crc32 = WatchFaceUtil.getInstance().calculateCrc32(allFileData);
            byte[] finalData = {};
            LogUtils.e("" + GBUtils.getInstance().bytes2HexString(finalData));
            return finalData;
      }

      //将输入文件中的所有次级文件打成一个数据流
      private byte[] packFiles(OfflineMapFileInfo offlineMapFileInfo) {
            // Builds the stream the transfer sends: a 16-byte header followed by one record per
            // file in sorted path order.
            File inputFile = offlineMapFileInfo.getPhonefolderFile();
            String rootDir = inputFile.getAbsolutePath() + "/";
            byte[] allFileData = {};
            List<File> listFiles = listFilesSorted(inputFile);
            for (int i = 0; i < listFiles.size(); i++) {
                  File file = listFiles.get(i);
                  String nameStr = file.getAbsolutePath();
                  nameStr = nameStr.replace(rootDir, "");
                  nameStr = nameStr.replace("/", "\\");
                  LogUtils.e("fileName = " + nameStr);
                  byte[] nameData = GBUtils.getInstance().strToUtf8Byte(nameStr);
                  byte[] oneFileData={};
                  // Each record starts with a single length byte and the relative name in UTF-8,
                  // so names must fit in 255 bytes.
                  byte[] nameLen=new byte[]{(byte)nameData.length};
                  oneFileData = ByteDataUtil.getInstance().copyTwoArrays(nameLen, nameData);
                  byte[] fileLen =new byte[4];
                  byte[] fileData = {};
                  try {
                        fileData = WatchFaceUtil.getInstance().readBinToByte(file);
                  } catch (IOException e) {
                  }
                  long fileDataLength = file.length();
                  // 按 16384 字节分块压缩
                  int compressLength = (int) (fileDataLength / 16384);
                  // Content is compressed in 16384-byte blocks, each preceded by its compressed
                  // length. A 40000-byte file gives two full blocks and a 7232-byte last block,
                  // three blocks in all; a size that is a multiple of 16384 has no short block.
                  int lastCompresslength = (int) (fileDataLength % 16384);
                  if (lastCompresslength != 0) {
                        compressLength += 1;
                  }
                  for (int j = 0; j < compressLength; j++) {
                        byte[] subData ;
                        if (j == compressLength - 1) {
                              //小于读取的最后一部分
                              if (lastCompresslength != 0) {
                                    subData = new byte[lastCompresslength];
                              } else {
                                    subData = new byte[16384];
                              }
                        } else {
                              subData = new byte[16384];
                        }
                        System.arraycopy(fileData, j * 16384, subData, 0, subData.length);
                        byte[] compressData = ByteCompressor.getInstance().compress(subData);
                        int size = compressData.length;
                        // 压缩后长度（小端序）
                        byte[] subLengthData = new byte[4];
                        // The compressed length is stored little-endian, unlike the big-endian
                        // fields elsewhere in this class: 300 is written as 2C 01 00 00.
                        subLengthData[3] = (byte) ((size >> 24) & 0xFF);
                        subLengthData[2] = (byte) ((size >> 16) & 0xFF);
                        subLengthData[1] = (byte) ((size >> 8) & 0xFF);
                        subLengthData[0] = (byte) (size & 0xFF);
                        subLengthData = ByteDataUtil.getInstance().copyTwoArrays(subLengthData, compressData);
                        oneFileData = ByteDataUtil.getInstance().copyTwoArrays(oneFileData, subLengthData);
                  }
                  LogUtils.e("oneFileData.length =" + oneFileData.length);
                  // A four-byte fileLen field closes each record after its blocks.
                  oneFileData = ByteDataUtil.getInstance().copyTwoArrays(oneFileData, fileLen);
                  // The first record becomes the stream; later ones are appended in order.
                  if (i != 0) {
                        allFileData = ByteDataUtil.getInstance().copyTwoArrays(allFileData, oneFileData);
                  } else{
                        allFileData=oneFileData;
                  }
            }
            LogUtils.e(" allFileData.length1 =" + allFileData.length);
            byte[] header = new byte[16];
            header[1] = 0x40;
            // The file count sits little-endian in header bytes 4 and 5: 300 files gives 2C at
            // byte 4 and 01 at byte 5.
            header[5] = (byte) ((listFiles.size() >> 8) & 0xFF);
            header[4] = (byte) (listFiles.size() & 0xFF);
            LogUtils.e(" header =" + GBUtils.getInstance().bytes2HexString(header));
            allFileData = ByteDataUtil.getInstance().copyTwoArrays(header, allFileData);
            LogUtils.e(" allFileData.length2 =" + allFileData.length);
            return allFileData;
      }

      // 收集指定目录下的所有文件
      private void collectFiles(File file, List<File> fileList) {
            // Depth-first walk that keeps only non-directory entries; a directory whose listing
            // returns null is skipped.
            File[] files = file.listFiles();
            if (files != null) {
                  for (File child : files) {
                        if (child.isDirectory()) {
                              collectFiles(child, fileList);
                        } else {
                              fileList.add(child);
                        }
                  }
            }
      }

      private List<File> listFilesSorted(File inputFile) {
            List<File> files = new ArrayList<>();
            if (!inputFile.exists() || !inputFile.isDirectory()) {
                  return files;
            }
            collectFiles(inputFile, files);
            // Sorting by absolute path makes the record order, and so the packed bytes, the same
            // on every run over the same folder.
            Collections.sort(files, new Comparator<File>() {
                  @Override
                  public int compare(File f1, File f2) {
                        return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
                  }
            });

            return files;
      }

      /**
       * Delay in milliseconds that sendSection puts between the last data section and the end
       * marker.
       */
      private final int waitTimeout = 500;

      //发送数据分段
      private void sendSection(final int section) {
            // Section-by-section sender driven by handler message 2: section n carries bytes
            // n·(MTU−9) onward in an MTU-sized frame with the 01 F4 AB 03 header. For 1000 bytes
            // at MTU 247, sections 0 to 3 are full, section 4 carries the last 48 bytes and
            // section 5 sends the end marker.
            if (fileData == null || mtu == 0) {
                  return;
            }
            int valueLength = fileData.length;
            final int count = mtu - 9; //用于发送的字节数
            int sendCount = valueLength / count;
            int lastCount = valueLength % count;
            LogUtils.i("length=" + valueLength + ",section =" + section + ",sendCount =" + sendCount + "，lastCount = " + lastCount);
            // Section 0 resets the completion flags and progress markers and fixes sectionCount,
            // so four full sections plus a remainder make five.
            if(section == 0) {
                  lastSectionSent = false;
                  finalAck = false;
                  lastProgress = 0;
                  progressSection = 0;
                  sectionCount = (lastCount==0)?sendCount:sendCount+1;
            }
            if (section < sendCount) {
                  byte[] realSend = new byte[mtu];
                  realSend[0] = 0x01;
                  realSend[1] = (byte) 0xF4;
                  realSend[2] = (byte) 0xAB;
                  realSend[3] = 0x03;
                  // Data segment length
                  realSend[4] = (byte) (realSend.length - 5);

                  // section 序号（大端序）
                  realSend[5] = (byte) (section >> 24 & 0xFF);
                  realSend[6] = (byte) (section >> 16 & 0xFF);
                  realSend[7] = (byte) (section >> 8 & 0xFF);
                  realSend[8] = (byte) (section & 0xFF);
                  System.arraycopy(fileData, section * count, realSend, 9, count);
                  BleClient.getInstance().send(realSend);
                  // When the data divides evenly the last full section is the final data, so the
                  // next step is scheduled after the 500 ms wait instead of sending a remainder
                  // section.
                  if (section == sendCount-1 && lastCount==0) {
                        lastSectionSent = true;
                        LogUtils.i("0最后一条延迟500ms, section =" + section);
                        //让发送结束命令生效
                        sendDelayedMessage(waitTimeout);
                  } else {
                        // cur is the number of whole 4096-byte blocks sent so far; with 238-byte
                        // sections it goes from 0 to 1 at section 17, where the flow controller is
                        // asked to throttle instead of the next section being scheduled at once.
                        int cur = ((section + 1) * count)/FLOW_THRESHOLD;
                        progressSection = cur;
                        if(lastProgress != cur){
                              lastProgress = cur;
                              LogUtils.i("" + section);
                              flowController.throttle(4);
                        }else {
                              sendDelayedMessage(0);
                        }
                  }
            } else {
                  // Past the full sections: after the end marker has gone further calls only log;
                  // right after the last data section the end marker is sent and queued message 2
                  // removed so no more steps follow; otherwise the remainder section is sent and
                  // the next step scheduled.
                  if (finalAck) {
                        LogUtils.i("");
                  } else if (lastSectionSent) {
                        //发送结束命令
                        finalAck = true;
                        sendEndMarker();
                        lastSectionSent = false;
                        handler.removeMessages(2);
                  } else if (lastCount != 0) {
                        byte[] lastSend = new byte[lastCount + 9];
                        lastSend[0] = 0x01;
                        lastSend[1] = (byte) 0xF4;
                        lastSend[2] = (byte) 0xAB;
                        lastSend[3] = 0x03;
                        // Data segment length
                        lastSend[4] = (byte) (lastSend.length - 5);

                        // section 序号（大端序）
                        lastSend[5] = (byte) (section >> 24 & 0xFF);
                        lastSend[6] = (byte) (section >> 16 & 0xFF);
                        lastSend[7] = (byte) (section >> 8 & 0xFF);
                        lastSend[8] = (byte) (section & 0xFF);
                        System.arraycopy(fileData, section * count, lastSend, 9, lastCount);
                        BleClient.getInstance().send(lastSend);
                        LogUtils.i("1最后一条延迟500ms, section =" + section);
                        //让发送结束命令生效
                        sendDelayedMessage(waitTimeout);
                  }
                  // Set on every pass beyond the full sections, so the following step sends the
                  // end marker.
                  lastSectionSent = true;
            }
      }


      private Handler handler;

      /**
       * All messages run on this one thread, so a blocking call made here, such as
       * sendNaviSegment's wait, holds back later messages until it returns.
       */
      private void initHandler() {
            // 创建 HandlerThread
            HandlerThread handlerThread = new HandlerThread("HandlerThread");
            handlerThread.start();

            // 创建 Handler 并将其附加到 HandlerThread 的 Looper 上
            handler = new Handler(handlerThread.getLooper()) {
                  @Override
                  public void handleMessage(Message msg) {
                        int section = 0;
                        switch (msg.what) {
                              // 发送下一个文件分段
                              case 2:
                                    // A lost connection ends the transfer with failure code 620; a
                                    // busy device retries after 2 ms without advancing; otherwise
                                    // the shared breakpoint is advanced, that section sent and
                                    // progress reported out of sectionCount.
                                    if (UteBleClient.getUteBleClient().isConnected() == false) {
                                          reportFailure(1, 620, new Throwable("蓝牙已断开连接"));
                                          stopSending();
                                    } else {
                                          if(DeviceBusyGate.getInstance().isBusy()){
                                                sendDelayedMessage(2);
                                          }else {
                                                breakpoint += 1;
                                                sendSection(breakpoint);
                                                reportProgress(2, breakpoint, sectionCount);
                                          }
                                    }
                                    break;
                              // 导航分段应答
                              case 3:
                                    // arg1 carries byte 5 of the 0xAB07 reply: 1 starts over at
                                    // segment 0, 2 moves on after an acknowledgement, 3 resends
                                    // the current segment; other values are ignored.
                                    section = msg.arg1;
                                    if (section == 1) {
                                          ackCount = 0;
                                          sendNaviSegment(ackCount);
                                    }else if(section == 2){
                                          ackCount+=1;
                                          sendNaviSegment(ackCount);
                                    }else if(section == 3) {
                                          sendNaviSegment(ackCount);
                                    }
                                    break;
                              default:
                                    break;
                        }
                  }
            };
      }

      /**
       * Always posts message 2, with the delay in milliseconds; 0 queues it for the next turn of
       * the handler thread.
       */
      private void sendDelayedMessage(int value) {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessageDelayed(msg, value);
      }

      //文件传输
      private boolean lastSectionSent = false;
      /**
       * Set once the end marker has been sent so later sendSection calls do not send it again.
       */
      private boolean finalAck = false;

      //根据偏移量回复指定section数据
      public Response sendSectionRequest(int offset, int length) {
            // Builds a 14-byte frame: header 01 F4 AB 0A, length byte 6, a big-endian 4-byte
            // offset and a big-endian 2-byte length, with bytes 11 to 13 left zero; offset 256 and
            // length 512 give 00 00 01 00 and 02 00. It waits on directCommandKey, released by
            // 0xAB09 with FD or by 0xAB0A.
            statusCode = 408;
            byte[] realSend = new byte[14];
            realSend[0] = 0x01;
            realSend[1] = (byte) 0xF4;
            realSend[2] = (byte) 0xAB;
            realSend[3] = (byte) 0x0A;
            realSend[4] = (byte) 0x06;
            // 4字节 section 偏移量（大端序）
            realSend[5] = (byte) ((offset >> 24) & 0xFF);
            realSend[6] = (byte) ((offset >> 16) & 0xFF);
            realSend[7] = (byte) ((offset >> 8) & 0xFF);
            realSend[8] = (byte) (offset & 0xFF);
            realSend[9] = (byte) (((length >> 8) & 0xFF));
            realSend[10] = (byte) ((length & 0xFF));
            SubPackageUtil.getInstance().enqueueSingle(realSend);
            CountDownLatchUtil.getInstance().myWait(directCommandKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(directCommandKey);
            return new Response(statusCode);
      }

      //发送指定命令
      public Response sendDirectCommand(byte[] value) {
            // Prefixes the payload with its length as two big-endian bytes, so a 300-byte command
            // starts 01 2C and lengths beyond 65535 lose their high bits; the frame is sent
            // sub-packaged under 0xAB09.
            statusCode = 408;
            // 2bytes 数据长度
            byte[] sizeByte = new byte[2];
            sizeByte[0] = (byte) ((value.length >> 8) & 0xFF);
            sizeByte[1] = (byte) ((value.length) & 0xFF);
            byte[] realSend;
            realSend = ByteDataUtil.getInstance().copyTwoArrays(sizeByte, value);
            SubPackageUtil.getInstance().sendSubPackaged(500, 0xAB09, realSend);
            CountDownLatchUtil.getInstance().myWait(directCommandKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(directCommandKey);
            return new Response(statusCode);
      }

      /**
       * Write-completion hook that looks only at the final piece (remain 0). Bytes 4 and 5 of the
       * written value form a code; 0x04FF logs the transfer time and speed, so 1200 KiB in 10 s
       * gives 120, and any other code pulls the next fragment.
       */
      public void onSendCompleted(byte[] value, int remain) {
            if (remain == 0) {
                  //解析返回的数据
                  int valueCode = ((value[4] << 8) & 0xFF00) | (value[5] & 0x00FF);
                  if (valueCode == 0x04FF) {
                        int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
                        int dataSize = fileData.length / 1024;
                        // Skipping the log for transfers under one second avoids dividing by zero.
                        if (time > 0) {
                              LogUtils.i("结束命令的回调,time = " + time + "秒,dataSize =" + dataSize + "kb,speed =" + dataSize / time + "");
                        }
                  } else {
                        resumeIfSending();
                  }
            }
      }

      /**
       * Sends the UTF-8 name and waits for the 0xAB04 reply, whose byte 5 fills deleteStatus.
       */
      public Response deleteFile(String value) {
            statusCode = 408;
            deleteStatus = new OfflineMapFileDeleteStatus();
            byte[] sendByte = GBUtils.getInstance().strToUtf8Byte(value);
            byte[] foreByte = {};
            //组装数据
            byte[] realSend = {};
            realSend = ByteDataUtil.getInstance().copyTwoArrays(foreByte, sendByte);
            SubPackageUtil.getInstance().enqueueSingle(realSend);
            CountDownLatchUtil.getInstance().myWait(deleteKey);
            CountDownLatchUtil.getInstance().removeCountDownLatch(deleteKey);
            return new Response(statusCode, deleteStatus);
      }

      /**
       * Exactly four bytes are required, otherwise 0; masking with 0xFFFFFFFFL keeps the value
       * unsigned, so FF FF FF FE yields 4294967294 rather than -2.
       */
      private long bytesToUint32(byte[] byteArray) {
            if (byteArray.length != 4) {
                  return 0;
            }
            ByteBuffer buffer = ByteBuffer.wrap(byteArray);
            buffer.order(ByteOrder.BIG_ENDIAN); // 设置字节顺序为大端
            return buffer.getInt() & 0xFFFFFFFFL; // 读取 4 字节整数并转换为无符号整数
      }

      /**
       * Exactly eight bytes or 0; the value is read big-endian as a signed long.
       */
      private long bytesToLong(byte[] byteArray) {
            if (byteArray.length != 8) {
                  return 0;
            }
            ByteBuffer buffer = ByteBuffer.wrap(byteArray);
            buffer.order(ByteOrder.BIG_ENDIAN); // 设置字节顺序为大端
            return buffer.getLong(); // 读取 8 字节整数
      }

}
