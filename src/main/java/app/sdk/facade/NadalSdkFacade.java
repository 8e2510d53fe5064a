/*
 * Routes app requests to a set of device manager classes: each public method reaches one manager
 * through that manager's getInstance, forwards its arguments, and returns what the manager
 * returns. A few methods do work of their own before forwarding. The custom-data commands pick a
 * fixed command number and turn booleans into 1 or 0. The music and map sync methods wrap single
 * requests into lists and may force file type 1. The music and playlist file methods resolve a
 * root path or drive from index 1 or 2. Most methods return a Response; the download and upload
 * methods return the manager's Future, and a few return a plain object, a byte array, a boolean or
 * nothing.
 */
package app.sdk.facade;

import app.bluetooth.BluetoothHelper;
import app.device.AiTrainPlanSender;
import app.device.AiWatchManager;
import app.device.AlarmProcessor;
import app.device.ChatGptManager;
import app.device.ClockCommand;
import app.device.DeviceAuthManager;
import app.device.DeviceCommandHandler;
import app.device.DeviceCommandHub;
import app.device.DeviceCommandManager;
import app.device.DeviceDataSync;
import app.device.DeviceMessageManager;
import app.device.DeviceSyncManager;
import app.device.DoNotDisturbHandler;
import app.device.DrinkWaterManager;
import app.device.ElectronicCardProcessor;
import app.device.FileTransferManager;
import app.device.FitnessHistoryManager;
import app.device.GpsManager;
import app.device.HealthLabSync;
import app.device.MenstrualManager;
import app.device.MorningNewsController;
import app.device.MotionSensingCommand;
import app.device.MultiFileManager;
import app.device.MusicCommand;
import app.device.OfflineMapTransfer;
import app.device.OtaManager;
import app.device.OtaPacketSender;
import app.device.TemperatureController;
import app.device.TransactionSync;
import app.device.TwoWaySettingFetcher;
import app.device.WatchFaceManager;
import app.device.WeatherRequestManager;
import app.device.WorkoutHistoryManager;
import app.device.WorldClockManager;
import app.headset.DeviceConfigCommands;
import app.headset.DeviceStatusCommands;
import app.headset.GlassesController;
import app.headset.HeadsetController;
import app.headset.HeadsetSyncManager;
import app.headset.SmartTransferManager;
import app.headset.TimeSettingCommands;
import audio.recorder.AudioRecorderManager;

import android.bluetooth.BluetoothDevice;

import com.yc.nadalsdk.bean.AIWatchStatus;
import com.yc.nadalsdk.bean.AIWatchVoiceContent;
import com.yc.nadalsdk.bean.ActivateWarrantyTimeConfig;
import com.yc.nadalsdk.bean.ActivityRemind;
import com.yc.nadalsdk.bean.AppPermissionSet;
import com.yc.nadalsdk.bean.AtmosphereQuery;
import com.yc.nadalsdk.bean.AuthorizationCode;
import com.yc.nadalsdk.bean.AutoBloodSugar;
import com.yc.nadalsdk.bean.AutoBloodSugarInterval;
import com.yc.nadalsdk.bean.AutoBpIntervalInfo;
import com.yc.nadalsdk.bean.AutoMoodIntervalInfo;
import com.yc.nadalsdk.bean.AutoStressConfig;
import com.yc.nadalsdk.bean.BloodOxygenRemind;
import com.yc.nadalsdk.bean.BloodPressureUnit;
import com.yc.nadalsdk.bean.BloodSugarUnit;
import com.yc.nadalsdk.bean.ChatGptAnswerContent;
import com.yc.nadalsdk.bean.ChatGptStatus;
import com.yc.nadalsdk.bean.ChatGptVoiceContent;
import com.yc.nadalsdk.bean.ControlDeviceHealthConfig;
import com.yc.nadalsdk.bean.DeviceActiveInfo;
import com.yc.nadalsdk.bean.DeviceDebugState;
import com.yc.nadalsdk.bean.DeviceInfoRequest;
import com.yc.nadalsdk.bean.DeviceOperatorConfig;
import com.yc.nadalsdk.bean.DevicePasswordConfig;
import com.yc.nadalsdk.bean.DoNotDisturbInfo;
import com.yc.nadalsdk.bean.DownloadConfig;
import com.yc.nadalsdk.bean.DrinkWaterRemindInfo;
import com.yc.nadalsdk.bean.FutureWeatherConfig;
import com.yc.nadalsdk.bean.GpsCoordinates;
import com.yc.nadalsdk.bean.HeartRateIntervalConfig;
import com.yc.nadalsdk.bean.HeartRateZonConfig;
import com.yc.nadalsdk.bean.HonorAccountConfig;
import com.yc.nadalsdk.bean.MenstrualCapability;
import com.yc.nadalsdk.bean.MenstrualCycleData;
import com.yc.nadalsdk.bean.MessageInfo;
import com.yc.nadalsdk.bean.MorningNewsContentSwitch;
import com.yc.nadalsdk.bean.MotionFrameIndexRequest;
import com.yc.nadalsdk.bean.MotionGoalConfig;
import com.yc.nadalsdk.bean.MusicAppPlayInfo;
import com.yc.nadalsdk.bean.NotificationConfig;
import com.yc.nadalsdk.bean.OfflineMapFileInfo;
import com.yc.nadalsdk.bean.PaceZoneConfig;
import com.yc.nadalsdk.bean.PackageHeader;
import com.yc.nadalsdk.bean.PhoneState;
import com.yc.nadalsdk.bean.RecordDetailRequest;
import com.yc.nadalsdk.bean.RecordGpsInfo;
import com.yc.nadalsdk.bean.RecordRequest;
import com.yc.nadalsdk.bean.RegionLockConfig;
import com.yc.nadalsdk.bean.RemindConfig;
import com.yc.nadalsdk.bean.ReplyDeviceContentInfo;
import com.yc.nadalsdk.bean.ReplyDeviceContentStatus;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.SciSleepData;
import com.yc.nadalsdk.bean.SciSleepFileRequest;
import com.yc.nadalsdk.bean.ScreenInfoConfig;
import com.yc.nadalsdk.bean.SoundVibrationConfig;
import com.yc.nadalsdk.bean.StateFrameIndex;
import com.yc.nadalsdk.bean.StatusFrameCountRequest;
import com.yc.nadalsdk.bean.StressFileRequest;
import com.yc.nadalsdk.bean.TemperatureParams;
import com.yc.nadalsdk.bean.TimeClock;
import com.yc.nadalsdk.bean.TimeDisplay;
import com.yc.nadalsdk.bean.TodayWeatherConfig;
import com.yc.nadalsdk.bean.TrackNavigationRecordBean;
import com.yc.nadalsdk.bean.UpgradeConfig;
import com.yc.nadalsdk.bean.UserPhysicalInfo;
import com.yc.nadalsdk.bean.VersionConfig;
import com.yc.nadalsdk.bean.WarningEventRequest;
import com.yc.nadalsdk.bean.WeatherErrorConfig;
import com.yc.nadalsdk.bean.WorkOutManageInfo;
import com.yc.nadalsdk.bean.WorkoutAbilityConfig;
import com.yc.nadalsdk.bean.WorkoutLength;
import com.yc.nadalsdk.bean.WorkoutPace;
import com.yc.nadalsdk.bean.WorkoutRealTimeData;
import com.yc.nadalsdk.bean.aiplan.AITrainDeleteBean;
import com.yc.nadalsdk.bean.aiplan.AITrainPlanBean;
import com.yc.nadalsdk.bean.aiplan.AITrainPlanReminderTime;
import com.yc.nadalsdk.bean.file.FileInfoRequest;
import com.yc.nadalsdk.bean.file.MusicPlaylistBean;
import com.yc.nadalsdk.bean.file.SyncFileRequest;
import com.yc.nadalsdk.bean.recorder.RequestAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestDeleteAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestDeleteMarkedFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestHandshakeInfo;
import com.yc.nadalsdk.bean.recorder.RequestMarkedFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestSyncAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.RequestSyncMarkedFileInfo;
import com.yc.nadalsdk.bean.smart.DeleteGlassesFilesByName;
import com.yc.nadalsdk.bean.smart.DeleteGlassesFilesByType;
import com.yc.nadalsdk.bean.smart.DeviceResetConfig;
import com.yc.nadalsdk.bean.smart.HeadsetAccountConfig;
import com.yc.nadalsdk.bean.smart.PushStreamInfo;
import com.yc.nadalsdk.bean.smart.SmartAuthorizationCode;
import com.yc.nadalsdk.bean.smart.SmartGpsInfo;
import com.yc.nadalsdk.bean.smart.VideoParametersInfo;
import com.yc.nadalsdk.bean.transaction.TransactionDataBean;
import com.yc.nadalsdk.listener.AIAgentMemoSyncListener;
import com.yc.nadalsdk.listener.AppQuickReplySyncListener;
import com.yc.nadalsdk.listener.ChatGptMemoSyncListener;
import com.yc.nadalsdk.listener.ContactsQueryListener;
import com.yc.nadalsdk.listener.ContactsSyncListener;
import com.yc.nadalsdk.listener.FileService;
import com.yc.nadalsdk.listener.SmsReplySyncListener;
import com.yc.nadalsdk.listener.SosCallQueryListener;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.watchface.bean.ApplyWatchFace;
import com.yc.nadalsdk.watchface.bean.ImageWatchFaceConfig;
import com.yc.nadalsdk.watchface.bean.WatchFaceFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * SDK 门面类
 */
public class NadalSdkFacade {
    /**
     * Holds the one shared facade. The field is public and not final, so any caller can replace or
     * clear it; after it is set to null the next getInstance call builds a fresh object. The
     * facade keeps no other state: every method forwards in a single call to a manager reached
     * through that manager's own getInstance, so the object in this field only decides which class
     * receives a call, never what is sent. Methods that take a raw List pass it on unchecked; only
     * syncMusicFileContentsSpp and syncMusicFileContents look at the elements themselves.
     */
    public static NadalSdkFacade instance;

    /**
     * Builds the facade lazily on the first call and returns that same object for as long as the
     * public field stays non-null. The class declares no constructor, so the default one runs and
     * sets nothing.
     */
    public static NadalSdkFacade getInstance() {
        if (instance == null) {
            instance = new NadalSdkFacade();
        }
        return instance;
    }

    /**
     * Makes the same MorningNewsController.queryEnable call as queryMorningNewsEnable, so either
     * method gives the caller the same result.
     */
    public Response queryMorningNewsState() {
        return MorningNewsController.getInstance().queryEnable();
    }

    /**
     * Uses the shared custom-data command with first argument 3. The same sendCustomData call also
     * serves setScreenAutoLight (1), resetFactory (2), setFindWearCmd (4) and
     * setDisconnectRemind (5). The first argument alone decides which command the device receives, so
     * changing it sends the value to another command. The second argument is 1 at every call site
     * in this class.
     */
    public Response setCameraStatus(int state) {
        // The state goes out as given, with no range check here; for example setCameraStatus(0)
        // sends command 3, second argument 1, value 0.
        return DeviceCommandManager.getInstance().sendCustomData(3, 1, state);
    }

    public Response setChatGptStatus(ChatGptStatus chatGptStatus) {
        // The caller's status object goes to ChatGptManager unchanged; nothing is checked or
        // copied here, so a null argument reaches the manager as null.
        return ChatGptManager.getInstance().setChatGptStatus(chatGptStatus);
    }

    public Response deleteAITrainPlan(AITrainDeleteBean deleteAITrainPlanBean) {
        // All AI training-plan methods in this class, including the reminder-time, content,
        // version and parameter queries, reach this same AiTrainPlanSender.
        return AiTrainPlanSender.getInstance().deleteTrainPlan(deleteAITrainPlanBean);
    }

