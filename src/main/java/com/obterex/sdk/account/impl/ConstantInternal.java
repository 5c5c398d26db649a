/*
 * Holds the account module's shared constants: numeric result and error codes, page action and
 * verification codes, the supported login kinds, and the names of saved preference stores. Most
 * members are compile-time int or String constants, so their values are inlined into callers.
 * LoginType maps each login kind to a numeric code, an icon asset path, display text keys and two
 * lookup names, and its static finders fall back to KEY_LOGIN_TYPE_EMPTY. Shared picks its names
 * from the ConfigManager sandbox flag, which is read once when that nested class is first loaded.
 */
package com.obterex.sdk.account.impl;

import com.milavia.sdk.base.interfaces.IDataProcessing;
import com.milavia.sdk.base.utils.FunResUtil;

public class ConstantInternal {

    /**
     * Status values for HTTP-level failures; the three entries named 400, 403 and 500 equal the
     * standard HTTP status numbers, while E_HTTP_ERROR lies in the module's own six-digit range.
     */
    public static class HttpCode {
        public static final int E_HTTP_ERROR = 101000;
        public static final int HTTP_400 = 400;
        public static final int HTTP_403 = 403;
        public static final int HTTP_500 = 500;
    }

    /**
     * Result codes are grouped by leading digits: 110xxx for server replies, 111xxx for sign-in
     * and authorization, and 120xxx for the child-account checks. HTTP_CODE_SUCCESS is 0 but
     * LOGIN_SUCCESS is 1, so each success value only means success within its own kind of result.
     */
    public static class Code {
        public static final int HTTP_REQUEST_SM = 110011;
        public static final int HTTP_SESSION_INVALID = 110002;
        public static final int HTTP_ACCOUNT_BAN = 110017;
        public static final int HTTP_CODE_SUCCESS = 0;
        public static final int LOGIN_SUCCESS = 1;
        public static final int RC_SIGN_IN = 9001;

        public static final int E_AUTH_FAILED = 111101;
        public static final int E_USER_CANCEL_AUTH = 111102;
        public static final int E_LOGIN_TYPE_NOT_SUPPORT = 111103;

        /**
         * Negative values keep these view and init results apart from every positive code in this
         * class.
         */
        public static final int CODE_BIND_VIEW_CLOSED = -20000;
        public static final int ERROR_CODE_NO_INIT = -10000;
        public static final int CODE_VERIFY_VIEW_FAIL = -30000;

        public static final int E_NEED_CHECK_IS_CHILD = 120001;
        public static final int E_CHILD_NOT_FINISH_VALID = 120002;
        public static final int E_CHILD_PARENT_EMAIL_IS_SAME = 120003;

        public static final int E_SIGN_IN_INIT_FAILED = 111401;
        public static final int E_SIGN_IN_CANCEL = 111403;
        public static final int E_SIGN_IN_RESULT_EXCEPTION = 111404;
        public static final int E_NOT_OBTAIN_AUTH_RESULT = 111405;
    }

    /**
     * Page kinds for the account UI; their values overlap with VerifyCode and LoginType numbers,
     * so a bare int only has meaning together with its group.
     */
    public static class ActionCode {
        public static final int PAGE_TYPE_SWITCH = 1;
        public static final int PAGE_TYPE_BIND_ROLE = 2;
        public static final int PAGE_TYPE_VERIFY = 3;
        public static final int PAGE_TYPE_LOGIN = 4;
        public static final int PAGE_TYPE_OPEN_USER_CENTER = 6;
        public static final int PAGE_TYPE_SWITCH_BY_VERIFY = 7;
    }

    public static class VerifyCode {
        public static final int KEY_CODE_LOGIN = 1;
        public static final int KEY_CODE_BIND = 2;
        public static final int KEY_CODE_UNBIND = 3;

        /**
         * These keys use 1 and 2, while LoginType gives phone the code 101 and email 102, so
         * moving between the two needs an explicit mapping.
         */
        public static final int KEY_LOGIN_TYPE_PHONE = 1;
        public static final int KEY_LOGIN_TYPE_EMAIL = 2;
    }

