/*
 * Shows a login dialog with four choices: guest, Facebook, Google and the SDK's own account
 * dialog, and sends whichever credentials the user picks to the SDK login service. A click either
 * reuses an existing Facebook or Google session or starts that library's sign-in; both paths then
 * build a parameter map and a header map and pass them to login(), which posts them and handles
 * the reply. Facebook needs two steps: the access token is kept in facebookToken, a Graph "/me"
 * request runs, and onCompleted builds the request from the profile. The login callback is taken
 * from the SDK singleton in onCreate and cleared in onDismiss. onActivityResult must forward
 * results to both the Facebook callback manager and the Google handler.
 */
package com.draratec.togame.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.draratec.na.config.TopGameExceptionCode;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKLoginCallback;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Implements the Graph request callback itself, so the Facebook profile reply arrives in
 * onCompleted on this object.
 */
public class TOGameSDKLoginAll extends TOGameSDKBaseDialog implements View.OnClickListener, GraphRequest.Callback, CompoundButton.OnCheckedChangeListener {

    private LinearLayout t1gLlLogin;
    private LinearLayout t1gFacebookLogin;
    private TextView t1gTvGoogle;
    private TextView t1gTvTop1;
    private CheckBox t1gCbXy;
    private TextView t1gTvAgreement;

    /**
     * Created in initView; onActivityResult passes every activity result to it so that the
     * Facebook LoginButton callback can fire.
     */
    private CallbackManager callbackManager;

    /**
     * Facebook 登录
     */
    private LoginButton loginButton;
    /**
     * Set from the click handler or from a LoginResult before the Graph request runs; onCompleted
     * reads this field, not a parameter, for the "token" value and leaves it out when null.
     */
    private AccessToken facebookToken;

    /**
     * google 登录
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from Facebook
     * results.
     */
    private final int RC_SIGN_IN = 9001;

    private LinearLayout t1gLayout;

    /**
     * Each use is null-checked, so once onDismiss clears it, late network or sign-in replies no
     * longer reach the game.
     */
    private TOGameSDKLoginCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = TOGameSDK.getInstance().getLoginCallback();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_login_all_type, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gLayout = view.findViewById(R.id.t1gLayout);
        t1gLlLogin = view.findViewById(R.id.t1gLlLogin);
        t1gFacebookLogin = view.findViewById(R.id.t1gFacebookLogin);
        t1gTvGoogle = view.findViewById(R.id.t1gTvGoogle);
        t1gTvTop1 = view.findViewById(R.id.t1gTvTop1);
        t1gCbXy = view.findViewById(R.id.t1gCbXy);
        t1gTvAgreement = view.findViewById(R.id.t1gTvAgreement);
        t1gLlLogin.setOnClickListener(this);
        t1gFacebookLogin.setOnClickListener(this);
        t1gTvGoogle.setOnClickListener(this);
        t1gTvTop1.setOnClickListener(this);
        t1gTvAgreement.setOnClickListener(this);
        t1gCbXy.setOnCheckedChangeListener(this);
        // The listener is registered on the line above, so if the box starts unchecked this call
        // runs onCheckedChanged and enables the four login entries.
        t1gCbXy.setChecked(true);

