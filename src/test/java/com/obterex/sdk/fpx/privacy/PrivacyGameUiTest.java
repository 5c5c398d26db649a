/*
 * Checks that when the privacy plugin's extr sets gameShowUI, the SDK draws no consent view of its
 * own. It hands the texts to the game as a privacy showPrivacyUI result, and the game's
 * privacyStatus call decides the waiting platform init. startGame, result, shown, settle and the
 * results list come from PrivacyGame. The plugin config is attached before startGame, so the
 * game's init already sees it.
 */
package com.obterex.sdk.fpx.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.view.PrivacyTipsView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * extr.gameShowUI: the game draws the consent popup from the texts it gets and answers
 * privacyStatus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PrivacyGameUiTest extends PrivacyGame {

    @Test
    public void theGameGetsTheTextsAndItsAnswerDecides() throws Exception {
        // One-plugin sdk_list whose extr turns gameShowUI on; the class name is built from
        // ObterexPrivacy, so the JSON follows the class.
        PrivacyWrapper.getInstance().attachBaseContext(null, FunSdk.getAppContext(),
                "{\"sdk_list\":[{\"plugin_class_name\":\"" + ObterexPrivacy.class.getName() + "\",\"extr\":{\"gameShowUI\":true}}]}");
        startGame();

        JSONObject ui = result("privacy showPrivacyUI");
        assertEquals(1, ui.getInt("code"));
        assertEquals("2", ui.getJSONObject("data").getString("version"));
        assertEquals("L Project privacy", ui.getJSONObject("data").getString("title"));
        assertTrue(ui.getJSONObject("data").getBoolean("is_first"));
        assertEquals("Privacy Policy", ui.getJSONObject("data").getJSONArray("terms").getJSONObject(0).getString("name"));
        // With gameShowUI the SDK puts no PrivacyTipsView on screen; the texts above are all the
        // game gets.
        assertTrue(shown(PrivacyTipsView.class).isEmpty());

        // A refusal from the game answers the waiting platform init with -1004.
        FPX.call("privacy", "privacyStatus", Collections.singletonMap("agree", false));
        assertEquals(-1004, result("platform init").getInt("code"));

        // A new init asks again: results are cleared so result() sees only this round, and init
        // stays unanswered until the game replies.
        results.clear();
        FPX.init(new JSONObject(), (module, func, result) -> results.add(module + " " + func + " " + result));
        settle();
        assertEquals(1, result("privacy showPrivacyUI").getInt("code"));
        assertNull(result("platform init"));
        FPX.call("privacy", "privacyStatus", Collections.singletonMap("agree", true));
        assertEquals(1, result("platform init").getInt("code"));
        // Agreeing stores the texts' version "2" under fp_privacy_agreed_version.
        assertEquals("2", FunSPref.getStr(FunSdk.getAppContext(), "fp_privacy_agreed_version"));
    }
}
