/*
 * Checks Google Play and web payments started through the game bridge or TOGameSDK.recharge.
 * installPlayKey generates an RSA key pair and writes its Base64 public key into the app
 * meta-data. paid signs a purchase JSON with SHA1withRSA, so a purchase verifies only when the
 * installed pair signed it. The Google Play tests follow one pattern: awaitPurchaseScreen waits
 * for the purchase intent, answerStartedForResult returns the crafted result, and the assertions
 * read native calls, server requests and the billing inventory. The web tests walk through the
 * channel grid, order and web dialogs, and drive the page's redirects straight through its
 * WebViewClient.
 */
package com.draratec.na.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.draratec.example.GameTestBase;
import com.draratec.togame.R;
import com.draratec.togame.bean.TOGameSDKOrderResponseBean;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.ui.TOGameSDKPay;
import com.draratec.togame.ui.TOGameSDKStoreValue;
import com.draratec.togame.ui.TOGameSDKWeb;
import com.draratec.togame.utils.IabHelper;
import com.draratec.togame.utils.Inventory;
import com.draratec.togame.utils.Purchase;
import com.google.gson.Gson;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;

/**
 * Google Play and web payments. The Play licence key is not shipped: a test that pays puts a key
 * of its own into the app's meta-data, and only its own code signs a purchase as paid.
 */
@SuppressWarnings("unchecked")
public class PayTest extends GameTestBase {
    /**
     * Meta-data name the public key is stored under. Without it, googlePay ends in the key-not-set
     * pay error checked in the first test.
     */
    private static final String KEY = "com.draratec.togame.TOGAMESDKGooglePlaySecret";
    /**
     * Set by installPlayKey. Its private half signs purchases that should verify; it stays null in
     * tests that never install a key.
     */
    private KeyPair keys;

    /**
     * Needs game to exist, so it must run after startGame.
     */
    private void installPlayKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // Edits the package info that Robolectric keeps, so later reads of the application
        // meta-data see the key. NO_WRAP keeps the Base64 text on one line.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString(KEY, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    /** What the store's purchase screen returns for a paid product, signed with the given keys. */
    private static Intent paid(String productId, KeyPair signer) throws Exception {
        // purchaseState 0, with the token built from the product id; for example, gem_300 gives
        // t-gem_300.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"" + productId + "\",\"purchaseState\":0,\"purchaseToken\":\"t-" + productId + "\"}";
        // The signature covers the UTF-8 bytes of exactly this string, and the same string goes
        // into the purchase-data extra. Changing either one alone makes verification fail.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(json.getBytes("UTF-8"));
        // Response code 0 goes with the signed data and the signature, the three extras the
        // purchase result carries.
        return new Intent().putExtra(IabHelper.RESPONSE_CODE, 0).putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
    }

    private void googlePay(String productId) {
        // Every call sends the same order details and varies only the product id.
        game.bridge.googlePay("300", "gems", "s1", "Hero", productId, "r1", "");
    }

    private Intent awaitPurchaseScreen() {
        idleUntil(() -> {
            // Peeks twice so nothing is dereferenced when no screen has been started yet.
            Intent next = shadowOf(game).peekNextStartedActivityForResult() == null ? null : shadowOf(game).peekNextStartedActivityForResult().intent;
            // Only the purchase action counts, so other screens started for a result don't end the
            // wait.
            return next != null && IabHelper.ACTION_PURCHASE.equals(next.getAction());
        });
        // Peeking leaves the intent queued, so answerStartedForResult can still take it.
        return shadowOf(game).peekNextStartedActivityForResult().intent;
    }

    private Inventory ownedNow() throws Exception {
        // A one-element array lets the callback lambda hand the inventory back.
        Inventory[] inventory = new Inventory[1];
        // Queries the billing helper the SDK keeps in a static field; the wait below ends when the
        // callback has fired.
        TOGameSDKConfig.mHelper.queryInventoryAsync((result, inv) -> inventory[0] = inv);
        idleUntil(() -> inventory[0] != null);
        return inventory[0];
    }

