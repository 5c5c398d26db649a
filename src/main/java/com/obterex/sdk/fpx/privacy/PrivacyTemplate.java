package com.obterex.sdk.fpx.privacy;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;

/**
 * Base class for a privacy plugin chosen by class name from config. init logs getName and
 * getVersion, so a subclass that overrides it should call super.
 */
public abstract class PrivacyTemplate extends WrapperLifecycleTemplate {

    public abstract void attachBaseContext(Context appCtx, String cfg);

    public abstract String getName();

    public abstract String getVersion();

    public void init(OnPrivacyWrapperListener pwl) {
        FunLog.v("init privacy name:[{0}], version:[{1}]", getName(), getVersion());
    }
}
