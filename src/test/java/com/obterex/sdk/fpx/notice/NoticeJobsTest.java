/*
 * Runs the notice module's open, close, isNewData and preLoadNotice jobs through FPX.call in
 * ExampleActivity. Tests check the answers, which FPH5View and FPLoadingView views are on screen,
 * and the URL loaded into the web view. Each test first calls startGame, which resets FPX's
 * initCode and the two notice flags by reflection, starts a StubServer, points the bundled
 * fpx_config.json at it and launches the activity. stop then clears the notice property, the FPX
 * data and the server. Answers arrive through ExampleActivity.listener as "module func json"
 * strings, which await polls for, with settle running the main looper between polls.
 */
package com.obterex.sdk.fpx.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.FunSdk;
import com.obterex.fpsdk.notice.FPNoticeSDK;
import com.obterex.fpsdk.notice.view.FPH5View;
import com.obterex.fpsdk.notice.view.FPLoadingView;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.platform.PlatformCallback;
import com.obterex.sdk.privacy.PrivacyAgreed;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/**
 * The notice module's jobs through FPX, in the example game started against the stand-in server.
 * Robolectric's web view loads no page: the tests fetch it themselves and hand the page's URLs to
 * the view's client as the page would.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = ExampleApp.class)
public class NoticeJobsTest {

    private final List<String> results = new ArrayList<>();
    private StubServer server;
    private ActivityController<ExampleActivity> controller;

    /** A new game process (the notice flags unknown) with the config's servers on the stand-in. */
    private void startGame(String noticeDomain) throws Exception {
        // initCode is private. Setting it to 0 makes FPX init its modules again for this test.
        Field initCode = FPXInternal.class.getDeclaredField("initCode");
        initCode.setAccessible(true);
        initCode.setInt(FPXInternal.getInstance(), 0);
        // Both notice flags go back to -1 so a test doesn't inherit what an earlier test found.
        for (String flag : new String[]{"isHashNoticeWithNoLogin", "isHashNoticeWithEnterGame"}) {
            Field field = ObterexNotice.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setInt(ObterexNotice.getInstance(), -1);
        }
        server = StubServer.start(0);
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
        String config;
        try (InputStream in = FunSdk.getAppContext().getAssets().open("fpx_config.json")) {
            // Every occurrence of the config's fixed local address is replaced by the URL of the
            // server started above.
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("http://127.0.0.1:18080", server.url());
        }
        JSONObject servers = new JSONObject(config).getJSONObject("servers");
        // null keeps the notice on this server. Any other value replaces its domain, which
        // openAnswersCode0WithoutChannelOrNoticeServer uses.
        servers.getJSONObject("notice").put("domain", noticeDomain == null ? server.url() : noticeDomain);
        JSONObject init = new JSONObject().put("servers", servers);
        PrivacyAgreed.before();
        controller = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(FunSdk.getAppContext(), ExampleActivity.class).putExtra("fpx_init", init.toString())).setup();
        settle();
        // Cleared so answers from startup can't satisfy a later await.
        results.clear();
    }

    @After
    public void stop() {
        System.clearProperty("stub.notice.types");
        // Clears the user and role data so an earlier test's data never reaches the next test's
        // notice URL.
        FPXData.getInstance().clear();
        // server is still null if startGame failed before starting it.
        if (server != null) server.stop();
    }

    @Test
    public void openShowsTheNoticePageWhoseEventsAndCloseReachTheGame() throws Exception {
        startGame(null);

        FPX.call("notice", "open", map("channel_id", "1"));
        settle();

        WebView web = webView();
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries the app id, the os and channel_id. The trailing & checks that the
        // channel value ends there.
        assertTrue(url, url.startsWith(server.url() + "?game_project=com.obterex.lproject.global&os=android&channel=1&"));
        assertTrue(url, url.contains("&type=1&"));
        // The page is fetched from the server directly, because the web view doesn't load it.
        assertTrue(page(url), page(url).contains("Server maintenance"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the client handled the URL itself. noticeClick reaches the game with code 1,
        // and its data holds the query values, here type 1.
        assertTrue(client.shouldOverrideUrlLoading(web, server.url() + "/fp_commonProtocol?fp_func=noticeClick&type=1"));
        JSONObject event = await("notice noticeClick");
        assertEquals(1, event.getInt("code"));
        assertEquals("from Notice", event.getString("msg"));
        assertEquals("1", event.getJSONObject("data").getString("type"));

        // fp_closeH5View removes the view and answers H5ViewDidClose with the channel the view was
        // opened for.
        assertTrue(client.shouldOverrideUrlLoading(web, server.url() + "/fp_closeH5View"));
        assertEquals("1", await("notice H5ViewDidClose").getJSONObject("data").getString("channel_id"));
        assertTrue(find(FPH5View.class).isEmpty());
    }

    @Test
    public void isNewDataIsTrueUntilTheNoticeIsOpenedAndForceOpen2OnlyOpensNewContent() throws Exception {
        startGame(null);

        FPX.call("notice", "isNewData", map("channel_id", "1"));
        // isNewData is true before the notice has been opened.
        assertTrue(await("notice isNewData").getJSONObject("data").getBoolean("isNewData"));

        FPX.call("notice", "open", map("channel_id", "1"));
        settle();
        assertEquals(1, find(FPH5View.class).size());
        // close answers H5ViewDidClose, and results is then cleared so the next await sees only
        // new answers.
        FPX.call("notice", "close", null);
        await("notice H5ViewDidClose");
        results.clear();

        FPX.call("notice", "isNewData", map("channel_id", "1"));
        // Now false, because opening the notice counted its content as seen.
        assertFalse(await("notice isNewData").getJSONObject("data").getBoolean("isNewData"));

        Map<String, Object> params = map("channel_id", "1");
        params.put("is_force_open", "2");
        // With is_force_open 2 and nothing new, open shows no view and answers H5ViewDidClose.
        // await settles on its own, so no settle is needed first.
        FPX.call("notice", "open", params);
        assertEquals("1", await("notice H5ViewDidClose").getJSONObject("data").getString("channel_id"));
        assertTrue(find(FPH5View.class).isEmpty());
    }

    @Test
    public void withoutNoticeOnlyForceOpen1Opens() throws Exception {
        // With the server offering only type 2, channel 1 has no notice content.
        System.setProperty("stub.notice.types", "2");
        startGame(null);

        FPX.call("notice", "open", map("channel_id", "1"));
        // A plain open then answers H5ViewDidClose without showing a view.
        assertEquals("1", await("notice H5ViewDidClose").getJSONObject("data").getString("channel_id"));
        assertTrue(find(FPH5View.class).isEmpty());
        results.clear();

        Map<String, Object> params = map("channel_id", "1");
        // is_force_open 1 opens the view even though there is no notice.
        params.put("is_force_open", "1");
        FPX.call("notice", "open", params);
        settle();
        WebView web = webView();
        // the forced path hands the page's messages on as "commonCallBack"
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/fp_commonProtocol?fp_func=noticeClick&type=1");
        assertEquals("1", await("notice commonCallBack").getJSONObject("data").getString("type"));
    }

    @Test
    public void aNewNoticeViewLoadsUnderASpinnerAndPreLoadNoticeLoadsTheNextOne() throws Exception {
        startGame(null);
        FPX.call("notice", "open", map("channel_id", "1"));
        settle();
        FPX.call("notice", "close", null);
        await("notice H5ViewDidClose");
        results.clear();

        // the preloaded page is gone: a new view loads it under a spinner until the page finishes
        FPX.call("notice", "open", map("channel_id", "1"));
        settle();
        // Exactly one spinner is shown while the new view's page loads.
        assertEquals(1, find(FPLoadingView.class).size());
        WebView web = webView();
        // The test reports the page as finished itself, since the web view never loads it.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        settle();
        assertTrue(find(FPLoadingView.class).isEmpty());
        FPX.call("notice", "close", null);
        assertEquals("1", await("notice H5ViewDidClose").getJSONObject("data").getString("channel_id"));
        settle();
        assertTrue(find(FPH5View.class).isEmpty());

        // preLoadNotice creates the view at once, and FPNoticeSDK keeps it in h5View.
        FPX.call("notice", "preLoadNotice", null);
        FPH5View preloaded = FPNoticeSDK.getInstance().h5View;
        assertNotNull(preloaded);
        FPX.call("notice", "open", map("channel_id", "1"));
        settle();
        // open shows that same view instance, with no spinner.
        assertSame(preloaded, find(FPH5View.class).get(0));
        assertTrue(find(FPLoadingView.class).isEmpty());
    }

    @Test
    public void theInGameNoticeFollowsEnterGameAndLogout() throws Exception {
        startGame(null);
        FPXUserData user = new FPXUserData();
        user.accountId = "acc-7";
        // This account id is sent in the notice URL together with the role that enterGame passes.
        FPXData.getInstance().updateUserData(user);
        Map<String, Object> role = map("server_id", "s-2");
        role.put("role_id", "r-9");
        role.put("role_level", "12");

        FPX.call("platform", "enterGame", role);
        settle();
        FPX.call("notice", "open", map("channel_id", "2"));
        settle();

        String url = shadowOf(webView()).getLastLoadedUrl();
        // The in-game URL adds the account, server, role and level from the stored user and role
        // data, and uses type 2 for channel 2.
        assertTrue(url, url.contains("&account_id=acc-7&server_id=s-2&role_id=r-9&role_level=12&") && url.contains("&type=2&"));
        assertTrue(page(url), page(url).contains("Double gems") && page(url).contains("account: acc-7, server: s-2, role: r-9"));
        FPX.call("notice", "close", null);
        await("notice H5ViewDidClose");

        // A second enterGame leaves a preloaded notice view in h5View.
        FPX.call("platform", "enterGame", role);
        settle();
        assertNotNull(FPNoticeSDK.getInstance().h5View);
        // logoutCallback drops that view at once: h5View is null right after, without any settle.
        PlatformCallback.getInstance().logoutCallback(1, "logout success");   // as the account plugin answers
        assertNull(FPNoticeSDK.getInstance().h5View);
    }

    @Test
    public void openAnswersCode0WithoutChannelOrNoticeServer() throws Exception {
        startGame(null);
        // An empty map has no channel_id, so the answer comes back with code 0.
        FPX.call("notice", "open", new HashMap<>());
        JSONObject result = await("notice open");
        assertEquals(0, result.getInt("code"));
        assertEquals("channel_id is empty", result.getString("msg"));
        // Stopped here because startGame below starts a new server and overwrites the field, so
        // stop only shuts down the second server.
        server.stop();

        results.clear();
        // An empty notice domain leaves open with no notice URL.
        startGame("");
        FPX.call("notice", "open", map("channel_id", "1"));
        result = await("notice open");
        assertEquals(0, result.getInt("code"));
        assertEquals("noticeUrl is empty", result.getString("msg"));
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    private static String page(String url) throws Exception {
        // Reads the page over a plain connection to the local server.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The result of the first callback of module and func, waiting for it up to 5 s. */
    private JSONObject await(String moduleFunc) throws Exception {
        // Each of up to 200 rounds scans the answers so far and then runs settle, which sleeps 10
        // times for 10 ms.
        for (int i = 0; i < 200; i++) {
            for (String r : results) {
                // The first match in list order wins, so an older answer for the same module and
                // func hides newer ones unless results was cleared.
                if (r.startsWith(moduleFunc + " ")) return new JSONObject(r.substring(moduleFunc.length() + 1));
            }
            settle();
        }
        throw new AssertionError("no " + moduleFunc + " in " + results);
    }

    /** The web view of the one notice view on screen. */
    private WebView webView() {
        List<FPH5View> views = find(FPH5View.class);
        // Exactly one notice view must be on screen. Its web view is the first one found inside
        // it.
        assertEquals(1, views.size());
        return find(views.get(0), WebView.class).get(0);
    }

    private <T extends View> List<T> find(Class<T> type) {
        // Searches from the window's decor view, so views outside the content view are found too.
        return find(controller.get().getWindow().getDecorView(), type);
    }

    /**
     * Searches depth-first: root first, then each child's subtree in index order. For example, a
     * matching group holding one matching child gives [group, child].
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static void settle() throws InterruptedException {
        // 10 rounds of idling plus a 10 ms sleep, about 0.1 s. await repeats it for answers that
        // take longer.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
