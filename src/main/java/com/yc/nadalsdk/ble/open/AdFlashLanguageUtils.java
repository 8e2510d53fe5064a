/*
 * Maps integer output-language types and phone locale strings to the language tags that
 * AdControllerUtils passes into each AgentConfig. getLanguageForAdFlash resolves type 0 through
 * LanguageUtils' system language type, walks a fixed if-else chain of type numbers, logs the
 * chosen tag and falls back to "en-US". getPhoneLanguageForAdFlash does the same with substring
 * tests on a locale string. Both methods are static and share no state besides the log tag.
 */
package com.yc.nadalsdk.ble.open;

import com.yc.nadalsdk.log.LogUtils;

public class AdFlashLanguageUtils {

    /**
     * Public and non-final, so any assignment changes the tag on every later log line from
     * getLanguageForAdFlash.
     */
    public static String logTag = "AdFlashLanguageUtils--";

    /**
     * 根据输出语言类型映射为 AdFlash 所需的语言 Code
     */
    public static String getLanguageForAdFlash(int language) {
        // Each type number maps to one tag and unknown numbers all end at "en-US"; for example 23
        // gives "zh-HK", 4 gives "ja-JP", and 2, which has no branch, gives "en-US".
        String languageReturn;
        // Type 0 is replaced by the system language type before matching; if that returns an
        // unmapped number, including 0 again, the result is "en-US".
        if (language == 0) { // 0: 跟随系统
            language = LanguageUtils.getInstance().systemLanguageType();
        }
        // Each number appears in only one branch, so branch order does not change the result; both
        // methods cover the same set of tags, so keeping them in step means editing both.
        if (language == 1) {
            languageReturn = "zh-CN";    //中文
        } else if (language == 23) {
            languageReturn = "zh-HK";   //港语
        } else if (language == 4) {
            languageReturn = "ja-JP";   //日语
        } else if (language == 3) {
            languageReturn = "ko-KR";   //韩语
        } else if (language == 14) {
            languageReturn = "ru-RU";    //俄语
        } else if (language == 38) {
            languageReturn = "bg-BG";   //保加利亚语
        } else if (language == 19) {
            languageReturn = "id-ID";   //印度尼西亚语
        } else if (language == 16) {
            languageReturn = "tr-TR";    //土尔其语
        } else if (language == 24) {
            languageReturn = "he-IL";    //希伯来
        } else if (language == 90) {
            languageReturn = "el-GR";    //希腊
        } else if (language == 5) {
            languageReturn = "de-DE";    //德语
        } else if (language == 8) {
            languageReturn = "it-IT";   //意大利语
        } else if (language == 22) {
            languageReturn = "cs-CZ";  //捷克语
        } else if (language == 25) {
            languageReturn = "sk-SK";  //斯洛伐克语
        } else if (language == 7) {
            languageReturn = "fr-FR";   //法语
        } else if (language == 13) {
            languageReturn = "pl-PL";   //波兰
        } else if (language == 21) {
            languageReturn = "th-TH";  //泰语
        } else if (language == 27) {
            languageReturn = "ro-RO";  //罗马尼亚
        } else if (language == 9) {
            languageReturn = "pt-PT";   //葡萄牙语
        } else if (language == 6) {
            languageReturn = "es-ES";   //西班牙语
        } else if (language == 99) {
            languageReturn = "vi-VN";  //越南
        } else if (language == 10) {
            languageReturn = "ar-AE";   //阿联酋阿拉伯语
        } else if (language == 40) {
            languageReturn = "fa-IR";   //伊朗波斯语
        } else if (language == 26) {
            languageReturn = "hu-HU";  //匈牙利
        } else if (language == 15) {
            languageReturn = "nl-NL";   //荷兰
        } else if (language == 18) {
            languageReturn = "ur-IN";  //乌尔都
        } else if (language == 17) {
            languageReturn = "bn-IN";   //孟加拉语
        } else if (language == 64) {
            languageReturn = "ms-MY";   //马来语 马来西亚
        } else if (language == 12) {
            languageReturn = "hi-IN";    //印地语
        } else if (language == 88) {
            languageReturn = "uk-UA";    //乌克兰
        } else if (language == 71) {
            languageReturn = "nb-NO";    //挪威
        } else if (language == 98) {
            languageReturn = "fi-FI";    //芬兰
        } else if (language == 74) {
            languageReturn = "sv-SE";   //瑞典
        } else if (language == 57) {
            languageReturn = "da-DK";    //丹麦语
        } else if (language == 112) {
            languageReturn = "en-nz";   //新西兰
        } else if (language == 42) {
            languageReturn = "km-KH";   //柬埔寨
        } else if (language == 33) {
            languageReturn = "ga-IE";   //爱尔兰
        } else if (language == 77) {
            languageReturn = "sl-SI";   //斯洛文尼亚
        } else if (language == 51) {
            languageReturn = "hr-HR";   //克罗地亚
        } else if (language == 41) {
            languageReturn = "fil-PH";  //菲律宾
        } else if (language == 20) {
            languageReturn = "pa-IN";   //旁遮普语
        } else if (language == 101) {
            languageReturn = "mn-MN";   //蒙古语
        } else if (language == 75) {
            languageReturn = "sr-RS";   //塞尔维亚语
        } else {
            languageReturn = "en-US";    //英语
        }
        // Every call logs its result, the fallback included.
        LogUtils.i(logTag, "language=" + languageReturn);
        return languageReturn;
    }