    public Response setAutoHeartRate(boolean enable) {
        // The boolean is forwarded as a boolean to setAutoSwitch. Contrast setScreenAutoLight,
        // which converts its flag to 1 or 0 itself before sending.
        return DeviceSyncManager.getInstance().setAutoSwitch(enable);
    }

    public Response queryAITrainPlanReminderTime() {
        // Takes no argument; setAITrainPlanReminderTime is the matching call on the same sender
        // and passes an AITrainPlanReminderTime object.
        return AiTrainPlanSender.getInstance().queryReminderTime();
    }

    public Response setWeightUnit(int unit) {
        // The unit int reaches DeviceCommandManager.queryCameraState untouched; no unit mapping
        // happens in the facade, so what each value means is settled by that manager.
        return DeviceCommandManager.getInstance().queryCameraState(unit);
    }

    public Response queryMotionRecognitionEnable() {
        // Returns WorkoutHistoryManager.queryWorkoutList; setMotionRecognitionEnable reaches the
        // same manager through setTrackSwitch.
        return WorkoutHistoryManager.getInstance().queryWorkoutList();
    }

    public Response setContinuousBloodOxygen(boolean enable) {
        // The flag goes to FitnessHistoryManager.setSleepSwitch, while queryContinuousBloodOxygen
        // reads through DeviceSyncManager.getBloodOxygen, so this setter and that query use
        // different managers.
        return FitnessHistoryManager.getInstance().setSleepSwitch(enable);
    }

    public Response setChatGptVoiceContent(ChatGptVoiceContent chatGptVoiceContent) {
        // The voice content goes out through sendChatGptVoice; setChatGptAnswerContent uses
        // sendChatGptAnswer on the same manager.
        return ChatGptManager.getInstance().sendChatGptVoice(chatGptVoiceContent);
    }

    public Response setAITrainPlanReminderTime(AITrainPlanReminderTime aiTrainPlanReminderTime) {
        return AiTrainPlanSender.getInstance().setReminderTime(aiTrainPlanReminderTime);
    }

    public Response getTrackNavigationParams() {
        // GpsManager.queryState takes no argument; setTrackNavigationRecord writes through
        // setTrackRecord on the same GpsManager.
        return GpsManager.getInstance().queryState();
    }

    public Response clearAccountID() {
        // DeviceCommandHub.requestDeviceReset is called with no argument, so no account value
        // travels from this facade.
        return DeviceCommandHub.getInstance().requestDeviceReset();
    }

    public Response queryAIProvider() {
        // ChatGptManager.queryChatGptState is called here, while queryChatGptEnable calls
        // queryAiState on the same manager, so these two queries make separate calls.
        return ChatGptManager.getInstance().queryChatGptState();
    }

    /**
     * Resolves drive index 1 and passes the result straight to requestDiskUsage;
     * queryPlaylistDiskUsage does the same for index 2.
     */
    public Response queryMusicDiskUsage() {
        // The string from getDriveLetter(1) is not checked, so whatever it returns, null included,
        // becomes the argument to requestDiskUsage.
        String disk = FileTransferManager.getInstance().getDriveLetter(1);
        return FileTransferManager.getInstance().requestDiskUsage(disk);
    }

    /**
     * Lists root path index 2 with sendPathRequestWrapper; deleteAllMusicFile does the same for index
     * 1. queryAllMusicFile and queryAllPlaylist list the same two roots through listDirectory
     * instead.
     */
    public Response deleteAllPlaylist() {
        // Every playlist method in this class resolves index 2 and every music-file method
        // resolves index 1, so swapping the number here would send the delete-all request to the
        // other root.
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(2);
        return FileTransferManager.getInstance().sendPathRequestWrapper(fileAll);
    }

    public Response controlDeviceHealthTesting(ControlDeviceHealthConfig controlDeviceHealthConfig) {
        // The health-test config goes unchanged to DeviceSyncManager.controlDeviceHealthTest.
        return DeviceSyncManager.getInstance().controlDeviceHealthTest(controlDeviceHealthConfig);
    }

    /**
     * The FileInfoRequest methods differ only in root index and sender: deleteOneMusicFile uses 1 with
     * sendFileRequest, deleteOnePlaylist 2 with sendFileRequest, queryOneMusicFile 1 with
     * requestFileInfo, and queryOnePlaylist 2 with requestFileInfo. readPlaylistContent (2) and
     * readMusicFileContent (1) pass the bare index to requestRemoteFileInfo and do not resolve a
     * path first.
     */
    public Response deleteOneMusicFile(FileInfoRequest fileInfoRequest) {
        // The root path is resolved again on each call and paired with the caller's request.
        // queryOneMusicFile resolves the same path but sends through requestFileInfo.
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(1);
        return FileTransferManager.getInstance().sendFileRequest(fileAll, fileInfoRequest);
    }

    public Response toggleHeadsetAudioRecording(int state) {
        // The state reaches GlassesController.setDisplayMode untouched;
        // toggleGlassesVideoRecording sends its own state through setAudioMode on the same
        // controller.
        return GlassesController.getInstance().setDisplayMode(state);
    }

    public Response deleteMessage(int messageType) {
        // The messageType goes to DeviceMessageManager.requestStatus as given; no value is
        // rejected or mapped here.
        return DeviceMessageManager.getInstance().requestStatus(messageType);
    }

    public Response deleteAllMusicFile() {
        // Resolves index 1, the root used by the other music-file methods, and sends the resulting
        // path through sendPathRequestWrapper.
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(1);
        return FileTransferManager.getInstance().sendPathRequestWrapper(fileAll);
    }

    public Response queryOfflineMapAuthStatus() {
        // One of several no-argument queries on OfflineMapTransfer; queryDeviceId,
        // queryMapServiceProvider, queryMapStoragePath and queryDeviceMapFreeSpace reach the same
        // class.
        return OfflineMapTransfer.getInstance().getAuthStatus();
    }

    public Response notifyDeviceUpdateMenstrualDataBle(int state) {
        // The int state goes to MenstrualManager.queryMenstrualMode with no mapping or validation
        // in the facade.
        return MenstrualManager.getInstance().queryMenstrualMode(state);
    }

    public Response setDeviceActivationStateDisplay(DeviceActiveInfo deviceActiveInfo) {
        // The activation info object is handed unchanged to
        // DeviceCommandManager.setDeviceActiveInfo.
        return DeviceCommandManager.getInstance().setDeviceActiveInfo(deviceActiveInfo);
    }

    public Response setMusicPlaylist(MusicPlaylistBean musicPlaylistBean, FileService.TransferCallback transferCallback) {
        // No list is built and no file type is set here, unlike the sync methods; the playlist
        // bean and callback go straight to sendPlaylist.
        return FileTransferManager.getInstance().sendPlaylist(musicPlaylistBean, transferCallback);
    }

    public Response getHeadsetInfo() {
        // HeadsetController also receives setHeadsetBrightnessLevel, setHeadsetAccount,
        // setHeadsetSoundMode and headsetDeviceResetOperation.
        return HeadsetController.getInstance().queryHeadsetInfo();
    }

    public Response queryOnePlaylist(FileInfoRequest fileInfoRequest) {
        // Index 2 is resolved to a path and sent with the caller's request through
        // requestFileInfo. queryOneMusicFile does the same with index 1.
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(2);
        return FileTransferManager.getInstance().requestFileInfo(fileAll, fileInfoRequest);
    }

    public Response getWatchFaceInfo(int state) {
        // The int goes to WatchFaceManager.queryByIndex. getWatchFaceParams and getImageWatchFace
        // query the same manager through queryState and queryStatus, which take no argument.
        return WatchFaceManager.getInstance().queryByIndex(state);
    }

    public Response queryOlvDeviceAuthInfo() {
        // DeviceAuthManager serves three separate queries: this one calls queryState,
        // queryOlvDeviceAuthState calls queryHealth, and queryWechatPayAuthState calls
        // queryConfig.
        return DeviceAuthManager.getInstance().queryState();
    }

    public Response setDeviceSN(String sn) {
        // The serial string goes to DeviceCommandHandler.setDeviceName. smartSetDeviceSN sends its
        // serial through DeviceConfigCommands.setDeviceName instead.
        return DeviceCommandHandler.getInstance().setDeviceName(sn);
    }

    public Response setDeviceDebugState(DeviceDebugState deviceDebugState) {
        // The debug-state object is forwarded unchanged to
        // DeviceCommandManager.setDeviceDebugState.
        return DeviceCommandManager.getInstance().setDeviceDebugState(deviceDebugState);
    }

    /**
     * Wraps one request in a new one-element list and sends it through syncMapFileContents, which ends in
     * FileTransferManager.sendFiles. The file type is left as the caller set it.
     * syncMusicFileContent reaches the same sendFiles call but forces the type to 1 first.
     */
    public Response syncMapFileContent(SyncFileRequest fileRequest, FileService.TransferCallback progressCallback) {
        List<SyncFileRequest> fileList = new ArrayList<SyncFileRequest>();
        fileList.add(fileRequest);
        return syncMapFileContents(fileList, progressCallback);
    }

    /**
     * 设置查找手机，类型 2 按 0 发送
     */
    public Response setFindMyPhone(int type) {
        // Writes an error-level log entry on every call before sending, so each use of this method
        // appears in the error log.
        LogUtils.e("缺少协议 setFindMyPhone 或是直接用 1.70 app 控制设备震动或响铃接口控制设备");
        // Maps type 2 to 0 and passes every other value unchanged to setFindWearCmd, so
        // custom-data command 4 carries the result: 2 becomes 0, 1 stays 1, 0 stays 0. Types 0 and
        // 2 therefore produce identical data at the device.
        return setFindWearCmd(type == 2 ? 0 : type);
    }

    /**
     * Sets file type 1 on the caller's own request object before wrapping it, and that change
     * stays on the object after the call. syncMusicFileContentsSpp sets the same type again, so this
     * behaves like syncMusicFileContentsSpp given a one-element list.
     */
    public Response syncMusicFileContentSpp(SyncFileRequest syncFileRequest, FileService.TransferCallback callback) {
        List<SyncFileRequest> fileList = new ArrayList<>();
        // A null request fails here with NullPointerException, after the empty list is created but
        // before anything reaches FileTransferManager.
        syncFileRequest.setFileType(1);
        fileList.add(syncFileRequest);
        return syncMusicFileContentsSpp(fileList, callback);
    }

    public Response readPlaylistContent(FileInfoRequest fileInfoRequest) {
        // The caller's request travels unchanged alongside the numeric index.
        return FileTransferManager.getInstance().requestRemoteFileInfo(2, fileInfoRequest);
    }

    public Response queryOlvDeviceAuthState() {
        return DeviceAuthManager.getInstance().queryHealth();
    }

    public Response setMenstrualBloodData(List bloodPressureUnits) {
        // The raw list goes to setMenstrualBloodBeanList unchecked, so the element types are only
        // tested, if at all, inside MenstrualManager.
        return MenstrualManager.getInstance().setMenstrualBloodBeanList(bloodPressureUnits);
    }

    /**
     * 获取设备信息
     */
    public Response getDeviceInfo(DeviceInfoRequest deviceInfoRequest) {
        return DeviceCommandHandler.getInstance().getDeviceInfo();
    }

    /**
     * 查询录音记录基本信息
     */
    public Response queryAudioRecordFileLists(RequestAudioRecordFileInfo requestAudioRecordFileInfo) {
        // Every method in this class that takes a recorder request bean forwards it to
        // AudioRecorderManager.
        return AudioRecorderManager.getInstance().queryAudioRecordFile(requestAudioRecordFileInfo);
    }

