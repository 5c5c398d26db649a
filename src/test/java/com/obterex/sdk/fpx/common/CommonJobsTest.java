/*
 * Runs the example game with an fpx_init extra built from the fpx_config.json asset, with its
 * server address rewritten to a local StubServer. It tests the common module's jobs through FPX:
 * pay products, FunPay and FunStore pages, web views, H5 protocol links and the help center. Every
 * module callback is kept in results as "module func json", and await polls that list by prefix.
 * find walks the activity's view tree so tests can click cards or check which views show. settle
 * pumps the main looper between steps, and static state that outlives a test is reset by
 * reflection before each one.
 */
package com.obterex.sdk.fpx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.common.help_center.FpxHelpCenter;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.funpay.Config;
import com.obterex.sdk.funpay.FunPayCallback;
import com.obterex.sdk.funpay.FunPayInternal;
import com.obterex.sdk.funpay.FunPayView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.pay.fun_store.FunStore;
import com.obterex.sdk.pay.fun_store.views.DontTipView;
import com.obterex.sdk.pay.fun_store.views.FunStoreCardView;
import com.obterex.sdk.pay.fun_store.views.FunStoreView;
import com.obterex.sdk.pay.fun_store.views.IapCardView;
import com.obterex.sdk.privacy.PrivacyAgreed;
import com.obterex.sdk.webView.widget.FunH5Layout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/**
 * The common module's jobs through FPX, in the example game started against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = ExampleApp.class)
public class CommonJobsTest {

    /**
     * Filled by ExampleActivity.listener in arrival order. Tests clear it before a call whose
     * answer they await, since await returns the first match.
     */
    private final List<String> results = new ArrayList<>();
    private StubServer server;
    private ActivityController<ExampleActivity> controller;

    @Before
    public void startGame() throws Exception {
        // a new game process: FPX inits its modules again (else it replays the first init's answer)
        Field initCode = FPXInternal.class.getDeclaredField("initCode");
        initCode.setAccessible(true);
        // Both fields are looked up by name, so renaming either one in FPXInternal or FunStore
        // fails every test here at setup with NoSuchFieldException.
        initCode.setInt(FPXInternal.getInstance(), 0);
        // a new game process: FunStore remembers a chosen pay type only while the process lives
        Field defPayType = FunStore.class.getDeclaredField("defPayType");
        defPayType.setAccessible(true);
        // -1 is written so the choice saved by
        // funStoreRemembersTheChoiceOnceDontShowAgainIsConfirmed does not make the store answer at
        // once in the other tests.
        defPayType.setInt(FunStore.get(), -1);

        server = StubServer.start(0);
        PrivacyAgreed.before();
        // The listener is a static field, so each setup points it at this instance's list.
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
        String config;
        try (InputStream in = FunSdk.getAppContext().getAssets().open("fpx_config.json")) {
            // Every occurrence of the asset's local address becomes the stub's URL, so each server
            // the config names is served by the stub.
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("http://127.0.0.1:18080", server.url());
        }
        // Only the config's servers object goes into the init extra.
        JSONObject init = new JSONObject().put("servers", new JSONObject(config).getJSONObject("servers"));
        controller = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(FunSdk.getAppContext(), ExampleActivity.class).putExtra("fpx_init", init.toString())).setup();
        settle();
        // Answers produced by init are dropped so they cannot satisfy a later await.
        results.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void funPayProductsComeFromTheServer() throws Exception {
        FPX.call("common", "getFunPayProducts", null);

        JSONObject result = await("common getFunPayProducts");
        // Code 1 is the success answer. The failure tests expect -1 from a down server and 0
        // before init.
        assertEquals(1, result.getInt("code"));
        assertEquals("get product list success", result.getString("msg"));
        JSONArray products = result.getJSONObject("data").getJSONArray("products");
        assertEquals(3, products.length());
        // The second product is checked, and its channel id and product id are the same string.
        assertEquals("lproject.gem.300", products.getJSONObject(1).getString("channel_product_id"));
        assertEquals("lproject.gem.300", products.getJSONObject(1).getString("product_id"));
        assertEquals("$4.99", products.getJSONObject(1).getString("price"));
        assertEquals("USD", products.getJSONObject(1).getString("currency"));
    }

    @Test
    public void funPayProductsFailWhenTheServerIsDown() throws Exception {
        // Stopped before the call so the product request cannot connect; the msg is then expected
        // to end with |-3.
        server.stop();

        FPX.call("common", "getFunPayProducts", null);

        JSONObject result = await("common getFunPayProducts");
        assertEquals(-1, result.getInt("code"));
        assertTrue(result.getString("msg"), result.getString("msg").endsWith("|-3"));
    }

    @Test
    public void funPayInitIsRefusedWithoutProductsUrl() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // Built directly rather than through FPX. Its Config sets a pay URL, project, key and IV
        // but no products URL.
        FunPayInternal funPay = new FunPayInternal();
        funPay.init(new Config().setPayUrl(server.url()).setGameProject("lproject").setApiKey("fp-funpay-key-16")
                .setApiIV("fp-funpay-iv-016"), new FunPayCallback() {
            @Override
            public void onGetProductList(int code, String msg, JSONArray list) {
                codes.add(code);
            }

            @Override
            public void onEagleBi(String event, Map<String, Object> args) {
            }
        });

        funPay.getProductList();
        funPay.pay("u42", "o-1", "");
        settle();

        // Neither a product-list callback nor a pay view is expected once the looper has settled.
        assertTrue(codes.isEmpty());
        assertTrue(find(FunPayView.class).isEmpty());
    }

    @Test
    public void funPayWithParamsOpensThePayPageOfTheUid() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", "o-1001");
        params.put("uid", "u42");
        params.put("through_cargo", "a=b&c");
        // through_cargo is expected URL-encoded in the page address: a=b&c becomes a%3Db%26c as
        // the tc parameter.
        FPX.call("common", "funPayWithParams", params);
        settle();

        FunPayView view = find(FunPayView.class).get(0);
        // The shadow only records the loaded URL, so the test fetches the page from the stub
        // itself to see what it would show.
        String url = shadowOf(find(view, FunWebView.class).get(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/sdk/pay?openid="));
        assertTrue(url, url.contains("&oid=o-1001&") && url.contains("&g=lproject&s=app&tc=a%3Db%26c"));
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("uid: u42") && page.contains("Pay order o-1001"));

        // the page's "close_webview" message
        view.dataCallback("{\"from\":\"js\",\"data\":\"close_webview\"}");
        settle();
        assertTrue(find(FunPayView.class).isEmpty());
    }

    @Test
    public void funStoreOpensTheChoiceAndAnswersTheClickedCard() throws Exception {
        // The store must be inited before openFunStore; initFunStore also clears the init answer.
        initFunStore();

        FPX.call("common", "openFunStore", product("o-2001"));
        FunStoreView view = awaitView(FunStoreView.class);
        // No answer yet: openFunStore answers only once a card is clicked.
        assertTrue(results.isEmpty());
        // The first FunStoreCardView is expected to answer pay type 2 with openType external.
        find(view, FunStoreCardView.class).get(0).performClick();

        JSONObject result = await("common openFunStore");
        assertEquals("ok|1", result.getString("msg"));
        assertEquals(2, result.getJSONObject("data").getInt("payType"));
        assertEquals("external", result.getJSONObject("data").getString("openType"));
        assertEquals("lproject.gem.300", result.getJSONObject("data").getString("productId"));
        settle();
        assertTrue(find(FunStoreView.class).isEmpty());
    }

    @Test
    public void funStoreRemembersTheChoiceOnceDontShowAgainIsConfirmed() throws Exception {
        initFunStore();
        FPX.call("common", "openFunStore", product("o-2002"));
        FunStoreView view = awaitView(FunStoreView.class);
        // Ticking don't-show-again asks for a confirmation, and clicking the text view that reads
        // Yes confirms it. contentEquals is used because getText returns a CharSequence.
        find(view, DontTipView.class).get(0).performClick();
        for (TextView tv : find(view, TextView.class)) {
            if ("Yes".contentEquals(tv.getText())) tv.performClick();
        }
        // The IAP card answers pay type 1, which becomes the remembered choice.
        find(view, IapCardView.class).get(0).performClick();
        assertEquals(1, await("common openFunStore").getJSONObject("data").getInt("payType"));
        settle();
        // Cleared so the next await finds the second answer, not the first.
        results.clear();

        FPX.call("common", "openFunStore", product("o-2003"));
        // The second open is expected to answer pay type 1 straight away, with no store view
        // shown.
        settle();

        assertEquals(1, await("common openFunStore").getJSONObject("data").getInt("payType"));
        assertTrue(find(FunStoreView.class).isEmpty());
    }

    @Test
    public void funStoreProductInfoComesFromTheServer() throws Exception {
        initFunStore();

        FPX.call("common", "getFunStoreProductInfo", product("o-2004"));

        JSONObject result = await("common getFunStoreProductInfo");
        assertEquals(1, result.getInt("code"));
        // The price is expected from the server, $4.49, not the $4.99 that product passes in.
        assertEquals("$4.49", result.getJSONObject("data").getString("display_price"));
        assertEquals("line-through", result.getJSONObject("data").getJSONObject("lang_contents").getString("content_1_style"));
    }

    @Test
    public void webViewOpensOverTheGameAndClosesByCallOrBackKey() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("url", "https://example.org/news");
        FPX.call("common", "showWebView", params);
        settle();
        String url = webViewUrl();
        // The opener is expected to append a topSafe query parameter to the page URL.
        assertTrue(url, url.startsWith("https://example.org/news?topSafe="));

        FPX.call("common", "closeWebView", null);
        settle();
        assertTrue(find(FunH5Layout.class).isEmpty());

        Map<String, Object> frame = new HashMap<>();
        frame.put("x", 0);
        frame.put("y", 0);
        frame.put("width", 300);
        frame.put("height", 200);
        params.put("frame", frame);
        // The webview module's show call is expected to reach the same job as common's
        // showWebView. With a frame given, the layout takes its width, 300.
        FPX.call("webview", "show", params);
        settle();
        assertEquals(300, find(FunH5Layout.class).get(0).getLayoutParams().width);

        // Back is sent through the activity; true means the key was taken, and the layout is
        // expected to close.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle();
        assertTrue(find(FunH5Layout.class).isEmpty());
    }

    @Test
    public void h5ProtocolUrlsReachThePageClient() {
        List<String> calls = new ArrayList<>();
        FunWebView webView = FunH5SDK.getInstance().create();
        FunH5SDK.getInstance().setWebViewClient(webView, new com.obterex.sdk.h5.H5Util.FunWebClient() {
            @Override
            public void onJavaScriptCall(String funcName, Map<String, String> params) {
                // Copied into a LinkedHashMap so the recorded text is fixed when the call happens.
                calls.add(funcName + " " + new LinkedHashMap<>(params));
            }
        });
        // The client set through FunH5SDK is read back from the shadow so URLs can be fed to it
        // directly.
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        // fp_func names the call and the other query pairs become its params, so this gives share
        // with {text=hi}.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://h5.example/fp_commonProtocol?fp_func=share&text=hi"));
        // The encode form decodes fp_data as JSON and adds the other query pairs, giving
        // commonCallBack with {event=buy, page=2}.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "https://h5.example/fp_commonProtocol_encode?fp_data=%7B%22event%22%3A%22buy%22%7D&page=2"));
        // A URL without the protocol path is left to load, so nothing is recorded.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://h5.example/next"));

        assertEquals("[share {text=hi}, commonCallBack {event=buy, page=2}]", calls.toString());
    }

    @Test
    public void helpCenterOpensItsPagesAndAnswersUnread() throws Exception {
        assertTrue(FPX.callBool("common", "hasHelpCenter", null));

        // Entrance 1 is expected to open /help-center with scene=1.
        Map<String, Object> params = map("entrance", 1);
        params.put("json_data", map("a", 1));   // a nested object, as the bridge passes it
        FPX.call("common", "openHelpCenter", params);
        settle();
        String url = webViewUrl();
        assertTrue(url, url.startsWith(server.url() + "/help-center?") && url.contains("scene=1") && url.contains("apiAppId=stub-help-app"));
        // The nested map is sent as JSON and URL-encoded, so {"a":1} becomes %7B%22a%22%3A1%7D.
        assertTrue(url, url.contains("json_data=%7B%22a%22%3A1%7D"));
        FPX.call("common", "openHelpCenter", map("entrance", 2));
        settle();
        // webViewUrl insists on exactly one layout, so the second open must leave only its own
        // page on top.
        url = webViewUrl();
        assertTrue(url, url.startsWith(server.url() + "/tickets?"));

        FPX.call("common", "getHelpCenterUnread", null);

        JSONObject result = await("common getHelpCenterUnread");
        assertEquals("get unread success", result.getString("msg"));
        // unread and scene are expected as strings, not numbers.
        assertEquals("1", result.getJSONObject("data").getString("unread"));
        assertEquals("1", result.getJSONObject("data").getString("scene"));
    }

    @Test
    public void helpCenterUnreadBeforeInitAnswersInitFailed() throws Exception {
        // Called on a fresh FpxHelpCenter that was never inited. callbackWrapper sets the module
        // name the answer is reported under, here platform.
        new FpxHelpCenter().getHelpCenterUnread(map("callbackWrapper", "platform"));

        JSONObject result = await("platform getHelpCenterUnread");
        assertEquals(0, result.getInt("code"));
        assertEquals("init failed", result.getString("msg"));
    }

    /**
     * Inits FunStore against the stub with a fixed user and expects code 1 with status open. It
     * then clears results so the caller's await sees only its own call.
     */
    private void initFunStore() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("base_url", server.url());
        params.put("game_project", "lproject");
        params.put("openid", "op-42");
        params.put("uid", 42);
        params.put("lang", "en");
        FPX.call("common", "initFunStore", params);
        JSONObject result = await("common initFunStore");
        assertEquals(1, result.getInt("code"));
        assertEquals("open", result.getJSONObject("data").getString("status"));
        results.clear();
    }

    /**
     * Params for a FunStore call on lproject.gem.300 at $4.99; only the order id differs between
     * calls.
     */
    private static Map<String, Object> product(String orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", "lproject.gem.300");
        params.put("display_price", "$4.99");
        params.put("order_id", orderId);
        params.put("extend", new HashMap<>());
        return params;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /** The result of the first callback of module and func, waiting for it up to 5 s. */
    private JSONObject await(String moduleFunc) throws Exception {
        // Each of the 200 rounds scans all results, then runs settle once more before trying
        // again.
        for (int i = 0; i < 200; i++) {
            for (String r : results) {
                // Everything after "module func " is parsed as the result JSON.
                if (r.startsWith(moduleFunc + " ")) return new JSONObject(r.substring(moduleFunc.length() + 1));
            }
            settle();
        }
        // The failure message lists every result that did arrive.
        throw new AssertionError("no " + moduleFunc + " in " + results);
    }

    /** The page the web view on top loaded. */
    private String webViewUrl() {
        List<FunH5Layout> layouts = find(FunH5Layout.class);
        assertEquals(1, layouts.size());
        return shadowOf(find(layouts.get(0), WebView.class).get(0)).getLastLoadedUrl();
    }

    /** The view of that type once it shows, waiting for it up to 5 s. */
    private <T extends View> T awaitView(Class<T> type) throws Exception {
        // If the view never shows, get(0) below throws IndexOutOfBoundsException rather than an
        // assertion error.
        for (int i = 0; i < 200 && find(type).isEmpty(); i++) {
            settle();
        }
        return find(type).get(0);
    }

    private <T extends View> List<T> find(Class<T> type) {
        // Starts at the decor view, so views added to the window outside the content view are
        // found too.
        return find(controller.get().getWindow().getDecorView(), type);
    }

    /**
     * The search is depth-first with each parent before its children, so the list is in tree
     * order. A match nested inside another match is also listed.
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
        for (int i = 0; i < 5; i++) {
            // idle runs what is queued on the main looper. The sleep between rounds lets work on
            // other threads post results for the next round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
