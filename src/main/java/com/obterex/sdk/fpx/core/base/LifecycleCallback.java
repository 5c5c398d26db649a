/*
 * Receives the game activity's lifecycle events from FunLifecycle and forwards each one unchanged
 * to the BaseWrapperManager singleton. It holds no state, so only the single instance has to be
 * registered for these calls to arrive.
 */
package com.obterex.sdk.fpx.core.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

/**
 * 游戏 Activity 生命周期 -> FPX 模块 (registered with FunSdk by FPXInternal.initOne)
 */
public class LifecycleCallback implements FunLifecycle.ILifecycleCallback {

    private static final LifecycleCallback sInstance = new LifecycleCallback();

    public static LifecycleCallback getInstance() {
        return sInstance;
    }

    private LifecycleCallback() {
    }

    @Override
    public void onCreated(Bundle savedInstanceState) {
        // The manager is looked up on every call rather than stored, so each event goes to
        // whatever getInstance returns at that moment.
        BaseWrapperManager.getInstance().onCreated(savedInstanceState);
    }

    @Override
    public void onStarted() {
        BaseWrapperManager.getInstance().onStart();
    }

    @Override
    public void onStopped() {
        BaseWrapperManager.getInstance().onStop();
    }

    @Override
    public void onResumed() {
        BaseWrapperManager.getInstance().onResume();
    }

    @Override
    public void onRestarted() {
        // onRestarted becomes onRestart, because the manager's method names drop the past tense.
        BaseWrapperManager.getInstance().onRestart();
    }

    @Override
    public void onDestroyed() {
        BaseWrapperManager.getInstance().onDestroy();
    }

    @Override
    public void onPaused() {
        BaseWrapperManager.getInstance().onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseWrapperManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BaseWrapperManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The callback's singular onRequestPermissionResult maps to the manager's plural
        // onRequestPermissionsResult, and the arrays pass through as given.
        BaseWrapperManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        BaseWrapperManager.getInstance().onNewIntent(intent);
    }
}
