/*
 * Holds the four texts of a confirmation page, fixed once built. The Builder loads the title and
 * both button labels from string resources when it is created and leaves the content empty. build
 * copies those values into an immutable FPPageConfig. The Builder has no setters, so every config
 * it builds carries those default texts.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunResUtil;

/**
 * Texts of a confirmation page: title, content and its two buttons (cancel, confirm).
 */
public class FPPageConfig {
    private final String title;
    private final String pageContent;
    private final String btnOneText;
    private final String btnTwoText;

    private FPPageConfig(Builder builder) {
        this.title = builder.title;
        this.pageContent = builder.pageContent;
        this.btnOneText = builder.btnOneText;
        this.btnTwoText = builder.btnTwoText;
    }

    public String getTitle() {
        return title;
    }

    public String getPageContent() {
        return pageContent;
    }

    public String getBtnOneText() {
        return btnOneText;
    }

    public String getBtnTwoText() {
        return btnTwoText;
    }

    public static class Builder {
        private final String title = FunResUtil.getString("fp_account_ui__notice");
        private final String pageContent = "";
        private final String btnOneText = FunResUtil.getString("fp_account_ui__cancel");
        private final String btnTwoText = FunResUtil.getString("fp_account_ui__confirm");

        public FPPageConfig build() {
            return new FPPageConfig(this);
        }
    }
}
