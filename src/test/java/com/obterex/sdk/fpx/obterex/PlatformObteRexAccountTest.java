/*
 * Exercises the account plugin's FPX calls against the stub servers. It covers guest and automatic
 * login, the account queries, login from a saved session, logout from the tips view, a server that
 * is down, the switch-account retry after the config failed, blocked and stopped guest answers,
 * and the store call. Tests steer the stub through system properties, which clearSettings removes
 * after each test. Answers are read from AccountGame's results list.
 */
package com.obterex.sdk.fpx.obterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.account.ObteRexID;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.ObteRexIDInternal;
import com.obterex.sdk.account.view.login.GuestLoginErrorView;
import com.obterex.sdk.account.view.base.FPLoginBaseView;
import com.obterex.sdk.account.view.other.AccountBlockView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.platform.view.PlatformTipsView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import stubs.AccountStub;
import stubs.Users;

/**
 * The platform module's account plugin (PlatformObteRexAccount and the account module) through
 * FPX, as the example game loads it, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PlatformObteRexAccountTest extends AccountGame {

    @After
    public void clearSettings() {
        // Clearing these properties keeps one test's server setting from reaching the next test
        // run in the same JVM.
        System.clearProperty("stub.account.guest_code");
        System.clearProperty("stub.account.down");
    }

    @Test
    public void guestLoginGivesThisDevicesAccountAgainAndAutomaticLoginTakesTheGuestPath() throws Exception {
        login("guest");
        JSONObject first = lastResult("platform login");
        assertEquals(1, first.getInt("code"));
        String accountId = first.getJSONObject("data").getString("account_id");
        assertTrue(first.getJSONObject("data").getBoolean("is_new"));
        assertNotNull(find(PlatformTipsView.class));

        // The second login passes no social type. The same account_id with is_new false shows that
        // it took the guest path for this device.
        login(null);
        JSONObject again = lastResult("platform login");
        assertEquals(1, again.getInt("code"));
        assertEquals(accountId, again.getJSONObject("data").getString("account_id"));
        assertFalse(again.getJSONObject("data").getBoolean("is_new"));
    }

    @Test
    public void accountQueriesAnswerTheLoggedInAccount() throws Exception {
        // Before any login the session key is empty. It is still empty after a guest login, as the
        // check at the end shows.
        assertEquals("", FPX.callString("platform", "getFpUserSessionKey", null));
        assertTrue(FPX.callBool("platform", "hasUserCenter", null));
        assertTrue(FPX.callString("platform", "getSocialList", null).contains("\"email\""));

        login("guest");
        String accountId = lastResult("platform login").getJSONObject("data").getString("account_id");
        JSONObject info = new JSONObject(FPX.callString("platform", "getAccountInfo", null));
        assertEquals(accountId, info.getString("account_id"));
        assertEquals(1, info.getInt("account_type"));
        assertEquals("", FPX.callString("platform", "getFpUserSessionKey", null));
    }

    @Test
    public void savedSessionLogsInThroughThePassportAndARefusedOneOpensTheLoginScreen() throws Exception {
        // Saves an email-type account for a passport user added to the stub, so login(null) takes
        // the saved-session path. It must return that user's uid and session key.
        FPUser saved = new FPUser();
        saved.loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;
        Users.User passportUser = AccountStub.addPassportUser();
        String session = passportUser.sessionKey;
        saved.fpUid = Long.parseLong(passportUser.channelUid);
        saved.sessionKey = session;
        AccountManager.saveCurrentAccount(saved);

        login(null);
        JSONObject result = lastResult("platform login");
        assertEquals("login success", result.getString("msg"));
        assertEquals(String.valueOf(saved.fpUid), result.getJSONObject("data").getString("channel_uid"));
        assertEquals(session, FPX.callString("platform", "getFpUserSessionKey", null));

        FPX.call("platform", "logout", null);
        // A key the stub never issued. The refused session sends no callback and opens the login
        // screen instead.
        saved.sessionKey = "fp|" + saved.fpUid + "|not-issued";
        AccountManager.saveCurrentAccount(saved);
        results.clear();
        login(null);
        assertTrue(results.toString(), results.isEmpty());
        assertNotNull(find(FPLoginBaseView.class));
    }

    @Test
    public void logoutAnswersAndTheTipsViewSwitchButtonLogsOut() throws Exception {
        login("guest");
        PlatformTipsView tips = find(PlatformTipsView.class);
        results.clear();
        // click walks the tips view's tree and taps the TextView whose text is exactly "Switch".
        click(tips, "Switch");
        assertEquals(1, lastResult("platform logout").getInt("code"));
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void guestLoginWithTheServerDownOpensTheGuestErrorView() throws Exception {
        // With the server set down, a guest login shows the error view and the game gets no
        // answer.
        System.setProperty("stub.account.down", "true");
        login("guest");
        assertNotNull(find(GuestLoginErrorView.class));
        assertTrue(results.toString(), results.isEmpty());
    }

    @Test
    public void switchAccountIsTakenAgainAfterTheConfigCouldNotBeFetched() throws Exception {
        // a game process whose account config never came: not initialised, nothing cached
        Field internal = ObteRexID.class.getDeclaredField("accountInternal");
        // Reflection on ObteRexID.accountInternal and ObteRexIDInternal.isInit is how the state is
        // set, so these field names must follow the classes.
        internal.setAccessible(true);
        Field isInit = ObteRexIDInternal.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.setBoolean(internal.get(ObteRexID.getInstance()), false);
        ConfigManager.getInstance().saveConfig("");
        System.setProperty("stub.account.down", "true");
        // While the config cannot be fetched, the switch request opens no screen. The second call
        // checks that the failed attempt did not leave the request blocked.
        ObteRexID.getInstance().switchAccountByNameAuthentication(null);
        settle();
        assertNull(find(FPLoginBaseView.class));

        System.clearProperty("stub.account.down");
        ObteRexID.getInstance().switchAccountByNameAuthentication(null);
        settle();
        assertNotNull(find(FPLoginBaseView.class));
    }

    @Test
    public void blockedGuestSeesTheBlockPageAndAStoppedServiceAnswersItsCode() throws Exception {
        // guest_code makes the stub answer a guest login with that code. 110018 shows the block
        // page and reaches the game as 10107. 130001 is passed on unchanged, with no block page.
        System.setProperty("stub.account.guest_code", "110018");
        login("guest");
        assertNotNull(find(AccountBlockView.class));
        assertEquals(10107, lastResult("platform login").getInt("code"));

        System.setProperty("stub.account.guest_code", "130001");
        login("guest");
        assertEquals(130001, lastResult("platform login").getInt("code"));
        assertNull(find(AccountBlockView.class));
    }

    @Test
    public void openStoreStartsTheStoreForTheAppsPackage() throws Exception {
        assertTrue(FPX.callBool("platform", "openStoreEnable", null));
        FPX.call("platform", "openStore", null);
        settle();
        // The intent is read from Robolectric's record of started activities. Its data must be a
        // market URI for this package, and it must target the Play Store app.
        Intent store = shadowOf(game.get()).getNextStartedActivity();
        assertEquals("market://details?id=" + game.get().getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    private void login(String socialType) throws InterruptedException {
        // the account module takes one login a second
        Thread.sleep(1100);
        // A null socialType sends null params, not an empty map, so the plugin chooses the login
        // way itself.
        Map<String, Object> params = socialType == null ? null : Collections.singletonMap("social_type", socialType);
        FPX.call("platform", "login", params);
        settle();
    }

    private void click(View view, String text) throws InterruptedException {
        // contentEquals compares against any CharSequence, so styled text still matches. Every
        // match in the tree is clicked, each followed by settle.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            settle();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
