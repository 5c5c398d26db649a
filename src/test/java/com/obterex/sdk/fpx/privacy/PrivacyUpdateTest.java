/*
 * Checks that a stored agreed version older than the server's makes init ask again with the
 * updated-policy wording, and that Agree stores the new version. The stub.privacy.version property
 * sets the version the StubServer reports. It is cleared in finally, so later tests in the process
 * see the default again.
 */
package com.obterex.sdk.fpx.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.privacy.view.PrivacyTipsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The player agreed to an older version (1.9) than the server's (stub.privacy.version 1.10).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PrivacyUpdateTest extends PrivacyGame {

    @Test
    public void aNewerVersionAsksWithTheUpdatedText() throws Exception {
        FunSPref.putStr(FunSdk.getAppContext(), "fp_privacy_agreed_version", "1.9");
        // Compared part by part, 1.10 is newer than 1.9 (10 > 9); as plain strings "1.10" sorts
        // before "1.9", so this pair needs a part-wise comparison to ask.
        System.setProperty("stub.privacy.version", "1.10");
        try {
            startGame();
        } finally {
            System.clearProperty("stub.privacy.version");
        }

        // Exactly one tips view, carrying the updated-policy sentence.
        assertEquals(1, shown(PrivacyTipsView.class).size());
        assertTrue(screenText(), screenText().contains("We have updated our Privacy Policy and Terms of Service."));
        tap("Agree");
        assertEquals(1, result("platform init").getInt("code"));
        assertEquals("1.10", FunSPref.getStr(FunSdk.getAppContext(), "fp_privacy_agreed_version"));
    }
}
