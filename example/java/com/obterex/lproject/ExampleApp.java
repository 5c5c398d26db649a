/*
 * Passes the Application's two start-up callbacks to FPX.lifecycle, each after the superclass
 * call: first the base context with the app, then creation.
 */
package com.obterex.lproject;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.FPX;

/**
 * The host game's Application: hands its start to FPX.
 */
public class ExampleApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        FPX.lifecycle.attachBaseContext(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FPX.lifecycle.onApplicationCreate(this);
    }
}
