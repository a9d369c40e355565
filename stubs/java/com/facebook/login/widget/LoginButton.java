/*
 * Stand-in for the Facebook SDK's LoginButton (a sign-in service, not rebuilt): a button whose
 * click starts the Facebook login screen from its fragment (or its activity) for a result; the
 * result reaches the callback through CallbackManager.onActivityResult.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A button that starts the Facebook login screen for a result on every click, from its fragment or
 * else its activity. Unlike the Facebook SDK's button, it never offers to log out when a user is
 * already logged in.
 */
public class LoginButton extends Button {
    private Fragment fragment;
    private List<String> permissions = new ArrayList<>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginManager.ACTION_LOGIN);
                intent.putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
                if (fragment != null) {
                    fragment.startActivityForResult(intent, LoginManager.REQUEST_CODE);
                } else {
                    ((Activity) getContext()).startActivityForResult(intent, LoginManager.REQUEST_CODE);
                }
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(callback);
    }
}
