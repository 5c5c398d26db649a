/*
 * Checks that FPX.init waits for the remote config when the config server reports a newer version
 * than the init's server_version. The stub is told to report 7 through a system property and init
 * names 5, so the common module has no listener when init returns. The test then pumps the main
 * looper until listeners appear. Finally it checks that ConfigTools holds the merged version and
 * the stub's domain.
 */
package com.obterex.sdk.fpx.core.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.privacy.PrivacyAgreed;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class FPXBlockingInitTest {

    @Test
    public void aNewerServerVersionWaitsForTheRemoteConfigAndMergesIt() throws Exception {
        // Set before the stub starts and cleared in finally, so other tests do not see version 7.
        System.setProperty("stub.config.version", "7");
        StubServer server = StubServer.start(0);
        PrivacyAgreed.before();
        try {
            FPX.init(new JSONObject()
                    .put("server_version", 5)
                    .put("servers", new JSONObject().put("sdk_config_server", new JSONObject().put("domain", server.url()))
                            .put("privacy", new JSONObject().put("domain", server.url()))), null);
            BaseCoreWrapper common = BaseWrapperManager.getInstance().getWrappersCache().get("common");
            assertNull(common.mListener);

            // Up to 250 rounds of idle plus a 20 ms sleep.
            for (int i = 0; i < 250 && common.mListener == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            assertNotNull(common.mListener);
            assertNotNull(BaseWrapperManager.getInstance().getWrappersCache().get("crash").mListener);
            assertEquals(7, ConfigTools.INSTANCE.getFpxConfigByKey("version"));
            assertEquals(server.url(), ConfigTools.INSTANCE.getHttpDomainUrl("sdk_config_server"));
        } finally {
            server.stop();
            System.clearProperty("stub.config.version");
        }
    }
}
