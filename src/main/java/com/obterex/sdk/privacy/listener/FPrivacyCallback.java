package com.obterex.sdk.privacy.listener;

import org.json.JSONObject;

/**
 * How the app takes part in the consent: showPrivacyView true means the game draws its own UI,
 * gets the texts in privacyInfo and answers the user's choice through the callback.
 */
public interface FPrivacyCallback {
    boolean showPrivacyView();

    void privacyInfo(JSONObject privacyJo, FPCallback callback);
}
