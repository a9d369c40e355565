/*
 * Stand-in for the Google Play billing helper (a billing service, not rebuilt). It answers unpaid:
 * setup succeeds; the inventory holds what was bought and not consumed (kept in memory for the
 * process, as the store keeps it for the account); launchPurchaseFlow starts the purchase screen
 * (action ACTION_PURCHASE) for a result, and refuses with response 7 a product that is already
 * owned; handleActivityResult takes that result. A cancelled result or one with no data is a
 * failed purchase. A paid result carries the extras RESPONSE_CODE (0), INAPP_PURCHASE_DATA (the
 * purchase JSON, with productId) and INAPP_DATA_SIGNATURE (SHA1withRSA over that JSON, base64),
 * and counts only when the signature verifies against the public key the helper was given.
 * Nothing here ever produces a paid result. Consuming removes a purchase from the inventory.
 * Listeners are called on the main thread.
 */
package com.draratec.togame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves billing calls from an in-memory map with no billing service behind it. Unlike the Google
 * Play sample helper, setup never checks the store, the context is ignored, and
 * IabAsyncInProgressException is never thrown, since overlapping operations are not tracked.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ACTION_PURCHASE = "com.android.vending.billing.stub.PURCHASE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String EXTRA_SKU = "sku";

    /**
     * What the store holds as bought and not consumed, by product.
     */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private final String mSignatureBase64;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed = false;
    private boolean mDebugLog = false;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        final Inventory inventory;
        synchronized (owned) {
            inventory = new Inventory(owned);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, requestCode, listener, "");
    }

    /**
     * The owned check uses the local map, and the screen started is a plain intent with
     * ACTION_PURCHASE. The Google Play helper instead starts the pending intent that the billing
     * service returns.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkNotDisposed();
        synchronized (owned) {
            if (owned.containsKey(sku)) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned"), null);
                return;
            }
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (mDebugLog) {
            Log.d("IabHelper", "purchase result " + resultCode + ": " + data);
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Here every result code other than RESULT_OK counts as cancelled. The Google Play helper
        // treats only RESULT_CANCELED that way and reports other codes as an unknown purchase
        // response.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        Purchase purchase = null;
        try {
            if (purchaseData != null && signature != null && verify(purchaseData, signature)) {
                purchase = new Purchase(purchaseData, signature);
            }
        } catch (Exception e) {
            purchase = null;
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku"), null);
            return true;
        }
        synchronized (owned) {
            owned.put(purchase.getSku(), purchase);
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        // The consume runs at once on the calling thread, and only the callback is posted. The
        // Google Play helper consumes on a background thread.
        final IabResult result = consume(purchase);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        final List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    public void dispose() throws IabAsyncInProgressException {
        mDisposed = true;
        mPurchaseListener = null;
    }

    /**
     * This marks the helper disposed at once, whereas the Google Play helper waits for a running
     * async operation to end.
     */
    public void disposeWhenFinished() {
        mDisposed = true;
        mPurchaseListener = null;
    }

    private IabResult consume(Purchase purchase) {
        synchronized (owned) {
            if (purchase == null || owned.remove(purchase.getSku()) == null) {
                return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku");
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    private boolean verify(String signedData, String signature) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(key);
        sig.update(signedData.getBytes("UTF-8"));
        return sig.verify(Base64.decode(signature, Base64.DEFAULT));
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
