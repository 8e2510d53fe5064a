/*
 * Implements the SDK's UteBleConnection interface as a thin router: each method hands its
 * arguments to a process-wide helper singleton and returns that helper's result without changing
 * it. Most calls go to NadalSdkFacade. Several go elsewhere: BleClient holds the busy-state flags,
 * UteListenerManager holds listener registrations, and separate managers handle history sync,
 * command or service support, pass-through writes and navigation transfer. Four methods skip
 * delegation and answer locally with a fixed Response(701). Each helper is looked up with
 * getInstance() on every call, so this class caches nothing and enforces no call order of its own.
 * The only state it keeps is the context it was built with.
 */
package app.ble;

import app.device.CommandSupportQuery;
import app.device.DeviceSyncManager;
import app.device.DeviceCommandManager;
import app.device.FitnessHistoryManager;
import app.device.OfflineMapTransfer;
import app.device.PassThroughSender;
import app.device.ServiceSupportManager;
import app.device.WorkoutHistoryManager;
import app.sdk.facade.NadalSdkFacade;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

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
import com.yc.nadalsdk.bean.FitnessAgeConfig;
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
import com.yc.nadalsdk.bean.SupportCommandRequest;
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
import com.yc.nadalsdk.bean.WorkoutBloodOxygen;
import com.yc.nadalsdk.bean.WorkoutLength;
import com.yc.nadalsdk.bean.WorkoutPace;
import com.yc.nadalsdk.bean.WorkoutRealTimeData;
import com.yc.nadalsdk.bean.WorkoutSectionData;
import com.yc.nadalsdk.bean.WorkoutSectionDetail;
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
import com.yc.nadalsdk.ble.open.UteBleConnection;
import com.yc.nadalsdk.listener.AIAgentMemoSyncListener;
import com.yc.nadalsdk.listener.AppQuickReplySyncListener;
import com.yc.nadalsdk.listener.BleConnectStateListener;
import com.yc.nadalsdk.listener.ChatGptMemoSyncListener;
import com.yc.nadalsdk.listener.ClipDeviceWriteListener;
import com.yc.nadalsdk.listener.ContactsQueryListener;
import com.yc.nadalsdk.listener.ContactsSyncListener;
import com.yc.nadalsdk.listener.DeviceNotifyListener;
import com.yc.nadalsdk.listener.FileService;
import com.yc.nadalsdk.listener.GattCallbackListener;
import com.yc.nadalsdk.listener.OlmNaviSyncListener;
import com.yc.nadalsdk.listener.OlvDeviceAuthListener;
import com.yc.nadalsdk.listener.SmsReplySyncListener;
import com.yc.nadalsdk.listener.SosCallQueryListener;
import com.yc.nadalsdk.listener.SppConnectStateListener;
import com.yc.nadalsdk.listener.UteListenerManager;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.watchface.bean.ApplyWatchFace;
import com.yc.nadalsdk.watchface.bean.ImageWatchFaceConfig;
import com.yc.nadalsdk.watchface.bean.WatchFaceFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Only getInstance is synchronized. Every other method can run on several threads at once, and any
 * coordination between those calls has to happen inside the singletons they reach.
 */
public class UteBleConnectionImpl implements UteBleConnection {

    /**
     * Public and static. Within this class only getInstance assigns it. It stays null until the
     * first getInstance call that passes a non-null context.
     */
    public static UteBleConnectionImpl instance;
    /**
     * Set once by the constructor. getInstance passes the context from the first successful call,
     * and the context argument on later calls is ignored.
     */
    public Context context;

    /**
     * Only stores the context. The constructor is public, so an object built with new is separate
     * from the one held in instance.
     */
    public UteBleConnectionImpl(Context context) {
        this.context = context;
    }

