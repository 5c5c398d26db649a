/*
 * Each look-and-layout setter ignores its arguments and returns the same builder, so no setting
 * reaches anything; only the four listener setters store a value, in package-private fields that
 * RichAuth.login reads for the page-shown listener. The builder makes one UIConfigBuild up front,
 * so build hands back that same object each time, and setter calls made after build still change
 * it.
 */
package com.rich.oauth.core;

import com.rich.oauth.callback.AuthLoginClickListener;
import com.rich.oauth.callback.AuthPageInListener;

/**
 * Stand-in for the RichAuth SDK's page settings (see RichAuth): the look is not drawn here, only
 * the listeners are kept.
 */
public class UIConfigBuild {

    public interface OnCheckboxCheckedChange {
        void onCheckedChange(boolean checked);
    }

    public interface OnPressBackListener {
        void onPressBack();
    }

    AuthPageInListener pageInListener;
    AuthLoginClickListener clickListener;
    OnCheckboxCheckedChange checkboxListener;
    OnPressBackListener backListener;

    public static class Builder {
        private final UIConfigBuild config = new UIConfigBuild();

        public Builder setAuthContentView(android.view.View value) {
            return this;
        }

        public Builder setStatusBar(int color, boolean option) {
            return this;
        }

        public Builder setFitsSystemWindows(boolean value) {
            return this;
        }

        public Builder setNumberColor(int value) {
            return this;
        }

        public Builder setNumberSize(int size, boolean option) {
            return this;
        }

        public Builder setNumberOffsetX(int value) {
            return this;
        }

        public Builder setNumberOffsetY(int value) {
            return this;
        }

        public Builder setLoginBtnBg(int value) {
            return this;
        }

        public Builder setLoginBtnText(String value) {
            return this;
        }

        public Builder setLoginBtnTextSize(int value) {
            return this;
        }

        public Builder setLoginBtnTextBold(boolean value) {
            return this;
        }

        public Builder setLoginBtnWidth(int value) {
            return this;
        }

        public Builder setLoginBtnHight(int value) {
            return this;
        }

        public Builder setLoginBtnTextColor(int value) {
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            return this;
        }

        public Builder setLogBtnMarginLeft(int value) {
            return this;
        }

        public Builder setLogBtnMarginRight(int value) {
            return this;
        }

        public Builder setProtocolSelected(boolean value) {
            return this;
        }

        public Builder setProtocol(String name, String url) {
            return this;
        }

        public Builder setSecondProtocol(String name, String url) {
            return this;
        }

        public Builder setPrivacyContentText(String value) {
            return this;
        }

        public Builder setPrivacyBookSymbol(boolean value) {
            return this;
        }

        public Builder setPrivacyAnimationBoolean(boolean value) {
            return this;
        }

        public Builder setPrivacyColor(int linkColor, int textColor) {
            return this;
        }

        public Builder setPrivacyOffsetY(int value) {
            return this;
        }

        public Builder setPrivacyMarginLeft(int value) {
            return this;
        }

        public Builder setPrivacyMarginRight(int value) {
            return this;
        }

        public Builder setPrivacyTextSize(int value) {
            return this;
        }

        public Builder setClauseBaseColor(int value) {
            return this;
        }

        public Builder setClauseColor(int value) {
            return this;
        }

        public Builder setIsGravityCenter(boolean value) {
            return this;
        }

        public Builder setCheckBoxLocation(int value) {
            return this;
        }

        public Builder setCheckBoxImageWidth(int value) {
            return this;
        }

        public Builder setCheckBoxImageheight(int value) {
            return this;
        }

        public Builder setPrivacyNavBgColor(int value) {
            return this;
        }

        public Builder setPrivacyNavTextColor(int value) {
            return this;
        }

        public Builder setPrivacyNavTextSize(int value) {
            return this;
        }

        public Builder setPrivacyNavReturnBackClauseLayoutResID(int value) {
            return this;
        }

        public Builder setUnCheckWay(int value) {
            return this;
        }

        public Builder setCheckTipText(String value) {
            return this;
        }

        public Builder setAutoClosAuthPage(boolean value) {
            return this;
        }

        public Builder setAppLanguageType(int value) {
            return this;
        }

        public Builder setAuthPageWindowMode(boolean value) {
            return this;
        }

        public Builder setAuthPageWindowWith(int value) {
            return this;
        }

        public Builder setAuthPageWindowHight(int value) {
            return this;
        }

        public Builder setAuthPageWindowOffsetX(int value) {
            return this;
        }

        public Builder setAuthPageWindowOffsetY(int value) {
            return this;
        }

        public Builder setAuthPageWindowThemeId(int value) {
            return this;
        }

        public Builder setAuthPageWindowBottom(int value) {
            return this;
        }

        public Builder setBackButton(boolean value) {
            return this;
        }

        public Builder setLogBtnOffsetY_B(int value) {
            return this;
        }

        public Builder setPrivacyOffsetY_B(int value) {
            return this;
        }

        public Builder setAuthLoginPageInListener(AuthPageInListener listener) {
            config.pageInListener = listener;
            return this;
        }

        public Builder setAuthLoginClickListener(AuthLoginClickListener listener) {
            config.clickListener = listener;
            return this;
        }

        public Builder setOnCheckboxCheckedChange(OnCheckboxCheckedChange listener) {
            config.checkboxListener = listener;
            return this;
        }

        public Builder setOnPressBackListener(OnPressBackListener listener) {
            config.backListener = listener;
            return this;
        }

        public UIConfigBuild build() {
            return config;
        }
    }
}
