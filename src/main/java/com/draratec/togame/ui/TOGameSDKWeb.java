/*
 * A full-screen dialog that loads the URL given through setmUrl in a WebView with SDK request
 * headers, and turns special redirects from the page into payment results. A failure redirect
 * reports an error with code 18 and the decoded message. A success redirect takes out the order id
 * and queries the server for that order, then reports success or error to the pay callback. The
 * cancel flag starts true and is cleared whenever an outcome is reported, so dismiss reports a
 * cancel only when the dialog closes without one.
 */
package com.draratec.togame.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.ui.view.TOGameSDKProgressWebView;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TOGameSDKWeb extends TOGameSDKBaseDialog implements View.OnClickListener {

    /**
     * Read once in initView; if it is empty when the view is created, no listener is set and no
     * page is loaded.
     */
    private String mUrl;

    private ImageView t1gIvClose;
    private TOGameSDKProgressWebView wv;
    /**
     * True until a payment outcome is reported or the close button is pressed on the page checked
     * in onClick. Only while it is true does dismiss report a cancel.
     */
    private boolean cancel = true;
    /**
     * Fetched in onCreateView, so the callback registered with the SDK at that moment receives
     * this dialog's results.
     */
    private TOGameSDKPayCallback toGameSDKPayCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // The dialog has no title, resizes for the keyboard, and cannot be cancelled by touching
        // outside or by the back key, so it closes only through the close button or the code paths
        // that call dismiss.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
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
        if (!TextUtils.isEmpty(mUrl)) {
            t1gIvClose = view.findViewById(R.id.t1gIvClose);
            wv = view.findViewById(R.id.t1gWv);

            t1gIvClose.setOnClickListener(this);

            WebSettings wSet = wv.getSettings();
            wSet.setSupportZoom(false);
            wSet.setUseWideViewPort(true);
            wSet.setLoadWithOverviewMode(true);
            wSet.setLoadsImagesAutomatically(true);
            wSet.setJavaScriptEnabled(true);// 使JavaScript有效
            wSet.setJavaScriptCanOpenWindowsAutomatically(true);
            // Caching is turned off and no-cache loading is forced, so every visit fetches the
            // page again.
            wSet.setAppCacheEnabled(false);
            wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from loading the matched scheme URLs
                    // itself.
                    boolean ret = true;
                    if (url.contains("top1game://payment/fail?message=")) {
                        // The flag is cleared before decoding, so a cancel is not reported even if
                        // decoding throws.
                        cancel = false;

                        try {
                            // The whole URL is decoded and then the prefix is removed. For
                            // example, "...fail?message=Card%20declined" becomes "Card declined".
                            String error = URLDecoder.decode(url, "utf-8");
                            String errorDesc = error.replace("top1game://payment/fail?message=", "");
                            if (toGameSDKPayCallback != null)
                                toGameSDKPayCallback.onPayError(new TOGameSDKException(TopGameExceptionCode.URL_ERROR, "" + errorDesc));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (url.contains("top1game://payment/succeed?order_id=")) {
                        // After the prefix is removed, the id is the text up to the first '&', or
                        // all of it. For example, "...succeed?order_id=A1&x=2" gives "A1".
                        String order_id_end = url.replace("top1game://payment/succeed?order_id=", "");
                        int end = order_id_end.indexOf("&");
                        String order_id = end < 0 ? order_id_end : order_id_end.substring(0, end);
                        payOrder(order_id);
                    } else {
                        // Any other URL gets the default WebViewClient handling.
                        ret = super.shouldOverrideUrlLoading(view, url);
                    }

                    return ret;
                }


            });

            Map<String, String> header = new HashMap<>();
            String signStr = TOGameSDK.getInstance().getSign();
            String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
            if (TextUtils.isEmpty(signStr)) signStr = "";
            header.put("sign", signStr);
            if (TextUtils.isEmpty(secret_id)) secret_id = "";
            header.put("secret-id", secret_id);
            // getHeaders adds device, game and session fields to the sign and secret-id headers.
            // The map is passed to loadUrl, so these headers go with the initial page request.
            Map<String, String> mHeader = getHeaders(getActivity(), header);
            wv.loadUrl(mUrl, mHeader);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        // A white background and match-parent size make the dialog fill the screen; this is set in
        // onStart, where the dialog's window is available.
        win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);

    }

    @Override
    public void onDestroy() {
        if (wv != null) {
            // Loads an empty page and clears history, then detaches the view from its parent
            // before destroy. Setting wv to null stops this from running twice.
            wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv.clearHistory();

            ((ViewGroup) wv.getParent()).removeView(wv);
            wv.destroy();
            wv = null;
        }
        super.onDestroy();
    }

    /**
     * Must be called before the dialog's view is created, since initView reads mUrl only once.
     */
    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    private void payOrder(String orderId) {
        // Cleared first so that closing after the order query is never reported as a cancel.
        cancel = false;
        showLoading();
        String url = "https://mobi-p-api.gamesdk.example/pay/order";
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        Map<String, String> header = new HashMap<>();

        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) signStr = "";
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) secret_id = "";
        header.put("secret-id", secret_id);

        TOGameSDKRequestData.requestGet(getActivity(), url, map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderBean.class)) {
            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error is reported through onNetError and the loading indicator is
                // closed, but the dialog stays open.
                TOGameSDKLogUtils.i("" + e.getMessage());
                dismissLoading();

                if (toGameSDKPayCallback != null) {
                    toGameSDKPayCallback.onNetError(e);
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean<TOGameSDKOrderBean> commonBean = (TOGameSDKCommonBean<TOGameSDKOrderBean>) response;
                // Code 1 shows the order's status message and reports success with the server
                // message. Any other code reports an error carrying the server's code and message.
                // The dialog closes in both cases.
                if (commonBean.getCode() == 1) {
                    showToast(commonBean.getData().getStatus_msg());

                    if (toGameSDKPayCallback != null) {
                        toGameSDKPayCallback.onPaySuccess("" + commonBean.getMsg());
                    }
                } else {
                    if (toGameSDKPayCallback != null) {
                        toGameSDKPayCallback.onPayError(new TOGameSDKException(commonBean.getCode(), "" + commonBean.getMsg()));
                    }
                }
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // A cancel toast and onPayCancel happen only when no outcome has been reported.
        if (cancel) {
            showToast("用户已取消！");
            if (toGameSDKPayCallback != null) {
                toGameSDKPayCallback.onPayCancel();
            }
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.t1gIvClose) {

            // When the loaded URL is the events page that TOGameSDK.fbFuns opens, closing it is
            // not reported as a cancel.
            if (mUrl.contains("https://mobi.gamenova.example/active/lists")) {
                cancel = false;
            }
            dismiss();
        }
    }

    /**
     * Adds to and returns the given map, or a new one when it is null. Game id and channel come
     * from getMetaValue, along with OS name and release, device model, a fixed SDK version and
     * language. The session header is added only when a non-empty session is stored.
     */
    public static Map<String, String> getHeaders(Context context, Map<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        headers.put("game-id", TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGameSDKGameID"));
        headers.put("channel", TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGameSDKChannel"));
        headers.put("os", "android");
        headers.put("os-version", Build.VERSION.RELEASE);
        headers.put("model", Build.MODEL);
        headers.put("sdk-version", "1.8.1");
        headers.put("lang", "zh-tw");
        if (!TextUtils.isEmpty(TOGameSDKSharedPreferences.getSession(context))) {
            headers.put("session", TOGameSDKSharedPreferences.getSession(context));
        }

        return headers;
    }
}
