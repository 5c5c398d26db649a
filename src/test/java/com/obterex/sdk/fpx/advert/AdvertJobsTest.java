package com.obterex.sdk.fpx.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.appsflyer.AFHelper;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/**
 * The example game has called FPX.init, and the advert module's plugins (Facebook, Firebase,
 * AppsFlyer, Unity Ads, as fpx_module_config.json lists them) have started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class AdvertJobsTest {

    private final List<String> results = new ArrayList<>();
    private StubServer server;

    @Before
    public void startGame() throws Exception {
        // a new game process: FPX inits its modules again (else it replays the first init's answer)
        Field initCode = FPXInternal.class.getDeclaredField("initCode");
        initCode.setAccessible(true);
        initCode.setInt(FPXInternal.getInstance(), 0);
        server = StubServer.start(0);
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
        JSONObject init = new JSONObject().put("servers", new JSONObject()
                .put("sdk_config_server", new JSONObject().put("domain", server.url())));
        Robolectric.buildActivity(ExampleActivity.class,
                new Intent(FunSdk.getAppContext(), ExampleActivity.class).putExtra("fpx_init", init.toString())).setup();
        for (int i = 0; i < 250 && !(AppsFlyerLib.calls.contains("start") && results.toString().contains("platform init")); i++) {
            settle();
        }
        results.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String last(List<String> calls) {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void trackReachesEachPluginUnderItsEventName() {
        assertTrue(UnityAds.calls.contains("initialize(1234567, testMode true)"));
        FPX.call("advert", "track", params("event_id", "level_up", "level", 3, "hero", "mage"));
        assertEquals("logEvent(fb_mobile_level_achieved, {hero=mage, level=3})", last(AppEventsLogger.calls));
        assertEquals("logEvent(level_up, {hero=mage, level=3})", last(FirebaseAnalytics.calls));
        assertEquals("logEvent(af_level_achieved, {hero=mage, level=3})", last(AppsFlyerLib.calls));
    }

    @Test
    public void anUnmappedEventIdIsDropped() {
        int facebook = AppEventsLogger.calls.size();
        int firebase = FirebaseAnalytics.calls.size();
        int appsFlyer = AppsFlyerLib.calls.size();
        FPX.call("advert", "track", params("event_id", "not_in_any_mapping", "level", 3));
        assertEquals(facebook, AppEventsLogger.calls.size());
        assertEquals(firebase, FirebaseAnalytics.calls.size());
        assertEquals(appsFlyer, AppsFlyerLib.calls.size());
    }

    @Test
    public void aGooglePurchaseIsLoggedToFacebook() throws Exception {
        FPXProductData product = new FPXProductData();
        product.parseJson(new JSONObject("{\"product_id\":\"gems_100\",\"amount\":\"4.99\",\"currency\":\"USD\",\"channel_product_id\":\"com.game.gems100\"}"));
        FPXData.getInstance().setProductList(Collections.singletonList(product));
        // as PlatformGoogle posts it for a purchase
        FPXEventHandler.buildEvent().setTag("platform_purchase").put("productName", "100 gems")
                .put("productId", "gems_100").put("currency", "USD").put("price", "4.99").put("fb_currency", "USD").post();
        assertEquals("logPurchase(4.99, USD, {fb_content_id=gems_100, fb_content_type=100 gems, fb_currency=USD, fb_num_items=1})",
                last(AppEventsLogger.calls));
    }

    @Test
    public void aLoginSetsAppsFlyersCustomerId() {
        FPXUserData user = new FPXUserData();
        user.accountId = "acc-42";
        user.isNew = true;
        FPXData.getInstance().updateUserData(user);
        int before = AppsFlyerLib.calls.size();
        FPXEventHandler.buildEvent().setTag("platform_login").post();
        assertEquals(List.of("setCustomerUserId(acc-42)", "logEvent(Login, {})", "logEvent(App First Launch, {})"),
                AppsFlyerLib.calls.subList(before, before + 3));
    }

    @Test
    public void createInviteLinkAnswersWithALinkCarryingTheIds() throws Exception {
        FPXUserData user = new FPXUserData();
        user.accountId = "acc-42";
        FPXData.getInstance().updateUserData(user);
        FPXGameData game = new FPXGameData();
        game.roleId = "role-7";
        game.serverId = "s3";
        FPXData.getInstance().updateGameData(game);
        FPX.call("advert", "createInviteLink", new HashMap<>());
        settle();
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("advert createInviteLink {\"code\":1,\"msg\":\"success\""));
        JSONObject data = new JSONObject(results.get(0).substring("advert createInviteLink ".length())).getJSONObject("data");
        assertEquals("appsflyer", data.getString("platform"));
        assertEquals("https://app.onelink.me/AbCd?pid=af_app_invites&deep_link_value=sdk_user_invite&deep_link_sub1=role-7"
                + "&deep_link_sub2=acc-42&deep_link_sub3=1001&deep_link_sub4=s3&af_channel=social+splitting&c=invites",
                data.getString("invite_link"));
    }

    @Test
    public void conversionDataAnswersInviteDataForAnInviteAndConversionDataForAny() throws Exception {
        Map<String, Object> invite = params("deep_link_value", "sdk_user_invite", "deep_link_sub1", "role-7",
                "deep_link_sub2", "acc-42", "deep_link_sub3", "1001", "deep_link_sub4", "s3",
                "click_time", "1970-01-01 00:00:01.500");
        // AFHelper is the conversion listener the SDK handed to AppsFlyer at init
        AFHelper.INSTANCE.onConversionDataSuccess(invite);
        invite.put("click_time", "yesterday");
        AFHelper.INSTANCE.onConversionDataSuccess(invite);
        AFHelper.INSTANCE.onConversionDataSuccess(params("af_status", "Organic"));
        assertEquals(5, results.size());
        JSONObject first = new JSONObject(results.get(0).substring("advert getInviteData ".length())).getJSONObject("data");
        assertEquals("{\"platform\":\"appsflyer\",\"role_id\":\"role-7\",\"account_id\":\"acc-42\",\"package_id\":\"1001\",\"server_id\":\"s3\",\"click_time\":1500}",
                first.toString());
        assertTrue(results.get(1), results.get(1).startsWith("advert getConversionData {\"code\":1,\"msg\":\"success\",\"data\":{\"platform\":\"appsflyer\",\"conversion_data\":{"));
        assertTrue(results.get(2), results.get(2).startsWith("advert getInviteData ") && results.get(2).contains("\"click_time\":-1"));
        assertEquals("advert getConversionData {\"code\":1,\"msg\":\"success\",\"data\":{\"platform\":\"appsflyer\",\"conversion_data\":{\"af_status\":\"Organic\"}}}",
                results.get(4));
    }

    @Test
    public void facebookSwitchesAndPrivacyConsentReachTheirSdks() {
        FPX.call("advert", "setAutoLogAppEventsEnabled", params("parameters", false));
        FPX.call("advert", "setAdvertiserIDCollectionEnabled", params("parameters", true));
        assertEquals(List.of("setAutoLogAppEventsEnabled(false)", "setAdvertiserIDCollectionEnabled(true)"),
                FacebookSdk.calls.subList(FacebookSdk.calls.size() - 2, FacebookSdk.calls.size()));
        // as the privacy module posts the user's choice
        FPXEventHandler.buildEvent().setTag("privacy").put("isAgree", false).post();
        assertEquals("setConsent({AD_STORAGE=DENIED, ANALYTICS_STORAGE=DENIED, AD_USER_DATA=DENIED, AD_PERSONALIZATION=DENIED})",
                last(FirebaseAnalytics.calls));
    }
}
