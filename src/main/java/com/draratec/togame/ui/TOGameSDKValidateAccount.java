/*
 * Account-security dialog that shows the stored account and handles taps on the bind,
 * change-password, email, phone and gift buttons. Each tap first reads the user state cached in
 * SharedPreferences. When that value does not already settle the answer, getUserState asks the
 * server, writes the fresh state back to SharedPreferences, then branches on the id of the tapped
 * view to show a toast or open the next dialog. Logout notifies the SDK's logout callback and
 * calls the logout endpoint; whatever the server answers, stored user data is cleared and this
 * dialog is replaced by the login dialog. Every request sends the same sign and secret-id headers,
 * using empty strings when either value is missing.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameSDKCdkeyBean;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKLogoutCallback;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 账号安全页面
 */
public class TOGameSDKValidateAccount extends TOGameSDKBaseDialog implements View.OnClickListener {


    /**
     * Views bound in initView; they stay null until onViewCreated runs, and updateAccountView
     * relies on them being bound before onResume.
     */
    private TextView t1gTvAccount, t1gTvAccountTip, t1gTvBindingAccount, t1gTvModifyPwd, t1fTvEmailValidate, t1fTvEmailGift, t1gTvGetByEmail, t1gTvPhoneValidate, t1fTvPhoneGift, t1gTvGetByPhone;
    private ImageView t1gIvClose;
    private LinearLayout t1gLlLogout;

    /**
     * Snapshot of the stored user info, reloaded on every resume; when SharedPreferences holds
     * none it is null and the account labels keep their layout defaults.
     */
    private TOGameUserBean userBean;
    /**
     * Logout callback taken from the SDK singleton in onCreate; when it is null, logout skips the
     * notification but still sends the request and clears local data.
     */
    private TOGameSDKLogoutCallback callback;