    public Response setMorningNewsEnable(boolean enable) {
        // Writes through setEnable; queryMorningNewsEnable and queryMorningNewsState both read
        // back through queryEnable.
        return MorningNewsController.getInstance().setEnable(enable);
    }

    public Response queryDeviceDirectoryConfig(String directory) {
        // Three string senders on OfflineMapTransfer are reached from this facade: the directory
        // goes through sendStringCommand, setOfflineMapAuthCode uses sendRawString, and
        // setOfflineMapLicense uses sendSizedString.
        return OfflineMapTransfer.getInstance().sendStringCommand(directory);
    }

    public Response setDeviceMac(String mac) {
        // The mac string goes to DeviceCommandHandler.setNickName, while smartSetDeviceMac sends
        // its mac through DeviceConfigCommands.setMacAddress.
        return DeviceCommandHandler.getInstance().setNickName(mac);
    }

    public Response queryAIWatchEnable() {
        // Calls AiWatchManager.queryScreenState; setAIWatchEnable passes its flag to
        // setWeatherSwitch on the same manager.
        return AiWatchManager.getInstance().queryScreenState();
    }

    public Response setAppQuickReplyEnable(boolean enable) {
        // Forwards the flag to DeviceMessageManager.setFeatureEnabled; syncAppQuickReplyContent
        // sends the reply list and listener to the same manager.
        return DeviceMessageManager.getInstance().setFeatureEnabled(enable);
    }

    public Response setDeviceOperator(DeviceOperatorConfig deviceOperatorConfig) {
        // The operator config goes to WorkoutHistoryManager.setOperatorConfig;
        // getDeviceOperatorState reads through queryWorkoutState on that manager.
        return WorkoutHistoryManager.getInstance().setOperatorConfig(deviceOperatorConfig);
    }

    public Response deleteAudioRecordFile(RequestDeleteAudioRecordFileInfo requestDeleteAudioRecordFileInfo) {
        // The delete request goes unchanged to AudioRecorderManager.deleteAudioRecordFile;
        // deleteMarkedFile uses deleteMarkedFile with its own request type.
        return AudioRecorderManager.getInstance().deleteAudioRecordFile(requestDeleteAudioRecordFileInfo);
    }

    public Response getWatchFaceParams() {
        return WatchFaceManager.getInstance().queryState();
    }

    public Response smartSetDeviceNetInfo(String mac, String netCode) {
        // The two strings are passed in the order mac, then netCode; because both are String, a
        // call site that swaps them is not caught by the compiler or here.
        return GlassesController.getInstance().setDisplayNames(mac, netCode);
    }

    public Response setLargeModeType(List modeNames) {
        // The list goes to sendAiMemoList unchecked; setAIAgentType uses sendAiPlanList on the
        // same ChatGptManager.
        return ChatGptManager.getInstance().sendAiMemoList(modeNames);
    }

    public Response queryPlaylistDiskUsage() {
        // Same two steps as queryMusicDiskUsage, with drive index 2.
        String disk = FileTransferManager.getInstance().getDriveLetter(2);
        return FileTransferManager.getInstance().requestDiskUsage(disk);
    }

    public Response getActivityRemind() {
        // Returns FitnessHistoryManager.queryState; setActivityRemind writes through the same
        // manager.
        return FitnessHistoryManager.getInstance().queryState();
    }

    /**
     * 设置设备密码
     */
    public Response setDevicePassword(DevicePasswordConfig devicePasswordBean) {
        return DeviceCommandManager.getInstance().setDevicePassword(devicePasswordBean);
    }

    public Response deleteMarkedFile(RequestDeleteMarkedFileInfo requestDeleteMarkedFileInfo) {
        return AudioRecorderManager.getInstance().deleteMarkedFile(requestDeleteMarkedFileInfo);
    }

    public Response getImageWatchFace() {
        // Calls WatchFaceManager.queryStatus, which is a separate call from the queryState used by
        // getWatchFaceParams.
        return WatchFaceManager.getInstance().queryStatus();
    }

    public Response setGpsParams(List gpsPointList) {
        // The raw GPS point list goes unchecked to sendGpsList; sendGpsCoordinates sends one
        // coordinate object through sendCoordinates instead.
        return GpsManager.getInstance().sendGpsList(gpsPointList);
    }

    public Response setAIWatchEnable(boolean enable) {
        return AiWatchManager.getInstance().setWeatherSwitch(enable);
    }

    public Response queryAllExistMapDirectoryNames() {
        // Returns OfflineMapTransfer.getDirectoryName; deleteOfflineMapFile removes a folder
        // through deleteFile on the same class.
        return OfflineMapTransfer.getInstance().getDirectoryName();
    }

    public Response queryTransactionData(int dataType) {
        // The dataType goes to TransactionSync. queryTransactionParam, getSupportTransactionCodes,
        // setTransactionData and deleteTransactionData use the same class.
        return TransactionSync.getInstance().queryTransactionData(dataType);
    }

    public Response setDoNotDisturb(DoNotDisturbInfo doNotDisturbInfo) {
        // queryDeviceDoNotDisturb reads back through getDoNotDisturb on the same handler.
        return DoNotDisturbHandler.getInstance().setDoNotDisturb(doNotDisturbInfo);
    }

    /**
     * 发送握手信息
     */
    public Response appHandshakeCmd(RequestHandshakeInfo handshakeInfo) {
        return AudioRecorderManager.getInstance().handshake(handshakeInfo);
    }

    public Response setFindWearCmd(int state) {
        // Custom-data command 4 carries the state unchanged. setFindMyPhone reaches the device
        // through this method, so changing the command number here also changes what
        // setFindMyPhone sends.
        return DeviceCommandManager.getInstance().sendCustomData(4, 1, state);
    }

    /**
     * Overwrites the file type of every element with 1 before sending, so the caller's request
     * objects come back changed and any type set on them is lost. The cast is unchecked: an
     * element that is not a SyncFileRequest raises ClassCastException inside the loop, and a null
     * list or null element raises NullPointerException, both before FileTransferManager is
     * reached. An empty list skips the loop and is forwarded as is. The same list object, not a
     * copy, goes to sendFileList with true as the first argument; syncMapFileContentsSpp makes the same
     * call without touching the types.
     */
    public Response syncMusicFileContentsSpp(List syncFilreRequests, FileService.TransferCallback callback) {
        for (SyncFileRequest syncFileRequest : (List<SyncFileRequest>) syncFilreRequests) {
            syncFileRequest.setFileType(1);
        }

        return FileTransferManager.getInstance().sendFileList(true, syncFilreRequests, callback);
    }

    public Response getEphemerisParams() {
        // Returns GpsManager.queryGpsInfo; uploadEphemeris sends files and setEphemerisStatus
        // sends a status through the same manager.
        return GpsManager.getInstance().queryGpsInfo();
    }

    public Response queryScreenInfoConfig() {
        // setScreenInfoConfig is the matching setter and passes a ScreenInfoConfig to
        // setScreenInfo.
        return DeviceCommandManager.getInstance().queryScreenInfo();
    }

    public Response setOfflineMapAuthCode(String authCode) {
        // The auth code string is passed unchanged; see queryDeviceDirectoryConfig for the other
        // string senders on this class.
        return OfflineMapTransfer.getInstance().sendRawString(authCode);
    }

    /**
     * 设置下载配置
     */
    public Response setDownloadConfirmResponse(DownloadConfig downloadConfig) {
        return OtaManager.getInstance().download(downloadConfig);
    }

    /**
     * 获取标记数据
     */
    public Response queryMarkedFileLists(RequestMarkedFileInfo requestMarkedFileInfo) {
        return AudioRecorderManager.getInstance().queryMarkedFiles(requestMarkedFileInfo);
    }

    public Response setMotionRecognitionEnable(boolean enable) {
        // The flag reaches WorkoutHistoryManager.setTrackSwitch; queryMotionRecognitionEnable
        // reads through queryWorkoutList.
        return WorkoutHistoryManager.getInstance().setTrackSwitch(enable);
    }

    public Response sendCameraPermission(boolean open) {
        // The boolean goes to setFeatureEnable as a boolean; no conversion to 1 or 0 happens here,
        // unlike the custom-data methods.
        return DeviceCommandManager.getInstance().setFeatureEnable(open);
    }

    public Response setAutoOxygenInterval(int interval) {
        // The interval int goes to DeviceSyncManager.queryHeartRateInterval unchanged.
        // queryAutoOxygenInterval reads through getWarningCount on the same manager.
        return DeviceSyncManager.getInstance().queryHeartRateInterval(interval);
    }

    public Response queryAllMusicFile() {
        // Lists root path index 1 with listDirectory; queryAllPlaylist does the same for index 2.
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(1);
        return FileTransferManager.getInstance().listDirectory(fileAll);
    }

    public Response setMenstrualNotifyAbility(List stateList) {
        // The raw list goes to setMenstrualNotifyList unchecked; queryMenstrualNotifyAbility reads
        // through queryMenstrualNotifyList.
        return MenstrualManager.getInstance().setMenstrualNotifyList(stateList);
    }

    public Response setDrinkWaterAndNoRemind(DrinkWaterRemindInfo drinkWaterRemindInfo) {
        // Three methods take a DrinkWaterRemindInfo but call different DrinkWaterManager methods:
        // this one calls setRemind, setLunchBreakNoRemind calls sendRemind, and
        // setDrinkWaterRemind calls updateRemind, so the facade method chosen decides the call.
        return DrinkWaterManager.getInstance().setRemind(drinkWaterRemindInfo);
    }

    public Response syncAudioRecordFile(RequestSyncAudioRecordFileInfo requestSyncAudioRecordFileInfo) {
        // The sync request goes to syncAudioRecordFile; stopSyncAudioRecordFile ends the sync
        // through stopAudioSync on the same manager.
        return AudioRecorderManager.getInstance().syncAudioRecordFile(requestSyncAudioRecordFileInfo);
    }

    public Response cancelUpgrade() {
        // Calls OtaManager.queryConfig with no argument. prepareUpgrade, notifyNewVersion,
        // setDownloadConfirmResponse, queryJlOtaStatus and readPackageHeader reach the same
        // OtaManager.
        return OtaManager.getInstance().queryConfig();
    }

    public Response thirdPartyDataTransmitToBle(byte[] data) {
        // The array itself is passed, not a copy made here.
        return SmartTransferManager.getInstance().sendThirdPartyData(data);
    }

    public Response smartSetDeviceWiFiSSID(String ssid) {
        // The SSID string goes to HeadsetSyncManager.queryByName; smartSetDeviceWiFiPassword sends
        // its string through queryByString on the same manager.
        return HeadsetSyncManager.getInstance().queryByName(ssid);
    }

    public Response queryScreenOnDuration() {
        // DeviceCommandManager.queryBatteryLevel is called here. queryScreenOnDurationList calls
        // queryFeatureList, and setScreenOnDuration passes its duration to queryNightMode.
        return DeviceCommandManager.getInstance().queryBatteryLevel();
    }

    public Response setAppRingStatusToDevice(boolean state) {
        // The boolean reaches setWearEnable unchanged.
        return DeviceCommandManager.getInstance().setWearEnable(state);
    }

    /**
     * 设置未来天气
     */
    public Response setFutureWeather(FutureWeatherConfig futureWeatherConfig) {
        return WeatherRequestManager.getInstance().sendFutureWeather(futureWeatherConfig);
    }

    /**
     * 同步标记文件
     */
    public Response syncMarkedFile(RequestSyncMarkedFileInfo requestSyncMarkedFileInfo) {
        return AudioRecorderManager.getInstance().syncMarkedFile(requestSyncMarkedFileInfo);
    }