    /**
     * Each constant carries a code, an icon asset URI, a title that is a resource key or literal
     * text, an unbind subtitle key, a helper name and a social name. All codes, helper names and
     * social names are distinct, so each finder below matches at most one entry.
     */
    public enum LoginType {
        /**
         * Fallback returned by every finder on a miss; its transform ignores the input and always
         * yields "unknown".
         */
        KEY_LOGIN_TYPE_EMPTY(0, "", "", "", "Empty", "unknown", value -> "unknown"),
        KEY_LOGIN_TYPE_PHONE(101, "android_asset://fp_res/fp__login_type_phone.png", "fp_account_ui__account_phone", "fp_account_ui__unbind", "Phone", "mobile"),
        KEY_LOGIN_TYPE_EMAIL(102, "android_asset://fp_res/fp__login_type_email.png", "fp_account_ui__account_email", "fp_account_ui__unbind", "Email", "email"),
        KEY_LOGIN_TYPE_GOOGLE(13, "android_asset://fp_res/fp__login_type_google.png", "Google", "fp_account_ui__unbind", "Google", "google"),
        KEY_LOGIN_TYPE_FACEBOOK(10, "android_asset://fp_res/fp__login_type_facebook.png", "Facebook", "fp_account_ui__unbind", "Facebook", "facebook"),
        KEY_LOGIN_TYPE_TW(16, "android_asset://fp_res/fp__login_type_tw.png", "Twitter", "fp_account_ui__unbind", "Twitter", "twitter"),
        KEY_LOGIN_TYPE_LINE(18, "android_asset://fp_res/fp__login_type_line.png", "Line", "fp_account_ui__unbind", "Line", "line"),
        KEY_LOGIN_TYPE_HUAWEI(19, "android_asset://fp_res/fp__login_type_huawei.png", "Huawei", "fp_account_ui__unbind", "Huawei", "huawei"),
        KEY_LOGIN_TYPE_GUEST(10087, "android_asset://fp_res/fp__login_type_guest.png", "Guest", "", "Guest", "guest", value -> FunResUtil.getString("fp_account_uc__guest")),
        KEY_LOGIN_QUICK_LOGIN(10086, "", "Quick", "", "Quick", "quick", value -> FunResUtil.getString("fp_account_uc__guest")),
        KEY_LOGIN_TYPE_QQ(20, "android_asset://fp_res/fp__login_type_qq.png", "qq", "fp_account_ui__unbind", "Q", "qq"),
        /**
         * Unlike the other titles, this one is looked up with FunResUtil.getString while the enum
         * is initialized, so it keeps that value for the life of the process instead of being
         * resolved when shown.
         */
        KEY_LOGIN_TYPE_WECHAT(11, "android_asset://fp_res/fp__login_type_wechat.png", FunResUtil.getString("fp_ui_wechat"), "fp_account_ui__unbind", "WX", "wechat"),
        KEY_LOGIN_TYPE_VK(12, "android_asset://fp_res/fp__login_type_vk.png", "VK", "fp_account_ui__unbind", "VK", "vk"),
        KEY_LOGIN_TYPE_DISCORD(21, "android_asset://fp_res/fp__login_type_discord.png", "Discord", "fp_account_ui__unbind", "Discord", "discord"),
        KEY_LOGIN_TYPE_TIKTOK(22, "android_asset://fp_res/fp__login_type_tiktok.png", "TikTok", "fp_account_ui__unbind", "TikTok", "tiktok");

        public final int code;
        public final String icon;
        public final String title;
        public final String subtitle;
        public final String helperClassName;
        public final String socialName;
        /**
         * Optional display-name transform; it is null for entries built with the six-argument
         * constructor, which makes getShowName return its input unchanged.
         */
        private final IDataProcessing<String, String> showName;

        LoginType(int code, String icon, String title, String subtitle, String helperClassName, String socialName) {
            this.code = code;
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
            this.helperClassName = helperClassName;
            this.socialName = socialName;
            this.showName = null;
        }

        LoginType(int code, String icon, String title, String subtitle, String helperClassName, String socialName, IDataProcessing<String, String> showName) {
            this.code = code;
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
            this.helperClassName = helperClassName;
            this.socialName = socialName;
            this.showName = showName;
        }


        public int getCode() {
            return code;
        }

        /**
         * Phone, email, guest and quick login count as non-social. Every other entry returns true,
         * including KEY_LOGIN_TYPE_EMPTY, so check for EMPTY first when the code may be unknown.
         */
        public boolean isSocialType() {
            switch (this) {
                case KEY_LOGIN_TYPE_PHONE:
                case KEY_LOGIN_TYPE_EMAIL:
                case KEY_LOGIN_TYPE_GUEST:
                case KEY_LOGIN_QUICK_LOGIN:
                    return false;
                default:
                    return true;
            }
        }

