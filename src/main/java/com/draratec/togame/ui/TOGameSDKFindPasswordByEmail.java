/*
 * Shows a dialog in which the user types an email address and asks the server to send
 * password-recovery mail to it. A click on the send button checks the address with
 * TOGameSDKUtils.isEmail. If it passes, sendEmail shows the loading indicator, builds the query
 * and the signed headers and issues a GET, and each callback path hides the loading indicator
 * again. The close button and a reply with code 1 both dismiss the dialog.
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
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TOGameSDKFindPasswordByEmail extends TOGameSDKBaseDialog implements View.OnClickListener {
    private ImageView t1gIvClose;
    private EditText t1gEtEmail;
    private TextView t1gTvSendEmail;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Applies the base dialog's style to the dialog before the layout is inflated into the
        // container.
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_find_password_by_email, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gEtEmail = view.findViewById(R.id.t1gEtEmail);
        t1gTvSendEmail = view.findViewById(R.id.t1gTvSendEmail);
        t1gIvClose.setOnClickListener(this);
        t1gTvSendEmail.setOnClickListener(this);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which shows the dialog, so the window settings apply to a
        // window that is already on screen.
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvSendEmail) {
            String emailStr = t1gEtEmail.getText().toString();
            // Input that fails the email check never reaches the network; it only produces a
            // prompt toast.
            if (TOGameSDKUtils.isEmail(emailStr)) {
                sendEmail(emailStr);
            } else {
                showToast(res.getString(R.string.t1g_please_input_your_email));
            }
        }
    }

    private void sendEmail(String email) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        Map<String, String> header = new HashMap<>();
        // The headers carry the SDK's current sign and the value getMetaValue returns for the
        // secret-id key. A null or empty value is sent as an empty string, so the header map never
        // holds null.
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);
        TOGameSDKRequestData.requestGet(getActivity(), "https://user-api.example/user/getpwd_email", map, header,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, ArrayList.class)) {
                    @Override
                    public void onBody(String body) {
                        // Only logs the raw body; the parsed result is handled in onResponse.
                        TOGameSDKLogUtils.i("" + body);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any transport failure hides the loading indicator and shows a generic
                        // network-error toast, leaving the dialog open for another try.
                        dismissLoading();
                        showToast(res.getString(R.string.t1g_check_u_net));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        dismissLoading();
                        TOGameSDKCommonBean commonBean = (TOGameSDKCommonBean) response;
                        // The server's message is shown whatever the code. Only code 1 counts as
                        // success and closes the dialog, so with any other code the user can
                        // correct the address and send again.
                        showToast(commonBean.getMsg());
                        if (commonBean.getCode() == 1) {
                            dismiss();
                        }
                    }
                });
    }
}
