/*
 * Passes the Application to the BiTest singleton at init. The manager is itself a singleton and
 * keeps no state.
 */
package com.obterex.sdk.fpx.core.bitest;

import android.app.Application;

import com.obterex.sdk.bi.test.BiTest;

/**
 * BI 测试工具探测 (see BiTest)
 */
public class BITestManager {

    private static final BITestManager sInstance = new BITestManager();

    public static BITestManager getInstance() {
        return sInstance;
    }

    private BITestManager() {
    }

    public void init(Application application) {
        BiTest.getInstance().init(application);
    }
}