    public Response controlBleReportVoice(int index) {
        // The index goes to SmartTransferManager.checkFlag as given.
        return SmartTransferManager.getInstance().checkFlag(index);
    }

    public Response openNoteDeviceWifi() {
        // Calls AudioRecorderManager.reset with no argument.
        return AudioRecorderManager.getInstance().reset();
    }

    public Response setChatGptEnable(boolean enable) {
        // The flag goes to setAiMemoSwitch; queryChatGptEnable reads through queryAiState.
        return ChatGptManager.getInstance().setAiMemoSwitch(enable);
    }

    public Response queryAllPlaylist() {
        // Index 2 is resolved and the root is listed with listDirectory.
        String file = FileTransferManager.getInstance().getLocalFilePath(2);
        return FileTransferManager.getInstance().listDirectory(file);
    }

    public Response getFutureWeatherSupport() {
        return WeatherRequestManager.getInstance().queryValues();
    }

    public Response sendGpsCoordinates(GpsCoordinates gpsCoordinates) {
        // One coordinate object is sent; setGpsParams sends a list through sendGpsList instead.
        return GpsManager.getInstance().sendCoordinates(gpsCoordinates);
    }

    public Response deleteGlassesFilesByName(DeleteGlassesFilesByName deleteFilesByNameBean) {
        // The type-based counterpart, deleteGlassesFilesByType, sends its bean through
        // setFileCounts on the same controller.
        return GlassesController.getInstance().deleteFilesByName(deleteFilesByNameBean);
    }

    public Response setRestHeartRateMeasureType(int startHour, int endHour) {
        // The argument count alone picks the manager call. Two ints go to queryExtraStatus in the
        // order startHour, endHour, while the one-int overload calls queryStatus.
        return DeviceSyncManager.getInstance().queryExtraStatus(startHour, endHour);
    }

    public Response getDeviceOperatorState() {
        // Reads through queryWorkoutState on the same manager that setDeviceOperator writes to.
        return WorkoutHistoryManager.getInstance().queryWorkoutState();
    }

    public Response oneClickMeasurement() {
        // Calls DeviceSyncManager.queryStressStatus with no argument.
        return DeviceSyncManager.getInstance().queryStressStatus();
    }

    public Response queryScreenOnDurationList() {
        return DeviceCommandManager.getInstance().queryFeatureList();
    }

    public Response setChatGptLanguageEnvironment(int state) {
        // The state goes to ChatGptManager.setSleepMode unchanged.
        return ChatGptManager.getInstance().setSleepMode(state);
    }

    public Response setHeartRateInterval(HeartRateIntervalConfig heartRateIntervalConfig) {
        // queryHeartRateInterval reads back through getRateCount on the same manager.
        return DeviceSyncManager.getInstance().setHeartRateInterval(heartRateIntervalConfig);
    }

    public Response deleteGlassesFilesByType(DeleteGlassesFilesByType deleteFilesByTypeBean) {
        return GlassesController.getInstance().setFileCounts(deleteFilesByTypeBean);
    }

    public Response getStatusFrame(int totalRows, int year, int month) {
        // The three ints are passed in the order totalRows, year, month; three plain ints mean a
        // reordered call site compiles silently.
        return FitnessHistoryManager.getInstance().setSleepTime(totalRows, year, month);
    }

    public Response resetFactory(int resetType) {
        // Custom-data command 2 carries resetType unchanged. resetDeviceFactory goes to
        // AudioRecorderManager.ping instead and never reaches this command.
        return DeviceCommandManager.getInstance().sendCustomData(2, 1, resetType);
    }

    public Response getMotionSummaryData() {
        // Calls FitnessHistoryManager.querySleepState with no argument.
        return FitnessHistoryManager.getInstance().querySleepState();
    }

    public Response queryAutoBpEnable() {
        // Reads through getAutoBp; setAutoBpEnable writes through setAutoBpSwitch.
        return DeviceSyncManager.getInstance().getAutoBp();
    }

    public Response setContinuousHeartRate(boolean enable) {
        // The flag goes to setStressSwitch; queryContinuousHeartRate reads through getHeartRate.
        return DeviceSyncManager.getInstance().setStressSwitch(enable);
    }

    public Response setHeartRateZone(HeartRateZonConfig heartRateZonConfig) {
        return DeviceSyncManager.getInstance().setHeartRateZone(heartRateZonConfig);
    }

    public Response glassesDeviceResetOperation(DeviceResetConfig deviceResetBean) {
        // headsetDeviceResetOperation takes the same DeviceResetConfig type but sends it to
        // HeadsetController.resetDevice instead.
        return GlassesController.getInstance().setResetConfig(deviceResetBean);
    }

    /**
     * 发送饮水提醒
     */
    public Response setLunchBreakNoRemind(DrinkWaterRemindInfo drinkWaterRemindInfo) {
        return DrinkWaterManager.getInstance().sendRemind(drinkWaterRemindInfo);
    }

    public Response smartSetDeviceSN(String sn) {
        // DeviceConfigCommands is also reached by smartSetDeviceMac, smartSetDeviceBluetoothName,
        // smartSetLanguage, smartSetDeviceWarrantyTime, smartGetBatteryInfo and
        // smartGetDeviceInfo.
        return DeviceConfigCommands.getInstance().setDeviceName(sn);
    }

    public Response setHeadsetBrightnessLevel(int level) {
        // The level int goes to setBrightnessLevel with no range check in the facade.
        return HeadsetController.getInstance().setBrightnessLevel(level);
    }

    public Response querySmsReplyEnable() {
        // Reads through DeviceDataSync.queryStatus. setSmsReplyEnable writes through setSwitch,
        // and syncSmsReplyContent sends the reply list to the same class.
        return DeviceDataSync.getInstance().queryStatus();
    }

    public Response getAlarmList() {
        // setAlarmList and queryDeviceSupAlarmCountParam use the same AlarmProcessor.
        return AlarmProcessor.getInstance().queryAlarmList();
    }

    public Response setHonorAccount(HonorAccountConfig honorAccountConfig) {
        return DeviceCommandHub.getInstance().submitAccountConfig(honorAccountConfig);
    }

    public Response setHeadsetAccount(HeadsetAccountConfig headsetAccountConfig) {
        // The headset account config goes to HeadsetController.verifyAccount unchanged.
        return HeadsetController.getInstance().verifyAccount(headsetAccountConfig);
    }

    /**
     * 设置时间
     */
    public Response smartSetTimeClock(TimeClock timeClock) {
        return TimeSettingCommands.getInstance().setTime(timeClock);
    }

    public Response syncSosCallInfo(List sosCalls) {
        // The SOS list goes unchecked to sendSosCalls. queryDeviceSosCallInfo takes a listener and
        // calls querySosCalls on the same class.
        return DeviceDataSync.getInstance().sendSosCalls(sosCalls);
    }

    public Response setVoiceAssistantEnable(boolean enable) {
        // The flag goes unchanged to setWristRaiseEnable.
        return DeviceCommandManager.getInstance().setWristRaiseEnable(enable);
    }

    public Response queryAutoBpInterval() {
        return DeviceSyncManager.getInstance().getBpInterval();
    }

    public Response queryTransactionParam(int configType) {
        // The configType int is passed as given; queryTransactionData uses a separate call on the
        // same TransactionSync.
        return TransactionSync.getInstance().queryTransactionParam(configType);
    }

    public Response setAppMenstrualCapability(MenstrualCapability menstrualCapability) {
        // The capability object goes to MenstrualManager.queryMenstrualCapability.
        return MenstrualManager.getInstance().queryMenstrualCapability(menstrualCapability);
    }

    /**
     * 设置推流
     */
    public Response smartSetPushStreamState(PushStreamInfo pushStreamInfo) {
        return GlassesController.getInstance().setPushStream(pushStreamInfo);
    }

    public Response queryOneMusicFile(FileInfoRequest fileInfoRequest) {
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(1);
        // Resolves index 1 and sends through requestFileInfo, matching queryOnePlaylist with index
        // 2.
        return FileTransferManager.getInstance().requestFileInfo(fileAll, fileInfoRequest);
    }

    public Response setAutoStress(boolean enable) {
        // Makes the same setAutoBpSwitch call as setAutoBpEnable. The AutoStressConfig overload of
        // setAutoStress calls setStressConfig instead, so the argument type decides which call
        // runs.
        return DeviceSyncManager.getInstance().setAutoBpSwitch(enable);
    }

    public Response queryDeviceActivateWarrantyTime() {
        return DeviceCommandManager.getInstance().queryActivateWarrantyTime();
    }

    public Response queryMorningNewsEnable() {
        // Identical call to queryMorningNewsState.
        return MorningNewsController.getInstance().queryEnable();
    }

    public Response setOfflineMapLicense(String license) {
        // The license string is sent with sendSizedString; see queryDeviceDirectoryConfig for the
        // sibling senders.
        return OfflineMapTransfer.getInstance().sendSizedString(license);
    }

    /**
     * 设置周期表数据
     */
    public Response setMenstrualCycleData(MenstrualCycleData menstrualCycleData) {
        return MenstrualManager.getInstance().setMenstrualCycleData(menstrualCycleData);
    }

    /**
     * 设置智能授权
     */
    public Response smartSetAuthorizationCode(SmartAuthorizationCode smartAuthorizationCode) {
        return SmartTransferManager.getInstance().sendAuthorizationCode(smartAuthorizationCode);
    }

    /**
     * Forces file type 1 on the caller's request, wraps it in a one-element list and hands it to
     * syncMusicFileContents, which sets type 1 again on each element before calling
     * FileTransferManager.sendFiles.
     */
    public Response syncMusicFileContent(SyncFileRequest syncFileRequest, FileService.TransferCallback transferCallback) {
        List<SyncFileRequest> fileList = new ArrayList<SyncFileRequest>();
        // A null request throws NullPointerException here, after the list is created but before
        // anything is sent.
        syncFileRequest.setFileType(1);
        fileList.add(syncFileRequest);
        return syncMusicFileContents(fileList, transferCallback);
    }

    public Response getRunwayLength() {
        // setRunwayLength writes through setWorkoutLengthAlt on the same manager.
        return WorkoutHistoryManager.getInstance().queryNavigationState();
    }

    public Response smartGetDeviceWiFiInfo() {
        return HeadsetSyncManager.getInstance().queryState();
    }

    public Response queryAutoMoodEnable() {
        // setAutoMoodEnable writes through setWearDetectEnable on DeviceSyncManager.
        return DeviceSyncManager.getInstance().getMood();
    }

    public Response setWorldClock(List clockCodes) {
        // The raw list goes unchecked to setWorldTime; queryWorldClock reads through
        // readWorldClock.
        return WorldClockManager.getInstance().setWorldTime(clockCodes);
    }

    public Response sendMessage(MessageInfo messageInfo) {
        // The message object is forwarded as is; deleteMessage sends only a type int to
        // requestStatus.
        return DeviceMessageManager.getInstance().sendMessage(messageInfo);
    }

    /**
     * 发送 GPS 信息
     */
    public Response triggerGlassesPhotoCapture(SmartGpsInfo smartGpsInfo) {
        return GlassesController.getInstance().setGpsInfo(smartGpsInfo);
    }

    public Response deleteOfflineMapFile(String folder) {
        // The folder string goes to OfflineMapTransfer.deleteFile unchanged.
        return OfflineMapTransfer.getInstance().deleteFile(folder);
    }

    public Response setLengthUnits(int units) {
        // The units int goes to queryOtherState; getLengthUnits reads through queryDeviceId on the
        // same DeviceCommandManager.
        return DeviceCommandManager.getInstance().queryOtherState(units);
    }

