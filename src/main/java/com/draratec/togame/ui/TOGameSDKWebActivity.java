package com.draratec.togame.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.draratec.na.config.TopGameExceptionCode;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.ui.view.TOGameSDKProgressWebView;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class TOGameSDKWebActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TOGameSDKProgressWebView wv;
    private String mUrl;
    /**
     * Starts true and is set to false once a payment-failure URL is intercepted.
     */
    private boolean cancel = true;
    private TOGameSDKPayCallback toGameSDKPayCallback;
    /**
     * The loading dialog currently shown, or null; dismissLoading always resets it to null.
     */
    protected TOGameSDKLoading loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws once
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.t1g_webview);
        toGameSDKPayCallback = TOGameSDK.getInstance().getToGameSDKPayCallback();
        initView();
    }

    private void initView() {
        // The URL is read again from the intent on every onCreate; when it is null or empty no
        // views are wired, the close button gets no listener and nothing loads.
        mUrl = getIntent().getStringExtra("togamesdk_http_url");
        if (!TextUtils.isEmpty(mUrl)) {
            t1gIvClose = findViewById(R.id.t1gIvClose);
            wv = findViewById(R.id.t1gWv);
            t1gIvClose.setOnClickListener(this);
            WebSettings wSet = wv.getSettings();
            wSet.setSupportZoom(false);
            wSet.setUseWideViewPort(true);
            wSet.setLoadWithOverviewMode(true);
            wSet.setLoadsImagesAutomatically(true);
            // JavaScript is on, and the app cache is off together with LOAD_NO_CACHE, so every
            // visit to the page goes to the network.
            wSet.setJavaScriptEnabled(true);
            wSet.setJavaScriptCanOpenWindowsAutomatically(true);
            wSet.setAppCacheEnabled(false);
            wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result;
                    if (url.contains("top1game://payment/fail?message=")) {
                        cancel = false;
                        try {
                            String failMsg = URLDecoder.decode(url, "utf-8").replace("top1game://payment/fail?message=", "");
                            if (toGameSDKPayCallback != null)
                                toGameSDKPayCallback.onPayError(new TOGameSDKException(TopGameExceptionCode.URL_ERROR, "" + failMsg));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        result = true;
                    } else if (url.contains("top1game://payment/succeed?order_id=")) {
                        //拦截支付成功地址,不加载
                        result = true;
                    } else {
                        // Any other URL is left to the default WebViewClient behaviour.
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                    return result;
                }
            });
            Map<String, String> header = new HashMap<>();
            String signStr = TOGameSDK.getInstance().getSign();
            String secret_id = TOGameSDKUtils.getMetaValue(this, "com.draratec.togame.TOGAMESDKSecretID");
            // Missing values are replaced with "" so both headers are always present and never
            // null.
            if (TextUtils.isEmpty(signStr)) signStr = "";
            header.put("sign", signStr);
            if (TextUtils.isEmpty(secret_id)) secret_id = "";
            header.put("secret-id", secret_id);
            // getHeaders adds to this same map and returns it, so mHeader holds the sign and
            // secret-id entries plus the common ones.
            Map<String, String> mHeader = getHeaders(this, header);
            wv.loadUrl(mUrl, mHeader);
        }
    }

    @Override
    public void onDestroy() {
        if (wv != null) {
            // The page is replaced with blank content and the history is cleared. The view is then
            // detached from its parent before destroy, because a WebView should not be destroyed
            // while still attached. Nulling the field makes a second call skip this block.
            wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv.clearHistory();
            ((ViewGroup) wv.getParent()).removeView(wv);
            wv.destroy();
            wv = null;
        }
        super.onDestroy();
    }

    /**
     * initView takes the URL from the intent, so a value set here is overwritten when onCreate
     * runs.
     */
    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.t1gIvClose) {
            finish();
        }
    }

    //添加公共请求头
    private static Map<String, String> getHeaders(Context context, Map<String, String> headers) {
        // A null argument gets a fresh map; otherwise the caller's map is changed in place and
        // returned.
        Map<String, String> _headers;
        if (headers == null) {
            _headers = new HashMap<>();
        } else {
            _headers = headers;
        }
        // Game id and channel come from manifest meta-data and are stored exactly as returned.
        _headers.put("game-id", TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGameSDKGameID"));
        _headers.put("channel", TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGameSDKChannel"));
        _headers.put("os", "android");
        _headers.put("os-version", Build.VERSION.RELEASE);
        _headers.put("model", Build.MODEL);
        _headers.put("sdk-version", "1.8.1");
        _headers.put("lang", "zh-tw");
        // The session header is added only when a non-empty session is stored, so a logged-out
        // user sends none.
        String session = TOGameSDKSharedPreferences.getSession(context);
        if (!TextUtils.isEmpty(session)) _headers.put("session", session);
        return _headers;
    }

    protected void showLoading() {
        showLoading(null);
    }

    protected void showLoading(String msg) {
        // dismissLoading clears the field first, so a new TOGameSDKLoading is built on every call
        // and earlier dialogs never stack.
        dismissLoading();
        if (loading == null) {
            loading = new TOGameSDKLoading(this);
        }
        loading.setMsg(msg);
        loading.show();
    }

    protected void dismissLoading() {
        // Does nothing when no dialog exists; otherwise it hides a visible dialog and always drops
        // the reference.
        if (loading == null) return;
        if (loading.isShowing()) loading.dismiss();
        loading = null;
    }

    protected boolean isLoading() {
        // Returns false when no dialog has been created.
        if (loading != null) return loading.isShowing();
        return false;
    }
}
