/*
 * Sets the system property stub.privacy.down while the game starts, so the consent popup falls
 * back to the app's local texts, a bundled asset page for the policy, and version 1. Agreeing
 * still lets init answer with code 1 and stores "1" as the agreed version.
 */
package com.obterex.sdk.fpx.privacy;

import static org.junit.Assert.assertEquals;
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
 * The privacy server is down: the app's own texts, documents and version (company_privacy).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PrivacyFallbackTest extends PrivacyGame {

    @Test
    public void serverDownAsksWithTheLocalTermsAndVersion() throws Exception {
        System.setProperty("stub.privacy.down", "true");
        try {
            startGame();
        } finally {
            // Cleared in finally so the property does not reach later tests that run in the same
            // JVM.
            System.clearProperty("stub.privacy.down");
        }

        assertEquals(1, shown(PrivacyTipsView.class).size());
        assertTrue(screenText(), screenText().contains("Privacy and terms"));
        assertTrue(screenText(), screenText().contains("agree to our Privacy Policy, Terms of Service."));
        tap("Privacy Policy");
        // The policy link opens the bundled asset page, not a server address.
        assertEquals("file:///android_asset/privacy_policy/privacy_policy.html",
                shadowOf(shown(WebView.class).get(0)).getLastLoadedUrl());
        shown(ShowHtmlView.class).get(0).closeCurrentView();

        tap("Agree");
        assertEquals(1, result("platform init").getInt("code"));
        assertEquals("1", FunSPref.getStr(FunSdk.getAppContext(), "fp_privacy_agreed_version"));
    }
}
