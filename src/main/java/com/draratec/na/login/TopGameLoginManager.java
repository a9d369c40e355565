/*
 * Signs players in to a game account with Google, Facebook, a guest device ID or a stored user ID,
 * and links a Google or Facebook identity to the current account. Each start method checks the
 * network, records whether this round is a login or a bind in loginType, and clears any earlier
 * third-party session before opening the provider's sign-in screen. The host activity must forward
 * its results to onActivityResult, which feeds both providers' flows. Those flows end in login or
 * bind, which post the collected fields with shared sign, secret-id and phone-adid headers and
 * report through callbacks fetched lazily from TOGameSDK.
 */
package com.draratec.na.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.draratec.na.adid.AdvertisingIdManager;
import com.draratec.na.config.TopGameExceptionCode;
import com.draratec.na.utils.TopGameSp;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.callback.TOGameSDKBindCallback;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKLoginCallback;
import com.draratec.togame.callback.TOGameSDKReLoginCallback;
import com.draratec.togame.exception.TOGameNetException;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.ui.TOGameSDKLoading;
import com.draratec.togame.utils.DialogUtil;
import com.draratec.togame.utils.NetUtil;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Process-wide singleton that is also the Graph API callback for the Facebook profile request, so
 * onCompleted is reached only through facebookLogin(AccessToken).
 */
public class TopGameLoginManager implements GraphRequest.Callback {
    /**
     * The value loginType holds for a sign-in round; onCompleted, googleLogin and onException then
     * go to login and the login callback.
     */
    public static final int TYPE_LOGIN = 0;
    /**
     * The value loginType holds for a bind round; the same three methods then go to bind and the
     * bind callback.
     */
    public static final int TYPE_BIND = 1;
    /**
     * Built on the first getInstance call and cleared only by release.
     */
    private static TopGameLoginManager sInstance;
    /**
     * Request code used to launch the Google sign-in activity; onActivityResult uses it to pick
     * out the Google result.
     */
    public static final int REQUEST_CODE_GOOGLE_LOGIN = 9001;
    public static final int REQUEST_CODE_FACEBOOK_LOGIN = 10000;
    /**
     * Built once in the constructor; used for the interactive intent, silent sign-in, sign-out and
     * access revocation.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Receives forwarded activity results and sends Facebook outcomes to the callback registered
     * in the constructor.
     */
    private CallbackManager callbackManager;
    /**
     * Stays the activity given on the first getInstance call, even when later calls pass another
     * one.
     */
    private Activity activity;
    /**
     * Cached on first use by getLoginCallback; once set, it is kept even if TOGameSDK later holds
     * a different callback.
     */
    private TOGameSDKLoginCallback callback;
    private TOGameSDKBindCallback bindCallback;
    /**
     * One progress dialog, created on first showLoading and reused, so overlapping requests show
     * and hide the same dialog.
     */
    private TOGameSDKLoading loading;
    /**
     * Application context taken in the constructor, used for network checks, string resources and
     * stored preferences.
     */
    private Context appContext;

    /**
     * Set from a successful Facebook result and cleared by clearFaceBookAccount; onCompleted sends
     * its token string when present.
     */
    private AccessToken facebookToken;

    /**
     * Shared routing state written by every start method before the async flow begins; a second
     * start before the first finishes changes where the first one's result goes.
     */
    private int loginType = TYPE_LOGIN;

    /**
     * Cached lazily from TOGameSDK in the same way as the login and bind callbacks.
     */
    private TOGameSDKReLoginCallback reLoginCallback;

