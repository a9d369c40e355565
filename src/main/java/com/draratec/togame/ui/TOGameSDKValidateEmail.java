/*
 * Email-verification dialog. The typed address is checked by TOGameSDKUtils.isEmail and, if it
 * passes, posted to the bind-email endpoint with the sign and secret-id headers. The server's
 * reply is shown as a toast and forwarded to the SDK's email callback when one is registered. The
 * dialog closes only when the reply code is 1. Network failures show the check-network toast and
 * pass the exception to the same callback's error method.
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
 * 验证邮箱
 */
public class TOGameSDKValidateEmail extends TOGameSDKBaseDialog implements View.OnClickListener
       {

    private TextView t1gTvAccount, t1gTvAccountTip, t1gTvValidateEmailTip, t1gTvSendEmail;
    private EditText t1gEtEmail;
    private ImageView t1gIvClose;
    /**
     * SDK singleton captured in initView and used by the request callbacks to reach the email
     * callback; it stays null until the view has been created.
     */
    private TOGameSDK toGameSDK;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_email_validate, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        toGameSDK = TOGameSDK.getInstance();
        t1gTvAccount = view.findViewById(R.id.t1gTvAccount);
        t1gTvAccountTip = view.findViewById(R.id.t1gTvAccountTip);
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gEtEmail = view.findViewById(R.id.t1gEtEmail);
        t1gTvSendEmail = view.findViewById(R.id.t1gTvSendEmail);
        t1gTvValidateEmailTip = view.findViewById(R.id.t1gTvValidateEmailTip);

        t1gIvClose.setOnClickListener(this);
        t1gTvSendEmail.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // DialogFragment shows its dialog during super.onStart, so window parameters are applied
        // after it.
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvSendEmail) {
            String email = t1gEtEmail.getText().toString();
            // Input that fails the format check never reaches the network; a toast is shown and
            // the dialog stays open for another try.
            if (!TOGameSDKUtils.isEmail(email)) {
                showToast(res.getString(R.string.t1g_error_input_email));
            } else {
                sendValidateEmail(email);
            }
        }
    }

    /**
     * 发送验证邮件
     */
    private void sendValidateEmail(String email) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String s_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        // A missing sign or secret id is sent as an empty header value rather than leaving the
        // header out.
        if (TextUtils.isEmpty(sign)) {
            sign = "";
        }
        headers.put("sign", sign);
        if (TextUtils.isEmpty(s_id)) {
            s_id = "";
        }
        headers.put("secret-id", s_id);
        // POST with the address as its only parameter; the reply is parsed as a common bean whose
        // data type is Object.
        TOGameSDKRequestData.requestPost(getActivity(), "https://user-api.gamevendor.example/user/bind_email", params,headers,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {
                    @Override
                    public void onBody(String bodyString) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        showToast(res.getString(R.string.t1g_check_u_net));
                        // 验证邮箱错误 回调
                        if (toGameSDK != null && toGameSDK.getToGameSDKVEmailCallback() != null) {
                            toGameSDK.getToGameSDKVEmailCallback().onTOGameSDKVEmailError(e);
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        dismissLoading();
                        // Only code and message are read from the reply, since its data is typed
                        // as Object.
                        TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean)response;
                        showToast(commonBean.getMsg());
                        // 验证邮箱 回调
                        if (toGameSDK != null && toGameSDK.getToGameSDKVEmailCallback() != null) {
                            toGameSDK.getToGameSDKVEmailCallback().onTOGameSDKVEmail(commonBean);
                        }
                        if (commonBean.getCode() == 1) {
                            dismiss();
                        }
                    }
                });

    }
}
