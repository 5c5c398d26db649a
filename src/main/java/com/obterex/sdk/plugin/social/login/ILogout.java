/*
 * Logout contract for one platform, answered through LoginCallback.
 */
package com.obterex.sdk.plugin.social.login;

public interface ILogout {
    void logout(LoginCallback callback);
}
