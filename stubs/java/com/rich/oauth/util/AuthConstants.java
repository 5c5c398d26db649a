package com.rich.oauth.util;

public final class AuthConstants {
    public static final int AUTHUNCHECKWAY_TOAST = 1;

    private AuthConstants() {
    }
}
