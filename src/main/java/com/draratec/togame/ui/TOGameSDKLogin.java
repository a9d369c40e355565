/*
 * Shows the SDK's login dialog and turns four sign-in routes into a POST to the game server: a
 * typed account and password, a guest login keyed by a stored device UUID, a Google account, and a
 * Facebook account whose profile is first fetched with a Graph request. Every route builds the
 * same sign and secret-id headers and ends in login(). On a code 1 reply, login() saves the user,
 * puts it at the head of the account history, reports it to the callback taken from the SDK
 * singleton in onCreate, and closes the dialog. Google and Facebook results come back through
 * onActivityResult, so both depend on initView having built the sign-in client and the callback
 * manager first. The history list and the input form share one area and are shown in turn.
 */
package com.draratec.togame.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.draratec.togame.ui.adapter.TOGameSDKAccountHistoryAdapter;
import com.draratec.togame.ui.view.RecycleViewDivider;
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
 * A dialog fragment that is its own click listener, Graph request callback and history-row
 * listener, so every user action and async reply arrives at a method of this instance.
 */
public class TOGameSDKLogin extends TOGameSDKBaseDialog implements View.OnClickListener, GraphRequest.Callback, TOGameSDKAccountHistoryAdapter.OnItemClickListener {
    /**
     * The host's login listener, read from the SDK singleton in onCreate and cleared in onDismiss;
     * every use checks it for null because replies can arrive after the dialog is dismissed.
     */
    private TOGameSDKLoginCallback callback;
    /**
     * Routes Facebook activity results to the LoginButton callback; it is created in initView and
     * used in onActivityResult, so it must exist before any result arrives.
     */
    private CallbackManager callbackManager;
    /**
     * Never added to the layout; it is built in code so that callOnClick can start the Facebook
     * login flow from the image button or after a 102 reply.
     */
    private LoginButton loginButton;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code passed to startActivityForResult in signIn and matched in onActivityResult to
     * pick out the Google result.
     */
    private final int RC_SIGN_IN = 9001;

    private TextView t1gTvBack;
    private EditText t1gEtAccount;
    private ImageView t1gIvHistory;
    private RecyclerView t1gRvHistory;
    private LinearLayout t1gLayout;
    private EditText t1gEtPassword;
    private TextView t1gTvFindPassword;
    private TextView t1gTvLogin;
    private TextView t1gTvRegister;
    private ImageView t1gIvFacebook;
    private ImageView t1gIvGoogle;
    private TextView t1gTvTourist;

    private TOGameSDKAccountHistoryAdapter historyAdapter;
    /**
     * Token that onCompleted puts into the third-party login form; it is set from the current
     * token on click or from a login result, and cleared when that result is null.
     */
    private AccessToken facebookToken;

    public TOGameSDKLogin() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per creation, so the SDK must hold its login callback before this dialog is
        // shown, or results are not reported.
        callback = TOGameSDK.getInstance().getLoginCallback();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_login, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gEtAccount = view.findViewById(R.id.t1gEtAccount);
        t1gIvHistory = view.findViewById(R.id.t1gIvHistory);
        t1gRvHistory = view.findViewById(R.id.t1gRvHistory);
        t1gLayout = view.findViewById(R.id.t1gLayout);
        t1gEtPassword = view.findViewById(R.id.t1gEtPassword);
        t1gTvFindPassword = view.findViewById(R.id.t1gTvFindPassword);
        t1gTvLogin = view.findViewById(R.id.t1gTvLogin);
        t1gTvRegister = view.findViewById(R.id.t1gTvRegister);
        t1gIvFacebook = view.findViewById(R.id.t1gIvFacebook);
        t1gIvGoogle = view.findViewById(R.id.t1gIvGoogle);
        t1gTvTourist = view.findViewById(R.id.t1gTvTourist);
        t1gTvBack = view.findViewById(R.id.t1gTvBack);

        t1gIvHistory.setOnClickListener(this);
        t1gTvFindPassword.setOnClickListener(this);
        t1gTvLogin.setOnClickListener(this);
        t1gTvRegister.setOnClickListener(this);
        t1gIvFacebook.setOnClickListener(this);
        t1gIvGoogle.setOnClickListener(this);
        t1gTvTourist.setOnClickListener(this);
        t1gTvBack.setOnClickListener(this);

        t1gRvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        t1gRvHistory.addItemDecoration(new RecycleViewDivider(getActivity(), 1.0F));

        historyAdapter = new TOGameSDKAccountHistoryAdapter(getActivity(), this);
        t1gRvHistory.setAdapter(historyAdapter);

