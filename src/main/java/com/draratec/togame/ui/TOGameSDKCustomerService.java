/*
 * Offers two help pages that open in the SDK's web activity, each with the game ID from the
 * manifest metadata appended as the gid query parameter. showWebView starts the activity only when
 * the URL is non-empty and passes either Patterns.WEB_URL or URLUtil.isValidUrl, and then closes
 * this dialog; a URL that fails both checks leaves the dialog open and does nothing.
 */
package com.draratec.togame.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

public class TOGameSDKCustomerService extends TOGameSDKBaseDialog implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TextView t1gTvFacebookServe;
    private TextView t1gTvCustomerServe;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        return inflater.inflate(R.layout.t1g_consulting_customer_service, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvFacebookServe = view.findViewById(R.id.t1gTvFacebookServe);
        t1gTvCustomerServe = view.findViewById(R.id.t1gTvCustomerServe);

        t1gIvClose.setOnClickListener(this);
        t1gTvFacebookServe.setOnClickListener(this);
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
        } else if (view.getId() == R.id.t1gTvFacebookServe) {
            // The gid value comes from the TOGameSDKGameID metadata entry and is appended as-is,
            // with no encoding.
            showWebView(getActivity(), "https://mobi.sdk-vendor.example/cms/qa?gid=" + TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGameSDKGameID"));
        } else if (view.getId() == R.id.t1gTvCustomerServe) {
            showWebView(getActivity(), "https://mobi.sdk-vendor.example/cms/customer_chat?gid=" + TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGameSDKGameID"));
        }
    }

    private void linkTo(String urlPath) {
        Uri uri = Uri.parse(urlPath);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void showWebView(Activity activity, String url) {
        // Passing either check is enough, so a URL rejected by one pattern can still be opened if
        // the other accepts it.
        if (!TextUtils.isEmpty(url) && (Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url))) {
            Intent intent = new Intent(activity, TOGameSDKWebActivity.class);
            // The page address goes to TOGameSDKWebActivity under the key togamesdk_http_url.
            intent.putExtra("togamesdk_http_url", url);
            startActivity(intent);
            // This dialog closes only after the web activity has been started, so returning from
            // the page does not bring it back.
            dismiss();
        }
    }
}
