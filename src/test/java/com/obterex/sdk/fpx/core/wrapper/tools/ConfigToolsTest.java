/*
 * Tests how ConfigTools.INSTANCE merges a remote config with the game's own config and the values
 * it starts with, and that a failed remote fetch leaves everything as it was. Both tests share the
 * same singleton, so a value one test merges can still be there in the other. For that reason the
 * second test reads the current version before it acts instead of assuming a value.
 */
package com.obterex.sdk.fpx.core.wrapper.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.lproject.ExampleApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ConfigToolsTest {

    private static JSONObject servers(String key, String domain) throws Exception {
        return new JSONObject().put("servers", new JSONObject().put(key, new JSONObject().put("domain", domain)));
    }

    @Test
    public void remoteConfigMergesServersByKeyAndReplacesOtherKeys_gameServersWin() throws Exception {
        ConfigTools config = ConfigTools.INSTANCE;
        // This is read before either update, so it shows the starting value "1.0" of this key.
        assertEquals("1.0", config.getFpxConfigByKey("sub_channel_id"));

        config.gameConfigJsonUpdate(servers("sdk_config_server", "http://game"));
        // The second put of "servers" replaces the object that servers() built, so the remote
        // config carries two servers and a version.
        config.fpxConfigJsonUpdate(servers("sdk_config_server", "http://remote")
                .put("version", 3)
                .put("servers", new JSONObject()
                        .put("sdk_config_server", new JSONObject().put("domain", "http://remote"))
                        .put("notice", new JSONObject().put("domain", "http://notice"))));

        // The game's domain wins over the remote one for a key both name. The notice key, which
        // only the remote config has, is taken from the remote config.
        assertEquals("http://game", config.getHttpDomainUrl("sdk_config_server"));
        assertEquals("http://notice", config.getHttpDomainUrl("notice"));
        // The version key is replaced by the remote value. A key the remote config lacks, app_id,
        // keeps its earlier value.
        assertEquals(3, config.getFpxConfigByKey("version"));
        assertEquals("com.obterex.lproject.global", config.getFpxConfigByKey("app_id"));
    }

    @Test
    public void unreachableConfigServerLetsABlockingInitGoOnUnchanged() throws Exception {
        ConfigTools config = ConfigTools.INSTANCE;
        // Nothing listens on port 1 of the loopback address, so the remote fetch fails instead of
        // reaching a server.
        config.gameConfigJsonUpdate(servers("sdk_config_server", "http://127.0.0.1:1"));
        // The version is captured now because the shared singleton may hold whatever an earlier
        // test merged.
        Object version = config.getFpxConfigByKey("version");
        CompletableFuture<Boolean> merged = new CompletableFuture<>();

        // The callback completes the future with whether a merge happened.
        config.getRemoteConfig(new JSONObject().put("server_version", 5), merged::complete);
        // Idles the main looper with a 20 ms sleep up to 500 times, about 10 s, so callbacks
        // posted there run. The loop stops as soon as the callback has fired.
        for (int i = 0; i < 500 && !merged.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // get with a timeout fails the test instead of hanging if the callback never came. An
        // answer of false means nothing was merged.
        assertFalse(merged.get(1, TimeUnit.SECONDS));
        assertEquals(version, config.getFpxConfigByKey("version"));
        // Nothing is stored under the config tag, so a failed fetch saves no config.
        assertEquals("", FunSPref.getStr(FunSdk.getAppContext(), config.getConfigTag(), ""));
    }
}
