/*
 * Keeps one cached AgentApi per slot (speech text, chat, translate, text2Audio, image and a
 * general agent) and builds each one through AgentFactory from an AgentConfig of a code and a
 * language. Each getter compares the requested language and code with the keys stored at the last
 * build; on a match it returns the cached controller, otherwise it destroys the old one, records
 * the new keys and creates a replacement. Most languages come from AdFlashLanguageUtils applied to
 * outputLanguage. releaseAgents destroys everything and clears the keys so the next getter
 * rebuilds, and resetCodes restores the default codes. A creation failure is logged and passed to
 * handleException, and the getter returns null.
 */
package com.yc.nadalsdk.ble.open;

import formatter.ClockFormatter;

import android.content.Context;
import android.text.TextUtils;

import com.adf.oa.core.agent.AgentApi;
import com.adf.oa.core.agent.AgentFactory;
import com.adf.oa.core.agent.data.AgentConfig;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.utils.open.SPUtil;

public class AdControllerUtils {

    public Context context;
    public static AdControllerUtils instance;

    public AgentApi text2AudioController;

    public String text2AudioCode;

    public AgentApi speechTextController; //说话生成文本
    public String speechLanguage; //说话生成文本的language
    public String speechDefaultCode = "sttQWRrjrWeXL";
    public String speechCodeType1 = "sttwhatqZFU3boGqN";
    /**
     * Type of the last built speech controller; it starts at 0, and only the value 1 selects
     * speechCodeType1.
     */
    public int speechTextType;

    public AgentApi chatController;
    public String chatLanguage;
    /**
     * This initial value matches the classType 2 branch of resetCodes; any other provider class
     * gets a different chat code after a reset.
     */
    public String chatDefaultCode = "sttjkjarvisFdDEfjQfTs";

    public AgentApi translateController;
    public String translateCode;
    public String translateDefaultCode = "stttranKWmZdsTXNP";

    public AgentApi agentController;
    public String agentLanguage;
    public String agentCode;

    // Text to Audio Controller
    public String text2AudioDefaultCode = "ttsJQwllXIHpD";
    /**
     * Initialised to 1, then overwritten in the constructor from AiApiUtils; the getters read this
     * field on every call rather than asking AiApiUtils again.
     */
    public int outputLanguage = 1;

    public String imageCode;
    public AgentApi imageController;
    public String imageLanguage;

