package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for a photo or video to share (see ShareDialog): its file. */
public abstract class ShareMedia {

    private final Uri uri;

    ShareMedia(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
