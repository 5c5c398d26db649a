package com.facebook;

/** Stand-in for a Graph API response (see GraphRequest). */
public class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
