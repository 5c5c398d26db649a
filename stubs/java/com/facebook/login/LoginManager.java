package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.obterex.sdk.plugin.social.platform.StandInIdentity;

import java.util.Collection;
import java.util.HashSet;

/**
 * Stand-in for Facebook Login (facebook-login; Facebook's sign-in can't be had here): a login
 * answers the registered callback on the main thread, as the setting stub.social.facebook says
 * (see StandInIdentity): the test identity's access token (with the permissions asked for, made
 * current), a cancel or an error.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String setting = StandInIdentity.setting("facebook");
        StandInIdentity identity = StandInIdentity.current("facebook");
        FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) return;
            if (identity != null) {
                AccessToken token = new AccessToken(identity.token, identity.id, new HashSet<>(permissions), false);
                AccessToken.setCurrentAccessToken(token);
                target.onSuccess(new LoginResult(token));
            } else if (StandInIdentity.CANCEL.equals(setting)) {
                target.onCancel();
            } else {
                target.onError(new FacebookException("login failed"));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