    /**
     * Runs once per instance: sets up Facebook result handling and the Google client, both of
     * which later calls rely on.
     */
    private TopGameLoginManager(Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
        // This manager receives Facebook results only after the activity's results reach it
        // through onActivityResult.
        this.callbackManager = CallbackManager.Factory.create();
        // Registered on the shared Facebook LoginManager; release unregisters it so a released
        // instance no longer gets results.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                TOGameSDKLogUtils.i("Facebook Login Success");
                facebookLogin(loginResult);
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook sign-in only logs; neither the login nor the bind callback
                // is told.
                TOGameSDKLogUtils.i("Facebook Login Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                // Routed by loginType, so a failed Facebook bind reaches the bind callback, not
                // the login callback.
                onException(error);
                TOGameSDKLogUtils.e("Facebook Login error " + error.getMessage());
            }
        });
        // Asks for an ID token and a server auth code, both for the client ID read from manifest
        // meta-data, plus the email address; googleLogin sends the ID token and email to the
        // server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestServerAuthCode(TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * Double-checked lazy creation; the activity argument matters only on the call that builds the
     * instance.
     */
    public static TopGameLoginManager getInstance(Activity activity) {
        if (sInstance == null) {
            synchronized (TopGameLoginManager.class) {
                if (sInstance == null) {
                    sInstance = new TopGameLoginManager(activity);
                }
            }
        }
        return sInstance;
    }

    /**
     * Dismisses the dialog, detaches the Facebook callback and drops the activity so it can be
     * freed; any exception while doing so is printed and ignored.
     */
    public static synchronized void release() {
        try {
            if (sInstance != null) {
                if (sInstance.loading != null) {
                    DialogUtil.dismiss(sInstance.loading);
                    sInstance.loading = null;
                }
                // Without this the shared Facebook LoginManager would keep sending results to an
                // instance that is no longer in use.
                LoginManager.getInstance().unregisterCallback(sInstance.callbackManager);
                sInstance.activity = null;
                sInstance.callbackManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if teardown threw, so the next getInstance always builds a fresh manager.
        sInstance = null;
    }

    /**
     * With no network the login callback gets a TOGameNetException and loginType is left as it
     * was.
     */
    public void startGoogleLogin() {
        if (!NetUtil.detectAvailable(appContext)) {
            if (getLoginCallback() != null) {
                getLoginCallback().onTOGameSDKLoginError(new TOGameNetException(activity.getString(R.string.t1g_error_net)));
            }
        } else {
            loginType = TYPE_LOGIN;
            // Signing out first makes the Google picker appear again instead of reusing the last
            // account.
            clearGoogleAccount();
            getGoogleIdToken();
        }
    }

    /**
     * Same shape as startGoogleLogin; the Facebook result arrives later through onActivityResult
     * and the registered callback.
     */
    public void startFaceBookLogin() {
        if (!NetUtil.detectAvailable(appContext)) {
            if (getLoginCallback() != null) {
                getLoginCallback().onTOGameSDKLoginError(new TOGameNetException(appContext.getString(R.string.t1g_error_net)));
            }
        } else {
            loginType = TYPE_LOGIN;
            // Logging out of Facebook and dropping the cached token forces a fresh Facebook
            // sign-in.
            clearFaceBookAccount();
            callOnFBLogin();
        }
    }

    /**
     * Network errors here go to the bind callback, since a bind round has not started yet.
     */
    public void startGoogleBind() {
        if (!NetUtil.detectAvailable(appContext)) {
            if (getBindCallback() != null) {
                getBindCallback().onTOGameSDKBindError(new TOGameNetException(appContext.getString(R.string.t1g_error_net)));
            }
        } else {
            // Set before the sign-in intent starts, so googleLogin later picks bind over login.
            loginType = TYPE_BIND;
            clearGoogleAccount();
            getGoogleIdToken();
        }
    }

    public void startFaceBookBind() {
        if (!NetUtil.detectAvailable(appContext)) {
            if (getBindCallback() != null) {
                getBindCallback().onTOGameSDKBindError(new TOGameNetException(appContext.getString(R.string.t1g_error_net)));
            }
        } else {
            // Same as startGoogleBind but for Facebook; onCompleted reads this flag to pick the
            // bind request.
            loginType = TYPE_BIND;
            clearFaceBookAccount();
            callOnFBLogin();
        }
    }

    /**
     * Signs in again with the user ID that TOGameSDK holds for this activity, with no third-party
     * step; the result goes to the relogin callback.
     */
    public void startRelogin() {
        Map<String, String> map = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);
        header.put("phone-adid", AdvertisingIdManager.getInstance().getAdvertisingId());
        // Unlike the header values, the uid is not replaced with an empty string when missing.
        map.put("uid", TOGameSDK.getInstance().getUserId(activity));
        relogin(map, header, "https://user.game.example/user/relogin");
    }

    /**
     * Fetched from TOGameSDK only while the cached field is null, so the first non-null callback
     * is kept.
     */
    private TOGameSDKReLoginCallback getReLoginCallback() {
        if (reLoginCallback == null) {
            reLoginCallback = TOGameSDK.getInstance().getReLoginCallback();
        }
        return reLoginCallback;
    }

    /**
     * Same lazy caching as getReLoginCallback; every login success and error path reads through
     * here.
     */
    private TOGameSDKLoginCallback getLoginCallback() {
        if (callback == null) {
            callback = TOGameSDK.getInstance().getLoginCallback();
        }
        return callback;
    }

    private TOGameSDKBindCallback getBindCallback() {
        if (bindCallback == null) {
            bindCallback = TOGameSDK.getInstance().getToGameSDKBindCallback();
        }
        return bindCallback;
    }

    /**
     * Asks only for the public_profile read permission; the outcome arrives through the callback
     * registered in the constructor.
     */
    private void callOnFBLogin() {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * A null result clears the stored token and ends the flow with no callback; otherwise the
     * loading dialog stays up until onCompleted dismisses it.
     */
    private void facebookLogin(LoginResult loginResult) {
        if (loginResult == null) {
            facebookToken = null;
        } else {
            showLoading();
            facebookToken = loginResult.getAccessToken();
            // The token is kept in the field as well, because onCompleted reads it from there when
            // building the server request.
            facebookLogin(facebookToken);
        }
    }

    /**
     * Fetches the signed-in user's profile; "this" is the callback, so the response lands in
     * onCompleted.
     */
    private void facebookLogin(AccessToken facebookToken) {
        Bundle params = new Bundle();
        // Only name and email are read in onCompleted; name must be present, email is optional.
        params.putString("fields", "picture,name,id,email,permissions");
        GraphRequest request = new GraphRequest(facebookToken, "/me", params, HttpMethod.GET, this);
        request.executeAsync();
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // A failed Graph request gives a null object here, which is reported through onException.
        JSONObject userObj = response.getJSONObject();
        TOGameSDKLogUtils.i(userObj == null ? "userObj = null" : userObj.toString());
        if (userObj == null) {
            dismissLoading();
            onException(new NullPointerException("userObj is null"));
            return;
        }
        try {
            // Dismissed before parsing; login and bind show it again for the server request.
            dismissLoading();
            // getString throws when name is missing, which lands in the catch below and reaches
            // the matching callback.
            String name = userObj.getString("name");
            String email = null;
            if (userObj.has("email")) {
                email = userObj.getString("email");

            }
            Map<String, String> map = new HashMap<>();
            Map<String, String> header = new HashMap<>();
            String signStr = TOGameSDK.getInstance().getSign();
            String secret_id = TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGAMESDKSecretID");
            if (TextUtils.isEmpty(signStr)) {
                signStr = "";
            }
            header.put("sign", signStr);
            if (TextUtils.isEmpty(secret_id)) {
                secret_id = "";
            }
            header.put("secret-id", secret_id);
            header.put("phone-adid", AdvertisingIdManager.getInstance().getAdvertisingId());
            map.put("type", "facebook");
            map.put("appid", TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGameSDKFacebook"));
            // With no stored token the request goes out without a token field.
            if (facebookToken != null) {
                map.put("token", facebookToken.getToken());
            }
            if (TextUtils.isEmpty(email)) {
                email = "";
            }
            map.put("email", email);
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            map.put("name", name);
            // type 2 marks a Facebook request
            if (loginType == TYPE_LOGIN) {
                login(map, header, "https://user.game.example/user/third_login", 2);
            } else {
                bind(map, header, "https://user.game.example/user/third_login_bind", 2);
            }

        } catch (Exception e) {
            dismissLoading();
            TOGameSDKLogUtils.e(e.getMessage());
            e.printStackTrace();
            onException(e);
        }
    }

    /**
     * Links the provider identity to the current account; type is passed by callers but not read
     * inside this method.
     */
    private void bind(Map<String, String> map, Map<String, String> header, String urlStr, int type) {
        // Checked again here because the provider round-trip before this call can take a long
        // time.
        if (!NetUtil.detectAvailable(activity)) {
            if (getBindCallback() != null) {
                getBindCallback().onTOGameSDKBindError(new TOGameNetException(activity.getString(R.string.t1g_error_net)));
            }
        } else {
            showLoading();
            // The callback is typed so the response parses into TOGameSDKCommonBean wrapping a
            // TOGameUserBean.
            TOGameSDKRequestData.requestPost(activity, urlStr, map, header, new TOGameSDKCommonCallback(
                    TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissLoading();
                    TOGameSDKLogUtils.e("" + e.getMessage());
                    if (getBindCallback() != null) {
                        getBindCallback().onTOGameSDKBindError(e);
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    dismissLoading();
                    // Code 1 means success; the whole bean goes to the bind callback and nothing
                    // is saved locally, unlike login.
                    TOGameSDKCommonBean<TOGameUserBean> commonBean = (TOGameSDKCommonBean<TOGameUserBean>) response;
                    if (commonBean.getCode() == 1) {
                        if (getBindCallback() != null) {
                            getBindCallback().onTOGameSDKBind(commonBean);
                        }
                    } else {
                        if (getBindCallback() != null) {
                            getBindCallback().onTOGameSDKBindError(new TOGameSDKException(commonBean.getCode(), commonBean != null ? commonBean.getMsg() : ""));
                        }
                    }
                }

                @Override
                public void onBody(String body) {
                    // the body carries the user's session tokens, so it is not logged
                    TOGameSDKLogUtils.d("bind response received");
                }
            });
        }
    }

    /**
     * Same request pattern as login, reporting to the relogin callback; a 102 code gets no special
     * handling here.
     */
    private void relogin(Map<String, String> map, Map<String, String> header, String urlStr) {
        if (!NetUtil.detectAvailable(activity)) {
            if (getReLoginCallback() != null) {
                getReLoginCallback().onTOGameSDKReLoginError(new TOGameNetException(activity.getString(R.string.t1g_error_net)));
            }
        } else {
            showLoading();
            TOGameSDKRequestData.requestPost(activity, urlStr, map, header, new TOGameSDKCommonCallback(
                    TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    TOGameSDKLogUtils.e("" + e.getMessage());
                    if (getReLoginCallback() != null) {
                        getReLoginCallback().onTOGameSDKReLoginError(e);
                    }
                    dismissLoading();
                }

                @Override
                public void onResponse(Object response, int id) {
                    dismissLoading();
                    TOGameSDKCommonBean<TOGameUserBean> commonBean = (TOGameSDKCommonBean<TOGameUserBean>) response;
                    // Success needs code 1 and a non-null data object; code 1 with no data becomes
                    // error 44 with the data error string.
                    if (commonBean.getCode() == 1) {
                        TOGameUserBean userBean = commonBean.getData();
                        if (userBean != null) {
                            // Stores the returned user before the callback fires, so the callback
                            // can read the saved session.
                            TopGameSp.saveUserInfo(appContext, userBean);
                            if (getReLoginCallback() != null) {
                                getReLoginCallback().onTOGameSDKReLogin(userBean.getUid(),
                                        userBean.getUsername(),
                                        userBean.getSession(),
                                        userBean.getAccesstoken(),
                                        userBean.getGroup_id(),
                                        userBean.getUser_state());
                            }
                        } else {
                            if (getReLoginCallback() != null) {
                                getReLoginCallback().onTOGameSDKReLoginError(new TOGameSDKException(TopGameExceptionCode.DATA_ERROR, activity.getString(R.string.t1g_error_data)));
                            }
                        }
                    } else {
                        if (getReLoginCallback() != null) {
                            getReLoginCallback().onTOGameSDKReLoginError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg()));
                        }
                    }
                }

                @Override
                public void onBody(String body) {
                    // the body carries the user's session tokens, so it is not logged
                    TOGameSDKLogUtils.i("relogin response received");
                }
            });
        }
    }

    /**
     * Shared by third-party and guest sign-in; type tells the 102 branch which provider to run
     * again: 22 Google, 2 Facebook, 99 guest.
     */
    private void login(Map<String, String> map, Map<String, String> header, String urlStr, int type) {
        if (!NetUtil.detectAvailable(activity)) {
            if (getLoginCallback() != null) {
                getLoginCallback().onTOGameSDKLoginError(new TOGameNetException(activity.getString(R.string.t1g_error_net)));
            }
        } else {
            // Shown on each call; for Facebook it replaces the dialog that onCompleted already
            // closed.
            showLoading();
            TOGameSDKRequestData.requestPost(activity, urlStr, map, header, new TOGameSDKCommonCallback(
                    TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissLoading();
                    TOGameSDKLogUtils.e("" + e.getMessage());
                    if (getLoginCallback() != null) {
                        getLoginCallback().onTOGameSDKLoginError(e);
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    dismissLoading();
                    TOGameSDKCommonBean<TOGameUserBean> commonBean = (TOGameSDKCommonBean<TOGameUserBean>) response;
                    // Code 1 with user data saves it, reports uid, username, session, access
                    // token, group and state, then clears the show-protocol flag.
                    if (commonBean.getCode() == 1) {
                        TOGameUserBean userBean = commonBean.getData();
                        if (userBean != null) {
                            TopGameSp.saveUserInfo(appContext, userBean);
                            if (getLoginCallback() != null) {
                                getLoginCallback().onTOGameSDKLogin(userBean.getUid(),
                                        userBean.getUsername(),
                                        userBean.getSession(),
                                        userBean.getAccesstoken(),
                                        userBean.getGroup_id(),
                                        userBean.getUser_state());
                            }
                            // Written only after a successful sign-in with user data; error paths
                            // leave the flag as it was.
                            TOGameSDKSharedPreferences.saveIsShowProtocol(appContext, false);
                            if (type == 99) {
                            }
                        } else {
                            if (getLoginCallback() != null) {
                                getLoginCallback().onTOGameSDKLoginError(new TOGameSDKException(TopGameExceptionCode.DATA_ERROR, activity.getString(R.string.t1g_error_data)));
                            }
                        }
                    } else if (commonBean.getCode() == 102) {
                        // code 102: repeat the third-party sign-in
                        if (type == 22) {
                            // Opens the Google picker again without signing out first, and
                            // loginType is still TYPE_LOGIN, so the new result posts here again.
                            getGoogleIdToken();
                        } else if (type == 2) {
                            callOnFBLogin();
                        }
                    } else {
                        // Any other code reaches the caller as a TOGameSDKException carrying the
                        // server's code and message. A 102 for any type other than 22 or 2, such
                        // as 99 from the guest path, reaches no callback.
                        if (getLoginCallback() != null) {
                            getLoginCallback().onTOGameSDKLoginError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg()));
                        }
                    }
                }

                @Override
                public void onBody(String body) {
                    // the body carries the user's session tokens, so it is not logged
                    TOGameSDKLogUtils.i("login response received");
                }
            });
        }
    }

    /**
     * Starts the interactive Google flow; the activity must pass the result to onActivityResult
     * for it to go on.
     */
    private void getGoogleIdToken() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The request code lets onActivityResult tell this result apart from Facebook's.
        activity.startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_LOGIN);
    }

    /**
     * Gets the account without showing UI and sends the result to the same handler as the
     * interactive path, so success or failure follows the usual routing.
     */
    private void refreshIdToken() {
        googleSignInClient.silentSignIn()
                .addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        handleSignInResult(task);
                    }
                });
    }

    /**
     * Revokes the app's access for the signed-in Google account; its completion result is not
     * acted on.
     */
    private void revokeGoogleAccess() {
        googleSignInClient.revokeAccess()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * Creates the dialog lazily from the stored activity, so it must run while that activity is
     * still valid.
     */
    private void showLoading() {
        if (loading == null) {
            loading = new TOGameSDKLoading(activity);
        }
        DialogUtil.show(loading);
    }

    /**
     * Works on the single shared dialog, whether or not showLoading ran first.
     */
    private void dismissLoading() {
        DialogUtil.dismiss(loading);
    }

    /**
     * Guest sign-in keyed by the UUID stored in shared preferences; it uses login with type 99, so
     * 102 replies do not restart any provider.
     */
    public void startTouristLogin() {
        Map<String, String> map = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);
        header.put("phone-adid", AdvertisingIdManager.getInstance().getAdvertisingId());
        map.put("uuid", TOGameSDKSharedPreferences.getUUID(appContext));
        // Results go to the login callback even though loginType is not set here, because login
        // always reports through it.
        login(map, header, "https://user.game.example/user/fast_reg", 99);
    }

    /**
     * The host activity must call this from its own onActivityResult, or neither provider's flow
     * completes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always forwarded first; the Facebook callback manager handles only its own request
        // codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Only the Google request code is turned into a sign-in task here.
        if (requestCode == REQUEST_CODE_GOOGLE_LOGIN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException on a failed or cancelled sign-in; the status code is logged
     * and the error goes to onException.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleLogin(account);
        } catch (ApiException e) {
            TOGameSDKLogUtils.e("signInResult:failed code=" + e.getStatusCode());
            // Sent to the login or bind callback according to the loginType of the current round.
            onException(e);
        }
    }

    /**
     * Single error route for the provider stages: the login callback when loginType is TYPE_LOGIN,
     * otherwise the bind callback.
     */
    private void onException(Exception e) {
        if (loginType == TYPE_LOGIN) {
            if (getLoginCallback() != null) {
                getLoginCallback().onTOGameSDKLoginError(e);
            }
        } else {
            if (getBindCallback() != null) {
                getBindCallback().onTOGameSDKBindError(e);
            }
        }
    }

    /**
     * Builds the Google request from the ID token, email and display name, with missing values
     * sent as empty strings; a null account sends nothing and calls no callback.
     */
    private void googleLogin(GoogleSignInAccount account) {
        if (account != null) {
            String token = account.getIdToken();
            String email = account.getEmail();
            String name = account.getDisplayName();
            account.getPhotoUrl();
            Map<String, String> map = new HashMap<>();
            Map<String, String> header = new HashMap<>();
            String signStr = TOGameSDK.getInstance().getSign();
            String secret_id = TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGAMESDKSecretID");
            if (TextUtils.isEmpty(signStr)) {
                signStr = "";
            }
            header.put("sign", signStr);
            if (TextUtils.isEmpty(secret_id)) {
                secret_id = "";
            }
            header.put("secret-id", secret_id);
            header.put("phone-adid", AdvertisingIdManager.getInstance().getAdvertisingId());
            map.put("type", "google");
            map.put("appid", TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGameSDKGoogle"));
            // An empty token is still sent, so the server decides how to answer a Google account
            // without one.
            if (TextUtils.isEmpty(token)) {
                token = "";
            }
            map.put("token", token);
            if (TextUtils.isEmpty(email)) {
                email = "";
            }
            map.put("email", email);
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            map.put("name", name);
            // type 22 marks a Google request
            if (loginType == TYPE_LOGIN) {
                login(map, header, "https://user.game.example/user/third_login", 22);
            } else {
                bind(map, header, "https://user.game.example/user/third_login_bind", 22);
            }
        }
    }

    /**
     * Ends both provider sessions so the next start method opens a fresh sign-in.
     */
    private void clearThirdPartToken() {
        clearFaceBookAccount();
        clearGoogleAccount();
    }

    /**
     * Guards against a missing client; the sign-out task result is not awaited.
     */
    private void clearGoogleAccount() {
        if (googleSignInClient != null) {
            googleSignInClient.signOut();
        }
    }

    /**
     * Dropping the field too stops onCompleted from sending a token left over from an earlier
     * sign-in.
     */
    private void clearFaceBookAccount() {
        LoginManager.getInstance().logOut();
        facebookToken = null;
    }

    /**
     * Clears the local session and both provider sessions, fires the logout callback, then tells
     * the server; the local steps run whatever the server replies.
     */
    public void logout() {
        // Read before clearUserData, since after clearing the callback would get the emptied
        // values instead.
        String uid = TOGameSDKSharedPreferences.getUid(activity);
        String userName = TOGameSDKSharedPreferences.getUsername(activity);
        String session = TOGameSDKSharedPreferences.getSession(activity);
        TOGameSDKSharedPreferences.clearUserData(activity);
        // Runs before the logout callback, so the host sees both providers already signed out.
        clearThirdPartToken();
        if (TOGameSDK.getInstance().getLogoutCallback() != null) {
            TOGameSDK.getInstance().getLogoutCallback().onTOGameSDKLogout(uid, userName, session);
        }
        // Same header set as the sign-in requests; no body parameters are sent.
        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);
        header.put("phone-adid", AdvertisingIdManager.getInstance().getAdvertisingId());
        // A GET whose error and response are not acted on, so logout never reports a server
        // failure to the caller.
        TOGameSDKRequestData.requestGet(activity, "https://user.game.example/user/logout", new HashMap<String, String>(), header, new TOGameSDKCommonCallback(
                TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, String.class)) {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Object response, int id) {

            }

            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }
        });

    }
}
