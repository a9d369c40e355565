/*
 * Runs one in-app billing purchase as a chain of steps, each posted as a message to a main-looper
 * handler. The chain is: set up the billing helper, query the inventory, consume anything already
 * owned, submit the order to the pay server, launch the purchase flow, then send the receipt for
 * verification and consume the purchase. The step field records the current phase, so the shared
 * consume callbacks know whether to go on to order submission. The singleton holds activity,
 * product and nextMap between startGPay and the callbacks. The host must forward activity results
 * through handleActivityResult, and dispose tears the helper down.
 */
package com.draratec.na.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draratec.na.adid.AdvertisingIdManager;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKCommonBean;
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
import com.youth.banner.WeakHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class TopGPay implements IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.OnConsumeMultiFinishedListener, IabHelper.QueryInventoryFinishedListener, IabBroadcastReceiver.IabBroadcastListener {
    private final String TAG = TopGPay.class.getSimpleName();

    /**
     * Values for step. Only STEP_PRE_CONSUME is ever compared against step, in the two consume
     * callbacks, to decide whether to continue to order submission.
     */
    public static int STEP_INIT = 0;

    public static int STEP_QUERY_PRODUCT = 1;
    public static int STEP_PRE_CONSUME = 2;
    public static int STEP_SUBMIT_ORDER = 3;
    public static int STEP_PAY = 4;
    public static int STEP_PAY_CONSUME = 5;

    /**
     * Message codes dispatched by handleCustomMessage; each one runs the next step on the main
     * thread.
     */
    private static final int MSG_INIT_GPAY = 100;
    private static final int MSG_QUERY_PRODUCT = 101;
    private static final int MSG_PRE_CONSUME = 102;
    private static final int MSG_SUBMIT_ORDER = 103;
    private static final int MSG_GOOGLE_PAY = 104;
    private static final int MSG_PAY_FAILED = 106;
    private static final int MSG_HIDE_LOADING = 107;

    private int step = STEP_INIT;

    private TOGameSDKOrderBean orderBean;
    /**
     * Set once billing setup succeeds; after that, a later startGPay skips setup and goes straight
     * to the inventory query. A new instance after dispose starts false again.
     */
    private boolean iap_is_ok = false;

    private static TopGPay sInstance = null;
    private WeakHandler handler;
    private Inventory inventory;
    private IabHelper mHelper;
    /**
     * Request code passed to launchPurchaseFlow; the result only reaches the helper if the host
     * forwards it via handleActivityResult.
     */
    private final int RC_REQUEST = 10001;
    private Activity activity;
    private Purchase purchase;
    private TOGameSDKPayCallback toGameSDKPayCallback;
    /**
     * The SKU being bought; the purchase result is rejected unless its SKU equals this value.
     */
    private String product = "";
    protected Toast toast;

    /**
     * Order parameters built by TopGamePay; read when MSG_SUBMIT_ORDER is handled.
     */
    private Map<String, String> nextMap;


    private TopGPay() {
        // The pay callback is read once, here, so a callback registered on the SDK later is only
        // picked up after dispose and a new getInstance.
        toGameSDKPayCallback = TOGameSDK.getInstance().getToGameSDKPayCallback();
        handler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleCustomMessage(msg);
                return false;
            }
        });
    }

    /**
     * Lazily creates the single instance; dispose clears it, so the next call builds a fresh one.
     */
    public static TopGPay getInstance() {
        if (sInstance == null) {
            synchronized (TopGPay.class) {
                if (sInstance == null) {
                    sInstance = new TopGPay();
                }
            }
        }
        return sInstance;
    }

    /**
     * google play 支付
     *
     * @param activity 上一个活动
     * @param product  商品信息
     */
    public boolean startGPay(Activity activity, String product, Map<String, String> nextMap) {
        // Returns true once the chain has been queued, not when the payment is done; the outcome
        // arrives through the pay callback. Invalid arguments are only logged, and no callback
        // fires.
        boolean ok = false;
        if (activity == null
                || TextUtils.isEmpty(product)
                || nextMap == null
        ) {
            TOGameSDKLogUtils.e("startGPay param is error.");
        } else {
            this.activity = activity;
            this.product = product;
            this.nextMap = nextMap;
            // Resets the phase so that consume callbacks from an earlier run don't trigger order
            // submission.
            step = STEP_INIT;
            handler.sendEmptyMessage(MSG_INIT_GPAY);
            ok = true;
        }
        return ok;
    }

    private void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT_GPAY:
                initGooglePlay(activity);
                break;
            case MSG_QUERY_PRODUCT:
                queryProduct();
                break;
            case MSG_PRE_CONSUME:
                preConsume();
                break;
            case MSG_GOOGLE_PAY:
                payByGoogle();
                break;
            case MSG_SUBMIT_ORDER:
                submitOrder(nextMap);
                break;
            default:
                break;
        }
    }



    private void payConsume() {
        step = STEP_PAY_CONSUME;
        startPurchaseConsume(inventory);
    }

    private void preConsume() {
        step = STEP_PRE_CONSUME;
        startPurchasePreConsume(inventory);
    }

    /**
     * 初始化
     */
    private void initGooglePlay(Context context) {
        // A null context reports error code 1 through the pay callback and ends the chain.
        if (context == null) {
            payFailed(new TOGameSDKException(1, "context is null"));
        } else {
            if (iap_is_ok) {
                handler.sendEmptyMessage(MSG_QUERY_PRODUCT);
            } else {
                // The billing public key comes from manifest meta-data; without it the chain ends
                // with error code 10.
                final String base64EncodedPublicKey = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKGooglePlaySecret");
                if (TextUtils.isEmpty(base64EncodedPublicKey)) {
                    payFailed(new TOGameSDKException(10, context.getString(R.string.t1g_google_play_rsa_key_not_set)));
                    TOGameSDKLogUtils.e("google play RSA key is empty , please add it in your Manifest.xml like this:\n <meta-data\n            android:name=\"com.draratec.togame.TOGAMESDKGooglePlaySecret\"\n            android:value=\" CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE \"/>");
                } else {
                    mHelper = new IabHelper(context, base64EncodedPublicKey);
                    mHelper.enableDebugLogging(true);
                    // Also publishes the helper through the shared config so other SDK code can
                    // reach it.
                    TOGameSDKConfig.mHelper = mHelper;

                    // Start setup. This is asynchronous and the specified listener
                    // will be called once setup completes.
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            TOGameSDKLogUtils.d("google play IabHelper Setup finished.");
                            if (!result.isSuccess()) {
                                TOGameSDKLogUtils.e("Problem setting up in-app billing: " + result);
                                payFailed(new TOGameSDKException(result.getResponse(), result.getMessage()));
                                return;
                            }

                            // Have we been disposed of in the meantime? If so, quit.
                            if (mHelper == null) return;
                            // Set only after a successful setup on a helper that is still live.
                            iap_is_ok = true;
                            // IAB is fully set up. Now, let's get an inventory of stuff we own.
                            handler.sendEmptyMessage(MSG_QUERY_PRODUCT);
                            TOGameSDKLogUtils.e("Setup successful. Querying inventory. ");
                        }
                    });
                }
            }
        }
    }

    /**
     * 1、查询商品
     */
    private void queryProduct() {
        // If mHelper is null, nothing is queried and no callback fires, so the chain just stops.
        try {
            if (mHelper != null) {
                step = STEP_QUERY_PRODUCT;
                // The result arrives in onQueryInventoryFinished.
                mHelper.queryInventoryAsync(this);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            payFailed(e);
        }
    }

    /**
     * 2、支付
     */
    private void payByGoogle() {
        // If any condition fails, the purchase flow is not launched and no error is reported.
        if (activity != null
                && !activity.isFinishing()
                && iap_is_ok
                && mHelper != null
        ) {
            try {
                step = STEP_PAY;
                // Passes an empty developer payload; the outcome comes back through
                // onIabPurchaseFinished.
                mHelper.launchPurchaseFlow(activity, product, RC_REQUEST, this, "");
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                payFailed(e);
            }
        }
    }

    /**
     * Sends the order to the pay server and, on success, posts MSG_GOOGLE_PAY; every failure goes
     * to payFailed.
     */
    public void submitOrder(Map<String, String> maps) {
        step = STEP_SUBMIT_ORDER;
        Map<String, String> map = new HashMap<>();
        Map<String, String> header = new HashMap<>();

        // Only these eight keys are forwarded, so gameCurrency and pay_name from TopGamePay are
        // dropped. The "" + prefix turns a missing key into the text "null" (no "sid" gives
        // "null"), but role_id has no prefix and can stay null.
        map.put("amount", "" + (String) maps.get("amount"));
        map.put("sid", "" + (String) maps.get("sid"));
        map.put("role", "" + (String) maps.get("role"));
        map.put("productid", "" + (String) maps.get("productid"));
        map.put("pay_channel", "" + (String) maps.get("pay_channel"));
        map.put("pay_type", "" + (String) maps.get("pay_type"));
        map.put("role_id", maps.get("role_id"));
        map.put("gameextend", "" + (String) maps.get("gameextend"));

        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGAMESDKSecretID");

        // Missing sign or secret id are sent as empty headers rather than left out.
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);

        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);

        header.put("phone-adid", AdvertisingIdManager.getInstance().getAdvertisingId());

        TOGameSDKRequestData.requestPost(activity, "https://pay.example/pay/submit_order", map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderResponseBean.class)) {
            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.e("" + e.getMessage());
                payFailed(e);
            }

            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.i("" + body);
            }

            @Override
            public void onResponse(Object response, int id) {
                TOGameSDKCommonBean<TOGameSDKOrderResponseBean> commonBean = (TOGameSDKCommonBean) response;
                // Code 1 means success. The returned order is stored because googleplayVer later
                // needs its order id.
                if (commonBean.getCode() == 1) {
                    TOGameSDKOrderResponseBean responseBean = commonBean.getData();
                    orderBean = responseBean.getOrder();
                    if (orderBean != null) {
                        handler.sendEmptyMessage(MSG_GOOGLE_PAY);
                    } else {
                        // A success response without an order is reported as error code 19.
                        payFailed(new TOGameSDKException(19, activity.getString(R.string.t1g_submit_order_failed)));
                    }
                } else {
                    payFailed(new TOGameSDKException(commonBean.getCode(), "" + commonBean.getMsg()));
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
        if (result.isFailure()) {
            TOGameSDKLogUtils.e("Error purchasing: " + result);
            payFailed(new TOGameSDKException(result.getResponse(), "" + result));
            return;
        }

        if (mHelper == null || info == null || TextUtils.isEmpty(info.getSku()) || !info.getSku().equals(product)) {
            payFailed(new TOGameSDKException(13, activity.getString(R.string.t1g_pay_purchase_info_error)));
            return;
        }

        try {
            TOGameSDKLogUtils.i("调用了消耗");
            // The verification request is only sent here, and consumption starts right after it
            // without waiting for the server reply. Success is reported only from the verification
            // callback.
            googleplayVer(orderBean.getOrder_id(), info.getOriginalJson(), info.getSignature());
            // Moving out of STEP_PRE_CONSUME keeps onConsumeFinished from submitting the order a
            // second time.
            step = STEP_PAY_CONSUME;
            mHelper.consumeAsync(info, this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            payFailed(e);
        } catch (Exception e) {
            payFailed(e);
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (mHelper != null) {
            if (inv != null) {
                this.inventory = inv;
                handler.sendEmptyMessage(MSG_PRE_CONSUME);
            } else {
                handler.sendEmptyMessage(MSG_SUBMIT_ORDER);
            }
        }
    }


    /**
     * Consumes every purchase the inventory lists, so an unconsumed earlier purchase of a
     * consumable doesn't block buying it again. The multi-consume callback then continues the
     * chain.
     */
    private void startPurchasePreConsume(Inventory inv) {
        if (inv != null) {
            try {
                mHelper.consumeAsync(inv.getAllPurchases(), this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                payFailed(e);
            }
        }
    }

    /**
     * Reuses an already stored purchase; otherwise takes the inventory's purchase for product.
     * Nothing is consumed if neither exists.
     */
    private void startPurchaseConsume(Inventory inv) {
        if (purchase == null && inv != null && inv.hasPurchase(product)) {
            Purchase info = inv.getPurchase(product);
            if (info != null) {
                purchase = info;
            }
        }
        try {
            if (purchase != null) {
                mHelper.consumeAsync(purchase, this);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            payFailed(e);
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        TOGameSDKLogUtils.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

        if (result != null && !result.isSuccess()) {
            TOGameSDKLogUtils.e("Error while consuming: " + result);

        }
        if (STEP_PRE_CONSUME == step) {
            handler.sendEmptyMessage(MSG_SUBMIT_ORDER);
        }


    }

    /**
     * 支付失败，通知失败
     *
     * @param e 失败的消息
     */
    private void payFailed(Exception e) {
        if (toGameSDKPayCallback != null) {
            toGameSDKPayCallback.onPayError(e);
        }
    }

    /**
     * 验证购买
     */
    private void googleplayVer(String orderId, String original, String sign) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("order_id", orderId);
            map.put("original", URLEncoder.encode(original, "UTF-8"));
            map.put("sign", URLEncoder.encode(sign, "UTF-8"));
            Map<String, String> header = new HashMap<>();
            String signStr = TOGameSDK.getInstance().getSign();
            String secret_id = TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGAMESDKSecretID");

            if (TextUtils.isEmpty(signStr)) {
                signStr = "";
            }
            header.put("sign", signStr);

            if (TextUtils.isEmpty(secret_id)) {
                secret_id = "";
            }
            header.put("secret-id", secret_id);

            header.put("phone-adid", AdvertisingIdManager.getInstance().getAdvertisingId());
            TOGameSDKLogUtils.i("googleplayVer = " + map.toString() + "\n");
            TOGameSDKRequestData.requestPost(activity, "https://pay.example/pay/googleplay_ver", map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderBean.class)) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.i(TAG, "" + e.getMessage());
                    if (toGameSDKPayCallback != null) {
                        toGameSDKPayCallback.onNetError(e);
                    }
                }

                @Override
                public void onBody(String body) {
                    TOGameSDKLogUtils.i("" + body);
                }

                @Override
                public void onResponse(Object response, int id) {
                    TOGameSDKLogUtils.i("googleplayVer = " + response.toString() + "\n");
                    TOGameSDKCommonBean<TOGameSDKOrderBean> commonBean = (TOGameSDKCommonBean) response;
                    if (commonBean.getCode() == 1) {
                        if (toGameSDKPayCallback != null) {
                            toGameSDKPayCallback.onPaySuccess("" + commonBean.getMsg());
                        }
                    } else {
                        payFailed(new TOGameSDKException(commonBean.getCode(), "" + commonBean.getMsg()));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            payFailed(e);
        }
    }

    /**
     * Returns false while no helper exists, so the host can treat the result as not handled by
     * billing.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isSuccess = false;
        if (mHelper != null) {
            isSuccess = mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return isSuccess;
    }

    /**
     * Inflates the custom toast layout each time but reuses one Toast object. An empty message
     * shows nothing, and errors from show are swallowed.
     */
    protected void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.t1g_toast, (ViewGroup) null);
            TextView contentTv = layout.findViewById(R.id.t1gTvToast);
            contentTv.setText(msg);

            if (toast == null) {
                toast = new Toast(activity);
            }
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disposes the helper and clears the singleton, so the next purchase repeats billing setup and
     * re-reads the pay callback.
     */
    public static void dispose() {
        if (sInstance != null) {
            try {
                if (sInstance.mHelper != null) {
                    sInstance.mHelper.dispose();
                }
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            sInstance.mHelper = null;
            sInstance = null;
        }
    }

    @Override
    public void onConsumeMultiFinished(List<Purchase> purchaseList, List<IabResult> results) {
        TOGameSDKLogUtils.d("onConsumeMultiFinished finished. Purchase: ");
        if (results != null && results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i) != null) {
                    TOGameSDKLogUtils.d("i: " + i + " mResponse: " + results.get(i).getResponse() + " message: " + results.get(i).getMessage());
                } else {
                    TOGameSDKLogUtils.e("i " + i + " is null");
                }
            }
        }

        if (STEP_PRE_CONSUME == step) {
            handler.sendEmptyMessage(MSG_SUBMIT_ORDER);
        }

    }

}
