package com.obterex.lproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.sdk.base.widget.toast.FunToastView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/**
 * The example game's run: the stand-in server, the app and its activity (which calls FPX.init,
 * pointing the config's servers at the stand-in), then the calls given in "example.args",
 * printing the SDK views on screen and a toast after each (module "device": what the player and
 * the phone do, see ExampleDevice, which also answers the screens the SDK opens).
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
            JSONObject init = new JSONObject().put("servers", servers(server.url()));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra("fpx_init", init.toString())
                    .putExtra("unity", unity);
            if (Boolean.getBoolean("example.gameShowUI")) {
                // as a game that draws the privacy popup itself sets it in fpx_module_config.json
                PrivacyWrapper.getInstance().attachBaseContext(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication(),
                        "{\"sdk_list\":[{\"plugin_class_name\":\"" + ObterexPrivacy.class.getName() + "\",\"extr\":{\"gameShowUI\":true}}]}");
            }
            ExampleDevice.setUp();
            ExampleDevice.server = server;
            ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
            Activity activity = game.get();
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
                if ("device".equals(module)) {
                    ExampleDevice.act(game, func, new JSONObject(params));
                    settle();
                    answerStartedActivities(activity);
                    printViews(activity);
                    continue;
                }
                String ret = unity
                        ? FPXBridge.callString(module, func, params)
                        : FPX.callString(module, func, toMap(new JSONObject(params)));
                System.out.println("return: " + module + " " + func + " \"" + ret + "\"");
                settle();
                answerStartedActivities(activity);
                if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
                printViews(activity);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * The config's servers, each at the stand-in's address (init's "servers" replaces whole
     * entries, so their configs come along; the addresses in their configs move too).
     */
    public static JSONObject servers(String url) throws Exception {
        JSONObject servers = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/fpx_config.json")),
                StandardCharsets.UTF_8).replace("http://127.0.0.1:18080", url)).getJSONObject("servers");
        for (Iterator<String> it = servers.keys(); it.hasNext(); ) {
            servers.getJSONObject(it.next()).put("domain", url);
        }
        return servers;
    }

    /**
     * The SDK views over the game, each with the page its web view loaded, if any.
     */
    private static void printViews(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            WebView web = findWebView(view);
            System.out.println("view: " + view.getClass().getSimpleName() + (web == null ? "" : " " + shadowOf(web).getLastLoadedUrl())
                    + (view instanceof FunToastView ? " \"" + texts(view) + "\"" : ""));
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = findWebView(((ViewGroup) view).getChildAt(i));
            if (web != null) return web;
        }
        return null;
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.opt(key);
            if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(((JSONArray) value).opt(i));
                value = list;
            }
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
     * As the system does, runs each screen the game started for a result (a sign-in screen) and
     * hands its answer back to the game.
     */
    public static void answerStartedActivities(Activity game) throws Exception {
        ShadowActivity.IntentForResult next;
        // the started-for-result queue is shared: only the game's own sign-in screens are taken
        while ((next = shadowOf(game).peekNextStartedActivityForResult()) != null && next.requestCode >= 0
                && next.intent.getComponent() != null && !ExampleDevice.isPictureScreen(next.intent)) {
            shadowOf(game).getNextStartedActivityForResult();
            Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity shown = Robolectric.buildActivity(type, next.intent).setup().get();
            System.out.println("activity: " + type.getSimpleName() + (shown.isFinishing()
                    ? " answered " + shadowOf(shown).getResultCode() : " still open"));
            if (shown.isFinishing()) {
                shadowOf(game).receiveResult(next.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
            }
            settle();
        }
    }

    /**
     * Lets the answers that arrive on the main thread through (about a second, by the main
     * thread's clock too, so that what the views post for later runs).
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ExampleDevice.step();
            Thread.sleep(20);
        }
    }
}
