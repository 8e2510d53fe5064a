/*
 * Routes raw device packets to feature handlers by a 16-bit command number read big-endian from
 * the first two bytes. dispatch tests the commands from 418 to 507 in an if-else chain, so a
 * matched command reaches exactly one handler singleton. It then separately checks the first byte
 * for the audio recorder families. dispatchSecondary covers 4513 to 4519 with a switch, and
 * dispatchSimulated logs and reuses dispatch. Null or one-byte packets are dropped, unknown
 * numbers reach no handler, and every handler receives the whole array, header bytes included.
 */
package app.ble;

import app.device.ClockCommand;
import app.device.DeviceCommandHandler;
import app.device.DeviceCommandManager;
import app.device.TwoWaySettingFetcher;
import app.device.HealthLabSync;
import app.device.DeviceMessageManager;
import app.device.DeviceDataSync;
import app.device.FitnessHistoryManager;
import app.device.AlarmProcessor;
import app.device.OtaManager;
import app.device.WorkoutHistoryManager;
import app.device.MorningNewsController;
import app.device.WeatherRequestManager;
import app.device.DeviceSyncManager;
import app.device.MusicCommand;
import app.device.MenstrualManager;
import app.device.DeviceCommandHub;
import app.device.DoNotDisturbHandler;
import app.device.WorldClockManager;
import app.device.MotionSensingCommand;
import app.device.OfflineMapTransfer;
import app.device.TransactionSync;
import app.device.AiTrainPlanSender;
import app.device.ElectronicCardProcessor;
import app.device.FileTransferManager;
import app.device.TemperatureController;
import app.command.Cmd489Handler;
import app.command.Cmd498Handler;
import app.command.Cmd483Handler;
import app.command.Cmd465Handler;
import app.command.Cmd496Handler;
import app.command.Cmd497Handler;
import app.command.Cmd495Handler;
import audio.recorder.AudioRecorderManager;
import app.headset.Cmd4515Handler;
import app.headset.TimeSettingCommands;
import app.headset.DeviceConfigCommands;
import app.headset.GlassesController;
import app.headset.HeadsetController;
import app.headset.SmartTransferManager;
import app.headset.DeviceStatusCommands;

import com.yc.nadalsdk.log.LogUtils;

/**
 * 按命令号分发设备数据
 */
public class WifiDispatcher {

    /**
     * Created lazily by the synchronized getInstance; the class has no other fields.
     */
    public static WifiDispatcher instance;

    public static synchronized WifiDispatcher getInstance() {
        if (instance == null) {
            instance = new WifiDispatcher();
        }
        return instance;
    }

