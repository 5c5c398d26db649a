/*
 * Runs the privacy module's jobs for a player who already agreed to the current version.
 * PrivacyAgreed.before() sets that state before startGame, so init passes without a consent view.
 * The tests open a policy document and drive the delete-account page through its WebViewClient.
 * Only a successful delete followed by closing the page logs the player out. signIn writes a
 * session key into FPXData the way the account plugin would, and the delete-account address
 * carries that key.
 */
package com.obterex.sdk.fpx.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.privacy.PrivacyAgreed;
import com.obterex.sdk.privacy.view.ChannelDeleteAccountTipsView;
import com.obterex.sdk.privacy.view.PrivacyTipsView;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The player agreed to the current version before: init asks nothing; the documents and the
 * delete-account page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PrivacyJobsTest extends PrivacyGame {

    @Before
    public void agreedBefore() throws Exception {
        // Runs before startGame so the game's init finds an agreed version and asks nothing.
        PrivacyAgreed.before();
        startGame();
    }

    @Test
    public void theAgreedVersionAsksNothing() throws Exception {
        assertTrue(shown(PrivacyTipsView.class).isEmpty());
        assertEquals(1, result("platform init").getInt("code"));
    }

    @Test
    public void openShowsTheDocumentOfTheType() throws Exception {
        FPX.call("privacy", "open", Collections.singletonMap("type", "privacyPolicy"));
        settle();

        // The document view's text begins with the document's name; screenText is the failure
        // message, so a failure shows what was on screen.
        assertTrue(screenText(), screenText().startsWith("Privacy Policy\n"));
        // the info of the process's first init: the stand-in of this class's first test
        String url = shadowOf(shown(WebView.class).get(0)).getLastLoadedUrl();
        // The address is the privacy domain, /privacy/doc/, the type, and lang; the server's port
        // changes each run, so it is matched by pattern.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/privacy/doc/privacyPolicy\\?lang=en"));
        // callBool returns its answer directly instead of through the results list.
        assertTrue(FPX.callBool("privacy", "hasDeleteAccount", null));
    }

    @Test
    public void deletedAccountLogsOutWhenThePageCloses() throws Exception {
        signIn("s1");
        FPX.call("privacy", "deleteAccount", null);
        settle();
        WebView page = shown(WebView.class).get(0);
        // The page address carries the app id from the config and the signed-in session key s1.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .contains("/privacy/delete-account?app_id=com.obterex.lproject.global&session_key=s1&"));

        // the page's Delete leads to its success address, then the player closes it
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The client takes over the success address (true), but that alone logs nothing out; the
        // logout waits for the close address.
        assertTrue(client.shouldOverrideUrlLoading(page, server.url() + "/privacy/delete-account/deleteAccountSuccess?session_key=s1"));
        assertNull(result("platform logout"));
        // fp_closeH5View closes the page; after settle the view is gone and the logout answer has
        // code 1.
        assertTrue(client.shouldOverrideUrlLoading(page, server.url() + "/privacy/delete-account/fp_closeH5View"));
        settle();

        assertTrue(shown(ShowHtmlView.class).isEmpty());
        assertEquals("{\"code\":1,\"msg\":\"logout success\",\"data\":\"\"}", result("platform logout").toString());
    }

    @Test
    public void closingThePageWithoutDeletingKeepsTheAccount() throws Exception {
        signIn("s2");
        FPX.call("privacy", "deleteAccount", null);
        settle();

        // Closing the view directly, with no success address seen before, leaves the account
        // signed in.
        shown(ShowHtmlView.class).get(0).closeCurrentView();
        assertNull(result("platform logout"));
    }

    @Test
    public void withoutAnAccountTheTipsSaySo() throws Exception {
        // An empty session key counts as no account: the tips dialog shows instead of the web
        // page.
        signIn("");
        FPX.call("privacy", "deleteAccount", null);
        settle();

        assertEquals(1, shown(ChannelDeleteAccountTipsView.class).size());
        assertTrue(shown(ShowHtmlView.class).isEmpty());
        // OK only dismisses the tips; no logout follows.
        tap("OK");
        assertTrue(shown(ChannelDeleteAccountTipsView.class).isEmpty());
        assertNull(result("platform logout"));
    }

    /** As the account plugin keeps the signed-in account. */
    private static void signIn(String sessionKey) {
        FPXUserData user = new FPXUserData();
        user.sessionKey = sessionKey;
        // Only sessionKey is set; the delete-account address and the choice between page and tips
        // go by it.
        FPXData.getInstance().updateUserData(user);
    }
}
