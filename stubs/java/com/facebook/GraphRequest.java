package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obterex.sdk.plugin.social.platform.StandInIdentity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Graph API (Facebook's servers can't be had here): "me" answers the
 * profile (id, name, email, picture.data.url) of the test identity whose token the access token
 * holds (StandInIdentity), "my friends" an empty list; a token no stand-in gave answers error
 * 190. Answers come on the main thread.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback, GraphJSONArrayCallback friendsCallback) {
        this.accessToken = accessToken;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, unlike the Facebook SDK's GraphRequestAsyncTask, and ignores the
     * parameters, such as fields, that the Graph API would use to choose what is answered.
     */
    public void executeAsync() {
        StandInIdentity identity = accessToken == null ? null : StandInIdentity.ofToken(accessToken.getToken());
        boolean valid = identity != null && !accessToken.isExpired() && identity.id.equals(accessToken.getUserId());
        GraphResponse response = new GraphResponse(valid ? null : new FacebookRequestError(190));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (meCallback != null) {
                meCallback.onCompleted(valid ? me(identity) : null, response);
            } else if (friendsCallback != null) {
                friendsCallback.onCompleted(valid ? new JSONArray() : null, response);
            }
        });
    }

    private static JSONObject me(StandInIdentity identity) {
        try {
            return new JSONObject().put("id", identity.id).put("name", identity.name).put("email", identity.email)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", identity.avatar)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
