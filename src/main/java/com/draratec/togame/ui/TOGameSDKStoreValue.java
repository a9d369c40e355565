/*
 * Shows a payment dialog filled from a caller-supplied map of order fields, submits the order to
 * the payment server, then either opens a web form or runs a Google Play in-app purchase. setMap
 * must be called before the view is created, because initView reads the map to fill the text views
 * and only then starts billing setup. Billing setup, inventory query, purchase, server
 * verification and consumption run as a chain of IabHelper callbacks that share mHelper, sku,
 * iap_is_ok and orderBean. The verification reply is passed to the pay callback taken from the SDK
 * singleton, and the dialog then dismisses itself.
 */
package com.draratec.togame.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameSDKFormBean;
import com.draratec.togame.bean.TOGameSDKOrderBean;
import com.draratec.togame.bean.TOGameSDKOrderResponseBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.utils.IabBroadcastReceiver;
import com.draratec.togame.utils.IabHelper;
import com.draratec.togame.utils.IabResult;
import com.draratec.togame.utils.Inventory;
import com.draratec.togame.utils.Purchase;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements every billing listener interface so the same instance can be passed as the listener
 * to each IabHelper async call.
 */
public class TOGameSDKStoreValue extends TOGameSDKBaseDialog implements View.OnClickListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.QueryInventoryFinishedListener, IabBroadcastReceiver.IabBroadcastListener {

    private ImageView t1gIvClose;
    private TextView t1gTvRole;
    private TextView t1gTvPayType;
    private TextView t1gTvPayValue;
    private TextView t1gTvWillGet;
    private TextView t1gTvStoreValue;
    /**
     * Order fields keyed by names such as productid, role, amount and pay_channel; when it is null
     * the view shows only a working close button, no pay click listener is set and billing setup
     * never starts.
     */
    private Map<String, String> map;
    private TOGameSDKPayCallback toGameSDKPayCallback;
    /**
     * Request code handed to launchPurchaseFlow to tag this purchase flow.
     */
    private final int RC_REQUEST = 10001;
    private IabHelper mHelper;
    /**
     * Set only after billing setup succeeds; payByGoogle shows the init-failed toast instead of
     * launching a purchase while it is false.
     */
    private boolean iap_is_ok = false;
    /**
     * Order returned by the order-submission request; its order id is sent with the Google
     * purchase data for server verification.
     */
    private TOGameSDKOrderBean orderBean;
    /**
     * Product id from the map's productid entry, used to launch the purchase, to match the
     * finished purchase and to find unconsumed purchases in inventory.
     */
    private String sku = "";

    public TOGameSDKStoreValue() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        // Read once here, so a pay callback registered on the SDK after the view is created is not
        // seen by this dialog.
        toGameSDKPayCallback = TOGameSDK.getInstance().getToGameSDKPayCallback();
        return inflater.inflate(R.layout.t1g_game_store_value, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gTvRole = view.findViewById(R.id.t1gTvRole);
        t1gTvPayType = view.findViewById(R.id.t1gTvPayType);
        t1gTvPayValue = view.findViewById(R.id.t1gTvPayValue);
        t1gTvWillGet = view.findViewById(R.id.t1gTvWillGet);
        t1gTvStoreValue = view.findViewById(R.id.t1gTvStoreValue);
        t1gIvClose.setOnClickListener(this);
        if (map != null) {
            // Map.get returns null for a missing key, so sku takes whatever productid holds,
            // including null.
            sku = map.get("productid");
            t1gTvRole.setText(map.get("role"));
            String name = map.get("pay_channel_name");
            t1gTvPayType.setText(name);
            // The amount is shown with a fixed currency suffix, e.g. amount 150 displays as "150TW
            // $".
            t1gTvPayValue.setText(map.get("amount") + "TW $");
            t1gTvWillGet.setText(map.get("gameCurrency"));
            t1gTvStoreValue.setOnClickListener(this);
            // Billing setup runs asynchronously from here; its result later sets iap_is_ok and
            // triggers the inventory query.
            initGooglePlay(getActivity());
        }
    }

