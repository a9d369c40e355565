/*
 * Dialog that shows a newly registered account name and password and closes when its close icon is
 * tapped. Both values must be set through the setters before the view is created.
 */
package com.draratec.togame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;

/**
 * 注册成功
 */

public class TOGameSDKRegisterSuccess extends TOGameSDKBaseDialog implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TextView t1gTvAccount, t1gTvPassword;
    /**
     * initView reads these once, so any change made after the view is built is not displayed.
     */
    private String username, password;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The dialog style is set here, before inflation; windowParams is applied later, in
        // onStart.
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_register_success, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvAccount = view.findViewById(R.id.t1gTvAccount);
        t1gTvPassword = view.findViewById(R.id.t1gTvPassword);
        // A null or empty value is shown as empty text.
        t1gTvAccount.setText(TextUtils.isEmpty(username) ? "" : username);
        t1gTvPassword.setText(TextUtils.isEmpty(password) ? "" : password);
        t1gIvClose.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            // Only the close icon has a listener, so it is the only tap that closes the dialog.
            dismiss();
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
