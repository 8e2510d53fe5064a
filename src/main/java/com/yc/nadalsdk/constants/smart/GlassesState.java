package com.yc.nadalsdk.constants.smart;

/**
 * 智能眼镜设备状态常量接口
 * 用于标识眼镜的各种运行状态，通常以按位掩码形式组合使用
 */
public interface GlassesState {
    /** 设备空闲状态 (值: 1 << 0) */
    int DEVICE_IDLE = 1 << 0;

    /** 摄像头开启状态 (值: 1 << 1) */
    int CAMERA_OPEN = 1 << 1;

    /** 视频录制模式 (值: 1 << 2) */
    int VIDEO_RECORDING_MODE = 1 << 2;

    /** 拍照模式 (值: 1 << 3) */
    int PHOTO_CAPTURE_MODE = 1 << 3;

    /** 音频录制模式 (值: 1 << 4) */
    int AUDIO_RECORDING_MODE = 1 << 4;

    /** 佩戴检测状态 (值: 1 << 5) */
    int ON_HEAD_STATUS = 1 << 5;

    /** 设备电池电量低 (值: 1 << 6) */
    int DEVICE_BATTERY_LOW = 1 << 6;

    /** WiFi功能已启用 (值: 1 << 7) */
    int WIFI_ENABLED = 1 << 7;

    /** AI识别进行中 (值: 1 << 8) */
    int AI_RECOGNIZING = 1 << 8;

    /** 陀螺仪校准中 (值: 1 << 9) */
    int GYROSCOPE_CALIBRATING = 1 << 9;

    /** 恢复出厂设置中 (值: 1 << 10) */
    int FACTORY_RESETTING = 1 << 10;

    /** 网络配置中 (值: 1 << 11) */
    int NETWORK_CONFIGURING = 1 << 11;

    /** 数据传输中 (值: 1 << 12) */
    int STREAMING = 1 << 12;

    /** 获取媒体数量中 (值: 1 << 13) */
    int FETCHING_MEDIA_COUNT = 1 << 13;

    /** WiFi列表扫描中 (值: 1 << 14) */
    int WIFI_LIST_SCANNING = 1 << 14;
}