    /**
     * Lazy, synchronized singleton access. Trace: a first call with null logs and returns null,
     * leaving instance null. A second call with context A builds the instance. A third call with
     * context B returns the object built from A, and B is dropped.
     */
    public static synchronized UteBleConnectionImpl getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                // The null check runs only while no instance exists. It logs, returns null and
                // leaves instance null, so callers must handle a null result on a first call.
                LogUtils.i("The provided context must not be null!");
                return null;
            }
            // Built at most once while the class lock is held, so two threads racing on the first
            // call still end up with the same object.
            instance = new UteBleConnectionImpl(context);
        }
        return instance;
    }

    /**
     * The TimeClock goes to the facade as given. Nothing here reads its fields or checks for null,
     * so a null argument reaches the facade unchanged.
     */
    @Override
    public Response activateElectronicCard(TimeClock timeClock) {
        return NadalSdkFacade.getInstance().activateElectronicCard(timeClock);
    }

    /**
     * Pause and continue both take a title string, while start and stop take nothing. Each is a
     * separate facade call, so nothing here tracks which recording state the device is in.
     */
    @Override
    public Response appContinueAudioRecord(String title) {
        return NadalSdkFacade.getInstance().appContinueAudioRecord(title);
    }

    /**
     * The handshake request object is passed through whole. Any result the device returns comes
     * back only inside the facade's Response.
     */
    @Override
    public Response appHandshakeCmd(RequestHandshakeInfo handshakeInfo) {
        return NadalSdkFacade.getInstance().appHandshakeCmd(handshakeInfo);
    }

    /**
     * The boolean is handed over as-is. There is no matching query method here that reads the flag
     * back.
     */
    @Override
    public Response appManualEphemerisFlag(boolean enable) {
        return NadalSdkFacade.getInstance().appManualEphemerisFlag(enable);
    }

    @Override
    public Response appPauseAudioRecord(String title) {
        return NadalSdkFacade.getInstance().appPauseAudioRecord(title);
    }

    /**
     * Starts with no arguments. Use appStopAudioRecord for the end and appPauseAudioRecord or
     * appContinueAudioRecord for the middle of a session.
     */
    @Override
    public Response appStartAudioRecord() {
        return NadalSdkFacade.getInstance().appStartAudioRecord();
    }

    @Override
    public Response appStopAudioRecord() {
        return NadalSdkFacade.getInstance().appStopAudioRecord();
    }

    /**
     * The int state reaches the facade with no range check, so any value, including negatives, is
     * forwarded.
     */
    @Override
    public Response appUnBindRecordDeviceCmd(int state) {
        return NadalSdkFacade.getInstance().appUnBindRecordDeviceCmd(state);
    }

    /**
     * The ApplyWatchFace object is forwarded unchanged. sortWatchFace and the upload methods
     * further down deal with the watch face list and watch face files.
     */
    @Override
    public Response applyWatchFace(ApplyWatchFace applyWatchFace) {
        return NadalSdkFacade.getInstance().applyWatchFace(applyWatchFace);
    }

    /**
     * Unlike most methods, this returns the facade's byte array directly rather than a Response.
     * The File passes through untouched, and any failure handling belongs to the facade.
     */
    @Override
    public byte[] calAllFilesInFolderCrc32(File imageWatchFaceDir) {
        return NadalSdkFacade.getInstance().calAllFilesInFolderCrc32(imageWatchFaceDir);
    }

    /**
     * The type int goes through without validation, and the device-side meaning of each value is
     * set by the facade.
     */
    @Override
    public Response calibrateGyroscope(int type) {
        return NadalSdkFacade.getInstance().calibrateGyroscope(type);
    }

    /**
     * Pairs with prepareUpgrade. Each call is forwarded on its own, and nothing here remembers
     * whether an upgrade was prepared.
     */
    @Override
    public Response cancelUpgrade() {
        return NadalSdkFacade.getInstance().cancelUpgrade();
    }

    /**
     * No arguments and no local effect. The whole outcome is in the returned Response.
     */
    @Override
    public Response clearAccountID() {
        return NadalSdkFacade.getInstance().clearAccountID();
    }

    /**
     * Returns void, so this call reports neither success nor failure. Read the connection state
     * back with isSppConnected if needed.
     */
    @Override
    public void closeBluetoothSocket() {
        NadalSdkFacade.getInstance().closeBluetoothSocket();
    }

    /**
     * The BluetoothDevice is passed through as given. Because the method is void, a failed
     * connection is not reported through this call.
     */
    @Override
    public void connectBluetoothSocket(BluetoothDevice device) {
        NadalSdkFacade.getInstance().connectBluetoothSocket(device);
    }

    /**
     * The index int is forwarded without a bounds check.
     */
    @Override
    public Response controlBleReportVoice(int index) {
        return NadalSdkFacade.getInstance().controlBleReportVoice(index);
    }

    /**
     * The config object carries all test parameters. This method neither builds nor inspects it.
     */
    @Override
    public Response controlDeviceHealthTesting(ControlDeviceHealthConfig controlDeviceHealthConfig) {
        return NadalSdkFacade.getInstance().controlDeviceHealthTesting(controlDeviceHealthConfig);
    }

    /**
     * The delete bean is forwarded unchanged. queryAITrainPlanContent and syncAITrainPlanContent
     * cover reading and writing plan content.
     */
    @Override
    public Response deleteAITrainPlan(AITrainDeleteBean deleteAITrainPlanBean) {
        return NadalSdkFacade.getInstance().deleteAITrainPlan(deleteAITrainPlanBean);
    }

    /**
     * Takes no argument and covers every music file. deleteOneMusicFile is the variant for a
     * single file selected by a FileInfoRequest.
     */
    @Override
    public Response deleteAllMusicFile() {
        return NadalSdkFacade.getInstance().deleteAllMusicFile();
    }

    /**
     * The playlist counterpart of deleteAllMusicFile. deleteOnePlaylist handles a single list.
     */
    @Override
    public Response deleteAllPlaylist() {
        return NadalSdkFacade.getInstance().deleteAllPlaylist();
    }

    /**
     * The request object names the recordings to remove. It reaches the facade unchanged.
     */
    @Override
    public Response deleteAudioRecordFile(RequestDeleteAudioRecordFileInfo requestDeleteAudioRecordFileInfo) {
        return NadalSdkFacade.getInstance().deleteAudioRecordFile(requestDeleteAudioRecordFileInfo);
    }

    /**
     * Delete by name and delete by type are separate facade calls, each with its own bean type.
     * Callers pick one per request.
     */
    @Override
    public Response deleteGlassesFilesByName(DeleteGlassesFilesByName deleteFilesByNameBean) {
        return NadalSdkFacade.getInstance().deleteGlassesFilesByName(deleteFilesByNameBean);
    }

    @Override
    public Response deleteGlassesFilesByType(DeleteGlassesFilesByType deleteFilesByTypeBean) {
        return NadalSdkFacade.getInstance().deleteGlassesFilesByType(deleteFilesByTypeBean);
    }

    /**
     * The marked-file delete path, parallel to deleteAudioRecordFile but with its own request
     * type.
     */
    @Override
    public Response deleteMarkedFile(RequestDeleteMarkedFileInfo requestDeleteMarkedFileInfo) {
        return NadalSdkFacade.getInstance().deleteMarkedFile(requestDeleteMarkedFileInfo);
    }

    /**
     * The messageType int goes through unchecked. getSupportMessageType is the query that reports
     * which types exist.
     */
    @Override
    public Response deleteMessage(int messageType) {
        return NadalSdkFacade.getInstance().deleteMessage(messageType);
    }

    /**
     * The folder string goes through as given. queryAllExistMapDirectoryNames returns the names
     * that can be passed here.
     */
    @Override
    public Response deleteOfflineMapFile(String folder) {
        return NadalSdkFacade.getInstance().deleteOfflineMapFile(folder);
    }

    /**
     * Selects one music file through the FileInfoRequest. The same request type also drives
     * queryOneMusicFile and readMusicFileContent.
     */
    @Override
    public Response deleteOneMusicFile(FileInfoRequest fileInfoRequest) {
        return NadalSdkFacade.getInstance().deleteOneMusicFile(fileInfoRequest);
    }

    /**
     * Playlist variant of deleteOneMusicFile, using the same FileInfoRequest type.
     */
    @Override
    public Response deleteOnePlaylist(FileInfoRequest fileInfoRequest) {
        return NadalSdkFacade.getInstance().deleteOnePlaylist(fileInfoRequest);
    }

    /**
     * ids is a raw List, so this class does not check element types. Whatever the caller puts in
     * reaches the facade.
     */
    @Override
    public Response deleteTransactionData(int dataType, List ids) {
        return NadalSdkFacade.getInstance().deleteTransactionData(dataType, ids);
    }

    /**
     * Returns the facade's Future instead of a Response. Through java.util.concurrent.Future the
     * caller can wait on or cancel the transfer, and progress arrives through the callback every
     * progressStep units.
     */
    @Override
    public Future downloadImageWatchFace(File dir, String fileName, int progressStep, FileService.Callback progressCallback) {
        return NadalSdkFacade.getInstance().downloadImageWatchFace(dir, fileName, progressStep, progressCallback);
    }

    /**
     * The transfer runs behind the returned Future, and progress is reported through a
     * MultiCallback rather than the single-file Callback.
     */
    @Override
    public Future downloadRecordGpsFile(int progressBit, FileService.MultiCallback progressCallback) {
        return NadalSdkFacade.getInstance().downloadRecordGpsFile(progressBit, progressCallback);
    }

    /**
     * The only argument is the MultiCallback, so which log file gets fetched is decided below this
     * class.
     */
    @Override
    public Future downloadRuntimeBetaLogFile(FileService.MultiCallback bleRequestListener) {
        return NadalSdkFacade.getInstance().downloadRuntimeBetaLogFile(bleRequestListener);
    }

    /**
     * The SciSleepFileRequest selects what to fetch. getSciSleepData is a separate synchronous
     * read that returns SciSleepData directly.
     */
    @Override
    public Future downloadSciSleepFile(SciSleepFileRequest sciSleepFileRequest, FileService.MultiCallback progressCallback) {
        return NadalSdkFacade.getInstance().downloadSciSleepFile(sciSleepFileRequest, progressCallback);
    }

    /**
     * Takes a target directory and reports through a single-file Callback, unlike the
     * MultiCallback used by the other download methods.
     */
    @Override
    public Future downloadStressDataFile(File directory, StressFileRequest fileRequest, FileService.Callback fileCallback) {
        return NadalSdkFacade.getInstance().downloadStressDataFile(directory, fileRequest, fileCallback);
    }

    /**
     * Read side of setActivityRemind. The Response comes from the facade unchanged.
     */
    @Override
    public Response getActivityRemind() {
        return NadalSdkFacade.getInstance().getActivityRemind();
    }

    /**
     * Read side of setAlarmList. querySupAlarmCount-style limits come from
     * queryDeviceSupAlarmCountParam.
     */
    @Override
    public Response getAlarmList() {
        return NadalSdkFacade.getInstance().getAlarmList();
    }

    /**
     * The standard battery read. smartGetBatteryInfo is a separate facade entry for the
     * smart-device family.
     */
    @Override
    public Response getBatteryInfo() {
        return NadalSdkFacade.getInstance().getBatteryInfo();
    }

    /**
     * No arguments. The returned Response carries whatever configuration the facade reports.
     */
    @Override
    public Response getDefaultConfiguration() {
        return NadalSdkFacade.getInstance().getDefaultConfiguration();
    }

    /**
     * Takes a request object that selects what to read. smartGetDeviceInfo takes none.
     */
    @Override
    public Response getDeviceInfo(DeviceInfoRequest deviceInfoRequest) {
        return NadalSdkFacade.getInstance().getDeviceInfo(deviceInfoRequest);
    }

    /**
     * Read side of setDeviceOperator.
     */
    @Override
    public Response getDeviceOperatorState() {
        return NadalSdkFacade.getInstance().getDeviceOperatorState();
    }

    /**
     * The facade produces the whole Response. queryDeviceMapFreeSpace, queryMusicDiskUsage and
     * queryPlaylistDiskUsage are narrower storage queries.
     */
    @Override
    public Response getDeviceStorageInfo() {
        return NadalSdkFacade.getInstance().getDeviceStorageInfo();
    }

    /**
     * Reads parameters that relate to uploadEphemeris and setEphemerisStatus further down.
     */
    @Override
    public Response getEphemerisParams() {
        return NadalSdkFacade.getInstance().getEphemerisParams();
    }

    /**
     * Read side of setFindWearCmd.
     */
    @Override
    public Response getFindWearState() {
        return NadalSdkFacade.getInstance().getFindWearState();
    }

    /**
     * Read side of setFutureWeatherCapability. The future weather data itself goes through
     * setFutureWeather.
     */
    @Override
    public Response getFutureWeatherSupport() {
        return NadalSdkFacade.getInstance().getFutureWeatherSupport();
    }

    /**
     * The glasses info and glasses state reads are separate facade calls. setGlassesState writes
     * the state.
     */
    @Override
    public Response getGlassesInfo() {
        return NadalSdkFacade.getInstance().getGlassesInfo();
    }

    @Override
    public Response getGlassesStateInfo() {
        return NadalSdkFacade.getInstance().getGlassesStateInfo();
    }

    /**
     * Headset counterpart of getGlassesInfo.
     */
    @Override
    public Response getHeadsetInfo() {
        return NadalSdkFacade.getInstance().getHeadsetInfo();
    }

    /**
     * Read side of setImageWatchFace. Image files move through uploadImageWatchFace and
     * downloadImageWatchFace.
     */
    @Override
    public Response getImageWatchFace() {
        return NadalSdkFacade.getInstance().getImageWatchFace();
    }

    /**
     * Read side of setLengthUnits.
     */
    @Override
    public Response getLengthUnits() {
        return NadalSdkFacade.getInstance().getLengthUnits();
    }

    /**
     * No argument. The result is the facade's Response.
     */
    @Override
    public Response getMessageConvention() {
        return NadalSdkFacade.getInstance().getMessageConvention();
    }

    /**
     * Arguments are passed in the order count, year, month with no range check, so a month of 0 or
     * 13 reaches the facade as given.
     */
    @Override
    public Response getMotionFrame(int count, int year, int month) {
        return NadalSdkFacade.getInstance().getMotionFrame(count, year, month);
    }

    /**
     * Index lookup by request object. It sits beside getMotionFrame, which takes plain ints.
     */
    @Override
    public Response getMotionFrameIndex(MotionFrameIndexRequest motionFrameIndexRequest) {
        return NadalSdkFacade.getInstance().getMotionFrameIndex(motionFrameIndexRequest);
    }

    @Override
    public Response getMotionSummaryData() {
        return NadalSdkFacade.getInstance().getMotionSummaryData();
    }

    /**
     * No argument. Related network setup goes through openNoteDeviceWifi.
     */
    @Override
    public Response getNoteDeviceSsnInfo() {
        return NadalSdkFacade.getInstance().getNoteDeviceSsnInfo();
    }

    /**
     * The interface names this getPackageHeader, but it calls the facade's readPackageHeader. Any
     * IOException from reading the file passes straight to the caller, since nothing here catches
     * it.
     */
    @Override
    public PackageHeader getPackageHeader(File packageFile) throws IOException {
        return NadalSdkFacade.getInstance().readPackageHeader(packageFile);
    }

    /**
     * Detail read selected by a RecordDetailRequest. getRecordList and getRecordSummary give the
     * broader views.
     */
    @Override
    public Response getRecordDetail(RecordDetailRequest recordDetailRequest) {
        return NadalSdkFacade.getInstance().getRecordDetail(recordDetailRequest);
    }

    /**
     * Returns RecordGpsInfo directly instead of a Response. downloadRecordGpsFile is the
     * file-transfer path.
     */
    @Override
    public RecordGpsInfo getRecordGpsInfo() {
        return NadalSdkFacade.getInstance().getRecordGpsInfo();
    }

    /**
     * The RecordRequest is forwarded unchanged.
     */
    @Override
    public Response getRecordList(RecordRequest recordRequest) {
        return NadalSdkFacade.getInstance().getRecordList(recordRequest);
    }

    /**
     * The state int goes to the facade unchecked.
     */
    @Override
    public Response getRecordSummary(int state) {
        return NadalSdkFacade.getInstance().getRecordSummary(state);
    }

    /**
     * Read side of setRunwayLength. The write takes a WorkoutLength, the same type
     * setSwimmingPoolLength uses.
     */
    @Override
    public Response getRunwayLength() {
        return NadalSdkFacade.getInstance().getRunwayLength();
    }

    /**
     * A synchronous typed read that returns SciSleepData, not a Response.
     */
    @Override
    public SciSleepData getSciSleepData() {
        return NadalSdkFacade.getInstance().getSciSleepData();
    }

    /**
     * Read side of setScreenAutoLight.
     */
    @Override
    public Response getScreenAutoLightState() {
        return NadalSdkFacade.getInstance().getScreenAutoLightState();
    }

    /**
     * Takes year, month and day in that order. getStatusFrame further down takes totalRows, year
     * and month instead, so the similar names hide different argument shapes.
     */
    @Override
    public Response getStateFrame(int year, int month, int day) {
        return NadalSdkFacade.getInstance().getStateFrame(year, month, day);
    }

    /**
     * Index lookup by StateFrameIndex, the counterpart of getStateFrame.
     */
    @Override
    public Response getStateFrameIndex(StateFrameIndex stateFrameIndex) {
        return NadalSdkFacade.getInstance().getStateFrameIndex(stateFrameIndex);
    }

    /**
     * The first int is totalRows, not a day. Swapping arguments with getStateFrame would compile
     * but send different values.
     */
    @Override
    public Response getStatusFrame(int totalRows, int year, int month) {
        return NadalSdkFacade.getInstance().getStatusFrame(totalRows, year, month);
    }

    /**
     * Count lookup by request object, used alongside getStatusFrame.
     */
    @Override
    public Response getStatusFrameCount(StatusFrameCountRequest statusFrameCountRequest) {
        return NadalSdkFacade.getInstance().getStatusFrameCount(statusFrameCountRequest);
    }

    /**
     * Lists the message types that deleteMessage and sendMessage work with.
     */
    @Override
    public Response getSupportMessageType() {
        return NadalSdkFacade.getInstance().getSupportMessageType();
    }

    /**
     * Reports codes used by queryTransactionData, queryTransactionParam, setTransactionData and
     * deleteTransactionData.
     */
    @Override
    public Response getSupportTransactionCodes() {
        return NadalSdkFacade.getInstance().getSupportTransactionCodes();
    }

    /**
     * Read side of setSwimmingPoolLength.
     */
    @Override
    public Response getSwimmingPoolLength() {
        return NadalSdkFacade.getInstance().getSwimmingPoolLength();
    }

    /**
     * Read side of setTemperatureUnit.
     */
    @Override
    public Response getTemperatureUnit() {
        return NadalSdkFacade.getInstance().getTemperatureUnit();
    }

    /**
     * Read side of setTimeClock. smartGetTimeClock is the separate smart-device read.
     */
    @Override
    public Response getTimeClock() {
        return NadalSdkFacade.getInstance().getTimeClock();
    }

    /**
     * Read side of setTrackNavigationRecord's settings, taken straight from the facade.
     */
    @Override
    public Response getTrackNavigationParams() {
        return NadalSdkFacade.getInstance().getTrackNavigationParams();
    }

    /**
     * The WarningEventRequest is forwarded unchanged.
     */
    @Override
    public Response getWarningEvent(WarningEventRequest warningEventRequest) {
        return NadalSdkFacade.getInstance().getWarningEvent(warningEventRequest);
    }

    /**
     * The state int is forwarded unchecked.
     */
    @Override
    public Response getWatchFaceInfo(int state) {
        return NadalSdkFacade.getInstance().getWatchFaceInfo(state);
    }

    /**
     * No argument. The Response comes from the facade.
     */
    @Override
    public Response getWatchFaceParams() {
        return NadalSdkFacade.getInstance().getWatchFaceParams();
    }

    /**
     * Read side of setWorkoutAbility.
     */
    @Override
    public Response getWorkoutAbility() {
        return NadalSdkFacade.getInstance().getWorkoutAbility();
    }

    /**
     * Never reaches a delegate. It ignores its argument and returns a new Response(701) on every
     * call, as do getWorkoutSectionData, getWorkoutSectionDetail and setFitnessAgeConfig.
     */
    @Override
    public Response getWorkoutBloodOxygen(WorkoutBloodOxygen workoutBloodOxygen) {
        return new Response(701);
    }

    /**
     * Unlike the workout methods on either side of it, this one does go to the facade.
     */
    @Override
    public Response getWorkoutPace(WorkoutPace workoutPace) {
        return NadalSdkFacade.getInstance().getWorkoutPace(workoutPace);
    }

    /**
     * Returns a fixed Response(701) and ignores the argument.
     */
    @Override
    public Response getWorkoutSectionData(WorkoutSectionData workoutSectionData) {
        return new Response(701);
    }

    /**
     * Returns a fixed Response(701) and ignores the argument.
     */
    @Override
    public Response getWorkoutSectionDetail(WorkoutSectionDetail workoutSectionDetail) {
        return new Response(701);
    }

    /**
     * The glasses and headset reset methods share the DeviceResetConfig type but go to separate
     * facade calls.
     */
    @Override
    public Response glassesDeviceResetOperation(DeviceResetConfig deviceResetBean) {
        return NadalSdkFacade.getInstance().glassesDeviceResetOperation(deviceResetBean);
    }

    /**
     * Headset variant of glassesDeviceResetOperation.
     */
    @Override
    public Response headsetDeviceResetOperation(DeviceResetConfig deviceResetBean) {
        return NadalSdkFacade.getInstance().headsetDeviceResetOperation(deviceResetBean);
    }

    /**
     * Despite the is prefix, this returns nothing. It writes the flag through
     * BleClient.setAiTrainPlan, and the same pattern holds for isFileTransfer, isJLUpgrade,
     * isOfflineMap, isSetWatchFace and isUpgrade.
     */
    @Override
    public void isAITrainPlan(boolean isAITrainPlan) {
        BleClient.getInstance().setAiTrainPlan(isAITrainPlan);
    }

    /**
     * The only BleClient read here. The value comes straight from BleClient.isDoingTask.
     */
    @Override
    public boolean isDoingTask() {
        return BleClient.getInstance().isDoingTask();
    }

    /**
     * Writes through BleClient.setFileTransfer and returns void.
     */
    @Override
    public void isFileTransfer(boolean isFileTransfer) {
        BleClient.getInstance().setFileTransfer(isFileTransfer);
    }

    /**
     * Writes through BleClient.setJlUpgrade.
     */
    @Override
    public void isJLUpgrade(boolean isJLUpgrade) {
        BleClient.getInstance().setJlUpgrade(isJLUpgrade);
    }

    /**
     * Writes through BleClient.setOfflineMap.
     */
    @Override
    public void isOfflineMap(boolean isOfflineMap) {
        BleClient.getInstance().setOfflineMap(isOfflineMap);
    }

    /**
     * Writes through BleClient.setWatchFace. The argument name differs from the setter's name.
     */
    @Override
    public void isSetWatchFace(boolean isSetWatchFace) {
        BleClient.getInstance().setWatchFace(isSetWatchFace);
    }

    /**
     * Reads from the facade, not from BleClient, even though it sits among the BleClient flag
     * methods.
     */
    @Override
    public boolean isSppConnected() {
        return NadalSdkFacade.getInstance().isSppConnected();
    }

    /**
     * Writes through BleClient.setUpgrade. prepareUpgrade and cancelUpgrade go to the facade
     * instead.
     */
    @Override
    public void isUpgrade(boolean isUpgrade) {
        BleClient.getInstance().setUpgrade(isUpgrade);
    }

    /**
     * The boolean is forwarded as given.
     */
    @Override
    public Response motionSensingGameEnable(boolean enable) {
        return NadalSdkFacade.getInstance().motionSensingGameEnable(enable);
    }

    /**
     * notifyAnswerCall and notifyHangup take no arguments. The incoming, outgoing and missed call
     * methods carry strings.
     */
    @Override
    public Response notifyAnswerCall() {
        return NadalSdkFacade.getInstance().notifyAnswerCall();
    }

    /**
     * Goes to UteListenerManager rather than the facade and returns void, so no device command
     * result comes back.
     */
    @Override
    public void notifyBluetoothOff() {
        UteListenerManager.getInstance().notifyBluetoothOff();
    }

    /**
     * The state int is forwarded unchecked.
     */
    @Override
    public Response notifyDeviceUpdateMenstrualDataBle(int state) {
        return NadalSdkFacade.getInstance().notifyDeviceUpdateMenstrualDataBle(state);
    }

    @Override
    public Response notifyHangup() {
        return NadalSdkFacade.getInstance().notifyHangup();
    }

    /**
     * Parameter order is phone, then incomingName. Passing them swapped still compiles, because
     * both are Strings.
     */
    @Override
    public Response notifyIncomingCall(String phone, String incomingName) {
        return NadalSdkFacade.getInstance().notifyIncomingCall(phone, incomingName);
    }

    @Override
    public Response notifyMediaSyncCompleted() {
        return NadalSdkFacade.getInstance().notifyMediaSyncCompleted();
    }

    /**
     * Takes content and deviceName, not a phone number and contact name like the other call
     * notifications.
     */
    @Override
    public Response notifyMissedCall(String content, String deviceName) {
        return NadalSdkFacade.getInstance().notifyMissedCall(content, deviceName);
    }

    /**
     * The VersionConfig goes through unchanged.
     */
    @Override
    public Response notifyNewVersion(VersionConfig versionConfig) {
        return NadalSdkFacade.getInstance().notifyNewVersion(versionConfig);
    }

    /**
     * Parameter order is phone, then outgoingName. It mirrors notifyIncomingCall.
     */
    @Override
    public Response notifyOutgoingCall(String phone, String outgoingName) {
        return NadalSdkFacade.getInstance().notifyOutgoingCall(phone, outgoingName);
    }

    /**
     * No argument. The Response comes from the facade.
     */
    @Override
    public Response oneClickMeasurement() {
        return NadalSdkFacade.getInstance().oneClickMeasurement();
    }

    /**
     * The boolean opens or closes. queryDeviceBt3State reads the state back.
     */
    @Override
    public Response openDeviceBt3(boolean open) {
        return NadalSdkFacade.getInstance().openDeviceBt3(open);
    }

    /**
     * No argument. The Response comes from the facade.
     */
    @Override
    public Response openNoteDeviceWifi() {
        return NadalSdkFacade.getInstance().openNoteDeviceWifi();
    }

    /**
     * The UpgradeConfig goes through unchanged. cancelUpgrade is the separate call for the other
     * direction.
     */
    @Override
    public Response prepareUpgrade(UpgradeConfig upgradeConfig) {
        return NadalSdkFacade.getInstance().prepareUpgrade(upgradeConfig);
    }

    @Override
    public Response queryAICourseTemplateParamInfo() {
        return NadalSdkFacade.getInstance().queryAICourseTemplateParamInfo();
    }

    @Override
    public Response queryAIProvider() {
        return NadalSdkFacade.getInstance().queryAIProvider();
    }

    /**
     * Arguments go in the order dataType, planId.
     */
    @Override
    public Response queryAITrainPlanContent(int dataType, int planId) {
        return NadalSdkFacade.getInstance().queryAITrainPlanContent(dataType, planId);
    }

    @Override
    public Response queryAITrainPlanParamInfo() {
        return NadalSdkFacade.getInstance().queryAITrainPlanParamInfo();
    }

    /**
     * Read side of setAITrainPlanReminderTime.
     */
    @Override
    public Response queryAITrainPlanReminderTime() {
        return NadalSdkFacade.getInstance().queryAITrainPlanReminderTime();
    }

    @Override
    public Response queryAITrainPlanVersion() {
        return NadalSdkFacade.getInstance().queryAITrainPlanVersion();
    }

    /**
     * Read side of setAIWatchEnable.
     */
    @Override
    public Response queryAIWatchEnable() {
        return NadalSdkFacade.getInstance().queryAIWatchEnable();
    }

    /**
     * Returns directory names that deleteOfflineMapFile accepts as its folder string.
     */
    @Override
    public Response queryAllExistMapDirectoryNames() {
        return NadalSdkFacade.getInstance().queryAllExistMapDirectoryNames();
    }

    /**
     * Lists all files. queryOneMusicFile narrows the query with a FileInfoRequest.
     */
    @Override
    public Response queryAllMusicFile() {
        return NadalSdkFacade.getInstance().queryAllMusicFile();
    }

    /**
     * Playlist counterpart of queryAllMusicFile.
     */
    @Override
    public Response queryAllPlaylist() {
        return NadalSdkFacade.getInstance().queryAllPlaylist();
    }

    /**
     * Selected by request object. syncAudioRecordFile and stopSyncAudioRecordFile move the files.
     */
    @Override
    public Response queryAudioRecordFileLists(RequestAudioRecordFileInfo requestAudioRecordFileInfo) {
        return NadalSdkFacade.getInstance().queryAudioRecordFileLists(requestAudioRecordFileInfo);
    }

    /**
     * Read sides of setAutoBpEnable and setAutoBpInterval.
     */
    @Override
    public Response queryAutoBpEnable() {
        return NadalSdkFacade.getInstance().queryAutoBpEnable();
    }

    @Override
    public Response queryAutoBpInterval() {
        return NadalSdkFacade.getInstance().queryAutoBpInterval();
    }

    /**
     * Read sides of setAutoMoodEnable and setAutoMoodInterval.
     */
    @Override
    public Response queryAutoMoodEnable() {
        return NadalSdkFacade.getInstance().queryAutoMoodEnable();
    }

    @Override
    public Response queryAutoMoodInterval() {
        return NadalSdkFacade.getInstance().queryAutoMoodInterval();
    }

    /**
     * Read side of setAutoOxygenInterval, which takes a plain int.
     */
    @Override
    public Response queryAutoOxygenInterval() {
        return NadalSdkFacade.getInstance().queryAutoOxygenInterval();
    }

    /**
     * queryAutoStress and queryAutoStressInterval are separate reads. The write side is the pair
     * of setAutoStress overloads.
     */
    @Override
    public Response queryAutoStress() {
        return NadalSdkFacade.getInstance().queryAutoStress();
    }

    @Override
    public Response queryAutoStressInterval() {
        return NadalSdkFacade.getInstance().queryAutoStressInterval();
    }

    /**
     * Read side of setBloodOxygenLowestRemind and, through it, setBloodOxygenRemind.
     */
    @Override
    public Response queryBloodOxygenLowestRemind() {
        return NadalSdkFacade.getInstance().queryBloodOxygenLowestRemind();
    }

    /**
     * Read side of setBloodPressureUnit.
     */
    @Override
    public Response queryBloodPressureUnit() {
        return NadalSdkFacade.getInstance().queryBloodPressureUnit();
    }

    /**
     * Read sides of the blood sugar enable, interval and unit setters.
     */
    @Override
    public Response queryBloodSugarAutoTestEnable() {
        return NadalSdkFacade.getInstance().queryBloodSugarAutoTestEnable();
    }

    @Override
    public Response queryBloodSugarTimedTestInterval() {
        return NadalSdkFacade.getInstance().queryBloodSugarTimedTestInterval();
    }

    @Override
    public Response queryBloodSugarUnit() {
        return NadalSdkFacade.getInstance().queryBloodSugarUnit();
    }

    /**
     * Read side of setCallRemindEnable.
     */
    @Override
    public Response queryCallRemindEnable() {
        return NadalSdkFacade.getInstance().queryCallRemindEnable();
    }

    /**
     * Read sides of the matching enable and reply-length settings.
     */
    @Override
    public Response queryChatGptEnable() {
        return NadalSdkFacade.getInstance().queryChatGptEnable();
    }

    @Override
    public Response queryChatGptLengthOfReply() {
        return NadalSdkFacade.getInstance().queryChatGptLengthOfReply();
    }

    /**
     * Read sides of setContinuousBloodOxygen and setContinuousHeartRate.
     */
    @Override
    public Response queryContinuousBloodOxygen() {
        return NadalSdkFacade.getInstance().queryContinuousBloodOxygen();
    }

    @Override
    public Response queryContinuousHeartRate() {
        return NadalSdkFacade.getInstance().queryContinuousHeartRate();
    }

    /**
     * Read side of setDeviceWarrantyTime.
     */
    @Override
    public Response queryDeviceActivateWarrantyTime() {
        return NadalSdkFacade.getInstance().queryDeviceActivateWarrantyTime();
    }

    /**
     * Read side of openDeviceBt3.
     */
    @Override
    public Response queryDeviceBt3State() {
        return NadalSdkFacade.getInstance().queryDeviceBt3State();
    }

    /**
     * Returns a Response and also takes a listener. The contacts data is expected through the
     * listener, which is handed to the facade untouched.
     */
    @Override
    public Response queryDeviceContactsInfo(ContactsQueryListener bleRequestListener) {
        return NadalSdkFacade.getInstance().queryDeviceContactsInfo(bleRequestListener);
    }

    /**
     * queryDeviceCurrentLanguage and queryDeviceSupportLanguage are separate reads. setLanguage
     * writes the value.
     */
    @Override
    public Response queryDeviceCurrentLanguage() {
        return NadalSdkFacade.getInstance().queryDeviceCurrentLanguage();
    }

    /**
     * The directory string is forwarded as given, with no normalization here.
     */
    @Override
    public Response queryDeviceDirectoryConfig(String directory) {
        return NadalSdkFacade.getInstance().queryDeviceDirectoryConfig(directory);
    }

    /**
     * Read side of setDoNotDisturb.
     */
    @Override
    public Response queryDeviceDoNotDisturb() {
        return NadalSdkFacade.getInstance().queryDeviceDoNotDisturb();
    }

    @Override
    public Response queryDeviceId() {
        return NadalSdkFacade.getInstance().queryDeviceId();
    }

    /**
     * Narrow storage query for map data. It can be checked before the map sync methods.
     */
    @Override
    public Response queryDeviceMapFreeSpace() {
        return NadalSdkFacade.getInstance().queryDeviceMapFreeSpace();
    }

    /**
     * Read side of setDevicePassword.
     */
    @Override
    public Response queryDevicePassword() {
        return NadalSdkFacade.getInstance().queryDevicePassword();
    }

    /**
     * Like queryDeviceContactsInfo, this takes a listener as well as returning a Response.
     * syncSosCallInfo writes the list.
     */
    @Override
    public Response queryDeviceSosCallInfo(SosCallQueryListener bleRequestListener) {
        return NadalSdkFacade.getInstance().queryDeviceSosCallInfo(bleRequestListener);
    }

    /**
     * Reports alarm limits relevant to setAlarmList.
     */
    @Override
    public Response queryDeviceSupAlarmCountParam() {
        return NadalSdkFacade.getInstance().queryDeviceSupAlarmCountParam();
    }

    @Override
    public Response queryDeviceSupportLanguage() {
        return NadalSdkFacade.getInstance().queryDeviceSupportLanguage();
    }

    /**
     * Read side of setDrinkWaterRemind and setDrinkWaterAndNoRemind.
     */
    @Override
    public Response queryDrinkWaterRemind() {
        return NadalSdkFacade.getInstance().queryDrinkWaterRemind();
    }

    /**
     * Read side of activateElectronicCard, setElectronicCardStatus and syncElectronicCard.
     */
    @Override
    public Response queryElectronicCard() {
        return NadalSdkFacade.getInstance().queryElectronicCard();
    }

    /**
     * Read side of setHealthLabFunStatus.
     */
    @Override
    public Response queryHealthLabFunStatus() {
        return NadalSdkFacade.getInstance().queryHealthLabFunStatus();
    }

    /**
     * The highest and lowest heart rate reminder reads pair with setHighestRemind and
     * setLowestRemind.
     */
    @Override
    public Response queryHeartRateHighestRemind() {
        return NadalSdkFacade.getInstance().queryHeartRateHighestRemind();
    }

    /**
     * Read side of setHeartRateInterval.
     */
    @Override
    public Response queryHeartRateInterval() {
        return NadalSdkFacade.getInstance().queryHeartRateInterval();
    }

    @Override
    public Response queryHeartRateLowestRemind() {
        return NadalSdkFacade.getInstance().queryHeartRateLowestRemind();
    }

    /**
     * Both JL queries take no arguments. isJLUpgrade sets the matching local flag on BleClient.
     */
    @Override
    public Response queryJlLanguageSizeMax() {
        return NadalSdkFacade.getInstance().queryJlLanguageSizeMax();
    }

    @Override
    public Response queryJlOtaStatus() {
        return NadalSdkFacade.getInstance().queryJlOtaStatus();
    }

    /**
     * Read side of setLunchBreakNoRemind.
     */
    @Override
    public Response queryLunchBreakNoRemind() {
        return NadalSdkFacade.getInstance().queryLunchBreakNoRemind();
    }

    /**
     * Both reads take no arguments.
     */
    @Override
    public Response queryMapServiceProvider() {
        return NadalSdkFacade.getInstance().queryMapServiceProvider();
    }

    @Override
    public Response queryMapStoragePath() {
        return NadalSdkFacade.getInstance().queryMapStoragePath();
    }

    /**
     * Marked-file listing, parallel to queryAudioRecordFileLists.
     */
    @Override
    public Response queryMarkedFileLists(RequestMarkedFileInfo requestMarkedFileInfo) {
        return NadalSdkFacade.getInstance().queryMarkedFileLists(requestMarkedFileInfo);
    }

    /**
     * No argument. The Response comes from the facade.
     */
    @Override
    public Response queryMemoLength() {
        return NadalSdkFacade.getInstance().queryMemoLength();
    }

    /**
     * Read sides of setMenstrualBloodData, setMenstrualCycleData and setMenstrualNotifyAbility.
     */
    @Override
    public Response queryMenstrualBloodData() {
        return NadalSdkFacade.getInstance().queryMenstrualBloodData();
    }

    @Override
    public Response queryMenstrualCycleData() {
        return NadalSdkFacade.getInstance().queryMenstrualCycleData();
    }

    @Override
    public Response queryMenstrualNotifyAbility() {
        return NadalSdkFacade.getInstance().queryMenstrualNotifyAbility();
    }

    /**
     * Read sides of setMorningNewsContentSwitch and setMorningNewsEnable.
     */
    @Override
    public Response queryMorningNewsContentSwitch() {
        return NadalSdkFacade.getInstance().queryMorningNewsContentSwitch();
    }

    @Override
    public Response queryMorningNewsEnable() {
        return NadalSdkFacade.getInstance().queryMorningNewsEnable();
    }

    /**
     * Read side of setMotionRecognitionEnable.
     */
    @Override
    public Response queryMotionRecognitionEnable() {
        return NadalSdkFacade.getInstance().queryMotionRecognitionEnable();
    }

    /**
     * queryMusicDiskUsage and queryPlaylistDiskUsage report usage separately.
     */
    @Override
    public Response queryMusicDiskUsage() {
        return NadalSdkFacade.getInstance().queryMusicDiskUsage();
    }

    /**
     * Read side of the setOfflineMapAuthCode overloads and setOfflineMapLicense.
     */
    @Override
    public Response queryOfflineMapAuthStatus() {
        return NadalSdkFacade.getInstance().queryOfflineMapAuthStatus();
    }

    /**
     * Both reads take no arguments. Callbacks register through setOlvDeviceAuthListener.
     */
    @Override
    public Response queryOlvDeviceAuthInfo() {
        return NadalSdkFacade.getInstance().queryOlvDeviceAuthInfo();
    }

    @Override
    public Response queryOlvDeviceAuthState() {
        return NadalSdkFacade.getInstance().queryOlvDeviceAuthState();
    }

    /**
     * Single-file query using the same FileInfoRequest that deleteOneMusicFile and
     * readMusicFileContent take.
     */
    @Override
    public Response queryOneMusicFile(FileInfoRequest fileInfoRequest) {
        return NadalSdkFacade.getInstance().queryOneMusicFile(fileInfoRequest);
    }

    /**
     * Single-playlist query, paired with readPlaylistContent.
     */
    @Override
    public Response queryOnePlaylist(FileInfoRequest fileInfoRequest) {
        return NadalSdkFacade.getInstance().queryOnePlaylist(fileInfoRequest);
    }

    @Override
    public Response queryPlaylistDiskUsage() {
        return NadalSdkFacade.getInstance().queryPlaylistDiskUsage();
    }

    /**
     * Read sides of setScreenInfoConfig and setScreenOnDuration. The list query reports the
     * available durations.
     */
    @Override
    public Response queryScreenInfoConfig() {
        return NadalSdkFacade.getInstance().queryScreenInfoConfig();
    }

    @Override
    public Response queryScreenOnDuration() {
        return NadalSdkFacade.getInstance().queryScreenOnDuration();
    }

    @Override
    public Response queryScreenOnDurationList() {
        return NadalSdkFacade.getInstance().queryScreenOnDurationList();
    }

    /**
     * Read side of setSmsReplyEnable.
     */
    @Override
    public Response querySmsReplyEnable() {
        return NadalSdkFacade.getInstance().querySmsReplyEnable();
    }

    /**
     * Reads through DeviceCommandManager.querySoundVibration, while setSoundVibrationConfig writes
     * through the facade. A change to one path does not affect the other.
     */
    @Override
    public Response querySoundVibrationConfig() {
        return DeviceCommandManager.getInstance().querySoundVibration();
    }

    /**
     * No argument. The Response comes from the facade.
     */
    @Override
    public Response querySupportAbilitySet() {
        return NadalSdkFacade.getInstance().querySupportAbilitySet();
    }

    /**
     * Answered by CommandSupportQuery.querySupport, not the facade.
     */
    @Override
    public Response querySupportCommand(SupportCommandRequest supportCommandRequest) {
        return CommandSupportQuery.getInstance().querySupport(supportCommandRequest);
    }

    /**
     * The int overload returns a plain int from ServiceSupportManager. The List overload below
     * returns a Response.
     */
    @Override
    public int querySupportService(int serviceType) {
        return ServiceSupportManager.getInstance().querySupportService(serviceType);
    }

    /**
     * The List overload calls querySupportServiceList. The raw List goes through without element
     * checks.
     */
    @Override
    public Response querySupportService(List serviceTypes) {
        return ServiceSupportManager.getInstance().querySupportServiceList(serviceTypes);
    }

    /**
     * Reports the count that limits setWorldClock.
     */
    @Override
    public Response querySupportWorldClockCount() {
        return NadalSdkFacade.getInstance().querySupportWorldClockCount();
    }

    /**
     * Read side of setTemperatureParams.
     */
    @Override
    public Response queryTemperatureParams() {
        return NadalSdkFacade.getInstance().queryTemperatureParams();
    }

    /**
     * queryTransactionData takes a dataType and queryTransactionParam takes a configType. Both
     * ints go through unchecked.
     */
    @Override
    public Response queryTransactionData(int dataType) {
        return NadalSdkFacade.getInstance().queryTransactionData(dataType);
    }

    @Override
    public Response queryTransactionParam(int configType) {
        return NadalSdkFacade.getInstance().queryTransactionParam(configType);
    }

    /**
     * No argument. The Response comes from the facade.
     */
    @Override
    public Response queryTwoWaySetting() {
        return NadalSdkFacade.getInstance().queryTwoWaySetting();
    }

    /**
     * Read side of setVideoParameters.
     */
    @Override
    public Response queryVideoParameters() {
        return NadalSdkFacade.getInstance().queryVideoParameters();
    }

    @Override
    public Response queryWechatPayAuthState() {
        return NadalSdkFacade.getInstance().queryWechatPayAuthState();
    }

    /**
     * Read side of setWorkOutManageInfo.
     */
    @Override
    public Response queryWorkOutManageInfo() {
        return NadalSdkFacade.getInstance().queryWorkOutManageInfo();
    }

    /**
     * Read side of setWorldClock.
     */
    @Override
    public Response queryWorldClock() {
        return NadalSdkFacade.getInstance().queryWorldClock();
    }

    /**
     * Reads content for one file chosen by FileInfoRequest. stopSyncMusicFileContents stops music
     * content transfers.
     */
    @Override
    public Response readMusicFileContent(FileInfoRequest fileInfoRequest) {
        return NadalSdkFacade.getInstance().readMusicFileContent(fileInfoRequest);
    }

    /**
     * Playlist content read, using the same request type.
     */
    @Override
    public Response readPlaylistContent(FileInfoRequest fileInfoRequest) {
        return NadalSdkFacade.getInstance().readPlaylistContent(fileInfoRequest);
    }

    /**
     * The state int is forwarded unchecked.
     */
    @Override
    public Response removeBondDevice(int state) {
        return NadalSdkFacade.getInstance().removeBondDevice(state);
    }

    /**
     * The reply object goes through unchanged. setReplyDeviceContentStatus sends the status
     * separately.
     */
    @Override
    public Response replyDeviceVoiceContent(ReplyDeviceContentInfo replyDeviceContentInfo) {
        return NadalSdkFacade.getInstance().replyDeviceVoiceContent(replyDeviceContentInfo);
    }

    /**
     * requestDevicePairBt3 takes no argument. requestDevicePairing below takes an int state.
     */
    @Override
    public Response requestDevicePairBt3() {
        return NadalSdkFacade.getInstance().requestDevicePairBt3();
    }

    @Override
    public Response requestDevicePairing(int state) {
        return NadalSdkFacade.getInstance().requestDevicePairing(state);
    }

    /**
     * resetDeviceFactory takes no argument. resetFactory takes a resetType int that picks the
     * reset kind at the facade.
     */
    @Override
    public Response resetDeviceFactory() {
        return NadalSdkFacade.getInstance().resetDeviceFactory();
    }

    @Override
    public Response resetFactory(int resetType) {
        return NadalSdkFacade.getInstance().resetFactory(resetType);
    }

    /**
     * No argument. The Response comes from the facade.
     */
    @Override
    public Response retryImageUpload() {
        return NadalSdkFacade.getInstance().retryImageUpload();
    }

    /**
     * The boolean is forwarded as given.
     */
    @Override
    public Response sendCameraPermission(boolean open) {
        return NadalSdkFacade.getInstance().sendCameraPermission(open);
    }

    /**
     * Returns void and goes through PassThroughSender rather than the facade. Write results are
     * reported through the listener set with setClipDeviceWriteListener, if any.
     */
    @Override
    public void sendDataToClipDevice(byte[] data) {
        // A null array returns silently, with no exception and no call to the sender. An empty
        // array is not null and still goes through.
        if (data == null) {
            return;
        }
        PassThroughSender.getInstance().sendRaw(data);
    }

    /**
     * Unlike sendDataToClipDevice, the JL and OLV variants return a Response and have no null
     * guard, so null reaches the facade.
     */
    @Override
    public Response sendDataToJlDevice(byte[] data) {
        return NadalSdkFacade.getInstance().sendDataToJlDevice(data);
    }

    @Override
    public Response sendDataToOLVDevice(byte[] data) {
        return NadalSdkFacade.getInstance().sendDataToOLVDevice(data);
    }

    /**
     * The boolean is forwarded as given.
     */
    @Override
    public Response sendFindPhoneSwitchStatus(boolean state) {
        return NadalSdkFacade.getInstance().sendFindPhoneSwitchStatus(state);
    }

    /**
     * The GpsCoordinates object goes through unchanged. setGpsParams takes a list of points
     * instead.
     */
    @Override
    public Response sendGpsCoordinates(GpsCoordinates gpsCoordinates) {
        return NadalSdkFacade.getInstance().sendGpsCoordinates(gpsCoordinates);
    }

    /**
     * The MessageInfo goes through unchanged. deleteMessage removes messages by type.
     */
    @Override
    public Response sendMessage(MessageInfo messageInfo) {
        return NadalSdkFacade.getInstance().sendMessage(messageInfo);
    }

    /**
     * The permission set object goes through unchanged.
     */
    @Override
    public Response sendPermissionResultList(AppPermissionSet appPermissionSet) {
        return NadalSdkFacade.getInstance().sendPermissionResultList(appPermissionSet);
    }

    /**
     * The raw List is passed without element checks.
     */
    @Override
    public Response setAIAgentType(List appNameList) {
        return NadalSdkFacade.getInstance().setAIAgentType(appNameList);
    }

    /**
     * Write side of queryAITrainPlanReminderTime.
     */
    @Override
    public Response setAITrainPlanReminderTime(AITrainPlanReminderTime aiTrainPlanReminderTime) {
        return NadalSdkFacade.getInstance().setAITrainPlanReminderTime(aiTrainPlanReminderTime);
    }

    @Override
    public Response setAIWatchEnable(boolean enable) {
        return NadalSdkFacade.getInstance().setAIWatchEnable(enable);
    }

    /**
     * The AI watch enable, status and voice content setters are three separate facade calls.
     */
    @Override
    public Response setAIWatchStatus(AIWatchStatus aiWatchStatus) {
        return NadalSdkFacade.getInstance().setAIWatchStatus(aiWatchStatus);
    }

    @Override
    public Response setAIWatchVoiceContent(AIWatchVoiceContent aiWatchVoiceContent) {
        return NadalSdkFacade.getInstance().setAIWatchVoiceContent(aiWatchVoiceContent);
    }

    @Override
    public Response setActivityRemind(ActivityRemind activityRemind) {
        return NadalSdkFacade.getInstance().setActivityRemind(activityRemind);
    }

    /**
     * The parameter is named goalConfigList, but it goes to the facade's setAlarmList as a raw
     * List without element checks.
     */
    @Override
    public Response setAlarmList(List goalConfigList) {
        return NadalSdkFacade.getInstance().setAlarmList(goalConfigList);
    }

    /**
     * The capability object and the modify time int are sent by separate calls.
     */
    @Override
    public Response setAppMenstrualCapability(MenstrualCapability menstrualCapability) {
        return NadalSdkFacade.getInstance().setAppMenstrualCapability(menstrualCapability);
    }

    @Override
    public Response setAppMenstrualModifyTime(int time) {
        return NadalSdkFacade.getInstance().setAppMenstrualModifyTime(time);
    }

    /**
     * Write side of the quick-reply feature. The reply content goes through
     * syncAppQuickReplyContent.
     */
    @Override
    public Response setAppQuickReplyEnable(boolean enable) {
        return NadalSdkFacade.getInstance().setAppQuickReplyEnable(enable);
    }

    /**
     * The boolean is forwarded as given.
     */
    @Override
    public Response setAppRingStatusToDevice(boolean state) {
        return NadalSdkFacade.getInstance().setAppRingStatusToDevice(state);
    }

    /**
     * The AtmosphereQuery object goes through unchanged.
     */
    @Override
    public Response setAtmospherePressure(AtmosphereQuery atmosphereQuery) {
        return NadalSdkFacade.getInstance().setAtmospherePressure(atmosphereQuery);
    }

    /**
     * smartSetAuthorizationCode is the separate smart-device variant with its own bean type.
     */
    @Override
    public Response setAuthorizationCode(AuthorizationCode authorizationCode) {
        return NadalSdkFacade.getInstance().setAuthorizationCode(authorizationCode);
    }

    /**
     * Enable and interval are separate calls. queryAutoBpEnable and queryAutoBpInterval read them
     * back.
     */
    @Override
    public Response setAutoBpEnable(boolean enable) {
        return NadalSdkFacade.getInstance().setAutoBpEnable(enable);
    }

    @Override
    public Response setAutoBpInterval(AutoBpIntervalInfo autoBpIntervalInfo) {
        return NadalSdkFacade.getInstance().setAutoBpInterval(autoBpIntervalInfo);
    }

    /**
     * The boolean is forwarded as given. setContinuousHeartRate is a different facade call.
     */
    @Override
    public Response setAutoHeartRate(boolean enable) {
        return NadalSdkFacade.getInstance().setAutoHeartRate(enable);
    }

    /**
     * Enable and interval are separate. The interval bean parameter is named
     * autoMentalIntervalInfo.
     */
    @Override
    public Response setAutoMoodEnable(boolean enable) {
        return NadalSdkFacade.getInstance().setAutoMoodEnable(enable);
    }

    @Override
    public Response setAutoMoodInterval(AutoMoodIntervalInfo autoMentalIntervalInfo) {
        return NadalSdkFacade.getInstance().setAutoMoodInterval(autoMentalIntervalInfo);
    }

    /**
     * Takes a plain int interval with no range check.
     */
    @Override
    public Response setAutoOxygenInterval(int interval) {
        return NadalSdkFacade.getInstance().setAutoOxygenInterval(interval);
    }

    /**
     * Two overloads reach different facade methods. This one sends a full AutoStressConfig, and
     * the boolean one below only toggles.
     */
    @Override
    public Response setAutoStress(AutoStressConfig autoStressConfig) {
        return NadalSdkFacade.getInstance().setAutoStress(autoStressConfig);
    }

    /**
     * The boolean overload. Java picks between the two at compile time from the argument's static
     * type.
     */
    @Override
    public Response setAutoStress(boolean enable) {
        return NadalSdkFacade.getInstance().setAutoStress(enable);
    }

    /**
     * The facade entry for blood oxygen reminders. setBloodOxygenRemind routes through this
     * method.
     */
    @Override
    public Response setBloodOxygenLowestRemind(BloodOxygenRemind bloodOxygenRemind) {
        return NadalSdkFacade.getInstance().setBloodOxygenLowestRemind(bloodOxygenRemind);
    }

    /**
     * Calls this class's own setBloodOxygenLowestRemind rather than the facade directly, so a
     * subclass override of that method changes this one too.
     */
    @Override
    public Response setBloodOxygenRemind(BloodOxygenRemind bloodOxygenRemind) {
        return setBloodOxygenLowestRemind(bloodOxygenRemind);
    }

    /**
     * Read back with queryBloodPressureUnit.
     */
    @Override
    public Response setBloodPressureUnit(BloodPressureUnit bloodPressureUnit) {
        return NadalSdkFacade.getInstance().setBloodPressureUnit(bloodPressureUnit);
    }

    /**
     * The enable bean and interval bean go through separate calls.
     */
    @Override
    public Response setBloodSugarAutoTestEnable(AutoBloodSugar autoBloodSugar) {
        return NadalSdkFacade.getInstance().setBloodSugarAutoTestEnable(autoBloodSugar);
    }

    @Override
    public Response setBloodSugarTimedTestInterval(AutoBloodSugarInterval autoBloodSugarInterval) {
        return NadalSdkFacade.getInstance().setBloodSugarTimedTestInterval(autoBloodSugarInterval);
    }

    /**
     * Read back with queryBloodSugarUnit.
     */
    @Override
    public Response setBloodSugarUnit(BloodSugarUnit bloodSugarUnit) {
        return NadalSdkFacade.getInstance().setBloodSugarUnit(bloodSugarUnit);
    }

    /**
     * The boolean is forwarded as given.
     */
    @Override
    public Response setCallRemindEnable(boolean enable) {
        return NadalSdkFacade.getInstance().setCallRemindEnable(enable);
    }

    /**
     * The state int is forwarded unchecked.
     */
    @Override
    public Response setCameraStatus(int state) {
        return NadalSdkFacade.getInstance().setCameraStatus(state);
    }

    /**
     * Answer content, enable, language, status and voice content are five independent facade
     * calls.
     */
    @Override
    public Response setChatGptAnswerContent(ChatGptAnswerContent chatGptAnswerContent) {
        return NadalSdkFacade.getInstance().setChatGptAnswerContent(chatGptAnswerContent);
    }

    @Override
    public Response setChatGptEnable(boolean enable) {
        return NadalSdkFacade.getInstance().setChatGptEnable(enable);
    }

    @Override
    public Response setChatGptLanguageEnvironment(int state) {
        return NadalSdkFacade.getInstance().setChatGptLanguageEnvironment(state);
    }

    @Override
    public Response setChatGptStatus(ChatGptStatus chatGptStatus) {
        return NadalSdkFacade.getInstance().setChatGptStatus(chatGptStatus);
    }

    @Override
    public Response setChatGptVoiceContent(ChatGptVoiceContent chatGptVoiceContent) {
        return NadalSdkFacade.getInstance().setChatGptVoiceContent(chatGptVoiceContent);
    }

    /**
     * This and the other listener setters store through UteListenerManager and return void. No
     * listener is held by this class.
     */
    @Override
    public void setClipDeviceWriteListener(ClipDeviceWriteListener clipDeviceWriteListener) {
        UteListenerManager.getInstance().setClipDeviceWriteListener(clipDeviceWriteListener);
    }

    /**
     * The connection listener goes to UteListenerManager. Passing null is not checked here.
     */
    @Override
    public void setConnectStateListener(BleConnectStateListener bleConnectStateListener) {
        UteListenerManager.getInstance().setConnectStateListener(bleConnectStateListener);
    }

    /**
     * The boolean is forwarded as given.
     */
    @Override
    public Response setContinuousBloodOxygen(boolean enable) {
        return NadalSdkFacade.getInstance().setContinuousBloodOxygen(enable);
    }

    @Override
    public Response setContinuousHeartRate(boolean enable) {
        return NadalSdkFacade.getInstance().setContinuousHeartRate(enable);
    }

    /**
     * Both values go to UteListenerManager. The time is an int passed without a range check.
     */
    @Override
    public void setDelayCallBack(boolean iSDelayCallBack, int delayCallBackTime) {
        UteListenerManager.getInstance().setDelayCallBack(iSDelayCallBack, delayCallBackTime);
    }

    /**
     * The DeviceActiveInfo goes through unchanged.
     */
    @Override
    public Response setDeviceActivationStateDisplay(DeviceActiveInfo deviceActiveInfo) {
        return NadalSdkFacade.getInstance().setDeviceActivationStateDisplay(deviceActiveInfo);
    }

    /**
     * The name string is forwarded as given. smartSetDeviceBluetoothName is the smart-device
     * variant.
     */
    @Override
    public Response setDeviceBluetoothName(String name) {
        return NadalSdkFacade.getInstance().setDeviceBluetoothName(name);
    }

    /**
     * The debug state object goes through unchanged.
     */
    @Override
    public Response setDeviceDebugState(DeviceDebugState deviceDebugState) {
        return NadalSdkFacade.getInstance().setDeviceDebugState(deviceDebugState);
    }

    /**
     * The MAC string is forwarded without format checking. smartSetDeviceMac is the smart-device
     * variant.
     */
    @Override
    public Response setDeviceMac(String mac) {
        return NadalSdkFacade.getInstance().setDeviceMac(mac);
    }

    /**
     * Stores the device notify listener through UteListenerManager.
     */
    @Override
    public void setDeviceNotifyListener(DeviceNotifyListener deviceNotifyListener) {
        UteListenerManager.getInstance().setDeviceNotifyListener(deviceNotifyListener);
    }

    /**
     * Read back with getDeviceOperatorState.
     */
    @Override
    public Response setDeviceOperator(DeviceOperatorConfig deviceOperatorConfig) {
        return NadalSdkFacade.getInstance().setDeviceOperator(deviceOperatorConfig);
    }

    /**
     * Read back with queryDevicePassword.
     */
    @Override
    public Response setDevicePassword(DevicePasswordConfig devicePasswordBean) {
        return NadalSdkFacade.getInstance().setDevicePassword(devicePasswordBean);
    }

    /**
     * The SN string is forwarded as given. smartSetDeviceSN is the smart-device variant.
     */
    @Override
    public Response setDeviceSN(String sn) {
        return NadalSdkFacade.getInstance().setDeviceSN(sn);
    }

    /**
     * Read back with queryDeviceActivateWarrantyTime.
     */
    @Override
    public Response setDeviceWarrantyTime(ActivateWarrantyTimeConfig activateWarrantyTimeConfig) {
        return NadalSdkFacade.getInstance().setDeviceWarrantyTime(activateWarrantyTimeConfig);
    }

    /**
     * The boolean is forwarded as given.
     */
    @Override
    public Response setDisconnectRemind(boolean isDisconnectRemind) {
        return NadalSdkFacade.getInstance().setDisconnectRemind(isDisconnectRemind);
    }

    /**
     * Read back with queryDeviceDoNotDisturb.
     */
    @Override
    public Response setDoNotDisturb(DoNotDisturbInfo doNotDisturbInfo) {
        return NadalSdkFacade.getInstance().setDoNotDisturb(doNotDisturbInfo);
    }

    /**
     * The DownloadConfig goes through unchanged.
     */
    @Override
    public Response setDownloadConfirmResponse(DownloadConfig downloadConfig) {
        return NadalSdkFacade.getInstance().setDownloadConfirmResponse(downloadConfig);
    }

    /**
     * Both drink-water setters take the same DrinkWaterRemindInfo type, as does
     * setLunchBreakNoRemind, but each reaches its own facade method.
     */
    @Override
    public Response setDrinkWaterAndNoRemind(DrinkWaterRemindInfo drinkWaterRemindInfo) {
        return NadalSdkFacade.getInstance().setDrinkWaterAndNoRemind(drinkWaterRemindInfo);
    }

    @Override
    public Response setDrinkWaterRemind(DrinkWaterRemindInfo drinkWaterRemindInfo) {
        return NadalSdkFacade.getInstance().setDrinkWaterRemind(drinkWaterRemindInfo);
    }

    /**
     * Status ints for the electronic card and ephemeris go through unchecked.
     */
    @Override
    public Response setElectronicCardStatus(int status) {
        return NadalSdkFacade.getInstance().setElectronicCardStatus(status);
    }

    @Override
    public Response setEphemerisStatus(int status) {
        return NadalSdkFacade.getInstance().setEphemerisStatus(status);
    }

    /**
     * setFindMyPhone and setFindWearCmd each take an int state, forwarded unchecked.
     */
    @Override
    public Response setFindMyPhone(int state) {
        return NadalSdkFacade.getInstance().setFindMyPhone(state);
    }

    @Override
    public Response setFindWearCmd(int state) {
        return NadalSdkFacade.getInstance().setFindWearCmd(state);
    }

    /**
     * Returns a fixed Response(701) without reading the config.
     */
    @Override
    public Response setFitnessAgeConfig(FitnessAgeConfig fitnessAgeConfig) {
        return new Response(701);
    }

    /**
     * Goes to OfflineMapTransfer.sendNaviSync rather than the facade. The raw list is not checked
     * here.
     */
    @Override
    public Response setFrequentLocations(List list) {
        return OfflineMapTransfer.getInstance().sendNaviSync(list);
    }

    /**
     * The weather data config. setFutureWeatherCapability below sends a capability list.
     */
    @Override
    public Response setFutureWeather(FutureWeatherConfig futureWeatherConfig) {
        return NadalSdkFacade.getInstance().setFutureWeather(futureWeatherConfig);
    }

    @Override
    public Response setFutureWeatherCapability(List list) {
        return NadalSdkFacade.getInstance().setFutureWeatherCapability(list);
    }

    /**
     * The glasses recording direction and duration are plain ints, forwarded unchecked.
     */
    @Override
    public Response setGlassesRecordingDirection(int direction) {
        return NadalSdkFacade.getInstance().setGlassesRecordingDirection(direction);
    }

    @Override
    public Response setGlassesRecordingDuration(int duration) {
        return NadalSdkFacade.getInstance().setGlassesRecordingDuration(duration);
    }

    /**
     * Read back with getGlassesStateInfo.
     */
    @Override
    public Response setGlassesState(int status) {
        return NadalSdkFacade.getInstance().setGlassesState(status);
    }

    /**
     * Sends a raw list of points. sendGpsCoordinates sends a single coordinate object.
     */
    @Override
    public Response setGpsParams(List gpsPointList) {
        return NadalSdkFacade.getInstance().setGpsParams(gpsPointList);
    }

    /**
     * The headset account, brightness level and sound mode are separate calls with no local
     * validation.
     */
    @Override
    public Response setHeadsetAccount(HeadsetAccountConfig headsetAccountConfig) {
        return NadalSdkFacade.getInstance().setHeadsetAccount(headsetAccountConfig);
    }

    @Override
    public Response setHeadsetBrightnessLevel(int level) {
        return NadalSdkFacade.getInstance().setHeadsetBrightnessLevel(level);
    }

    @Override
    public Response setHeadsetSoundMode(int mode) {
        return NadalSdkFacade.getInstance().setHeadsetSoundMode(mode);
    }

    /**
     * The raw list is passed without element checks.
     */
    @Override
    public Response setHealthLabFunStatus(List functions) {
        return NadalSdkFacade.getInstance().setHealthLabFunStatus(functions);
    }

    /**
     * Read back with queryHeartRateInterval.
     */
    @Override
    public Response setHeartRateInterval(HeartRateIntervalConfig heartRateIntervalConfig) {
        return NadalSdkFacade.getInstance().setHeartRateInterval(heartRateIntervalConfig);
    }

    /**
     * The zone config object goes through unchanged.
     */
    @Override
    public Response setHeartRateZone(HeartRateZonConfig heartRateZonConfig) {
        return NadalSdkFacade.getInstance().setHeartRateZone(heartRateZonConfig);
    }

    /**
     * setHighestRemind and setLowestRemind share the RemindConfig type, so the method name alone
     * picks the direction.
     */
    @Override
    public Response setHighestRemind(RemindConfig remindConfig) {
        return NadalSdkFacade.getInstance().setHighestRemind(remindConfig);
    }

    /**
     * The account config object goes through unchanged.
     */
    @Override
    public Response setHonorAccount(HonorAccountConfig honorAccountConfig) {
        return NadalSdkFacade.getInstance().setHonorAccount(honorAccountConfig);
    }

    /**
     * Read back with getImageWatchFace.
     */
    @Override
    public Response setImageWatchFace(ImageWatchFaceConfig imageWatchFaceConfig) {
        return NadalSdkFacade.getInstance().setImageWatchFace(imageWatchFaceConfig);
    }

    /**
     * The boolean is forwarded as given.
     */
    @Override
    public Response setIsOpenWorkoutOperatorReport(boolean openState) {
        return NadalSdkFacade.getInstance().setIsOpenWorkoutOperatorReport(openState);
    }

    /**
     * The single-language overload. The two-int overload below sends a first and a second language
     * to a different facade method.
     */
    @Override
    public Response setLanguage(int language) {
        return NadalSdkFacade.getInstance().setLanguage(language);
    }

    /**
     * Order is firstLanguage, then secondLanguage. Both are ints, so swapping them compiles.
     */
    @Override
    public Response setLanguage(int firstLanguage, int secondLanguage) {
        return NadalSdkFacade.getInstance().setLanguage(firstLanguage, secondLanguage);
    }

    /**
     * The raw List of mode names is passed without checks.
     */
    @Override
    public Response setLargeModeType(List modeNames) {
        return NadalSdkFacade.getInstance().setLargeModeType(modeNames);
    }

    /**
     * Read back with getLengthUnits.
     */
    @Override
    public Response setLengthUnits(int units) {
        return NadalSdkFacade.getInstance().setLengthUnits(units);
    }

    @Override
    public Response setLowestRemind(RemindConfig remindConfig) {
        return NadalSdkFacade.getInstance().setLowestRemind(remindConfig);
    }

    /**
     * Reuses DrinkWaterRemindInfo as its argument type. Read back with queryLunchBreakNoRemind.
     */
    @Override
    public Response setLunchBreakNoRemind(DrinkWaterRemindInfo drinkWaterRemindInfo) {
        return NadalSdkFacade.getInstance().setLunchBreakNoRemind(drinkWaterRemindInfo);
    }

    /**
     * The parameter is named bloodPressureUnits but is passed as-is to setMenstrualBloodData as a
     * raw List.
     */
    @Override
    public Response setMenstrualBloodData(List bloodPressureUnits) {
        return NadalSdkFacade.getInstance().setMenstrualBloodData(bloodPressureUnits);
    }

    /**
     * Read back with queryMenstrualCycleData.
     */
    @Override
    public Response setMenstrualCycleData(MenstrualCycleData menstrualCycleData) {
        return NadalSdkFacade.getInstance().setMenstrualCycleData(menstrualCycleData);
    }

    @Override
    public Response setMenstrualNotifyAbility(List stateList) {
        return NadalSdkFacade.getInstance().setMenstrualNotifyAbility(stateList);
    }

    /**
     * Read back with queryMorningNewsContentSwitch.
     */
    @Override
    public Response setMorningNewsContentSwitch(MorningNewsContentSwitch morningNewsContentSwitch) {
        return NadalSdkFacade.getInstance().setMorningNewsContentSwitch(morningNewsContentSwitch);
    }

    @Override
    public Response setMorningNewsEnable(boolean enable) {
        return NadalSdkFacade.getInstance().setMorningNewsEnable(enable);
    }

    /**
     * The goal config object goes through unchanged.
     */
    @Override
    public Response setMotionGoal(MotionGoalConfig motionGoalConfig) {
        return NadalSdkFacade.getInstance().setMotionGoal(motionGoalConfig);
    }

    @Override
    public Response setMotionRecognitionEnable(boolean enable) {
        return NadalSdkFacade.getInstance().setMotionRecognitionEnable(enable);
    }

    /**
     * Play info and app status go through separate calls.
     */
    @Override
    public Response setMusicAppPlayInfo(MusicAppPlayInfo musicAppPlayInfo) {
        return NadalSdkFacade.getInstance().setMusicAppPlayInfo(musicAppPlayInfo);
    }

    @Override
    public Response setMusicAppStatus(int status) {
        return NadalSdkFacade.getInstance().setMusicAppStatus(status);
    }

    /**
     * Returns a Response and reports transfer progress through the TransferCallback. Both are
     * handed to the facade unchanged.
     */
    @Override
    public Response setMusicPlaylist(MusicPlaylistBean musicPlaylistBean, FileService.TransferCallback transferCallback) {
        return NadalSdkFacade.getInstance().setMusicPlaylist(musicPlaylistBean, transferCallback);
    }

    /**
     * Raw bytes go to OfflineMapTransfer.sendDirectCommand with no null check here.
     */
    @Override
    public Response setNaviData(byte[] data) {
        return OfflineMapTransfer.getInstance().sendDirectCommand(data);
    }

    /**
     * Distance and elapsed time go in that order to OfflineMapTransfer.sendSectionRequest.
     */
    @Override
    public Response setNaviPointDistanceAndTime(int distance, int elapsedTime) {
        return OfflineMapTransfer.getInstance().sendSectionRequest(distance, elapsedTime);
    }

    @Override
    public Response setNotificationConfig(NotificationConfig notificationConfig) {
        return NadalSdkFacade.getInstance().setNotificationConfig(notificationConfig);
    }

    /**
     * The String overload goes to the facade. Because the overload is chosen from the argument's
     * static type at compile time, a bare null literal is ambiguous against the byte[] overload
     * and needs a cast.
     */
    @Override
    public Response setOfflineMapAuthCode(String authCode) {
        return NadalSdkFacade.getInstance().setOfflineMapAuthCode(authCode);
    }

    /**
     * The byte[] overload sends the bytes as they are through OfflineMapTransfer.sendAuthCommand,
     * the command the String overload ends in after converting the string.
     */
    @Override
    public Response setOfflineMapAuthCode(byte[] authCode) {
        return OfflineMapTransfer.getInstance().sendAuthCommand(authCode);
    }

    /**
     * The license string is forwarded as given.
     */
    @Override
    public Response setOfflineMapLicense(String license) {
        return NadalSdkFacade.getInstance().setOfflineMapLicense(license);
    }

    /**
     * Stores the listener through UteListenerManager.
     */
    @Override
    public void setOlvDeviceAuthListener(OlvDeviceAuthListener olvDeviceAuthListener) {
        UteListenerManager.getInstance().setOlvDeviceAuthListener(olvDeviceAuthListener);
    }

    /**
     * Stores the GATT callback listener through UteListenerManager.
     */
    @Override
    public void setOnGattCallbackListener(GattCallbackListener gattCallbackListener) {
        UteListenerManager.getInstance().setOnGattCallbackListener(gattCallbackListener);
    }

    /**
     * The pace zone config goes through unchanged.
     */
    @Override
    public Response setPaceZoneConfig(PaceZoneConfig paceZoneConfig) {
        return NadalSdkFacade.getInstance().setPaceZoneConfig(paceZoneConfig);
    }

    /**
     * The PhoneState goes through unchanged.
     */
    @Override
    public Response setPhoneState(PhoneState phoneState) {
        return NadalSdkFacade.getInstance().setPhoneState(phoneState);
    }

    /**
     * The region lock config goes through unchanged.
     */
    @Override
    public Response setRegionLockConfig(RegionLockConfig regionLockConfig) {
        return NadalSdkFacade.getInstance().setRegionLockConfig(regionLockConfig);
    }

    /**
     * Pairs with replyDeviceVoiceContent. Status and content are sent separately.
     */
    @Override
    public Response setReplyDeviceContentStatus(ReplyDeviceContentStatus deviceContentStatus) {
        return NadalSdkFacade.getInstance().setReplyDeviceContentStatus(deviceContentStatus);
    }

    /**
     * No argument. The Response comes from the facade.
     */
    @Override
    public Response setResponseMusicControl() {
        return NadalSdkFacade.getInstance().setResponseMusicControl();
    }

    /**
     * The one-int overload sends a measure type. The two-int overload below sends startHour and
     * endHour to a different facade method.
     */
    @Override
    public Response setRestHeartRateMeasureType(int measureType) {
        return NadalSdkFacade.getInstance().setRestHeartRateMeasureType(measureType);
    }

    /**
     * Hours go in the order startHour, endHour, with no range check, so 25 would reach the facade
     * as given.
     */
    @Override
    public Response setRestHeartRateMeasureType(int startHour, int endHour) {
        return NadalSdkFacade.getInstance().setRestHeartRateMeasureType(startHour, endHour);
    }

    /**
     * Read back with getRunwayLength.
     */
    @Override
    public Response setRunwayLength(WorkoutLength workoutLength) {
        return NadalSdkFacade.getInstance().setRunwayLength(workoutLength);
    }

    @Override
    public Response setSciSleep(boolean enable) {
        return NadalSdkFacade.getInstance().setSciSleep(enable);
    }

    /**
     * Read back with getScreenAutoLightState.
     */
    @Override
    public Response setScreenAutoLight(boolean enable) {
        return NadalSdkFacade.getInstance().setScreenAutoLight(enable);
    }

    @Override
    public Response setScreenInfoConfig(ScreenInfoConfig screenInfoConfig) {
        return NadalSdkFacade.getInstance().setScreenInfoConfig(screenInfoConfig);
    }

    /**
     * The duration int is forwarded unchecked. queryScreenOnDurationList lists the accepted
     * values.
     */
    @Override
    public Response setScreenOnDuration(int duration) {
        return NadalSdkFacade.getInstance().setScreenOnDuration(duration);
    }

    @Override
    public Response setSmsReplyEnable(boolean enable) {
        return NadalSdkFacade.getInstance().setSmsReplyEnable(enable);
    }

    /**
     * Writes through the facade, while querySoundVibrationConfig reads through
     * DeviceCommandManager.
     */
    @Override
    public Response setSoundVibrationConfig(SoundVibrationConfig soundVibrationConfig) {
        return NadalSdkFacade.getInstance().setSoundVibrationConfig(soundVibrationConfig);
    }

    /**
     * Stores the listener through UteListenerManager. isSppConnected reads the state on demand.
     */
    @Override
    public void setSppConnectStateListener(SppConnectStateListener sppConnectStateListener) {
        UteListenerManager.getInstance().setSppConnectStateListener(sppConnectStateListener);
    }

    /**
     * Read back with getSwimmingPoolLength.
     */
    @Override
    public Response setSwimmingPoolLength(WorkoutLength workoutLength) {
        return NadalSdkFacade.getInstance().setSwimmingPoolLength(workoutLength);
    }

    /**
     * Read back with queryTemperatureParams. startTemperatureTest and stopTemperatureTest control
     * the test itself.
     */
    @Override
    public Response setTemperatureParams(TemperatureParams temperatureParams) {
        return NadalSdkFacade.getInstance().setTemperatureParams(temperatureParams);
    }

    @Override
    public Response setTemperatureUnit(int unit) {
        return NadalSdkFacade.getInstance().setTemperatureUnit(unit);
    }

    /**
     * Read back with getTimeClock. smartSetTimeClock is the smart-device variant.
     */
    @Override
    public Response setTimeClock(TimeClock timeClock) {
        return NadalSdkFacade.getInstance().setTimeClock(timeClock);
    }

    /**
     * smartSetTimeDisplay is the smart-device variant.
     */
    @Override
    public Response setTimeDisplay(TimeDisplay timeDisplay) {
        return NadalSdkFacade.getInstance().setTimeDisplay(timeDisplay);
    }

    /**
     * The today weather config goes through unchanged.
     */
    @Override
    public Response setTodayWeather(TodayWeatherConfig todayWeatherConfig) {
        return NadalSdkFacade.getInstance().setTodayWeather(todayWeatherConfig);
    }

    /**
     * The record bean goes through unchanged.
     */
    @Override
    public Response setTrackNavigationRecord(TrackNavigationRecordBean trackNavigationRecordBean) {
        return NadalSdkFacade.getInstance().setTrackNavigationRecord(trackNavigationRecordBean);
    }

    /**
     * Arguments go in the order type, totalSequences, dataBean, with no check that the bean fits
     * the count.
     */
    @Override
    public Response setTransactionData(int type, int totalSequences, TransactionDataBean dataBean) {
        return NadalSdkFacade.getInstance().setTransactionData(type, totalSequences, dataBean);
    }

    /**
     * No argument. The Response comes from the facade.
     */
    @Override
    public Response setUpgradeIspFirmware() {
        return NadalSdkFacade.getInstance().setUpgradeIspFirmware();
    }

    /**
     * The physical info object goes through unchanged.
     */
    @Override
    public Response setUserPhysicalInfo(UserPhysicalInfo userPhysicalInfo) {
        return NadalSdkFacade.getInstance().setUserPhysicalInfo(userPhysicalInfo);
    }

    /**
     * Read back with queryVideoParameters.
     */
    @Override
    public Response setVideoParameters(VideoParametersInfo videoParametersInfo) {
        return NadalSdkFacade.getInstance().setVideoParameters(videoParametersInfo);
    }

    @Override
    public Response setVoiceAssistantEnable(boolean enable) {
        return NadalSdkFacade.getInstance().setVoiceAssistantEnable(enable);
    }

    /**
     * The interface name setWeatherErrorInfo maps to the facade's setWeatherError, the same call
     * setWeatherErrorInfoOld ends in.
     */
    @Override
    public Response setWeatherErrorInfo(WeatherErrorConfig weatherErrorConfig) {
        return NadalSdkFacade.getInstance().setWeatherError(weatherErrorConfig);
    }

    /**
     * Wraps a bare error type into a new WeatherErrorConfig. For example, errorType 3 becomes a
     * config with errorInfoType 3, and every other field keeps whatever the no-arg constructor
     * gives it.
     */
    @Override
    public Response setWeatherErrorInfoOld(int errorType) {
        WeatherErrorConfig weatherErrorConfig = new WeatherErrorConfig();
        // Only the error type is set, so callers who need other fields must use
        // setWeatherErrorInfo with a full config.
        weatherErrorConfig.setErrorInfoType(errorType);
        return NadalSdkFacade.getInstance().setWeatherError(weatherErrorConfig);
    }

    /**
     * The unit int is forwarded unchecked.
     */
    @Override
    public Response setWeightUnit(int unit) {
        return NadalSdkFacade.getInstance().setWeightUnit(unit);
    }

    /**
     * Read back with queryWorkOutManageInfo.
     */
    @Override
    public Response setWorkOutManageInfo(WorkOutManageInfo workOutManageInfo) {
        return NadalSdkFacade.getInstance().setWorkOutManageInfo(workOutManageInfo);
    }

    @Override
    public Response setWorkoutAbility(WorkoutAbilityConfig workoutAbilityConfig) {
        return NadalSdkFacade.getInstance().setWorkoutAbility(workoutAbilityConfig);
    }

    /**
     * The real-time data object goes through unchanged.
     */
    @Override
    public Response setWorkoutRealTimeData(WorkoutRealTimeData workoutRealTimeData) {
        return NadalSdkFacade.getInstance().setWorkoutRealTimeData(workoutRealTimeData);
    }

    /**
     * Raw list of clock codes. querySupportWorldClockCount reports the limit, and nothing here
     * checks the list size against it.
     */
    @Override
    public Response setWorldClock(List clockCodes) {
        return NadalSdkFacade.getInstance().setWorldClock(clockCodes);
    }

    /**
     * The smart-prefixed methods form a parallel family of facade calls, each separate from its
     * plain-named counterpart.
     */
    @Override
    public Response smartGetBatteryInfo() {
        return NadalSdkFacade.getInstance().smartGetBatteryInfo();
    }

    @Override
    public Response smartGetDeviceInfo() {
        return NadalSdkFacade.getInstance().smartGetDeviceInfo();
    }

    @Override
    public Response smartGetDeviceWiFiInfo() {
        return NadalSdkFacade.getInstance().smartGetDeviceWiFiInfo();
    }

    @Override
    public Response smartGetDeviceWiFiStateInfo() {
        return NadalSdkFacade.getInstance().smartGetDeviceWiFiStateInfo();
    }

    @Override
    public Response smartGetTimeClock() {
        return NadalSdkFacade.getInstance().smartGetTimeClock();
    }

    @Override
    public Response smartQueryOfflineVoiceInfo() {
        return NadalSdkFacade.getInstance().smartQueryOfflineVoiceInfo();
    }

    @Override
    public Response smartSetAuthorizationCode(SmartAuthorizationCode smartAuthorizationCode) {
        return NadalSdkFacade.getInstance().smartSetAuthorizationCode(smartAuthorizationCode);
    }

    @Override
    public Response smartSetDeviceBluetoothName(String name) {
        return NadalSdkFacade.getInstance().smartSetDeviceBluetoothName(name);
    }

    @Override
    public Response smartSetDeviceMac(String mac) {
        return NadalSdkFacade.getInstance().smartSetDeviceMac(mac);
    }

    /**
     * Arguments go in the order mac, netCode. Both are Strings, so swapping them compiles.
     */
    @Override
    public Response smartSetDeviceNetInfo(String mac, String netCode) {
        return NadalSdkFacade.getInstance().smartSetDeviceNetInfo(mac, netCode);
    }

    @Override
    public Response smartSetDeviceSN(String sn) {
        return NadalSdkFacade.getInstance().smartSetDeviceSN(sn);
    }

    @Override
    public Response smartSetDeviceWarrantyTime(ActivateWarrantyTimeConfig activateWarrantyTimeConfig) {
        return NadalSdkFacade.getInstance().smartSetDeviceWarrantyTime(activateWarrantyTimeConfig);
    }

    /**
     * The WiFi password, SSID and switch are three separate calls with no local validation.
     */
    @Override
    public Response smartSetDeviceWiFiPassword(String password) {
        return NadalSdkFacade.getInstance().smartSetDeviceWiFiPassword(password);
    }

    @Override
    public Response smartSetDeviceWiFiSSID(String ssid) {
        return NadalSdkFacade.getInstance().smartSetDeviceWiFiSSID(ssid);
    }

    @Override
    public Response smartSetDeviceWiFiSwitch(boolean state) {
        return NadalSdkFacade.getInstance().smartSetDeviceWiFiSwitch(state);
    }

    @Override
    public Response smartSetLanguage(int language) {
        return NadalSdkFacade.getInstance().smartSetLanguage(language);
    }

    /**
     * The stream info object goes through unchanged.
     */
    @Override
    public Response smartSetPushStreamState(PushStreamInfo pushStreamInfo) {
        return NadalSdkFacade.getInstance().smartSetPushStreamState(pushStreamInfo);
    }

    @Override
    public Response smartSetTimeClock(TimeClock timeClock) {
        return NadalSdkFacade.getInstance().smartSetTimeClock(timeClock);
    }

    @Override
    public Response smartSetTimeDisplay(TimeDisplay timeDisplay) {
        return NadalSdkFacade.getInstance().smartSetTimeDisplay(timeDisplay);
    }

    /**
     * The raw List of mark ids is passed without checks.
     */
    @Override
    public Response sortWatchFace(List markIds) {
        return NadalSdkFacade.getInstance().sortWatchFace(markIds);
    }

    /**
     * No argument. The Response comes from the facade.
     */
    @Override
    public Response startAuthentication() {
        return NadalSdkFacade.getInstance().startAuthentication();
    }

    /**
     * Start and stop are separate calls. Nothing here tracks whether a test is running.
     */
    @Override
    public Response startTemperatureTest() {
        return NadalSdkFacade.getInstance().startTemperatureTest();
    }

    /**
     * The stop calls for audio record, marked file and music content syncs take no arguments.
     */
    @Override
    public Response stopSyncAudioRecordFile() {
        return NadalSdkFacade.getInstance().stopSyncAudioRecordFile();
    }

    @Override
    public Response stopSyncMarkedFile() {
        return NadalSdkFacade.getInstance().stopSyncMarkedFile();
    }

    @Override
    public Response stopSyncMusicFileContents() {
        return NadalSdkFacade.getInstance().stopSyncMusicFileContents();
    }

    @Override
    public Response stopTemperatureTest() {
        return NadalSdkFacade.getInstance().stopTemperatureTest();
    }

    /**
     * Memo sync takes a raw list plus a listener. Both go to the facade unchanged.
     */
    @Override
    public Response syncAIAgentMemoToDevice(List aiAgentMemos, AIAgentMemoSyncListener aiAgentMemoSyncListener) {
        return NadalSdkFacade.getInstance().syncAIAgentMemoToDevice(aiAgentMemos, aiAgentMemoSyncListener);
    }

    /**
     * Arguments go in the order progressCode, timeoutSeconds, bean, callback. The timeout int is
     * not range-checked here.
     */
    @Override
    public Response syncAITrainPlanContent(int progressCode, int timeoutSeconds, AITrainPlanBean aiTrainPlanBean, FileService.Callback progressCallback) {
        return NadalSdkFacade.getInstance().syncAITrainPlanContent(progressCode, timeoutSeconds, aiTrainPlanBean, progressCallback);
    }

    /**
     * Same list-plus-listener shape as the memo syncs.
     */
    @Override
    public Response syncAppQuickReplyContent(List appQuickReplies, AppQuickReplySyncListener appQuickReplySyncListener) {
        return NadalSdkFacade.getInstance().syncAppQuickReplyContent(appQuickReplies, appQuickReplySyncListener);
    }

    /**
     * Selected by request object. stopSyncAudioRecordFile ends the transfer.
     */
    @Override
    public Response syncAudioRecordFile(RequestSyncAudioRecordFileInfo requestSyncAudioRecordFileInfo) {
        return NadalSdkFacade.getInstance().syncAudioRecordFile(requestSyncAudioRecordFileInfo);
    }

    @Override
    public Response syncChatGptMemoToDevice(List chatGptMemos, ChatGptMemoSyncListener chatGptMemoSyncListener) {
        return NadalSdkFacade.getInstance().syncChatGptMemoToDevice(chatGptMemos, chatGptMemoSyncListener);
    }

    /**
     * The contacts list and listener pass through. queryDeviceContactsInfo reads contacts back.
     */
    @Override
    public Response syncContactsInfoToDevice(List contactsList, ContactsSyncListener bleRequestListener) {
        return NadalSdkFacade.getInstance().syncContactsInfoToDevice(contactsList, bleRequestListener);
    }

    /**
     * A raw list of TimeClock-named items, not checked here.
     */
    @Override
    public Response syncElectronicCard(List timeClockList) {
        return NadalSdkFacade.getInstance().syncElectronicCard(timeClockList);
    }

    /**
     * Goes to FitnessHistoryManager.syncFitnessHistory with startTime and lastSeqNo in that order.
     */
    @Override
    public Response syncFitnessHistoryData(int startTime, int lastSeqNo) {
        return FitnessHistoryManager.getInstance().syncFitnessHistory(startTime, lastSeqNo);
    }

    /**
     * The map sync has four variants: a single request or a list, each with a plain and an Spp
     * form. All return a Response and report through a TransferCallback.
     */
    @Override
    public Response syncMapFileContent(SyncFileRequest fileRequest, FileService.TransferCallback progressCallback) {
        return NadalSdkFacade.getInstance().syncMapFileContent(fileRequest, progressCallback);
    }

    /**
     * The Spp form of the single-file map sync.
     */
    @Override
    public Response syncMapFileContentSpp(SyncFileRequest syncFileRequest, FileService.TransferCallback fileCallback) {
        return NadalSdkFacade.getInstance().syncMapFileContentSpp(syncFileRequest, fileCallback);
    }

    /**
     * List form of the map sync. The raw list is not checked here.
     */
    @Override
    public Response syncMapFileContents(List fileInfos, FileService.TransferCallback progressCallback) {
        return NadalSdkFacade.getInstance().syncMapFileContents(fileInfos, progressCallback);
    }

    @Override
    public Response syncMapFileContentsSpp(List fileInfos, FileService.TransferCallback fileCallback) {
        return NadalSdkFacade.getInstance().syncMapFileContentsSpp(fileInfos, fileCallback);
    }

    /**
     * Selected by request object. stopSyncMarkedFile ends the transfer.
     */
    @Override
    public Response syncMarkedFile(RequestSyncMarkedFileInfo requestSyncMarkedFileInfo) {
        return NadalSdkFacade.getInstance().syncMarkedFile(requestSyncMarkedFileInfo);
    }

    /**
     * Returns a Response, unlike the Spp music variants below, which return void.
     */
    @Override
    public Response syncMusicFileContent(SyncFileRequest syncFileRequest, FileService.TransferCallback transferCallback) {
        return NadalSdkFacade.getInstance().syncMusicFileContent(syncFileRequest, transferCallback);
    }

    /**
     * Returns void, so results arrive only through the TransferCallback.
     */
    @Override
    public void syncMusicFileContentSpp(SyncFileRequest request, FileService.TransferCallback progressCallback) {
        NadalSdkFacade.getInstance().syncMusicFileContentSpp(request, progressCallback);
    }

    /**
     * List form of the music sync, returning a Response.
     */
    @Override
    public Response syncMusicFileContents(List fileInfos, FileService.TransferCallback transferCallback) {
        return NadalSdkFacade.getInstance().syncMusicFileContents(fileInfos, transferCallback);
    }

    /**
     * Void list form. Progress and results arrive only through the callback.
     */
    @Override
    public void syncMusicFileContentsSpp(List fileInfos, FileService.TransferCallback progressCallback) {
        NadalSdkFacade.getInstance().syncMusicFileContentsSpp(fileInfos, progressCallback);
    }

    /**
     * Uses a single-file Callback rather than a TransferCallback.
     */
    @Override
    public Response syncOfflineMapFile(OfflineMapFileInfo offlineMapFileInfo, FileService.Callback progressCallback) {
        return NadalSdkFacade.getInstance().syncOfflineMapFile(offlineMapFileInfo, progressCallback);
    }

    /**
     * Goes to OfflineMapTransfer.startNaviSync with the point list and listener, not through the
     * facade.
     */
    @Override
    public Response syncSearchResult(List pointList, OlmNaviSyncListener olmNaviSyncListener) {
        return OfflineMapTransfer.getInstance().startNaviSync(pointList, olmNaviSyncListener);
    }

    /**
     * Uses the same FitnessHistoryManager as syncFitnessHistoryData but calls syncSleepHistory.
     */
    @Override
    public Response syncSleepHistoryData(int startTime, int lastSeqNo) {
        return FitnessHistoryManager.getInstance().syncSleepHistory(startTime, lastSeqNo);
    }

    /**
     * List-plus-listener sync. setSmsReplyEnable toggles the feature.
     */
    @Override
    public Response syncSmsReplyContent(List smsReplies, SmsReplySyncListener bleRequestListener) {
        return NadalSdkFacade.getInstance().syncSmsReplyContent(smsReplies, bleRequestListener);
    }

    /**
     * Raw list, no listener. queryDeviceSosCallInfo reads the list back.
     */
    @Override
    public Response syncSosCallInfo(List sosCalls) {
        return NadalSdkFacade.getInstance().syncSosCallInfo(sosCalls);
    }

    /**
     * Goes to DeviceSyncManager.syncStressHistory, a different manager from the fitness and sleep
     * syncs.
     */
    @Override
    public Response syncStressHistoryData(int startTime, int lastSeqNo) {
        return DeviceSyncManager.getInstance().syncStressHistory(startTime, lastSeqNo);
    }

    /**
     * Unlike the other history syncs, this takes no startTime or lastSeqNo and goes to the facade.
     */
    @Override
    public Response syncTemperatureHistoryData() {
        return NadalSdkFacade.getInstance().syncTemperatureHistoryData();
    }

    /**
     * Goes to WorkoutHistoryManager.syncWorkoutHistory with startTime and lastSeqNo.
     */
    @Override
    public Response syncWorkoutHistoryData(int startTime, int lastSeqNo) {
        return WorkoutHistoryManager.getInstance().syncWorkoutHistory(startTime, lastSeqNo);
    }

    /**
     * Raw bytes are forwarded without a null check here.
     */
    @Override
    public Response thirdPartyDataTransmitToBle(byte[] data) {
        return NadalSdkFacade.getInstance().thirdPartyDataTransmitToBle(data);
    }

    /**
     * The state ints for glasses video and headset audio recording go through unchecked.
     */
    @Override
    public Response toggleGlassesVideoRecording(int state) {
        return NadalSdkFacade.getInstance().toggleGlassesVideoRecording(state);
    }

    @Override
    public Response toggleHeadsetAudioRecording(int state) {
        return NadalSdkFacade.getInstance().toggleHeadsetAudioRecording(state);
    }

    /**
     * The GPS info object goes through unchanged.
     */
    @Override
    public Response triggerGlassesPhotoCapture(SmartGpsInfo smartGpsInfo) {
        return NadalSdkFacade.getInstance().triggerGlassesPhotoCapture(smartGpsInfo);
    }

    /**
     * Returns the facade's Future. The raw list of files is not checked here.
     */
    @Override
    public Future uploadEphemeris(List fileList, FileService.MultiCallback progressCallback) {
        return NadalSdkFacade.getInstance().uploadEphemeris(fileList, progressCallback);
    }

    /**
     * Uploads a directory with progress every progressStep units. calAllFilesInFolderCrc32 works
     * on the same kind of folder.
     */
    @Override
    public Future uploadImageWatchFace(File fileDir, int progressStep, FileService.Callback progressCallback) {
        return NadalSdkFacade.getInstance().uploadImageWatchFace(fileDir, progressStep, progressCallback);
    }

    /**
     * Returns a Future. The WatchFaceFile and callback go to the facade unchanged.
     */
    @Override
    public Future uploadWatchFace(WatchFaceFile watchFaceFile, FileService.Callback progressCallback) {
        return NadalSdkFacade.getInstance().uploadWatchFace(watchFaceFile, progressCallback);
    }
}
