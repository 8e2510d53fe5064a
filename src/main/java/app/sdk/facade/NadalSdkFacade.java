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
     * Creates the facade on first use and returns the same object afterwards for as long as the
     * field is left alone. The null check and the assignment run without synchronization; because
     * the facade carries no state of its own, any instance built here forwards calls the same way.
     */
    public static NadalSdkFacade getInstance() {
        if (instance == null) {
            instance = new NadalSdkFacade();
        }
        return instance;
    }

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
    public Response setCameraStatus(int value) {
        return DeviceCommandManager.getInstance().sendCustomData(3, 1, value);
    }

    public Response setChatGptStatus(ChatGptStatus status) {
        return ChatGptManager.getInstance().setChatGptStatus(status);
    }

    public Response deleteAITrainPlan(AITrainDeleteBean aiTrainPlanBean) {
        return AiTrainPlanSender.getInstance().deleteTrainPlan(aiTrainPlanBean);
    }

    public Response setAutoHeartRate(boolean open) {
        return DeviceSyncManager.getInstance().setAutoSwitch(open);
    }

    public Response queryAITrainPlanReminderTime() {
        return AiTrainPlanSender.getInstance().queryReminderTime();
    }

    public Response setWeightUnit(int index) {
        return DeviceCommandManager.getInstance().queryCameraState(index);
    }

    public Response queryMotionRecognitionEnable() {
        return WorkoutHistoryManager.getInstance().queryWorkoutList();
    }

    public Response setContinuousBloodOxygen(boolean open) {
        return FitnessHistoryManager.getInstance().setSleepSwitch(open);
    }

    public Response setChatGptVoiceContent(ChatGptVoiceContent chatGptVoiceContent) {
        return ChatGptManager.getInstance().sendChatGptVoice(chatGptVoiceContent);
    }

    public Response setAITrainPlanReminderTime(AITrainPlanReminderTime reminderTime) {
        return AiTrainPlanSender.getInstance().setReminderTime(reminderTime);
    }

    public Response getTrackNavigationParams() {
        return GpsManager.getInstance().queryState();
    }

    public Response clearAccountID() {
        return DeviceCommandHub.getInstance().requestDeviceReset();
    }

    public Response queryAIProvider() {
        return ChatGptManager.getInstance().queryChatGptState();
    }

    /**
     * Resolves drive index 1 and passes the result straight to requestDiskUsage;
     * queryPlaylistDiskUsage does the same for index 2.
     */
    public Response queryMusicDiskUsage() {
        String disk = FileTransferManager.getInstance().getDriveLetter(1);
        return FileTransferManager.getInstance().requestDiskUsage(disk);
    }

    /**
     * Lists root path index 2 with sendPathRequestWrapper; deleteAllMusicFile does the same for index
     * 1. queryAllMusicFile and queryAllPlaylist list the same two roots through listDirectory
     * instead.
     */
    public Response deleteAllPlaylist() {
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(2);
        return FileTransferManager.getInstance().sendPathRequestWrapper(fileAll);
    }

    public Response controlDeviceHealthTesting(ControlDeviceHealthConfig controlDeviceHealthConfig) {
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
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(1);
        return FileTransferManager.getInstance().sendFileRequest(fileAll, fileInfoRequest);
    }

    public Response toggleHeadsetAudioRecording(int isOpen) {
        return GlassesController.getInstance().setDisplayMode(isOpen);
    }

    public Response deleteMessage(int index) {
        return DeviceMessageManager.getInstance().requestStatus(index);
    }

    public Response deleteAllMusicFile() {
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(1);
        return FileTransferManager.getInstance().sendPathRequestWrapper(fileAll);
    }

    public Response queryOfflineMapAuthStatus() {
        return OfflineMapTransfer.getInstance().getAuthStatus();
    }

    public Response notifyDeviceUpdateMenstrualDataBle(int index) {
        return MenstrualManager.getInstance().queryMenstrualMode(index);
    }

    public Response setDeviceActivationStateDisplay(DeviceActiveInfo deviceActiveInfo) {
        return DeviceCommandManager.getInstance().setDeviceActiveInfo(deviceActiveInfo);
    }

    /**
     * The playlist and callback are forwarded as given; this method adds no check on either.
     */
    public Response setMusicPlaylist(MusicPlaylistBean playlistBean, FileService.TransferCallback callback) {
        return FileTransferManager.getInstance().sendPlaylist(playlistBean, callback);
    }

    public Response getHeadsetInfo() {
        return HeadsetController.getInstance().queryHeadsetInfo();
    }

    public Response queryOnePlaylist(FileInfoRequest fileInfoRequest) {
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(2);
        return FileTransferManager.getInstance().requestFileInfo(fileAll, fileInfoRequest);
    }

    public Response getWatchFaceInfo(int index) {
        return WatchFaceManager.getInstance().queryByIndex(index);
    }

    public Response queryOlvDeviceAuthInfo() {
        return DeviceAuthManager.getInstance().queryState();
    }

    public Response setDeviceSN(String name) {
        return DeviceCommandHandler.getInstance().setDeviceName(name);
    }

    public Response setDeviceDebugState(DeviceDebugState debugState) {
        return DeviceCommandManager.getInstance().setDeviceDebugState(debugState);
    }

    /**
     * Wraps one request in a new one-element list and sends it through syncMapFileContents, which ends in
     * FileTransferManager.sendFiles. The file type is left as the caller set it.
     * syncMusicFileContent reaches the same sendFiles call but forces the type to 1 first.
     */
    public Response syncMapFileContent(SyncFileRequest syncFileRequest, FileService.TransferCallback callback) {
        List<SyncFileRequest> fileList = new ArrayList<SyncFileRequest>();
        fileList.add(syncFileRequest);
        return syncMapFileContents(fileList, callback);
    }

    /**
     * 设置查找手机，类型 2 按 0 发送
     */
    public Response setFindMyPhone(int type) {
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
        syncFileRequest.setFileType(1);
        fileList.add(syncFileRequest);
        return syncMusicFileContentsSpp(fileList, callback);
    }

    public Response readPlaylistContent(FileInfoRequest fileInfoRequest) {
        return FileTransferManager.getInstance().requestRemoteFileInfo(2, fileInfoRequest);
    }

    public Response queryOlvDeviceAuthState() {
        return DeviceAuthManager.getInstance().queryHealth();
    }

    /**
     * The raw list reaches MenstrualManager as given; its element type is not checked here.
     */
    public Response setMenstrualBloodData(List list) {
        return MenstrualManager.getInstance().setMenstrualBloodBeanList(list);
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
    public Response queryAudioRecordFileLists(RequestAudioRecordFileInfo request) {
        return AudioRecorderManager.getInstance().queryAudioRecordFile(request);
    }

    public Response setMorningNewsEnable(boolean open) {
        return MorningNewsController.getInstance().setEnable(open);
    }

    public Response queryDeviceDirectoryConfig(String name) {
        return OfflineMapTransfer.getInstance().sendStringCommand(name);
    }

    public Response setDeviceMac(String text) {
        return DeviceCommandHandler.getInstance().setNickName(text);
    }

    public Response queryAIWatchEnable() {
        return AiWatchManager.getInstance().queryScreenState();
    }

    public Response setAppQuickReplyEnable(boolean open) {
        return DeviceMessageManager.getInstance().setFeatureEnabled(open);
    }

    public Response setDeviceOperator(DeviceOperatorConfig operatorConfig) {
        return WorkoutHistoryManager.getInstance().setOperatorConfig(operatorConfig);
    }

    public Response deleteAudioRecordFile(RequestDeleteAudioRecordFileInfo deleteAudioRecordFileInfo) {
        return AudioRecorderManager.getInstance().deleteAudioRecordFile(deleteAudioRecordFileInfo);
    }

    public Response getWatchFaceParams() {
        return WatchFaceManager.getInstance().queryState();
    }

    public Response smartSetDeviceNetInfo(String file, String path) {
        return GlassesController.getInstance().setDisplayNames(file, path);
    }

    public Response setLargeModeType(List list) {
        return ChatGptManager.getInstance().sendAiMemoList(list);
    }

    public Response queryPlaylistDiskUsage() {
        String disk = FileTransferManager.getInstance().getDriveLetter(2);
        return FileTransferManager.getInstance().requestDiskUsage(disk);
    }

    public Response getActivityRemind() {
        return FitnessHistoryManager.getInstance().queryState();
    }

    /**
     * 设置设备密码
     */
    public Response setDevicePassword(DevicePasswordConfig devicePasswordConfig) {
        return DeviceCommandManager.getInstance().setDevicePassword(devicePasswordConfig);
    }

    public Response deleteMarkedFile(RequestDeleteMarkedFileInfo deleteMarkedFileInfo) {
        return AudioRecorderManager.getInstance().deleteMarkedFile(deleteMarkedFileInfo);
    }

    public Response getImageWatchFace() {
        return WatchFaceManager.getInstance().queryStatus();
    }

    public Response setGpsParams(List list) {
        return GpsManager.getInstance().sendGpsList(list);
    }

    public Response setAIWatchEnable(boolean open) {
        return AiWatchManager.getInstance().setWeatherSwitch(open);
    }

    public Response queryAllExistMapDirectoryNames() {
        return OfflineMapTransfer.getInstance().getDirectoryName();
    }

    public Response queryTransactionData(int index) {
        return TransactionSync.getInstance().queryTransactionData(index);
    }

    public Response setDoNotDisturb(DoNotDisturbInfo doNotDisturb) {
        return DoNotDisturbHandler.getInstance().setDoNotDisturb(doNotDisturb);
    }

    /**
     * 发送握手信息
     */
    public Response appHandshakeCmd(RequestHandshakeInfo requestHandshakeInfo) {
        return AudioRecorderManager.getInstance().handshake(requestHandshakeInfo);
    }

    /**
     * Custom-data command 4. setFindMyPhone also ends here after mapping type 2 to 0.
     */
    public Response setFindWearCmd(int sport) {
        return DeviceCommandManager.getInstance().sendCustomData(4, 1, sport);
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
        return GpsManager.getInstance().queryGpsInfo();
    }

    public Response queryScreenInfoConfig() {
        return DeviceCommandManager.getInstance().queryScreenInfo();
    }

    public Response setOfflineMapAuthCode(String name) {
        return OfflineMapTransfer.getInstance().sendRawString(name);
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

    public Response setMotionRecognitionEnable(boolean open) {
        return WorkoutHistoryManager.getInstance().setTrackSwitch(open);
    }

    public Response sendCameraPermission(boolean open) {
        return DeviceCommandManager.getInstance().setFeatureEnable(open);
    }

    public Response setAutoOxygenInterval(int time) {
        return DeviceSyncManager.getInstance().queryHeartRateInterval(time);
    }

    public Response queryAllMusicFile() {
        // Lists root path index 1 with listDirectory; queryAllPlaylist does the same for index 2.
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(1);
        return FileTransferManager.getInstance().listDirectory(fileAll);
    }

    public Response setMenstrualNotifyAbility(List list) {
        return MenstrualManager.getInstance().setMenstrualNotifyList(list);
    }

    public Response setDrinkWaterAndNoRemind(DrinkWaterRemindInfo info) {
        return DrinkWaterManager.getInstance().setRemind(info);
    }

    public Response syncAudioRecordFile(RequestSyncAudioRecordFileInfo requestSyncAudioRecordFileInfo) {
        return AudioRecorderManager.getInstance().syncAudioRecordFile(requestSyncAudioRecordFileInfo);
    }

    public Response cancelUpgrade() {
        return OtaManager.getInstance().queryConfig();
    }

    /**
     * The byte array is forwarded as the same reference; later changes by the caller are not
     * guarded against here.
     */
    public Response thirdPartyDataTransmitToBle(byte[] data) {
        return SmartTransferManager.getInstance().sendThirdPartyData(data);
    }

    public Response smartSetDeviceWiFiSSID(String playListIndex) {
        return HeadsetSyncManager.getInstance().queryByName(playListIndex);
    }

    public Response queryScreenOnDuration() {
        return DeviceCommandManager.getInstance().queryBatteryLevel();
    }

    public Response setAppRingStatusToDevice(boolean open) {
        return DeviceCommandManager.getInstance().setWearEnable(open);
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
        return SmartTransferManager.getInstance().checkFlag(index);
    }

    public Response openNoteDeviceWifi() {
        return AudioRecorderManager.getInstance().reset();
    }

    public Response setChatGptEnable(boolean open) {
        return ChatGptManager.getInstance().setAiMemoSwitch(open);
    }

    public Response queryAllPlaylist() {
        String file = FileTransferManager.getInstance().getLocalFilePath(2);
        return FileTransferManager.getInstance().listDirectory(file);
    }

    public Response getFutureWeatherSupport() {
        return WeatherRequestManager.getInstance().queryValues();
    }

    public Response sendGpsCoordinates(GpsCoordinates gpsCoordinates) {
        return GpsManager.getInstance().sendCoordinates(gpsCoordinates);
    }

    public Response deleteGlassesFilesByName(DeleteGlassesFilesByName deleteGlassesFilesByName) {
        return GlassesController.getInstance().deleteFilesByName(deleteGlassesFilesByName);
    }

    public Response setRestHeartRateMeasureType(int index, int minHeartRate) {
        return DeviceSyncManager.getInstance().queryExtraStatus(index, minHeartRate);
    }

    public Response getDeviceOperatorState() {
        return WorkoutHistoryManager.getInstance().queryWorkoutState();
    }

    public Response oneClickMeasurement() {
        return DeviceSyncManager.getInstance().queryStressStatus();
    }

    public Response queryScreenOnDurationList() {
        return DeviceCommandManager.getInstance().queryFeatureList();
    }

    public Response setChatGptLanguageEnvironment(int mode) {
        return ChatGptManager.getInstance().setSleepMode(mode);
    }

    public Response setHeartRateInterval(HeartRateIntervalConfig heartRateIntervalConfig) {
        return DeviceSyncManager.getInstance().setHeartRateInterval(heartRateIntervalConfig);
    }

    public Response deleteGlassesFilesByType(DeleteGlassesFilesByType deleteGlassesFilesByType) {
        return GlassesController.getInstance().setFileCounts(deleteGlassesFilesByType);
    }

    /**
     * The three ints are passed through in the order given, with no range check in this class.
     */
    public Response getStatusFrame(int totalRows, int year, int month) {
        return FitnessHistoryManager.getInstance().setSleepTime(totalRows, year, month);
    }

    public Response resetFactory(int mType) {
        return DeviceCommandManager.getInstance().sendCustomData(2, 1, mType);
    }

    public Response getMotionSummaryData() {
        return FitnessHistoryManager.getInstance().querySleepState();
    }

    public Response queryAutoBpEnable() {
        return DeviceSyncManager.getInstance().getAutoBp();
    }

    public Response setContinuousHeartRate(boolean open) {
        return DeviceSyncManager.getInstance().setStressSwitch(open);
    }

    public Response setHeartRateZone(HeartRateZonConfig heartRateZon) {
        return DeviceSyncManager.getInstance().setHeartRateZone(heartRateZon);
    }

    public Response glassesDeviceResetOperation(DeviceResetConfig deviceReset) {
        return GlassesController.getInstance().setResetConfig(deviceReset);
    }

    /**
     * 发送饮水提醒
     */
    public Response setLunchBreakNoRemind(DrinkWaterRemindInfo drinkWaterRemindInfo) {
        return DrinkWaterManager.getInstance().sendRemind(drinkWaterRemindInfo);
    }

    public Response smartSetDeviceSN(String mac) {
        return DeviceConfigCommands.getInstance().setDeviceName(mac);
    }

    public Response setHeadsetBrightnessLevel(int bright) {
        return HeadsetController.getInstance().setBrightnessLevel(bright);
    }

    public Response querySmsReplyEnable() {
        return DeviceDataSync.getInstance().queryStatus();
    }

    public Response getAlarmList() {
        return AlarmProcessor.getInstance().queryAlarmList();
    }

    public Response setHonorAccount(HonorAccountConfig honorAccountConfig) {
        return DeviceCommandHub.getInstance().submitAccountConfig(honorAccountConfig);
    }

    public Response setHeadsetAccount(HeadsetAccountConfig headsetAccountConfig) {
        return HeadsetController.getInstance().verifyAccount(headsetAccountConfig);
    }

    /**
     * 设置时间
     */
    public Response smartSetTimeClock(TimeClock timeClock) {
        return TimeSettingCommands.getInstance().setTime(timeClock);
    }

    public Response syncSosCallInfo(List list) {
        return DeviceDataSync.getInstance().sendSosCalls(list);
    }

    public Response setVoiceAssistantEnable(boolean open) {
        return DeviceCommandManager.getInstance().setWristRaiseEnable(open);
    }

    public Response queryAutoBpInterval() {
        return DeviceSyncManager.getInstance().getBpInterval();
    }

    public Response queryTransactionParam(int ae) {
        return TransactionSync.getInstance().queryTransactionParam(ae);
    }

    public Response setAppMenstrualCapability(MenstrualCapability ability) {
        return MenstrualManager.getInstance().queryMenstrualCapability(ability);
    }

    /**
     * 设置推流
     */
    public Response smartSetPushStreamState(PushStreamInfo pushStreamInfo) {
        return GlassesController.getInstance().setPushStream(pushStreamInfo);
    }

    public Response queryOneMusicFile(FileInfoRequest fileInfoRequest) {
        String fileAll = FileTransferManager.getInstance().getLocalFilePath(1);
        return FileTransferManager.getInstance().requestFileInfo(fileAll, fileInfoRequest);
    }

    public Response setAutoStress(boolean open) {
        return DeviceSyncManager.getInstance().setAutoBpSwitch(open);
    }

    public Response queryDeviceActivateWarrantyTime() {
        return DeviceCommandManager.getInstance().queryActivateWarrantyTime();
    }

    public Response queryMorningNewsEnable() {
        return MorningNewsController.getInstance().queryEnable();
    }

    public Response setOfflineMapLicense(String str) {
        return OfflineMapTransfer.getInstance().sendSizedString(str);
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
    public Response syncMusicFileContent(SyncFileRequest syncFileRequest, FileService.TransferCallback callback) {
        List<SyncFileRequest> fileList = new ArrayList<SyncFileRequest>();
        syncFileRequest.setFileType(1);
        fileList.add(syncFileRequest);
        return syncMusicFileContents(fileList, callback);
    }

    public Response getRunwayLength() {
        return WorkoutHistoryManager.getInstance().queryNavigationState();
    }

    public Response smartGetDeviceWiFiInfo() {
        return HeadsetSyncManager.getInstance().queryState();
    }

    public Response queryAutoMoodEnable() {
        return DeviceSyncManager.getInstance().getMood();
    }

    public Response setWorldClock(List sportList) {
        return WorldClockManager.getInstance().setWorldTime(sportList);
    }

    public Response sendMessage(MessageInfo messageInfo) {
        return DeviceMessageManager.getInstance().sendMessage(messageInfo);
    }

    /**
     * 发送 GPS 信息
     */
    public Response triggerGlassesPhotoCapture(SmartGpsInfo gpsInfo) {
        return GlassesController.getInstance().setGpsInfo(gpsInfo);
    }

    public Response deleteOfflineMapFile(String name) {
        return OfflineMapTransfer.getInstance().deleteFile(name);
    }

    public Response setLengthUnits(int type) {
        return DeviceCommandManager.getInstance().queryOtherState(type);
    }

    public Response queryDeviceBt3State() {
        return DeviceCommandHub.getInstance().queryBt3State();
    }

    public Response querySupportAbilitySet() {
        return DeviceCommandManager.getInstance().getSupportAbility();
    }

    public Response setAutoBpEnable(boolean open) {
        return DeviceSyncManager.getInstance().setAutoBpSwitch(open);
    }

    public Response setMorningNewsContentSwitch(MorningNewsContentSwitch morningNewsContentSwitch) {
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
    public Response notifyOutgoingCall(String first, String second) {
        return DeviceDataSync.getInstance().sendReplyData(2, first, second);
    }

    public Response getRecordSummary(int number) {
        return WorkoutHistoryManager.getInstance().setSportLevel(number);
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
    public Response queryDeviceContactsInfo(ContactsQueryListener queryListener) {
        return DeviceDataSync.getInstance().queryContacts(queryListener);
    }

    /**
     * 设置天气列表
     */
    public Response setFutureWeatherCapability(List list) {
        return WeatherRequestManager.getInstance().sendList(list);
    }

    public Response readMusicFileContent(FileInfoRequest fileInfoRequest) {
        return FileTransferManager.getInstance().requestRemoteFileInfo(1, fileInfoRequest);
    }

    public Response queryDeviceCurrentLanguage() {
        return DeviceCommandManager.getInstance().queryWristMode();
    }

    public Response querySupportWorldClockCount() {
        return WorldClockManager.getInstance().readWorldClockCpu();
    }

    public Response setElectronicCardStatus(int number) {
        return ClockCommand.getInstance().getStatus(number);
    }

    public Response setMotionGoal(MotionGoalConfig motionGoalConfig) {
        return FitnessHistoryManager.getInstance().setMotionGoal(motionGoalConfig);
    }

    public Response queryDeviceSosCallInfo(SosCallQueryListener callback) {
        return DeviceDataSync.getInstance().querySosCalls(callback);
    }

    /**
     * 带文件类型同步文件
     */
    public Response syncMusicFileContents(List fileList, FileService.TransferCallback callback) {
        // Runs the same overwrite-to-1 loop, with the same failures on a wrongly typed, null or
        // null-holding list, as syncMusicFileContentsSpp. The list then goes to sendFiles rather than
        // sendFileList(true, ...). syncMapFileContents reaches sendFiles with the types left unchanged.
        for (SyncFileRequest syncFileRequest : (List<SyncFileRequest>) fileList) {
            syncFileRequest.setFileType(1);
        }

        return FileTransferManager.getInstance().sendFiles(fileList, callback);
    }

    public Response setDeviceBluetoothName(String mac) {
        return DeviceCommandHandler.getInstance().setBluetoothName(mac);
    }

    public Response smartGetTimeClock() {
        return TimeSettingCommands.getInstance().getTime();
    }

    public Response queryAutoOxygenInterval() {
        return DeviceSyncManager.getInstance().getWarningCount();
    }

    /**
     * Custom-data command 5, with true sent as 1 and false as 0. setScreenAutoLight maps the
     * flag the same way but uses command 1.
     */
    public Response setDisconnectRemind(boolean open) {
        int var = open ? 1 : 0;
        return DeviceCommandManager.getInstance().sendCustomData(5, 1, var);
    }

    public Response setMusicAppPlayInfo(MusicAppPlayInfo musicAppPlayInfo) {
        return MusicCommand.getInstance().sendPlayInfo(musicAppPlayInfo);
    }

    /**
     * 设置表盘
     */
    public Response applyWatchFace(ApplyWatchFace applyFace) {
        return WatchFaceManager.getInstance().applyFace(applyFace);
    }

    public Response openDeviceBt3(boolean open) {
        return DeviceCommandHub.getInstance().setDeviceSwitch(open);
    }

    public Response setHealthLabFunStatus(List mApps) {
        return HealthLabSync.getInstance().sendHealthLabStatus(mApps);
    }

    /**
     * 获取勿扰模式状态
     */
    public Response queryDeviceDoNotDisturb() {
        return DoNotDisturbHandler.getInstance().getDoNotDisturb();
    }

    public Response queryTemperatureParams() {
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
        return OfflineMapTransfer.getInstance().sendDirectCommand(data);
    }

    public Response sendFindPhoneSwitchStatus(boolean open) {
        return DeviceCommandManager.getInstance().setFindPhoneEnable(open);
    }

    public Response smartQueryOfflineVoiceInfo() {
        return SmartTransferManager.getInstance().queryOfflineVoice();
    }

    public Response queryAutoStress() {
        return DeviceSyncManager.getInstance().getStress();
    }

    public Response setEphemerisStatus(int i) {
        return GpsManager.getInstance().queryPaceState(i);
    }

    /**
     * Info and callback go to OfflineMapTransfer.sendFile unchanged; the returned Response comes
     * from that call.
     */
    public Response syncOfflineMapFile(OfflineMapFileInfo info, FileService.Callback callback) {
        return OfflineMapTransfer.getInstance().sendFile(info, callback);
    }

    public Response appContinueAudioRecord(String strings) {
        return AudioRecorderManager.getInstance().stopAudioRecord(strings);
    }

    public Response getDefaultConfiguration() {
        return DeviceCommandManager.getInstance().queryDefaultConfiguration();
    }

    /**
     * Returns nothing, so a caller gets no result from starting the scan through this facade.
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

    public Response setIsOpenWorkoutOperatorReport(boolean open) {
        return WorkoutHistoryManager.getInstance().setBandSwitch(open);
    }

    public Response setPaceZoneConfig(PaceZoneConfig paceZone) {
        return FitnessHistoryManager.getInstance().setPaceZone(paceZone);
    }

    /**
     * Reply data type 1; see notifyOutgoingCall for the other type codes.
     */
    public Response notifyIncomingCall(String first, String second) {
        return DeviceDataSync.getInstance().sendReplyData(1, first, second);
    }

    public Response requestDevicePairing(int number) {
        return DeviceCommandHub.getInstance().requestPairedState(number);
    }

    public Response getWorkoutAbility() {
        return WorkoutHistoryManager.getInstance().queryBandState();
    }

    public Response startAuthentication() {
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

    public Response setAIAgentType(List aiPlanList) {
        return ChatGptManager.getInstance().sendAiPlanList(aiPlanList);
    }

    public Response smartSetDeviceMac(String mac) {
        return DeviceConfigCommands.getInstance().setMacAddress(mac);
    }

    /**
     * 查询连接状态
     */
    public boolean isSppConnected() {
        // Returns the helper's boolean directly rather than a Response.
        return BluetoothHelper.getInstance().isConnected();
    }

    public Response startTemperatureTest() {
        return TemperatureController.getInstance().startTest();
    }

    public Response queryVideoParameters() {
        return GlassesController.getInstance().queryVideoParameters();
    }

    public Response getTimeClock() {
        return ClockCommand.getInstance().getClock();
    }

    public Response getRecordDetail(RecordDetailRequest request) {
        return WorkoutHistoryManager.getInstance().queryRecordDetail(request);
    }

    /**
     * The memo list and listener are forwarded unchanged; results reach the caller through the
     * listener as ChatGptManager delivers them.
     */
    public Response syncAIAgentMemoToDevice(List chatGptMemoBeans, AIAgentMemoSyncListener listener) {
        return ChatGptManager.getInstance().syncAiAgentMemo(chatGptMemoBeans, listener);
    }

    public Response syncElectronicCard(List aiTrainPlanBeans) {
        return ElectronicCardProcessor.getInstance().syncElectronicCards(aiTrainPlanBeans);
    }

    public Response queryAICourseTemplateParamInfo() {
        return AiTrainPlanSender.getInstance().queryParamInfoList2();
    }

    public Response queryDevicePassword() {
        return DeviceCommandManager.getInstance().queryDevicePassword();
    }

    public Response queryBloodOxygenLowestRemind() {
        return FitnessHistoryManager.getInstance().queryRecordSettings();
    }

    public Response toggleGlassesVideoRecording(int open) {
        return GlassesController.getInstance().setAudioMode(open);
    }

    public Response getRecordList(RecordRequest request) {
        return WorkoutHistoryManager.getInstance().queryRecord(request);
    }

    public Response syncAppQuickReplyContent(List quickReplyBeans, AppQuickReplySyncListener listener) {
        return DeviceMessageManager.getInstance().sendQuickReplies(quickReplyBeans, listener);
    }

    public Response setAutoMoodEnable(boolean open) {
        return DeviceSyncManager.getInstance().setWearDetectEnable(open);
    }

    public Response setMusicAppStatus(int number) {
        return MusicCommand.getInstance().setControl(number);
    }

    public Response stopSyncAudioRecordFile() {
        return AudioRecorderManager.getInstance().stopAudioSync();
    }

    public Response queryWechatPayAuthState() {
        return DeviceAuthManager.getInstance().queryConfig();
    }

    public Response appStartAudioRecord() {
        return AudioRecorderManager.getInstance().getAudioRecordInfo();
    }

    public Response setRegionLockConfig(RegionLockConfig regionLockConfig) {
        return DeviceCommandHub.getInstance().setRegionLock(regionLockConfig);
    }

    public Response syncChatGptMemoToDevice(List list, ChatGptMemoSyncListener listener) {
        return ChatGptManager.getInstance().syncChatGptMemo(list, listener);
    }

    /**
     * Returns a PackageHeader instead of a Response. An IOException from
     * OtaManager.readVersionName propagates to the caller unchanged.
     */
    public PackageHeader readPackageHeader(File file) throws IOException {
        return OtaManager.getInstance().readVersionName(file);
    }

    /**
     * Returns SciSleepData directly rather than wrapping it in a Response.
     */
    public SciSleepData getSciSleepData() {
        return FitnessHistoryManager.getInstance().querySciSleepData();
    }

    public Response queryDeviceSupAlarmCountParam() {
        return AlarmProcessor.getInstance().queryAlarmCount();
    }

    public Response queryBloodPressureUnit() {
        return DeviceSyncManager.getInstance().getBloodPressureUnit();
    }

    public Response appUnBindRecordDeviceCmd(int i) {
        return AudioRecorderManager.getInstance().setDeviceMode(i);
    }

    public Response setHighestRemind(RemindConfig remindConfig) {
        return DeviceSyncManager.getInstance().setAlarmRemindConfig(remindConfig);
    }

    public Response syncContactsInfoToDevice(List contacts, ContactsSyncListener listener) {
        return DeviceDataSync.getInstance().syncContacts(contacts, listener);
    }

    public Response appStopAudioRecord() {
        return AudioRecorderManager.getInstance().getAudioStopInfo();
    }

    public Response getScreenAutoLightState() {
        return DeviceCommandManager.getInstance().queryAutoLightSwitch();
    }

    public Response stopSyncMarkedFile() {
        return AudioRecorderManager.getInstance().stopMarkedSync();
    }

    public Response queryWorkOutManageInfo() {
        return WorkoutHistoryManager.getInstance().queryWorkoutInfo();
    }

    public Response queryAITrainPlanContent(int index, int number) {
        return AiTrainPlanSender.getInstance().queryTrainPlan(index, number);
    }

    public Response replyDeviceVoiceContent(ReplyDeviceContentInfo data) {
        return DeviceMessageManager.getInstance().sendContent(data);
    }

    /**
     * Sends the list as given, with file types untouched. syncMapFileContent uses this path.
     */
    public Response syncMapFileContents(List fileList, FileService.TransferCallback callback) {
        return FileTransferManager.getInstance().sendFiles(fileList, callback);
    }

    public Response calibrateGyroscope(int i) {
        return GlassesController.getInstance().setPower(i);
    }

    public Response setRestHeartRateMeasureType(int i) {
        return DeviceSyncManager.getInstance().queryStatus(i);
    }

    public Response queryDeviceSupportLanguage() {
        return DeviceCommandManager.getInstance().queryLanguageList();
    }

    public Response queryBloodSugarAutoTestEnable() {
        return DeviceSyncManager.getInstance().getBloodSugar();
    }

    /**
     * Year, month and day are passed in that order; getStateFrame follows the same order.
     */
    public Response getMotionFrame(int year, int month, int day) {
        return FitnessHistoryManager.getInstance().queryGoalState(year, month, day);
    }

    public Response setReplyDeviceContentStatus(ReplyDeviceContentStatus data) {
        return DeviceMessageManager.getInstance().sendContentStatus(data);
    }

    public Response syncSmsReplyContent(List smsList, SmsReplySyncListener listener) {
        return DeviceDataSync.getInstance().syncSmsReplies(smsList, listener);
    }

    public Response setLanguage(int index, int number) {
        return DeviceCommandManager.getInstance().sendDeviceParams(index, number);
    }

    public Response stopSyncMusicFileContents() {
        return FileTransferManager.getInstance().requestStatus(1);
    }

    public Response queryWorldClock() {
        return WorldClockManager.getInstance().readWorldClock();
    }

    /**
     * Plan number, status, bean and callback are passed in the order given, with no check in this
     * class.
     */
    public Response syncAITrainPlanContent(int num, int status, AITrainPlanBean aiTrainPlanBean, FileService.Callback callback) {
        return AiTrainPlanSender.getInstance().setTrainPlan(num, status, aiTrainPlanBean, callback);
    }

    /**
     * 设置屏幕信息
     */
    public Response setScreenInfoConfig(ScreenInfoConfig screenInfo) {
        return DeviceCommandManager.getInstance().setScreenInfo(screenInfo);
    }

    public Response appManualEphemerisFlag(boolean open) {
        return GpsManager.getInstance().setGpsSwitch(open);
    }

    public Response getStateFrame(int year, int month, int day) {
        return FitnessHistoryManager.getInstance().setGoalTime(year, month, day);
    }

    public Response setGlassesRecordingDirection(int count) {
        return GlassesController.getInstance().setMode(count);
    }

    public Response queryDrinkWaterRemind() {
        return DrinkWaterManager.getInstance().queryRemind();
    }

    public Response queryBloodSugarTimedTestInterval() {
        return DeviceSyncManager.getInstance().getBloodSugarInterval();
    }

    /**
     * Index, status and bean are passed through in the order given.
     */
    public Response setTransactionData(int index, int status, TransactionDataBean transactionDataBean) {
        return TransactionSync.getInstance().sendTransactionData(index, status, transactionDataBean);
    }

    public Response setSoundVibrationConfig(SoundVibrationConfig soundVibration) {
        return DeviceCommandManager.getInstance().setSoundVibration(soundVibration);
    }

    public Response sendDataToJlDevice(byte[] data) {
        return OtaPacketSender.getInstance().sendData(data);
    }

    /**
     * 设置质保时间
     */
    public Response smartSetDeviceWarrantyTime(ActivateWarrantyTimeConfig config) {
        return DeviceConfigCommands.getInstance().setWarrantyConfig(config);
    }

    public Response setSciSleep(boolean open) {
        return FitnessHistoryManager.getInstance().setAutoStateSwitch(open);
    }

    public Response stopTemperatureTest() {
        return TemperatureController.getInstance().stopTest();
    }

    public Response requestDevicePairBt3() {
        return DeviceCommandHub.getInstance().requestBt3Pairing();
    }

    /**
     * The size and the list are passed as separate arguments; nothing here checks that the size
     * matches the list length.
     */
    public Response deleteTransactionData(int size, List index) {
        return TransactionSync.getInstance().deleteTransactions(size, index);
    }

    public Response getStateFrameIndex(StateFrameIndex indexRequest) {
        return FitnessHistoryManager.getInstance().queryStateFrame(indexRequest);
    }

    /**
     * Returns the Future from WorkoutHistoryManager unchanged, so the caller gets no Response and
     * can only wait on the Future or act on what reaches the MultiCallback.
     */
    public Future downloadRecordGpsFile(int count, FileService.MultiCallback callback) {
        return WorkoutHistoryManager.getInstance().queryMultiFile(count, callback);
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
        return DeviceCommandManager.getInstance().queryBloodSugarUnit();
    }

    public Response setAIWatchStatus(AIWatchStatus status) {
        return AiWatchManager.getInstance().setAiWatchStatus(status);
    }

    public Response getStatusFrameCount(StatusFrameCountRequest statusFrameCountRequest) {
        return FitnessHistoryManager.getInstance().queryStatusFrameCount(statusFrameCountRequest);
    }

    /**
     * Like downloadRecordGpsFile, this hands back the manager's Future unchanged rather than a Response.
     */
    public Future downloadSciSleepFile(SciSleepFileRequest sciSleepFileRequest, FileService.MultiCallback callback) {
        return FitnessHistoryManager.getInstance().querySciSleepFile(sciSleepFileRequest, callback);
    }

    public Response setLowestRemind(RemindConfig remindConfig) {
        return DeviceSyncManager.getInstance().setRemindConfig(remindConfig);
    }

    public Response setScreenOnDuration(int index) {
        return DeviceCommandManager.getInstance().queryNightMode(index);
    }

    public Response syncTemperatureHistoryData() {
        return TemperatureController.getInstance().queryHistory();
    }

    public Response resetDeviceFactory() {
        return AudioRecorderManager.getInstance().ping();
    }

    public Response setAIWatchVoiceContent(AIWatchVoiceContent aiWatchVoice) {
        return AiWatchManager.getInstance().sendVoiceContent(aiWatchVoice);
    }

    /**
     * 发送温度参数
     */
    public Response setTemperatureParams(TemperatureParams state) {
        return TemperatureController.getInstance().setParams(state);
    }

    /**
     * Returns the Future produced by MultiFileManager as it is.
     */
    public Future downloadRuntimeBetaLogFile(FileService.MultiCallback callback) {
        return MultiFileManager.getInstance().queryMultiCallback(callback);
    }

    public Response setTimeClock(TimeClock timeClock) {
        return ClockCommand.getInstance().setClockTimeZone(timeClock);
    }

    public Response notifyMediaSyncCompleted() {
        return GlassesController.getInstance().restartDevice();
    }

    public Response queryHealthLabFunStatus() {
        return HealthLabSync.getInstance().queryHealthLab();
    }

    public Response queryCallRemindEnable() {
        return DeviceMessageManager.getInstance().queryFlag();
    }

    public Response setDeviceWarrantyTime(ActivateWarrantyTimeConfig config) {
        return DeviceCommandHandler.getInstance().setWarrantyTime(config);
    }

    public Response activateElectronicCard(TimeClock timeClock) {
        return ClockCommand.getInstance().setClock(timeClock);
    }

    /**
     * Returns the upload Future from WatchFaceManager unchanged; the callback is passed through as
     * given.
     */
    public Future uploadWatchFace(WatchFaceFile watchFaceFile, FileService.Callback callback) {
        return WatchFaceManager.getInstance().uploadWatchFace(watchFaceFile, callback);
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
        return DeviceSyncManager.getInstance().getRemindConfig();
    }

    public Response retryImageUpload() {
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
    public Future uploadImageWatchFace(File file, int fileIndex, FileService.Callback callback) {
        // File, index and callback go to WatchFaceManager in the order given, and its Future is
        // returned as is.
        return WatchFaceManager.getInstance().uploadFileWithIndex(file, fileIndex, callback);
    }

    /**
     * 设置运动时长
     */
    public Response setSwimmingPoolLength(WorkoutLength workoutLength) {
        return WorkoutHistoryManager.getInstance().setWorkoutLength(workoutLength);
    }

    public Response setGlassesRecordingDuration(int value) {
        return GlassesController.getInstance().setTimestamp(value);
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
        return WeatherRequestManager.getInstance().sendTodayWeather(todayWeatherConfig);
    }

    /**
     * Returns the Future from DeviceSyncManager.fetchStressFile; the local file, request and
     * callback are passed through unchanged.
     */
    public Future downloadStressDataFile(File file, StressFileRequest stressFileRequest, FileService.Callback callback) {
        return DeviceSyncManager.getInstance().fetchStressFile(file, stressFileRequest, callback);
    }

    public Response deleteOnePlaylist(FileInfoRequest fileInfoRequest) {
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
        return MusicCommand.getInstance().queryDeviceState();
    }

    /**
     * 查询大气环境
     */
    public Response setAtmospherePressure(AtmosphereQuery query) {
        return WeatherRequestManager.getInstance().queryAtmosphere(query);
    }

    public Response setTrackNavigationRecord(TrackNavigationRecordBean bean) {
        return GpsManager.getInstance().setTrackRecord(bean);
    }

    /**
     * File, name string, int and callback are passed in order, and the Future comes back
     * unchanged.
     */
    public Future downloadImageWatchFace(File file, String fileStr, int fileInt, FileService.Callback callback) {
        return WatchFaceManager.getInstance().uploadFileWithName(file, fileStr, fileInt, callback);
    }

    /**
     * 同步文件
     */
    public Response syncMapFileContentSpp(SyncFileRequest syncFileRequest, FileService.TransferCallback callback) {
        // Wraps one request in a one-element list for syncMapFileContentsSpp. The file type is not
        // touched, unlike syncMusicFileContentSpp, which forces 1 and reaches the same
        // sendFileList(true, ...) call through syncMusicFileContentsSpp.
        List<SyncFileRequest> fileList = new ArrayList<SyncFileRequest>();
        fileList.add(syncFileRequest);
        return syncMapFileContentsSpp(fileList, callback);
    }

    public Response getSupportTransactionCodes() {
        return TransactionSync.getInstance().queryTransactionCodes();
    }

    public Response queryJlLanguageSizeMax() {
        return DeviceCommandManager.getInstance().querySampleValue();
    }

    public Response queryChatGptLengthOfReply() {
        return ChatGptManager.getInstance().queryFlag();
    }

    /**
     * 设置授权码
     */
    public Response setAuthorizationCode(AuthorizationCode authorizationCode) {
        return DeviceAuthManager.getInstance().setAuthorizationCode(authorizationCode);
    }

    public Response prepareUpgrade(UpgradeConfig upgradeConfig) {
        return OtaManager.getInstance().setVersion(upgradeConfig);
    }

    /**
     * The raw type list goes to GpsManager unchecked, and its Future is returned as is.
     */
    public Future uploadEphemeris(List type, FileService.MultiCallback callback) {
        return GpsManager.getInstance().queryMultiList(type, callback);
    }

    public Response headsetDeviceResetOperation(DeviceResetConfig resetConfig) {
        return HeadsetController.getInstance().resetDevice(resetConfig);
    }

    public Response setTemperatureUnit(int i) {
        return WeatherRequestManager.getInstance().queryState(i);
    }

    public Response queryJlOtaStatus() {
        return OtaManager.getInstance().readOtaState();
    }

    public Response setUpgradeIspFirmware() {
        return DeviceStatusCommands.getInstance().queryStatus();
    }

    public Response setBloodSugarAutoTestEnable(AutoBloodSugar autoBloodSugar) {
        return DeviceSyncManager.getInstance().setBloodSugarEnable(autoBloodSugar);
    }

    public Response setUserPhysicalInfo(UserPhysicalInfo userPhysicalInfo) {
        return FitnessHistoryManager.getInstance().setUserPhysicalInfo(userPhysicalInfo);
    }

    /**
     * Returns nothing; the outcome of the connect request is not reported through this facade.
     */
    public void connectBluetoothSocket(BluetoothDevice device) {
        BluetoothHelper.getInstance().connect(device);
    }

    public Response appPauseAudioRecord(String id) {
        return AudioRecorderManager.getInstance().queryAudioRecordInfo(id);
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

    /**
     * Returns the byte array built by OfflineMapTransfer.packDirectory directly, not a Response.
     */
    public byte[] calAllFilesInFolderCrc32(File directory) {
        return OfflineMapTransfer.getInstance().packDirectory(directory);
    }

    /**
     * Reply data type 5; see notifyOutgoingCall for the other type codes.
     */
    public Response notifyMissedCall(String first, String second) {
        return DeviceDataSync.getInstance().sendReplyData(5, first, second);
    }

    public Response getDeviceStorageInfo() {
        return AudioRecorderManager.getInstance().getStorageInfo();
    }

    public Response queryMapServiceProvider() {
        return OfflineMapTransfer.getInstance().getServiceProvider();
    }

    public Response smartGetBatteryInfo() {
        return DeviceConfigCommands.getInstance().getBatteryInfo();
    }

    public Response setAutoBpInterval(AutoBpIntervalInfo autoBpIntervalInfo) {
        return DeviceSyncManager.getInstance().setBpInterval(autoBpIntervalInfo);
    }

    public Response getWarningEvent(WarningEventRequest warningEventRequest) {
        return DeviceSyncManager.getInstance().requestWarningEvent(warningEventRequest);
    }

    public Response getNoteDeviceSsnInfo() {
        return AudioRecorderManager.getInstance().getDeviceSsn();
    }

    public Response setAlarmList(List alarms) {
        return AlarmProcessor.getInstance().setAlarmList(alarms);
    }

    public Response setAppMenstrualModifyTime(int index) {
        return MenstrualManager.getInstance().queryMenstrualSettings(index);
    }

    public Response queryMapStoragePath() {
        return OfflineMapTransfer.getInstance().getStoragePath();
    }

    public Response queryContinuousHeartRate() {
        return DeviceSyncManager.getInstance().getHeartRate();
    }

    public Response setAutoMoodInterval(AutoMoodIntervalInfo autoMoodIntervalInfo) {
        return DeviceSyncManager.getInstance().setMoodInterval(autoMoodIntervalInfo);
    }

    public Response setWeatherError(WeatherErrorConfig ver) {
        return WeatherRequestManager.getInstance().sendErrorConfig(ver);
    }

    public Response setHeadsetSoundMode(int mode) {
        return HeadsetController.getInstance().setSoundMode(mode);
    }

    /**
     * Makes the same sendFileList(true, ...) call as syncMusicFileContentsSpp but leaves every element's
     * file type as the caller set it.
     */
    public Response syncMapFileContentsSpp(List syncFilreRequests, FileService.TransferCallback callback) {
        return FileTransferManager.getInstance().sendFileList(true, syncFilreRequests, callback);
    }

    public Response smartSetDeviceWiFiPassword(String startTime) {
        return HeadsetSyncManager.getInstance().queryByString(startTime);
    }

    public Response queryMemoLength() {
        return ChatGptManager.getInstance().queryConfig();
    }

    public Response smartGetDeviceInfo() {
        return DeviceConfigCommands.getInstance().getDeviceInfo();
    }

    public Response setAutoStress(AutoStressConfig autoStressConfig) {
        return DeviceSyncManager.getInstance().setStressConfig(autoStressConfig);
    }

    /**
     * 设置运动管理
     */
    public Response setWorkOutManageInfo(WorkOutManageInfo workOutManageInfo) {
        return WorkoutHistoryManager.getInstance().setWorkoutManage(workOutManageInfo);
    }

    public Response smartSetDeviceWiFiSwitch(boolean on) {
        return HeadsetSyncManager.getInstance().setSwitch(on);
    }

    public Response motionSensingGameEnable(boolean isEnable) {
        return MotionSensingCommand.getInstance().setMotionSensingEnabled(isEnable);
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
    public Response setWorkoutAbility(WorkoutAbilityConfig workoutAbility) {
        return WorkoutHistoryManager.getInstance().setWorkoutAbility(workoutAbility);
    }

    public Response getBatteryInfo() {
        return DeviceCommandHandler.getInstance().getBatteryInfo();
    }

    /**
     * The array is forwarded as the same reference to DeviceAuthManager.sendBytes.
     */
    public Response sendDataToOLVDevice(byte[] data) {
        return DeviceAuthManager.getInstance().sendBytes(data);
    }

    public Response getMessageConvention() {
        return DeviceMessageManager.getInstance().requestConventions();
    }

    public Response queryMenstrualCycleData() {
        return MenstrualManager.getInstance().queryMenstrualCycleData();
    }

    public Response getTemperatureUnit() {
        return WeatherRequestManager.getInstance().queryStatus();
    }

    public Response setBloodPressureUnit(BloodPressureUnit bloodPressureUnit) {
        return DeviceSyncManager.getInstance().setBpUnit(bloodPressureUnit);
    }

    public Response setRunwayLength(WorkoutLength length) {
        return WorkoutHistoryManager.getInstance().setWorkoutLengthAlt(length);
    }

    public Response removeBondDevice(int i) {
        return DeviceCommandHub.getInstance().requestSettings(i);
    }

    public Response queryAITrainPlanParamInfo() {
        return AiTrainPlanSender.getInstance().queryParamInfoList();
    }

    public Response setGlassesState(int i) {
        return GlassesController.getInstance().setVolume(i);
    }

    public Response queryMenstrualNotifyAbility() {
        return MenstrualManager.getInstance().queryMenstrualNotifyList();
    }

    public Response smartSetLanguage(int mode) {
        return DeviceConfigCommands.getInstance().setMode(mode);
    }

    public Response setBloodSugarUnit(BloodSugarUnit type) {
        return DeviceCommandManager.getInstance().setBloodSugarUnit(type);
    }

    public Response getWorkoutPace(WorkoutPace pace) {
        return WorkoutHistoryManager.getInstance().setWorkoutPace(pace);
    }

    public Response smartSetDeviceBluetoothName(String mac) {
        return DeviceConfigCommands.getInstance().setDeviceAlias(mac);
    }

    /**
     * Returns RecordGpsInfo directly instead of a Response.
     */
    public RecordGpsInfo getRecordGpsInfo() {
        return WorkoutHistoryManager.getInstance().queryRecordGpsInfo();
    }

    public Response setSmsReplyEnable(boolean open) {
        return DeviceDataSync.getInstance().setSwitch(open);
    }

    public Response queryMorningNewsContentSwitch() {
        return MorningNewsController.getInstance().queryContent();
    }

    public Response getFindWearState() {
        return DeviceCommandManager.getInstance().queryFindWearState();
    }

    public Response setChatGptAnswerContent(ChatGptAnswerContent chatGptAnswerContent) {
        return ChatGptManager.getInstance().sendChatGptAnswer(chatGptAnswerContent);
    }

    public Response setWorkoutRealTimeData(WorkoutRealTimeData workoutRealTime) {
        return WorkoutHistoryManager.getInstance().sendWorkoutRealTime(workoutRealTime);
    }

    public Response sortWatchFace(List contactsBeans) {
        return WatchFaceManager.getInstance().sendMemoList(contactsBeans);
    }

    public Response setLanguage(int index) {
        return DeviceCommandManager.getInstance().queryDeviceState(index);
    }

    public Response getSwimmingPoolLength() {
        return WorkoutHistoryManager.getInstance().queryWorkoutStatus();
    }
}
