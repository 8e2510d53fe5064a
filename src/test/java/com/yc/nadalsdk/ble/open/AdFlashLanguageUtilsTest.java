/*
 * Checks that language 0 derives the ad-flash language from the default Locale: Taiwan Chinese
 * maps to zh-HK, Swedish passes through as sv-SE, and Canadian French falls back to en-US.
 */
package com.yc.nadalsdk.ble.open;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFlashLanguageUtilsTest {

    @Test
    public void languageZeroFollowsTheSystemLanguage() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.TAIWAN);
            assertEquals("zh-HK", AdFlashLanguageUtils.getLanguageForAdFlash(0));
            Locale.setDefault(new Locale("sv", "SE"));
            assertEquals("sv-SE", AdFlashLanguageUtils.getLanguageForAdFlash(0));
            Locale.setDefault(Locale.CANADA_FRENCH);
            assertEquals("en-US", AdFlashLanguageUtils.getLanguageForAdFlash(0));
        } finally {
            // The default Locale is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            Locale.setDefault(saved);
        }
    }
}
