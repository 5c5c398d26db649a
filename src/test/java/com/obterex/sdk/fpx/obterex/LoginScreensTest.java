/*
 * Drives the account plugin's login screens with ExampleDevice taps and typing. It checks the text
 * on screen, the callbacks in results, and the codes the stub server recorded. Each test starts
 * from AccountGame's logged-out game and opens the screens with openLogin, then walks one flow:
 * email code, re-login and removal from the history screen, validation messages, phone with a
 * picked country code, the captcha retry, the minors' steps, or closing. The helpers wait out the
 * throttles with real sleeps, and settle is overridden to also advance the main looper's clock.
 */
package com.obterex.sdk.fpx.obterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterex.lproject.ExampleApp;
import com.obterex.lproject.ExampleDevice;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.login.HistoryLoginView;
import com.obterex.sdk.account.view.login.PhoneLoginView;
import com.obterex.sdk.account.view.widget.FPCheckBox;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The login screens the account plugin opens on FPX.call("platform","login") with no saved
 * session, driven as a player does (the example's device types and clicks), against the
 * passport stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class LoginScreensTest extends AccountGame {

    /**
     * One full cycle. The first email login records channel_uid, a re-login from the history
     * screen must return that same uid, and removing the only saved account must fall back to the
     * email screen.
     */
    @Test
    public void emailCodeLogsInThenTheHistoryScreenLogsInBySessionAndDeletesTheAccount() throws Exception {
        openLogin();
        assertNotNull(find(EmailLoginView.class));
        emailLogin("ann@example.com");
        JSONObject first = lastResult("platform login");
        assertEquals("login success", first.getString("msg"));
        String uid = first.getJSONObject("data").getString("channel_uid");

        FPX.call("platform", "logout", null);
        openLogin();
        assertTrue(screen().contains("ann@example.com"));
        device("click", "{\"text\":\"Enter game\"}");
        assertEquals(uid, lastResult("platform login").getJSONObject("data").getString("channel_uid"));
        // The stub keeps the code it sent to each address, and a six-character code shows that the
        // earlier send went through.
        assertTrue(server.login.lastCode("ann@example.com").length() == 6);

        FPX.call("platform", "logout", null);
        openLogin();
        device("click", "{\"image\":3}"); // the remove mark of the only saved account
        device("click", "{\"text\":\"Remove from the list\"}");
        assertNull(find(HistoryLoginView.class));
        assertNotNull(find(EmailLoginView.class));
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndAnEmptyAddressTheScreensOwn() throws Exception {
        openLogin();
        // Both address messages come from the screen before any request: first for an empty field,
        // then for an address without an @.
        device("click", "{\"text\":\"Send code\"}");
        assertTrue(screen().contains("Please enter your e-mail address."));
        device("type", "{\"field\":\"mail\",\"text\":\"ann.example.com\"}");
        device("click", "{\"text\":\"Send code\"}");
        assertTrue(screen().contains("This e-mail address is not valid."));

        device("type", "{\"field\":\"mail\",\"text\":\"bob@example.com\"}");
        // Unticked so that the send is refused with the agreement prompt rather than going to the
        // server.
        tick(false);
        sendCode();
        assertTrue(screen().contains("Please read and agree to the Terms of Service and the Privacy Policy first."));
        device("click", "{\"text\":\"Agree\"}");
        // A code other than the one issued is refused by the server. The screen stays open, and
        // results stays empty because no login callback is sent.
        device("type", "{\"field\":\"code\",\"text\":\"000000\"}");
        device("click", "{\"text\":\"Enter game\"}");
        assertTrue(screen().contains("The verification code is wrong or has expired."));
        assertNotNull(find(EmailLoginView.class));
        assertTrue(results.toString(), results.isEmpty());
    }

    @Test
    public void phoneLoginWithAPickedCountryCode() throws Exception {
        openLogin();
        Thread.sleep(3000); // the login-type bar takes one tap in three seconds
        device("click", "{\"image\":2}");
        assertNotNull(find(PhoneLoginView.class));
        // Tapping the +1 prefix opens the country list, and picking Japan makes the recipient +81
        // 9012345678. That full form is what code_for and the welcome text use.
        device("click", "{\"text\":\"+1\"}");
        device("click", "{\"text\":\"Japan\"}");
        device("type", "{\"field\":\"phone\",\"text\":\"9012345678\"}");
        tick(true);
        sendCode();
        device("type", "{\"field\":\"code\",\"code_for\":\"+81 9012345678\"}");
        device("click", "{\"text\":\"Enter game\"}");
        assertEquals(1, lastResult("platform login").getInt("code"));
        assertTrue(screen().contains("Welcome, +81 9012345678"));
    }

    @Test
    public void captchaAfter110011IsPassedAndTheCodeIsSentAgain() throws Exception {
        openLogin();
        device("type", "{\"field\":\"mail\",\"text\":\"bot.captcha@example.com\"}");
        tick(true);
        sendCode();
        // Right after the send, the stub holds an empty code for this address. Only after the
        // verify tap does a six-character code appear, along with the sent message.
        assertEquals("", server.login.lastCode("bot.captcha@example.com"));
        device("click", "{\"text\":\"Tap to verify that you are not a robot\"}");
        assertEquals(6, server.login.lastCode("bot.captcha@example.com").length());
        assertTrue(screen().contains("The code has been sent."));
    }

    @Test
    public void minorsConfirmOrParentEmailThenTheLoginGoesThrough() throws Exception {
        openLogin();
        emailLogin("kid.minor@example.com");
        assertTrue(results.toString(), results.isEmpty());
        device("click", "{\"text\":\"I am an adult\"}");
        assertEquals(1, lastResult("platform login").getInt("code"));

        FPX.call("platform", "logout", null);
        openLogin();
        // After the first login the history screen is shown, so the test leaves it for the email
        // screen before using the second address.
        device("click", "{\"text\":\"Other ways to log in\"}");
        // Cleared so that the empty checks below see only this second login's callbacks.
        results.clear();
        emailLogin("tom.minor@example.com");
        device("click", "{\"text\":\"I am under age\"}");
        // "mum" has no @, so the screen refuses Get code. A full address then gets the sent
        // message, and the login completes only on Confirm.
        device("type", "{\"field\":\"parent\",\"text\":\"mum\"}");
        device("click", "{\"text\":\"Get code\"}");
        assertTrue(screen().contains("This e-mail address is not valid."));
        device("type", "{\"field\":\"parent\",\"text\":\"mum@example.com\"}");
        device("click", "{\"text\":\"Get code\"}");
        assertTrue(screen().contains("We sent a message to mum@example.com. Once your parent has confirmed, tap Confirm."));
        assertTrue(results.toString(), results.isEmpty());
        device("click", "{\"text\":\"Confirm\"}");
        assertEquals(1, lastResult("platform login").getInt("code"));
    }

    @Test
    public void closingTheLoginScreenCancelsAndTheBackKeyIsTakenWhileItIsOpen() throws Exception {
        openLogin();
        // onKeyDown returns true, so the back key is consumed while the login screen is open.
        assertTrue(game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNotNull(find(EmailLoginView.class)); // a login screen is not cancelable
        // Image 0 closes the screen: the game gets a login answer with code 10100 and the email
        // screen is gone.
        device("click", "{\"image\":0}");
        assertEquals(10100, lastResult("platform login").getInt("code"));
        assertNull(find(EmailLoginView.class));
    }

    /**
     * With null params the plugin picks the login way itself; with no saved session, that shows
     * the screens.
     */
    private void openLogin() throws Exception {
        // the account module takes one login a second
        Thread.sleep(1100);
        FPX.call("platform", "login", null);
        settle();
    }

    /**
     * Assumes the email screen is showing. It sends the code with the box ticked, types the code
     * recorded for this address, and taps Enter game after a 600 ms pause.
     */
    private void emailLogin(String email) throws Exception {
        device("type", "{\"field\":\"mail\",\"text\":\"" + email + "\"}");
        tick(true);
        sendCode();
        device("type", "{\"field\":\"code\",\"code_for\":\"" + email + "\"}");
        Thread.sleep(600);
        device("click", "{\"text\":\"Enter game\"}");
    }

    /**
     * Ticks or unticks the privacy block's agree box (the screen remembers the last choice).
     */
    private void tick(boolean agree) throws Exception {
        // Uses the recursive find because the box sits deep inside the screen, while the inherited
        // find checks only direct children of content. If no box is found, this throws
        // NullPointerException.
        FPCheckBox box = find(game.get().findViewById(android.R.id.content), FPCheckBox.class);
        if (box.getChecked() != agree) {
            // The click goes to the box's first child. Toggling only when the state differs lets
            // repeated calls with the same value leave the box as it is.
            box.getChildAt(0).performClick();
            settle();
        }
    }

    /**
     * After a player's pause: the screens take one tap of their buttons in three seconds.
     */
    private void sendCode() throws Exception {
        Thread.sleep(3000);
        device("click", "{\"text\":\"Send code\"}");
    }

    /**
     * Every device action is followed by settle, so its effects and any server reply are in place
     * before the next step.
     */
    private void device(String func, String params) throws Exception {
        ExampleDevice.act(game, func, new JSONObject(params));
        settle();
    }

    /**
     * Depth-first in pre-order: it returns the view itself if it matches, otherwise the first
     * match among the children in order, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The texts on screen over the game.
     */
    private String screen() {
        StringBuilder texts = new StringBuilder();
        collect(game.get().findViewById(android.R.id.content), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not shown is skipped along with all its children. Text in hidden screens
        // or blocks therefore cannot satisfy the contains checks.
        if (!view.isShown()) return;
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Unlike the base settle, this advances the paused main looper's clock by 20 ms per round, 800
     * ms over 40 rounds. Runnables posted with a delay therefore also run, not just those already
     * due.
     */
    @Override
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