    private void initGooglePlay(Context context) {
        // The public key comes from a manifest meta-data entry; when it is empty mHelper stays
        // null and iap_is_ok stays false, so a later Google payment only shows the init-failed
        // toast.
        String base64EncodedPublicKey = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKGooglePlaySecret");
        if (TextUtils.isEmpty(base64EncodedPublicKey)) {
            TOGameSDKLogUtils.e("google play RSA key is empty , please add it in your Manifest.xml like this:\n " +
                    "<meta-data\n" +
                    "            android:name=\"com.draratec.togame.TOGAMESDKGooglePlaySecret\"\n" +
                    "            android:value=\" CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE \"/>");
        } else {
            mHelper = new IabHelper(context, base64EncodedPublicKey);
            mHelper.enableDebugLogging(true);
            TOGameSDKConfig.mHelper = mHelper;
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    TOGameSDKLogUtils.d("google play IabHelper Setup finished.");
                    if (!result.isSuccess()) {
                        TOGameSDKLogUtils.e("Problem setting up in-app billing: " + result);
                        return;
                    }
                    // Returns early if onDestroy disposed the helper and cleared the field while
                    // setup was still running.
                    if (mHelper == null) return;
                    iap_is_ok = true;
                    TOGameSDKLogUtils.e("Setup successful. Querying inventory. ");
                    // Querying inventory right after setup lets onQueryInventoryFinished consume
                    // any leftover purchase of this sku before a new one is attempted.
                    queryProduct();
                }
            });
        }
    }

    /**
     * IabHelper allows one async operation at a time; if another is running, the exception is
     * printed and the query is skipped.
     */
    private void queryProduct() {
        try {
            mHelper.queryInventoryAsync(this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    private void payByGoogle() {
        Activity activity = getActivity();
        if (activity.isFinishing()) return;
        // The purchase result arrives in onIabPurchaseFinished, because this dialog is passed as
        // the listener.
        if (iap_is_ok) {
            try {
                mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        } else {
            showToast(res.getString(R.string.t1g_google_play_init_failed));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Window sizing is applied in onStart, when the dialog window exists.
        windowParams(getDialog());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.t1gIvClose) {
            dismiss();
        } else if (view.getId() == R.id.t1gTvStoreValue) {
            // Removing the display label mutates the map passed to setMap, so the caller's map
            // loses this entry as well.
            if (map.containsKey("pay_channel_name")){
                map.remove("pay_channel_name");
            }
            perOrder(map);
        }
    }

    /**
     * Copies selected fields into a new request body; the "" prefix turns a missing value into the
     * string "null" rather than a null entry, while role_id is copied as is and may stay null.
     */
    private void perOrder(Map<String, String> params) {
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> header = new HashMap<String, String>();
        map.put("amount", "" + params.get("amount"));
        map.put("sid", "" + params.get("sid"));
        map.put("role", "" + params.get("role"));
        map.put("productid", "" + params.get("productid"));
        map.put("pay_channel", "" + params.get("pay_channel"));
        map.put("pay_type", "" + params.get("pay_type"));
        map.put("role_id", params.get("role_id"));
        map.put("gameextend", "" + params.get("gameextend"));//扩展数据
        // Every request in this class sends the same header pair: the SDK-wide sign and the secret
        // id from manifest meta-data, each replaced by an empty string when missing.
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");

        signStr = TextUtils.isEmpty(signStr) ? "" : signStr;
        header.put("sign", signStr);

        secret_id = TextUtils.isEmpty(secret_id) ? "" : secret_id;
        header.put("secret-id", secret_id);

        // The callback is told to parse the reply as a common envelope wrapping an order response,
        // which onResponse casts back.
        TOGameSDKRequestData.requestPost(getActivity(), "https://pay-api.example/pay/submit_order", map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderResponseBean.class)) {

            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.e("" + e.getMessage());
                dismissLoading();
            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();

                TOGameSDKCommonBean<TOGameSDKOrderResponseBean> commonBean = (TOGameSDKCommonBean<TOGameSDKOrderResponseBean>) response;
                // Code 1 means the order was accepted; any other code shows the server message and
                // leaves the dialog open.
                if (commonBean.getCode() == 1) {
                    TOGameSDKOrderResponseBean responseBean = commonBean.getData();
                    TOGameSDKFormBean formBean = responseBean.getForm();
                    orderBean = responseBean.getOrder();
                    // Without an order there is no id to verify a Google purchase against, so
                    // processing stops here.
                    if (orderBean == null) {
                        return;
                    }
                    // A non-empty form URL means payment continues in a web dialog and this dialog
                    // closes; otherwise payment goes through Google Play.
                    if (formBean != null && !TextUtils.isEmpty(formBean.getUrl())) {
                        TOGameSDKWeb web = new TOGameSDKWeb();
                        web.setmUrl(formBean.getUrl());
                        web.show(getFragmentManager(), "togamesdk_dialog_tag");
                        TOGameSDKStoreValue.this.dismiss();
                    } else {
                        payByGoogle();
                    }
                } else {
                    showToast("" + commonBean.getMsg());
                }
            }
        });

    }

    /**
     * Posts only the order id with the shared headers and shows the server message for any reply
     * code.
     */
    private void payWithTop1(String order_id) {
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> header = new HashMap<String, String>();
        map.put("order_id", "" + order_id);
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        signStr = TextUtils.isEmpty(signStr) ? "" : signStr;
        header.put("sign", signStr);
        secret_id = TextUtils.isEmpty(secret_id) ? "" : secret_id;
        header.put("secret-id", secret_id);
        TOGameSDKRequestData.requestPost(getActivity(), "https://pay-api.example/pay/customer_survey", map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, Object.class)) {

            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.e("" + e.getMessage());
                dismissLoading();

            }

            @Override
            public void onResponse(Object response, int id) {
                dismissLoading();
                TOGameSDKCommonBean<TOGameSDKOrderResponseBean> commonBean = (TOGameSDKCommonBean<TOGameSDKOrderResponseBean>) response;
                if (commonBean.getCode() == 1) {
                    showToast("" + commonBean.getMsg());
                } else {
                    showToast("" + commonBean.getMsg());
                }
            }
        });
    }

    /**
     * Must be called before the dialog is shown, since initView reads the map when the view is
     * created.
     */
    public void setMap(Map<String, String> map) {
        this.map = map;
    }


    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        TOGameSDKLogUtils.d("Purchasefinished: " + result + ", purchase: " + info);

        // Any failure shows a message dialog and returns, so no verification or consumption
        // happens and the pay callback is not called.
        if (result.isFailure()) {
            int response = result.getResponse();
            if (response == 7) {
                // 7: item already owned
            }
            TOGameSDKLogUtils.e("Error purchasing: " + result);
            TOGameSDKTest test = new TOGameSDKTest();
            test.setMsg("支付结果失败");
            test.show(getFragmentManager(), "togamesdk_test_dialog_tag");
            return;
        }
        // Returns early if onDestroy already disposed and cleared the helper.
        if (mHelper == null) {
            return;
        }
        // Only a purchase of the sku this dialog launched is handled; any other sku is ignored.
        if (info.getSku().equals(sku)) {
            try {
                TOGameSDKLogUtils.i("掉用了消耗");
                // Verification is posted first and consumption starts right after, without waiting
                // for the server reply; if URL encoding throws, consumeAsync is never reached.
                googleplayVer(orderBean.getOrder_id(), info.getOriginalJson(), info.getSignature());

                mHelper.consumeAsync(info, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                TOGameSDKLogUtils.i("IabAsyncInProgressException = " + e.getMessage());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                TOGameSDKLogUtils.i("UnsupportedEncodingException = " + e.getMessage() + "\n");
            }
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        TOGameSDKLogUtils.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

        // A consume failure is only logged; the result reported to the game comes from server
        // verification.
        if (!result.isSuccess()) {
            TOGameSDKLogUtils.e("Error while consuming: " + result);
        }
    }

    @Override
    public void receivedBroadcast() {

    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // The helper may have been disposed while the query was running.
        if (mHelper == null) {
            return;
        }
        if (result.isFailure()) {
            TOGameSDKLogUtils.i("Failed to query inventory: " + result);
            return;
        } else {
            TOGameSDKLogUtils.i("Query inventory was successful.");
            // An owned purchase of this sku is consumed so the same consumable product can be
            // bought again.
            if (inv.hasPurchase(sku)) {
                Purchase firstPurchase = inv.getPurchase(sku);
                try {
                    mHelper.consumeAsync(firstPurchase, this);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // disposeWhenFinished lets a running async operation end before release; setting mHelper
        // to null makes pending callbacks that check it return early.
        if (mHelper != null) {

            try {
                mHelper.disposeWhenFinished();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHelper = null;
        }
    }

    /**
     * Both the purchase JSON and its signature are URL-encoded as UTF-8 before posting, so
     * characters such as +, / and = go out as percent escapes, e.g. + becomes %2B.
     */
    private void googleplayVer(String orderId, String original, String sign) throws UnsupportedEncodingException {
        Activity activity = getActivity();

        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderId);
        map.put("original", URLEncoder.encode(original, "UTF-8"));
        map.put("sign", URLEncoder.encode(sign, "UTF-8"));
        Map<String, String> header = new HashMap<String, String>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        signStr = TextUtils.isEmpty(signStr) ? "" : signStr;
        header.put("sign", signStr);
        secret_id = TextUtils.isEmpty(secret_id) ? "" : secret_id;
        header.put("secret-id", secret_id);

        TOGameSDKLogUtils.i("googleplayVer = " + map.toString() + "\n");
        showLoading();
        TOGameSDKRequestData.requestPost(activity, "https://pay-api.example/pay/googleplay_ver", map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderBean.class)) {

            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.i("" + e.getMessage());
                dismissLoading();
                // On a network error the game receives onNetError and this dialog stays open.
                if (toGameSDKPayCallback != null) {
                    toGameSDKPayCallback.onNetError(e);
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                TOGameSDKLogUtils.i("googleplayVer = " + response.toString() + "\n");
                dismissLoading();
                TOGameSDKCommonBean<TOGameSDKOrderBean> commonBean = (TOGameSDKCommonBean<TOGameSDKOrderBean>) response;
                // Code 1 reports success with the server message; any other code becomes a
                // TOGameSDKException carrying that code and message. Either way the dialog then
                // dismisses itself.
                if (commonBean.getCode() == 1) {
                    showToast(commonBean.getData().getStatus_msg());
                    if (toGameSDKPayCallback != null) {
                        toGameSDKPayCallback.onPaySuccess("" + commonBean.getMsg());
                    }
                } else {
                    showToast(commonBean.getMsg());
                    if (toGameSDKPayCallback != null) {
                        toGameSDKPayCallback.onPayError(new TOGameSDKException(commonBean.getCode(), "" + commonBean.getMsg()));
                    }
                }
                TOGameSDKStoreValue.this.dismiss();
            }
        });

    }
}
