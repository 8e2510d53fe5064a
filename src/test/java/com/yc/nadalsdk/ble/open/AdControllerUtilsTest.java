/*
 * Tests how AdControllerUtils builds and caches AgentApi agents. Each agent's run output shows its
 * code and language, taken from stored preferences or from an explicit argument. A getter returns
 * the cached agent for the same code and replaces and destroys it for a different one.
 * clearAndResetCode destroys every agent and recomputes the codes from the provider type.
 */
package com.yc.nadalsdk.ble.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.adf.oa.core.agent.AgentApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdControllerUtilsTest {

    @Test
    public void buildsEachAgentForTheOutputLanguageAndReleasesThem() {
        Context app = RuntimeEnvironment.getApplication();
        UteBleClient.initialize(app);
        // commit rather than apply, so the preferences are written before getInstance reads them.
        app.getSharedPreferences("nadal_sdk", Context.MODE_PRIVATE).edit().putInt("ai_output_language", 5)
                .putString("current_ai_watch_style", "style-1").putInt("ai_provider_type_class", 1).commit();
        // Clearing the singleton forces getInstance to build a fresh instance from the preferences
        // just written.
        AdControllerUtils.instance = null;
        AdControllerUtils ad = AdControllerUtils.getInstance(app);

        AgentApi chat = ad.getChatController();
        assertSame(chat, ad.getChatController());
        // Stored output language 5 yields de-DE in the agent's output.
        assertEquals(ad.chatDefaultCode + " [de-DE]: hallo", chat.run("hallo"));
        assertEquals(ad.speechCodeType1 + " [de-DE]: a", ad.getSpeechTextController(1).run("a"));
        // The image agent's code is the stored watch style.
        assertEquals("style-1 [de-DE]: b", ad.getImageController().run("b"));
        assertEquals("agent-7 [de-DE]: c", ad.getAgentController("agent-7").run("c"));
        // text-to-audio and translate agents use the language passed in instead of the stored one.
        assertEquals(ad.text2AudioDefaultCode + " [ja-JP]: d", ad.getText2AudioController("ja-JP").run("d"));
        AgentApi translate = ad.getTranslateController("fr-FR");
        assertEquals(ad.translateDefaultCode + " [fr-FR]: e", translate.run("e"));

        // another code replaces the agent and destroys the old one
        ad.getTranslateController("it-IT");
        // A destroyed agent throws IllegalStateException on run.
        assertThrows(IllegalStateException.class, () -> translate.run("e"));

        // every agent is destroyed; provider class 1 then takes the other chat code
        String chatCode = ad.chatDefaultCode;
        ad.clearAndResetCode();
        assertThrows(IllegalStateException.class, () -> chat.run("hallo"));
        // The new chat agent's code differs from the saved one, so reset recomputes the codes
        // rather than only dropping agents.
        assertFalse(ad.getChatController().run("hallo").startsWith(chatCode));
    }
}
