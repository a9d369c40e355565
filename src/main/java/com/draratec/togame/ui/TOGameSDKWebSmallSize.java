package com.draratec.togame.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.draratec.na.config.TopGameExceptionCode;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameSDKOrderBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.ui.view.TOGameSDKProgressWebView;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TOGameSDKWebSmallSize extends TOGameSDKBaseDialog implements View.OnClickListener {

    private ImageView t1gIvClose;
    private TOGameSDKProgressWebView wv;
    private String mUrl;
    /**
     * Starts true and is set to false when a payment failure is intercepted or an order check
     * starts.
     */
    private boolean cancel = true;
    /**
     * Taken from the TOGameSDK singleton when the view is created, so a callback registered later
     * is not seen here.
     */
    private TOGameSDKPayCallback toGameSDKPayCallback;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Back presses and outside taps cannot close the dialog; the close button and the payment
        // result are the exits this class provides.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        toGameSDKPayCallback = TOGameSDK.getInstance().getToGameSDKPayCallback();
        return inflater.inflate(R.layout.t1g_webview, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        // mUrl must be set through setmUrl before the view is created; if it is still empty, the
        // close button gets no listener and nothing loads.
        if (!TextUtils.isEmpty(mUrl)) {
            t1gIvClose = view.findViewById(R.id.t1gIvClose);
            wv = view.findViewById(R.id.t1gWv);
            t1gIvClose.setOnClickListener(this);
            WebSettings wSet = wv.getSettings();
            wSet.setSupportZoom(false);
            wSet.setUseWideViewPort(true);
            wSet.setLoadWithOverviewMode(true);
            wSet.setLoadsImagesAutomatically(true);
            wSet.setJavaScriptEnabled(true);
            wSet.setJavaScriptCanOpenWindowsAutomatically(true);
            wSet.setAppCacheEnabled(false);
            wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result;
                    // The failure message is URL-decoded and reported with code 18; returning true
                    // keeps the WebView from navigating to the custom scheme.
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
                        String orderId = url.replace("top1game://payment/succeed?order_id=", "");
                        int end = orderId.indexOf("&");
                        if (end >= 0) orderId = orderId.substring(0, end);
                        payOrder(orderId);
                        result = true;
                    } else {
                        // Any other URL is left to the default WebViewClient behaviour.
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                    return result;
                }
            });
            // Unlike the activity version, the page is loaded without any extra request headers.
            wv.loadUrl(mUrl);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window parameters are applied on every onStart, after the dialog's window exists.
        windowParams(getDialog());
    }

    @Override
    public void onDestroy() {
        if (wv != null) {
            // The page is blanked and the history cleared, then the view is detached before
            // destroy; nulling the field makes a repeat call skip this block.
            wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv.clearHistory();
            ((ViewGroup) wv.getParent()).removeView(wv);
            wv.destroy();
            wv = null;
        }
        super.onDestroy();
    }

    /**
     * Only takes effect if called before onViewCreated, because initView reads the field once.
     */
    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }


    private void payOrder(String orderId) {
        // Marks the flow as no longer cancelled and shows the loading indicator, which every
        // response path hides again.
        cancel = false;
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        String url = "https://mobi-p-api.example/pay/order";
        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        // Empty sign or secret id become "" so both headers are always sent.
        if (TextUtils.isEmpty(signStr)) signStr = "";
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) secret_id = "";
        header.put("secret-id", secret_id);
        // GET request with order_id as a parameter; the reply is parsed into a common bean
        // wrapping a TOGameSDKOrderBean.
        TOGameSDKRequestData.requestGet(getActivity(), url, map,
                header,
                new TOGameSDKCommonCallback<TOGameSDKCommonBean<TOGameSDKOrderBean>>(TOGameSDKRefUtils.type(
                        TOGameSDKCommonBean.class, TOGameSDKOrderBean.class
                )) {
                    @Override
                    public void onBody(String body) {
                        TOGameSDKLogUtils.i("" + body);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.i("" + e.getMessage());
                        // On a network failure the loading indicator is hidden and onNetError is
                        // called, but the dialog stays open.
                        dismissLoading();
                        if (toGameSDKPayCallback != null) {
                            toGameSDKPayCallback.onNetError(e);
                        }
                    }

                    @Override
                    public void onResponse(TOGameSDKCommonBean<TOGameSDKOrderBean> response, int id) {
                        dismissLoading();
                        TOGameSDKCommonBean<TOGameSDKOrderBean> commonBean = response;
                        // Code 1 means the order succeeded: the order's status message is toasted
                        // and onPaySuccess receives the response message. Any other code is
                        // passed, together with its message, to onPayError.
                        if (commonBean.getCode() == 1) {
                            showToast(commonBean.getData().getStatus_msg());
                            if (toGameSDKPayCallback != null)
                                toGameSDKPayCallback.onPaySuccess("" + commonBean.getMsg());
                        } else {
                            if (toGameSDKPayCallback != null)
                                toGameSDKPayCallback.onPayError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg()));
                            showToast(commonBean.getMsg());
                        }
                        // Reached on both success and failure, so every parsed server reply closes
                        // the dialog.
                        dismiss();
                    }
                });
    }

    @Override
    public void dismiss() {
        if (cancel) {
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.t1gIvClose) {
            // The close button goes through the overridden dismiss.
            dismiss();
        }
    }
}
