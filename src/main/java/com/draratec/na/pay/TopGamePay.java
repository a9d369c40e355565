/*
 * Public entry point for a store purchase. It checks the amount and activity, builds the order
 * parameter map with a fixed store channel, name and type, and hands it to TopGPay, whose return
 * value says whether the purchase chain was queued. It also forwards activity results and disposal
 * to TopGPay.
 */
package com.draratec.na.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.draratec.togame.utils.TOGameSDKLogUtils;

import java.util.HashMap;
import java.util.Map;

public class TopGamePay {
    private static TopGamePay sInstance = null;

    private TopGamePay() {
    }

    public static TopGamePay getInstance() {
        if (sInstance == null) {
            synchronized (TopGamePay.class) {
                if (sInstance == null) {
                    sInstance = new TopGamePay();
                }
            }
        }
        return sInstance;
    }

    /**
     * 拉取google商店支付
     * @param activity 上个界面
     * @param amount 支付金额
     * @param gameCurrency 当前货币
     * @param sid 用户id
     * @param role 角色名称
     * @param productid 商品id
     * @param roleId 角色id
     * @param gameextend 额外参数
     */
    public boolean startGPay(@NonNull Activity activity,
                             @NonNull String amount,
                             @NonNull String gameCurrency,
                             @NonNull String sid,
                             @NonNull String role,
                             @NonNull String productid,
                             @NonNull String roleId,
                             String gameextend) {
        // Only amount and activity are checked, despite the NonNull annotations on the other
        // parameters. The log text mentions amounts at or below zero, but only emptiness is
        // tested, so an amount of "0" passes.
        boolean ok = false;
        if (TextUtils.isEmpty(amount)
                || activity == null
        ) {
            TOGameSDKLogUtils.e("amount can not less than or equal to 0");
        } else {
            if (TextUtils.isEmpty(gameextend)) {
                gameextend = "";
            }
            Map<String, String> map = new HashMap<>();
            map.put("amount", "" + amount);
            map.put("gameCurrency", gameCurrency);
            map.put("sid", sid);
            map.put("role", role);
            // An empty product id is stored as "", which TopGPay.startGPay rejects, so a null
            // productid makes this method return false.
            if (TextUtils.isEmpty(productid)) {
                productid = "";
            }
            map.put("productid", productid);
            map.put("role_id", roleId);
            map.put("gameextend", gameextend);

            // 支付渠道、支付名、支付类型 在代码中写死
            map.put("pay_channel", "googleplay");
            map.put("pay_name", "Google");
            map.put("pay_type", "1");

            // The map becomes TopGPay's nextMap and is read when the order is submitted.
            ok = TopGPay.getInstance()
                    .startGPay(activity, productid, map);
        }
        return ok;
    }

    /**
     * 处理支付结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult so the purchase flow completes;
        // whether billing handled the result is not returned.
        TopGPay.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 释放支付相关资源
     */
    public void dispose() {
        // After this, the next startGPay builds a new TopGPay and runs billing setup again.
        TopGPay.getInstance();
        TopGPay.dispose();
    }

}