    /**
     * Reads the logout callback once per dialog instance, so a callback registered after this
     * dialog is created is not seen by it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取退出回调
        callback = TOGameSDK.getInstance().getLogoutCallback();
    }

    /**
     * Applies the base dialog styling to the fragment's dialog before the account-security layout
     * is inflated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_validate_account, container);
    }

    /**
     * Only binds views and listeners here; the account text is filled later in onResume.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化控件
        initView(view);
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        t1gTvAccount = view.findViewById(R.id.t1gTvAccount);
        t1gTvAccountTip = view.findViewById(R.id.t1gTvAccountTip);
        t1gTvBindingAccount = view.findViewById(R.id.t1gTvBindingAccount);
        t1gTvModifyPwd = view.findViewById(R.id.t1gTvModifyPwd);
        t1gIvClose = view.findViewById(R.id.t1gIvClose);

        t1fTvEmailValidate = view.findViewById(R.id.t1fTvEmailValidate);
        t1fTvEmailGift = view.findViewById(R.id.t1fTvEmailGift);
        t1gTvGetByEmail = view.findViewById(R.id.t1gTvGetByEmail);
        t1gTvPhoneValidate = view.findViewById(R.id.t1gTvPhoneValidate);
        t1fTvPhoneGift = view.findViewById(R.id.t1fTvPhoneGift);
        t1gTvGetByPhone = view.findViewById(R.id.t1gTvGetByPhone);

        t1gLlLogout = view.findViewById(R.id.t1gLlLogout);

        // Every clickable view routes to this fragment's onClick, which tells them apart by view
        // id.
        t1gIvClose.setOnClickListener(this);
        t1gLlLogout.setOnClickListener(this);
        t1gTvBindingAccount.setOnClickListener(this);
        t1gTvModifyPwd.setOnClickListener(this);
        t1fTvEmailValidate.setOnClickListener(this);
        t1gTvGetByEmail.setOnClickListener(this);
        t1gTvPhoneValidate.setOnClickListener(this);
        t1gTvGetByPhone.setOnClickListener(this);
    }

    /**
     * DialogFragment shows its dialog during super.onStart, so window parameters are set right
     * after that call.
     */
    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    /**
     * Refreshes the account labels from SharedPreferences every time the dialog resumes, so a
     * state written by getUserState or by other dialogs appears when this one returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAccountView();
    }

    /**
     * Each branch reads the cached user state and answers locally only when that value already
     * settles the case; otherwise it hands the tapped view's id to getUserState for a server
     * check. For email, the values 11 and 13 count as verified; for phone, 12 and 13. So 13
     * satisfies both, and for binding and password only 0 forces a server check.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gLlLogout) {
            logout();
        } else if (view.getId() == R.id.t1gTvBindingAccount) { // 绑定账号
            // 判断是否绑定
            int nowUserState = TOGameSDKSharedPreferences.getUserState(getActivity());
            // Only a cached 0 goes to the server; any other value is taken as bound and answered
            // with a toast and no request.
            if (nowUserState == 0) {
                getUserState(R.id.t1gTvBindingAccount);
            } else {
                showToast(res.getString(R.string.t1g_has_bind));
            }
        } else if (view.getId() == R.id.t1gTvModifyPwd) { // 修改密码
            int nowUserState = TOGameSDKSharedPreferences.getUserState(getActivity());
            // With a nonzero cached state the password dialog opens at once; with 0 the server
            // decides by the same rule, so a cached 0 followed by a server state of 11 opens it
            // too.
            if (nowUserState == 0) {
                getUserState(R.id.t1gTvModifyPwd);
            } else {
                TOGameSDKModifyPassword modifyPassword = new TOGameSDKModifyPassword();
                modifyPassword.show(getFragmentManager(), "togamesdk_dialog_tag");
            }
        } else if (view.getId() == R.id.t1fTvEmailValidate) { // email验证
            // 判断是否已验证
            int nowUserState = TOGameSDKSharedPreferences.getUserState(getActivity());
            // A cached 11 or 13 is answered locally as already verified; every other value,
            // including 0, goes to the server, so the fresh state can still open the email dialog
            // or send the user to binding first.
            if (nowUserState == 11 || nowUserState == 13) {
                showToast(res.getString(R.string.t1g_email_has_checked));
            } else {
                getUserState(R.id.t1fTvEmailValidate);
            }
        } else if (view.getId() == R.id.t1gTvGetByEmail) { // email领取礼包
            // 判断是否已验证
            int nowUserState = TOGameSDKSharedPreferences.getUserState(getActivity());
            if (nowUserState == 11 || nowUserState == 13) {
                showToast(res.getString(R.string.t1g_gift_toast));
            } else {
                getUserState(R.id.t1gTvGetByEmail);
            }
        } else if (view.getId() == R.id.t1gTvPhoneValidate) { // 手机验证
            int nowUserState = TOGameSDKSharedPreferences.getUserState(getActivity());
            // Same local-versus-server split as the email branch, using the phone-verified values
            // 12 and 13.
            if (nowUserState == 12 || nowUserState == 13) {
                showToast(res.getString(R.string.t1g_phone_has_checked));
            } else {
                getUserState(R.id.t1gTvPhoneValidate);
            }
        } else if (view.getId() == R.id.t1gTvGetByPhone) { // 手机领取礼包
            int nowUserState = TOGameSDKSharedPreferences.getUserState(getActivity());
            // Same rule as the email gift branch, with the phone-verified values 12 and 13.
            if (nowUserState == 12 || nowUserState == 13) {
                showToast(res.getString(R.string.t1g_gift_toast));
            } else {
                getUserState(R.id.t1gTvGetByPhone);
            }
        }
    }

    /**
     * 从本地SharedPreferences获取用户信息 更新页面
     */
    private void updateAccountView() {
        // A null result leaves every label unchanged.
        userBean = TOGameSDKSharedPreferences.getUserInfo(getActivity());
        if (userBean != null) {
            // Concatenating with an empty string turns a null username into the text "null"
            // instead of passing null.
            t1gTvAccount.setText(userBean.getUsername()+"");
            // 检查是否绑定
            int status = userBean.getUser_state();
            // State 0 is shown as unbound, with a red tip carrying the bind hint and an orange
            // bind button; any other state greys out both the tip and the button.
            if (status == 0) {
                accountType(userBean.getReg_type(), res.getColor(R.color.cf30000), false);
                t1gTvBindingAccount.setTextColor(res.getColor(R.color.cff6000));
                t1gTvBindingAccount.setBackgroundResource(R.drawable.t1g_shape_btn_orange_border);
            } else {
                accountType(userBean.getReg_type(), res.getColor(R.color.c818181), true);
                t1gTvBindingAccount.setTextColor(res.getColor(R.color.c818181));
                t1gTvBindingAccount.setBackgroundResource(R.drawable.t1g_shape_btn_gray_border);
            }
        }
    }