        /**
         * Linear scan over values() that returns the first match. An unknown code such as 999
         * falls through to KEY_LOGIN_TYPE_EMPTY, so callers never receive null.
         */
        public static LoginType getByCode(int code) {
            for (LoginType loginType : values()) {
                if (loginType.code == code) {
                    return loginType;
                }
            }
            return KEY_LOGIN_TYPE_EMPTY;
        }

        /**
         * The match on helperClassName ignores case, so "wx" finds KEY_LOGIN_TYPE_WECHAT. A null
         * name matches nothing because equalsIgnoreCase(null) is false, which gives
         * KEY_LOGIN_TYPE_EMPTY.
         */
        public static LoginType getByHelpClassName(String name) {
            for (LoginType loginType : values()) {
                if (loginType.helperClassName.equalsIgnoreCase(name)) {
                    return loginType;
                }
            }
            return KEY_LOGIN_TYPE_EMPTY;
        }

        /**
         * Same search on socialName: "Mobile" returns KEY_LOGIN_TYPE_PHONE, and "unknown" matches
         * KEY_LOGIN_TYPE_EMPTY itself.
         */
        public static LoginType getBySocialNameName(String name) {
            for (LoginType loginType : values()) {
                if (loginType.socialName.equalsIgnoreCase(name)) {
                    return loginType;
                }
            }
            return KEY_LOGIN_TYPE_EMPTY;
        }

        /**
         * Without a transform the given name passes through, so
         * KEY_LOGIN_TYPE_PHONE.getShowName("abc") gives "abc". Guest and quick login ignore the
         * argument and return the text for key fp_account_uc__guest, and EMPTY always returns
         * "unknown".
         */
        public String getShowName(String showName) {
            if (this.showName != null) {
                return this.showName.callback(showName);
            }
            return showName;
        }
    }

    /**
     * Preference store names and keys. Each sandbox-dependent value gets a _SANDBOX suffix so
     * sandbox and live data stay in separate stores. The ternaries run once, when Shared is first
     * used, so ConfigManager must report the right mode before that point.
     */
    public static class Shared {
        public static final String LOGIN_HISTORY_SP = ConfigManager.getInstance().isSandbox() ? "FP_SDK__ACCOUNT_LOGIN_HISTORY_SANDBOX" : "FP_SDK__ACCOUNT_LOGIN_HISTORY";
        public static final String LOGIN_CURRENT_SP = ConfigManager.getInstance().isSandbox() ? "FP_SDK__ACCOUNT_LOGIN_CURRENT_SANDBOX" : "FP_SDK__ACCOUNT_LOGIN_CURRENT";
        public static final String CONFIG_SP = ConfigManager.getInstance().isSandbox() ? "FP_SDK_CONFIG_SANDBOX" : "FP_SDK_CONFIG";
        /**
         * This is the only key here without a sandbox variant, so it reads the same name in both
         * modes.
         */
        public static final String CONFIG_DEF_ADULT = "CONFIG_DEF_ADULT";
        public static final String CSC_COUNTRY_SP = ConfigManager.getInstance().isSandbox() ? "FP_SDK_CSC_SANDBOX" : "FP_SDK_CSC";
        public static final String CONFIG_REFRESH_TIME = ConfigManager.getInstance().isSandbox() ? "CONFIG_REFRESH_TIME_SANDBOX" : "CONFIG_REFRESH_TIME";
        public static final String CONFIG_REFRESH_LANG = ConfigManager.getInstance().isSandbox() ? "CONFIG_REFRESH_LANG_SANDBOX" : "CONFIG_REFRESH_LANG";
        public static final String USER_CENTER_ICON_URL = ConfigManager.getInstance().isSandbox() ? "USER_CENTER_ICON_URL_SANDBOX" : "USER_CENTER_ICON_URL";
        public static final String USER_CENTER_ICON_PATH = ConfigManager.getInstance().isSandbox() ? "USER_CENTER_ICON_PATH_SANDBOX" : "USER_CENTER_ICON_PATH";
    }

    /**
     * Group identifier for the user-center view.
     */
    public static class ViewGroup {
        public static final String GROUP_ID = "fp-user-center";
    }
}
