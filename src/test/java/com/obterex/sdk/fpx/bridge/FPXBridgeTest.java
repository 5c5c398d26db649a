/*
 * Starts ExampleActivity as a Unity game, through the "unity" extra, against a local StubServer.
 * It then makes FPXBridge calls to a module that is not loaded while System.out is captured. Each
 * call's result is expected as a printed line UnitySendMessage(FPXGame, FPXCallback, json). The
 * test filters those lines, parses them and checks module, func and the code -1001.
 */
package com.obterex.sdk.fpx.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.lproject.ExampleRun;
import com.obterex.sdk.privacy.PrivacyAgreed;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import stubs.StubServer;

/**
 * A Unity game: its activity leaves init to the bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class FPXBridgeTest {

    @Test
    public void resultsOfBridgeCallsReachUnitySendMessage() throws Exception {
        PrivacyAgreed.before();
        StubServer server = StubServer.start(0);
        Robolectric.buildActivity(ExampleActivity.class,
                new Intent(FunSdk.getAppContext(), ExampleActivity.class).putExtra("unity", true)).setup();
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Printing is captured from here, after the activity is set up. The finally block puts
        // System.out back even when a call throws, so later tests print normally.
        System.setOut(new PrintStream(sent, true, "UTF-8"));
        try {
            // Set before init and the calls, because the expected prefix names FPXGame.
            FPXBridge.setGameObjectName("FPXGame");
            FPXBridge.init(new JSONObject().put("servers", ExampleRun.servers(server.url())).toString());
            FPXBridge.call("nomodule", "hello", "{\"a\":{\"b\":1}}");
            // The string "null" here and a Java null on the next line are both accepted as params.
            // With no such module the bool result is false and the string result is empty.
            assertFalse(FPXBridge.callBool("nomodule", "isReady", "null"));
            assertEquals("", FPXBridge.callString("nomodule", "name", null));
        } finally {
            System.setOut(out);
            server.stop();
        }

        String prefix = "UnitySendMessage(FPXGame, FPXCallback, ";
        // the modules' stand-ins print too, and the platform module's answer to init is sent; the calls' results are the others
        String[] lines = Arrays.stream(sent.toString("UTF-8").split("\n"))
                .filter(l -> l.startsWith(prefix) && !l.contains("\"func\":\"init\"")).toArray(String[]::new);
        // One line for each of the three calls, in call order: hello, isReady, name.
        assertEquals(3, lines.length);
        // The JSON sits between the prefix and the closing parenthesis, which the length minus one
        // drops.
        JSONObject first = new JSONObject(lines[0].substring(prefix.length(), lines[0].length() - 1));
        assertEquals("nomodule", first.getString("module"));
        assertEquals("hello", first.getString("func"));
        assertEquals(-1001, first.getJSONObject("result").getInt("code"));
        assertEquals("isReady", new JSONObject(lines[1].substring(prefix.length(), lines[1].length() - 1)).getString("func"));
    }
}