    /**
     * 根据账号类型显示
     */
    private void accountType(int type, int color, boolean binding) {
        // Starts empty, so a reg_type outside the listed cases yields no label; for an unbound
        // account the tip then holds only the bind hint.
        String texts = "";
        switch (type) {/*
                1=top1 账号 2=facebook 3=yahoo 4=gamebase 5=gamer 22=google 99=游客*/
            case 1:
                texts = "("+res.getString(R.string.t1g_account_top1)+")";
                break;
            case 2:
                texts = "("+res.getString(R.string.t1g_account_fb)+")";
                break;
            case 3:
                texts = "("+res.getString(R.string.t1g_account_yahoo)+")";
                break;
            case 4:
                texts = "("+res.getString(R.string.t1g_account_gamebase)+")";
                break;
            case 5:
                texts = "("+res.getString(R.string.t1g_account_gamer)+")";
                break;
            case 22:
                texts = "("+res.getString(R.string.t1g_account_google)+")";
                break;
            case 99:
                texts = "("+res.getString(R.string.t1g_account_tourist)+")";
                break;

        }

        // When bound, the type label built above is discarded and the top1 label is always shown.
        // Example: type 2 with binding true shows the top1 label, while type 2 unbound shows the
        // fb label followed by the bind hint.
        if (!binding) {
            texts += res.getString(R.string.t1g_should_binding_account);
        } else {
            texts = "("+res.getString(R.string.t1g_account_top1)+")";
        }
        t1gTvAccountTip.setText(texts);
        t1gTvAccountTip.setTextColor(color);
    }

