package com.facebook;

/** Stand-in for a Graph API error (see GraphRequest): 190 is an invalid token. */
public class FacebookRequestError {

    private final int errorCode;

    FacebookRequestError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
