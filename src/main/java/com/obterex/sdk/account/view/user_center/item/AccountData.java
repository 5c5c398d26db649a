package com.obterex.sdk.account.view.user_center.item;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.impl.ConstantInternal;

/**
 * One row of account management: a login type and the name bound to it ("" when not bound).
 */
public class AccountData {
    public ConstantInternal.LoginType loginType;
    private final String displayName;

    public AccountData(ConstantInternal.LoginType loginType, String displayName) {
        this.loginType = loginType;
        this.displayName = displayName;
    }

    /**
     * The type's title: a string resource for phone and e-mail, the provider's name for the others.
     */
    public String getTitle() {
        String text = FunResUtil.getString(loginType.title);
        return TextUtils.isEmpty(text) ? loginType.title : text;
    }

    /**
     * The bound name, or the "not bound" text.
     */
    public String getSubTitle() {
        return TextUtils.isEmpty(displayName) ? FunResUtil.getString(loginType.subtitle) : displayName;
    }
}
