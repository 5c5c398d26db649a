/*
 * On a first start with the privacy server up, the consent popup shows the server's texts and
 * holds back the platform init answer until the player agrees. Opening Terms of Service loads the
 * server's userAgreement document for lang en, and agreeing stores the server's version "2".
 */
package com.obterex.sdk.fpx.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.privacy.view.PrivacyTipsView;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The first start: the SDK's consent popup with the privacy server's texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PrivacyConsentTest extends PrivacyGame {

    @Test
    public void firstStartAsksAndAgreeLetsInitGoOn() throws Exception {
        startGame();

        assertEquals(1, shown(PrivacyTipsView.class).size());
        assertTrue(screenText(), screenText().contains("L Project privacy"));
        assertTrue(screenText(), screenText().contains("Privacy Policy, Terms of Service and Subscription Terms"));
        // No init answer yet; result() keeps settling for all its rounds before it returns null.
        assertNull(result("platform init"));

        tap("Terms of Service");
        WebView page = shown(WebView.class).get(0);
        assertEquals(server.url() + "/privacy/doc/userAgreement?lang=en", shadowOf(page).getLastLoadedUrl());
        // The document view is closed so the next tap finds the popup's Agree button.
        shown(ShowHtmlView.class).get(0).closeCurrentView();

        tap("Agree");
        assertEquals(1, result("platform init").getInt("code"));
        assertTrue(shown(PrivacyTipsView.class).isEmpty());
        assertEquals("2", FunSPref.getStr(FunSdk.getAppContext(), "fp_privacy_agreed_version"));
    }
}
