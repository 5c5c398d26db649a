package com.obterex.sdk.fpx.obterex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleDevice;
import com.obterex.lproject.ExampleRun;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.privacy.PrivacyAgreed;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * The example game with the account plugin, its config's servers at a stand-in server of the test
 * class, started for each test as a player who agreed to the privacy version and is logged out;
 * results of FPX are kept in order.
 */
public abstract class AccountGame {

    protected static StubServer server;
    protected final List<String> results = new ArrayList<>();
    protected ActivityController<ExampleActivity> game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        ExampleDevice.server = server;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() throws Exception {
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
        JSONObject servers = ExampleRun.servers(server.url());
        PrivacyAgreed.before();
        game = Robolectric.buildActivity(ExampleActivity.class, new Intent(FunSdk.getAppContext(), ExampleActivity.class)
                .putExtra("fpx_init", new JSONObject().put("servers", servers).toString())).setup();
        // a second FPX.init in this JVM only replays the first one's answer
        ConfigTools.INSTANCE.gameConfigJsonUpdate(new JSONObject().put("servers", servers));
        settle();
        AccountManager.getInstance().logout();
        results.clear();
    }

    /**
     * The result of the last callback whose module and func are prefix.
     */
    protected JSONObject lastResult(String prefix) throws Exception {
        for (int i = results.size() - 1; i >= 0; i--) {
            if (results.get(i).startsWith(prefix + " ")) {
                return new JSONObject(results.get(i).substring(prefix.length() + 1));
            }
        }
        throw new AssertionError("no " + prefix + " in " + results);
    }

    /**
     * The topmost view of that type over the game, or null.
     */
    protected <T extends View> T find(Class<T> type) {
        ViewGroup content = game.get().findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }

    /**
     * Lets what the main thread has to do run, and the answers of the servers arrive.
     */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
