/*
 * Sends the outcomes of login, bind, unbind and social-auth steps as risk events through
 * FunLogAgent. Each public method only picks an event name and passes its arguments on to
 * loginBase, which builds the value map and sends it.
 */
package com.obterex.sdk.account.bi;

import android.text.TextUtils;

import com.obterex.sdk.bi.FunLogAgent;

import java.util.HashMap;
import java.util.Map;

public class FPTraceRisk {

    /**
     * Holder class: the JVM creates mInstance on the first getInstance call, once and
     * thread-safely, through class initialization.
     */
    private static class InstanceImpl {
        private final static FPTraceRisk mInstance = new FPTraceRisk();
    }

    public static FPTraceRisk getInstance() {
        return InstanceImpl.mInstance;
    }

    private FPTraceRisk() {
    }

    public final String email = "Email";
    public final String mobile = "Mobile";

    public void loginPassportGuest(String status, int errorCode, String errorMessage) {
        // Passes an empty channel, so these events carry no channel key.
        loginBase("login_passport_guest", "", status, errorCode, errorMessage);
    }

    public void bind(String status, String channel, int errorCode, String errorMessage) {
        loginBase("bind", channel, status, errorCode, errorMessage);
    }

    public void bindCallback(String status, String channel, int errorCode, String errorMessage) {
        loginBase("bind_callback", channel, status, errorCode, errorMessage);
    }

    public void unbind(String status, String channel, int errorCode, String errorMessage) {
        loginBase("unbind", channel, status, errorCode, errorMessage);
    }

    public void unbindCallback(String status, String channel, int errorCode, String errorMessage) {
        loginBase("unbind_callback", channel, status, errorCode, errorMessage);
    }

    public void thirdLoginAuth(String status, String channel, int errorCode, String errorMessage) {
        loginBase("third_login_auth", channel, status, errorCode, errorMessage);
    }

    public void socialAuth(String status, String channel, int errorCode, String errorMessage) {
        loginBase("social_auth", channel, status, errorCode, errorMessage);
    }

    private void loginBase(String event, String channel, String status, int errorCode, String errorMessage) {
        try {
            Map<String, Object> valuesMap = new HashMap<>();
            // Any status other than exactly "success", including null or empty, attaches errorCode
            // and errorMessage. For example, status "fail" with code 5 sends error_code 5,
            // error_message, event and status.
            if (!"success".equals(status)) {
                valuesMap.put("error_code", errorCode);
                valuesMap.put("error_message", errorMessage);
            }
            valuesMap.put("event", event);
            if (!TextUtils.isEmpty(channel)) {
                valuesMap.put("channel", channel);
            }
            if (!TextUtils.isEmpty(status)) {
                valuesMap.put("status", status);
            }
            // Errors while building or sending are printed and swallowed, so tracking never throws
            // into the login flow that calls it.
            FunLogAgent.getInstance().trackRisk(event, "eagle", valuesMap);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
