/*
 * Holds the shared constants for the account views: the design canvas size that size adapters
 * scale from, color strings fed to Color.parseColor, asset image paths fed to ImgLoader, and
 * numeric error codes. No logic lives here, so changing a value changes every view that reads it.
 */
package com.obterex.sdk.account.view;

/**
 * Only nested static holders, so callers reference values as Constant.size.WIDTH,
 * Constant.color.COLOR_WHITE and so on.
 */
public class Constant {
    /**
     * size
     */
    public static class size {
        /**
         * Design canvas width; views pass WIDTH and HEIGHT to setAxureSize and
         * FunSizeAdapter.obtain, so sizes passed to realSize are in units of this 1332 by 750
         * layout.
         */
        public static final int WIDTH = 1332;
        public static final int HEIGHT = 750;
    }

    /**
     * color
     */
    public static class color {
        /**
         * Each string is #AARRGGBB as Color.parseColor reads it, so the first two hex digits are
         * alpha; FPToast uses this one for its body background.
         */
        public static final String COLOR_WHITE = "#FFFFFFFF";
        public static final String COLOR_MORE_GREY = "#FF666666";
        /**
         * FPPrivacyView writes this same value as a literal for its row divider, so editing the
         * constant alone does not change that line.
         */
        public static final String COLOR_LINE = "#FFE1E1E1";


        public static final String COLOR_GREY = "#FFF2F2F2";
        public static final String COLOR_ORANGE = "#FFFE6917";
        public static final String COLOR_FORGET = "#FFFE6918";
        public static final String COLOR_NO_FOCUS = "#FFE7E7E7";
        public static final String COLOR_BUTTON_FALSE = "#FFFFAD80";
        public static final String COLOR_CLICK_TEXT = "#FF668ECE";
        /**
         * Alpha 05 leaves this black almost fully transparent.
         */
        public static final String COLOR_SHADOW = "#05000000";
        /**
         * Alpha C8 (200 of 255) gives the mostly opaque dark panel behind the FPLoadingView
         * spinner.
         */
        public static final String COLOR_LOADING = "#C8000000";
        public static final String COLOR_TEXT_TOAST = "#FF303030";
        public static final String COLOR_TEXT_DESC = "#FF111111";
        /**
         * FPToast colors the makeToast message text with this value.
         */
        public static final String COLOR_TITLE = "#FF001111";
        public static final String COLOR_HINT = "#FF999999";
        /**
         * FPPrivacyView uses this value as a literal for row titles, so those titles do not follow
         * changes made here.
         */
        public static final String COLOR_TEXT_CODE_TITLE = "#FF14171A";
        public static final String COLOR_BIND_LINE = "#FFCCCCCC";

        public static final String COLOR_OR_TEXT = "#FFC3C3C5";
    }

    /**
     * image
     */
    public static class image {
        /**
         * Every image constant in this class is this private prefix plus a path under fp_res, and
         * the shown views pass them to ImgLoader.load.
         */
        private static final String IMAGE_HEADER = "android_asset://";
        public static final String IMG_BACK = IMAGE_HEADER + "fp_res/fp__back.png";
        public static final String IMG_CLOSE = IMAGE_HEADER + "fp_res/fp__close.png";
        public static final String IMG_BUTTON = IMAGE_HEADER + "fp_res/fp__button.png";
        public static final String IMG_EYE_FALSE = IMAGE_HEADER + "fp_res/fp__login_eye_false.png";
        public static final String IMG_EYE_TRUE = IMAGE_HEADER + "fp_res/fp__login_eye_true.png";
        public static final String IMG_LOADING = IMAGE_HEADER + "fp_res/fp__loading.png";
        /**
         * Spun by FPLoadingView as its loading icon.
         */
        public static final String IMG_LOADING_GREY = IMAGE_HEADER + "fp_res/fp__loading_grey.png";
        /**
         * Drawn as the trailing arrow on each FPPrivacyView row.
         */
        public static final String IMG_ARROW = IMAGE_HEADER + "fp_res/fp__arrow.png";
        public static final String IMG_ICON = IMAGE_HEADER + "fp_res/fp__logo.png";
        public static final String IMG_ICON_CN = IMAGE_HEADER + "fp_res/fp__logo_cn.png";
        public static final String IMG_ICON_DEFAULT = IMAGE_HEADER + "fp_res/fp__logo_default.png";
        public static final String IMG_ICON_DEFAULT_CN = IMAGE_HEADER + "fp_res/fp__logo_default_cn.png";
        /**
         * FPToast shows this icon when its flag is true and IMG_TOAST_ERROR_ICON when it is false.
         */
        public static final String IMG_TOAST_ICON = IMAGE_HEADER + "fp_res/fp__toast_icon.png";
        public static final String IMG_TOAST_ERROR_ICON = IMAGE_HEADER + "fp_res/fp__toast_closed.png";
        public static final String IMG_DEFAULT_AVATAR = IMAGE_HEADER + "fp_res/fp__default_avatar.png";
        public static final String IMG_CHECKED_TRUE = IMAGE_HEADER + "fp_res/fp__checked_true.png";
        public static final String IMG_CHECKED_FALSE = IMAGE_HEADER + "fp_res/fp__checked_false.png";
        public static final String IMG_BUTTON_FALSE = IMAGE_HEADER + "fp_res/fp__button_false.png";
        public static final String IMG_VALID = IMAGE_HEADER + "fp_res/fp__valid.png";

