package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In (play-services-auth; Google's sign-in service can't be had here).
 * The sign-in intent opens SignInActivity, which answers the test identity of the setting
 * stub.social.google (see StandInIdentity): the account, a cancel, or a failure. The account
 * signed in stays the last signed-in one until signOut.
 */
public final class GoogleSignIn {

    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The account in SignInActivity's answer, or its failure.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            int status = data == null ? CommonStatusCodes.INTERNAL_ERROR : data.getIntExtra("status", CommonStatusCodes.INTERNAL_ERROR);
            return Task.forException(new ApiException(status, "sign-in failed"));
        }
        String photo = data.getStringExtra("photo");
        lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("id_token"),
                data.getStringExtra("name"), data.getStringExtra("email"), photo == null ? null : Uri.parse(photo));
        return Task.forResult(lastAccount);
    }
}
