package com.rich.oauth.callback;

import org.json.JSONObject;

/**
 * Stand-in for the RichAuth carrier one-tap login SDK's listener of its login page showing (see
 * RichAuth).
 */
public interface AuthPageInListener {
    void onAuthPageInSuccess(JSONObject result);

    void onAuthPageInFailure(JSONObject result);
}