        // Fills the history list from saved accounts so an earlier login can be picked without
        // typing.
        historyAdapter.setData(TOGameSDKSharedPreferences.getAccountHistory(getActivity()));

        loginButton = new LoginButton(getActivity());
        // Binding the button to this fragment makes the Facebook login activity report back to
        // this fragment's onActivityResult, where callbackManager receives it.
        loginButton.setFragment(this);
        // Email is requested because onCompleted copies it into the login form; without it the
        // form sends an empty email.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                TOGameSDKLogUtils.i("Facebook Login Success");
                // A successful login goes through the Graph profile request, not straight to the
                // server.
                facebookLogin(loginResult);
            }

            @Override
            public void onCancel() {
                // Cancelling only logs; the callback is not told and the dialog stays open.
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

        // The same manifest value is used for both the ID token and the server auth code, so
        // googleLogin can send an ID token issued for that client ID.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestServerAuthCode(TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKGoogleServerClientID"))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first; the Google request code is
        // then checked on its own.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // getSignedInAccountFromIntent yields an already completed task, so getResult in
            // handleSignInResult does not block.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in as ApiException, whose status code is logged and
            // whose exception is passed to the callback.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleLogin(account);
        } catch (ApiException e) {
            TOGameSDKLogUtils.e("signInResult:failed code=" + e.getStatusCode());
            if (callback != null) {
                callback.onTOGameSDKLoginError(e);
            }
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window parameters are applied in onStart, after the dialog and its window exist.
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        // History and form share one area: showing one hides the other.
        if (view.getId() == R.id.t1gIvHistory) {
            if (t1gRvHistory.getVisibility() == View.GONE) {
                t1gRvHistory.setVisibility(View.VISIBLE);
                t1gLayout.setVisibility(View.GONE);
            } else {
                t1gRvHistory.setVisibility(View.GONE);
                t1gLayout.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.t1gTvFindPassword) {
            TOGameSDKFindPassword findPassword = new TOGameSDKFindPassword();
            // The recovery dialog opens on top and this dialog stays, unlike the register and back
            // branches, which dismiss it.
            findPassword.show(getFragmentManager(), "togamesdk_dialog_tag");
        } else if (view.getId() == R.id.t1gTvLogin) {
            namingRules(t1gEtAccount.getText().toString(), t1gEtPassword.getText().toString());
        } else if (view.getId() == R.id.t1gTvRegister) {
            TOGameSDKRegister register = new TOGameSDKRegister();
            register.show(getFragmentManager(), "togamesdk_dialog_tag");
            dismiss();
        } else if (view.getId() == R.id.t1gIvFacebook) {
            // A cached Facebook token skips the login UI and goes straight to the Graph request;
            // only without one is the hidden LoginButton clicked.
            facebookToken = AccessToken.getCurrentAccessToken();
            if (facebookToken != null) {
                facebookLogin(facebookToken);
            } else {
                loginButton.callOnClick();
            }
        } else if (view.getId() == R.id.t1gIvGoogle) {
            // Likewise, a previously signed-in Google account is used directly, and the sign-in
            // activity starts only when there is none.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (account != null) {
                googleLogin(account);
            } else {
                signIn();
            }
        } else if (view.getId() == R.id.t1gTvTourist) {
            touristLogin();
        } else if (view.getId() == R.id.t1gTvBack) {
            TOGameSDKLoginAll login = new TOGameSDKLoginAll();
            login.show(getFragmentManager(), "togamesdk_dialog_tag");
            dismiss();
        }
    }

    /**
     * Checks input before any request: an empty account shows a prompt, and a password under six
     * characters shows the password tip, e.g. "abc12" (5) is rejected while "abc123" passes on to
     * loginByEmail.
     */
    private void namingRules(String name, String password) {
        if (TextUtils.isEmpty(name)) {
            showToast("請輸入信箱/手機號碼");
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast(res.getString(R.string.t1g_error_input_password_tip));
        } else {
            loginByEmail(name, password);
        }
    }

    private void loginByEmail(String name, String password) {
        // Only the MD5 form from string2MD5 is posted as the password.
        String md5 = TOGameSDKUtils.string2MD5(password);

        Map<String, String> map = new HashMap<>();
        Map<String, String> header = new HashMap<>();

        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        // A missing sign or secret id becomes an empty string so the header map never holds null;
        // every login route builds this same header pair.
        header.put("sign", TextUtils.isEmpty(signStr) ? "" : signStr);
        header.put("secret-id", TextUtils.isEmpty(secret_id) ? "" : secret_id);

        map.put("username", name);
        map.put("password", md5);

        // Type 1 marks a typed-account login; on a 102 reply onResponse starts no retry for it.
        login(map, header, "https://api.gamesdk.example/user/login", 1);
    }

    private void touristLogin() {
        Map<String, String> map = new HashMap<>();
        Map<String, String> header = new HashMap<>();

        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        header.put("sign", TextUtils.isEmpty(signStr) ? "" : signStr);
        header.put("secret-id", TextUtils.isEmpty(secret_id) ? "" : secret_id);

        // The guest login form holds only the stored device UUID.
        map.put("uuid", TOGameSDKSharedPreferences.getUUID(getActivity()));

        login(map, header, "https://api.gamesdk.example/user/fast_reg", 99);
    }

    private void facebookLogin(LoginResult loginResult) {
        // A null result clears the token and stops, with no loading state and no callback.
        if (loginResult == null) {
            facebookToken = null;
        } else {
            // Loading is shown before the Graph request; onCompleted hides it before login() shows
            // it again for the server post.
            showLoading();
            facebookToken = loginResult.getAccessToken();
            facebookLogin(facebookToken);
        }
    }

    /**
     * The Graph reply arrives in onCompleted on this instance. The cached-token path reaches here
     * without showing loading.
     */
    private void facebookLogin(AccessToken accessToken) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture,name,id,email,permissions");
        GraphRequest request = new GraphRequest(accessToken, "/me", parameters, HttpMethod.GET, this);
        request.executeAsync();
    }

    private void googleLogin(GoogleSignInAccount account) {
        // A null account does nothing: no request and no callback.
        if (account != null) {
            // An empty ID token, email or name is sent as an empty string, since TextUtils.isEmpty
            // treats null as empty.
            String token = account.getIdToken();
            String email = account.getEmail();
            String name = account.getDisplayName();
            account.getPhotoUrl();

            Map<String, String> map = new HashMap<>();
            Map<String, String> header = new HashMap<>();

            String signStr = TOGameSDK.getInstance().getSign();
            String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

            header.put("sign", TextUtils.isEmpty(signStr) ? "" : signStr);
            header.put("secret-id", TextUtils.isEmpty(secret_id) ? "" : secret_id);

            map.put("type", "google");
            map.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKGoogle"));
            map.put("token", TextUtils.isEmpty(token) ? "" : token);
            map.put("email", TextUtils.isEmpty(email) ? "" : email);
            map.put("name", TextUtils.isEmpty(name) ? "" : name);

            // Type 22 lets a 102 reply restart Google sign-in.
            login(map, header, "https://api.gamesdk.example/user/third_login", 22);
        }
    }

    /**
     * Shared by all routes; type tells onResponse which retry to run on code 102: 22 restarts
     * Google sign-in, 2 clicks the Facebook button, and other types do nothing.
     */
    private void login(Map<String, String> map, Map<String, String> header, String urlStr, final int type) {
        // The guard keeps loading from being shown twice when a caller has already shown it.
        if (!isLoading()) {
            showLoading();
        }
        // The reply is parsed by the type built here, a TOGameSDKCommonBean wrapping
        // TOGameUserBean, which is why onResponse can cast it.
        TOGameSDKRequestData.requestPost(getActivity(), urlStr, map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {
            @Override
            public void onBody(String body) {
                // The body carries session and access tokens, so only its size is logged
                TOGameSDKLogUtils.i("body length: " + (body == null ? 0 : body.length()));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure reaches the host as the raw exception and always clears
                // loading, but the dialog stays open for another try.
                TOGameSDKLogUtils.e("" + e.getMessage());
                if (callback != null) {
                    callback.onTOGameSDKLoginError(e);
                }
                dismissLoading();
            }

            @Override
            public void onResponse(Object response, int id) {
                // Loading is cleared first so that every reply branch leaves the dialog usable.
                dismissLoading();
                TOGameSDKCommonBean<TOGameUserBean> commonBean = (TOGameSDKCommonBean<TOGameUserBean>) response;
                // Code 1 is success: with user data the user is saved and reported; without it a
                // data error is reported. The dialog closes in both cases.
                if (commonBean.getCode() == 1) {
                    TOGameUserBean userBean = commonBean.getData();
                    if (userBean != null) {
                        // The history entry takes the password field's text so that a picked row
                        // can refill both fields in onAccountHistoryItemClick.
                        userBean.setPassword(t1gEtPassword.getText().toString());
                        // History is updated before the user info is saved and the callback runs.
                        updateAccountHistory(userBean);
                        TOGameSDKSharedPreferences.saveUserInfo(getActivity(), userBean);
                        if (callback != null) {
                            callback.onTOGameSDKLogin(
                                    userBean.getUid(),
                                    userBean.getUsername(),
                                    userBean.getSession(),
                                    userBean.getAccesstoken(),
                                    userBean.getGroup_id(),
                                    userBean.getUser_state()
                            );
                        }
                        if (type == 99) {
                        }
                    } else {
                        if (callback != null) {
                            callback.onTOGameSDKLoginError(new TOGameSDKException(TopGameExceptionCode.DATA_ERROR, res.getString(R.string.t1g_error_data)));
                        }
                    }
                    dismiss();
                } else if (commonBean.getCode() == 102) {
                    if (type == 22) {
                        signIn();
                    } else if (type == 2) {
                        if (loginButton != null) {
                            loginButton.callOnClick();
                        }
                    }
                } else {
                    // Any other code reaches the host as a TOGameSDKException carrying the
                    // server's code and message.
                    if (callback != null) {
                        callback.onTOGameSDKLoginError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg()));
                    }
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the callback keeps late network or Graph replies from reaching the host after
        // the dialog is gone; only requests tagged with the account-login address are cancelled.
        callback = null;
        TOGameSDKRequestData.cancelRequestByTag("https://api.gamesdk.example/user/login");
        super.onDismiss(dialog);
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // getJSONObject is null when the Graph call failed; getString then throws, and the catch
        // reports it as a login error.
        JSONObject userObj = response.getJSONObject();
        TOGameSDKLogUtils.i(userObj == null ? "userObj = null" : userObj.toString());
        try {
            dismissLoading();
            // Name is required because getString throws when it is absent, while email is read
            // only if present, since the user may withhold it.
            String name = userObj.getString("name");
            String email = null;
            if (userObj.has("email")) {
                email = userObj.getString("email");
            }

            Map<String, String> map = new HashMap<>();
            Map<String, String> header = new HashMap<>();

            String signStr = TOGameSDK.getInstance().getSign();
            String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

            header.put("sign", TextUtils.isEmpty(signStr) ? "" : signStr);
            header.put("secret-id", TextUtils.isEmpty(secret_id) ? "" : secret_id);

            map.put("type", "facebook");
            map.put("appid", TOGameSDKUtils.getMetaValue(getActivity().getBaseContext(), "com.draratec.togame.TOGameSDKFacebook"));
            // The token comes from the field, not from the Graph response, so it must already be
            // set by the click path or the login-result path.
            if (facebookToken != null) {
                map.put("token", facebookToken.getToken());
            }
            map.put("email", TextUtils.isEmpty(email) ? "" : email);
            map.put("name", TextUtils.isEmpty(name) ? "" : name);

            // Type 2 lets a 102 reply click the Facebook button again.
            login(map, header, "https://api.gamesdk.example/user/third_login", 2);
        } catch (Exception e) {
            // Loading is hidden here too, so a malformed profile does not leave the dialog stuck.
            dismissLoading();
            TOGameSDKLogUtils.e(e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onTOGameSDKLoginError(e);
            }
        }
    }

    @Override
    public void onAccountHistoryItemClick(TOGameUserBean bean) {
        // Picking a row refills both fields and switches back to the form without logging in.
        t1gEtAccount.setText(bean.getUsername());
        t1gEtPassword.setText(bean.getPassword());
        t1gRvHistory.setVisibility(View.GONE);
        t1gLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRemoveAccountHistoryClick(TOGameUserBean bean) {
        if (historyAdapter != null) {
            // Removal edits the adapter's own list in place and then writes that list back, so the
            // screen and storage match; remove relies on TOGameUserBean's equals.
            ArrayList<TOGameUserBean> data = historyAdapter.getData();
            data.remove(bean);
            historyAdapter.notifyDataSetChanged();
            TOGameSDKSharedPreferences.updateAccountHistory(getActivity(), data);
        }
    }

    /**
     * Keeps the newest login first with no duplicates: an equal entry is removed, then the bean is
     * inserted at index 0, e.g. history [B, A] becomes [A, B] after logging in as A.
     */
    private void updateAccountHistory(TOGameUserBean bean) {
        ArrayList<TOGameUserBean> accounts = TOGameSDKSharedPreferences.getAccountHistory(getActivity());

        // When nothing is stored yet, a new list is started so the insert below has a target.
        if (accounts != null) {
            accounts.remove(bean);
        } else {
            accounts = new ArrayList<>();
        }

        accounts.add(0,bean);

        TOGameSDKSharedPreferences.updateAccountHistory(getActivity(), accounts);
    }
}
