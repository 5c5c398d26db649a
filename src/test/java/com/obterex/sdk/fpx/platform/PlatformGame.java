/*
 * Base for the platform tests. Before each test it starts a local server and registers LoginPlugin
 * as the only login-only plugin. It records every module callback the game reports into results.
 * It then starts the example game from a link, with an FPX.init config that points all servers at
 * that server. LoginPlugin writes what reaches it into calls and answers each job through
 * PlatformCallback, so a test can check both what the plugin saw and what the game heard. The
 * plugin is registered before the activity is built, and settle() then waits for the init answer.
 */
package com.obterex.sdk.fpx.platform;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.fpx.platform.view.PlatformViewHelper;
import com.obterex.sdk.privacy.PrivacyAgreed;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/**
 * The platform module as the example game loads it, with a login plugin of the test's own (the
 * account plugin is another module's) set into its sdk_list before the game calls FPX.init.
 */
public abstract class PlatformGame {

    /**
     * Static because the SDK creates the plugin from its class name, so the plugin cannot reach a
     * test instance; cleared at the start of each test.
     */
    static final List<String> calls = new ArrayList<>();
    /**
     * Each entry is "module func result", as the game's listener joins them.
     */
    final List<String> results = new ArrayList<>();
    StubServer server;
    ActivityController<ExampleActivity> controller;

    /**
     * A login plugin that records what reaches it and answers as a login plugin does.
     */
    public static class LoginPlugin extends PlatformTemplate {
        @Override
        public void init() {
            // super.init() runs first so that mExtrConfig holds the entry's extr object; with extr
            // {"lang":"en"} this records "init en".
            super.init();
            calls.add("init " + mExtrConfig.optString("lang"));
            PlatformCallback.getInstance().initCallback(1, "ok");
        }

        @Override
        public void onPause() {
            calls.add("onPause");
        }

        @Override
        public void login(Map<String, Object> params) {
            PlatformCallback.getInstance().loginCallback(1, "login success", new JSONObject());
        }

        @Override
        public void logout() {
            calls.add("logout");
            PlatformCallback.getInstance().logoutCallback(1, "logout success");
        }

        @Override
        public void exit() {
            // Shows the exit view, and answers exit only when the player confirms it, which the
            // exit test does by tapping.
            PlatformViewHelper.getInstance().showExitView(FunSdk.getActivity(), v -> PlatformCallback.getInstance().exitCallback(1, "ok"));
        }

        @Override
        public String getAccountInfo(Map<String, Object> params) {
            return "{\"account_id\":\"a1\"}";
        }

        @Override
        public boolean openStoreEnable(Map<String, Object> params) {
            return true;
        }

        public String getSocialList(Map<String, Object> params) {
            return "[\"guest\"]";
        }

        @Override
        public String getPlatformName() {
            return "test-login";
        }

        @Override
        public String getPlatformVersion() {
            return "1";
        }
    }

    @Before
    public void startGame() throws Exception {
        calls.clear();
        // Port 0 lets the server pick a free port; server.url() carries that port into the config
        // below.
        server = StubServer.start(0);
        PlatformDistribution.getInstance().init(FunSdk.getAppContext(), new JSONArray().put(new JSONObject()
                .put("plugin_class_name", LoginPlugin.class.getName())
                .put("sdk_type", "ChannelUseTypeOnlyLogin")
                .put("extr", new JSONObject().put("lang", "en"))));
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
        JSONObject servers = new JSONObject()
                .put("sdk_config_server", new JSONObject().put("domain", server.url()))
                .put("account", new JSONObject().put("domain", server.url()))
                .put("privacy", new JSONObject().put("domain", server.url()));
        PrivacyAgreed.before();
        // launched by a link
        controller = Robolectric.buildActivity(ExampleActivity.class, new Intent(FunSdk.getAppContext(), ExampleActivity.class)
                .setData(Uri.parse("lproject://open?gift=1"))
                .putExtra("fpx_init", new JSONObject().put("servers", servers).toString())).setup();
        // Gives the init answer and the launch link answer time to arrive in results.
        settle();
        // a second FPX.init in this JVM only replays the first one's answer
        ConfigTools.INSTANCE.gameConfigJsonUpdate(new JSONObject().put("servers", servers));
    }

    @After
    public void stop() {
        // Stops the server started in startGame(); the login verify test also stops it earlier, to
        // see a failing call.
        server.stop();
    }

    static void settle() throws InterruptedException {
        // 25 rounds of idling the main looper with 20 ms sleeps, about 500 ms in all, let
        // background work post its answers back to the main thread.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