    public void dispatch(String device, byte[] data) {
        // Arrays that are null or only one byte long return here with no handler called, so
        // data[1] is never read out of range.
        if (data != null && data.length >= 2) {
            // CMD 高8位在data[0]，低8位在data[1]
            int cmd = (( data[0] << 8)& 0xff00) | (data[1] & 0xff);
            // Masking with 0xff00 removes the sign extension of a negative byte: data[0] = 0x81
            // gives -127 << 8 = 0xFFFF8100, masked to 0x8100. Example: bytes 0x01 0xA2 give 0x01A2
            // = 418, which this test sends to ClockCommand.
            if (418 == cmd) {
                ClockCommand.getInstance().onReceive(data);
            } else if (419 == cmd) {
                ClockCommand.getInstance().onClockStatus(data);
            } else if (421 == cmd) {
                DeviceCommandManager.getInstance().handleReceivedData(data);
            } else if (420 == cmd) {
                DeviceCommandHandler.getInstance().onDataReceived(data);
            } else if (432 == cmd) {
                DeviceMessageManager.getInstance().onSendComplete(data);
            } else if (434 == cmd) {
                DeviceMessageManager.getInstance().handleReply(data);
            } else if (435 == cmd) {
                DeviceMessageManager.getInstance().onSupportTypesReceived(data);
            } else if (433 == cmd) {
                DeviceMessageManager.getInstance().onConventionData(data);
            } else if (449 == cmd || 450 == cmd || 451 == cmd) {
                FitnessHistoryManager.getInstance().onCmd449To451Received(data);
            } else if (453 == cmd) {
                FitnessHistoryManager.getInstance().onCmd453Received(data);
            } else if (454 == cmd) {
                FitnessHistoryManager.getInstance().onCmd454Received(data);
            } else if (452 == cmd) {
                FitnessHistoryManager.getInstance().onCmd452Received(data);
            } else if (455 == cmd) {
                AlarmProcessor.getInstance().onReceive(data);
            } else if (457 == cmd) {
                WorkoutHistoryManager.getInstance().onCmd457Received(data);
            } else if (485 == cmd) {
                WorkoutHistoryManager.getInstance().onCmd485Received(data);
            } else if (488 == cmd) {
                WorkoutHistoryManager.getInstance().onCmd488Received(data);
            } else if (492 == cmd) {
                WorkoutHistoryManager.getInstance().onCmd492Received(data);
            } else if (458 == cmd) {
                MorningNewsController.getInstance().onDataReceived(data);
            } else if (483 == cmd) {
                Cmd483Handler.getInstance().onCmd483Received(data);
            } else if (484 == cmd) {
                Cmd483Handler.getInstance().onCmd484Received(data);
            } else if (493 == cmd) {
                WorldClockManager.getInstance().onDataReceived(data);
            } else if (494 == cmd) {
                MotionSensingCommand.getInstance().onReceive(data);
            } else if (504 == cmd) {
                ElectronicCardProcessor.getInstance().onReceive(data);
            } else if (482 == cmd) {
                MusicCommand.getInstance().onReceive(data);
            } else if (490 == cmd) {
                DoNotDisturbHandler.getInstance().onDataReceived(data);
            } else if (486 == cmd) {
                MenstrualManager.getInstance().onDataReceived(data);
            } else if (481 == cmd) {
                DeviceSyncManager.getInstance().onDataReceived(data);
            } else if (448 == cmd) {
                DeviceDataSync.getInstance().onDataReceived(data);
            } else if (480 == cmd) {
                WeatherRequestManager.getInstance().onReceive(data);
            } else if (489 == cmd) {
                Cmd489Handler.getInstance().onDataReceived(data);
            } else if (456 == cmd) {
                OtaManager.getInstance().onDataReceived(data);
            } else if (491 == cmd) {
                DeviceCommandHub.getInstance().onDataReceived(data);
            } else if (487 == cmd) {
                DeviceCommandHub.getInstance().handleResponse(data);
            } else if (498 == cmd) {
                Cmd498Handler.getInstance().onDataReceived(data);
            } else if (495 == cmd) {
                Cmd495Handler.getInstance().onDataReceived(data);
            } else if (496 == cmd) {
                Cmd496Handler.getInstance().onDataReceived(data);
            } else if (499 == cmd) {
                Cmd497Handler.getInstance().onCmd499Received(data);
            } else if (497 == cmd) {
                Cmd497Handler.getInstance().onCmd497Received(data);
            } else if (423 == cmd) {
                HealthLabSync.getInstance().onPacketReceived(data);
            } else if (500 == cmd) {
                OfflineMapTransfer.getInstance().handleResponse(data);
            } else if (501 == cmd) {
                TransactionSync.getInstance().onPacketReceived(data);
            } else if (505 == cmd) {
                FileTransferManager.getInstance().onReceivePacket(data);
            } else if (506 == cmd) {
                FileTransferManager.getInstance().onDeleteDataReceived(data);
            } else if (507 == cmd) {
                TemperatureController.getInstance().onDataReceived(data);
            } else if (502 == cmd) {
                AiTrainPlanSender.getInstance().onNotify(data);
            } else if (465 == cmd) {
                Cmd465Handler.getInstance().onDataReceived(data);
            } else if (422 == cmd) {
                TwoWaySettingFetcher.getInstance().onDataReceived(data);
            }

            // This second check runs after the chain whatever the chain matched, not as an else
            // branch. The chain's numbers (418 to 507) and the audio list (257 to 297) do not
            // overlap, so a packet whose first byte is 1 reaches at most one handler. First bytes
            // 2 and 5 give numbers 512 to 767 and 1280 to 1535, which are outside the chain as
            // well.
            byte firstByte = data[0];
            if (1 == (firstByte & 255)) {
                // Built the same way from the same two bytes, so subCmd equals cmd; for example,
                // bytes 0x01 0x01 give 257, which is in the list below.
                int subCmd = (( firstByte << 8)& 0xff00) | (data[1] & 0xff);
                // Only the listed values are routed; a number inside the range but absent from the
                // list, such as 259, reaches no handler.
                if (257 == subCmd || 258 == subCmd
                        || 262 == subCmd || 269 == subCmd
                        || 282 == subCmd || 292 == subCmd
                        || 294 == subCmd || 296 == subCmd
                        || 297 == subCmd || 276 == subCmd
                        || 277 == subCmd || 278 == subCmd
                        || 279 == subCmd || 280 == subCmd
                        || 284 == subCmd || 285 == subCmd
                        || 286 == subCmd || 287 == subCmd)
                    AudioRecorderManager.getInstance().handleResponse(data);
            }  else if (2 == (firstByte & 255)) {
                // Every packet whose first byte is 2 is treated as audio data, whatever its second
                // byte.
                AudioRecorderManager.getInstance().onAudioDataReceived(data);
            } else if (5 == (firstByte & 255)) {
                AudioRecorderManager.getInstance().onMarkedDataReceived(data);
            }
        }
    }


    public void dispatchSecondary(String device, byte[] data) {
        // cmd stays 0 for null or short data, and 0 matches no case, so no handler sees such
        // arrays.
        int cmd = 0;
        if (data != null && data.length >= 2) {
            // Because & binds tighter than |, this equals the form used in dispatch. Example:
            // bytes 0x11 0xA1 give 0x11A1 = 4513, which goes to TimeSettingCommands.
            cmd = (data[0] << 8) & 0xFF00 | (data[1] & 0xFF);

        }
        // Values outside 4513 to 4519 are ignored here, including those that dispatch handles;
        // there is no fallback to dispatch.
        switch (cmd) {
            case 4513:
                TimeSettingCommands.getInstance().onDataReceived(data);
                break;

            case 4514:
                DeviceConfigCommands.getInstance().onDataReceived(data);
                break;

            case 4515:
                Cmd4515Handler.getInstance().onDataReceived(data);
                break;

            case 4516:
                GlassesController.getInstance().handleResponse(data);
                break;

            case 4517:
                HeadsetController.getInstance().onDataReceived(data);
                break;

            case 4518:
                SmartTransferManager.getInstance().onDataReceived(data);
                break;

            case 4519:
                DeviceStatusCommands.getInstance().onDataReceived(data);
                break;
        }
    }


    public void dispatchSimulated(String device, byte[] data) {
        // The device id is only logged, and the bytes go through dispatch exactly like a received
        // packet, so secondary-range commands sent this way reach no handler.
        LogUtils.i("BLE--->APK 模拟 = " + device);
        dispatch(device, data);
    }
}
