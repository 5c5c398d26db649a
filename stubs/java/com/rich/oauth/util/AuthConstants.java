package com.rich.oauth.util;

/**
 * Stand-in for the RichAuth carrier one-tap login SDK's constants (see RichAuth).
 */
public final class AuthConstants {
    public static final int AUTHUNCHECKWAY_TOAST = 1;

    private AuthConstants() {
    }
}
