package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.obterex.sdk.plugin.social.platform.StandInIdentity;

/**
 * Stand-in for Google's account chooser (see GoogleSignIn): answers at once, as the setting
 * stub.social.google says, the test identity (RESULT_OK with the account), a cancel
 * (RESULT_CANCELED) or a failure (RESULT_OK with an error status), and closes.
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String setting = StandInIdentity.setting("google");
        StandInIdentity identity = StandInIdentity.current("google");
        if (identity != null) {
            setResult(RESULT_OK, new Intent().putExtra("id", identity.id).putExtra("id_token", identity.token)
                    .putExtra("name", identity.name).putExtra("email", identity.email).putExtra("photo", identity.avatar));
        } else if (StandInIdentity.CANCEL.equals(setting)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("status", CommonStatusCodes.INTERNAL_ERROR));
        }
        finish();
    }
}
