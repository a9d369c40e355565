/*
 * Runs a Google Play in-app purchase for one product and reports the result through the SDK pay
 * callback. The constructor starts billing setup in the background. When setup succeeds, it
 * queries the inventory and consumes any purchase of the same product still owned. pay() first
 * asks the server for the list of pay channels. Only when exactly one channel comes back does it
 * submit an order, and only after the order returns does it launch the Play purchase flow. A
 * finished purchase is sent to the server for verification and then consumed. All three requests
 * share one loading dialog and one toast.
 */
package com.draratec.togame.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameSDKCommonProblem;
import com.draratec.togame.bean.TOGameSDKOrderBean;
import com.draratec.togame.bean.TOGameSDKOrderResponseBean;
import com.draratec.togame.bean.TOGameSDKPayBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.ui.TOGameSDKLoading;
import com.draratec.togame.ui.TOGameSDKPay;
import com.draratec.togame.utils.IabBroadcastReceiver;
import com.draratec.togame.utils.IabHelper;
import com.draratec.togame.utils.IabResult;
import com.draratec.togame.utils.Inventory;
import com.draratec.togame.utils.Purchase;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKPackageUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Google Play 支付
 */
public class GPay implements IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener,
        IabHelper.QueryInventoryFinishedListener, IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Stays null when the public key meta-data is missing. The setup, purchase and inventory
     * listeners return early whenever it is null. The same instance is also published to
     * TOGameSDKConfig.mHelper.
     */
    private IabHelper mHelper;
    private Activity activity;
    /**
     * Map owned by the caller and mutated here. requestThirdPay writes pay_channel, pay_channel_name
     * and pay_type into it, and perOrder reads the order fields back out of it.
     */
    private Map<String, String> nextMap;

    /**
     * Becomes true only inside the setup listener, after a successful setup while mHelper is still
     * set. Setup is asynchronous, so a purchase that arrives before setup finishes gets the
     * init-failed toast.
     */
    private boolean iap_is_ok = false;
    /**
     * SKU that is bought, looked up in the inventory, and matched against finished purchases.
     */
    private String product = "";
    /**
     * Order returned by the submit-order request. Its order id is later sent with the Play receipt
     * for verification.
     */
    private TOGameSDKOrderBean orderBean;
    /**
     * Request code handed to launchPurchaseFlow to tag the purchase activity.
     */
    private final int RC_REQUEST = 10001; //IN_APP RequestCode

    /**
     * One Toast instance, reused for every message this object shows.
     */
    protected Toast toast;
    /**
     * Holds at most one loading dialog; showLoading always dismisses the old one before showing a
     * new one.
     */
    protected TOGameSDKLoading loading;
    /**
     * Taken once from the TOGameSDK singleton at construction. It may be null, so every use is
     * guarded.
     */
    private TOGameSDKPayCallback toGameSDKPayCallback;

    /**
     * Billing setup starts here, so the helper may still be setting up when pay() is called.
     */
    public GPay(Activity activity, String product, Map<String, String> nextMap) {
        this.activity = activity;
        this.product = product;
        this.nextMap = nextMap;
        toGameSDKPayCallback = TOGameSDK.getInstance().getToGameSDKPayCallback();
        initGooglePlay(activity);
    }


    /**
     * Entry point; the whole purchase chain starts with the pay-channel request.
     */
    public void pay() {
        requestThirdPay();
    }

    //tg 支付
    private void requestThirdPay() {
        showLoading();
        // Request body identifies the platform, the app package and the game version.
        Map<String, String> map = new HashMap<>();
        map.put("type", "android");
        map.put("package_name", TOGameSDKPackageUtils.getPackageName(activity));
        map.put("game_version", TOGameSDK.getInstance().getGameVersion());

        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGAMESDKSecretID");
        // TextUtils.isEmpty is also true for null, so both headers always get a non-null value,
        // with an empty string when nothing is configured.
        signStr = TextUtils.isEmpty(signStr) ? "" : signStr;
        header.put("sign", signStr);
        secret_id = TextUtils.isEmpty(secret_id) ? "" : secret_id;
        header.put("secret-id", secret_id);
        // The callback's type token lets the response be parsed into TOGameSDKCommonBean wrapping
        // TOGameSDKCommonProblem.
        TOGameSDKRequestData.requestPost(activity, "https://mobi-api.vendor.example/game/customer_help", map, header,
                new TOGameSDKCommonCallback<TOGameSDKCommonBean<TOGameSDKCommonProblem>>(
                        TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKCommonProblem.class)) {

                    @Override
                    public void onBody(String body) {
                        //  打印参数
                        TOGameSDKLogUtils.i(body + "");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only dismisses the dialog and logs; the game's pay
                        // callback is not called on this path.
                        dismissLoading();
                        TOGameSDKLogUtils.e(e.getMessage() + "");
                    }

                    @Override
                    public void onResponse(TOGameSDKCommonBean<TOGameSDKCommonProblem> response, int id) {
                        dismissLoading();
                        // Code 1 means success; any other code ends the flow here with the dialog
                        // already gone.
                        if (response.getCode() == 1) {
                            // Anything but exactly one channel hands nextMap to the TOGameSDKPay
                            // dialog instead of going to Google Play. For example, a missing data
                            // object, a null list, zero channels or two channels all end up here.
                            if (response.getData() == null || response.getData().getPay_list() == null || response.getData().getPay_list().size() != 1) {
                                TOGameSDKPay toGameSDKPayDialog = new TOGameSDKPay();
                                toGameSDKPayDialog.setMap(nextMap);
                                toGameSDKPayDialog.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
                                return;
                            }
                            TOGameSDKPayBean payBeans = response.getData().getPay_list().get(0);
                            // perOrder later reads pay_channel and pay_type from these entries.
                            nextMap.put("pay_channel", payBeans.getPay_key());
                            nextMap.put("pay_channel_name", payBeans.getPay_name());
                            nextMap.put("pay_type", payBeans.getPay_type());
                            perOrder(nextMap);
                        }
                    }
                });
    }

    /**
     * 初始化GooglePlay支付
     */
    private void initGooglePlay(Context context) {
        //Google play 后台设置的 public key
        String base64EncodedPublicKey = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKGooglePlaySecret");
        // With no key, mHelper stays null and iap_is_ok stays false, so payByGoogle shows the
        // init-failed toast.
        if (TextUtils.isEmpty(base64EncodedPublicKey)) {
            TOGameSDKLogUtils.e("google play RSA key is empty , please add it in your Manifest.xml like this:\n " + "<meta-data\n" + "            android:name=\"com.draratec.togame.TOGAMESDKGooglePlaySecret\"\n" + "            android:value=\" CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE \"/>");
        } else {
            mHelper = new IabHelper(context, base64EncodedPublicKey);
            mHelper.enableDebugLogging(true);
            // Start setup. This is asynchronous and the specified listener will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    TOGameSDKLogUtils.d("google play IabHelper Setup finished.");
                    // A failed setup leaves iap_is_ok false.
                    if (!result.isSuccess()) {
                        // Oh noes,there was a problem.
                        TOGameSDKLogUtils.e("Problem setting up in-app billing: " + result);
                        return;
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) {
                        return;
                    }
                    // The flag is set before the inventory query, so purchases are allowed even
                    // while the query is still running.
                    iap_is_ok = true;
                    TOGameSDKLogUtils.e("Setup successful. Querying inventory. ");
                    queryProduct();
                }
            });
            // Assigned right after setup is started, before the setup result is known.
            TOGameSDKConfig.mHelper = mHelper;
        }
    }

    /**
     * 查询库存
     */
    private void queryProduct() {
        try {
            // The listener is this object, so results arrive in onQueryInventoryFinished. If
            // another async operation is in progress, the exception is only printed and no query
            // runs.
            mHelper.queryInventoryAsync(this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    private void payByGoogle() {
        // Does nothing if the activity is closing, because the purchase UI needs a live activity.
        if (activity.isFinishing()) return;
        if (iap_is_ok) {
            try {
                // Passes an empty developer payload. The outcome arrives in onIabPurchaseFinished.
                mHelper.launchPurchaseFlow(activity, product, RC_REQUEST, (IabHelper.OnIabPurchaseFinishedListener) this, "");
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }else {
            showToast(activity.getResources().getString(R.string.t1g_google_play_init_failed));
        }
    }


    /**
     * Sends the order fields from nextMap. The "" + prefix turns a missing key into the string
     * "null"; for example, an absent sid is sent as sid=null. role_id has no prefix, so a missing
     * value stays null in the map.
     */
    public void perOrder(Map<String, String> nextMap) {
        showLoading();

        Map<String, String> map = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        map.put("amount", "" + nextMap.get("amount"));
        map.put("sid", "" + nextMap.get("sid"));
        map.put("role", "" + nextMap.get("role"));
        map.put("productid", "" + nextMap.get("productid"));
        map.put("pay_channel", "" + nextMap.get("pay_channel"));
        map.put("pay_type", "" + nextMap.get("pay_type"));
        map.put("role_id", nextMap.get("role_id"));
        map.put("gameextend", "" + nextMap.get("gameextend"));
        // Builds the same sign and secret-id headers as requestThirdPay, with empty strings in place of
        // null.
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGAMESDKSecretID");
        signStr = TextUtils.isEmpty(signStr) ? "" : signStr;
        header.put("sign", signStr);
        secret_id = TextUtils.isEmpty(secret_id) ? "" : secret_id;
        header.put("secret-id", secret_id);
        TOGameSDKRequestData.requestPost(activity, "https://mobi-p-api.vendor.example/pay/submit_order", map, header,
                new TOGameSDKCommonCallback<TOGameSDKCommonBean<TOGameSDKOrderResponseBean>>(
                        TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderResponseBean.class)) {

                    @Override
                    public void onBody(String body) {
                        //  打印参数
                        TOGameSDKLogUtils.i(body + "");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.e(e.getMessage() + "");
                        // Logs and dismisses only; no pay callback is called.
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(TOGameSDKCommonBean<TOGameSDKOrderResponseBean> response, int id) {
                        dismissLoading();

                        // The Play purchase starts only when the code is 1 and an order object is
                        // present.
                        if (response.getCode() == 1) {
                            TOGameSDKOrderResponseBean responseBean = response.getData();
                            orderBean = responseBean.getOrder();
                            if (orderBean != null) {
                                payByGoogle();
                            }

                        } else {
                            // The "" + prefix guards against a null message, which is shown as the
                            // text "null" rather than skipped.
                            showToast("" + response.getMsg());
                        }
                    }
                });
    }

    @Override
    public void receivedBroadcast() {

    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        TOGameSDKLogUtils.d("Purchasefinished: " + result + ", purchase: " + info);

        // Forwards the billing response code and its description to onPayError.
        if (result.isFailure()) {
            TOGameSDKLogUtils.e("Error purchasing: " + result);
            if (toGameSDKPayCallback != null)
                toGameSDKPayCallback.onPayError(new TOGameSDKException(result.getResponse(), "Error purchasing: " + result));
            return;
        }
        try {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            // A purchase for a different SKU is left alone: it is neither verified nor consumed.
            if (!info.getSku().equals(product)) return;
            TOGameSDKLogUtils.i("调用了消耗");
            // Verification is sent before consumption starts, and both run asynchronously, so
            // consumption does not wait for the server. If URL encoding throws, consumeAsync is
            // never reached.
            googleplayVer(orderBean.getOrder_id(), info.getOriginalJson(), info.getSignature());
            mHelper.consumeAsync(info, this);
        } catch (IabHelper.IabAsyncInProgressException asyncException) {
            // If another async operation is in progress, the purchase is not consumed and this is
            // only logged.
            asyncException.printStackTrace();
            TOGameSDKLogUtils.i("IabAsyncInProgressException = " + asyncException.getMessage());
        } catch (UnsupportedEncodingException encodingException) {
            encodingException.printStackTrace();
            TOGameSDKLogUtils.i("UnsupportedEncodingException = " + encodingException.getMessage() + "\n");
        }

    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // if we were disposed of in the meantime, quit.
        if (mHelper == null)
            return;
        // Is it a failure?
        if (result.isFailure()) {
            // A failed query is only logged.
            TOGameSDKLogUtils.i("Failed to query inventory: " + result);
            return;
        } else {
            //查询成功
            TOGameSDKLogUtils.i("Query inventory was successful.");
            // An owned copy of the product is consumed without server verification, because Play
            // does not allow buying an owned item again until it has been consumed.
            if (inv.hasPurchase(product)) {
                Purchase purchase = inv.getPurchase(product);
                try {
                    mHelper.consumeAsync(purchase, this);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        TOGameSDKLogUtils.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

        // The consume result is only logged; the game's pay callback hears nothing from
        // consumption.
        if (!result.isSuccess()) {
            TOGameSDKLogUtils.e("Error while consuming: " + result);
        }
    }


    /*
       成功购买验证
    */
    private void googleplayVer(String order_id, String original, String sign) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        // The receipt JSON and its signature are URL-encoded as UTF-8 before being placed in the
        // form map. UnsupportedEncodingException propagates to onIabPurchaseFinished.
        map.put("original", URLEncoder.encode(original, "UTF-8"));
        map.put("sign", URLEncoder.encode(sign, "UTF-8"));

        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGAMESDKSecretID");
        signStr = TextUtils.isEmpty(signStr) ? "" : signStr;
        header.put("sign", signStr);
        secret_id = TextUtils.isEmpty(secret_id) ? "" : secret_id;
        header.put("secret-id", secret_id);
        TOGameSDKLogUtils.i("googleplayVer = " + map.toString() + "\n");
        // The dialog appears only after the parameters are built, so an encoding failure never
        // leaves it showing.
        showLoading();
        TOGameSDKRequestData.requestPost(activity, "https://mobi-p-api.vendor.example/pay/googleplay_ver", map, header,
                new TOGameSDKCommonCallback<TOGameSDKCommonBean<TOGameSDKOrderBean>>(
                        TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderBean.class)) {

                    @Override
                    public void onBody(String body) {
                        //  打印参数
                        TOGameSDKLogUtils.i(body + "");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.i(e.getMessage() + "");
                        dismissLoading();
                        // Network failures during verification reach the game as onNetError, not
                        // onPayError.
                        if (toGameSDKPayCallback != null)
                            toGameSDKPayCallback.onNetError(e);
                    }

                    @Override
                    public void onResponse(TOGameSDKCommonBean<TOGameSDKOrderBean> response, int id) {
                        TOGameSDKLogUtils.i("googleplayVer = " + response.toString() + "\n");
                        dismissLoading();

                        // On code 1 the toast shows the order's status_msg and onPaySuccess
                        // receives the server message. Any other code shows the server message and
                        // passes the server code to onPayError.
                        if (response.getCode() == 1) {
                            showToast(response.getData().getStatus_msg());
                            if (toGameSDKPayCallback != null)
                                toGameSDKPayCallback.onPaySuccess("" + response.getMsg());
                        } else {
                            showToast(response.getMsg());
                            if (toGameSDKPayCallback != null)
                                toGameSDKPayCallback.onPayError(new TOGameSDKException(response.getCode(), "" + response.getMsg()));
                        }
                    }
                });
    }

    /**
     * Shows the loading dialog with no message.
     */
    protected void showLoading() {
        showLoading(null);
    }

    protected void showLoading(String msg) {
        // Dismissing first means repeated calls never stack dialogs. For example, perOrder is
        // called from requestThirdPay's response, after that response's dialog has already closed, and
        // it opens a fresh one.
        dismissLoading();
        if (loading == null) {
            loading = new TOGameSDKLoading(activity);
        }
        loading.setMsg(msg);
        loading.show();
    }

    protected void dismissLoading() {
        if (loading != null) {
            if (loading.isShowing())
                loading.dismiss();
            // Cleared so that the next showLoading builds a new dialog for the current activity.
            loading = null;
        }
    }

    protected void showToast(String msg) {
        // Null or empty messages show nothing.
        if (!TextUtils.isEmpty(msg)) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.t1g_toast, null);
            TextView contentTv = layout.findViewById(R.id.t1gTvToast);
            contentTv.setText(msg);
            // The single Toast is reused, but each call gives it a newly inflated view with the
            // current text.
            if (toast == null) toast = new Toast(activity);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }
}
