package com.obterex.sdk.fpx.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/**
 * The example game has called FPX.init; the crash module's backend is CrashFirebase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class CrashFirebaseTest {

    private static final String STACK = "[{\"class\":\"Game.Hero\",\"method\":\"Attack\",\"file\":\"Hero.cs\",\"line\":42},"
            + "{\"class\":\"Game.Battle\",\"method\":\"Update\",\"file\":\"Battle.cs\",\"line\":7}]";
    private static final String RECORDED = "recordException(java.lang.Exception: NullReference:hero is null at "
            + "[Game.Hero.Attack(Hero.cs:42), Game.Battle.Update(Battle.cs:7)])";

    private StubServer server;

    @Before
    public void startGame() throws Exception {
        // a new game process: FPX inits its modules again (else it replays the first init's answer)
        Field initCode = FPXInternal.class.getDeclaredField("initCode");
        initCode.setAccessible(true);
        initCode.setInt(FPXInternal.getInstance(), 0);
        server = StubServer.start(0);
        JSONObject init = new JSONObject().put("servers", new JSONObject()
                .put("sdk_config_server", new JSONObject().put("domain", server.url())));
        Robolectric.buildActivity(ExampleActivity.class,
                new Intent(FunSdk.getAppContext(), ExampleActivity.class).putExtra("fpx_init", init.toString())).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static List<String> newCalls(int from) {
        return FirebaseCrashlytics.calls.subList(from, FirebaseCrashlytics.calls.size());
    }

    @Test
    public void logUserIdCustomKeysAndExceptionsReachCrashlytics() throws Exception {
        int from = FirebaseCrashlytics.calls.size();
        FPX.call("crash", "crashLog", params("log_message", "boss fight"));
        FPX.call("crash", "setUserId", params("userId", "u-1001"));
        Map<String, Object> keys = new java.util.LinkedHashMap<>();
        keys.put("level", 3);
        keys.put("vip", true);
        keys.put("name", "x");
        keys.put("score", 12345678901L);
        keys.put("ratio", 0.5);
        keys.put("nothing", null);
        FPX.call("crash", "setCustomKey", keys);
        FPX.call("crash", "recordException", params("name", "NullReference", "reason", "hero is null", "stackTrace", new JSONArray(STACK)));
        List<String> calls = newCalls(from);
        assertEquals("log(boss fight)", calls.get(0));
        assertEquals("setUserId(u-1001)", calls.get(1));
        for (String key : Arrays.asList("level=3 (Integer)", "vip=true (Boolean)", "name=x (String)", "score=12345678901 (Long)",
                "ratio=0.5 (Double)", "nothing= (String)")) {
            assertTrue(calls.get(2), calls.get(2).contains(key));
        }
        assertEquals(RECORDED, calls.get(3));
    }

    @Test
    public void recordExceptionTakesEachStackFormAndAPlainMessage() throws Exception {
        int from = FirebaseCrashlytics.calls.size();
        List<JSONObject> list = Arrays.asList(new JSONArray(STACK).getJSONObject(0), new JSONArray(STACK).getJSONObject(1));
        FPX.call("crash", "recordException", params("name", "NullReference", "reason", "hero is null", "stackTrace", list));
        FPX.call("crash", "recordException", params("name", "NullReference", "reason", "hero is null", "stackTrace", STACK));
        FPX.call("crash", "recordException", params("name", "E", "reason", "raw", "stackTrace", "at Hero.cs line 42"));
        FPX.call("crash", "recordException", params("log_message", "plain failure", "name", "ignored"));
        List<String> calls = newCalls(from);
        assertEquals(4, calls.size());
        assertEquals(RECORDED, calls.get(0));
        assertEquals(RECORDED, calls.get(1));
        assertTrue(calls.get(2), calls.get(2).startsWith("recordException(java.lang.Throwable: E:raw\nstackTrace:at Hero.cs line 42 at "));
        assertTrue(calls.get(3), calls.get(3).startsWith("recordException(java.lang.Throwable: plain failure at "));
    }
}
