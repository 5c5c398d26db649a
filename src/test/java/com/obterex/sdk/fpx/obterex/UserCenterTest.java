/*
 * Drives the user center through FPX calls and ExampleDevice actions after a guest or
 * saved-session login. It checks results, the screens, and the stub's user records. The flows are:
 * binding an email from FPX and from the center, the switch prompt when the email already has an
 * account, the privacy and delete pages, switch account and start new game, reset login, the code
 * check of a bound guest account, and the check before changing an email. device pairs its string
 * arguments into JSON for ExampleDevice, and type fetches the code the stub issued.
 */
package com.obterex.sdk.fpx.obterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.sdk.base.utils.DeviceUtils;
import com.obterex.lproject.ExampleApp;
import com.obterex.lproject.ExampleDevice;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.view.user_center.AccountManagerView;
import com.obterex.sdk.account.view.user_center.AccountPrivacyView;
import com.obterex.sdk.account.view.user_center.BindEmailView;
import com.obterex.sdk.account.view.user_center.FPAuthenticateUserView;
import com.obterex.sdk.account.view.user_center.UserCenterView;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.AccountStub;
import stubs.UserCenterStub;
import stubs.Users;

/**
 * The user center of the account plugin through FPX, driven as the player taps and types (the
 * example's device actions), against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class UserCenterTest extends AccountGame {

    @Test
    public void aGuestBindsAnEmailThroughFpxAndTheResultReachesTheGame() throws Exception {
        login("guest");
        // bind with social_type email goes straight to the binding screen from the game; bindEmail
        // fills it in.
        FPX.call("platform", "bind", Collections.singletonMap("social_type", "email"));
        settle();
        bindEmail("kim@example.org");

        assertEquals("bind success", lastResult("platform bind").getString("msg"));
        // 102 is the binding key under which an email is stored here. The lookup finds the
        // passport user holding the address, the device's record must now point to that user, and
        // the plugin must report that user's session key.
        Users.User user = Users.byBinding(102, "kim@example.org");
        assertEquals(user, Users.byDevice(DeviceUtils.getPlayerUUID()).passport);
        assertEquals(user.sessionKey, FPX.callString("platform", "getFpUserSessionKey", null));
        openUserCenter();
        device("click", "text", "Account management");
        assertTrue(texts(find(AccountManagerView.class)).contains("kim@example.org"));
    }

    @Test
    public void bindingAnEmailThatHasAnAccountAsksToSwitchToIt() throws Exception {
        // isNew false marks the owner as an existing account, so binding its email to the guest
        // leads to the switch prompt.
        Users.User owner = passportUserWithEmail("joe@example.org");
        owner.isNew = false;
        login("guest");
        openUserCenter();
        device("click", "text", "Bind an account");
        device("click", "text", "E-mail");
        bindEmail("joe@example.org");
        assertNotNull(find(SecConfirmationView.class));

        // Confirming logs the guest out with code 1 and leaves the owner's uid as the current
        // user, and the user center is closed.
        device("click", "text", "Confirm");
        assertEquals(1, lastResult("platform logout").getInt("code"));
        assertEquals(Long.parseLong(owner.channelUid), AccountManager.getInstance().getFpUser().fpUid);
        assertNull(find(UserCenterView.class));
    }

    @Test
    public void privacyPageOpensBothDocumentsAndTheDeleteRowFiresTheCallback() throws Exception {
        login("guest");
        openUserCenter();
        device("click", "text", "Delete account");
        ShowHtmlView deletePage = find(ShowHtmlView.class);
        assertNotNull(deletePage);
        // The delete page is closed directly so that the Privacy row can be tapped next.
        deletePage.closeCurrentView();

        device("click", "text", "Privacy");
        assertNotNull(find(AccountPrivacyView.class));
        device("click", "text", "Privacy Policy");
        // Both documents open in another activity, whose data must be the server's privacy and
        // terms URLs.
        assertEquals(server.url() + "/privacy.html", shadowOf(game.get()).getNextStartedActivity().getDataString());
        device("click", "text", "Terms of Service");
        assertEquals(server.url() + "/terms.html", shadowOf(game.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void switchAccountLogsOutAndTheUserCenterThenStaysShut() throws Exception {
        login("guest");
        openUserCenter();
        device("click", "text", "Switch account");
        device("click", "text", "Confirm");
        assertEquals(1, lastResult("platform logout").getInt("code"));
        assertNull(find(UserCenterView.class));

        // With nobody logged in after the switch, opening the center shows nothing.
        openUserCenter();
        assertNull(find(UserCenterView.class));
    }

    @Test
    public void startNewGameGivesANewGuestAccountThatTheNextLoginTakes() throws Exception {
        login("guest");
        String first = lastResult("platform login").getJSONObject("data").getString("account_id");
        openUserCenter();
        device("click", "text", "Start a new game");
        device("click", "text", "Confirm");
        assertEquals(1, lastResult("platform logout").getInt("code"));
        assertNull(find(UserCenterView.class));

        // The next automatic login takes the new guest account, not the first. The FPX
        // startNewGame call then gives yet another account_id.
        login(null);
        String second = lastResult("platform login").getJSONObject("data").getString("account_id");
        assertNotEquals(first, second);

        FPX.call("platform", "startNewGame", null);
        settle();
        JSONObject started = lastResult("platform startNewGame");
        assertEquals("start new game success", started.getString("msg"));
        assertNotEquals(second, started.getJSONObject("data").getString("account_id"));
    }

    @Test
    public void resetLoginByCodeGivesANewSessionAndEndsTheOldOne() throws Exception {
        Users.User user = passportUserWithEmail("rae@example.org");
        String old = user.sessionKey;
        // Logs in by session so that the account has an email to receive the reset code.
        loginWithSession(user);
        openUserCenter();
        device("click", "text", "Reset login");
        device("click", "text", "Confirm");
        assertNotNull(find(BindEmailView.class));
        device("click", "text", "Get code");
        type("rae@example.org");
        device("click", "text", "Reset login");
        // The extra 600 ms and a further settle give the reset's reply time to land before the key
        // is read.
        Thread.sleep(600);
        settle();

        String now = FPX.callString("platform", "getFpUserSessionKey", null);
        assertNotEquals(old, now);
        // The stub replaced the user's sessionKey on reset, and the plugin must now hold that new
        // key.
        assertEquals(user.sessionKey, now);
        assertNull(find(BindEmailView.class));
    }

    @Test
    public void aBoundGuestAccountIsCheckedByACodeToItsEmail() throws Exception {
        login("guest");
        Users.User user = passportUserWithEmail("ida@example.org");
        // Points the device's record at a passport user with an email. The next guest login on
        // this device then gets that bound account, and the center first asks for a code check.
        Users.byDevice(DeviceUtils.getPlayerUUID()).passport = user;
        FPX.call("platform", "logout", null);
        login("guest");
        openUserCenter();
        assertNotNull(find(FPAuthenticateUserView.class));
        device("click", "text", "Confirm");
        device("click", "text", "Get code");
        // A wrong code gives the toast and keeps the view. The code issued to the email then
        // passes, and the plugin switches to the bound user.
        device("type", "field", "Verification code", "text", "000000");
        device("click", "text", "Confirm");
        assertEquals("wrong verification code", toast());
        type("ida@example.org");
        device("click", "text", "Confirm");

        assertNull(find(BindEmailView.class));
        assertEquals(Long.parseLong(user.channelUid), AccountManager.getInstance().getFpUser().fpUid);
        device("click", "text", "Account management");
        assertNotNull(find(AccountManagerView.class));
    }

    @Test
    public void changingTheEmailFirstChecksACodeToTheBoundOne() throws Exception {
        Users.User user = passportUserWithEmail("lea@example.org");
        loginWithSession(user);
        openUserCenter();
        device("click", "text", "Account management");
        device("click", "text", "lea@example.org");
        // Changing the email first asks for a code to the current address. Only after Next is a
        // new address entered.
        assertTrue(texts(find(BindEmailView.class)).contains("First verify the e-mail address bound now."));
        device("click", "text", "Get code");
        device("type", "field", "Verification code", "text", "000000");
        device("click", "text", "Next");
        assertEquals("wrong verification code", toast());
        type("lea@example.org");
        device("click", "text", "Next");
        assertTrue(texts(find(BindEmailView.class)).contains("Enter the new e-mail address."));
    }

    /**
     * Types the address, asks for a code, accepts the agreement prompt, then types the code issued
     * to that address and taps Bind. type must come after the send so that a code exists.
     */
    private void bindEmail(String email) throws Exception {
        device("type", "field", "E-mail", "text", email);
        device("click", "text", "Get code");
        device("click", "text", "Agree");
        type(email);
        device("click", "text", "Bind");
    }

    private static Users.User passportUserWithEmail(String email) {
        Users.User user = AccountStub.addPassportUser();
        user.bindings.put(102, email);
        return user;
    }

    /**
     * Saves an email-type FPUser with the passport user's uid and session key. It then logs in
     * with no social type so the saved session is used, and asserts that the login succeeded.
     */
    private void loginWithSession(Users.User user) throws Exception {
        FPUser saved = new FPUser();
        saved.loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;
        saved.fpUid = Long.parseLong(user.channelUid);
        saved.sessionKey = user.sessionKey;
        AccountManager.saveCurrentAccount(saved);
        login(null);
        assertEquals("login success", lastResult("platform login").getString("msg"));
    }

    private void login(String socialType) throws InterruptedException {
        // the account module takes one login a second
        Thread.sleep(1100);
        FPX.call("platform", "login", socialType == null ? null : Collections.singletonMap("social_type", socialType));
        settle();
    }

    private void openUserCenter() throws InterruptedException {
        FPX.call("platform", "openUserCenter", null);
        settle();
    }

    private void type(String codeSentTo) throws Exception {
        // UserCenterStub.codeFor reads the code the server sent to that recipient, so no test
        // hard-codes one.
        device("type", "field", "Verification code", "text", UserCenterStub.codeFor(server, codeSentTo));
    }

    private void device(String func, String... params) throws Exception {
        JSONObject json = new JSONObject();
        // Arguments are read as key, value pairs. The i + 1 < length bound drops an odd trailing
        // argument.
        for (int i = 0; i + 1 < params.length; i += 2) json.put(params[i], params[i + 1]);
        ExampleDevice.act(game, func, json);
        settle();
    }

    private String toast() {
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // Only the topmost child of content is checked. It returns that view's first text when it
        // is a FunToastView, otherwise null.
        View top = content.getChildAt(content.getChildCount() - 1);
        return top instanceof com.milavia.sdk.base.widget.toast.FunToastView ? texts(top).get(0) : null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Unlike LoginScreensTest.collect, this checks only the view's own visibility, not its
        // ancestors', and it skips empty texts.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