    public Response queryDeviceBt3State() {
        // openDeviceBt3 and requestDevicePairBt3 also go to DeviceCommandHub, through
        // setDeviceSwitch and requestBt3Pairing.
        return DeviceCommandHub.getInstance().queryBt3State();
    }

    public Response querySupportAbilitySet() {
        return DeviceCommandManager.getInstance().getSupportAbility();
    }

    public Response setAutoBpEnable(boolean enable) {
        // Same setAutoBpSwitch call as setAutoStress(boolean).
        return DeviceSyncManager.getInstance().setAutoBpSwitch(enable);
    }

    public Response setMorningNewsContentSwitch(MorningNewsContentSwitch morningNewsContentSwitch) {
        // queryMorningNewsContentSwitch reads back through queryContent.
        return MorningNewsController.getInstance().setContent(morningNewsContentSwitch);
    }

    /**
     * 设置视频参数
     */
    public Response setVideoParameters(VideoParametersInfo videoParametersInfo) {
        return GlassesController.getInstance().setVideoParameters(videoParametersInfo);
    }

    /**
     * Reply data type 2. notifyIncomingCall sends the same pair with type 1 and notifyMissedCall
     * with type 5; the two strings keep their order in all three.
     */
    public Response notifyOutgoingCall(String phone, String outgoingName) {
        return DeviceDataSync.getInstance().sendReplyData(2, phone, outgoingName);
    }

    public Response getRecordSummary(int state) {
        // The state int goes to WorkoutHistoryManager.setSportLevel unchanged.
        return WorkoutHistoryManager.getInstance().setSportLevel(state);
    }

    public Response smartGetDeviceWiFiStateInfo() {
        return HeadsetSyncManager.getInstance().queryList();
    }

    public Response queryAutoMoodInterval() {
        return DeviceSyncManager.getInstance().getMoodInterval();
    }

    public Response getGlassesInfo() {
        return GlassesController.getInstance().queryGlassesInfo();
    }

    /**
     * 查询运动帧详细信息
     */
    public Response getMotionFrameIndex(MotionFrameIndexRequest motionFrameIndexRequest) {
        return FitnessHistoryManager.getInstance().queryMotionFrame(motionFrameIndexRequest);
    }

    /**
     * 查询联系人
     */
    public Response queryDeviceContactsInfo(ContactsQueryListener bleRequestListener) {
        return DeviceDataSync.getInstance().queryContacts(bleRequestListener);
    }

    /**
     * 设置天气列表
     */
    public Response setFutureWeatherCapability(List list) {
        return WeatherRequestManager.getInstance().sendList(list);
    }

    public Response readMusicFileContent(FileInfoRequest fileInfoRequest) {
        // The bare index 1 is passed together with the caller's request.
        return FileTransferManager.getInstance().requestRemoteFileInfo(1, fileInfoRequest);
    }

    public Response queryDeviceCurrentLanguage() {
        // Calls queryWristMode; queryDeviceSupportLanguage calls queryLanguageList on the same
        // manager.
        return DeviceCommandManager.getInstance().queryWristMode();
    }

    public Response querySupportWorldClockCount() {
        // Calls readWorldClockCpu, which is a separate call from the readWorldClock used by
        // queryWorldClock.
        return WorldClockManager.getInstance().readWorldClockCpu();
    }

    public Response setElectronicCardStatus(int status) {
        // The status int goes to ClockCommand.getStatus. getTimeClock, setTimeClock,
        // setTimeDisplay and activateElectronicCard also use ClockCommand, while
        // queryElectronicCard and syncElectronicCard use ElectronicCardProcessor.
        return ClockCommand.getInstance().getStatus(status);
    }

    public Response setMotionGoal(MotionGoalConfig motionGoalConfig) {
        return FitnessHistoryManager.getInstance().setMotionGoal(motionGoalConfig);
    }

    public Response queryDeviceSosCallInfo(SosCallQueryListener bleRequestListener) {
        return DeviceDataSync.getInstance().querySosCalls(bleRequestListener);
    }

    /**
     * 带文件类型同步文件
     */
    public Response syncMusicFileContents(List fileInfos, FileService.TransferCallback transferCallback) {
        // Runs the same overwrite-to-1 loop, with the same failures on a wrongly typed, null or
        // null-holding list, as syncMusicFileContentsSpp. The list then goes to sendFiles rather than
        // sendFileList(true, ...). syncMapFileContents reaches sendFiles with the types left unchanged.
        for (SyncFileRequest syncFileRequest : (List<SyncFileRequest>) fileInfos) {
            syncFileRequest.setFileType(1);
        }

        return FileTransferManager.getInstance().sendFiles(fileInfos, transferCallback);
    }

    public Response setDeviceBluetoothName(String name) {
        // smartSetDeviceBluetoothName sends its name through DeviceConfigCommands.setDeviceAlias
        // instead.
        return DeviceCommandHandler.getInstance().setBluetoothName(name);
    }

    public Response smartGetTimeClock() {
        // Reads through TimeSettingCommands.getTime. smartSetTimeClock and smartSetTimeDisplay
        // write through the same class, separate from the ClockCommand used by getTimeClock and
        // setTimeClock.
        return TimeSettingCommands.getInstance().getTime();
    }

    public Response queryAutoOxygenInterval() {
        return DeviceSyncManager.getInstance().getWarningCount();
    }

    /**
     * Custom-data command 5, with true sent as 1 and false as 0. setScreenAutoLight maps the
     * flag the same way but uses command 1.
     */
    public Response setDisconnectRemind(boolean isDisconnectRemind) {
        // Example: setDisconnectRemind(true) sends command 5, second argument 1, value 1.
        int var = isDisconnectRemind ? 1 : 0;
        return DeviceCommandManager.getInstance().sendCustomData(5, 1, var);
    }

    public Response setMusicAppPlayInfo(MusicAppPlayInfo musicAppPlayInfo) {
        // setMusicAppStatus and setResponseMusicControl also use MusicCommand, through setControl
        // and queryDeviceState.
        return MusicCommand.getInstance().sendPlayInfo(musicAppPlayInfo);
    }

    /**
     * 设置表盘
     */
    public Response applyWatchFace(ApplyWatchFace applyFace) {
        return WatchFaceManager.getInstance().applyFace(applyFace);
    }

    public Response openDeviceBt3(boolean open) {
        // The boolean reaches setDeviceSwitch unchanged.
        return DeviceCommandHub.getInstance().setDeviceSwitch(open);
    }

    public Response setHealthLabFunStatus(List functions) {
        // The raw list goes unchecked to sendHealthLabStatus; queryHealthLabFunStatus reads
        // through queryHealthLab.
        return HealthLabSync.getInstance().sendHealthLabStatus(functions);
    }

    /**
     * 获取勿扰模式状态
     */
    public Response queryDeviceDoNotDisturb() {
        return DoNotDisturbHandler.getInstance().getDoNotDisturb();
    }

    public Response queryTemperatureParams() {
        // TemperatureController also receives startTemperatureTest, stopTemperatureTest,
        // syncTemperatureHistoryData and setTemperatureParams.
        return TemperatureController.getInstance().queryParams();
    }

    public Response getGlassesStateInfo() {
        return GlassesController.getInstance().queryGlassesState();
    }

    /**
     * 发送通知配置
     */
    public Response setNotificationConfig(NotificationConfig notificationConfig) {
        return DeviceMessageManager.getInstance().setNotificationConfig(notificationConfig);
    }

    /**
     * 设置图片表盘
     */
    public Response setImageWatchFace(ImageWatchFaceConfig imageWatchFaceConfig) {
        return WatchFaceManager.getInstance().setImageConfig(imageWatchFaceConfig);
    }

    public Response sendBytesData(byte[] data) {
        // The same array object is passed to sendDirectCommand; the facade makes no copy.
        return OfflineMapTransfer.getInstance().sendDirectCommand(data);
    }

    public Response sendFindPhoneSwitchStatus(boolean state) {
        return DeviceCommandManager.getInstance().setFindPhoneEnable(state);
    }

    public Response smartQueryOfflineVoiceInfo() {
        return SmartTransferManager.getInstance().queryOfflineVoice();
    }

    public Response queryAutoStress() {
        // Reads through getStress; queryAutoStressInterval calls getStressCount on the same
        // manager.
        return DeviceSyncManager.getInstance().getStress();
    }

    public Response setEphemerisStatus(int status) {
        // The status int goes to GpsManager.queryPaceState unchanged.
        return GpsManager.getInstance().queryPaceState(status);
    }

    public Response syncOfflineMapFile(OfflineMapFileInfo offlineMapFileInfo, FileService.Callback progressCallback) {
        // Takes a FileService.Callback rather than a TransferCallback and sends one file info
        // through sendFile, so none of the list-building or type-forcing steps of the sync methods
        // apply.
        return OfflineMapTransfer.getInstance().sendFile(offlineMapFileInfo, progressCallback);
    }

    public Response appContinueAudioRecord(String title) {
        // The title goes to stopAudioRecord; appPauseAudioRecord passes its title to
        // queryAudioRecordInfo instead.
        return AudioRecorderManager.getInstance().stopAudioRecord(title);
    }

    public Response getDefaultConfiguration() {
        return DeviceCommandManager.getInstance().queryDefaultConfiguration();
    }

    /**
     * Returns nothing, so a caller gets no result from closing the socket through this facade.
     */
    public void closeBluetoothSocket() {
        BluetoothHelper.getInstance().close();
    }

    public Response queryDeviceId() {
        return OfflineMapTransfer.getInstance().getDeviceId();
    }

    public Response queryTwoWaySetting() {
        return TwoWaySettingFetcher.getInstance().requestTwoWaySettings();
    }

    public Response setIsOpenWorkoutOperatorReport(boolean openState) {
        // The flag goes unchanged to setBandSwitch.
        return WorkoutHistoryManager.getInstance().setBandSwitch(openState);
    }

    public Response setPaceZoneConfig(PaceZoneConfig paceZoneConfig) {
        return FitnessHistoryManager.getInstance().setPaceZone(paceZoneConfig);
    }

    /**
     * Reply data type 1; see notifyOutgoingCall for the other type codes.
     */
    public Response notifyIncomingCall(String phone, String incomingName) {
        return DeviceDataSync.getInstance().sendReplyData(1, phone, incomingName);
    }

    public Response requestDevicePairing(int state) {
        // The state int goes to requestPairedState; removeBondDevice sends its state through
        // requestSettings on the same hub.
        return DeviceCommandHub.getInstance().requestPairedState(state);
    }

    public Response getWorkoutAbility() {
        // Reads through queryBandState; setWorkoutAbility writes through setWorkoutAbility on the
        // same manager.
        return WorkoutHistoryManager.getInstance().queryBandState();
    }

    public Response startAuthentication() {
        // Calls SmartTransferManager.sendPing with no argument.
        return SmartTransferManager.getInstance().sendPing();
    }

    public Response queryDeviceMapFreeSpace() {
        return OfflineMapTransfer.getInstance().getFileSize();
    }

    public Response queryAutoStressInterval() {
        return DeviceSyncManager.getInstance().getStressCount();
    }

    /**
     * Request type 3; notifyAnswerCall sends type 4 through the same sendRequestType.
     */
    public Response notifyHangup() {
        return DeviceDataSync.getInstance().sendRequestType(3);
    }

    public Response setPhoneState(PhoneState phoneState) {
        return FitnessHistoryManager.getInstance().setPhoneState(phoneState);
    }

    public Response setAIAgentType(List appNameList) {
        // The raw list goes unchecked to sendAiPlanList.
        return ChatGptManager.getInstance().sendAiPlanList(appNameList);
    }

    public Response smartSetDeviceMac(String mac) {
        return DeviceConfigCommands.getInstance().setMacAddress(mac);
    }

