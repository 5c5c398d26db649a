package com.obterex.sdk.fpx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.lproject.ExampleApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * FPX.init as the game's first (a JVM of its own: later inits replay the first answer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class PlatformInitTest extends PlatformGame {

    @Test
    public void initAnswersOnceThePluginsInitRanAndShowsTheSandboxBadge() {
        int init = results.indexOf("platform init {\"code\":1,\"msg\":\"ok\",\"data\":\"\"}");
        assertTrue(results.toString(), init >= 0);
        // the launch link follows the init answer
        assertEquals("platform openURL {\"code\":1,\"msg\":\"\",\"data\":{\"openURL\":\"lproject:\\/\\/open?gift=1\"}}", results.get(init + 1));
        assertEquals("[init en]", calls.toString());
        assertTrue(FunViewManager.contains("platform", "debugTipsView"));

        controller.pause();
        assertEquals("[init en, onPause]", calls.toString());
    }
}
