/*
 * Checks that a guest login requested before FPX.init is dropped, not queued, and that the same
 * request succeeds once init has run. The test inits FPX itself with the stub server's URLs and a
 * listener that records each callback as "module func result". It then asserts on that list.
 */
package com.obterex.sdk.fpx.obterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.lproject.ExampleRun;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.privacy.PrivacyAgreed;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StubServer;

/**
 * A login before the game called FPX.init is refused: no account is made, nothing answers; after
 * init the same call logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class LoginBeforeInitTest {

    @Test
    public void loginBeforeInitDoesNothingAndWorksAfterIt() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            List<String> results = new ArrayList<>();
            // a Unity game's activity leaves FPX.init to the game
            PrivacyAgreed.before();
            Robolectric.buildActivity(ExampleActivity.class, new Intent(FunSdk.getAppContext(), ExampleActivity.class)
                    .putExtra("unity", true)).setup();

            // No listener is registered yet and FPX has not been initialised, so any answer to
            // this call could only show up later in results.
            FPX.call("platform", "login", Collections.singletonMap("social_type", "guest"));
            settle();

            FPX.init(new JSONObject().put("servers", ExampleRun.servers(server.url())),
                    (module, func, result) -> results.add(module + " " + func + " " + result));
            settle();
            // A single entry, the init answer, shows the early login left nothing behind; had it
            // been queued until init, its answer would be here too.
            assertEquals(1, results.size());
            assertTrue(results.get(0), results.get(0).startsWith("platform init {\"code\":1"));

            // The earlier login call also counts against the module's limit, so a full second must
            // pass before this one.
            Thread.sleep(1100);
            FPX.call("platform", "login", Collections.singletonMap("social_type", "guest"));
            settle();
            assertEquals(2, results.size());
            JSONObject login = new JSONObject(results.get(1).substring("platform login ".length()));
            assertEquals(1, login.getInt("code"));
            // is_new true shows that the first call created no account on the server.
            assertTrue(login.getJSONObject("data").getBoolean("is_new"));
        } finally {
            // Stopped in finally so that a failing assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }

    /**
     * Same loop as AccountGame.settle: 40 rounds of draining the main looper and sleeping 20 ms.
     * That gives about 800 ms of real time in which server replies can post back to the main
     * thread.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
