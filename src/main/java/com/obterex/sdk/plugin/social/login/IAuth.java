package com.obterex.sdk.plugin.social.login;

/**
 * A social platform's authorisation: the user's token and identity, without a session of its own.
 */
public interface IAuth {
    void auth(AuthCallback callback);
}
