/*
 * Registration dialog that creates or links an account in one of three ways: email and password,
 * Facebook, or Google. Each way ends by building a form map plus sign and secret-id headers and
 * passing them to the shared register(map, header, url, type) helper. That helper posts the form
 * to the server and turns the reply into a register callback or an error. Facebook goes through a
 * hidden LoginButton and then a Graph /me request, whose onCompleted builds the form; Google goes
 * through a sign-in intent whose result arrives in onActivityResult. The callback is taken from
 * the SDK singleton in onCreate and cleared in onDismiss, so results that arrive after dismissal
 * are not reported.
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
import android.widget.EditText;
import android.widget.ImageView;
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
import com.draratec.togame.callback.TOGameSDKRegisterCallback;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 注册
 */
public class TOGameSDKRegister extends TOGameSDKBaseDialog implements View.OnClickListener, GraphRequest.Callback, CompoundButton.OnCheckedChangeListener {
    private EditText t1gEtAccount, t1gEtPassword, t1gEtPasswordAgain;
    private TextView t1gTvAgreement, t1gTvRegister, t1gTvBack;
    private ImageView t1gIvFacebook, t1gIvGoogle;
    /**
     * Fetched in onCreate and set to null in onDismiss; every use checks for null, so login or
     * network results that arrive after dismissal are dropped without notice.
     */
    private TOGameSDKRegisterCallback callback;
    /**
     * Created in code rather than taken from the layout; it is only triggered through callOnClick
     * from the Facebook icon and reports through callbackManager.
     */
    private LoginButton loginButton;
    private CallbackManager callbackManager;
    /**
     * Holds the token of the current Facebook login so that onCompleted can send it; it is set
     * from the login result or from AccessToken.getCurrentAccessToken().
     */
    private AccessToken facebookToken;
    private CheckBox t1gCbXy;
    /**
     * Request code for the Google sign-in intent; onActivityResult matches it to tell the Google
     * result apart from the Facebook one.
     */
    private final int RC_SIGN_IN = 9001;//google
    private GoogleSignInClient mGoogleSignInClient;//google

