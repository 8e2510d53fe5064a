package com.yc.nadalsdk.bean.smart;

/** 查询设备存储信息 */
public class GlassesSdInfo {
    /**  3/网络 2/低电量 1/录像 0/空闲 */
    private int state;

}
