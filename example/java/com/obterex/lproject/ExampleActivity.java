/*
 * Connects a host Activity to FPX. Each lifecycle, result, permission and configuration callback
 * is passed to FPX.lifecycle after the superclass call. onCreate also shows the Google splash and,
 * unless the game is a Unity one, starts FPX with a JSON object read from the launching intent.
 * Results from FPX reach the game through the replaceable static listener. A key press goes to FPX
 * first and reaches the Activity only if FPX does not take it.
 */
package com.obterex.lproject;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.base.OnFPXListener;

import org.json.JSONObject;

/**
 * The host game's Activity: forwards its lifecycle to FPX and calls FPX.init with the JSON of the
 * extra "fpx_init". A Unity game (extra "unity") leaves init to FPXBridge.
 */
public class ExampleActivity extends Activity {

    /**
     * Where the game hears FPX's results; prints them by default.
     */
    public static OnFPXListener listener = (module, func, result) ->
            System.out.println("callback: " + module + " " + func + " " + result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FPX.lifecycle.onCreated(this, savedInstanceState);
        FPX.callGoogleSplash(this);
        // The extra defaults to false, so a plain launch without "unity" initializes FPX here.
        if (!getIntent().getBooleanExtra("unity", false)) {
            try {
                // A missing extra is read as "{}", so FPX.init still runs, with an empty object.
                String params = getIntent().getStringExtra("fpx_init");
                // The lambda reads the static listener each time it is called, so assigning a new
                // listener later redirects results that arrive after that.
                FPX.init(new JSONObject(params == null ? "{}" : params), (module, func, result) -> listener.callback(module, func, result));
            } catch (Exception e) {
                // This catch also takes any exception thrown by FPX.init itself, and onCreate
                // fails instead of going on uninitialized.
                throw new IllegalArgumentException("fpx_init is no JSON object", e);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FPX.lifecycle.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FPX.lifecycle.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FPX.lifecycle.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FPX.lifecycle.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FPX.lifecycle.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FPX.lifecycle.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FPX.lifecycle.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FPX.lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FPX.lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FPX.lifecycle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result means FPX consumed the key, so the Activity's default key handling is
        // skipped.
        if (FPX.lifecycle.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }
}