    /**
     * 查询连接状态
     */
    public boolean isSppConnected() {
        // Returns a plain boolean rather than a Response; connectBluetoothSocket and
        // closeBluetoothSocket use the same BluetoothHelper.
        return BluetoothHelper.getInstance().isConnected();
    }

    public Response startTemperatureTest() {
        return TemperatureController.getInstance().startTest();
    }

    public Response queryVideoParameters() {
        // setVideoParameters passes a VideoParametersInfo to the same controller.
        return GlassesController.getInstance().queryVideoParameters();
    }

    public Response getTimeClock() {
        return ClockCommand.getInstance().getClock();
    }

    public Response getRecordDetail(RecordDetailRequest recordDetailRequest) {
        // getRecordList and getRecordDetail both reach WorkoutHistoryManager, through queryRecord
        // and queryRecordDetail.
        return WorkoutHistoryManager.getInstance().queryRecordDetail(recordDetailRequest);
    }

    public Response syncAIAgentMemoToDevice(List aiAgentMemos, AIAgentMemoSyncListener aiAgentMemoSyncListener) {
        // The list and listener are passed together and unchecked; the facade neither registers
        // nor keeps the listener.
        return ChatGptManager.getInstance().syncAiAgentMemo(aiAgentMemos, aiAgentMemoSyncListener);
    }

    public Response syncElectronicCard(List timeClockList) {
        // The raw list goes unchecked to syncElectronicCards.
        return ElectronicCardProcessor.getInstance().syncElectronicCards(timeClockList);
    }

    public Response queryAICourseTemplateParamInfo() {
        // Calls queryParamInfoList2, which is a separate call from the queryParamInfoList used by
        // queryAITrainPlanParamInfo.
        return AiTrainPlanSender.getInstance().queryParamInfoList2();
    }

    public Response queryDevicePassword() {
        return DeviceCommandManager.getInstance().queryDevicePassword();
    }

    public Response queryBloodOxygenLowestRemind() {
        // Reads through queryRecordSettings; setBloodOxygenLowestRemind writes through
        // setBloodOxygenRemind.
        return FitnessHistoryManager.getInstance().queryRecordSettings();
    }

    public Response toggleGlassesVideoRecording(int state) {
        return GlassesController.getInstance().setAudioMode(state);
    }

    public Response getRecordList(RecordRequest recordRequest) {
        return WorkoutHistoryManager.getInstance().queryRecord(recordRequest);
    }

    public Response syncAppQuickReplyContent(List appQuickReplies, AppQuickReplySyncListener appQuickReplySyncListener) {
        // The reply list and listener are passed together, with the list unchecked.
        return DeviceMessageManager.getInstance().sendQuickReplies(appQuickReplies, appQuickReplySyncListener);
    }

    public Response setAutoMoodEnable(boolean enable) {
        return DeviceSyncManager.getInstance().setWearDetectEnable(enable);
    }

    public Response setMusicAppStatus(int status) {
        // The status int goes unchanged to MusicCommand.setControl.
        return MusicCommand.getInstance().setControl(status);
    }

    public Response stopSyncAudioRecordFile() {
        // Calls stopAudioSync; stopSyncMarkedFile calls stopMarkedSync on the same manager.
        return AudioRecorderManager.getInstance().stopAudioSync();
    }

    public Response queryWechatPayAuthState() {
        return DeviceAuthManager.getInstance().queryConfig();
    }

    public Response appStartAudioRecord() {
        // Calls getAudioRecordInfo with no argument; appStopAudioRecord calls getAudioStopInfo.
        return AudioRecorderManager.getInstance().getAudioRecordInfo();
    }

    public Response setRegionLockConfig(RegionLockConfig regionLockConfig) {
        return DeviceCommandHub.getInstance().setRegionLock(regionLockConfig);
    }

    public Response syncChatGptMemoToDevice(List chatGptMemos, ChatGptMemoSyncListener chatGptMemoSyncListener) {
        return ChatGptManager.getInstance().syncChatGptMemo(chatGptMemos, chatGptMemoSyncListener);
    }

    public PackageHeader readPackageHeader(File file) throws IOException {
        // The one method here that declares a checked exception: an IOException from
        // OtaManager.readVersionName propagates to the caller, and the result is a PackageHeader
        // rather than a Response.
        return OtaManager.getInstance().readVersionName(file);
    }

    public SciSleepData getSciSleepData() {
        // Returns the SciSleepData object directly; downloadSciSleepFile fetches the file form
        // through a Future instead.
        return FitnessHistoryManager.getInstance().querySciSleepData();
    }

    public Response queryDeviceSupAlarmCountParam() {
        return AlarmProcessor.getInstance().queryAlarmCount();
    }

    public Response queryBloodPressureUnit() {
        // setBloodPressureUnit writes through setBpUnit on the same manager.
        return DeviceSyncManager.getInstance().getBloodPressureUnit();
    }

    public Response appUnBindRecordDeviceCmd(int state) {
        // The state int goes to AudioRecorderManager.setDeviceMode unchanged.
        return AudioRecorderManager.getInstance().setDeviceMode(state);
    }

    public Response setHighestRemind(RemindConfig remindConfig) {
        // Both setHighestRemind and setLowestRemind take a RemindConfig. This one calls
        // setAlarmRemindConfig and the other calls setRemindConfig, so the facade method chosen
        // decides the call.
        return DeviceSyncManager.getInstance().setAlarmRemindConfig(remindConfig);
    }

    public Response syncContactsInfoToDevice(List contactsList, ContactsSyncListener bleRequestListener) {
        // The contacts list and listener are passed together, with the list unchecked.
        return DeviceDataSync.getInstance().syncContacts(contactsList, bleRequestListener);
    }

    public Response appStopAudioRecord() {
        return AudioRecorderManager.getInstance().getAudioStopInfo();
    }

    public Response getScreenAutoLightState() {
        // setScreenAutoLight writes through custom-data command 1 rather than a dedicated setter
        // on this manager.
        return DeviceCommandManager.getInstance().queryAutoLightSwitch();
    }

    public Response stopSyncMarkedFile() {
        return AudioRecorderManager.getInstance().stopMarkedSync();
    }

    public Response queryWorkOutManageInfo() {
        // setWorkOutManageInfo writes through setWorkoutManage on the same manager.
        return WorkoutHistoryManager.getInstance().queryWorkoutInfo();
    }

    public Response queryAITrainPlanContent(int dataType, int planId) {
        // The two ints are passed in the order dataType, planId.
        return AiTrainPlanSender.getInstance().queryTrainPlan(dataType, planId);
    }

    public Response replyDeviceVoiceContent(ReplyDeviceContentInfo replyDeviceContentInfo) {
        // setReplyDeviceContentStatus sends its status through sendContentStatus on the same
        // manager.
        return DeviceMessageManager.getInstance().sendContent(replyDeviceContentInfo);
    }

    /**
     * Sends the list as given, with file types untouched. syncMapFileContent uses this path.
     */
    public Response syncMapFileContents(List fileInfos, FileService.TransferCallback progressCallback) {
        return FileTransferManager.getInstance().sendFiles(fileInfos, progressCallback);
    }

    public Response calibrateGyroscope(int type) {
        // The type int goes to GlassesController.setPower unchanged.
        return GlassesController.getInstance().setPower(type);
    }

    public Response setRestHeartRateMeasureType(int i) {
        // The one-int overload calls queryStatus; see the two-int overload above.
        return DeviceSyncManager.getInstance().queryStatus(i);
    }

    public Response queryDeviceSupportLanguage() {
        return DeviceCommandManager.getInstance().queryLanguageList();
    }

    public Response queryBloodSugarAutoTestEnable() {
        // setBloodSugarAutoTestEnable writes through setBloodSugarEnable.
        return DeviceSyncManager.getInstance().getBloodSugar();
    }

    /**
     * Year, month and day are passed in that order; getStateFrame follows the same order.
     */
    public Response getMotionFrame(int year, int month, int day) {
        return FitnessHistoryManager.getInstance().queryGoalState(year, month, day);
    }

    public Response setReplyDeviceContentStatus(ReplyDeviceContentStatus deviceContentStatus) {
        return DeviceMessageManager.getInstance().sendContentStatus(deviceContentStatus);
    }

    public Response syncSmsReplyContent(List smsReplies, SmsReplySyncListener bleRequestListener) {
        return DeviceDataSync.getInstance().syncSmsReplies(smsReplies, bleRequestListener);
    }

    public Response setLanguage(int firstLanguage, int secondLanguage) {
        // Two-int overload: firstLanguage then secondLanguage go to sendDeviceParams, while
        // setLanguage(int) calls queryDeviceState instead.
        return DeviceCommandManager.getInstance().sendDeviceParams(firstLanguage, secondLanguage);
    }

    public Response stopSyncMusicFileContents() {
        // Passes the constant 1 to requestStatus; no path is resolved first, unlike the music-file
        // methods that call getLocalFilePath.
        return FileTransferManager.getInstance().requestStatus(1);
    }

    public Response queryWorldClock() {
        return WorldClockManager.getInstance().readWorldClock();
    }

    public Response syncAITrainPlanContent(int progressCode, int timeoutSeconds, AITrainPlanBean aiTrainPlanBean, FileService.Callback progressCallback) {
        // The four arguments are passed in the same order: progressCode, timeoutSeconds, bean,
        // callback.
        return AiTrainPlanSender.getInstance().setTrainPlan(progressCode, timeoutSeconds, aiTrainPlanBean, progressCallback);
    }

    /**
     * 设置屏幕信息
     */
    public Response setScreenInfoConfig(ScreenInfoConfig screenInfoConfig) {
        return DeviceCommandManager.getInstance().setScreenInfo(screenInfoConfig);
    }

    public Response appManualEphemerisFlag(boolean enable) {
        // The flag goes to GpsManager.setGpsSwitch unchanged.
        return GpsManager.getInstance().setGpsSwitch(enable);
    }

    public Response getStateFrame(int year, int month, int day) {
        // Both getStateFrame and getMotionFrame pass year, month, day, but to setGoalTime and
        // queryGoalState respectively.
        return FitnessHistoryManager.getInstance().setGoalTime(year, month, day);
    }

    public Response setGlassesRecordingDirection(int direction) {
        // The direction int goes to GlassesController.setMode.
        return GlassesController.getInstance().setMode(direction);
    }

    public Response queryDrinkWaterRemind() {
        // Reads through queryRemind; queryLunchBreakNoRemind calls queryState on the same manager.
        return DrinkWaterManager.getInstance().queryRemind();
    }

    public Response queryBloodSugarTimedTestInterval() {
        return DeviceSyncManager.getInstance().getBloodSugarInterval();
    }

    public Response setTransactionData(int type, int totalSequences, TransactionDataBean dataBean) {
        // The arguments are passed in the order type, totalSequences, dataBean.
        return TransactionSync.getInstance().sendTransactionData(type, totalSequences, dataBean);
    }

    public Response setSoundVibrationConfig(SoundVibrationConfig soundVibrationConfig) {
        return DeviceCommandManager.getInstance().setSoundVibration(soundVibrationConfig);
    }

    public Response sendDataToJlDevice(byte[] data) {
        // Goes to OtaPacketSender, not OtaManager; OtaPacketSender is reached from no other method
        // here.
        return OtaPacketSender.getInstance().sendData(data);
    }

    /**
     * 设置质保时间
     */
    public Response smartSetDeviceWarrantyTime(ActivateWarrantyTimeConfig activateWarrantyTimeConfig) {
        return DeviceConfigCommands.getInstance().setWarrantyConfig(activateWarrantyTimeConfig);
    }

