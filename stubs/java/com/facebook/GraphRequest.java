/*
 * Stand-in for the Facebook SDK's GraphRequest (a sign-in service, not rebuilt). "/me" answers,
 * on the main thread, the profile that the token's login returned (id, name, email); with no
 * token, or for another path, the response holds no object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(me()));
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null || !"/me".equals(graphPath)) {
            return null;
        }
        try {
            JSONObject profile = new JSONObject();
            profile.put("id", accessToken.userId);
            profile.put("name", accessToken.name);
            if (accessToken.email != null) {
                profile.put("email", accessToken.email);
            }
            return profile;
        } catch (JSONException e) {
            return null;
        }
    }
}
