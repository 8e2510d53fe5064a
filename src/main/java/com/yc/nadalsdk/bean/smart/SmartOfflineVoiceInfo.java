/*
 * Reports offline voice status from the glasses: whether the local small model and the large model
 * are present, the small model's language, a device id and the current voice state. Each field is
 * a raw int code stored and returned without mapping, so callers read codes such as 192 for
 * largeModel or 0x03 for state against the value tables in the field comments.
 */
package com.yc.nadalsdk.bean.smart;

/**
 * 应用程序相关信息
 *
 */
public class SmartOfflineVoiceInfo {

    /**
     * 本地小模型 1：已获取 0：未获取
     */
    private int OfflineSpeechModel;
    /**
     * 本地大模型 0：尚未添加 1：未下载 2：已下载  192：已添加
     * 但不一定代表已下载了
     * 补充：192：表示设备已获取
     */
    private int largeModel;
    /**
     * 语言类型 小模态库语言类型：0：未知，1：中文，2：英文，3：西班牙语，4：法语，5：德语，6：意大利语，7：日语，8：韩语
     */
    private int languageType;
    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * 语音状态信息:GLASS_STATE_OFFLINE_VAD_START(0x00), //开始
     * GLASS_STATE_OFFLINE_VAD_STOP(0x01),  //停止
     * GLASS_STATE_OFFLINE_VAD_BLE_DISCONNECT(0x02),   //断开
     * GLASS_STATE_OFFLINE_VAD_BLE_TIMEOUT_DEVICE(0x03), //设备超时
     * GLASS_STATE_OFFLINE_VAD_BLE_TIMEOUT_GLASS(0x04);   //眼镜超时
     */
    private int state;

    public String getDeviceId() {
        return deviceId;
    }

    public int getLanguageType() {
        return languageType;
    }

    public int getLargeModel() {
        return largeModel;
    }

    public int getOfflineSpeechModel() {
        return OfflineSpeechModel;
    }

    public int getState() {
        return state;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public void setLargeModel(int largeModel) {
        this.largeModel = largeModel;
    }

    /**
     * The field name starts with a capital letter, so the assignment needs no this. prefix; the
     * parameter name differs from it only in case.
     */
    public void setOfflineSpeechModel(int offlineSpeechModel) {
        OfflineSpeechModel = offlineSpeechModel;
    }

    public void setState(int state) {
        this.state = state;
    }
}