    public Response setSciSleep(boolean enable) {
        // The flag goes to FitnessHistoryManager.setAutoStateSwitch.
        return FitnessHistoryManager.getInstance().setAutoStateSwitch(enable);
    }

    public Response stopTemperatureTest() {
        return TemperatureController.getInstance().stopTest();
    }

    public Response requestDevicePairBt3() {
        return DeviceCommandHub.getInstance().requestBt3Pairing();
    }

    public Response deleteTransactionData(int size, List index) {
        // The size int and the unchecked index list are passed together; the facade does not
        // compare the size with the list length.
        return TransactionSync.getInstance().deleteTransactions(size, index);
    }

    public Response getStateFrameIndex(StateFrameIndex stateFrameIndex) {
        return FitnessHistoryManager.getInstance().queryStateFrame(stateFrameIndex);
    }

    public Future downloadRecordGpsFile(int progressBit, FileService.MultiCallback progressCallback) {
        // Returns the manager's Future unchanged, with progressBit passed as given.
        return WorkoutHistoryManager.getInstance().queryMultiFile(progressBit, progressCallback);
    }

    public Response setDrinkWaterRemind(DrinkWaterRemindInfo drinkWaterRemindInfo) {
        return DrinkWaterManager.getInstance().updateRemind(drinkWaterRemindInfo);
    }

    public Response getSupportMessageType() {
        return DeviceMessageManager.getInstance().queryMessageTypes();
    }

    public Response queryElectronicCard() {
        return ElectronicCardProcessor.getInstance().queryElectronicCards();
    }

    public Response queryBloodSugarUnit() {
        // setBloodSugarUnit writes through the same DeviceCommandManager.
        return DeviceCommandManager.getInstance().queryBloodSugarUnit();
    }

    public Response setAIWatchStatus(AIWatchStatus aiWatchStatus) {
        return AiWatchManager.getInstance().setAiWatchStatus(aiWatchStatus);
    }

    public Response getStatusFrameCount(StatusFrameCountRequest statusFrameCountRequest) {
        return FitnessHistoryManager.getInstance().queryStatusFrameCount(statusFrameCountRequest);
    }

    /**
     * Like downloadRecordGpsFile, this hands back the manager's Future unchanged rather than a Response.
     */
    public Future downloadSciSleepFile(SciSleepFileRequest sciSleepFileRequest, FileService.MultiCallback progressCallback) {
        return FitnessHistoryManager.getInstance().querySciSleepFile(sciSleepFileRequest, progressCallback);
    }

    public Response setLowestRemind(RemindConfig remindConfig) {
        return DeviceSyncManager.getInstance().setRemindConfig(remindConfig);
    }

    public Response setScreenOnDuration(int duration) {
        return DeviceCommandManager.getInstance().queryNightMode(duration);
    }

    public Response syncTemperatureHistoryData() {
        return TemperatureController.getInstance().queryHistory();
    }

    public Response resetDeviceFactory() {
        // Calls AudioRecorderManager.ping with no argument; resetFactory is the custom-data reset.
        return AudioRecorderManager.getInstance().ping();
    }

    public Response setAIWatchVoiceContent(AIWatchVoiceContent aiWatchVoiceContent) {
        return AiWatchManager.getInstance().sendVoiceContent(aiWatchVoiceContent);
    }

    /**
     * 发送温度参数
     */
    public Response setTemperatureParams(TemperatureParams temperatureParams) {
        return TemperatureController.getInstance().setParams(temperatureParams);
    }

    public Future downloadRuntimeBetaLogFile(FileService.MultiCallback bleRequestListener) {
        // MultiFileManager is used by no other method in this class; its Future is returned
        // unchanged.
        return MultiFileManager.getInstance().queryMultiCallback(bleRequestListener);
    }

    public Response setTimeClock(TimeClock timeClock) {
        // Three methods take a TimeClock: this one calls setClockTimeZone, activateElectronicCard
        // calls ClockCommand.setClock, and smartSetTimeClock calls TimeSettingCommands.setTime.
        return ClockCommand.getInstance().setClockTimeZone(timeClock);
    }

    public Response notifyMediaSyncCompleted() {
        // Calls GlassesController.restartDevice with no argument.
        return GlassesController.getInstance().restartDevice();
    }

    public Response queryHealthLabFunStatus() {
        return HealthLabSync.getInstance().queryHealthLab();
    }

    public Response queryCallRemindEnable() {
        // Reads through queryFlag; setCallRemindEnable writes through setAlertEnabled.
        return DeviceMessageManager.getInstance().queryFlag();
    }

    public Response setDeviceWarrantyTime(ActivateWarrantyTimeConfig activateWarrantyTimeConfig) {
        // smartSetDeviceWarrantyTime takes the same config type but sends it through
        // DeviceConfigCommands.setWarrantyConfig.
        return DeviceCommandHandler.getInstance().setWarrantyTime(activateWarrantyTimeConfig);
    }

    public Response activateElectronicCard(TimeClock timeClock) {
        return ClockCommand.getInstance().setClock(timeClock);
    }

    public Future uploadWatchFace(WatchFaceFile watchFaceFile, FileService.Callback progressCallback) {
        // The manager's Future for the upload is returned unchanged.
        return WatchFaceManager.getInstance().uploadWatchFace(watchFaceFile, progressCallback);
    }

    /**
     * 设置时间显示
     */
    public Response smartSetTimeDisplay(TimeDisplay timeDisplay) {
        return TimeSettingCommands.getInstance().setDisplayFormat(timeDisplay);
    }

    public Response getLengthUnits() {
        return DeviceCommandManager.getInstance().queryDeviceId();
    }

    public Response queryHeartRateHighestRemind() {
        // queryHeartRateLowestRemind reads through getAlarmRemindConfig on the same manager.
        return DeviceSyncManager.getInstance().getRemindConfig();
    }

    public Response retryImageUpload() {
        // Calls SmartTransferManager.clearImageData with no argument.
        return SmartTransferManager.getInstance().clearImageData();
    }

    /**
     * 设置活动提醒
     */
    public Response setActivityRemind(ActivityRemind activityRemind) {
        return FitnessHistoryManager.getInstance().setActivityRemind(activityRemind);
    }

    /**
     * 设置时间显示格式
     */
    public Response setTimeDisplay(TimeDisplay timeDisplay) {
        return ClockCommand.getInstance().setTimeDisplay(timeDisplay);
    }

    /**
     * 上传表盘文件
     */
    public Future uploadImageWatchFace(File fileDir, int progressStep, FileService.Callback progressCallback) {
        return WatchFaceManager.getInstance().uploadFileWithIndex(fileDir, progressStep, progressCallback);
    }

    /**
     * 设置运动时长
     */
    public Response setSwimmingPoolLength(WorkoutLength workoutLength) {
        return WorkoutHistoryManager.getInstance().setWorkoutLength(workoutLength);
    }

    public Response setGlassesRecordingDuration(int duration) {
        // The duration int goes to GlassesController.setTimestamp.
        return GlassesController.getInstance().setTimestamp(duration);
    }

    public Response queryHeartRateInterval() {
        return DeviceSyncManager.getInstance().getRateCount();
    }

    public Response queryChatGptEnable() {
        return ChatGptManager.getInstance().queryAiState();
    }

    /**
     * 应用权限设置
     */
    public Response sendPermissionResultList(AppPermissionSet appPermissionSet) {
        return DeviceCommandManager.getInstance().setAppPermissions(appPermissionSet);
    }

    public Response setTodayWeather(TodayWeatherConfig todayWeatherConfig) {
        // setFutureWeather sends its config through sendFutureWeather on the same manager.
        return WeatherRequestManager.getInstance().sendTodayWeather(todayWeatherConfig);
    }

    public Future downloadStressDataFile(File directory, StressFileRequest fileRequest, FileService.Callback fileCallback) {
        // Returns DeviceSyncManager's Future, with directory, request and callback passed in that
        // order.
        return DeviceSyncManager.getInstance().fetchStressFile(directory, fileRequest, fileCallback);
    }

    public Response deleteOnePlaylist(FileInfoRequest fileInfoRequest) {
        // Index 2 is resolved and sent with sendFileRequest, matching deleteOneMusicFile with
        // index 1.
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(2);
        return FileTransferManager.getInstance().sendFileRequest(fileAll, fileInfoRequest);
    }

    public Response setScreenAutoLight(boolean open) {
        // Custom-data command 1, with true sent as 1 and false as 0. setDisconnectRemind uses the
        // same mapping on command 5.
        int enable = open ? 1 : 0;
        return DeviceCommandManager.getInstance().sendCustomData(1, 1, enable);
    }

    public Response queryHeartRateLowestRemind() {
        return DeviceSyncManager.getInstance().getAlarmRemindConfig();
    }

    public Response setResponseMusicControl() {
        // Calls MusicCommand.queryDeviceState with no argument.
        return MusicCommand.getInstance().queryDeviceState();
    }

    /**
     * 查询大气环境
     */
    public Response setAtmospherePressure(AtmosphereQuery atmosphereQuery) {
        return WeatherRequestManager.getInstance().queryAtmosphere(atmosphereQuery);
    }

    public Response setTrackNavigationRecord(TrackNavigationRecordBean trackNavigationRecordBean) {
        return GpsManager.getInstance().setTrackRecord(trackNavigationRecordBean);
    }

    public Future downloadImageWatchFace(File dir, String fileName, int progressStep, FileService.Callback progressCallback) {
        // Calls uploadFileWithName with dir, fileName and progressStep; uploadImageWatchFace calls
        // uploadFileWithIndex without a name.
        return WatchFaceManager.getInstance().uploadFileWithName(dir, fileName, progressStep, progressCallback);
    }

    /**
     * 同步文件
     */
    public Response syncMapFileContentSpp(SyncFileRequest syncFileRequest, FileService.TransferCallback fileCallback) {
        // Wraps one request in a one-element list for syncMapFileContentsSpp. The file type is not
        // touched, unlike syncMusicFileContentSpp, which forces 1 and reaches the same
        // sendFileList(true, ...) call through syncMusicFileContentsSpp.
        List<SyncFileRequest> fileList = new ArrayList<SyncFileRequest>();
        fileList.add(syncFileRequest);
        return syncMapFileContentsSpp(fileList, fileCallback);
    }

    public Response getSupportTransactionCodes() {
        return TransactionSync.getInstance().queryTransactionCodes();
    }

    public Response queryJlLanguageSizeMax() {
        // Calls DeviceCommandManager.querySampleValue with no argument.
        return DeviceCommandManager.getInstance().querySampleValue();
    }

    public Response queryChatGptLengthOfReply() {
        // Calls queryFlag; queryMemoLength calls queryConfig on the same ChatGptManager.
        return ChatGptManager.getInstance().queryFlag();
    }

    /**
     * 设置授权码
     */
    public Response setAuthorizationCode(AuthorizationCode authorizationCode) {
        return DeviceAuthManager.getInstance().setAuthorizationCode(authorizationCode);
    }

    public Response prepareUpgrade(UpgradeConfig upgradeConfig) {
        // The upgrade config goes to OtaManager.setVersion unchanged.
        return OtaManager.getInstance().setVersion(upgradeConfig);
    }

    public Future uploadEphemeris(List fileList, FileService.MultiCallback progressCallback) {
        // The raw file list goes unchecked to queryMultiList, and its Future is returned
        // unchanged.
        return GpsManager.getInstance().queryMultiList(fileList, progressCallback);
    }

    public Response headsetDeviceResetOperation(DeviceResetConfig deviceResetBean) {
        return HeadsetController.getInstance().resetDevice(deviceResetBean);
    }

