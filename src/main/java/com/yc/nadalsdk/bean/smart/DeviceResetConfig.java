/*
 * Carries one reset action code for the device, chosen from the constants that run from factory
 * reset through restart.
 */
package com.yc.nadalsdk.bean.smart;

public class DeviceResetConfig {
    /** 恢复出厂设置 */
    public static final int FACTORY_RESET                   = 1;
    /** 关机 */
    public static final int POWER_OFF                       = 2;
    /** 恢复出厂设置并关机 */
    public static final int FACTORY_RESET_AND_POWER_OFF     = 3;
    /** 重启 */
    public static final int RESTART                         = 4;
    /** 恢复出厂设置并重启 */
    public static final int FACTORY_RESET_AND_RESTART       = 5;

    /**
     * config is a single int, so one action is picked per request; a default-built object holds 0,
     * which matches none of the constants.
     */
    private int config;

    public DeviceResetConfig(){

    }
    public DeviceResetConfig(int config){
        this.config = config;
    }

    public int getConfig() {
        return config;
    }

    public void setConfig(int config) {
        this.config = config;
    }
}
