/*
 * Collects the body of a request, as form fields, files and content Uris, or a JSON string,
 * through chained calls. build then sets the content type that KGHttp uses to choose how to send
 * it.
 */
package com.lorlabex.tools.http;

import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

import java.io.File;
import java.util.ArrayList;

public class KGRequestBody {

    String contentType;
    ArrayList<Object> fileParams;
    /**
     * Alternating key and value. add skips a pair with a null key or value, but still creates the
     * list.
     */
    protected ArrayList<String> params;

    String json;

    public KGRequestBody add(String key, String value) {
        if (params == null) {
            params = new ArrayList<>();
        }

        if (key == null || value == null) {
            KGLog.w("[sdk-log-http]", "[KGRequestBody|add]==> key and value must cannot null: " + key + "=" + value);
        } else {
            params.add(key);
            params.add(value);
        }

        return this;
    }

    public KGRequestBody addFile(String key, File file) {
        if (fileParams == null) {
            fileParams = new ArrayList<>();
        }

        fileParams.add(key);
        fileParams.add(file);

        return this;
    }

    public KGRequestBody addUri(String key, Uri uri) {
        if (fileParams == null) {
            fileParams = new ArrayList<>();
        }

        fileParams.add(key);
        fileParams.add(uri);

        return this;
    }

    public KGRequestBody json(String json) {
        this.json = json;
        return this;
    }

    /**
     * A non-empty json takes priority over fields and files. Files come next, and the form-encoded
     * type is the fallback, even for an empty body.
     */
    protected void build() {
        if (!TextUtils.isEmpty(json)) {
            contentType = "application/json; charset=UTF-8";
        } else if (fileParams != null && !fileParams.isEmpty()) {
            contentType = "multipart/form-data";
        } else {
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        }
    }
}
