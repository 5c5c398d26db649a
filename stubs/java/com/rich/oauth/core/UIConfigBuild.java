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

        public Builder setAuthContentView(android.view.View a0) {
            return this;
        }

        public Builder setStatusBar(int a0, boolean a1) {
            return this;
        }

        public Builder setFitsSystemWindows(boolean a0) {
            return this;
        }

        public Builder setNumberColor(int a0) {
            return this;
        }

        public Builder setNumberSize(int a0, boolean a1) {
            return this;
        }

        public Builder setNumberOffsetX(int a0) {
            return this;
        }

        public Builder setNumberOffsetY(int a0) {
            return this;
        }

        public Builder setLoginBtnBg(int a0) {
            return this;
        }

        public Builder setLoginBtnText(String a0) {
            return this;
        }

        public Builder setLoginBtnTextSize(int a0) {
            return this;
        }

        public Builder setLoginBtnTextBold(boolean a0) {
            return this;
        }

        public Builder setLoginBtnWidth(int a0) {
            return this;
        }

        public Builder setLoginBtnHight(int a0) {
            return this;
        }

        public Builder setLoginBtnTextColor(int a0) {
            return this;
        }

        public Builder setLogBtnOffsetY(int a0) {
            return this;
        }

        public Builder setLogBtnMarginLeft(int a0) {
            return this;
        }

        public Builder setLogBtnMarginRight(int a0) {
            return this;
        }

        public Builder setProtocolSelected(boolean a0) {
            return this;
        }

        public Builder setProtocol(String a0, String a1) {
            return this;
        }

        public Builder setSecondProtocol(String a0, String a1) {
            return this;
        }

        public Builder setPrivacyContentText(String a0) {
            return this;
        }

        public Builder setPrivacyBookSymbol(boolean a0) {
            return this;
        }

        public Builder setPrivacyAnimationBoolean(boolean a0) {
            return this;
        }

        public Builder setPrivacyColor(int a0, int a1) {
            return this;
        }

        public Builder setPrivacyOffsetY(int a0) {
            return this;
        }

        public Builder setPrivacyMarginLeft(int a0) {
            return this;
        }

        public Builder setPrivacyMarginRight(int a0) {
            return this;
        }

        public Builder setPrivacyTextSize(int a0) {
            return this;
        }

        public Builder setClauseBaseColor(int a0) {
            return this;
        }

        public Builder setClauseColor(int a0) {
            return this;
        }

        public Builder setIsGravityCenter(boolean a0) {
            return this;
        }

        public Builder setCheckBoxLocation(int a0) {
            return this;
        }

        public Builder setCheckBoxImageWidth(int a0) {
            return this;
        }

        public Builder setCheckBoxImageheight(int a0) {
            return this;
        }

        public Builder setPrivacyNavBgColor(int a0) {
            return this;
        }

        public Builder setPrivacyNavTextColor(int a0) {
            return this;
        }

        public Builder setPrivacyNavTextSize(int a0) {
            return this;
        }

        public Builder setPrivacyNavReturnBackClauseLayoutResID(int a0) {
            return this;
        }

        public Builder setUnCheckWay(int a0) {
            return this;
        }

        public Builder setCheckTipText(String a0) {
            return this;
        }

        public Builder setAutoClosAuthPage(boolean a0) {
            return this;
        }

        public Builder setAppLanguageType(int a0) {
            return this;
        }

        public Builder setAuthPageWindowMode(boolean a0) {
            return this;
        }

        public Builder setAuthPageWindowWith(int a0) {
            return this;
        }

        public Builder setAuthPageWindowHight(int a0) {
            return this;
        }

        public Builder setAuthPageWindowOffsetX(int a0) {
            return this;
        }

        public Builder setAuthPageWindowOffsetY(int a0) {
            return this;
        }

        public Builder setAuthPageWindowThemeId(int a0) {
            return this;
        }

        public Builder setAuthPageWindowBottom(int a0) {
            return this;
        }

        public Builder setBackButton(boolean a0) {
            return this;
        }

        public Builder setLogBtnOffsetY_B(int a0) {
            return this;
        }

        public Builder setPrivacyOffsetY_B(int a0) {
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