        /******** LoginType ********/
        public static final String IMG_LOGIN_TYPE_DISCORD = IMAGE_HEADER + "fp_res/fp__login_type_discord.png";
        public static final String IMG_LOGIN_TYPE_EMAIL = IMAGE_HEADER + "fp_res/fp__login_type_email.png";
        public static final String IMG_LOGIN_TYPE_FACEBOOK = IMAGE_HEADER + "fp_res/fp__login_type_facebook.png";
        public static final String IMG_LOGIN_TYPE_GOOGLE = IMAGE_HEADER + "fp_res/fp__login_type_google.png";
        public static final String IMG_LOGIN_TYPE_GUEST = IMAGE_HEADER + "fp_res/fp__login_type_guest.png";
        public static final String IMG_LOGIN_TYPE_HUAWEI = IMAGE_HEADER + "fp_res/fp__login_type_huawei.png";
        public static final String IMG_LOGIN_TYPE_LINE = IMAGE_HEADER + "fp_res/fp__login_type_line.png";
        public static final String IMG_LOGIN_TYPE_PHONE = IMAGE_HEADER + "fp_res/fp__login_type_phone.png";
        public static final String IMG_LOGIN_TYPE_PWD = IMAGE_HEADER + "fp_res/fp__login_type_pwd.png";
        public static final String IMG_LOGIN_TYPE_QQ = IMAGE_HEADER + "fp_res/fp__login_type_qq.png";
        public static final String IMG_LOGIN_TYPE_TIKTOK = IMAGE_HEADER + "fp_res/fp__login_type_tiktok.png";
        public static final String IMG_LOGIN_TYPE_TW = IMAGE_HEADER + "fp_res/fp__login_type_tw.png";
        public static final String IMG_LOGIN_TYPE_VK = IMAGE_HEADER + "fp_res/fp__login_type_vk.png";
        public static final String IMG_LOGIN_TYPE_WECHAT = IMAGE_HEADER + "fp_res/fp__login_type_wechat.png";


        public static final String IMG_BIND_ROLE_ICON = IMAGE_HEADER + "fp_res/fp__bind_role_icon.png";
        public static final String IMG_HISTORY_ICON = IMAGE_HEADER + "fp_res/fp__history_icon.png";
        public static final String IMG_DOWN = IMAGE_HEADER + "fp_res/fp__down.png";
        public static final String IMG_ARROW_RIGHT = IMAGE_HEADER + "fp_res/fp__arrow_right.png";
        public static final String IMG_BAR_CLOSE = IMAGE_HEADER + "fp_res/fp__toolbar_close.png";
        public static final String IMG_GUEST_TIPS_DOWN = IMAGE_HEADER + "fp_res/fp__tips_down.png";
        public static final String IMG_ID = IMAGE_HEADER + "fp_res/fp__id.png";

        public static final String IMG_QUICK_LOGIN_DOWN = IMAGE_HEADER + "fp_res/fp__quick_login_down.png";
        public static final String IMG_FORGET_PWD = IMAGE_HEADER + "fp_res/fp__forget_pwd.png";

        /******** 用户中心 ********/
        public static final String IMG_ACCOUNT_AGREEMENT = IMAGE_HEADER + "fp_res/fp__account_agreement.png";
        public static final String IMG_ACCOUNT_DELETE = IMAGE_HEADER + "fp_res/fp__account_delete.png";
        /**
         * IMG_ACCOUNT_PRIVACY is not IMG_ACCOUNT_PRIVACY_POLICY; FPPrivacyView's privacy row uses
         * the latter, and its user agreement row uses IMG_ACCOUNT_AGREEMENT.
         */
        public static final String IMG_ACCOUNT_PRIVACY = IMAGE_HEADER + "fp_res/fp__account_privacy.png";
        public static final String IMG_ACCOUNT_GUEST = IMAGE_HEADER + "fp_res/fp__account_guest.png";
        public static final String IMG_ACCOUNT_MANAGER = IMAGE_HEADER + "fp_res/fp__account_manager.png";
        public static final String IMG_ACCOUNT_PRIVACY_POLICY = IMAGE_HEADER + "fp_res/fp__account_privacy_policy.png";
        public static final String IMG_ACCOUNT_RESET_LOGIN = IMAGE_HEADER + "fp_res/fp__account_reset_login.png";
        public static final String IMG_START_NEW_GAME = IMAGE_HEADER + "fp_res/fp__account_start_game.png";

        /******** 网络状态 ********/
        public static final String IMG_NETWORK_EMPTY = IMAGE_HEADER + "fp_res/fp__network_empty.png";
        public static final String IMG_NETWORK_ERR = IMAGE_HEADER + "fp_res/fp__network_err.png";


        public static final String IMG_DOWN_NEW = IMAGE_HEADER + "fp_res/fp__down_new.png";
        public static final String IMG_UP_NEW = IMAGE_HEADER + "fp_res/fp__up_new.png";
    }

    /**
     * Plain int codes with no lookup logic; the notes beside each value say what it marks.
     */
    public static class ErrorCode{
        //fpx重复绑定
        public static final int USER_HAS_EXIST = 110004;
        //fpx绑定失败
        public static final int FPX_BIND_FAIL = 10106;
        //requestCode 为此值的时候说明成功
        public static final int FPX_HTTP_CODE_SUCCESS = 1;

    }
}
