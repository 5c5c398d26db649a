/*
 * Drives the push module of the example game through FPX calls and checks several effects: the
 * answers the game's listener receives, the StubServer's push records, the shadow notification and
 * alarm managers, and the activities started. startGame resets FPXInternal's initCode so each
 * test's activity runs a full init against the StubServer, marks privacy agreed, and drops the
 * init's own answers. Answers arrive through the main looper, so tests call settle or settleUntil
 * before reading them by index with result. Local notifications come due as ExampleDevice.waitFor
 * advances the alarm shadow.
 */
package com.obterex.sdk.fpx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.lproject.ExampleDevice;
import com.obterex.sdk.privacy.PrivacyAgreed;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.push.FPPushInternal;
import com.obterex.sdk.push.FPPushLifecycle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/**
 * The push module in the example game, its server being the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PushJobsTest {

    /**
     * Each answer as "module func json" in arrival order; result() splits it back.
     */
    private final List<String> results = new ArrayList<>();
    private StubServer server;
    private ActivityController<ExampleActivity> game;

    @Before
    public void startGame() throws Exception {
        // a new game process: FPX inits its modules again (else it replays the first init's answer)
        Field initCode = FPXInternal.class.getDeclaredField("initCode");
        initCode.setAccessible(true);
        initCode.setInt(FPXInternal.getInstance(), 0);
        // Port 0 lets the server pick a free port; url() gives it back for the config, push and
        // privacy domains below.
        server = StubServer.start(0);
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
        JSONObject init = new JSONObject().put("servers", new JSONObject()
                .put("sdk_config_server", new JSONObject().put("domain", server.url()))
                .put("push", new JSONObject().put("domain", server.url()))
                .put("privacy", new JSONObject().put("domain", server.url())));
        // Agreed privacy keeps init from waiting for a consent answer.
        PrivacyAgreed.before();
        ExampleDevice.setUp();
        // The init JSON reaches the activity as the fpx_init extra; setup() takes the activity
        // through create, start and resume.
        game = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(FunSdk.getAppContext(), ExampleActivity.class).putExtra("fpx_init", init.toString())).setup();
        settle();
        // The init's answers are dropped so each test's result indexes start at 0.
        results.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Settles until count answers have arrived, for at most 250 rounds of at least 100 ms each
     * (about 25 s), for answers that come back from the server.
     */
    private void settleUntil(int count) throws InterruptedException {
        for (int i = 0; i < 250 && results.size() < count; i++) {
            settle();
        }
    }

    /**
     * Ten rounds of running the main looper's queue with 10 ms sleeps between, so work posted from
     * other threads gets in too.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Alternating keys and values into a map; keys are cast to String, and an odd count runs past
     * the end of kv.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /**
     * Checks that answer i is for moduleFunc and parses the JSON after it; for "push getToken" (13
     * characters) the JSON starts at index 14.
     */
    private JSONObject result(int i, String moduleFunc) throws Exception {
        assertTrue(results.get(i), results.get(i).startsWith(moduleFunc + " "));
        return new JSONObject(results.get(i).substring(moduleFunc.length() + 1));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) FunSdk.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) FunSdk.getAppContext().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void tokenIsRegisteredAndTopicsChangeOnThePushServer() throws Exception {
        // requestDeviceToken answers under getToken, not under its own name.
        FPX.call("push", "requestDeviceToken", null);
        settleUntil(1);
        String token = result(0, "push getToken").getJSONObject("data").getString("pushToken");
        assertTrue(token, token.startsWith("stub-sender:"));

        FPX.call("push", "registerDeviceToken", null);
        settleUntil(2);
        assertEquals("{\"code\":1,\"msg\":\"success\",\"data\":{\"pushToken\":\"" + token + "\"}}",
                result(1, "push registerDeviceToken").toString());
        // The server recorded the registered token and the gcm channel under the empty key.
        assertEquals(token, server.push.devices.get("").getString("device_token"));
        assertEquals("gcm", server.push.devices.get("").getString("channel"));

        FPX.call("push", "subscribeRemoteTopics", params("topics", Arrays.asList("news", "events")));
        settleUntil(3);
        FPX.call("push", "unsubscribeRemoteTopics", params("topics", Collections.singletonList("news")));
        settleUntil(4);
        assertEquals(1, result(2, "push subscribeRemoteTopics").getInt("code"));
        assertEquals(1, result(3, "push unsubscribeRemoteTopics").getInt("code"));
        // Subscribing news and events, then unsubscribing news, leaves only events on the server.
        assertEquals("[events]", server.push.topics.get("").toString());

        // Subscribing with no topics gets no answer: the count stays at 4.
        FPX.call("push", "subscribeRemoteTopics", params());
        settle();
        assertEquals(4, results.size());
    }

    @Test
    public void aKnownTokenIsAnsweredAtOnce() throws Exception {
        FPX.call("push", "requestDeviceToken", null);
        settleUntil(1);

        // The second request is answered before any settle, with the same JSON as the first.
        FPX.call("push", "requestDeviceToken", null);

        assertEquals(2, results.size());
        assertEquals(result(0, "push getToken").toString(), result(1, "push getToken").toString());
    }

    @Test
    public void aRefusedOrFailedRegistrationAnswers30100WithTheCause() throws Exception {
        // Restarts the server on the same port with another app secret, so the registration is
        // refused with 403; with the server stopped afterwards, the failure reported is 101000.
        server.stop();
        System.setProperty("stub.app_secret", "another-secret");
        try {
            // The port is what url() holds after its last colon, as the greedy ".*:" removes
            // everything up to there.
            server = StubServer.start(Integer.parseInt(server.url().replaceAll(".*:", "")));
        } finally {
            // Cleared at once so only this server instance uses the other secret.
            System.clearProperty("stub.app_secret");
        }
        FPX.call("push", "registerDeviceToken", null);
        settleUntil(1);
        server.stop();
        FPX.call("push", "registerDeviceToken", null);
        settleUntil(2);

        assertEquals("{\"code\":30100,\"msg\":\"getToken fail : 403\",\"data\":\"\"}", result(0, "push registerDeviceToken").toString());
        assertEquals("{\"code\":30100,\"msg\":\"getToken fail : 101000\",\"data\":\"\"}", result(1, "push registerDeviceToken").toString());
        // Neither attempt stored a device.
        assertTrue(server.push.devices.isEmpty());
    }

    @Test
    public void aLocalNotificationIsShownWhenDueAndItsTapReachesTheGame() throws Exception {
        // Notification 7, due 5 s ahead, with custom data {"gift":1}.
        FPX.call("push", "sendLocalNotification", params("notificationId", 7, "notificationTitle", "Energy",
                "notificationMessage", "Energy is full", "notificationData", "{\"gift\":1}", "notificationDelaySecond", 5));
        // The game goes to the background before the alarm fires.
        game.pause().stop();
        // At 3 s the 5 s delay has not passed, so nothing is shown yet.
        ExampleDevice.waitFor(alarms(), 3);
        settle();
        assertEquals(0, shadowOf(notifications()).size());

        ExampleDevice.waitFor(alarms(), 6);
        settle();
        // When it fires, the game hears onMessageReceived with the custom data parsed as JSON and
        // fpush_from local.
        assertEquals("{\"code\":1,\"msg\":\"success\",\"data\":{\"custom_data\":{\"gift\":1},\"fpush_from\":\"local\"}}",
                result(0, "push onMessageReceived").toString());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("game_push_def_channel", shown.getChannelId());
        Context app = FunSdk.getAppContext();
        // The small icon is the app's fpush_notification_icon drawable; the color is checked as
        // 0xFFFF6D00.
        assertEquals(app.getResources().getIdentifier("fpush_notification_icon", "drawable", app.getPackageName()),
                shown.getSmallIcon().getResId());
        assertEquals(0xFFFF6D00, shown.color);

        // The tap is replayed by delivering the notification's saved content intent to the
        // activity and bringing it to the front, which yields onMessageClicked.
        game.newIntent(shadowOf(shown.contentIntent).getSavedIntent()).restart().resume();
        settle();
        assertEquals("{\"code\":1,\"msg\":\"success\",\"data\":{\"custom_data\":{\"gift\":1},\"fpush_from\":\"local\"}}",
                result(1, "push onMessageClicked").toString());

        FPX.call("push", "clearAllNotifications", null);
        // clearAllNotifications takes effect without a settle.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void aRepeatingNotificationIsSetAgainUntilCancelled() throws Exception {
        // Repeating notification 8 fires first 5 s ahead, then every 60 s.
        FPX.call("push", "sendLocalNotification", params("notificationId", 8, "notificationData", "{\"daily\":1}",
                "notificationDelaySecond", 5, "notificationIsRepeat", 1, "notificationIntervalSecond", 60));
        game.pause().stop();
        ExampleDevice.waitFor(alarms(), 130);
        settle();
        // By 130 s it fired at 5, 65 and 125 s, three notifications, and the next alarm keeps the
        // 60 000 ms interval.
        assertEquals(3, shadowOf(notifications()).size());
        assertEquals(60_000, alarms().peekNextScheduledAlarm().getIntervalMs());

        FPX.call("push", "cancelLocalNotification", params("notificationId", 8));
        // Cancelling removes the pending repeat alarm.
        assertEquals(0, alarms().getScheduledAlarms().size());

        // Two one-shot notifications, ids 9 and 10, both 50 s ahead.
        FPX.call("push", "sendLocalNotification", params("notificationId", 9, "notificationDelaySecond", 50));
        FPX.call("push", "sendLocalNotification", params("notificationId", 10, "notificationDelaySecond", 50));
        assertEquals(2, alarms().getScheduledAlarms().size());
        // the player leaves, the game's process ends and starts again: it still cancels them
        game.pause().stop();
        // A new process starts with FPPushInternal's static id list empty; clearing it here makes
        // the cancels below work without it.
        Field ids = FPPushInternal.class.getDeclaredField("list");
        ids.setAccessible(true);
        ids.set(null, new ArrayList<Integer>());
        // Unregisters and drops the FPPushLifecycle singleton so the next init registers a fresh
        // one, as at process start.
        Field lifecycle = FPPushLifecycle.class.getDeclaredField("instance");
        lifecycle.setAccessible(true);
        FunSdk.unregisterLifecycleCallback(lifecycle.get(null));
        lifecycle.set(null, null);
        // startGame starts a new server, so the old one is stopped first.
        server.stop();
        startGame();
        FPX.call("push", "cancelLocalNotification", params("notificationId", 9));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // cancelLocalNotification without an id cancels every remaining one.
        FPX.call("push", "cancelLocalNotification", params());
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void aRemoteDataMessageReachesTheGame() throws Exception {
        // Finds the app's messaging service through the manifest, so the test uses whichever class
        // is registered for MESSAGING_EVENT.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(FunSdk.getAppContext().getPackageName());
        ResolveInfo service = FunSdk.getAppContext().getPackageManager().resolveService(message, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.serviceInfo.name);

        // A message carrying only af-uinstall-tracking reaches nobody; only the second, with
        // fpush_title and custom_data, reaches the game, marked remote.
        Robolectric.buildService(cls, new Intent(message).putExtra("af-uinstall-tracking", "1")).create().startCommand(0, 1);
        Robolectric.buildService(cls, new Intent(message).putExtra("fpush_title", "News")
                .putExtra("custom_data", "{\"event\":\"cup\"}")).create().startCommand(0, 2);

        assertEquals("[push onMessageReceived {\"code\":1,\"msg\":\"success\",\"data\":{\"custom_data\":{\"event\":\"cup\"},\"fpush_from\":\"remote\"}}]",
                results.toString());
    }

    @Test
    public void notificationPermissionAndSettings() throws Exception {
        ShadowActivity activity = shadowOf(game.get());
        // Starting the activity asked for POST_NOTIFICATIONS.
        ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);

        FPX.call("push", "isNotificationEnabled", null);
        // Notifications count as enabled here and are answered as isEnable 1.
        assertEquals("[push isNotificationEnabled {\"code\":1,\"msg\":\"success\",\"data\":{\"isEnable\":1}}]", results.toString());

        // Takes an earlier started activity off the queue so the next read returns the settings
        // screen.
        activity.getNextStartedActivityForResult();
        FPX.call("push", "openNotificationSetting", null);
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.intent.getAction());
        assertEquals(FunSdk.getAppContext().getPackageName(), started.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The settings screen is started for result with request code 10001 and this package as
        // EXTRA_APP_PACKAGE.
        assertEquals(10001, started.requestCode);

        // getPushChannel returns its value directly: the same gcm channel the server recorded.
        assertEquals("gcm", FPX.callString("push", "getPushChannel", null));
    }
}