    /**
     * Lazily creates the shared instance on first call; later calls return it whatever context
     * they pass, so the first caller's context is used for every controller.
     */
    public static AdControllerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AdControllerUtils(context);
        }
        return instance;
    }

    public AdControllerUtils(Context context) {
        this.context = context;
        outputLanguage = AiApiUtils.getInstance().getOutputLanguage();
    }

    public AgentApi getAgentController(String code) {
        String language = AdFlashLanguageUtils.getLanguageForAdFlash(outputLanguage);
        LogUtils.i("AdControllerUtils", "getAgentController code = " + code + "," +
                "last agentCode = " + agentCode + ",agentController = " + agentController);
        // Reuses the controller only when both the mapped language and the code match the last
        // build; e.g. outputLanguage 1 and code "x" twice in a row give "zh-CN" and "x" both
        // times, so the second call returns the cached controller.
        if (language.equals(agentLanguage) && code.equals(agentCode)) {
            return agentController;
        }
        // The old controller is destroyed before replacement, so only one agent controller is held
        // at a time.
        if (agentController != null) {
            agentController.destroy();
            agentController = null;
        }
        // Keys are stored before creation; if create throws, they still match, so a repeat call
        // with the same arguments returns the null controller without retrying until releaseAgents
        // clears agentLanguage.
        agentLanguage = language;
        agentCode = code;
        AgentConfig config = new AgentConfig(agentCode, agentLanguage);
        try {
            agentController = AgentFactory.INSTANCE.create(context, config);
        } catch (Exception e) {
            LogUtils.e("创建 agentController 异常 " + new ClockFormatter().format(e));
            handleException(e);
        }
        return agentController;
    }

    public AgentApi getChatController() {
        String language = AdFlashLanguageUtils.getLanguageForAdFlash(outputLanguage);
        // Chat is keyed on language alone: chatDefaultCode is not part of the key, so a code
        // written by resetCodes is used only after the language changes or releaseAgents clears
        // chatLanguage.
        if (language.equals(chatLanguage)) {
            return chatController;
        }
        if (chatController != null) {
            chatController.destroy();
            chatController = null;
        }
        LogUtils.i("AdControllerUtils", "initChatController");

        chatLanguage = language;
        AgentConfig config = new AgentConfig(chatDefaultCode, chatLanguage);
        try {
            chatController = AgentFactory.INSTANCE.create(context, config);
        } catch (Exception e) {
            LogUtils.e("创建 chatController 异常 " + new ClockFormatter().format(e));
            handleException(e);
        }
        return chatController;
    }

    public AgentApi getImageController() {
        String language = AdFlashLanguageUtils.getLanguageForAdFlash(outputLanguage);
        // The code is read from SPUtil's stored watch style on every call, and this local shadows
        // the field, which is why the comparison and assignment go through this.imageCode.
        String imageCode = SPUtil.getInstance().getCurrentAIWatchStyle();
        LogUtils.i("AdControllerUtils", "initImageController code = " + imageCode + "," +
                "last imageCode = " + this.imageCode + ",imageController = " + imageController);

        if (language.equals(imageLanguage) && imageCode.equals(this.imageCode)) {
            return imageController;
        }
        if (imageController != null) {
            imageController.destroy();
            imageController = null;
        }

        imageLanguage = language;
        this.imageCode = imageCode;

        AgentConfig config = new AgentConfig(imageCode, imageLanguage);
        try {
            imageController = AgentFactory.INSTANCE.create(context, config);
        } catch (Exception e) {
            LogUtils.e("创建 imageController 异常 " + new ClockFormatter().format(e));
            handleException(e);
        }
        return imageController;
    }

    public AgentApi getSpeechTextController(int type) {
        String language = AdFlashLanguageUtils.getLanguageForAdFlash(outputLanguage);
        // The key is language plus type; e.g. type 1 after type 0 with the same language destroys
        // the old controller and builds a new one with speechCodeType1.
        if (language.equals(speechLanguage) && type == speechTextType) {
            return speechTextController;
        }

        if (speechTextController != null) {
            speechTextController.destroy();
            speechTextController = null;
        }
        speechLanguage = language;
        speechTextType = type;

        // Any type other than 1, negatives included, falls back to speechDefaultCode.
        String code = speechDefaultCode;
        if (type == 1) {
            code = speechCodeType1;
        }
        LogUtils.i("AdControllerUtils", "initSpeechTextController code=" + code);
        AgentConfig config = new AgentConfig(code, language);

        try {
            speechTextController = AgentFactory.INSTANCE.create(context, config);
        } catch (Exception e) {
            LogUtils.e("创建 speechTextController 异常 " + new ClockFormatter().format(e));
            handleException(e);
        }
        return speechTextController;
    }

    public AgentApi getText2AudioController(String code) {
        // An empty or null code never hits the cache, so each such call destroys and rebuilds the
        // controller.
        if (!TextUtils.isEmpty(code) && code.equals(text2AudioCode)) {
            return text2AudioController;
        }
        if (text2AudioController != null) {
            text2AudioController.destroy();
            text2AudioController = null;
        }
        LogUtils.i("AdControllerUtils", "initText2AudioController");
        text2AudioCode = code;
        // outputLanguage is not consulted here: the config pairs text2AudioDefaultCode with the
        // caller's code.
        AgentConfig config = new AgentConfig(text2AudioDefaultCode, text2AudioCode);
        try {
            text2AudioController = AgentFactory.INSTANCE.create(context, config);
        } catch (Exception e) {
            LogUtils.e("创建 text2AudioController 异常 " + new ClockFormatter().format(e));
            handleException(e);
        }
        return text2AudioController;
    }

    public AgentApi getTranslateController(String code) {
        if (!TextUtils.isEmpty(code) && code.equals(translateCode)) {
            return translateController;
        }
        if (translateController != null) {
            translateController.destroy();
            translateController = null;
        }
        LogUtils.i("AdControllerUtils", "initTranslateController");
        translateCode = code;
        // As with text2Audio, the config pairs translateDefaultCode with the caller's code and
        // ignores outputLanguage.
        AgentConfig config = new AgentConfig(translateDefaultCode, translateCode);
        try {
            translateController = AgentFactory.INSTANCE.create(context, config);
        } catch (Exception e) {
            LogUtils.e("创建 translateController 异常 " + new ClockFormatter().format(e));
            handleException(e);
        }
        return translateController;
    }

    /**
     * 清空数据并重置 code
     */
    public void clearAndResetCode() {
        // After this call every getter rebuilds on its next use, and the chat, translate and
        // text2Audio builds pick up the codes written by resetCodes.
        releaseAgents();
        resetCodes();
    }

    /**
     * 只清空当前已创建的 Agent，不重建
     */
    public final void releaseAgents() {

        // Clearing the key, not just the controller, is what forces the next getter to rebuild,
        // because a null key never equals a mapped language or a non-empty code; speechTextType,
        // agentCode and imageCode are left as they are.
        speechLanguage = null;
        if (speechTextController != null) {
            speechTextController.destroy();
            speechTextController = null;
        }

        chatLanguage = null;
        if (chatController != null) {
            chatController.destroy();
            chatController = null;
        }

        translateCode = null;
        if (translateController != null) {
            translateController.destroy();
            translateController = null;
        }

        text2AudioCode = null;
        if (text2AudioController != null) {
            text2AudioController.destroy();
            text2AudioController = null;
        }

        imageLanguage = null;
        if (imageController != null) {
            imageController.destroy();
            imageController = null;
        }

        agentLanguage = null;
        if (agentController != null) {
            agentController.destroy();
            agentController = null;
        }
    }

    public final void handleException(Exception e) {
        // Only an exception whose message is exactly "No initialized" triggers
        // AiApiUtils.reInitApi; any other exception is only logged by the calling getter, and no
        // controller is rebuilt here, so that getter still returns null.
        if ("No initialized".equals(e.getMessage())) {
            LogUtils.d("handlerException 执行 initApi");
            AiApiUtils.getInstance().reInitApi();
        }
    }

    public final void resetCodes() {
        speechDefaultCode = "sttQWRrjrWeXL";
        speechCodeType1 = "sttwhatqZFU3boGqN";
        // Only chatDefaultCode depends on the provider class: classType 2 restores the initial
        // chat code, and any other value picks the alternative; the speech, translate and
        // text2Audio codes are rewritten with their initial literals.
        int classType = AiApiUtils.getInstance().getAIProviderTypeClass();
        chatDefaultCode = (classType == 2) ? "sttjkjarvisFdDEfjQfTs" : "sttaskBQzWnbHQne";
        translateDefaultCode = "stttranKWmZdsTXNP";
        text2AudioDefaultCode = "ttsJQwllXIHpD";
    }

}