    /**
     * 退出登陆
     */
    private void logout() {
        // The loading indicator is dismissed only in closeDis, which both the error and the
        // response paths call.
        showLoading();
        if (callback != null) {
            // The uid, username and session are read from SharedPreferences and passed out before
            // the request, because closeDis later clears that stored user data.
            callback.onTOGameSDKLogout(TOGameSDKSharedPreferences.getUid(getActivity()),
                    TOGameSDKSharedPreferences.getUsername(getActivity()),
                    TOGameSDKSharedPreferences.getSession(getActivity()));
        }
        // 退出时网络请求
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String s_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        // A missing sign or secret id is sent as an empty header value; the header is never left
        // out.
        if (TextUtils.isEmpty(sign)) {
            sign = "";
        }
        headers.put("sign", sign);
        if (TextUtils.isEmpty(s_id)) {
            s_id = "";
        }
        headers.put("secret-id", s_id);
        // GET with no query parameters. The body is only logged, and both outcomes end in
        // closeDis, so the local logout happens even when the server call fails.
        TOGameSDKRequestData.requestGet(getActivity(), "https://user-api.gamevendor.example/user/logout", new HashMap<String, String>(),
                headers, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, String.class)) {

            @Override
            public void onBody(String bodyString) {

                // Appending an empty string hands the logger the text "null" rather than a null
                // reference.
                TOGameSDKLogUtils.i(bodyString + "");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                closeDis();
            }

            @Override
            public void onResponse(Object response, int id) {
                closeDis();
            }
        });

    }

    /**
     * 关闭所有登录页面，重新登录界面
     */
    private void closeDis() {
        // Clears stored user data before swapping dialogs. The login dialog is shown under the
        // shared dialog tag before this one is dismissed.
        TOGameSDKSharedPreferences.clearUserData(getActivity());
        dismissLoading();
        if (this != null) {
            TOGameSDKLoginAll login = new TOGameSDKLoginAll();
            login.show(getFragmentManager(), "togamesdk_dialog_tag");
            dismiss();
        }
    }

    /**
     * 检查用户当前状态
     */
    private void getUserState(final int vId) {
        // vId is captured by the anonymous callback and decides, after the server answers, which
        // of the six click flows continues.
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String s_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(sign)) {
            sign = "";
        }
        headers.put("sign", sign);
        if (TextUtils.isEmpty(s_id)) {
            s_id = "";
        }
        headers.put("secret-id", s_id);

        // The loading indicator is shown after the headers are built and is dismissed first in
        // both callbacks, so it never stays up after a reply or a failure.
        showLoading();
        TOGameSDKRequestData.requestGet(getActivity(), "https://user-api.gamevendor.example/user/state", new HashMap<String, String>(),
                headers,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {

                    @Override
                    public void onBody(String bodyString) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        showToast(res.getString(R.string.t1g_check_u_net));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        dismissLoading();
                        TOGameSDKCommonBean<TOGameUserBean> commonBean = (TOGameSDKCommonBean<TOGameUserBean>) response;
                        // Only code 1 counts as success; any other code shows the server's message
                        // and leaves the cached state untouched.
                        if (commonBean.getCode() == 1) {
                            // 更新SP user_state
                            int user_state = commonBean.getData().getUser_state();
                            // The fresh state is written to SharedPreferences before branching, so
                            // later taps and the next onResume use it without another request.
                            TOGameSDKSharedPreferences.updateUserState(getActivity(), user_state);
                            if (vId == R.id.t1gTvBindingAccount) {
                                if (user_state == 0) {
                                    showBindView();
                                }  else{
                                    showToast(res.getString(R.string.t1g_has_bind));
                                }
                            } else if (vId == R.id.t1gTvModifyPwd) {
                                // Any bound state, including the email or phone states, opens the
                                // password dialog; 0 shows the bind-first toast and then opens the
                                // binding dialog.
                                if (user_state != 0) {
                                    TOGameSDKModifyPassword modifyPassword = new TOGameSDKModifyPassword();
                                    modifyPassword.show(getFragmentManager(), "togamesdk_dialog_tag");
                                } else {
                                    // 先绑定账号
                                    showToast(res.getString(R.string.t1g_customer_bind_first));
                                    // The binding dialog opens one second after the toast, and
                                    // this dialog is not dismissed on this path, unlike in
                                    // showBindView.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            TOGameSDKBindingAccount bindingAccount = new TOGameSDKBindingAccount();
                                            bindingAccount.show(getFragmentManager(), "togamesdk_dialog_tag");
                                        }
                                    }, 1000);
                                }
                            } else if (vId == R.id.t1fTvEmailValidate) {
                                // State 0 sends the user to binding first; showBindView also
                                // closes this dialog.
                                if (user_state == 0) { // 是否绑定成功
                                    showToast(res.getString(R.string.t1g_please_bind_account_first));
                                    showBindView();
                                } else if (user_state == 11 || user_state == 13) { // 是否已验证邮箱
                                    showToast(res.getString(R.string.t1g_email_has_checked));
                                } else {
                                    TOGameSDKValidateEmail validateEmail = new TOGameSDKValidateEmail();
                                    validateEmail.show(getFragmentManager(), "togamesdk_dialog_tag");
                                }
                            } else if (vId == R.id.t1gTvGetByEmail) {
                                // 判断是否已验证
                                if (user_state == 11 || user_state == 13) {
                                    showToast(res.getString(R.string.t1g_gift_toast));
                                } else {
                                    showToast(res.getString(R.string.t1g_need_email_check));
                                }
                            } else if (vId == R.id.t1gTvPhoneValidate) {
                                if (user_state == 0) { // 是否绑定成功
                                    showToast(res.getString(R.string.t1g_please_bind_account_first));
                                    showBindView();
                                } else if (user_state == 12 || user_state == 13) {
                                    showToast(res.getString(R.string.t1g_phone_has_checked));
                                } else {
                                    TOGameSDKValidatePhone validatePhone = new TOGameSDKValidatePhone();
                                    validatePhone.show(getFragmentManager(), "togamesdk_dialog_tag");
                                }
                            } else if (vId == R.id.t1gTvGetByPhone) {
                                if (user_state == 12 || user_state == 13) {
                                    showToast(res.getString(R.string.t1g_gift_toast));
                                } else {
                                    showToast(res.getString(R.string.t1g_need_phone_check));
                                }
                            }
                        } else {
                            // A failed status check shows the server's message as is and opens no
                            // dialog.
                            showToast(commonBean.getMsg());
                        }
                    }
                });
    }

    /**
     * Opens the binding dialog under the shared tag and dismisses this dialog, so this screen does
     * not return after binding.
     */
    private void showBindView() {
        TOGameSDKBindingAccount bindingAccount = new TOGameSDKBindingAccount();
        bindingAccount.show(getFragmentManager(), "togamesdk_dialog_tag");
        dismiss();
    }

    /**
     * 获取礼包
     */
    private void getGift(String type) {
        // Sends the gift type as a query parameter, with the same sign and secret-id headers as
        // the other requests. On code 1 the returned cdkey data is handed to the success dialog
        // before it is shown; otherwise the server message is shown as a toast.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String s_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(sign)) {
            sign = "";
        }
        headers.put("sign", sign);
        if (TextUtils.isEmpty(s_id)) {
            s_id = "";
        }
        headers.put("secret-id", s_id);
        TOGameSDKRequestData.requestGet(getActivity(), "https://api.gamevendor.example/game/gift",params,headers,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKCdkeyBean.class)) {
                    @Override
                    public void onBody(String bodyString) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        showToast(res.getString(R.string.t1g_check_u_net));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        dismissLoading();
                        TOGameSDKCommonBean<TOGameSDKCdkeyBean> commonBean = (TOGameSDKCommonBean<TOGameSDKCdkeyBean>)response;
                        if (commonBean.getCode() == 1) {
                            TOGameSDKCdkeyBean cdkeyBean = commonBean.getData();
                            TOGameSDKGetGiftSuccess getGiftSuccess = new TOGameSDKGetGiftSuccess();
                            getGiftSuccess.setCdkeyBean(cdkeyBean);
                            getGiftSuccess.show(getFragmentManager(), "togamesdk_dialog_tag");
                        } else {
                            showToast(commonBean.getMsg());
                        }
                    }
                });
    }
}
