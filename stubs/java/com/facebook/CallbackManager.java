/*
 * Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt). It turns the
 * result of the login screen (request code LoginManager.REQUEST_CODE) into a call of the
 * callbacks registered with it:
 *   RESULT_CANCELED                -> onCancel()
 *   RESULT_OK with the extra token -> onSuccess(LoginResult) and the current AccessToken
 *   RESULT_OK without a token      -> onError(FacebookException)
 * The login result's extras: "token" (the access token), "user_id", "name", "email".
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class CallbackManager {
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    private final List<FacebookCallback<LoginResult>> callbacks = new ArrayList<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(FacebookCallback<LoginResult> callback) {
        callbacks.add(callback);
    }

    public void unregister() {
        callbacks.clear();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        for (FacebookCallback<LoginResult> callback : new ArrayList<>(callbacks)) {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (token == null || token.isEmpty()) {
                callback.onError(new FacebookException("Facebook login returned no access token"));
            } else {
                AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID),
                        data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        }
        return true;
    }
}
