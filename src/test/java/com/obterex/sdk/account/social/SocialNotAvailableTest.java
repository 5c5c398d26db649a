/*
 * Starts the example game with the system property play_services set to "missing". It then checks
 * that getSocialList leaves out google but still offers facebook, and that a google login answers
 * with code -12345. Answers reach the list through ExampleActivity.listener as "module func
 * result" strings. The test reads the last one and parses its JSON after the prefix.
 */
package com.obterex.sdk.account.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.junit.AfterClass;
import org.junit.BeforeClass;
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
 * A platform whose helper can't register (Google without Play services): not offered, and its
 * login answers "not supported".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class SocialNotAvailableTest {

    /**
     * One server shared by the class: started before and stopped after all tests.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before the server and the game start, so the whole run sees Play services as
        // missing.
        System.setProperty("play_services", "missing");
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so later test classes run with Play services present.
        System.clearProperty("play_services");
    }

    @Test
    public void googleWithoutPlayServicesIsNotOfferedAndItsLoginAnswersNotSupported() throws Exception {
        List<String> results = new ArrayList<>();
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
        // Privacy is marked agreed before the activity is built, so FPX init isn't held back by
        // it.
        PrivacyAgreed.before();
        // FPX init reads its servers from the fpx_init extra, here all pointed at this server's
        // URL.
        Robolectric.buildActivity(ExampleActivity.class, new Intent(FunSdk.getAppContext(), ExampleActivity.class)
                .putExtra("fpx_init", new JSONObject().put("servers", ExampleRun.servers(server.url())).toString())).setup();
        settle();

        String offered = FPX.callString("platform", "getSocialList", null);
        assertFalse(offered, offered.contains("google"));
        assertTrue(offered, offered.contains("facebook"));

        FPX.call("platform", "login", Collections.singletonMap("social_type", "google"));
        settle();
        // The google login's answer is expected to be the last one recorded.
        String last = results.get(results.size() - 1);
        assertTrue(last, last.startsWith("platform login "));
        assertEquals(-12345, new JSONObject(last.substring("platform login ".length())).getInt("code"));
    }

    /**
     * Each of the 40 rounds runs queued main-looper work and then sleeps 20 ms, so background work
     * gets about 0.8 s to post its results.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
