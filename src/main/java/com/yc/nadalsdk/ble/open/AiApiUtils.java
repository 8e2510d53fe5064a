/*
 * Keeps one shared instance. Creating it initialises the agent SDK, and it reads two AI settings
 * from the "nadal_sdk" preferences, falling back to defaults when they are unset. Both use the
 * context stored by UteBleClient, so UteBleClient.initialize must run first.
 */
package com.yc.nadalsdk.ble.open;

import android.content.Context;
import android.content.SharedPreferences;

import com.adf.oa.core.agent.AgentFactory;
import com.yc.nadalsdk.log.LogUtils;

/**
 * AI 接口：Agent SDK 的初始化，以及 AI 的设置（应用的 SharedPreferences("nadal_sdk")）
 */
public class AiApiUtils {

    public static AiApiUtils instance;

    public static AiApiUtils getInstance() {
        if (instance == null) {
            instance = new AiApiUtils();
        }
        return instance;
    }

    public AiApiUtils() {
        // Every construction, including the first call to getInstance, runs the SDK initialisation
        // again.
        reInitApi();
    }

    /**
     * Looked up again on each read instead of being cached.
     */
    private SharedPreferences sp() {
        return UteBleClient.getContext().getSharedPreferences("nadal_sdk", Context.MODE_PRIVATE);
    }

    /**
     * AI 输出语言（AdFlashLanguageUtils 的语言编号，0 跟随系统），默认 1 中文
     */
    public int getOutputLanguage() {
        return sp().getInt("ai_output_language", 1);
    }

    /**
     * AI 服务商类别，默认 2（AdControllerUtils 字段初始值所用的 chat code）
     */
    public int getAIProviderTypeClass() {
        return sp().getInt("ai_provider_type_class", 2);
    }

    /**
     * （重新）初始化 Agent SDK
     */
    public void reInitApi() {
        LogUtils.i("AiApiUtils", "initApi");
        AgentFactory.INSTANCE.init(UteBleClient.getContext());
    }
}
