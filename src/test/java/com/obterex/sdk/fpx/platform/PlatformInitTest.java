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
        assertTrue(results.contains("platform init {\"code\":1,\"msg\":\"ok\",\"data\":\"\"}"));
        assertEquals("[init en]", calls.toString());
        assertTrue(FunViewManager.contains("platform", "debugTipsView"));

        controller.pause();
        assertEquals("[init en, onPause]", calls.toString());
    }
}
