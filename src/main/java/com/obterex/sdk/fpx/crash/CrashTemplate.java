/*
 * Base for crash back ends: init logs the concrete module's name and version, and subclasses
 * supply those values plus how a context and config are attached.
 */
package com.obterex.sdk.fpx.crash;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

public abstract class CrashTemplate extends WrapperLifecycleTemplate {

    public abstract void attachBaseContext(Context base, String config);

    public abstract String getName();

    public abstract String getVersion();

    public void init() {
        FunLog.v("init crash name:[{0}], version:[{1}]", getName(), getVersion());
    }
}