    @Test
    public void withoutTheLicenceKeyGooglePayIsRefusedAndRechargeCannotStart() {
        startGame();
        googlePay("gem_300");
        awaitReceived("nativePayError");
        // With no key installed, the error carries the key-not-set string and no order is
        // submitted.
        assertEquals("nativePayError(" + game.getString(R.string.t1g_google_play_rsa_key_not_set) + ")", receivedLine("nativePayError"));
        assertNull(server.last("/pay/submit_order"));

        // Dropping the entry at index 1 leaves the server offering one channel, so recharge goes
        // straight to it. The grid test, with both entries left, waits for two.
        server.payChannels.remove(1);
        TOGameSDK.getInstance().recharge(game, 300, "gems", "s1", "Hero", "gem_300", "r1", "");
        // The order is still submitted, but billing setup fails with a toast and no purchase
        // screen starts.
        awaitRequest("/pay/submit_order");
        awaitToast(game.getString(R.string.t1g_google_play_init_failed));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void paidGooglePurchaseIsVerifiedConsumedAndTellsTheGame() throws Exception {
        startGame();
        installPlayKey();
        // Seeds IabHelper's static owned map with a validly signed gem_300 purchase, as if an
        // earlier one was never consumed. The purchase screen must still open for the same
        // product.
        Intent leftOver = paid("gem_300", keys);
        Field owned = IabHelper.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((Map<String, Purchase>) owned.get(null)).put("gem_300", new Purchase(
                leftOver.getStringExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA), leftOver.getStringExtra(IabHelper.RESPONSE_INAPP_SIGNATURE)));

        googlePay("gem_300");
        assertEquals("gem_300", awaitPurchaseScreen().getStringExtra(IabHelper.EXTRA_SKU));
        // The order was submitted with the googleplay channel before the purchase screen opened.
        assertEquals("googleplay", server.last("/pay/submit_order").fields.get("pay_channel"));
        answerStartedForResult(Activity.RESULT_OK, paid("gem_300", keys));
        awaitReceived("nativePaySuccess");
        // The verification request carries the purchase JSON URL-encoded, so it is decoded before
        // matching the product id.
        String original = URLDecoder.decode(server.last("/pay/googleplay_ver").fields.get("original"), "UTF-8");
        assertTrue(original.contains("\"productId\":\"gem_300\""));
        // After success, gem_300 is no longer owned, which shows the purchase was consumed.
        assertFalse(ownedNow().hasPurchase("gem_300"));
    }

    @Test
    public void cancelledForgedOrWrongPurchasesArePayErrors() throws Exception {
        startGame();
        installPlayKey();
        googlePay("gem_300");
        awaitPurchaseScreen();
        // Case one: cancelled on the store screen.
        answerStartedForResult(Activity.RESULT_CANCELED, new Intent());
        awaitReceived("nativePayError");

        // Case two: a fresh pair that was never installed signs the purchase, so the signature
        // does not match the installed key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        googlePay("gem_300");
        awaitPurchaseScreen();
        answerStartedForResult(Activity.RESULT_OK, paid("gem_300", generator.generateKeyPair()));
        idle();

        googlePay("gem_300");
        awaitPurchaseScreen();
        // Case three: validly signed, but for a different product than the one requested.
        answerStartedForResult(Activity.RESULT_OK, paid("gem_other", keys));
        // Waits for exactly three pay errors, one per case.
        idleUntil(() -> game.received.stream().filter(l -> l.startsWith("nativePayError")).count() == 3);
        assertEquals("nativePayError(" + game.getString(R.string.t1g_pay_purchase_info_error) + ")", game.received.get(game.received.size() - 1));
        // No case ever reached server verification, and none reported success.
        assertNull(server.last("/pay/googleplay_ver"));
        assertFalse(game.hasReceived("nativePaySuccess"));
    }

    @Test
    public void unreachableServerAtVerificationIsANetError() throws Exception {
        startGame();
        installPlayKey();
        googlePay("gem_300");
        awaitPurchaseScreen();
        // Moves the server property to an unreachable port only after the order was submitted and
        // the purchase screen opened. Only the post-purchase verification call fails to connect.
        System.setProperty("togame.server", "http://127.0.0.1:1");
        answerStartedForResult(Activity.RESULT_OK, paid("gem_300", keys));
        awaitReceived("nativeNetError");
        assertFalse(game.hasReceived("nativePaySuccess"));
    }

    @Test
    public void rechargeWithOneGoogleChannelBuysAtOnceAndDisposeReleasesBilling() throws Exception {
        startGame();
        installPlayKey();
        server.payChannels.remove(1);
        // With an amount of 0, no /game/customer_help request is made.
        TOGameSDK.getInstance().recharge(game, 0, "gems", "s1", "Hero", "gem_300", "r1", "");
        idle();
        assertNull(server.last("/game/customer_help"));

        TOGameSDK.getInstance().recharge(game, 300, "gems", "s1", "Hero", "gem_300", "r1", "");
        awaitPurchaseScreen();
        // The amount reaches the order request as the string "300".
        assertEquals("300", server.last("/pay/submit_order").fields.get("amount"));
        answerStartedForResult(Activity.RESULT_OK, paid("gem_300", keys));
        awaitReceived("nativePaySuccess");

        googlePay("gem_300");
        awaitPurchaseScreen();
        IabHelper billing = TOGameSDKConfig.mHelper;
        // Releases the SDK while a purchase screen is still open; the captured helper must now
        // refuse work.
        TOGameSDK.getInstance().dispose();
        try {
            // Must throw IllegalStateException. If it returns, the AssertionError below is not
            // caught, because the catch takes only IllegalStateException.
            billing.queryInventoryAsync((result, inv) -> { });
            throw new AssertionError("a released billing helper still works");
        } catch (IllegalStateException released) {
            // released
        }
    }

