package com.yc.nadalsdk.utils.open;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 设置，保存在应用的 SharedPreferences("nadal_sdk") 中
 */
public class SPUtil {
    private static final SPUtil INSTANCE = new SPUtil();
    /** 手机一次写入的字节数，默认 ATT MTU 23 - 3 */
    public static final int DEFAULT_PHONE_MTU = 20;

    public static SPUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return ActivityThread.currentApplication().getSharedPreferences("nadal_sdk", Context.MODE_PRIVATE);
    }

    public int getPhoneMtu() {
        return sp().getInt("phone_mtu", DEFAULT_PHONE_MTU);
    }

    public int getSupAlarmCount() {
        return sp().getInt("sup_alarm_count", 0);
    }

    public void setSupAlarmCount(int count) {
        sp().edit().putInt("sup_alarm_count", count).apply();
    }

    public List<Integer> getAlarmFunctionList() {
        List<Integer> list = new ArrayList<>();
        for (String s : sp().getString("alarm_function_list", "").split(",")) {
            if (!s.isEmpty()) {
                list.add(Integer.valueOf(s));
            }
        }
        return list;
    }

    public void setAlarmFunctionList(List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        for (Integer i : list) {
            sb.append(sb.length() == 0 ? "" : ",").append(i);
        }
        sp().edit().putString("alarm_function_list", sb.toString()).apply();
    }

    public void setDeviceFirmwareVersion(String version) {
        sp().edit().putString("device_firmware_version", version).apply();
    }

    public boolean getNeedToRegenerateRandom63E() {
        return sp().getBoolean("regenerate_random_63e", true);
    }

    public void setNeedToRegenerateRandom63E(boolean need) {
        sp().edit().putBoolean("regenerate_random_63e", need).apply();
    }

    public byte[] getRandomArrayBt3(byte[] defaultValue) {
        String hex = sp().getString("random_array_bt3", null);
        return hex == null ? defaultValue : GBUtils.getInstance().hexStringToBytes(hex);
    }

    public void setRandomArrayBt3(byte[] random) {
        sp().edit().putString("random_array_bt3", GBUtils.getInstance().bytes2HexString(random)).apply();
    }

    public void setPushMessageDisplay1(int value) {
        sp().edit().putInt("push_message_display_1", value).apply();
    }

    public int getPushMessageDisplay1() {
        return sp().getInt("push_message_display_1", 0);
    }

    public String getCurrentAIWatchStyle() {
        return sp().getString("current_ai_watch_style", "");
    }
}
