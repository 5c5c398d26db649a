/*
 * Checks that a BI event traced while the server is unreachable stays in ReportDBHelper's store
 * and is uploaded once a reachable server is configured. The second init with a new URL is what
 * lets the stored event go out.
 */
package com.obterex.sdk.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.bi.component.BaseComponent;
import com.obterex.sdk.bi.internal.db.ReportDBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class BIReportTest {

    private static FunLogAgent.Config config(String url) {
        return new FunLogAgent.Config("app", "1", "1.0", "1001", url + "/api/bi");
    }

    @Test
    public void eventsStayStoredWhileTheServerIsDownAndGoWhenItIsBack() throws Exception {
        // A server is started and stopped at once only to get a URL where nothing listens.
        StubServer down = StubServer.start(0);
        String downUrl = down.url();
        down.stop();
        FunLogAgent.getInstance().init(config(downUrl));
        BaseComponent.getInstance().traceEvent("pay_end", "eagle", true, new JSONObject(), null, null);
        Thread.sleep(1500);
        // After 1.5 s the failed upload has left the event stored.
        assertEquals(1, ReportDBHelper.getInstance().getLastEvent(10).size());

        StubServer server = StubServer.start(0);
        try {
            FunLogAgent.getInstance().init(config(server.url()));
            // Polls every 50 ms, up to 100 times (about 5 s), until the store empties.
            for (int i = 0; i < 100 && !ReportDBHelper.getInstance().getLastEvent(10).isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertTrue(ReportDBHelper.getInstance().getLastEvent(10).isEmpty());
            // Exactly one event arrives, so the stored event was sent once and not duplicated.
            assertEquals(1, server.bi.received().size());
            assertEquals("pay_end", server.bi.received().get(0).getString("event"));
        } finally {
            server.stop();
        }
    }
}
