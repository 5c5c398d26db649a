/*
 * Drives social login, bind, unbind and refresh through FPX's "platform" module and checks the
 * answers and the account info that follow. Before a call, the test sets the system property
 * stub.social.<platform> to choose the identity that platform's login hands back, and
 * clearSettings removes those properties after each test. The call and device helpers share one
 * order: wait, act, settle, answer any activities the SDK started, then settle again. Results are
 * read back through lastResult and through a fresh getAccountInfo query each time.
 */
package com.obterex.sdk.account.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.obterex.lproject.ExampleApp;
import com.obterex.lproject.ExampleDevice;
import com.obterex.lproject.ExampleRun;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.obterex.AccountGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Social login, bind, unbind and refresh through FPX, against the platforms' stand-ins (the
 * identity of the setting stub.social.&lt;platform&gt;) and the stand-in passport.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class SocialJobsTest extends AccountGame {

    /**
     * The ten platforms looped over by the first test and cleared after every test; a platform
     * added here gets both.
     */
    private static final String[] PLATFORMS = {"google", "facebook", "discord", "huawei", "line", "qq", "tiktok", "twitter", "vk", "wechat"};

    @After
    public void clearSettings() {
        // each test's identities are its own (the stand-in server keeps its accounts)
        for (String platform : PLATFORMS) System.clearProperty("stub.social." + platform);
    }

    @Test
    public void eachPlatformLogsInWithItsIdentity() throws Exception {
        // Every platform gets its own identity "<platform>-7", so each login here is checked
        // against the binding it should create.
        for (String platform : PLATFORMS) {
            System.setProperty("stub.social." + platform, platform + "-7");
            call("login", platform);
            // Only discord's login also follows a page on the device at the server's URL before
            // the result is read.
            if ("discord".equals(platform)) ExampleDevice.followPage(game, server.url(), null);
            settle();
            // The message includes every answer collected so far, so a failed platform shows what
            // did come back.
            assertEquals(platform + ": " + results, "login success", lastResult("platform login").getString("msg"));
            JSONArray bindings = accountInfo().getJSONArray("social_bind");
            // Index 0 is read: the account just logged in with is expected to list this platform
            // as its first binding.
            assertEquals(platform, bindings.getJSONObject(0).getString("social_type"));
            assertEquals(platform + "-7", bindings.getJSONObject(0).getJSONObject("social_info").getString("id"));
        }
        // the same identity again: the same account
        String account = accountInfo().getString("account_id");
        call("login", "wechat");
        assertEquals(account, lastResult("platform login").getJSONObject("data").getString("account_id"));
    }

    @Test
    public void aCancelAnswersTheCancelCodeAndAnUnknownTypeNothing() throws Exception {
        // The value "cancel" makes the google login end as a cancel, and 10100 is the code the
        // test expects for that case.
        System.setProperty("stub.social.google", "cancel");
        call("login", "google");
        assertEquals(10100, lastResult("platform login").getInt("code"));

        // Cleared first, so an unknown social_type that answers nothing leaves the list empty.
        results.clear();
        call("login", "nosuch");
        assertTrue(results.toString(), results.isEmpty());
    }

    /**
     * Logs in as a guest, binds google, then facebook, refreshes, and unbinds facebook. The
     * guest's account_id must survive the first bind.
     */
    @Test
    public void aGuestBindsKeepingItsGameAccountThenUnbindsAllButTheLast() throws Exception {
        System.setProperty("stub.social.google", "g-bind");
        call("login", "guest");
        String account = lastResult("platform login").getJSONObject("data").getString("account_id");
        call("bind", "google");
        assertEquals("bind success", lastResult("platform bind").getString("msg"));
        JSONObject info = accountInfo();
        assertEquals(account, info.getString("account_id"));
        assertEquals("google", info.getJSONArray("social_bind").getJSONObject(0).getString("social_type"));

        System.setProperty("stub.social.facebook", "fb-1");
        call("bind", "facebook");
        assertEquals(2, accountInfo().getJSONArray("social_bind").length());

        // Refresh answers code 1 and "success", and its data carries the same two bindings that
        // getAccountInfo shows.
        call("refreshBindInfo", "facebook");
        JSONObject refreshed = lastResult("platform refreshBindInfo");
        assertEquals(1, refreshed.getInt("code"));
        assertEquals("success", refreshed.getString("msg"));
        assertEquals(2, refreshed.getJSONObject("data").getJSONArray("social_bind").length());

        call("unbind", "facebook");
        // Unbinding waits on a confirmation, and clicking the view whose text is "Confirm" lets it
        // go through.
        device("click", "text", "Confirm");
        assertEquals(1, lastResult("platform unbind").getInt("code"));
        assertEquals(1, accountInfo().getJSONArray("social_bind").length());

        results.clear();
        call("unbind", "google");
        device("click", "text", "Confirm");
        // Google is now the only binding, so unbinding it must produce no "platform unbind" answer
        // at all, and one binding remains.
        assertFalse(results.toString(), results.toString().contains("platform unbind"));
        assertEquals(1, accountInfo().getJSONArray("social_bind").length());
    }

    /**
     * Google first logs in to create its own account, and that account_id is kept. A guest then
     * binds the same google identity, which brings up a SecConfirmationView instead of binding.
     */
    @Test
    public void bindingASocialAccountThatHasAGameAccountOffersTheSwitch() throws Exception {
        System.setProperty("stub.social.google", "g-switch");
        call("login", "google");
        String googleAccount = lastResult("platform login").getJSONObject("data").getString("account_id");
        FPX.call("platform", "logout", null);
        call("login", "guest");
        call("bind", "google");
        assertNotNull(top(SecConfirmationView.class));

        // Confirming the switch logs the guest out (code 1); the account to switch to only shows
        // on the next login.
        device("click", "text", "Confirm");
        assertEquals(1, lastResult("platform logout").getInt("code"));
        // the game logs in again: the account switched to
        Thread.sleep(1100);
        FPX.call("platform", "login", null);
        settle();
        assertEquals(googleAccount, lastResult("platform login").getJSONObject("data").getString("account_id"));
    }

    /**
     * The one-second-plus sleep keeps consecutive calls apart. The second settle lets any activity
     * results answered in between reach the SDK before results are read.
     */
    private void call(String func, String socialType) throws Exception {
        // the account module takes one login a second
        Thread.sleep(1100);
        FPX.call("platform", func, Collections.singletonMap("social_type", socialType));
        settle();
        ExampleRun.answerStartedActivities(game.get());
        settle();
    }

    /**
     * Parsed fresh on each call, so the bindings always reflect the latest bind or unbind.
     */
    private JSONObject accountInfo() throws Exception {
        return new JSONObject(FPX.callString("platform", "getAccountInfo", null));
    }

    /**
     * Params are read as key,value pairs, and a trailing odd element is skipped by i + 1 < length.
     * For example, ("click", "text", "Confirm") acts with {"text":"Confirm"}.
     */
    private void device(String func, String... params) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < params.length; i += 2) json.put(params[i], params[i + 1]);
        ExampleDevice.act(game, func, json);
        settle();
        ExampleRun.answerStartedActivities(game.get());
        settle();
    }

    /**
     * Looks only at the last child added to the content view, which is where a newly shown dialog
     * view sits. It returns null when that child is of another type.
     */
    private <T extends View> T top(Class<T> type) {
        ViewGroup content = game.get().findViewById(android.R.id.content);
        View top = content.getChildAt(content.getChildCount() - 1);
        return type.isInstance(top) ? type.cast(top) : null;
    }
}
