/*
 * Presents a menu of password-recovery routes. The email and phone options each open a further
 * dialog under the shared tag while this menu stays showing. Both customer-service entries open
 * the same customer chat page in the SDK web activity, keyed by the game ID from manifest
 * metadata. showWebView uses the same URL check as the customer service dialog and closes this
 * menu only after the web page has started.
 */
package com.draratec.togame.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.utils.TOGameSDKUtils;

public class TOGameSDKFindPassword extends TOGameSDKBaseDialog implements View.OnClickListener {


    private ImageView t1gIvClose;
    private TextView t1gTvFindByEmail;
    private TextView t1gTvFindByPhone;
    private TextView t1gTvFindByCustomerServe;
    private TextView t1gTvCustomerServe;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_find_password, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvFindByEmail = view.findViewById(R.id.t1gTvFindByEmail);
        t1gTvFindByPhone = view.findViewById(R.id.t1gTvFindByPhone);
        t1gTvFindByCustomerServe = view.findViewById(R.id.t1gTvFindByCustomerServe);
        t1gTvCustomerServe = view.findViewById(R.id.t1gTvCustomerServe);

        t1gIvClose.setOnClickListener(this);
        t1gTvFindByEmail.setOnClickListener(this);
        t1gTvFindByPhone.setOnClickListener(this);
        t1gTvFindByCustomerServe.setOnClickListener(this);
        t1gTvCustomerServe.setOnClickListener(this);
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
        } else if (view.getId() == R.id.t1gTvFindByEmail) {
            TOGameSDKFindPasswordByEmail findPasswordByEmail = new TOGameSDKFindPasswordByEmail();
            // Shown on top through the same fragment manager and tag; this menu is not dismissed,
            // so closing the new dialog returns to it.
            findPasswordByEmail.show(getFragmentManager(), "togamesdk_dialog_tag");
        } else if (view.getId() == R.id.t1gTvFindByPhone) {
            TOGameSDKFindPasswordByPhone findPasswordByPhone = new TOGameSDKFindPasswordByPhone();
            // Like the email route, this dialog opens above the menu, which stays in place.
            findPasswordByPhone.show(getFragmentManager(), "togamesdk_dialog_tag");
        } else if (view.getId() == R.id.t1gTvFindByCustomerServe) {
            // This entry and the customer-service entry below build the identical chat URL, so the
            // two options lead to the same page.
            showWebView(getActivity(), "https://mobi.sdk-vendor.example/cms/customer_chat?gid=" + TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGameSDKGameID"));
        } else if (view.getId() == R.id.t1gTvCustomerServe) {
            showWebView(getActivity(), "https://mobi.sdk-vendor.example/cms/customer_chat?gid=" + TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGameSDKGameID"));
        }
    }

    private void showWebView(Activity activity, String url) {
        // An empty URL, or one that matches neither Patterns.WEB_URL nor URLUtil.isValidUrl, is
        // ignored and the menu stays open.
        if (!TextUtils.isEmpty(url) && (Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url))) {
            Intent intent = new Intent(activity, TOGameSDKWebActivity.class);
            intent.putExtra("togamesdk_http_url", url);
            startActivity(intent);
            // The menu closes only after the web activity has been started with the URL under the
            // key togamesdk_http_url.
            dismiss();
        }
    }

}
