/*
 * Shows a change-password dialog. It checks the old password, the new one and its repeat, hashes
 * the old and new values with MD5, and posts them with the shared sign and secret-ID headers. The
 * server's message is always shown as a toast. The dialog closes only when the reply code is 1; on
 * a network error it stays open with a connection hint.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 修改密码
 */
public class TOGameSDKModifyPassword extends TOGameSDKBaseDialog implements View.OnClickListener {

    private TextView t1gTvAccount;
    private TextView t1gTvAccountTip;
    private ImageView t1gIvClose;
    private EditText t1gEtOldPassword;
    private EditText t1gEtNewPassword;
    private EditText t1gEtNewPasswordAgain;
    private TextView t1gTvModify;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_modify_password, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gTvAccount = view.findViewById(R.id.t1gTvAccount);
        t1gTvAccountTip = view.findViewById(R.id.t1gTvAccountTip);
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gEtOldPassword = view.findViewById(R.id.t1gEtOldPassword);
        t1gEtNewPassword = view.findViewById(R.id.t1gEtNewPassword);
        t1gEtNewPasswordAgain = view.findViewById(R.id.t1gEtNewPasswordAgain);
        t1gTvModify = view.findViewById(R.id.t1gTvModify);

        t1gIvClose.setOnClickListener(this);
        t1gTvModify.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        // Only the close icon and the modify button have listeners.
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvModify) {
            // Raw text from the three fields goes to validation; nothing is sent until every check
            // passes.
            namingRules(t1gEtOldPassword.getText().toString(), t1gEtNewPassword.getText().toString(), t1gEtNewPasswordAgain.getText().toString());
        }
    }

    /**
     * 密码长度至少 6
     */
    private void namingRules(String oldPwd, String password, String passwordAgain) {

        if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6) {
            showToast(res.getString(R.string.t1g_please_input_old_password));
            return;
        }

        if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast(res.getString(R.string.t1g_error_input_password));
            return;
        }

        if (TextUtils.isEmpty(passwordAgain)) {
            showToast(res.getString(R.string.t1g_error_input_password_again));
            return;
        }

        if (TextUtils.equals(password, passwordAgain)) {
            // The plain passwords are not sent; only their MD5 strings reach modifyPwd.
            modifyPwd(TOGameSDKUtils.string2MD5(oldPwd), TOGameSDKUtils.string2MD5(password));
        } else {
            showToast(res.getString(R.string.t1g_error_password_not_equals));
        }
    }

    /**
     * 修改密码，参数为MD5值
     */
    private void modifyPwd(String password, String passwordnew) {
        showLoading();

        Map<String, String> map = new HashMap<>();
        map.put("password", password);
        map.put("passwordnew", passwordnew);

        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        if (TextUtils.isEmpty(signStr)) signStr = "";
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) secret_id = "";
        header.put("secret-id", secret_id);

        TOGameSDKRequestData.requestPost(getActivity(), "https://api.example/user/change_pwd", map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {
            @Override
            public void onBody(String body) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                showToast(res.getString(R.string.t1g_check_u_net));
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                // The message is shown for success and failure alike; the code decides only
                // whether the dialog closes.
                showToast(commonBean.getMsg());
                if (commonBean.getCode() == 1) {// 修改密码成功
                    dismiss();
                }
            }
        });

    }
}
