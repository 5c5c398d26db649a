package com.rich.oauth.callback;

import android.content.Context;

import org.json.JSONObject;

public interface AuthLoginClickListener {
    void onLoginClickStart(Context context, JSONObject result);

    void onLoginClickComplete(Context context, JSONObject result);
}
