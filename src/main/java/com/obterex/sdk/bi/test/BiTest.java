/*
 * Sends analytics events to a separate test tool by inserting rows into the content provider at
 * URI. Each row holds a JSON envelope plus a few plain columns. A singleton keeps the application
 * context given to init. The first checkHasTestApp call probes the provider with an empty insert
 * and caches the outcome, and every testToolType overload returns early when the probe failed. The
 * shorter overloads pass defaults down to the eight-argument one, which builds the JSON and does
 * the insert.
 */
package com.obterex.sdk.bi.test;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class BiTest {

    /**
     * Values for the type argument of testToolType. The PLATFORM_ constants below are values for
     * platform.
     */
    public static final String TYPE_AD = "ad";

    public static final String TYPE_BI = "bi";

    public static final String PLATFORM_FPX = "fpx_logagent";

    public static final String PLATFORM_KG = "kg_logagent";

    public static final String PLATFORM_PZ = "pz_logagent";

    public static final String PLATFORM_FIREBASE = "firebase";

    public static final String PLATFORM_AF = "appsflyer";

    public static final String PLATFORM_FACEBOOK = "facebook";

    public static final String PLATFORM_DW = "dw_logagent";

    private static BiTest test;
    private Context context;
    private static final Uri URI;
    private String androidId;
    private String versionName;
    /**
     * Null means the provider has not been probed yet. Afterwards it holds the cached probe
     * result.
     */
    private Boolean hasTestApp;

    private BiTest() {
    }

    // 单例模式
    public static synchronized BiTest getInstance() {
        if (test == null) {
            test = new BiTest();
        }
        return test;
    }

    public void init(Context context) {
        // Only the first non-null context is kept. Storing its application context stops the
        // singleton from holding an Activity.
        if (null != context && null == this.context) {
            this.context = context.getApplicationContext();
        }
        checkHasTestApp();
    }

    public void testToolType(String type, String platform, String event, Object data) {
        if (!checkHasTestApp()) return;
        testToolType(type, platform, event, data, null);
    }

    public void testToolType(String type, String platform, String event, Object data, String customInfo) {
        if (!checkHasTestApp()) return;
        // A timestamp of 0 and a null deviceId and dataVersion are all replaced with defaults in
        // the full overload.
        testToolType(type, platform, event, 0, data, null, customInfo, null);
    }

    public void testToolType(String type, String platform, String event, long timestamp, Object data, String customInfo) {
        if (!checkHasTestApp()) return;
        testToolType(type, platform, event, timestamp, data, null, customInfo, null);
    }

    public void testToolType(String type, String platform, String event, long timestamp, Object data, String deviceId, String customInfo, String dataVersion) {
        if (!checkHasTestApp()) return;
        try {
            // For example, timestamp 0 becomes System.currentTimeMillis(). A deviceId of null or
            // "" becomes the device's Android id.
            if (timestamp <= 0) timestamp = System.currentTimeMillis();
            if (TextUtils.isEmpty(deviceId)) deviceId = getAndroidId();
            if (TextUtils.isEmpty(dataVersion)) dataVersion = "1.0";
            ContentValues values = new ContentValues();

            String bundleId = context.getPackageName();

            //这里是包体字段
            JSONObject obj = putJson(null, "bundle_id", bundleId);
            // putOpt does nothing when the value is null, so a null customInfo or data leaves that
            // key out.
            putJson(obj, "platform", platform);
            putJson(obj, "type", type);
            putJson(obj, "os", "android");
            putJson(obj, "device_id", deviceId);
            putJson(obj, "event", event);
            putJson(obj, "event_ts", timestamp);
            putJson(obj, "body", data);
            putJson(obj, "data_version", dataVersion);
            putJson(obj, "custom_info", customInfo);

            //这里是外壳
            values.put("data", obj.toString());
            // The androidId column always holds the device's own id, even when a deviceId override
            // went into the JSON.
            values.put("packageName", bundleId);
            values.put("eventName", event);
            values.put("appVersion", getVersionName());
            values.put("androidId", getAndroidId());
            Uri result = context.getContentResolver().insert(URI, values);
            // If insert returns null, toString throws here and the catch logs it the same as a
            // failed insert.
            logger("get", result.toString());
        } catch (Exception e) {
            logger("get", ":测试上报失败");
        }
    }

    public boolean checkHasTestApp() {
        if (hasTestApp != null) {
            return hasTestApp;
        }
        try {
            ContentValues values = new ContentValues();
            // Any exception, such as no provider answering for URI, caches false. Called before
            // init, context is null and false is cached for the rest of the process, so init must
            // come first.
            context.getContentResolver().insert(URI, values);
            hasTestApp = true;
        } catch (Exception e) {
            hasTestApp = false;
        }
        // Never probed again, so a test app installed later is not seen until the process
        // restarts.
        return hasTestApp;
    }

    private String getAndroidId() {
        // Cached once non-empty. A failed lookup leaves null, and the next call tries again.
        if (TextUtils.isEmpty(androidId) && context != null) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception ignored) {
            }
        }
        return androidId;
    }


    private String getVersionName() {
        if (TextUtils.isEmpty(versionName) && context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    static {
        // Runs once, when the class loads, before any instance exists.
        Log.d("F+Version", "module: fp.bi-test * fpxVer: 25.9.0 * sdkVer: 25.9.0#13fade2c97da654c64522599129d85a4961bee63");

        // Set here because URI is static final without an initializer.
        URI = Uri.parse("content://funsdk.bi.test");
    }

    private void logger(String method, String msg) {
        // Uses error level even for successful results.
        Log.e("[BiTest." + method + "]", msg);
    }

    private void loggerE(String method, String msg, Exception e) {
        Log.e("[BiTest." + method + "]", msg, e);
    }

    private JSONObject putJson(JSONObject object, String name, Object value) {
        // A null object starts a new JSONObject, which lets the first call create the envelope.
        if (null == object) {
            object = new JSONObject();
        }
        try {
            // putOpt throws for values such as NaN doubles. Such errors are ignored and the key is
            // left out.
            object.putOpt(name, value);
        } catch (Exception ignored) {
        }
        return object;
    }
}
