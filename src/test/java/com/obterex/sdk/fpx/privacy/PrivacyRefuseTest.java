/*
 * Walks the refusal path of the SDK's own consent view. Disagree swaps the PrivacyTipsView for an
 * FPDialogView confirm. The confirm's Exit game answers platform init with -1004 and stores no
 * agreed version. A second init asks again, and the confirm's Agree lets init finish with code 1
 * and stores version 2.
 */
package com.obterex.sdk.fpx.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.view.FPDialogView;
import com.obterex.sdk.privacy.view.PrivacyTipsView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Disagree asks again in a confirm dialog: its exit refuses, its agree lets init go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PrivacyRefuseTest extends PrivacyGame {

    @Test
    public void disagreeThenExitRefusesAndTheConfirmsAgreeGoesOn() throws Exception {
        startGame();

        // Disagree does not refuse at once; it replaces the tips view with the confirm dialog.
        tap("Disagree");
        assertEquals(1, shown(FPDialogView.class).size());
        assertTrue(shown(PrivacyTipsView.class).isEmpty());
        assertTrue(screenText(), screenText().contains("you can't play. Agree now?"));
        tap("Exit game");
        assertEquals("{\"code\":-1004,\"msg\":\"privacy refused, fpx module forbid\",\"data\":\"\"}",
                result("platform init").toString());
        assertTrue(shown(FPDialogView.class).isEmpty());
        // Refusing leaves no agreed version stored.
        assertEquals("", FunSPref.getStr(FunSdk.getAppContext(), "fp_privacy_agreed_version"));

        // the game starts its init again: asked again
        results.clear();
        FPX.init(new JSONObject(), (module, func, result) -> results.add(module + " " + func + " " + result));
        settle();
        tap("Disagree");
        // Disagree on the second round again only opens the confirm, so init is still waiting.
        assertNull(result("platform init"));
        // This Agree is the confirm dialog's button, which ends the wait like the tips view's
        // Agree would.
        tap("Agree");
        assertEquals(1, result("platform init").getInt("code"));
        assertEquals("2", FunSPref.getStr(FunSdk.getAppContext(), "fp_privacy_agreed_version"));
    }
}
