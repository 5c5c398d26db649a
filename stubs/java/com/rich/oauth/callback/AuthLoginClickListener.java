package com.rich.oauth.callback;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the RichAuth carrier one-tap login SDK's listener of taps on its login button (see
 * RichAuth).
 */
public interface AuthLoginClickListener {
    void onLoginClickStart(Context context, JSONObject result);

    void onLoginClickComplete(Context context, JSONObject result);
}
