package com.google.android.gms.common.api;

/** Stand-in for Play services' status codes (see GoogleSignIn). */
public class CommonStatusCodes {
    public static final int INTERNAL_ERROR = 8;
    public static final int CANCELED = 16;
}
