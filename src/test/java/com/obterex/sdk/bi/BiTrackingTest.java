/*
 * Traces a BI event before FPX is initialised, then starts the example game. It checks that the
 * event waits in CacheDBHelper and is later built with the user and role data set beforehand. The
 * built event is uploaded along with the config_server success event. Both local stores must be
 * empty at the end. The user and game data must be set before the early trace for its properties
 * to carry them.
 */
package com.obterex.sdk.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.privacy.PrivacyAgreed;
import com.obterex.sdk.bi.internal.db.CacheDBHelper;
import com.obterex.sdk.bi.internal.db.ReportDBHelper;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubs.StubServer;

/**
 * BI event tracking through FPX: the example game's activity calls FPX.init with the config and
 * BI servers at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class BiTrackingTest {

    /**
     * Returns the first event the server received with this name. A null status matches any
     * status; otherwise the status must equal detail.status.
     */
    private static JSONObject find(StubServer server, String event, String status) {
        for (JSONObject received : server.bi.received()) {
            if (event.equals(received.optString("event"))
                    && (status == null || status.equals(received.optJSONObject("detail").optString("status")))) {
                return received;
            }
        }
        return null;
    }

    @Test
    public void eventsBeforeInitAreCachedThenAllAreBuiltAndUploaded() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            // User and role data are set before any init, so the cached event can pick them up
            // when it is built.
            FPXUserData user = new FPXUserData();
            user.accountId = "fp-42";
            user.userIdCreateTs = 1700000000L;
            FPXData.getInstance().updateUserData(user);
            FPXGameData role = new FPXGameData();
            role.roleId = "role-7";
            role.serverId = "s1";
            FPXData.getInstance().updateGameData(role);
            FPXLogAgent.getInstance().traceEvent("early_event", "core", Collections.singletonMap("step", 1));
            // Before init the event goes to the cache store, not the report store.
            assertEquals(1, CacheDBHelper.getInstance().getLastEvent(10).size());

            JSONObject servers = new JSONObject()
                    .put("sdk_config_server", new JSONObject().put("domain", server.url()))
                    .put("bi", new JSONObject().put("domain", server.url()))
                    .put("privacy", new JSONObject().put("domain", server.url()));
            PrivacyAgreed.before();
            Robolectric.buildActivity(ExampleActivity.class, new Intent(FunSdk.getAppContext(), ExampleActivity.class)
                    .putExtra("fpx_init", new JSONObject().put("servers", servers).toString())).setup();
            // Polls up to 200 times at 50 ms (about 10 s) until the config_server success event
            // has arrived and the report store is empty, so every built event has been sent.
            for (int i = 0; i < 200 && (find(server, "config_server", "success") == null
                    || !ReportDBHelper.getInstance().getLastEvent(1).isEmpty()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            JSONObject early = find(server, "early_event", null);
            assertNotNull(early);
            assertEquals("core", early.getString("event_tag"));
            assertEquals("fp-42", early.getString("fpid"));
            assertEquals(1, early.getJSONObject("detail").getInt("step"));
            JSONObject properties = early.getJSONObject("properties");
            assertEquals("1", properties.getString("channel_id"));
            // userIdCreateTs is given in seconds and reported in milliseconds: 1700000000 × 1000 =
            // 1700000000000.
            assertEquals(1700000000000L, properties.getLong("fpid_create_ts"));
            assertEquals("role-7", properties.getString("game_uid"));
            assertEquals("s1", properties.getString("gameserver_id"));

            JSONObject risk = find(server, "config_server", "success");
            assertNotNull(risk);
            assertEquals("2.1", risk.getString("data_version"));
            assertEquals("com.obterex.lproject.global", risk.getJSONObject("detail").getString("game_id"));
            // The cached event was moved out of the cache, and the report store has nothing left
            // to send.
            assertTrue(CacheDBHelper.getInstance().getLastEvent(10).isEmpty());
            assertTrue(ReportDBHelper.getInstance().getLastEvent(10).isEmpty());
        } finally {
            server.stop();
        }
    }
}
