package com.yc.nadalsdk.constants.smart;

/**
 * SD卡状态常量类
 * 包含眼镜设备SD卡的正常/异常状态定义
 */
public class GlassesSdCardState {
    /** SD卡异常状态常量 */
    public static final int SD_CARD_EXCEPTION = 0;

    /** SD卡正常状态常量 */
    public static final int SD_CARD_NORMAL = 1;
}
