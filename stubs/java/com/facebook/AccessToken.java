/*
 * Stand-in for the Facebook SDK's AccessToken (a sign-in service, not rebuilt): the token of the
 * last Facebook login with the profile that the login screen returned. See CallbackManager for
 * the login result's extras.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    final String userId;
    final String name;
    final String email;

    AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }
}