        loginButton = new LoginButton(getActivity());
        // Binds the login flow to this fragment, so its result comes back through this fragment's
        // onActivityResult and reaches callbackManager.
        loginButton.setFragment(this);
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                TOGameSDKLogUtils.i("Facebook Login Success");
                facebookLogin(loginResult);
            }

            @Override
            public void onCancel() {
                TOGameSDKLogUtils.i("Facebook Login Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                TOGameSDKLogUtils.e("Facebook Login error " + error.getMessage());
                if (callback != null) {
                    callback.onTOGameSDKLoginError(error);
                }
            }
        });

        /**
         * google 登录配置
         */
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestServerAuthCode(TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Each branch is picked by the id of the clicked view; the guest, Facebook, Google and
        // account entries are disabled while the agreement box is unchecked.
        if (vId == R.id.t1gLlLogin) {// 游客登陆
            touristLogin();
        } else if (vId == R.id.t1gFacebookLogin) {// facebook
            // An existing Facebook token skips the login screen and goes straight to the Graph
            // profile request.
            facebookToken = AccessToken.getCurrentAccessToken();
            if (facebookToken != null) {// 已登录，获取信息
                facebookLogin(facebookToken);
            } else {// 未登录
                loginButton.callOnClick();
            }
        } else if (vId == R.id.t1gTvGoogle) {// google
            // A previously signed-in Google account is reused; otherwise the sign-in intent is
            // started and the result arrives in onActivityResult.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (account != null) {// 已登录，获取信息
                googleLogin(account);
            } else {// 未登录
                signIn();
            }

        } else if (vId == R.id.t1gTvTop1) {// top1登陆
            // Replaces this dialog with the account login dialog; both use the same fragment tag.
            TOGameSDKLogin login = new TOGameSDKLogin();
            login.show(getFragmentManager(), "togamesdk_dialog_tag");
            dismiss();
        } else if (vId == R.id.t1gTvAgreement) {// 用户协议
            // The agreement dialog opens on top without dismissing this one, so the user comes
            // back to the same choices.
            TOGameSDKAgreement agreement = new TOGameSDKAgreement();
            agreement.show(getFragmentManager(), "togamesdk_dialog_tag");
        }
    }


    /**
     * 游客登陆
     */
    private void touristLogin() {
        Map<String, String> map = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        // Missing sign or secret ID becomes an empty string, so the header map never holds null;
        // the third-party paths do the same.
        if (TextUtils.isEmpty(signStr)) signStr = "";
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) secret_id = "";
        header.put("secret-id", secret_id);

        map.put("uuid", TOGameSDKSharedPreferences.getUUID(getActivity()));

        login(map, header, "https://api.example/user/fast_reg", 99);
    }

    /**
     * 登录接口调用
     */
    private void login(Map<String, String> map, Map<String, String> header, String urlStr, final int type) {
        if (!isLoading()) {
            showLoading();
        }
        TOGameSDKRequestData.requestPost(getActivity(), urlStr, map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {
            @Override
            public void onBody(String body) {
                // 返回内容含 session 与 accesstoken，不写入日志
                TOGameSDKLogUtils.i("login response length " + (body == null ? 0 : body.length()));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.e("" + e.getMessage());

                if (callback != null) {
                    callback.onTOGameSDKLoginError(e);
                }

                dismissLoading();
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();

                // The cast holds because the callback was built with the type
                // TOGameSDKCommonBean<TOGameUserBean>.
                TOGameSDKCommonBean<TOGameUserBean> commonBean = (TOGameSDKCommonBean<TOGameUserBean>) response;
                // 登陆成功时返回数据
                if (commonBean.getCode() == 1) {// 正确返回数据
                    TOGameUserBean userBean = commonBean.getData();
                    if (userBean != null) {
                        // User info is saved before the game is notified, so the game's handler
                        // can already read it from preferences.
                        TOGameSDKSharedPreferences.saveUserInfo(getActivity(), userBean);

                        if (callback != null) {
                            callback.onTOGameSDKLogin(userBean.getUid(),
                                    userBean.getUsername(), userBean.getSession(),
                                    userBean.getAccesstoken(), userBean.getGroup_id(),
                                    userBean.getUser_state());
                        }
                        if (type == 99) {
                        }
                    } else {
                        if (callback != null) {
                            callback.onTOGameSDKLoginError(new TOGameSDKException(TopGameExceptionCode.DATA_ERROR, res.getString(R.string.t1g_error_data)));
                        }
                    }

                    // Runs for every code-1 reply, with or without user data.
                    dismiss();
                } else if (commonBean.getCode() == 102) {// 当code 102时显示gmail  facebook
                    if (type == 22) {// google
                        signIn();
                    } else if (type == 2) {// facebook
                        if (loginButton != null) {
                            loginButton.callOnClick();
                        }
                    }

                } else {
                    // 提示错误信息
                    if (callback != null) {
                        callback.onTOGameSDKLoginError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg()));
                    }
                }
            }
        });
    }


    /**
     * startActivityForResult on this fragment routes the chooser result back to onActivityResult
     * with RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    /**
     * fb登陆
     */
    private void facebookLogin(LoginResult loginResult) {
        if (loginResult == null) {
            facebookToken = null;
            return;
        }

        showLoading();
        facebookToken = loginResult.getAccessToken();
        facebookLogin(facebookToken);
    }

    /**
     * Requests the profile fields with this object as callback; the token passed here is also
     * stored in facebookToken by both callers, so onCompleted sends the same token.
     */
    private void facebookLogin(AccessToken facebookToken) {
        Bundle params = new Bundle();
        params.putString("fields", "picture,name,id,email,permissions");
        GraphRequest request = new GraphRequest(facebookToken, "/me", params, HttpMethod.GET, this);
        request.executeAsync();
    }


    @Override
    public void onCompleted(GraphResponse response) {
        JSONObject userObj = response.getJSONObject();
        TOGameSDKLogUtils.i((userObj == null ? "userObj = null" : userObj.toString()));
        try {
            // Loading is hidden here and shown again by login(), so the dialog is not left with a
            // spinner if building the request fails.
            dismissLoading();
            String name = userObj.getString("name");
            String email = null;
            if (userObj.has("email")) {
                email = userObj.getString("email");
            }
            Map<String, String> map = new HashMap<>();
            Map<String, String> header = new HashMap<>();
            String signStr = TOGameSDK.getInstance().getSign();
            String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

            if (TextUtils.isEmpty(signStr)) signStr = "";
            header.put("sign", signStr);
            if (TextUtils.isEmpty(secret_id)) secret_id = "";
            header.put("secret-id", secret_id);

            map.put("type", "facebook");
            // The app ID comes from the manifest meta-data under the Facebook key; a missing entry
            // is sent as returned by getMetaValue.
            map.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKFacebook"));
            if (facebookToken != null)
                map.put("token", facebookToken.getToken());

            if (TextUtils.isEmpty(email)) email = "";
            map.put("email", email);

            if (TextUtils.isEmpty(name)) name = "";
            map.put("name", name);

            login(map, header, "https://api.example/user/third_login", 2);

        } catch (Exception e) {
            dismissLoading();
            TOGameSDKLogUtils.e(e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onTOGameSDKLoginError(e);
            }
        }
    }


    /**
     * google login
     */
    private void googleLogin(final GoogleSignInAccount account) {
        if (account != null) {
            String token = account.getIdToken();
            String email = account.getEmail();
            String name = account.getDisplayName();
            account.getPhotoUrl();
            Map<String, String> map = new HashMap<>();
            Map<String, String> header = new HashMap<>();
            String signStr = TOGameSDK.getInstance().getSign();
            String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

            if (TextUtils.isEmpty(signStr)) signStr = "";
            header.put("sign", signStr);
            if (TextUtils.isEmpty(secret_id)) secret_id = "";
            header.put("secret-id", secret_id);

            map.put("type", "google");
            map.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKGoogle"));

            if (TextUtils.isEmpty(token)) token = "";
            map.put("token", token);

            if (TextUtils.isEmpty(email)) email = "";
            map.put("email", email);

            if (TextUtils.isEmpty(name)) name = "";
            map.put("name", name);

            login(map, header, "https://api.example/user/third_login", 22);


        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * google sign result
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleLogin(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            TOGameSDKLogUtils.e("signInResult:failed code=" + e.getStatusCode());
            if (callback != null) {
                callback.onTOGameSDKLoginError(e);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback = null;
        TOGameSDKRequestData.cancelRequestByTag("https://api.example/user/login");
        super.onDismiss(dialog);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        t1gLlLogin.setEnabled(isChecked);
        t1gFacebookLogin.setEnabled(isChecked);
        t1gTvGoogle.setEnabled(isChecked);
        t1gTvTop1.setEnabled(isChecked);
    }
}
