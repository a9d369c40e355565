/*
 * Shows the payment channels the server offers for this game and carries out the one the player
 * picks. Creating the view sets up a three-column grid, starts Google Play billing setup and posts
 * the package name and game version to fetch the channel list, which is then loaded into the
 * adapter. Tapping a channel adds that channel's key, name and type to the order map given through
 * setMap. A Google channel then submits an order to the server, launches the billing purchase flow
 * for the saved product id, sends the purchase JSON and signature back for verification and
 * consumes the purchase. Any other channel hands the map to TOGameSDKStoreValue and closes this
 * dialog, and results reach the game through the pay callback held by TOGameSDK.
 */
package com.draratec.togame.ui;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draratec.togame.R;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKBaseDialog;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements the billing helper's purchase, consume and inventory listeners itself, so every
 * asynchronous billing call below passes this and its result comes back to the matching method in
 * this class.
 */
public class TOGameSDKPay extends TOGameSDKBaseDialog implements View.OnClickListener,
        IabHelper.OnIabPurchaseFinishedListener,IabHelper.OnConsumeFinishedListener, IabHelper.QueryInventoryFinishedListener,
        IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Created only when the manifest holds the billing public key and stays null otherwise; the
     * billing callbacks check it before use.
     */
    private IabHelper mHelper;
    private ImageView t1gIvClose;
    private RecyclerView t1gRvPay;
    private PayItemAdapter adapter;

    /**
     * Set to true only inside a successful setup callback; payByGoogle refuses to launch a
     * purchase while it is false.
     */
    private boolean iap_is_ok = false;
    /**
     * SKU being bought, copied from the order map's productid when a Google channel is chosen;
     * used to match the finished purchase and to find an owned item to consume. It stays empty
     * until then.
     */
    private String product = "";
    /**
     * Request code passed to launchPurchaseFlow; fixed at 10001 by the constructor.
     */
    private final int RC_REQUEST;

    /**
     * Order parameters from the caller; onItemClick writes channel fields into this map, so setMap
     * must be called before a channel can be tapped.
     */
    private Map<String, String> map;

    public TOGameSDKPay() {
        this.RC_REQUEST = 10001;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogStyle(getDialog());
        // The pay callback is read once here, so a callback registered with TOGameSDK after this
        // point is not seen by this dialog.
        toGameSDKPayCallback = TOGameSDK.getInstance().getToGameSDKPayCallback();
        return inflater.inflate(R.layout.t1g_ways_of_pay, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because requestThirdPay's response calls adapter.setList, which
        // needs the adapter created there.
        initView(view);
        requestThirdPay();
    }

    private void initView(View view) {
        t1gIvClose = view.findViewById(R.id.t1gIvClose);
        t1gRvPay = view.findViewById(R.id.t1gRvPay);
        t1gRvPay.setLayoutManager(new GridLayoutManager(getActivity(),3));
        adapter = new PayItemAdapter();
        t1gRvPay.setAdapter(adapter);

        t1gIvClose.setOnClickListener(this);

        // Billing setup runs at the same time as the channel query; if Google is tapped before
        // setup finishes, payByGoogle finds iap_is_ok false and shows the init-failed toast.
        initGooglePlay(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        windowParams(getDialog());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.t1gIvClose){
            dismiss();
        }
    }

    /**
     * Routes on the channel key: any key containing "google" goes through the server order and
     * in-app billing in this dialog, while any other key opens TOGameSDKStoreValue with the same
     * map and closes this one.
     */
    private void store(Map<String, String> map) {
        if (map.get("pay_channel").contains("google")) {
            product = map.get("productid");
            // 此处为下单流程
            perOrder(map);
        } else {
            TOGameSDKStoreValue storeValue = new TOGameSDKStoreValue();
            storeValue.setMap(map);
            storeValue.show(getFragmentManager(), "togamesdk_dialog_tag");
            dismiss();
        }
    }

    /**
     * 查询可用支付方式数据 第三方方式
     */
    private void requestThirdPay() {

        // Every path through the request callback hides the loader again: onError and onResponse
        // both call dismissLoading.
        showLoading();

        Map<String, String> map = new HashMap<>();
        map.put("type", "android");
        map.put("package_name", TOGameSDKPackageUtils.getPackageName(getActivity()));
        map.put("game_version", TOGameSDK.getInstance().getGameVersion());

        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        // A missing sign or secret ID is still sent, as an empty header value, rather than being
        // left out.
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);

        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);

        // The callback is built with a type token, so the response arrives already parsed as a
        // TOGameSDKCommonBean wrapping TOGameSDKCommonProblem.
        TOGameSDKRequestData.requestPost(getActivity(), "https://mobi-api.example/game/customer_help", map, header,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class,
                        TOGameSDKCommonProblem.class)) {

                    @Override
                    public void onBody(String body) {
                        TOGameSDKLogUtils.i(body + "");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.e(e.getMessage() + "");
                        dismissLoading();

                    }

                    @Override
                    public void onResponse(Object response, int id) {

                        dismissLoading();
                        TOGameSDKCommonBean<TOGameSDKCommonProblem> commonBean = (TOGameSDKCommonBean<TOGameSDKCommonProblem>) response;
                        // Code 1 means success; any other code only shows the server message, and
                        // the grid stays empty.
                        if (commonBean.getCode() == 1) {
                            payType(commonBean.getData());
                        } else {
                            showToast(commonBean.getMsg());
                        }
                    }
                });
    }

    /**
     * If data or its pay_list is null, the adapter is left untouched, so the grid shows no
     * channels.
     */
    private void payType(TOGameSDKCommonProblem data) {
        if (data != null) {
            if (data.getPay_list() != null) {
                ArrayList<TOGameSDKPayBean> payList = data.getPay_list();
                adapter.setList(payList);
            }
        }
    }

    /**
     * Kept by reference, so the fields onItemClick adds also show up in the caller's map object.
     */
    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    /**
     * Binds each TOGameSDKPayBean to a logo-and-name cell; one click listener, the adapter itself,
     * serves every cell by reading the bean back from the cell's tag.
     */
    class PayItemAdapter extends RecyclerView.Adapter<PayItemAdapter.MyViewHolder> implements View.OnClickListener{

        private final RequestOptions options;

        ArrayList<TOGameSDKPayBean> list;

        public PayItemAdapter(){
            // The same default logo is used as the placeholder while loading and as the error
            // image, and Glide caches both original and transformed images on disk.
            options = new RequestOptions()
                    .placeholder(R.mipmap.ic_t1g_default_p_logo)
                    .error(R.mipmap.ic_t1g_default_p_logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }

        public ArrayList<TOGameSDKPayBean> getList() {
            return list;
        }

        public void setList(ArrayList<TOGameSDKPayBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.t1g_item_pay_type,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            TOGameSDKPayBean bean = list.get(position);
            // An empty image URL skips Glide and sets the default logo directly, which also
            // replaces any image left in a recycled cell.
            if(!TextUtils.isEmpty(bean.getPay_img())){
                Glide.with(getActivity()).load(bean.getPay_img()).apply(options).into(holder.t1gIvLogo);
            }else{
                holder.t1gIvLogo.setImageResource(R.mipmap.ic_t1g_default_p_logo);
            }

            holder.t1gTvName.setText(bean.getPay_name());

            // The tag is reset on every bind, so a recycled view always carries the bean for its
            // current row when clicked.
            holder.itemView.setTag(bean);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            // Before the channel list arrives, list is null and the grid reports zero items.
            return list==null?0:list.size();
        }

        @Override
        public void onClick(View v) {
            TOGameSDKPayBean bean = (TOGameSDKPayBean) v.getTag();
            onItemClick(bean);
        }

        class MyViewHolder extends RecyclerView.ViewHolder{

            private ImageView t1gIvLogo;
            private TextView t1gTvName;

            public MyViewHolder(View itemView) {
                super(itemView);
                t1gIvLogo = itemView.findViewById(R.id.t1gIvLogo);
                t1gTvName = itemView.findViewById(R.id.t1gTvName);
            }
        }
    }

    private void onItemClick(TOGameSDKPayBean bean) {
        // Channel fields overwrite any earlier values in the map, so tapping a second channel
        // replaces the first channel's key, name and type.
        map.put("pay_channel", bean.getPay_key());
        map.put("pay_channel_name", bean.getPay_name());
        map.put("pay_type", bean.getPay_type());
        store(map);
    }


    /** ==============================google play Start ========================================**/
    private void initGooglePlay(Context context) {
        // in-app billing public key from the manifest meta-data
        String base64EncodedPublicKey = TOGameSDKUtils.getMetaValue(context,"com.draratec.togame.TOGAMESDKGooglePlaySecret");
        // With no key in the manifest, only an error with the needed meta-data snippet is logged;
        // mHelper stays null and iap_is_ok false, so a later Google choice just shows the
        // init-failed toast.
        if(TextUtils.isEmpty(base64EncodedPublicKey)){
            TOGameSDKLogUtils.e("google play RSA key is empty , please add it in your Manifest.xml like this:\n"+
             " <meta-data\n"+
            "            android:name=\"com.draratec.togame.TOGAMESDKGooglePlaySecret\"\n" +
            "            android:value=\" CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE \"/>");
        }else{
            mHelper = new IabHelper(context, base64EncodedPublicKey);
            // enable debug logging
            mHelper.enableDebugLogging(true);
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                // Runs asynchronously after startSetup; a failed result returns early and leaves
                // iap_is_ok false.
                public void onIabSetupFinished(IabResult result) {
                    TOGameSDKLogUtils.d("google play IabHelper Setup finished.");
                    if (!result.isSuccess()) {
                        TOGameSDKLogUtils.e("Problem setting up in-app billing: " + result);
                        return;
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    iap_is_ok = true;
                    TOGameSDKLogUtils.e("Setup successful. Querying inventory. ");
                    // Once setup succeeds, the inventory is queried so that an owned, unconsumed
                    // item matching product can be consumed in onQueryInventoryFinished.
                    queryProduct();
                }
            });
            // Stored in the shared TOGameSDKConfig field right after setup starts, before the
            // setup callback has reported success.
            TOGameSDKConfig.mHelper=mHelper;
        }
    }

    // Starts an asynchronous query of the items we own
    private void queryProduct() {
        try {
            // The helper allows one asynchronous operation at a time; if another is running, the
            // exception is printed and this query is skipped.
            mHelper.queryInventoryAsync(this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    // Callback for when a purchase is finished
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        TOGameSDKLogUtils.d("Purchasefinished: " + result + ", purchase: " + info);

        Log.i("togame",result.isSuccess()+", purchase: " + info);
        // A failed purchase is reported through onPayError with the billing response code; no
        // verification or consumption follows.
        if (result.isFailure()) {
            TOGameSDKLogUtils.e("Error purchasing: " + result);
            if (toGameSDKPayCallback != null) {
                toGameSDKPayCallback.onPayError(new TOGameSDKException(result.getResponse(),"Error purchasing: " + result));
            }
            return;
        }
        if (mHelper == null) {
            return;
        }
        // Only a purchase whose SKU equals product is verified and consumed; a purchase of any
        // other SKU is ignored here.
        if(info.getSku().equals(product)){
            try {
                TOGameSDKLogUtils.i("调用了消耗");
                // The verification post is asynchronous, so consumeAsync starts right away without
                // waiting for the server's answer. orderBean holds the order saved by perOrder
                // before the purchase flow began.
                googleplayVer(orderBean.getOrder_id(),info.getOriginalJson(), info.getSignature());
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
    public void receivedBroadcast() {}

    // Listener that's called when we finish querying the items and subscriptions we own
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if(mHelper!=null){
            if (result.isFailure()) {
                TOGameSDKLogUtils.i("Failed to query inventory: " + result);
            } else {
                TOGameSDKLogUtils.i("Query inventory was successful.");
                // Consumes an owned purchase of the current product so it can be bought again.
                // With product still empty, which is the case when this runs right after setup, it
                // only matches an item with an empty SKU.
                if(inv.hasPurchase(product)){
                    Purchase purc = inv.getPurchase(product);
                    try {
                        mHelper.consumeAsync(purc, this);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Called when consumption is complete
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // The consume result is only logged; success or failure is reported to the game through
        // googleplayVer, not from here.
        TOGameSDKLogUtils.d("Consumption finished. Purchase: " + purchase + ", result: " + result);
        if (!result.isSuccess()) {
            TOGameSDKLogUtils.e("Error while consuming: " + result);
        }
    }

    private void googleplayVer( String orderId, String original, String sign) throws UnsupportedEncodingException {

        Activity activity = getActivity();
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        // The purchase JSON and signature are URL-encoded as UTF-8 before going into the form map.
        map.put("original", URLEncoder.encode(original, "UTF-8"));
        map.put("sign", URLEncoder.encode(sign, "UTF-8"));

        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);

        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);

        TOGameSDKLogUtils.i("googleplayVer = " + map.toString() + "\n");
        showLoading();
        // The response is parsed as a TOGameSDKCommonBean wrapping TOGameSDKOrderBean, whose
        // status message is shown on success.
        TOGameSDKRequestData.requestPost(activity, "https://mobi-p-api.example/pay/googleplay_ver", map, header,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderBean.class)) {
                    @Override
                    public void onBody(String body) {
                        TOGameSDKLogUtils.i(body + "");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.i(e.getMessage() + "");
                        dismissLoading();
                        TOGameSDKLogUtils.i("error = " + e.getMessage() + "\n");
                        if (toGameSDKPayCallback != null) {
                            // A network failure reports onNetError and leaves the dialog open,
                            // because dismiss is only reached in onResponse.
                            toGameSDKPayCallback.onNetError(new NetworkErrorException(e.getMessage()));
                        }

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        TOGameSDKLogUtils.i("googleplayVer = " + response.toString() + "\n");
                        dismissLoading();
                        TOGameSDKCommonBean<TOGameSDKOrderBean> commonBean = (TOGameSDKCommonBean<TOGameSDKOrderBean>) response;
                        // Code 1 shows the order's status message and calls onPaySuccess with the
                        // server message; any other code calls onPayError with the server's code
                        // and message.
                        if (commonBean.getCode() == 1) {
                            showToast(commonBean.getData().getStatus_msg());
                            if (toGameSDKPayCallback != null) {
                                toGameSDKPayCallback.onPaySuccess(commonBean.getMsg() + "");
                            }
                        } else {
                            showToast(commonBean.getMsg());
                            if (toGameSDKPayCallback != null) {
                                toGameSDKPayCallback.onPayError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg() + ""));
                            }
                        }
                        // The dialog closes after either server outcome, once the callback has
                        // been told.
                        dismiss();
                    }
                });

    }


    /** ==============================google play End ========================================**/


    /**==============================google pay start===========================================*/

    private TOGameSDKOrderBean orderBean;

    /**
     * Copies eight order fields into a new request map. A missing key becomes the text "null"
     * through the string concatenation; for example, an absent sid is sent as sid=null. role_id is
     * put without concatenation, so its value goes in as it is.
     */
    private void perOrder(Map<String, String> map) {

        showLoading();

        Map<String, String> map2 = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        map2.put("amount", "" + map.get("amount"));
        map2.put("sid", "" + map.get("sid"));
        map2.put("role", "" + map.get("role"));
        map2.put("productid", "" + map.get("productid"));
        map2.put("pay_channel", "" + map.get("pay_channel"));
        map2.put("pay_type", "" + map.get("pay_type"));
        map2.put("role_id", map.get("role_id"));
        map2.put("gameextend", "" + map.get("gameextend"));

        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(getActivity(), "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);

        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);

        // Submits the order first so the server issues an order id; the purchase flow starts only
        // after this answer arrives.
        TOGameSDKRequestData.requestPost(getActivity(), "https://mobi-p-api.example/pay/submit_order", map2, header,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKOrderResponseBean.class)) {
                    @Override
                    public void onBody(String body) {
                        TOGameSDKLogUtils.i(body + "");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.e(e.getMessage() + "");
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        dismissLoading();
                        TOGameSDKCommonBean<TOGameSDKOrderResponseBean> commonBean = (TOGameSDKCommonBean<TOGameSDKOrderResponseBean>) response;
                        if (commonBean.getCode() == 1) {

                            TOGameSDKOrderResponseBean data = commonBean.getData();
                            // Kept in a field because onIabPurchaseFinished later sends its order
                            // id with the purchase for verification; it is set here before
                            // payByGoogle starts the purchase.
                            orderBean = data.getOrder();
                            // A success response without an order does nothing more; the loader is
                            // already hidden and no callback fires.
                            if (orderBean != null) {
                                payByGoogle();
                            }
                        } else {
                            showToast(commonBean.getMsg() + "");
                        }
                    }
                });
    }


    private void payByGoogle() {
        Activity pay_ctx = getActivity();
        // A finishing activity cannot host the purchase flow, so the method returns quietly and no
        // callback fires.
        if (pay_ctx.isFinishing()) {
            return;
        }
        if (iap_is_ok) {
            try {
                // Starts the purchase of product with an empty developer payload; the result
                // arrives in onIabPurchaseFinished through this listener.
                mHelper.launchPurchaseFlow(pay_ctx, product, RC_REQUEST,this, "");
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        } else {
            // Shown when billing setup has not succeeded, either because the manifest key is
            // missing or setup failed or has not finished yet.
            showToast(res.getString(R.string.t1g_google_play_init_failed));
        }
    }

    /**
     * Assigned in onCreateView from TOGameSDK; every use is null-checked, so a game without a
     * registered pay callback simply gets no notifications.
     */
    private TOGameSDKPayCallback toGameSDKPayCallback;
    /**==============================google pay end===========================================*/
}
