/*
 * Starts the example game and checks whether it starts SplashActivity. By default it does, showing
 * a 320-pixel-wide image and finishing after SHOW_MILLIS. The FPXSplashImage meta-data value
 * "None" turns the splash off. A cached "fpx_has_splash" answer is used only when its ver equals
 * the app's version code.
 */
package com.obterex.sdk.fpx.platform.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milavia.sdk.base.utils.DeviceUtils;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The example game calls FPX.callGoogleSplash in its onCreate (a Unity start, so FPX.init is left
 * out here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class SplashTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startGame() {
        Robolectric.buildActivity(ExampleActivity.class,
                new Intent(app, ExampleActivity.class).putExtra("unity", true)).setup();
        // The first activity the game started, or null when it started none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startingTheGameShowsTheSplashImageThenGoesBackToTheGame() {
        Intent splash = startGame();

        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity page = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // The splash image is the first child of the content view.
        Drawable image = ((ImageView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getDrawable();
        assertEquals(320, image.getIntrinsicWidth());
        assertFalse(page.isFinishing());
        // Advancing the main looper by SHOW_MILLIS is enough for the page to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SHOW_MILLIS));
        assertTrue(page.isFinishing());
    }

    @Test
    public void metaDataNoneShowsNoSplash() {
        Bundle metaData = new Bundle();
        metaData.putString("FPXSplashImage", "None");
        // The meta-data is replaced before the game starts, because the game checks it in its
        // onCreate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        assertNull(startGame());
    }

    @Test
    public void theAnswerCachedForThisVersionIsUsedAndAnotherVersionsIsProbedAgain() throws Exception {
        int version = DeviceUtils.getVersionCode(app);
        // An entry for the current version that holds no file name makes the game skip the splash.
        FunSPUtil.putStr(app, "fpx_has_splash", new JSONObject().put("ver", version).toString());
        assertNull(startGame());

        // An entry for version+1 is ignored and the splash is looked up again. The new entry
        // stores the current version and the image file that was found.
        FunSPUtil.putStr(app, "fpx_has_splash", new JSONObject().put("ver", version + 1).toString());
        assertEquals(SplashActivity.class.getName(), startGame().getComponent().getClassName());
        JSONObject cached = new JSONObject(FunSPUtil.getStr(app, "fpx_has_splash", null));
        assertEquals(version, cached.getInt("ver"));
        assertEquals("fpx_splash_image.png", cached.getString("file"));
    }
}