    public TOGameSDKRegister() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = TOGameSDK.getInstance().getRegisterCallback();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_register, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gEtAccount = view.findViewById(R.id.t1gEtAccount);
        t1gEtPassword = view.findViewById(R.id.t1gEtPassword);
        t1gEtPasswordAgain = view.findViewById(R.id.t1gEtPasswordAgain);
        t1gTvAgreement = view.findViewById(R.id.t1gTvAgreement);
        t1gTvRegister = view.findViewById(R.id.t1gTvRegister);
        t1gIvFacebook = view.findViewById(R.id.t1gIvFacebook);
        t1gIvGoogle = view.findViewById(R.id.t1gIvGoogle);
        t1gTvBack = view.findViewById(R.id.t1gTvBack);
        t1gCbXy = view.findViewById(R.id.t1gCbXy);
        t1gTvAgreement.setOnClickListener(this);
        t1gTvRegister.setOnClickListener(this);
        t1gIvFacebook.setOnClickListener(this);
        t1gIvGoogle.setOnClickListener(this);
        t1gTvBack.setOnClickListener(this);
        t1gCbXy.setOnCheckedChangeListener(this);
        // Starting checked fires onCheckedChanged, which enables the register button; unchecking
        // the agreement box disables it again.
        t1gCbXy.setChecked(true);
        //facebook
        loginButton = new LoginButton(getActivity());
        // Binding the button to this fragment sends the Facebook login result to this fragment's
        // onActivityResult, which forwards it to callbackManager.
        loginButton.setFragment(this);
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                TOGameSDKLogUtils.i("登录成功了");
                facebookLogin(loginResult);
            }

            @Override
            public void onCancel() {
                TOGameSDKLogUtils.i("登录取消了");
            }

            @Override
            public void onError(FacebookException error) {
                TOGameSDKLogUtils.i("登录异常了" + error);
                if (callback != null) {
                    callback.onTOGameSDKRegisterError(error);
                }
            }
        });
        //google
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    //google
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded here first so the Facebook callback fires; the Google branch
        // below runs only for RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {//google
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    //google
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled; that case is only
            // logged, with no callback and no loading indicator.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleLogin(account);
        } catch (ApiException e) {
            TOGameSDKLogUtils.w("signInResult:failed code=" + e.getStatusCode());
        }
    }

    //facebook
    private void facebookLogin(LoginResult loginResult) {
        if (loginResult == null) {
            facebookToken = null;
        } else {
            // Loading is shown here; onCompleted hides it, and register shows it again for the
            // upload.
            showLoading();
            facebookToken = loginResult.getAccessToken();
            facebookLogin(facebookToken);
        }
    }

    //facebook
    private void facebookLogin(AccessToken facebookToken) {
        // Asks the Graph API for the user's profile; the reply arrives in this class's
        // onCompleted, which builds the third-party login form.
        Bundle params = new Bundle();
        params.putString("fields", "picture,name,id,email,permissions");
        GraphRequest request = new GraphRequest(facebookToken, "/me", params, HttpMethod.GET, this);
        request.executeAsync();
    }

    //google
    private void googleLogin(GoogleSignInAccount account) {
        // A null account does nothing and reports nothing.
        if (account != null) {
            String token = account.getIdToken();
            String email = account.getEmail();
            String name = account.getDisplayName();
            Map<String, String> map = new HashMap<>();
            Map<String, String> header = new HashMap<>();
            map.put("type", "google");
            map.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKGoogle"));
            map.put("token", token);
            //邮箱和昵称可能为空
            map.put("email", TextUtils.isEmpty(email) ? "" : email);
            map.put("name", TextUtils.isEmpty(name) ? "" : name);
            String signStr = TOGameSDK.getInstance().getSign();
            String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
            // A missing sign or secret ID is sent as an empty header value rather than being left
            // out.
            header.put("sign", signStr = TextUtils.isEmpty(signStr) ? "" : signStr);
            header.put("secret-id", secret_id = TextUtils.isEmpty(secret_id) ? "" : secret_id);
            register(map, header, "https://api.game-sdk.example/user/third_login", 22);
        }
    }

    private void register(Map<String, String> map, Map<String, String> header, String urlStr, int type) {
        // The guard keeps an indicator that is already showing from being shown twice.
        if (!isLoading()) {
            showLoading();
        }
        TOGameSDKRequestData.requestPost(getActivity(), urlStr, map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {
            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.e("" + e.getMessage());
                if (callback != null) {
                    callback.onTOGameSDKRegisterError(e);
                }
                dismissLoading();
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean<TOGameUserBean> commonBean = (TOGameSDKCommonBean<TOGameUserBean>) response;
                // Code 1 means success; any other code is reported as an error that carries the
                // server code and message, and the dialog stays open so the user can try again.
                if (commonBean.getCode() == 1) {
                    TOGameUserBean userBean = commonBean.getData();
                    if (userBean != null) {
                        // The password field's text is stored on the bean before the bean is saved
                        // and added to the history; for Facebook and Google logins this is
                        // whatever the field holds, often empty.
                        userBean.setPassword(t1gEtPassword.getText().toString());
                        updateAccountHistory(userBean);
                        if (callback != null) {
                            callback.onTOGameSDKRegister(userBean.getUid(), userBean.getUsername(), userBean.getSession(), userBean.getGroup_id(), userBean.getUser_state());
                        }
                        TOGameSDKSharedPreferences.saveUserInfo(getActivity(), userBean);
                    } else {
                        if (callback != null) {
                            callback.onTOGameSDKRegisterError(new TOGameSDKException(TopGameExceptionCode.DATA_ERROR, commonBean.getMsg()));
                        }
                    }
                    // Dismisses on success whether or not data came back; onDismiss then clears
                    // the callback.
                    dismiss();
                } else {
                    if (callback != null) {
                        callback.onTOGameSDKRegisterError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg()));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gTvAgreement) {
            TOGameSDKAgreement agreement = new TOGameSDKAgreement();
            agreement.show(getFragmentManager(), "togamesdk_dialog_tag");
        } else if (view.getId() == R.id.t1gTvRegister) {
            namingRules(t1gEtAccount.getText().toString(), t1gEtPassword.getText().toString(), t1gEtPasswordAgain.getText().toString());
        } else if (view.getId() == R.id.t1gIvFacebook) {
            // An existing Facebook session skips the login screen and goes straight to the Graph
            // request, without showing loading first.
            facebookToken = AccessToken.getCurrentAccessToken();
            if (facebookToken != null) {
                facebookLogin(facebookToken);
            } else {
                loginButton.callOnClick();
            }
        } else if (view.getId() == R.id.t1gIvGoogle) {
            signIn();
        } else if (view.getId() == R.id.t1gTvBack) {
            // Back opens the login dialog and then closes this one.
            TOGameSDKLogin login = new TOGameSDKLogin();
            login.show(getFragmentManager(), "togamesdk_dialog_tag");
            dismiss();
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing a toast: the account must be an
     * email, the password must have at least 6 characters, and the confirmation must be non-empty
     * and equal to the password. Example: a valid email with the password abc12 (5 characters)
     * shows the password error, and the confirmation is not checked.
     */
    private void namingRules(String name, String password, String passwordAgain) {
        if (!TOGameSDKUtils.isEmail(name)) {
            showToast(res.getString(R.string.t1g_error_input_email));
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast(res.getString(R.string.t1g_error_input_password));
        } else if (TextUtils.isEmpty(passwordAgain)) {
            showToast(res.getString(R.string.t1g_error_input_password_again));
        } else if (!TextUtils.equals(password, passwordAgain)) {
            showToast(res.getString(R.string.t1g_error_password_not_equals));
        } else {
            register(name, password);
        }
    }

    private void register(String name, String password) {
        // Only the MD5 of the password is sent; the plain text stays in the field and is what
        // onResponse stores.
        String passwordMd5 = TOGameSDKUtils.string2MD5(password);
        Map<String, String> map = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        map.put("username", name);
        map.put("password", passwordMd5);
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        header.put("sign", signStr = TextUtils.isEmpty(signStr) ? "" : signStr);
        header.put("secret-id", secret_id = TextUtils.isEmpty(secret_id) ? "" : secret_id);
        register(map, header, "https://api.game-sdk.example/user/register", 1);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback = null;
        // Pending requests tagged with the email register URL are cancelled.
        TOGameSDKRequestData.cancelRequestByTag("https://api.game-sdk.example/user/register");
        super.onDismiss(dialog);
    }

    /**
     * facebook 登录回信息
     */
    @Override
    public void onCompleted(GraphResponse response) {
        // getJSONObject is read outside the try, but a null object or a missing name fails inside
        // it at getString; the catch then hides loading and reports the error.
        JSONObject userObj = response.getJSONObject();
        try {
            dismissLoading();
            String name = userObj.getString("name");
            String email = null;
            // Email is optional, while getString makes name required.
            if (userObj.has("email")) {
                email = userObj.getString("email");
            }
            Map<String, String> map = new HashMap<>();
            Map<String, String> header = new HashMap<>();
            map.put("type", "facebook");
            map.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKFacebook"));
            // The token is added only when a Facebook token is held.
            if (facebookToken != null) {
                map.put("token", facebookToken.getToken());
            }
            //邮箱和昵称可能为空
            map.put("email", TextUtils.isEmpty(email) ? "" : email);
            map.put("name", TextUtils.isEmpty(name) ? "" : name);
            String signStr = TOGameSDK.getInstance().getSign();
            String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
            header.put("sign", signStr = TextUtils.isEmpty(signStr) ? "" : signStr);
            header.put("secret-id", secret_id = TextUtils.isEmpty(secret_id) ? "" : secret_id);
            register(map, header, "https://api.game-sdk.example/user/third_login", 2);
        } catch (Exception e) {
            dismissLoading();
            e.printStackTrace();
            if (callback != null) {
                callback.onTOGameSDKRegisterError(e);
            }
        }
    }

    private void updateAccountHistory(TOGameUserBean accountStr) {
        // remove depends on TOGameUserBean equality, so an earlier equal entry is dropped before
        // the bean is put at the front; the newest account is always at index 0.
        ArrayList<TOGameUserBean> accounts = TOGameSDKSharedPreferences.getAccountHistory(getActivity());
        if (accounts != null) {
            accounts.remove(accountStr);
        } else {
            accounts = new ArrayList<>();
        }
        accounts.add(0, accountStr);
        TOGameSDKSharedPreferences.updateAccountHistory(getActivity(), accounts);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Registration is possible only while the agreement box is checked.
        t1gTvRegister.setEnabled(isChecked);
    }
}
