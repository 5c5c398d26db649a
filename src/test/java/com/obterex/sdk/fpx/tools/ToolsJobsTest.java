/*
 * Runs the tools module's functions the way the example game calls them through FPX, and checks
 * the single answer each gives. startGame resets FPXInternal's initCode and FileProvider's root
 * cache, uses a StubServer for the config and picture review domains, marks privacy agreed and
 * starts the activity. settle advances both the main looper and ExampleDevice, which answers the
 * picker, camera and permission screens as the example.device system property says. call() clears
 * results, turns a JSON string into the params map, settles, and asserts exactly one answer under
 * the expected name.
 */
package com.obterex.sdk.fpx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.milavia.sdk.base.FunSdk;
import com.obterex.lproject.ExampleActivity;
import com.obterex.lproject.ExampleApp;
import com.obterex.lproject.ExampleDevice;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.privacy.PrivacyAgreed;
import com.obterex.sdk.tool.activity.PictureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/**
 * The tools module's jobs, through FPX as the example game calls them, with the device stand-in
 * answering the picture screens and the stand-in review server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ToolsJobsTest {

    /**
     * Answers as "module func json", filled by the listener the example activity forwards to.
     */
    private final List<String> results = new ArrayList<>();
    private StubServer server;

    @Before
    public void startGame() throws Exception {
        // a new game process: FPX inits its modules again (else it replays the first init's answer)
        Field initCode = FPXInternal.class.getDeclaredField("initCode");
        initCode.setAccessible(true);
        initCode.setInt(FPXInternal.getInstance(), 0);
        // A value left by an earlier test would change how the device answers screens, so it is
        // cleared here and after each test.
        System.clearProperty("example.device");
        // FileProvider keeps each authority's roots for the process: the last test's cache dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = StubServer.start(0);
        ExampleDevice.setUp();
        ExampleActivity.listener = (module, func, result) -> results.add(module + " " + func + " " + result);
        JSONObject init = new JSONObject().put("servers", new JSONObject()
                .put("sdk_config_server", new JSONObject().put("domain", server.url()))
                .put("pic_upload_review", new JSONObject().put("domain", server.url())));
        PrivacyAgreed.before();
        // The init JSON reaches the activity as fpx_init; setup() runs it to resumed.
        Robolectric.buildActivity(ExampleActivity.class,
                new Intent(FunSdk.getAppContext(), ExampleActivity.class).putExtra("fpx_init", init.toString())).setup();
        settle();
        // The init's answers are dropped so call() counts only its own.
        results.clear();
    }

    @After
    public void stop() {
        System.clearProperty("example.device");
        server.stop();
    }

    /**
     * Each of 40 rounds runs the main looper, lets ExampleDevice answer any screen it has open,
     * then sleeps 20 ms: at least 0.8 s per settle for work from worker threads and the server.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ExampleDevice.step();
            Thread.sleep(20);
        }
    }

    /**
     * Most functions answer under their own name.
     */
    private JSONObject call(String func, String params) throws Exception {
        return call(func, params, func);
    }

    /** The one answer, under the function name answer, to the call. */
    private JSONObject call(String func, String params, String answer) throws Exception {
        // Cleared first so the one-answer check counts only this call.
        results.clear();
        JSONObject json = new JSONObject(params);
        Map<String, Object> map = new HashMap<>();
        // keys() is an Iterator, so a method reference to it serves as the Iterable; values keep
        // their JSON types, so "200" stays a String.
        for (String key : (Iterable<String>) json::keys) map.put(key, json.get(key));
        FPX.call("tools", func, map);
        settle();
        assertEquals(results.toString(), 1, results.size());
        String prefix = "tools " + answer + " ";
        assertTrue(results.get(0), results.get(0).startsWith(prefix));
        return new JSONObject(results.get(0).substring(prefix.length()));
    }

    @Test
    public void pickedPictureIsCopiedAndCropped_cancelAnswersMinus2_anUnreadableOneMinus1() throws Exception {
        // Type "0" goes through the document picker; width 200 and height 100 ask for a crop to
        // that size, which the file's decoded bounds confirm.
        JSONObject result = call("getCustomPic", "{\"type\":\"0\",\"width\":\"200\",\"height\":\"100\"}");

        assertEquals(1, result.getInt("code"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the saved file's size, without decoding its pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getJSONObject("data").getString("path"), bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(100, bounds.outHeight);

        // With cancel, the device dismisses the picker and the answer is -2.
        System.setProperty("example.device", "cancel");
        assertEquals(-2, call("getCustomPic", "{\"type\":\"0\"}").getInt("code"));

        // a picked document that can't be read: the selection fails, nothing goes to the cropper
        System.setProperty("example.device", "ok");
        // Any read of the picked picture's URI now throws, so copying it fails.
        shadowOf(FunSdk.getAppContext().getContentResolver()).registerInputStreamSupplier(ExampleDevice.PICTURE, () -> {
            throw new IllegalStateException("unreadable");
        });
        assertEquals(-1, call("getCustomPic", "{\"type\":\"0\",\"width\":\"200\",\"height\":\"100\"}").getInt("code"));
    }

    @Test
    public void aPictureScreenRecreatedWhileThePickerIsOpenAnswersItsResult() throws Exception {
        // No settle, so ExampleDevice does not answer; the PictureActivity is built by hand from
        // the start intent the call recorded.
        FPX.call("tools", "getCustomPic", Collections.singletonMap("type", "0"));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<PictureActivity> screen = Robolectric.buildActivity(PictureActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Keeps the request code the first instance used for its picker.
        int picker = pickerStarted(screen.get());
        // the system recreates the screen (a configuration change) while the picker is open
        screen.recreate();
        // The recreated screen does not open a second picker.
        assertEquals(-1, pickerStarted(screen.get()));

        // The result reaches the new instance under the old request code and still completes the
        // call with code 1.
        shadowOf(screen.get()).callOnActivityResult(picker, Activity.RESULT_OK, new Intent().setData(ExampleDevice.PICTURE));
        settle();
        assertEquals(results.toString(), 1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("tools getCustomPic {\"code\":1,"));
    }

    /** The request code of the document picker that the screen started since the last look, or -1. */
    private static int pickerStarted(Activity screen) {
        ShadowActivity.IntentForResult started;
        // Takes started activities off the queue until an ACTION_OPEN_DOCUMENT one is found, so a
        // later look sees only starts after it.
        while ((started = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (Intent.ACTION_OPEN_DOCUMENT.equals(started.intent.getAction())) return started.requestCode;
        }
        return -1;
    }

    @Test
    public void cameraAsksForThePermissionFirst_denialAnswersMinus3() throws Exception {
        // With deny, the device refuses the camera permission; the call answers -3 and shows the
        // toast.
        System.setProperty("example.device", "deny");
        assertEquals(-3, call("getCustomPic", "{\"type\":\"1\"}").getInt("code"));
        assertEquals("No camera permission: the picture can't be taken.", ShadowToast.getTextOfLatestToast());

        System.setProperty("example.device", "ok");
        // Once granted, the camera's result is a saved file with content.
        JSONObject result = call("getCustomPic", "{\"type\":\"1\"}");
        assertEquals(1, result.getInt("code"));
        assertTrue(new File(result.getJSONObject("data").getString("path")).length() > 0);
    }

    @Test
    public void savePicToAlbumAnswersMinus1ForAMissingFile() throws Exception {
        // A file that exists is saved with code 1; a path to nothing answers -1.
        assertEquals(1, call("savePicToAlbum", "{\"imagePath\":\"" + ExampleDevice.PICTURE_FILE + "\"}").getInt("code"));
        assertEquals(-1, call("savePicToAlbum", "{\"imagePath\":\"/no/such/picture.png\"}").getInt("code"));
    }

    @Test
    public void uploadImageCheckPicAnswersTheStoredPicture_withoutDomainTheCodesError() throws Exception {
        // The StubServer stores the upload and answers review_status pending with a URL that
        // serves it.
        JSONObject result = call("uploadImageCheckPic", "{\"imagePath\":\"" + ExampleDevice.PICTURE_FILE + "\"}");

        assertEquals(1, result.getInt("code"));
        assertEquals("pending", result.getJSONObject("data").getString("review_status"));
        // Fetching that URL gives as many bytes as the file has, so the whole picture was
        // uploaded.
        try (InputStream in = new URL(result.getJSONObject("data").getString("url")).openStream()) {
            assertEquals(ExampleDevice.PICTURE_FILE.length(), in.readAllBytes().length);
        }

        // An empty pic_upload_review domain makes the call answer -1 with the baseUrl message
        // instead of sending.
        ConfigTools.INSTANCE.gameConfigJsonUpdate(new JSONObject("{\"servers\":{\"pic_upload_review\":{\"domain\":\"\"}}}"));
        result = call("uploadImageCheckPic", "{\"imagePath\":\"" + ExampleDevice.PICTURE_FILE + "\"}");
        assertEquals(-1, result.getInt("code"));
        assertEquals("[FPXToolsApi|uploadImageCheckPic] baseUrl is null", result.getString("msg"));
    }

    @Test
    public void avatarUploadAfterLoginAndEnterGame_aWrongSignatureIsRefused() throws Exception {
        // The upload comes after login and entering the game, so the account id and the role and
        // server ids are written to FPXData first.
        FPXUserData user = new FPXUserData();
        user.accountId = "acc-1";
        FPXData.getInstance().updateUserData(user);
        FPXGameData game = new FPXGameData();
        game.roleId = "role-1";
        game.serverId = "s1";
        FPXData.getInstance().updateGameData(game);
        String params = "{\"imagePath\":\"" + ExampleDevice.PICTURE_FILE + "\",\"payload\":\"p1\",\"level\":\"3\"}";

        assertEquals(1, call("uploadCheckPic", params).getInt("code"));
        // a level that is no whole number ends the upload with a failure answer
        assertEquals(-1, call("uploadCheckPic", params.replace("\"3\"", "\"1.5\"")).getInt("code"));

        // A second server with another app secret refuses the request's signature; the property is
        // cleared right after its start, so no later server picks it up.
        System.setProperty("stub.app_secret", "another-secret");
        StubServer other = StubServer.start(0);
        System.clearProperty("stub.app_secret");
        try {
            // Points the review domain at the other server while the game runs.
            ConfigTools.INSTANCE.gameConfigJsonUpdate(new JSONObject().put("servers", new JSONObject()
                    .put("pic_upload_review", new JSONObject().put("domain", other.url()))));
            JSONObject refused = call("uploadCheckPic", params);
            assertEquals(-1, refused.getInt("code"));
            assertEquals("bad signature", refused.getString("msg"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void screenShotGoesToTheRegisteredListener() throws Exception {
        FPX.call("tools", "registerScreenShot", null);
        // The listener is registered first; call() then clears results and expects the screenShots
        // answer under registerScreenShot.
        JSONObject result = call("screenShots", "{}", "registerScreenShot");

        assertEquals(1, result.getInt("code"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getJSONObject("data").getString("imagePath"), bounds);
        // The shot has the window's full width.
        assertEquals(FunSdk.getActivity().getWindow().getDecorView().getWidth(), bounds.outWidth);
    }

    @Test
    public void packageInfoAndClientIp() throws Exception {
        assertEquals(FunSdk.getAppContext().getPackageName(), FPX.callString("tools", "getPackageName", null));
        // getFPXConfig returns the config's value for the key app_id.
        assertEquals("com.obterex.lproject.global", FPX.callString("tools", "getFPXConfig", Collections.singletonMap("key", "app_id")));
        assertEquals("127.0.0.1", FPX.callString("tools", "getClientIPInfo", null));
    }

    @Test
    public void foldChangesReachRegisterScreenCollapseAndTheModules() throws Exception {
        List<Boolean> heard = new ArrayList<>();
        // Adds a wrapper named recorder to the manager's cache; only its lifecycle's
        // onFoldStateChange does anything, recording each state it hears.
        BaseWrapperManager.getInstance().getWrappersCache().put("recorder", new BaseCoreWrapper() {
            @Override public String getWrapperName() { return "recorder"; }
            @Override public String getWrapperVersion() { return "1"; }
            @Override public Object callFunction(String func, Map<String, Object> params) { return null; }
            @Override public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
                return new WrapperLifecycleTemplate() {
                    @Override public void onFoldStateChange(boolean isOpen) { heard.add(isOpen); }
                };
            }
        });
        FPX.call("tools", "registerScreenCollapse", null);

        // fold(false) is answered with code 0 and fold(true) with code 1, in that order.
        ExampleDevice.fold(false);
        settle();
        ExampleDevice.fold(true);
        settle();

        assertEquals("[tools registerScreenCollapse {\"code\":0,\"msg\":\"screenCollapse\",\"data\":{}}, "
                + "tools registerScreenCollapse {\"code\":1,\"msg\":\"screenCollapse\",\"data\":{}}]", results.toString());
        // The modules hear isOpen true for the first change and false for the second, the reverse
        // of the values passed to fold.
        assertEquals("[true, false]", heard.toString());
    }

    @Test
    public void qqJoinGroupWithoutQQShowsTheToast() throws Exception {
        // Without QQ, the call shows a toast whose text is checked word for word.
        FPX.call("tools", "qqJoinGroup", Collections.singletonMap("key", "abc"));
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPluginsFunctionOfAnExistingNameIsDropped() {
        // A separate WrapperInternal, attached with OtherPlugin as its only plugin, outside the
        // running game.
        WrapperInternal tools = new WrapperInternal();
        tools.attachBaseContext(null, FunSdk.getAppContext(),
                "{\"sdk_list\":[{\"plugin_class_name\":\"" + OtherPlugin.class.getName() + "\"}]}");

        // getPackageName still gives the built-in answer, so the plugin's entry under that
        // existing name was dropped, while its new name otherName is served.
        assertEquals(FPX.callString("tools", "getPackageName", null), tools.callFunction("getPackageName", null));
        assertEquals("other", tools.callFunction("otherName", null));
    }

    /** A tools plugin that would serve getPackageName too. */
    public static class OtherPlugin extends ToolsTemplate {
        @Override public String getName() { return "other"; }
        @Override public String getVersion() { return "1"; }

        @Override
        public void registerFunctions(Function2<? super String, ? super Function1<? super Map<String, ?>, ?>, Unit> register) {
            // One function backs both names, so the value getPackageName returns shows whose
            // registration won.
            Function1<Map<String, ?>, Object> other = params -> "other";
            register.invoke("getPackageName", other);
            register.invoke("otherName", other);
        }
    }
}
