/*
 * Exercises Google Play pay through FPX.call in ExampleActivity, against a local StubServer and
 * the test BillingClient. Tests set and read that client's static owned, calls and checkout
 * fields. Answers reach the test through ExampleActivity.listener as "module func json" strings,
 * and lastResult picks the latest pay answer from them. One server serves the whole class, and
 * startGame brings each test to a logged-out state with empty billing records and a checkout that
 * doesn't pay. After each call, settle runs the main looper and waits so that replies have landed
 * before any assertion.
 */
package com.obterex.sdk.fpx.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.lproject.ExampleRun;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.fpx.platform.view.PlatformPayErrorView;
import com.obterex.sdk.privacy.PrivacyAgreed;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/**
 * Google Play pay (PlatformGoogle in the platform module) through FPX, as the example game loads
 * it, against the stand-in payment server and the Play Billing stand-in; a test sets the billing
 * sheet to paid where it needs a purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PlatformGoogleTest {

    private static StubServer server;
    private final List<String> results = new ArrayList<>();
    private ExampleActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set once for the class before the server starts. The product test expects $1.29 for
        // lproject.gem.60 from this setting. stopServer clears it so other test classes don't see
        // it.
        System.setProperty("stub.billing.prices", "gp.gem.60:1.29");
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("stub.billing.prices");
    }

    @Before
    public void startGame() throws Exception {
        // Each answer is stored as "module func json", the form that lastResult parses.
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
        JSONObject servers = ExampleRun.servers(server.url());
        PrivacyAgreed.before();
        activity = Robolectric.buildActivity(ExampleActivity.class, new Intent(FunSdk.getAppContext(), ExampleActivity.class)
                .putExtra("fpx_init", new JSONObject().put("servers", servers).toString())).setup().get();
        // a second FPX.init in this JVM only replays the first one's answer
        ConfigTools.INSTANCE.gameConfigJsonUpdate(new JSONObject().put("servers", servers));
        settle();
        // Logs out so each test starts without a login. payNeedsALoginAndAKnownProduct relies on
        // this for its first 10310.
        FPX.call("platform", "logout", null);
        settle();
        BillingClient.owned.clear();
        BillingClient.calls.clear();
        // By default a flow answers null, an unpaid sheet, which the cancel test expects to come
        // back as 10303.
        BillingClient.checkout = flow -> null;
        // Cleared last, so answers produced during setup, such as the logout's, never count as pay
        // results.
        results.clear();
    }

    @After
    public void clearSettings() {
        // Only refusedPurchase sets this property. Clearing it after every test stops a failed
        // assertion from leaving verification refused for the next test.
        System.clearProperty("stub.payment.verify_code");
    }

    @Test
    public void paidPayIsVerifiedConsumedAndAnswered() throws Exception {
        login();
        BillingClient.checkout = flow -> Purchase.PurchaseState.PURCHASED;
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", "lproject.gem.60");
        params.put("extra_data", "x1");
        params.put("note", "n");
        // extra_data comes back as extraData. Any other key, here note, comes back inside the
        // otherData JSON string.
        FPX.call("platform", "pay", params);
        settle();

        JSONObject result = lastResult();
        assertEquals("Google: success", result.getString("msg"));
        assertEquals(1, result.getInt("code"));
        JSONObject data = result.getJSONObject("data");
        assertEquals("lproject.gem.60", data.getString("productId"));
        assertEquals("x1", data.getString("extraData"));
        assertEquals("n", new JSONObject(data.getString("otherData")).getString("note"));
        // The amount is 1.29, the price set in startServer, without the currency sign that the
        // product list shows.
        assertEquals("1.29", data.getString("amount"));
        assertTrue(data.getString("orderId").startsWith("ord"));
        // One billing call, a consume, and nothing left owned: a verified purchase is consumed
        // exactly once.
        assertEquals(1, BillingClient.calls.size());
        assertTrue(BillingClient.calls.get(0).startsWith("consume "));
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void productListComesFromThePaymentServerWithStorePrices() throws Exception {
        // No login is needed here because the product list is loaded at init. lproject.vip.month
        // comes only from the payment server, and ProductFallbackTest expects it to be absent when
        // that server is down.
        FPXProductData vip = FPXData.getInstance().getProduct("lproject.vip.month");
        assertNotNull(vip);
        assertEquals("$0.99", vip.getPrice());
        assertEquals("$1.29", FPXData.getInstance().getProduct("lproject.gem.60").getPrice());
    }

    @Test
    public void payNeedsALoginAndAKnownProduct() throws Exception {
        pay("lproject.gem.60");
        // Without a login, pay answers 10310 before looking at the product.
        assertEquals(10310, lastResult().getInt("code"));

        login();
        pay("lproject.nothing");
        // 10302 is the answer for an unknown product_id. pay(null) below gets the same code, since
        // singletonMap accepts a null value.
        assertEquals(10302, lastResult().getInt("code"));
        pay(null);   // no product_id
        assertEquals(10302, lastResult().getInt("code"));

        // After a logout, pay is refused with 10310 again, so the login state is checked on every
        // pay.
        FPX.call("platform", "logout", null);
        settle();
        pay("lproject.gem.60");
        assertEquals(10310, lastResult().getInt("code"));
    }

    @Test
    public void unpaidSheetAnswersCancelWithoutThePayErrorView() throws Exception {
        login();
        pay("lproject.gem.300");
        JSONObject result = lastResult();
        assertEquals(10303, result.getInt("code"));
        assertEquals("lproject.gem.300", result.getJSONObject("data").getString("productId"));
        // The pay error view is not added as a direct child of the content view when the sheet is
        // unpaid.
        assertNull(find(PlatformPayErrorView.class));
    }

    @Test
    public void pendingPurchaseAnswers10306() throws Exception {
        login();
        BillingClient.checkout = flow -> Purchase.PurchaseState.PENDING;
        pay("lproject.gem.300");
        assertEquals(10306, lastResult().getInt("code"));
        // A pending purchase leads to no billing call at all, not even a consume.
        assertTrue(BillingClient.calls.isEmpty());
    }

    @Test
    public void refusedVerifyShowsTheErrorViewAndOwnedPurchasesAreVerifiedAgain() throws Exception {
        login();
        BillingClient.checkout = flow -> Purchase.PurchaseState.PURCHASED;
        // Leaves one paid purchase owned after the server refused to verify it.
        refusedPurchase("lproject.gem.300");
        JSONObject refused = lastResult();
        assertNotNull(find(PlatformPayErrorView.class));

        // paying for it again: Play answers that it is owned, and the owned purchase is verified
        pay("lproject.gem.300");
        // The first answer to the new pay is 10307, Play reporting the item as owned. A later
        // answer comes from verifying the owned purchase.
        assertTrue(results.toString(), results.get(0).contains("\"code\":10307"));
        JSONObject verified = lastResult();
        assertEquals(1, verified.getInt("code"));
        // The same orderId shows that the earlier refused purchase was verified, not a new one.
        assertEquals(refused.getJSONObject("data").getString("orderId"), verified.getJSONObject("data").getString("orderId"));
        assertTrue(BillingClient.owned.isEmpty());

        // entering the game verifies it too, and keeps the role
        refusedPurchase("lproject.gem.60");
        results.clear();
        Map<String, Object> role = new HashMap<>();
        role.put("server_id", "s1");
        role.put("role_id", "r1");
        role.put("role_name", "Hero");
        FPX.call("platform", "enterGame", role);
        settle();
        // enterGame stores the role in FPXData while it also verifies the purchase that
        // refusedPurchase left owned.
        assertEquals("r1", FPXData.getInstance().getGameData().roleId);
        assertEquals("Hero", FPXData.getInstance().getGameData().roleName);
        // results was cleared before enterGame, so this pay answer with code 1 can only come from
        // the verification that entering triggered.
        assertEquals(1, lastResult().getInt("code"));
        assertTrue(BillingClient.owned.isEmpty());
    }

    /**
     * A paid purchase that the payment server refuses (10308), left owned; then time passes (the
     * owned purchases are looked at once a second at most).
     */
    private void refusedPurchase(String productId) throws Exception {
        // The server answers this verify code until it is cleared below, and the pay then fails
        // with 10308.
        System.setProperty("stub.payment.verify_code", "120009");
        pay(productId);
        assertEquals(10308, lastResult().getInt("code"));
        assertEquals(1, BillingClient.owned.size());
        System.clearProperty("stub.payment.verify_code");
        // Advances the looper clock by 5 s, well past the once-a-second limit, so the next step
        // looks at owned purchases again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private void login() throws Exception {
        // Logs in as a guest. results is cleared afterwards so only later answers count.
        FPX.call("platform", "login", Collections.singletonMap("social_type", "guest"));
        settle();
        results.clear();
    }

    private void pay(String productId) throws Exception {
        results.clear();
        // singletonMap allows a null value, which pay(null) uses to send no product id.
        FPX.call("platform", "pay", Collections.singletonMap("product_id", productId));
        settle();
    }

    private JSONObject lastResult() throws Exception {
        // Searches from the end so the latest answer wins. For example, after an answer of 10307
        // followed by one of 1, it returns the 1.
        for (int i = results.size() - 1; i >= 0; i--) {
            if (results.get(i).startsWith("platform pay ")) {
                return new JSONObject(results.get(i).substring("platform pay ".length()));
            }
        }
        // The failure message includes the whole results list, so the output shows what did
        // arrive.
        throw new AssertionError("no pay result in " + results);
    }

    /**
     * Returns the first direct child of android.R.id.content that has the given type, or null.
     * Nested views are not searched.
     */
    private <T> T find(Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }

    private static void settle() throws InterruptedException {
        // 40 rounds of idling plus a 20 ms sleep, about 0.8 s, give off-thread work time to post
        // its results to the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
