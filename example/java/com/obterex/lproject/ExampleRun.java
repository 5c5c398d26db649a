package com.obterex.lproject;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.widget.interfaces.IFunView;

import com.obterex.sdk.fpx.bridge.FPXBridge;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import stubs.StubServer;

/**
 * The example game's run: the stand-in server, the app and its activity (which calls FPX.init,
 * pointing the config server at the stand-in), then the calls given in "example.args".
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
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            if (unity) {
                FPXBridge.setGameObjectName("FPXGame");
                FPXBridge.init(init.toString());
            }
            settle();
            for (int i = unity ? 1 : 0; i + 2 < args.length() + 1 && i + 1 < args.length(); i += 3) {
                String module = args.getString(i);
                String func = args.getString(i + 1);
                String params = args.optString(i + 2, "{}");
                String ret = unity
                        ? FPXBridge.callString(module, func, params)
                        : FPX.callString(module, func, toMap(new JSONObject(params)));
                System.out.println("return: " + module + " " + func + " \"" + ret + "\"");
                settle();
                printViews(activity);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * The config's servers, each at the stand-in's address (init's "servers" replaces whole
     * entries, so their configs come along).
     */
    public static JSONObject servers(String url) throws Exception {
        JSONObject servers = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/fpx_config.json")),
                StandardCharsets.UTF_8)).getJSONObject("servers");
        for (Iterator<String> it = servers.keys(); it.hasNext(); ) {
            servers.getJSONObject(it.next()).put("domain", url);
        }
        return servers;
    }

    /**
     * The SDK views open over the game's screen, as a player would see them.
     */
    private static void printViews(ExampleActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        StringBuilder views = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            if (view instanceof IFunView) {
                views.append(' ').append(view.getClass().getSimpleName());
            }
        }
        System.out.println("views:" + (views.length() == 0 ? " (none)" : views));
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.opt(key));
        }
        return map;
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