    /**
     * 根据手机语言字符串映射为 AdFlash 所需的语言 Code
     */
    public static String getPhoneLanguageForAdFlash(String phoneLanguage) {
        // Tests run top to bottom with String.contains, so the first tag found anywhere in the
        // string wins, and matching is case-sensitive: "zh-TW", "zh-HK" and "zh-GB" all give
        // "zh-HK", while "zh-cn" or "en-NZ" fall through to "en-US". A null phoneLanguage throws
        // NullPointerException at the first test. The tags returned are the same set that
        // getLanguageForAdFlash produces.
        if (phoneLanguage.contains("zh-CN"))
            return "zh-CN";
        else if (phoneLanguage.contains("zh-TW") ||
                phoneLanguage.contains("zh-HK") ||
                phoneLanguage.contains("zh-GB"))
            return "zh-HK";
        else if (phoneLanguage.contains("ja-JP"))
            return "ja-JP";
        else if (phoneLanguage.contains("ko-KR"))
            return "ko-KR";
        else if (phoneLanguage.contains("ru-RU"))
            return "ru-RU";
        else if (phoneLanguage.contains("bg-BG"))
            return "bg-BG";
        else if (phoneLanguage.contains("id-ID"))
            return "id-ID";
        else if (phoneLanguage.contains("tr-TR"))
            return "tr-TR";
        else if (phoneLanguage.contains("he-IL"))
            return "he-IL";
        else if (phoneLanguage.contains("el-GR"))
            return "el-GR";
        else if (phoneLanguage.contains("de-DE"))
            return "de-DE";
        else if (phoneLanguage.contains("it-IT"))
            return "it-IT";
        else if (phoneLanguage.contains("cs-CZ"))
            return "cs-CZ";
        else if (phoneLanguage.contains("sk-SK"))
            return "sk-SK";
        else if (phoneLanguage.contains("fr-FR"))
            return "fr-FR";
        else if (phoneLanguage.contains("pl-PL"))
            return "pl-PL";
        else if (phoneLanguage.contains("th-TH"))
            return "th-TH";
        else if (phoneLanguage.contains("ro-RO"))
            return "ro-RO";
        else if (phoneLanguage.contains("pt-PT"))
            return "pt-PT";
        else if (phoneLanguage.contains("es-ES"))
            return "es-ES";
        else if (phoneLanguage.contains("vi-VN"))
            return "vi-VN";
        else if (phoneLanguage.contains("ar-AE"))
            return "ar-AE";
        else if (phoneLanguage.contains("fa-IR"))
            return "fa-IR";
        else if (phoneLanguage.contains("hu-HU"))
            return "hu-HU";
        else if (phoneLanguage.contains("nl-NL"))
            return "nl-NL";
        else if (phoneLanguage.contains("ur-IN"))
            return "ur-IN";
        else if (phoneLanguage.contains("bn-IN"))
            return "bn-IN";
        else if (phoneLanguage.contains("ms-MY"))
            return "ms-MY";
        else if (phoneLanguage.contains("hi-IN"))
            return "hi-IN";
        else if (phoneLanguage.contains("uk-UA"))
            return "uk-UA";
        else if (phoneLanguage.contains("nb-NO"))
            return "nb-NO";
        else if (phoneLanguage.contains("fi-FI"))
            return "fi-FI";
        else if (phoneLanguage.contains("sv-SE"))
            return "sv-SE";
        else if (phoneLanguage.contains("da-DK"))
            return "da-DK";
        else if (phoneLanguage.contains("en-nz"))
            return "en-nz";
        else if (phoneLanguage.contains("km-KH"))
            return "km-KH";
        else if (phoneLanguage.contains("ga-IE"))
            return "ga-IE";
        else if (phoneLanguage.contains("sl-SI"))
            return "sl-SI";
        else if (phoneLanguage.contains("hr-HR"))
            return "hr-HR";
        else if (phoneLanguage.contains("fil-PH"))
            return "fil-PH";
        else if (phoneLanguage.contains("pa-IN"))
            return "pa-IN";
        else if (phoneLanguage.contains("mn-MN"))
            return "mn-MN";
        else if (phoneLanguage.contains("sr-RS"))
            return "sr-RS";
        else
            return "en-US";
    }

    public static String supportedLanguages() {
        throw null;
    }
}