    public Response setTemperatureUnit(int unit) {
        // The unit int goes to WeatherRequestManager.queryState; getTemperatureUnit reads through
        // queryStatus on the same manager.
        return WeatherRequestManager.getInstance().queryState(unit);
    }

    public Response queryJlOtaStatus() {
        // Calls OtaManager.readOtaState with no argument.
        return OtaManager.getInstance().readOtaState();
    }

    public Response setUpgradeIspFirmware() {
        // DeviceStatusCommands is used by no other method in this class.
        return DeviceStatusCommands.getInstance().queryStatus();
    }

    public Response setBloodSugarAutoTestEnable(AutoBloodSugar autoBloodSugar) {
        return DeviceSyncManager.getInstance().setBloodSugarEnable(autoBloodSugar);
    }

    public Response setUserPhysicalInfo(UserPhysicalInfo userPhysicalInfo) {
        return FitnessHistoryManager.getInstance().setUserPhysicalInfo(userPhysicalInfo);
    }

    public void connectBluetoothSocket(BluetoothDevice device) {
        // Returns nothing; isSppConnected is the facade's way to read the connection state
        // afterwards.
        BluetoothHelper.getInstance().connect(device);
    }

    public Response appPauseAudioRecord(String title) {
        return AudioRecorderManager.getInstance().queryAudioRecordInfo(title);
    }

    public Response queryAITrainPlanVersion() {
        return AiTrainPlanSender.getInstance().queryProtocolVersion();
    }

    public Response queryLunchBreakNoRemind() {
        return DrinkWaterManager.getInstance().queryState();
    }

    public Response queryContinuousBloodOxygen() {
        return DeviceSyncManager.getInstance().getBloodOxygen();
    }

    public Response setBloodSugarTimedTestInterval(AutoBloodSugarInterval autoBloodSugarInterval) {
        return DeviceSyncManager.getInstance().setBloodSugarInterval(autoBloodSugarInterval);
    }

    public Response notifyNewVersion(VersionConfig versionConfig) {
        return OtaManager.getInstance().sendNewVersion(versionConfig);
    }

    public byte[] calAllFilesInFolderCrc32(File imageWatchFaceDir) {
        // Returns the byte array from packDirectory directly rather than a Response.
        return OfflineMapTransfer.getInstance().packDirectory(imageWatchFaceDir);
    }

    /**
     * Reply data type 5; see notifyOutgoingCall for the other type codes.
     */
    public Response notifyMissedCall(String content, String deviceName) {
        return DeviceDataSync.getInstance().sendReplyData(5, content, deviceName);
    }

    public Response getDeviceStorageInfo() {
        // Calls AudioRecorderManager.getStorageInfo with no argument.
        return AudioRecorderManager.getInstance().getStorageInfo();
    }

    public Response queryMapServiceProvider() {
        return OfflineMapTransfer.getInstance().getServiceProvider();
    }

    public Response smartGetBatteryInfo() {
        // Calls DeviceConfigCommands.getBatteryInfo; getBatteryInfo uses
        // DeviceCommandHandler.getBatteryInfo instead.
        return DeviceConfigCommands.getInstance().getBatteryInfo();
    }

    public Response setAutoBpInterval(AutoBpIntervalInfo autoBpIntervalInfo) {
        return DeviceSyncManager.getInstance().setBpInterval(autoBpIntervalInfo);
    }

    public Response getWarningEvent(WarningEventRequest warningEventRequest) {
        // The request object goes to DeviceSyncManager.requestWarningEvent.
        return DeviceSyncManager.getInstance().requestWarningEvent(warningEventRequest);
    }

    public Response getNoteDeviceSsnInfo() {
        // Calls AudioRecorderManager.getDeviceSsn with no argument.
        return AudioRecorderManager.getInstance().getDeviceSsn();
    }

    public Response setAlarmList(List goalConfigList) {
        // The raw list goes unchecked to setAlarmList.
        return AlarmProcessor.getInstance().setAlarmList(goalConfigList);
    }

    public Response setAppMenstrualModifyTime(int time) {
        // The time int goes to MenstrualManager.queryMenstrualSettings unchanged.
        return MenstrualManager.getInstance().queryMenstrualSettings(time);
    }

    public Response queryMapStoragePath() {
        return OfflineMapTransfer.getInstance().getStoragePath();
    }

    public Response queryContinuousHeartRate() {
        return DeviceSyncManager.getInstance().getHeartRate();
    }

    public Response setAutoMoodInterval(AutoMoodIntervalInfo autoMentalIntervalInfo) {
        return DeviceSyncManager.getInstance().setMoodInterval(autoMentalIntervalInfo);
    }

    public Response setWeatherError(WeatherErrorConfig weatherErrorConfig) {
        return WeatherRequestManager.getInstance().sendErrorConfig(weatherErrorConfig);
    }

    public Response setHeadsetSoundMode(int mode) {
        // The mode int goes to HeadsetController.setSoundMode.
        return HeadsetController.getInstance().setSoundMode(mode);
    }

    /**
     * Makes the same sendFileList(true, ...) call as syncMusicFileContentsSpp but leaves every element's
     * file type as the caller set it.
     */
    public Response syncMapFileContentsSpp(List fileInfos, FileService.TransferCallback fileCallback) {
        return FileTransferManager.getInstance().sendFileList(true, fileInfos, fileCallback);
    }

    public Response smartSetDeviceWiFiPassword(String password) {
        return HeadsetSyncManager.getInstance().queryByString(password);
    }

    public Response queryMemoLength() {
        return ChatGptManager.getInstance().queryConfig();
    }

    public Response smartGetDeviceInfo() {
        // Calls DeviceConfigCommands.getDeviceInfo; getDeviceInfo uses
        // DeviceCommandHandler.getDeviceInfo instead.
        return DeviceConfigCommands.getInstance().getDeviceInfo();
    }

    public Response setAutoStress(AutoStressConfig enable) {
        // The config overload calls setStressConfig; the boolean overload calls setAutoBpSwitch.
        return DeviceSyncManager.getInstance().setStressConfig(enable);
    }

    /**
     * 设置运动管理
     */
    public Response setWorkOutManageInfo(WorkOutManageInfo workOutManageInfo) {
        return WorkoutHistoryManager.getInstance().setWorkoutManage(workOutManageInfo);
    }

    public Response smartSetDeviceWiFiSwitch(boolean state) {
        // The flag goes unchanged to HeadsetSyncManager.setSwitch.
        return HeadsetSyncManager.getInstance().setSwitch(state);
    }

    public Response motionSensingGameEnable(boolean enable) {
        // MotionSensingCommand is used by no other method in this class.
        return MotionSensingCommand.getInstance().setMotionSensingEnabled(enable);
    }

    public Response setCallRemindEnable(boolean enable) {
        return DeviceMessageManager.getInstance().setAlertEnabled(enable);
    }

    public Response queryMenstrualBloodData() {
        return MenstrualManager.getInstance().queryMenstrualBloodBeanList();
    }

    /**
     * Request type 4; notifyHangup uses type 3.
     */
    public Response notifyAnswerCall() {
        return DeviceDataSync.getInstance().sendRequestType(4);
    }

    /**
     * 设置血氧提醒
     */
    public Response setBloodOxygenLowestRemind(BloodOxygenRemind bloodOxygenRemind) {
        return FitnessHistoryManager.getInstance().setBloodOxygenRemind(bloodOxygenRemind);
    }

    /**
     * 设置运动能力设置
     */
    public Response setWorkoutAbility(WorkoutAbilityConfig workoutAbilityConfig) {
        return WorkoutHistoryManager.getInstance().setWorkoutAbility(workoutAbilityConfig);
    }

    public Response getBatteryInfo() {
        return DeviceCommandHandler.getInstance().getBatteryInfo();
    }

    public Response sendDataToOLVDevice(byte[] data) {
        // The array goes to DeviceAuthManager.sendBytes; sendDataToJlDevice sends bytes through
        // OtaPacketSender instead.
        return DeviceAuthManager.getInstance().sendBytes(data);
    }

    public Response getMessageConvention() {
        // Calls DeviceMessageManager.requestConventions with no argument.
        return DeviceMessageManager.getInstance().requestConventions();
    }

    public Response queryMenstrualCycleData() {
        // setMenstrualCycleData writes through the same manager.
        return MenstrualManager.getInstance().queryMenstrualCycleData();
    }

    public Response getTemperatureUnit() {
        return WeatherRequestManager.getInstance().queryStatus();
    }

    public Response setBloodPressureUnit(BloodPressureUnit bloodPressureUnit) {
        return DeviceSyncManager.getInstance().setBpUnit(bloodPressureUnit);
    }

    public Response setRunwayLength(WorkoutLength workoutLength) {
        return WorkoutHistoryManager.getInstance().setWorkoutLengthAlt(workoutLength);
    }

    public Response removeBondDevice(int state) {
        return DeviceCommandHub.getInstance().requestSettings(state);
    }

    public Response queryAITrainPlanParamInfo() {
        return AiTrainPlanSender.getInstance().queryParamInfoList();
    }

    public Response setGlassesState(int status) {
        // The status int goes to GlassesController.setVolume.
        return GlassesController.getInstance().setVolume(status);
    }

    public Response queryMenstrualNotifyAbility() {
        return MenstrualManager.getInstance().queryMenstrualNotifyList();
    }

    public Response smartSetLanguage(int language) {
        return DeviceConfigCommands.getInstance().setMode(language);
    }

    public Response setBloodSugarUnit(BloodSugarUnit bloodSugarUnit) {
        return DeviceCommandManager.getInstance().setBloodSugarUnit(bloodSugarUnit);
    }

    public Response getWorkoutPace(WorkoutPace workoutPace) {
        // The pace object goes to WorkoutHistoryManager.setWorkoutPace.
        return WorkoutHistoryManager.getInstance().setWorkoutPace(workoutPace);
    }

    public Response smartSetDeviceBluetoothName(String name) {
        return DeviceConfigCommands.getInstance().setDeviceAlias(name);
    }

    public RecordGpsInfo getRecordGpsInfo() {
        // Returns the RecordGpsInfo object directly rather than a Response.
        return WorkoutHistoryManager.getInstance().queryRecordGpsInfo();
    }

    public Response setSmsReplyEnable(boolean enable) {
        return DeviceDataSync.getInstance().setSwitch(enable);
    }

    public Response queryMorningNewsContentSwitch() {
        return MorningNewsController.getInstance().queryContent();
    }

    public Response getFindWearState() {
        // setFindWearCmd writes through custom-data command 4 rather than a dedicated setter.
        return DeviceCommandManager.getInstance().queryFindWearState();
    }

    public Response setChatGptAnswerContent(ChatGptAnswerContent chatGptAnswerContent) {
        return ChatGptManager.getInstance().sendChatGptAnswer(chatGptAnswerContent);
    }

    public Response setWorkoutRealTimeData(WorkoutRealTimeData workoutRealTimeData) {
        // The real-time data object goes to sendWorkoutRealTime unchanged.
        return WorkoutHistoryManager.getInstance().sendWorkoutRealTime(workoutRealTimeData);
    }

    public Response sortWatchFace(List markIds) {
        // The raw list of ids goes unchecked to WatchFaceManager.sendMemoList.
        return WatchFaceManager.getInstance().sendMemoList(markIds);
    }

    public Response setLanguage(int index) {
        // The one-int overload calls queryDeviceState; the two-int setLanguage calls
        // sendDeviceParams.
        return DeviceCommandManager.getInstance().queryDeviceState(index);
    }

    public Response getSwimmingPoolLength() {
        // Reads through queryWorkoutStatus; setSwimmingPoolLength writes through setWorkoutLength
        // on the same manager.
        return WorkoutHistoryManager.getInstance().queryWorkoutStatus();
    }
}
