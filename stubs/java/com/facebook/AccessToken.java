package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token (see LoginManager): the current one is set by a
 * login and dropped by logOut.
 */
public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final boolean expired;

    public AccessToken(String token, String userId, Set<String> permissions, boolean expired) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expired = expired;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public static void expireCurrentAccessToken() {
        if (current != null) {
            current = new AccessToken(current.token, current.userId, current.permissions, true);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /**
     * Expiry here is only the flag given at construction, whereas the Facebook SDK compares the
     * token's expiration date with the current time.
     */
    public boolean isExpired() {
        return expired;
    }
}
