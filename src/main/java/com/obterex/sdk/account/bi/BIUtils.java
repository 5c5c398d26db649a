/*
 * Each public method names one BI event and pairs its arguments with fixed keys. It then hands the
 * pairs to track, which builds a map and passes it to FunLogAgent together with the tag "core".
 * Boolean outcomes become the strings "success" or "fail" through status, except is_switch, which
 * is sent as a Boolean. Nothing is returned and no exception leaves track, so callers can report
 * from any flow without guarding the call.
 */
package com.obterex.sdk.account.bi;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.bi.FunLogAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The account module's BI events: each one a name and its values, sent as FPTraceRisk sends its
 * events; a failure to send is only logged.
 */
public class BIUtils {

    private BIUtils() {
    }

    public static void clickFPXLogin(String loginType) {
        track("fpx_login_click", "login_type", loginType);
    }

    public static void clickFPXLoginFinish(String accountId, String loginType, boolean ok, String err) {
        // err is sent whether or not ok is true. A null error goes into the map as a null value,
        // which HashMap accepts.
        track("fpx_login_finish", "account_id", accountId, "login_type", loginType, "status", status(ok), "error", err);
    }

    public static void socialAuth(String fpUid, String socialName, boolean ok) {
        track("social_auth", "fp_uid", fpUid, "social_type", socialName, "status", status(ok));
    }

    public static void loginUserCenter(String fpUid, String type, boolean ok, String err) {
        track("login_user_center", "fp_uid", fpUid, "login_type", type, "status", status(ok), "error", err);
    }

    public static void bindFPX(String fpUid, String accountId) {
        track("bind_fpx", "fp_uid", fpUid, "account_id", accountId);
    }

    public static void guestBind(String fpUid, String accountId, String typeTitle, boolean ok, String err) {
        track("guest_bind", "fp_uid", fpUid, "account_id", accountId, "bind_type", typeTitle, "status", status(ok), "error", err);
    }

    public static void bindResult(String fpUid, boolean isSwitch, String type, boolean ok, String err) {
        // is_switch is boxed as a Boolean rather than passed through status, so it reaches the map
        // as true or false, not as "success" or "fail".
        track("bind_result", "fp_uid", fpUid, "is_switch", isSwitch, "bind_type", type, "status", status(ok), "error", err);
    }

    public static void thirdBindResult(String fpUid, String typeTitle, boolean ok) {
        track("third_bind_result", "fp_uid", fpUid, "bind_type", typeTitle, "status", status(ok));
    }

    public static void thirdCancelResult(String fpUid, String socialName, boolean ok, String err) {
        track("third_unbind_result", "fp_uid", fpUid, "social_type", socialName, "status", status(ok), "error", err);
    }

    public static void clickAccountManager(String fpUid, String action) {
        track("account_manager_click", "fp_uid", fpUid, "action", action);
    }

    public static void deleteAccount(String fpUid, String accountId, boolean ok) {
        track("delete_account", "fp_uid", fpUid, "account_id", accountId, "status", status(ok));
    }

    public static void getVerificationCodeClick(String fpUid, String scene) {
        track("verification_code_click", "fp_uid", fpUid, "scene", scene);
    }

    public static void getVerificationCodeResult(String fpUid, String scene, boolean ok, String err) {
        track("verification_code_result", "fp_uid", fpUid, "scene", scene, "status", status(ok), "error", err);
    }

    public static void verificationResult(String fpUid, String scene, boolean ok) {
        track("verification_result", "fp_uid", fpUid, "scene", scene, "status", status(ok));
    }

    public static void clickLogin(String fpUid, String way, int pageType, String status, String msg) {
        // Here status is the caller's own string, passed on as is, and pageType is boxed as an
        // Integer.
        track("login_click", "fp_uid", fpUid, "login_way", way, "page_type", pageType, "status", status, "error", msg);
    }

    public static void loginPageLoading(String fpUid, int pageType) {
        track("login_page_loading", "fp_uid", fpUid, "page_type", pageType);
    }

    public static void selectLoginWay(String way) {
        track("login_way_select", "login_way", way);
    }

    /**
     * clickUserCenter and userCenterOnClick take the same two values in opposite argument order
     * and send different event names, so callers must match the order of each.
     */
    public static void clickUserCenter(String item, String fpUid) {
        track("user_center_item_click", "fp_uid", fpUid, "item", item);
    }

    public static void userCenterOnClick(String fpUid, String item) {
        track("user_center_click", "fp_uid", fpUid, "item", item);
    }

    public static void userCenterLoadComplete(String fpUid) {
        track("user_center_load_complete", "fp_uid", fpUid);
    }

    public static void richAuthOnClick(String action) {
        track("rich_auth_click", "action", action);
    }

    public static void richAuthShowPage(boolean shown) {
        track("rich_auth_show_page", "status", status(shown));
    }

    public static void richAuthFinish(boolean ok, String msg) {
        track("rich_auth_finish", "status", status(ok), "error", msg);
    }

    private static String status(boolean ok) {
        return ok ? "success" : "fail";
    }

    /**
     * keysAndValues: key, value, key, value…
     */
    private static void track(String event, Object... keysAndValues) {
        try {
            Map<String, Object> values = new HashMap<>();
            // The loop only reads complete pairs, so an odd trailing key is dropped: ("a", 1, "b")
            // gives {a=1}. Keys pass through String.valueOf, so a null key becomes "null", and a
            // repeated key keeps its later value.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                values.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
            }
            FunLogAgent.getInstance().track(event, "core", values);
        } catch (Throwable e) {
            FunLog.e("[BIUtils] track " + event + " failed", e);
        }
    }
}
