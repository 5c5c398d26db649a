/*
 * Activity lifecycle hooks with empty bodies, for modules and plugins to extend by overriding only
 * the events they need. Because every hook already exists, a caller can forward any event without
 * checking which ones a subclass implements.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 模块/插件生命周期模版: empty hooks, override the ones needed.
 */
public abstract class WrapperLifecycleTemplate {

    public WrapperLifecycleTemplate() {
    }

    public void onCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * A fold-screen change, forwarded the same way as the Activity events.
     */
    public void onFoldStateChange(boolean isInFoldScreenMode) {
    }
}
