/*
 * Sends app diagnostics from plain maps to Firebase Crashlytics: log lines, a user id, batches of
 * custom keys, and exceptions built either from a message or from a serialized stack trace.
 * attachBaseContext must run before init, or the Firebase Analytics consent step is skipped. The
 * public recordException picks a path from the map's keys and hands frame lists to the private
 * overload, which builds an Exception carrying those frames.
 */
package com.obterex.sdk.fpx.crash;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashFirebase extends CrashTemplate {

    /**
     * Holder idiom: mInstance is created only when getInstance first loads this class, so
     * construction is lazy and needs no locking.
     */
    private static class InstanceImpl {
        private final static CrashFirebase mInstance = new CrashFirebase();
    }

    static {
        FunLog.logVersion("fpx.crash.firebase", "25.9.0", "25.9.0", "13fade2c97da654c64522599129d85a4961bee63");
    }

    public static CrashFirebase getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Null until attachBaseContext runs; while it is null, init skips the consent step and only
     * logs.
     */
    private Context mContext;

    @Override
    public String getName() {
        return "firebase-crash";
    }

    @Override
    public String getVersion() {
        return "1.0.1";
    }

    @Override
    public void attachBaseContext(Context base, String config) {
        mContext = base;
    }

    @Override
    public void init() {
        super.init();
        if (mContext != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(mContext);
            // All four consent types are set to GRANTED and applied in one setConsent call.
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
            analytics.setConsent(consentSettings);
        }
    }

    public void crashLog(Map<String, Object> data) {
        // A null map, a missing key or a null value logs nothing; any other value is logged
        // through toString, e.g. 42 becomes "42".
        if (data != null && data.containsKey("log_message") && data.get("log_message") != null) {
            String message = Objects.requireNonNull(data.get("log_message")).toString();
            FirebaseCrashlytics.getInstance().log(message);
        }
    }

    public void setUserId(Map<String, Object> data) {
        if (data == null || data.isEmpty()) return;
        Object object = data.get("userId");
        // Only a String value is applied; a missing, null or non-string userId changes nothing.
        if (object instanceof String) {
            String userId = (String) object;
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
    }

    public void setCustomKey(Map<String, Object> data) {
        if (data == null || data.isEmpty()) return;
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        // All entries go into one builder, so they reach Crashlytics in a single setCustomKeys
        // call.
        CustomKeysAndValues.Builder builder = new CustomKeysAndValues.Builder();
        for (Map.Entry<String, Object> set : data.entrySet()) {
            // Entries with a null or empty key are dropped.
            if (TextUtils.isEmpty(set.getKey())) continue;
            String key = set.getKey();
            Object value = set.getValue();
            if (value == null) {
                // A null value is kept as an empty string so the key still appears.
                builder.putString(key, "");
            } else if (value instanceof String) {
                builder.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                builder.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                builder.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                builder.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                builder.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                builder.putDouble(key, (Double) value);
            } else {
                // Other types fall back to toString, e.g. a Short 7 becomes "7".
                builder.putString(key, value.toString());
            }
        }
        instance.setCustomKeys(builder.build());
    }

    public void recordException(Map<String, Object> data) {
        if (data == null) return;
        // A non-null log_message takes precedence: it is recorded as a plain Throwable and the
        // name, reason and stackTrace keys are ignored.
        if (data.containsKey("log_message")) {
            if (data.get("log_message") != null) {
                String logMessage = Objects.requireNonNull(data.get("log_message")).toString();
                FirebaseCrashlytics.getInstance().recordException(new Throwable(logMessage));
                return;
            }
        }

        Object name = data.get("name");
        Object reason = data.get("reason");
        Object stackTrace = data.get("stackTrace");
        try {
            String finalMsg = "";
            // The message is name:reason, e.g. "TypeError" and "x is undefined" give "TypeError:x
            // is undefined"; a non-string name is omitted, a null reason adds the text "null", and
            // a non-string reason makes the cast throw into the catch below.
            if (name instanceof String) {
                finalMsg += ((String) name) + ":";
            }
            finalMsg += (String) reason;
            // A List is passed on as frames without checking its elements; a stackTrace that is
            // not a List, JSONArray or String, null included, records nothing.
            if (stackTrace instanceof List) {
                //noinspection unchecked
                recordException(finalMsg, (List<JSONObject>) stackTrace);
                return;
            } else if (stackTrace instanceof JSONArray) {
                final String str1 = stackTrace.toString();
                final List<JSONObject> list = FunJson.toArrayList(str1);
                if (list != null && !list.isEmpty()) {
                    recordException(finalMsg, list);
                    return;
                }
            } else if (stackTrace instanceof String) {
                final String str2 = (String) stackTrace;
                final List<JSONObject> list = FunJson.toArrayList(str2);
                if (list != null && !list.isEmpty()) {
                    recordException(finalMsg, list);
                    return;
                }
                FirebaseCrashlytics.getInstance().recordException(new Throwable(finalMsg + "\nstackTrace:" + stackTrace));
                return;
            }
        } catch (Exception ex) {
            FunLog.e("[CrashFirebase.recordException] fail:", ex);
        }
    }

    /**
     * Turns each frame object's class, method, file and line fields into a StackTraceElement,
     * keeping list order, and attaches them to an Exception carrying reason.
     */
    private void recordException(final String reason, final List<JSONObject> stack_trace) {
        try {
            StackTraceElement[] elements = new StackTraceElement[stack_trace.size()];
            for (int i = 0; i < stack_trace.size(); i++) {
                JSONObject stackTraceObj = stack_trace.get(i);
                elements[i] = new StackTraceElement(
                        //定义堆栈构造函数
                        FunJson.optString(stackTraceObj, "class"),//完全限定类名
                        FunJson.optString(stackTraceObj, "method"),//执行的方法名称
                        FunJson.optString(stackTraceObj, "file"),//源文件名，比如HashMap.java
                        FunJson.optInt(stackTraceObj, "line")//执行代码行
                );
            }

            Exception ex = new Exception(reason);
            // Replaces the trace captured at construction, which would otherwise show this
            // method's own call stack.
            ex.setStackTrace(elements);
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (Exception ex) {
            FunLog.e("[CrashFirebase.recordException] fail:", ex);
        }
    }
}
