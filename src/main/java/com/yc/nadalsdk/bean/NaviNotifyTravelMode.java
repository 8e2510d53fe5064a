/*
 * Carries a navigation request id and a travel mode, one of the four Mode_ constants numbered 1 to
 * 4.
 */
package com.yc.nadalsdk.bean;

public class NaviNotifyTravelMode {
    /**
     * 驾车
     */
    public static final int Mode_DRIVE=1;
    /**
     * 骑行
     */
    public static final int Mode_BICYCLE=2;
    /**
     * 步行
     */
    public static final int Mode_WALK=3;
    /**
     * 电动车
     */
    public static final int Mode_ELECTRIC_VEHICLE=4;

    /**
     * 请求Id
     */
    private int id;

    /**
     * 旅行模式 1.驾车 2.骑行 3.步行 4.电动车
     */
    private int mode;
    public int getId() {
        return id;
    }
    public int getMode() {
        return mode;
    }
    public void setId(int id) {
        this.id = id;
    }
    /**
     * Accepts any int. A new instance holds 0, which matches none of the mode constants.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
