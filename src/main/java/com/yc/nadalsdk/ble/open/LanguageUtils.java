/*
 * Maps the phone's locale to a language number by counting up from 1 until the number's code
 * equals the locale's code.
 */
package com.yc.nadalsdk.ble.open;

import java.util.Locale;

/**
 * 手机系统语言
 */
public class LanguageUtils {

    private static final LanguageUtils INSTANCE = new LanguageUtils();

    public static LanguageUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 系统语言的语言编号：AdFlashLanguageUtils 映射到同一语言 Code 的最小编号（未列出的语言为英语）
     */
    public int systemLanguageType() {
        Locale locale = Locale.getDefault();
        String code = AdFlashLanguageUtils.getPhoneLanguageForAdFlash(locale.getLanguage() + "-" + locale.getCountry());
        int type = 1;
        // The loop has no upper bound, so it needs some number whose code matches every code the
        // locale lookup can return.
        while (!AdFlashLanguageUtils.getLanguageForAdFlash(type).equals(code)) {
            type++;
        }
        return type;
    }
}
