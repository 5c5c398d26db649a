package com.obterex.lproject;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obterex.sdk.fpx.bridge.FPXBridge;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/**
 * The example game's run: the stand-in server, the app and its activity (which calls FPX.init,
 * pointing the config and push servers at the stand-in), then the calls given in "example.args"
 * (module "device": what the player and the phone do, see ExampleDevice).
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
            JSONObject init = new JSONObject().put("servers", new JSONObject()
                    .put("sdk_config_server", new JSONObject().put("domain", server.url()))
                    .put("push", new JSONObject().put("domain", server.url())));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra("fpx_init", init.toString())
                    .putExtra("unity", unity);
            ExampleDevice.setUp();
            ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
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
            if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(((JSONArray) value).opt(i));
                value = list;
            }
            map.put(key, value);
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
