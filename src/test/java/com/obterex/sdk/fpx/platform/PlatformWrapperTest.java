/*
 * Calls the platform module's jobs through FPX and checks the answers the game hears, the events
 * posted, and PlatformApi's checks against the local server. Each test runs on the game that
 * PlatformGame started, with LoginPlugin receiving login, logout, exit and value calls. Network
 * answers come on another thread, so those tests loop settle() up to 100 times until an answer
 * lands.
 */
package com.obterex.sdk.fpx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.http.FunResult;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.utils.ResourcesUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.info.account.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.Users;

/**
 * The platform module's jobs and the branches they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PlatformWrapperTest extends PlatformGame {

    @Test
    public void loginAnswersAndPostsPlatformLogin() {
        List<String> events = new ArrayList<>();
        // Records each posted event's tag, to show which login answers post platform_login.
        FPXEventHandler.register(event -> events.add(event.tag()));

        FPX.call("platform", "login", Collections.singletonMap("social_type", "guest"));

        assertTrue(results.contains("platform login {\"code\":1,\"msg\":\"login success\",\"data\":{}}"));
        assertEquals("[platform_login]", events.toString());
        events.clear();
        // A failed login callback posts no event; only the code 1 answer above posted one.
        PlatformCallback.getInstance().loginCallback(10107, "guest login fail", null);
        assertTrue(events.isEmpty());
    }

    @Test
    public void exitConfirmAnswersBeforeTheAppEnds() {
        FPX.call("platform", "exit", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View ok = dialog.findViewById(ResourcesUtils.getId(dialog.getContext(), "fpx_btn_ok"));

        List<String> atExit = new ArrayList<>();
        // Exit ends the process through System.exit. This manager throws in checkExit to stop it,
        // and copies results at that moment. checkPermission is left empty so that the old manager
        // can be set back.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                atExit.addAll(results);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The click confirms exit; finally restores the earlier manager even if the click
            // throws.
            ok.performClick();
        } finally {
            System.setSecurityManager(before);
        }

        // The last entry heard before exit was the exit answer, so the game had the answer before
        // the process would end.
        assertEquals("[platform exit {\"code\":1,\"msg\":\"ok\",\"data\":\"\"}]", atExit.subList(atExit.size() - 1, atExit.size()).toString());
        // The game also started the home screen and closed the dialog.
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void valueFunctionsAnswerOnTheCallersThreadAndOthersReachThePluginByName() {
        // Value calls return the plugin's answer directly. hasUserCenter, which LoginPlugin does
        // not override, gives false, and an unknown name gives an empty string.
        assertEquals("{\"account_id\":\"a1\"}", FPX.callString("platform", "getAccountInfo", null));
        assertTrue(FPX.callBool("platform", "openStoreEnable", null));
        assertFalse(FPX.callBool("platform", "hasUserCenter", null));
        assertEquals("[\"guest\"]", FPX.callString("platform", "getSocialList", null));
        assertEquals("", FPX.callString("platform", "noSuchFunction", null));
    }

    @Test
    public void logoutFromAnotherModuleLogsOutAndAnswers() {
        calls.clear();
        // innerCommunication is the path another module takes; it reaches the plugin's logout, and
        // the logout answer reaches the game.
        BaseWrapperManager.getInstance().innerCommunication("platform", "logout", Collections.singletonMap("code", 1));

        assertEquals("[logout]", calls.toString());
        assertTrue(results.contains("platform logout {\"code\":1,\"msg\":\"logout success\",\"data\":\"\"}"));
    }

    @Test
    public void loginVerifyAcceptsOnlyTheSessionIssuedToThatUser() throws Exception {
        // Two users on the server, so that one user's session key can be paired with the other
        // user's id.
        Users.User user = Users.create("device-1");
        Users.User other = Users.create("device-2");

        FunResult<FPXUserData> ok = verify(user.channelUid, user.sessionKey);
        assertEquals(1, ok.code);
        assertEquals(user.accountId, ok.data.accountId);
        assertEquals(user.sessionKey, ok.data.sessionKey);
        assertTrue(ok.data.isNew);

        // Another user's session key gives 110002; once the server is stopped, the same call fails
        // with 101000.
        assertEquals(110002, verify(user.channelUid, other.sessionKey).code);
        server.stop();
        assertEquals(101000, verify(user.channelUid, user.sessionKey).code);
    }

    @Test
    public void checkGuestLoginTellsTheRiskListenerTheVerdict() throws Exception {
        Users.User user = Users.create("device-3");
        FPXUserData guest = new FPXUserData();
        guest.accountId = user.accountId;
        guest.ticket = "not-the-ticket";
        List<String> heard = new ArrayList<>();
        List<FunResult<FPXUserData>> answers = new ArrayList<>();

        // The first check uses a wrong ticket, so the risk listener hears 110002 and the answer
        // has no data; the second check uses the real ticket and hears 1.
        PlatformApi.checkGuestLogin(1, "uuid", guest, answers::add, (code, msg) -> heard.add(code + " " + msg));
        for (int i = 0; i < 100 && answers.isEmpty(); i++) settle();
        guest.ticket = user.ticket;
        PlatformApi.checkGuestLogin(1, "uuid", guest, answers::add, (code, msg) -> heard.add(code + " " + msg));
        for (int i = 0; i < 100 && answers.size() < 2; i++) settle();

        assertEquals("[110002 session invalid, 1 ok]", heard.toString());
        assertEquals(user.accountId, answers.get(1).data.accountId);
        assertNull(answers.get(0).data);
    }

    /**
     * Sends the channel uid as userId and the session key as token, then waits up to 100 settle()
     * rounds for the single answer.
     */
    private FunResult<FPXUserData> verify(String userId, String token) throws Exception {
        AccountInfo info = new AccountInfo();
        info.userId = userId;
        info.token = token;
        List<FunResult<FPXUserData>> answer = new ArrayList<>();
        PlatformApi.loginVerify(info, answer::add);
        for (int i = 0; i < 100 && answer.isEmpty(); i++) settle();
        return answer.get(0);
    }
}
