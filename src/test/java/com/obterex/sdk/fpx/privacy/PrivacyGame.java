package com.obterex.sdk.fpx.privacy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.sdk.fpx.platform.PlatformDistribution;
import com.obterex.sdk.fpx.platform.PlatformGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * The example game against the stand-in server, its servers all there, with the platform test's
 * login plugin (it answers init and logout as an account plugin does). startGame() starts it, so
 * that a test can first set up what the player did before.
 */
public abstract class PrivacyGame {

    final List<String> results = new ArrayList<>();
    StubServer server;
    ActivityController<ExampleActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        PlatformDistribution.getInstance().init(FunSdk.getAppContext(), new JSONArray().put(new JSONObject()
                .put("plugin_class_name", PlatformGame.LoginPlugin.class.getName())
                .put("sdk_type", "ChannelUseTypeOnlyLogin")
                .put("extr", new JSONObject())));
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The game starts and calls FPX.init with the config's servers at the stand-in. */
    void startGame() throws Exception {
        String config;
        try (InputStream in = FunSdk.getAppContext().getAssets().open("fpx_config.json")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("http://127.0.0.1:18080", server.url());
        }
        JSONObject init = new JSONObject().put("servers", new JSONObject(config).getJSONObject("servers"));
        controller = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(FunSdk.getAppContext(), ExampleActivity.class).putExtra("fpx_init", init.toString())).setup();
        settle();
    }

    /** The views of that type on the game's screen. */
    <T extends View> List<T> shown(Class<T> type) {
        List<T> found = new ArrayList<>();
        find(controller.get().getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void find(View v, Class<T> type, List<T> found) {
        if (!v.isShown()) return;
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }

    /** Every text on the screen, joined. */
    String screenText() {
        StringBuilder all = new StringBuilder();
        for (TextView tv : shown(TextView.class)) all.append(tv.getText()).append('\n');
        return all.toString();
    }

    /** The player taps the topmost button, or link in a text, that shows the text. */
    void tap(String text) throws Exception {
        List<TextView> views = shown(TextView.class);
        for (int i = views.size() - 1; i >= 0; i--) {
            TextView tv = views.get(i);
            if (text.contentEquals(tv.getText())) {
                tv.performClick();
                settle();
                return;
            }
            if (tv.getText() instanceof Spanned) {
                Spanned s = (Spanned) tv.getText();
                for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
                    if (text.contentEquals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)))) {
                        span.onClick(tv);
                        settle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("nothing shows \"" + text + "\" in " + screenText());
    }

    /** The result of the first callback of module and func, waiting for it up to 5 s; or null. */
    JSONObject result(String moduleFunc) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (String r : results) {
                if (r.startsWith(moduleFunc + " ")) return new JSONObject(r.substring(moduleFunc.length() + 1));
            }
            settle();
        }
        return null;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
