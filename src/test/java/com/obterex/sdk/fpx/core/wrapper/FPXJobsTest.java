/*
 * Runs the example game with FPX.init pointed at a local StubServer for the config and privacy
 * servers, keeping each module callback in results. Tests cover the remote config cached in
 * FunSPref, the answer for a module that is not loaded, and alias routing. They also cover
 * conversion of call results, lifecycle and back key dispatch, and deep links. Several tests put a
 * RecordingWrapper into the shared wrapper cache, under common or recorder, to see what the
 * dispatcher passes on.
 */
package com.obterex.sdk.fpx.core.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.privacy.PrivacyAgreed;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/**
 * The example game's activity has called FPX.init (the config version is not behind).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class FPXJobsTest {

    /**
     * Each callback as "module func json", in arrival order.
     */
    private final List<String> results = new ArrayList<>();
    private StubServer server;
    private ActivityController<ExampleActivity> controller;

    @Before
    public void startGame() throws Exception {
        server = StubServer.start(0);
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
        PrivacyAgreed.before();
        JSONObject init = new JSONObject().put("servers", new JSONObject()
                .put("sdk_config_server", new JSONObject().put("domain", server.url()))
                .put("privacy", new JSONObject().put("domain", server.url())));
        controller = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(FunSdk.getAppContext(), ExampleActivity.class).putExtra("fpx_init", init.toString())).setup();
        // the platform module's answer to init is not what these tests look at
        settle();
        results.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void settle() throws InterruptedException {
        // 25 rounds of idle plus a 20 ms sleep give background work time to post back to the main
        // looper.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void initFetchesAndCachesTheRemoteConfigAndInitsEveryModule() throws Exception {
        // Polls until the config tag in FunSPref holds text, for up to 250 settles.
        for (int i = 0; i < 250 && FunSPref.getStr(FunSdk.getAppContext(), ConfigTools.INSTANCE.getConfigTag(), "").isEmpty(); i++) {
            settle();
        }
        JSONObject cached = new JSONObject(FunSPref.getStr(FunSdk.getAppContext(), ConfigTools.INSTANCE.getConfigTag(), ""));
        assertEquals(server.url(), cached.getJSONObject("servers").getJSONObject("sdk_config_server").getString("domain"));
        // client_ip is expected in the cached config's extends section, so the cache holds what
        // the server sent and not only the init's servers.
        assertEquals("127.0.0.1", cached.getJSONObject("extends").getString("client_ip"));
        assertEquals(server.url(), ConfigTools.INSTANCE.getHttpDomainUrl("sdk_config_server"));
        // Every wrapper in the cache, hard-coded or from the config file, must have a listener
        // attached.
        for (BaseCoreWrapper wrapper : BaseWrapperManager.getInstance().getWrappersCache().values()) {
            assertNotNull(wrapper.mListener);
        }
    }

    @Test
    public void callToAModuleThatIsNotLoadedAnswersNoSuchModule() throws Exception {
        // No settle runs before the checks, so the NoSuchModule answer with code -1001 is expected
        // during the call itself, and callInt falls back to 0.
        assertEquals(0, FPX.callInt("nomodule", "hello", null));

        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("nomodule hello "));
        JSONObject result = new JSONObject(results.get(0).substring("nomodule hello ".length()));
        assertEquals(-1001, result.getInt("code"));
        assertTrue(result.getString("msg").startsWith("NoSuchModule"));
    }

    @Test
    public void aliasRedirectsToTheModuleThatServesIt() {
        List<String> calls = new ArrayList<>();
        // Replaces common so the alias target can be seen.
        BaseWrapperManager.getInstance().getWrappersCache().put("common", new RecordingWrapper(calls));

        // webview/show is expected to arrive at common as showWebView, with the old module and
        // function under the fpx-old keys. The recorder returns null, read as false, and no
        // callback is sent.
        assertFalse(FPX.callBool("webview", "show", null));

        assertEquals("[call showWebView webview/show]", calls.toString());
        assertTrue(results.isEmpty());
    }

    @Test
    public void callResultsAreConvertedToTheAskedType() {
        BaseWrapperManager.getInstance().getWrappersCache().put("recorder", new RecordingWrapper(new ArrayList<>()));

        // Conversion cases: a Long 5 gives 5, the string "3.0" gives 0 and the string "TRUE" gives
        // true. The Integer 1 gives false and the Integer 7 gives "7".
        assertEquals(5, FPX.callInt("recorder", "count", Collections.singletonMap("return", 5L)));
        assertEquals(0, FPX.callInt("recorder", "count", Collections.singletonMap("return", "3.0")));
        assertTrue(FPX.callBool("recorder", "ready", Collections.singletonMap("return", "TRUE")));
        assertFalse(FPX.callBool("recorder", "ready", Collections.singletonMap("return", 1)));
        assertEquals("7", FPX.callString("recorder", "name", Collections.singletonMap("return", 7)));
    }

    @Test
    public void activityLifecycleReachesTheModules() {
        List<String> calls = new ArrayList<>();
        BaseWrapperManager.getInstance().getWrappersCache().put("recorder", new RecordingWrapper(calls));

        // The recorder is added after setup, so only these steps are seen. Restarting a stopped
        // activity runs onRestart before onStart.
        controller.pause().stop().restart().resume();

        assertEquals("[onPause, onStop, onRestart, onStart, onResume]", calls.toString());
    }

    @Test
    public void backKeyClosesTheTopCancelableView() throws Exception {
        // only the sandbox badge shows: the back key is the game's
        assertTrue(FunViewManager.contains("platform", "debugTipsView"));
        assertFalse(FPX.lifecycle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        FunViewGroup<?> bottom = new FunViewGroup<>(controller.get());
        bottom.setGroupAndViewId("test", "bottom");
        FunViewGroup<?> top = new FunViewGroup<>(controller.get());
        top.setGroupAndViewId("test", "top");
        // Only top is made cancelable; bottom is left as constructed.
        top.setCancelable(true);
        FunViewManager.showView(bottom);
        // bottom is shown first, so top is the last shown and the one the back key is expected to
        // reach.
        FunViewManager.showView(top);
        settle();

        // Sent through the activity; top is expected to close while bottom stays.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle();

        assertFalse(FunViewManager.contains("test", "top"));
        assertTrue(FunViewManager.contains("test", "bottom"));
        // a view that is not cancelable (a login screen) takes the key and stays
        assertTrue(FPX.lifecycle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle();
        assertTrue(FunViewManager.contains("test", "bottom"));
    }

    @Test
    public void deepLinkAnswersOpenURL() throws Exception {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lproject://open?gift=1")));
        settle();

        // The deep link is reported by the platform module as openURL with code 1, and the slashes
        // of the URI are escaped as \/ in the JSON text.
        assertEquals("[platform openURL {\"code\":1,\"msg\":\"\",\"data\":{\"openURL\":\"lproject:\\/\\/open?gift=1\"}}]", results.toString());
    }

    /**
     * A module that records what reaches it.
     */
    static class RecordingWrapper extends BaseCoreWrapper {
        /**
         * Shared with the test, which reads it after the calls.
         */
        private final List<String> calls;

        RecordingWrapper(List<String> calls) {
            this.calls = calls;
        }

        @Override
        public String getWrapperName() {
            return "recorder";
        }

        @Override
        public String getWrapperVersion() {
            return "1";
        }

        @Override
        public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
            // Only the five lifecycle steps are overridden, each appending its own name.
            return new WrapperLifecycleTemplate() {
                @Override
                public void onStart() {
                    calls.add("onStart");
                }

                @Override
                public void onResume() {
                    calls.add("onResume");
                }

                @Override
                public void onPause() {
                    calls.add("onPause");
                }

                @Override
                public void onStop() {
                    calls.add("onStop");
                }

                @Override
                public void onRestart() {
                    calls.add("onRestart");
                }
            };
        }

        @Override
        public Object callFunction(String func, Map<String, Object> params) {
            // Records the function and the two fpx-old params, which the alias test expects to
            // hold the module and function name the caller used.
            calls.add("call " + func + " " + params.get("fpx-old-module---") + "/" + params.get("fpx-old-function---"));
            // Whatever the caller put under return is handed back, so the conversions of callInt,
            // callBool and callString can be tested.
            return params.get("return");
        }
    }
}
