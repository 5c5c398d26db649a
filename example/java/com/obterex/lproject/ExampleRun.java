package com.obterex.lproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterex.sdk.fpx.bridge.FPXBridge;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.privacy.ObterexPrivacy;
import com.obterex.sdk.fpx.privacy.PrivacyWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import stubs.StubServer;

/**
 * The example game's run: the stand-in server, the app and its activity (which calls FPX.init,
 * pointing the config's servers at the stand-in), then the calls given in "example.args".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        JSONArray args = new JSONArray(System.getProperty("example.args", "[]"));
        boolean unity = args.length() > 0 && "--unity".equals(args.getString(0));
        StubServer server = StubServer.start(StubServer.port());
        try {
            // the config's servers, those on the stand-in's default address moved to its own
            String config = new String(RuntimeEnvironment.getApplication().getAssets().open("fpx_config.json").readAllBytes(), StandardCharsets.UTF_8);
            JSONObject init = new JSONObject().put("servers",
                    new JSONObject(config.replace("http://127.0.0.1:18080", server.url())).getJSONObject("servers"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra("fpx_init", init.toString())
                    .putExtra("unity", unity);
            if (Boolean.getBoolean("example.gameShowUI")) {
                // as a game that draws the privacy popup itself sets it in fpx_module_config.json
                PrivacyWrapper.getInstance().attachBaseContext(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication(),
                        "{\"sdk_list\":[{\"plugin_class_name\":\"" + ObterexPrivacy.class.getName() + "\",\"extr\":{\"gameShowUI\":true}}]}");
            }
            Activity game = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            showStartedActivities();
            if (unity) {
                FPXBridge.setGameObjectName("FPXGame");
                FPXBridge.init(init.toString());
            }
            settle();
            for (int i = unity ? 1 : 0; i + 2 < args.length() + 1 && i + 1 < args.length(); i += 3) {
                String module = args.getString(i);
                String func = args.getString(i + 1);
                String params = args.optString(i + 2, "{}");
                if ("ui".equals(module)) {
                    ExampleUi.act(game, func, new JSONObject(params));
                    continue;
                }
                String ret = unity
                        ? FPXBridge.callString(module, func, params)
                        : FPX.callString(module, func, toMap(new JSONObject(params)));
                System.out.println("return: " + module + " " + func + " \"" + ret + "\"");
                settle();
            }
        } finally {
            server.stop();
        }
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.opt(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    /**
     * As the system does, shows each activity that was started (the splash), lets a few seconds
     * pass and tells whether it closed again, back to the game.
     */
    private static void showStartedActivities() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue; // the system's own (a permission dialog)
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity shown = Robolectric.buildActivity(type, next).setup().get();
            View content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
            Drawable image = content instanceof ImageView ? ((ImageView) content).getDrawable() : null;
            System.out.println("activity: " + type.getSimpleName() + " shows " + (image == null ? content
                    : "an image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("activity: " + type.getSimpleName() + (shown.isFinishing() ? " finished" : " still open"));
        }
    }

    /**
     * Lets the answers that arrive on the main thread through (about a second).
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