    /**
     * Waits for both channels. The exact 900x400 measure and layout make the RecyclerView bind
     * rows, since view holders exist only after layout and nothing else lays the list out here.
     */
    private View payChannel(TOGameSDKPay grid, int position) {
        RecyclerView list = grid.getView().findViewById(R.id.t1gRvPay);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void severalChannelsOpenTheGridWhoseGoogleChannelBuys() throws Exception {
        startGame();
        installPlayKey();
        TOGameSDK.getInstance().recharge(game, 300, "gems", "s1", "Hero", "gem_300", "r1", "");
        TOGameSDKPay grid = awaitDialog(TOGameSDKPay.class);
        // Position 0 is the Google Play channel; tapping it starts the purchase screen directly.
        View google = payChannel(grid, 0);
        assertEquals("Google Play", ((android.widget.TextView) google.findViewById(R.id.t1gTvName)).getText().toString());
        google.performClick();
        awaitPurchaseScreen();
        answerStartedForResult(Activity.RESULT_OK, paid("gem_300", keys));
        awaitReceived("nativePaySuccess");
    }

    private WebView openWebPayPage() {
        TOGameSDK.getInstance().recharge(game, 300, "gems", "s1", "Hero", "gem_300", "r1", "");
        // Position 1 is the web channel; it opens an order dialog before the web page.
        payChannel(awaitDialog(TOGameSDKPay.class), 1).performClick();
        View order = awaitDialog(TOGameSDKStoreValue.class).getView();
        assertEquals("MyCard", ((android.widget.TextView) order.findViewById(R.id.t1gTvPayType)).getText().toString());
        click(order, R.id.t1gTvStoreValue);
        // Returns the WebView that loaded the payment form, with the order id in its URL.
        return awaitDialog(TOGameSDKWeb.class).getView().findViewById(R.id.t1gWv);
    }

    private static void redirect(WebView page, String url) {
        // Calls the page's client as if the page had navigated to the URL, then idles so any
        // server check can answer.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        idle();
    }

    @Test
    public void webChannelPaysOnItsPageAndTheRedirectDecides() throws Exception {
        startGame();
        WebView page = openWebPayPage();
        String orderId = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("order_id");
        assertEquals("mycard", server.last("/pay/submit_order").fields.get("pay_channel"));

        // A succeed redirect for an order the server has not marked paid still ends in "order not
        // paid". The SDK asks the server instead of trusting the redirect.
        redirect(page, "top1game://payment/succeed?order_id=" + orderId + "&amount=300");
        awaitReceived("nativePayError");
        assertEquals("nativePayError(order not paid)", receivedLine("nativePayError"));

        page = openWebPayPage();
        orderId = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("order_id");
        // After markPaid, the same kind of redirect reports success.
        server.markPaid(orderId);
        redirect(page, "top1game://payment/succeed?order_id=" + orderId);
        awaitReceived("nativePaySuccess");

        // The fail redirect's message is URL-decoded: Card%20declined reaches the game as "Card
        // declined".
        redirect(openWebPayPage(), "top1game://payment/fail?message=Card%20declined");
        awaitReceived("nativePayError");
        assertEquals("nativePayError(Card declined)", game.received.get(game.received.size() - 1));

        openWebPayPage();
        // Closing the web dialog cancels the payment instead of failing it.
        click(dialog(TOGameSDKWeb.class).getView(), R.id.t1gIvClose);
        awaitReceived("nativePayCancel");

        // Round-trips a Gson-built order response through a Parcel. setDataPosition(0) rewinds
        // before reading, and the form URL must survive.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new Gson().fromJson("{\"order\":{\"order_id\":\"7\"},\"form\":{\"url\":\"https://pay.example/form\"}}",
                TOGameSDKOrderResponseBean.class), 0);
        parcel.setDataPosition(0);
        TOGameSDKOrderResponseBean copy = parcel.readParcelable(TOGameSDKOrderResponseBean.class.getClassLoader());
        assertEquals("https://pay.example/form", copy.getForm().getUrl());
    }
}
