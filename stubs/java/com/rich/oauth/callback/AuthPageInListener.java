package com.rich.oauth.callback;

import org.json.JSONObject;

public interface AuthPageInListener {
    void onAuthPageInSuccess(JSONObject result);

    void onAuthPageInFailure(JSONObject result);
}
