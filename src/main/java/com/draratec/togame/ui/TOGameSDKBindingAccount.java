/*
 * Lets a guest player bind the current tourist account to an email and password. Tapping bind runs
 * namingRules, which checks the inputs in a fixed order and toasts the first failure, and then
 * bindAccount posts the email and the string2MD5 digest of the password with sign and secret-id
 * headers. Both the error path and the response path hide the loading indicator and pass the
 * outcome to the SDK's bind callback when one is registered. Only a response with code 1 stores
 * the new user state and username and closes the dialog. The agreement checkbox turns the bind
 * button on and off.
 */
package com.draratec.togame.ui;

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

import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TOGameSDKBindingAccount extends TOGameSDKBaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView t1gTvAccountTip;
    private TextView t1gTvAccount;
    private ImageView t1gIvClose;
    private TextView t1gTvTouristAccount;
    private TextView t1gTvBind;
    private EditText t1gEtAccount;
    private EditText t1gEtPassword;
    private EditText t1gEtPasswordAgain;
    private CheckBox t1gCbXy;
    /**
     * The SDK singleton, fetched in initView; the request callbacks check it for null before
     * reaching the bind callback.
     */
    private TOGameSDK toGameSDK;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_account_binding, container);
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
        t1gTvTouristAccount = view.findViewById(R.id.t1gTvTouristAccount);
        t1gEtAccount = view.findViewById(R.id.t1gEtAccount);
        t1gEtPassword = view.findViewById(R.id.t1gEtPassword);
        t1gEtPasswordAgain = view.findViewById(R.id.t1gEtPasswordAgain);
        t1gTvBind = view.findViewById(R.id.t1gTvBind);
        t1gCbXy = view.findViewById(R.id.t1gCbXy);
        // The listener is attached before setChecked(true), so a box that starts unchecked in the
        // layout triggers onCheckedChanged and enables the bind button; swapping the two lines
        // would leave the button in its layout state.
        t1gCbXy.setOnCheckedChangeListener(this);
        t1gCbXy.setChecked(true);
        view.findViewById(R.id.t1gTvAgreement).setOnClickListener(this);


        t1gIvClose.setOnClickListener(this);
        t1gTvBind.setOnClickListener(this);

        String userName = TOGameSDKSharedPreferences.getUsername(getActivity());
        // A null stored username is replaced by an empty string, because Java concatenation would
        // otherwise show the word null after the tourist label.
        t1gTvTouristAccount.setText(res.getString(R.string.t1g_account_tourist) + "：" + (userName == null ? "" : userName));
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvBind) {
            namingRules(t1gEtAccount.getText().toString(), t1gEtPassword.getText().toString(), t1gEtPasswordAgain.getText().toString());
        } else if (view.getId() == R.id.t1gTvAgreement) {
            TOGameSDKAgreement agreement = new TOGameSDKAgreement();
            // The agreement dialog is shown on top under the shared tag, and this binding dialog
            // stays open underneath.
            agreement.show(getFragmentManager(), "togamesdk_dialog_tag");
        }
    }

    /**
     * Checks run in order and only the first failure is toasted: an address that passes the email
     * check with password 12345 gets the password error, while 123456 and 123457 get the not-equal
     * error.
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
            bindAccount(name, password);
        }
    }

    private void bindAccount(String name, String password) {
        // Each completed request must end in dismissLoading, which onError and onResponse both
        // call first.
        showLoading();
        String md5Pasw = TOGameSDKUtils.string2MD5(password);
        Map<String, String> map = new HashMap<>();
        map.put("username", name);
        map.put("password", md5Pasw);
        Map<String, String> header = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        // A missing sign or secret ID is sent as an empty header value rather than being left out.
        header.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        header.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        // The callback is built with the type of TOGameSDKCommonBean holding a TOGameUserBean,
        // which is what the cast in onResponse depends on.
        TOGameSDKRequestData.requestPost(getActivity(), "https://mobi-u-api.sdk-vendor.example/user/bind", map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameUserBean.class)) {
            @Override
            public void onBody(String body) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                // A network failure shows the check-network toast and hands the exception to the
                // bind callback; the dialog stays open so the user can try again.
                showToast(res.getString(R.string.t1g_check_u_net));
                if (toGameSDK != null && toGameSDK.getToGameSDKBindCallback() != null) {
                    toGameSDK.getToGameSDKBindCallback().onTOGameSDKBindError(e);
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean<TOGameUserBean> commonBean = (TOGameSDKCommonBean<TOGameUserBean>) response;
                // The server's message is shown for every response, whether or not the bind
                // succeeded.
                showToast(commonBean.getMsg());
                if (toGameSDK != null && toGameSDK.getToGameSDKBindCallback() != null) {
                    toGameSDK.getToGameSDKBindCallback().onTOGameSDKBind(commonBean);
                }
                // Any code other than 1 leaves the dialog open and stores nothing; on success, the
                // typed email becomes the stored username, so the tourist label shows it the next
                // time it is built.
                if (commonBean.getCode() == 1) {
                    TOGameSDKSharedPreferences.updateUserState(getActivity(), commonBean.getData().getUser_state());
                    TOGameSDKSharedPreferences.updateUsername(getActivity(), name);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The bind button is clickable only while the agreement box is checked.
        t1gTvBind.setEnabled(isChecked);
    }
}
