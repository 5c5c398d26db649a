package com.obterex.sdk.fpx.notice;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

/**
 * Base class for a notice backend chosen by class name from config. init logs getName and
 * getVersion, so a subclass that overrides it should call super. The notice calls do nothing
 * here.
 */
public abstract class NoticeTemplate extends WrapperLifecycleTemplate {

    public abstract void attachBaseContext(Context base, String config);

    public abstract String getName();

    public abstract String getVersion();

    public void init() {
        FunLog.v("init notice name:[{0}], version:[{1}]", getName(), getVersion());
    }

    public void preLoadNotice() {
    }

    public void open(Map<String, Object> params) {
    }

    public void isNewData(Map<String, Object> params) {
    }
}
