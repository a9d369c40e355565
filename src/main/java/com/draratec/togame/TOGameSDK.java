/*
 * Acts as a process-wide singleton facade that game code calls for login, role reporting, payment,
 * feedback and a floating in-game menu. init stores the game id, channel id, sign and game
 * version, and the listener setters store callbacks. Network methods post form maps, most with
 * sign and secret-id headers, and pass each result to the matching stored listener. The floating
 * menu is built lazily by initFloatView, which also caches the activity's FragmentManager that
 * later dialogs (login, binding, validation, banners) are shown on. Login, binding, Google pay and
 * event reporting are forwarded to TopGameLoginManager, TopGamePay, TopGameReport and TopGameNA,
 * so init should run before requests and the menu should be built before the dialog-showing
 * methods.
 */
package com.draratec.togame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.draratec.na.TopGameNA;
import com.draratec.na.callback.TopGameChooseZoneCallback;
import com.draratec.na.callback.TopGameGameOpenCallback;
import com.draratec.na.config.TopGameExceptionCode;
import com.draratec.na.login.TopGameLoginManager;
import com.draratec.na.login.TopGameLoginPanel;
import com.draratec.na.pay.TopGamePay;
import com.draratec.na.report.TopGameReport;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.base.TOGameSDKCommonListBean;
import com.draratec.togame.bean.TOGameSDKBannerBean;
import com.draratec.togame.bean.TOGameSDKBigAmountBean;
import com.draratec.togame.bean.TOGameSDKMsgBean;
import com.draratec.togame.bean.TOGameSDKRoleBean;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.callback.TOGameSDKBigAmountCallback;
import com.draratec.togame.callback.TOGameSDKBindCallback;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.callback.TOGameSDKCreateRoleCallback;
import com.draratec.togame.callback.TOGameSDKEnterGameCallback;
import com.draratec.togame.callback.TOGameSDKLoginCallback;
import com.draratec.togame.callback.TOGameSDKLogoutCallback;
import com.draratec.togame.callback.TOGameSDKOutGameCallback;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.callback.TOGameSDKReLoginCallback;
import com.draratec.togame.callback.TOGameSDKRegisterCallback;
import com.draratec.togame.callback.TOGameSDKVEmailCallback;
import com.draratec.togame.callback.TOGameSDKVPhoneCallback;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.helper.GPay;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.ui.TOGameSDKActive;
import com.draratec.togame.ui.TOGameSDKBindingAccount;
import com.draratec.togame.ui.TOGameSDKCustomerService;
import com.draratec.togame.ui.TOGameSDKLoginAll;
import com.draratec.togame.ui.TOGameSDKValidateAccount;
import com.draratec.togame.ui.TOGameSDKWeb;
import com.draratec.togame.ui.TOGameSDKWebSmallSize;
import com.draratec.togame.ui.view.floatmenu.TOGameSDKFloatViewMenu;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKPackageUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class TOGameSDK {

    /**
     * The one shared instance, created on the first getInstance call; every field below belongs to
     * it and lasts for the life of the process.
     */
    private static TOGameSDK toGameSDK;
    /**
     * Sent as the "sign" request header; set by init or setSign, and replaced by an empty string
     * in the headers when null or empty.
     */
    private String sign;
    /**
     * Set and read only through setSecret_id and getSecret_id; the requests in this class read
     * their secret-id header from manifest meta-data instead of this field.
     */
    private String secret_id;
    private String gameid;
    private String channelid;
    private GPay gPay;
    /**
     * Sent as game_version by bigAmount and the banner request; the three-argument init sets it to
     * "1.0", and it stays null until init or setGameVersion runs.
     */
    private String gameVersion;
    /**
     * Listener fields are plain references that their setters overwrite; each network reply here
     * checks for null before calling one, so a result with no listener set is only logged or
     * dropped.
     */
    private TOGameSDKCreateRoleCallback toGameSDKCreateRoleCallback;
    private TOGameSDKOutGameCallback toGameSDKOutGameCallback;
    private TOGameSDKEnterGameCallback toGameSDKEnterGameCallback;
    private TOGameSDKBigAmountCallback toGameSDKBigAmountCallback;
    private TOGameSDKPayCallback toGameSDKPayCallback;
    private TOGameSDKBindCallback toGameSDKBindCallback;
    private TOGameSDKLoginCallback loginCallback;
    private TOGameSDKReLoginCallback reLoginCallback;
    /**
     * Null means the menu has not been built. closeMenu resets it to null so the next showMenu or
     * openMenu rebuilds it, while hideMenu keeps the instance.
     */
    private TOGameSDKFloatViewMenu toGameSDKFloatViewMenu;
    /**
     * Captured from the activity that first builds the menu and reused by showLoginView,
     * showBindView, showAccount and the banner dialog; it stays null until initFloatView runs.
     */
    private FragmentManager fragmentManager;
    private TOGameSDKLogoutCallback logoutCallback;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog alertDialog;
    private TOGameSDKRegisterCallback registerCallback;
    private TOGameSDKVPhoneCallback toGameSDKVPhoneCallback;
    private TOGameSDKVEmailCallback toGameSDKVEmailCallback;
    /**
     * The login panel currently shown, if any; showLoginPanel replaces it and hideLoginPanel
     * clears it.
     */
    private TopGameLoginPanel topGameLoginPanel;

    public static final String TAG = TOGameSDK.class.getSimpleName();

    /**
     * Stays true until the first showLoginPanel call on this instance, which resets the stored
     * protocol flag to false once.
     */
    private boolean isFirstShowProtocol = true;

    /**
     * Synchronized so two threads cannot both see null and each create an instance.
     */
    public static synchronized TOGameSDK getInstance() {
        if (toGameSDK == null) {
            toGameSDK = new TOGameSDK();
        }
        return toGameSDK;
    }

    /**
     * 初始化TOGameSDK
     *
     * @param gameid    游戏id
     * @param channelid 渠道id
     * @param sign      sign
     */
    public void init(String gameid, String channelid, String sign) {
        // Delegates with "1.0" as the game version.
        init(gameid, channelid, sign, "1.0");
    }

    /**
     * 初始化TOGameSDK
     *
     * @param gameid      游戏id
     * @param channelid   渠道id
     * @param sign        sign
     * @param gameVersion version
     */
    public void init(String gameid, String channelid, String sign, String gameVersion) {
        // Only stores the values; no validation or network call happens here.
        this.gameid = gameid;
        this.channelid = channelid;
        this.sign = sign;
        this.gameVersion = gameVersion;
    }

    /**
     * 显示悬浮菜单
     *
     * @param activity Activity
     */
    public void showMenu(Activity activity) {
        // initFloatView builds the menu but does not show it, so the show() call below is needed
        // on both the first and later calls.
        if (toGameSDKFloatViewMenu == null) {
            initFloatView(activity);
        }
        toGameSDKFloatViewMenu.show();
    }

    /**
     * 隐藏菜单
     */
    public void hideMenu() {
        if (toGameSDKFloatViewMenu != null) {
            toGameSDKFloatViewMenu.dismiss();
        }
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        if (toGameSDKFloatViewMenu != null) {
            toGameSDKFloatViewMenu.dismiss();
        }
        // Dropping the reference forces a full rebuild next time, which fetches messages again and
        // captures the new activity's FragmentManager.
        toGameSDKFloatViewMenu = null;
    }

    /**
     * 启动菜单
     *
     * @param activty Activity
     */
    public void openMenu(Activity activty) {
        // A first call builds the menu through initFloatView; every call shows it.
        if (toGameSDKFloatViewMenu == null) {
            initFloatView(activty);
        }
        toGameSDKFloatViewMenu.show();
    }

    /**
     * 设置sdk调试模式
     *
     * @param isLog true:开启sdk日志   false：关闭sdk日志
     */
    public void logOpenOrClose(boolean isLog) {
        // Switches SDK log output on or off through TOGameSDKLogUtils.
        TOGameSDKLogUtils.logMode(isLog);
    }

    /**
     * 角色数据接口
     *
     * @param context Context
     * @param sid     游戏服务器id
     * @param roleID  roleID 创建游戏角色后的角色id
     * @param role    role 角色名称
     * @param remarks remarks 游戏角色备注
     */
    public void setRole(@NonNull Context context, @NonNull String sid, @NonNull String roleID, @NonNull String role, @NonNull String remarks) {
        // Form fields for the role-creation request; the reply arrives asynchronously and only
        // reaches toGameSDKCreateRoleCallback.
        Map<String, String> map = new HashMap<>();
        map.put("sid", sid);
        map.put("role_id", roleID);
        map.put("role_name", role);
        map.put("remarks", remarks);

        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        // The secret id comes from the manifest meta-data key each time, not from the secret_id
        // field.
        String secret_id = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        // Null or empty values become "" so both header entries are always present.
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);

        TOGameSDKRequestData.requestPost(context, "https://mobi-api.gamenova.example/game/create_role",
                map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKRoleBean.class)) {
                    @Override
                    public void onBody(String str) {
                        TOGameSDKLogUtils.d(str);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Appending "" turns a null exception message into the text "null" before
                        // logging.
                        TOGameSDKLogUtils.e(e.getMessage() + "");
                        if (toGameSDKCreateRoleCallback != null) {
                            toGameSDKCreateRoleCallback.onTOGameSDKCreateError(e);
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Unchecked cast that relies on the response type built from
                        // TOGameSDKCommonBean and TOGameSDKRoleBean in the callback constructor.
                        TOGameSDKCommonBean<TOGameSDKRoleBean> bean = (TOGameSDKCommonBean<TOGameSDKRoleBean>) response;
                        // Code 1 means success. Any other code is reported as a TOGameSDKException
                        // with the fixed code 44 and the server message, whereas bigAmount passes
                        // the server's own code on.
                        if (bean.getCode() == 1) {
                            if (toGameSDKCreateRoleCallback != null) {
                                toGameSDKCreateRoleCallback.onTOGameSDKCreate(bean.getData());
                            }
                        } else {
                            if (toGameSDKCreateRoleCallback != null) {
                                toGameSDKCreateRoleCallback.onTOGameSDKCreateError(new TOGameSDKException(TopGameExceptionCode.DATA_ERROR, bean.getMsg()));
                            }
                        }
                    }
                });
    }

    public void logout(Activity context) {
        // After the delegated logout, the stored protocol flag is set to false, so the next
        // showLoginPanel creates its panel with isShowProtocol false.
        TopGameNA.getInstance().logout(context);
        TOGameSDKSharedPreferences.saveIsShowProtocol(context, false);
    }

    /**
     * 大额反馈接口
     *
     * @param context Context
     * @param sid     游戏服务器id只能是字符
     * @param roleID  roleID 创建游戏角色后的角色id
     */
    public void bigAmount(@NonNull Context context, @NonNull String sid, @NonNull String roleID) {
        // Delegates with an empty pass-through field.
        bigAmount(context, sid, roleID, "");
    }

    /**
     * 大额反馈接口
     *
     * @param context   Context
     * @param sid       游戏服务器id只能是字符
     * @param roleID    roleID 创建游戏角色后的角色id
     * @param gameextend cp透传字段
     */
    public void bigAmount(@NonNull Context context, @NonNull String sid, @NonNull String roleID, String gameextend) {
        Map<String, String> map = new HashMap<>();
        map.put("sid", sid);
        map.put("role_id", roleID);
        map.put("package_name", TOGameSDKPackageUtils.getPackageName(context));
        map.put("game_version", gameVersion);
        // Concatenation turns a null gameextend into the text "null", while the three-argument
        // overload passes "".
        map.put("gameextend", "" + gameextend);

        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);
        TOGameSDKRequestData.requestPost(context, "https://mobi-api.gamenova.example/game/customer_feedback",
                map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKBigAmountBean.class)) {
                    @Override
                    public void onBody(String str) {
                        TOGameSDKLogUtils.d(str);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.e(e.getMessage() + "");
                        if (toGameSDKBigAmountCallback != null) {
                            toGameSDKBigAmountCallback.onTOGameSDKBigAmountError(e);
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        TOGameSDKCommonBean<TOGameSDKBigAmountBean> bean = (TOGameSDKCommonBean<TOGameSDKBigAmountBean>) response;
                        if (bean.getCode() == 1) {
                            if (toGameSDKBigAmountCallback != null) {
                                toGameSDKBigAmountCallback.onTOGameSDKBigAmount(bean.getData());
                            }
                        } else {
                            if (toGameSDKBigAmountCallback != null) {
                                // Failure carries the server's own code and message, unlike
                                // setRole's fixed code.
                                toGameSDKBigAmountCallback.onTOGameSDKBigAmountError(new TOGameSDKException(bean.getCode(), bean.getMsg()));
                            }
                        }
                    }
                });
    }

    /**
     * @param activity     activity
     * @param amount       充值金额
     * @param gameCurrency 游戏币单位
     * @param sid          游戏服务器id只能是字符
     * @param role         role_name 角色名称
     * @param productid    productid 商品id
     * @param roleId       role_id 角色id
     * @param gameextend   cp透传字段
     */
    public void recharge(@NonNull Activity activity, @NonNull int amount, @NonNull String gameCurrency, @NonNull String sid, @NonNull String role, @NonNull String productid, @NonNull String roleId, String gameextend) {
        // Rejects non-positive amounts: 0 or -5 is only logged, and no GPay is created.
        if (amount <= 0) {
            TOGameSDKLogUtils.e("amount can not less than or equal to 0");
            return;
        }
        // Null or empty pass-through becomes "" here, so it is never sent as "null" as it can be
        // in bigAmount.
        if (TextUtils.isEmpty(gameextend)) gameextend = "";
        Map<String, String> map = new HashMap<>();
        // The amount goes as a decimal string, for example 300 becomes "300".
        map.put("amount", "" + amount);
        map.put("gameCurrency", gameCurrency);
        map.put("sid", sid);
        map.put("role", role);//角色名称
        // The product id is normalized before it is used both in the map and as the GPay product
        // argument.
        if (TextUtils.isEmpty(productid)) {
            productid = "";
        }
        map.put("productid", productid);
        map.put("role_id", roleId);//角色id
        map.put("gameextend", gameextend);//cp透传字段
        // Each call replaces the previous GPay reference; this method returns right after starting
        // pay, and the outcome is handled by GPay.
        gPay = new GPay(activity, productid, map);
        gPay.pay();
    }

    public TOGameSDKRegisterCallback getRegisterCallback() {
        return registerCallback;
    }

    public void setRegisterCallback(TOGameSDKRegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    public TOGameSDKLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(TOGameSDKLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public TOGameSDKReLoginCallback getReLoginCallback() {
        return reLoginCallback;
    }

    public void setReLoginCallback(TOGameSDKReLoginCallback reLoginCallback) {
        this.reLoginCallback = reLoginCallback;
    }

    public TOGameSDKLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public void setLogoutCallback(TOGameSDKLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public TOGameSDKPayCallback getToGameSDKPayCallback() {
        return toGameSDKPayCallback;
    }

    public void setToGameSDKPayCallback(TOGameSDKPayCallback toGameSDKPayCallback) {
        this.toGameSDKPayCallback = toGameSDKPayCallback;
    }

    public TOGameSDKCreateRoleCallback getToGameSDKCreateRoleCallback() {
        return toGameSDKCreateRoleCallback;
    }

    public void setToGameSDKCreateRoleCallback(TOGameSDKCreateRoleCallback toGameSDKCreateRoleCallback) {
        this.toGameSDKCreateRoleCallback = toGameSDKCreateRoleCallback;
    }

    public TOGameSDKEnterGameCallback getToGameSDKEnterGameCallback() {
        return toGameSDKEnterGameCallback;
    }

    public void setToGameSDKEnterGameCallback(TOGameSDKEnterGameCallback toGameSDKEnterGameCallback) {
        this.toGameSDKEnterGameCallback = toGameSDKEnterGameCallback;
    }

    public TOGameSDKOutGameCallback getToGameSDKOutGameCallback() {
        return toGameSDKOutGameCallback;
    }

    public void setToGameSDKOutGameCallback(TOGameSDKOutGameCallback toGameSDKOutGameCallback) {
        this.toGameSDKOutGameCallback = toGameSDKOutGameCallback;
    }

    public TOGameSDKBigAmountCallback getToGameSDKBigAmountCallback() {
        return toGameSDKBigAmountCallback;
    }

    public void setToGameSDKBigAmountCallback(TOGameSDKBigAmountCallback toGameSDKBigAmountCallback) {
        this.toGameSDKBigAmountCallback = toGameSDKBigAmountCallback;
    }

    public TOGameSDKBindCallback getToGameSDKBindCallback() {
        return toGameSDKBindCallback;
    }

    public void setToGameSDKBindCallback(TOGameSDKBindCallback toGameSDKBindCallback) {
        this.toGameSDKBindCallback = toGameSDKBindCallback;
    }

    public TOGameSDKVPhoneCallback getToGameSDKVPhoneCallback() {
        return toGameSDKVPhoneCallback;
    }

    public void setToGameSDKVPhoneCallback(TOGameSDKVPhoneCallback toGameSDKVPhoneCallback) {
        this.toGameSDKVPhoneCallback = toGameSDKVPhoneCallback;
    }

    public TOGameSDKVEmailCallback getToGameSDKVEmailCallback() {
        return toGameSDKVEmailCallback;
    }

    public void setToGameSDKVEmailCallback(TOGameSDKVEmailCallback toGameSDKVEmailCallback) {
        this.toGameSDKVEmailCallback = toGameSDKVEmailCallback;
    }

    /**
     * 控制悬浮菜单
     * TOGAME
     *
     * @param activity Activity
     */
    public void onResume(Activity activity) {
        // Builds the menu on first use, then shows it.
        showMenu(activity);
    }

    /**
     * 控制悬浮菜单
     * TOGAME
     */
    public void onPause() {
        // Hides the menu and keeps it, so onResume can show the same instance again.
        hideMenu();
    }

    /**
     * 控制悬浮菜单
     * TOGAME
     */
    public void onStop() {
        // Same as onPause: hide without destroying.
        hideMenu();
    }

    /**
     * 控制悬浮菜单
     * TOGAME
     */
    public void onDestory() {
        // Both steps are null-safe, so calling this twice or before anything was shown does
        // nothing harmful.
        closeMenu();
        hideLoginPanel();
    }

    /**
     * Builds the menu once, wires its click and long-press actions, restores the message dots from
     * saved state, then asks the server for fresh message status.
     */
    private void initFloatView(final Activity activity) {
        if (toGameSDKFloatViewMenu == null) {
            fragmentManager = activity.getFragmentManager();
            toGameSDKFloatViewMenu = new TOGameSDKFloatViewMenu(activity);
            toGameSDKFloatViewMenu.setOnClickListener(new TOGameSDKFloatViewMenu.OnClickListener() {
                @Override
                public void onAccountClick() {
                    // With no saved user or an empty uid, the login dialog is shown; otherwise the
                    // account validation dialog.
                    TOGameUserBean userBean = TOGameSDKSharedPreferences.getUserInfo(activity);
                    if (userBean == null || TextUtils.isEmpty(userBean.getUid())) {
                        TOGameSDKLoginAll toGameSDKLogin = new TOGameSDKLoginAll();
                        toGameSDKLogin.show(fragmentManager, "togamesdk_dialog_tag");
                    } else {
                        TOGameSDKValidateAccount toGameSDKValidateAccount = new TOGameSDKValidateAccount();
                        toGameSDKValidateAccount.show(fragmentManager, "togamesdk_dialog_tag");
                    }
                }

                @Override
                public void onCustomerClick() {
                    TOGameSDKCustomerService toGameSDKCustomerService = new TOGameSDKCustomerService();
                    toGameSDKCustomerService.show(fragmentManager, "togamesdk_dialog_tag");
                }

                @Override
                public void onMsgClick() {
                    // Stores the current time in seconds as the last-read mark, for example
                    // 12345678 ms becomes 12345; getMsgs sends it as timestr.
                    TOGameSDKSharedPreferences.saveMsgStatusTs(activity, System.currentTimeMillis() / 1000);
                    // Resetting the saved status to 0 stops the dots from reappearing on the next
                    // build and makes getMsgs's local status 0.
                    TOGameSDKSharedPreferences.saveMsgStatus(activity, 0);
                    toGameSDKFloatViewMenu.hideDot();
                    toGameSDKFloatViewMenu.hideMsgDot();
                    TOGameSDKWebSmallSize toGameSDKWebSmallSize = new TOGameSDKWebSmallSize();
                    String url = "https://mobi.gamenova.example/cms/news";
                    // The game id from manifest meta-data is appended as the gid query parameter.
                    toGameSDKWebSmallSize.setmUrl(url + "?gid=" + TOGameSDKUtils.getMetaValue(activity, "com.draratec.togame.TOGameSDKGameID"));
                    toGameSDKWebSmallSize.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
                }

                @Override
                public void onActiveClick() {
                    // Always requests banners, unlike showActive, which checks showToday first.
                    requestBannerData(activity);
                }
            });

            toGameSDKFloatViewMenu.setOnLongClickListener(new TOGameSDKFloatViewMenu.OnLongClickListener() {
                @Override
                public void onCustomerLongClick() {
                    // The dialog cannot be cancelled, so only a button closes it. Confirming only
                    // hides the menu, so the next onResume shows it again.
                    alertDialog = new AlertDialog.Builder(activity).setTitle("溫馨提示").setMessage("您確定要隱藏Gamenova懸浮按鈕嗎？").setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideMenu();
                            alertDialog.dismiss();
                        }
                    }).create();
                    alertDialog.show();
                }
            });
            // Shows both dots from the saved status before the server replies, so an unread state
            // survives restarts.
            if (TOGameSDKSharedPreferences.getMsgStatus(activity) > 0) {
                toGameSDKFloatViewMenu.showDot();
                toGameSDKFloatViewMenu.showMsgDot();
            }
            // Refreshes message status from the server; the reply only updates the main dot.
            getMsgs(activity);
        }
    }

    /**
     * TOGAME
     *
     * @param activty Activity
     * @return 是否已登录
     */
    public boolean showLoginView(Activity activty) {
        // Returns true when a saved user with a uid exists. Otherwise it shows the login dialog on
        // the FragmentManager cached by initFloatView and returns false.
        TOGameUserBean userBean = TOGameSDKSharedPreferences.getUserInfo(activty);
        if (userBean == null || TextUtils.isEmpty(userBean.getUid())) {
            TOGameSDKLoginAll toGameSDKLogin = new TOGameSDKLoginAll();
            toGameSDKLogin.show(fragmentManager, "togamesdk_dialog_tag");
            return false;
        }
        return true;
    }

    public void showWebView(Activity activity, String url) {
        // Returns silently for an empty URL or one that neither Patterns.WEB_URL nor
        // URLUtil.isValidUrl accepts; either check passing is enough.
        if (TextUtils.isEmpty(url) || (!Patterns.WEB_URL.matcher(url).matches() && !URLUtil.isValidUrl(url))) {
            return;
        }
        TOGameSDKWeb toGameSDKWeb = new TOGameSDKWeb();
        toGameSDKWeb.setmUrl(url);
        // Uses the given activity's FragmentManager rather than the cached field.
        toGameSDKWeb.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSecret_id() {
        return secret_id;
    }

    public void setSecret_id(String secret_id) {
        this.secret_id = secret_id;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    /**
     * 获取用户id
     *
     * @param context Context
     * @return userId
     */
    public String getUserId(Context context) {
        // Reads the uid straight from shared preferences.
        return TOGameSDKSharedPreferences.getUid(context);
    }

    /**
     * 获取用户状态
     *
     * @param context Context
     * @return 用户状态
     */
    public int getUserState(Context context) {
        // Reads the stored user state from shared preferences.
        return TOGameSDKSharedPreferences.getUserState(context);
    }

    /**
     * Forwards every result to the login manager, the pay helper and the billing helper of the
     * purchase in progress so whichever flow started the request can take it; always returns
     * true, whether or not any handled it.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i("togame", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        TopGameLoginManager.getInstance(activity).onActivityResult(requestCode, resultCode, data);
        TopGamePay.getInstance().onActivityResult(requestCode, resultCode, data);
        if (TOGameSDKConfig.mHelper != null) {
            TOGameSDKConfig.mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    /**
     * 控制悬浮菜单是否显示消息
     * TOGAME
     *
     * @param context Activity
     */
    public void getMsgs(Context context) {
        // Sends the game id and the last-read timestamp; this request uses the overload without a
        // header map, so no sign or secret-id headers are sent.
        Map<String, String> map = new HashMap<>();
        map.put("gid", TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGameSDKGameID"));
        map.put("timestr", "" + TOGameSDKSharedPreferences.getMsgStatusTs(context));

        TOGameSDKRequestData.requestPost(context, "https://mobi.gamenova.example/cms/msgs", map,
                new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, TOGameSDKMsgBean.class)) {
                    @Override
                    public void onBody(String str) {
                        TOGameSDKLogUtils.d(str);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.e(e.getMessage() + "");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        TOGameSDKCommonBean<TOGameSDKMsgBean> bean = (TOGameSDKCommonBean<TOGameSDKMsgBean>) response;
                        if (bean.getCode() == 1) {
                            // A positive server status is saved so the dot persists until
                            // onMsgClick resets it; a zero status never overwrites the local
                            // value. For example, server 0 and local 2 still shows the dot.
                            int msgStatus = bean.getData().getStatus();
                            int localStatus = TOGameSDKSharedPreferences.getMsgStatus(context);
                            // If the menu was closed before the reply arrives, neither the status
                            // is saved nor the dot changed.
                            if (toGameSDKFloatViewMenu != null) {
                                if (msgStatus > 0) {
                                    TOGameSDKSharedPreferences.saveMsgStatus(context, msgStatus);
                                }

                                if (msgStatus > 0 || localStatus > 0) {
                                    toGameSDKFloatViewMenu.showDot();
                                } else {
                                    toGameSDKFloatViewMenu.hideDot();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 显示游戏内福利活动页面
     *
     * @param activity Activity
     * @param sid      游戏服务器id只能是字符
     * @param roleID   roleID 角色id
     */
    public void fbFuns(Activity activity, @NonNull String sid, @NonNull String roleID) {
        // Builds the query by plain concatenation with sdkVersion; if the result fails
        // showWebView's URL check, nothing is shown.
        String url = "https://mobi.gamenova.example/active/lists?sid=" + sid + "&rid=" + roleID + "&sdk-version=" + sdkVersion();
        showWebView(activity, url);
    }

    /**
     * 显示绑定账号界面
     */
    public void showBindView() {
        // Shown on the FragmentManager cached by initFloatView.
        TOGameSDKBindingAccount toGameSDKBindingAccount = new TOGameSDKBindingAccount();
        toGameSDKBindingAccount.show(fragmentManager, "togamesdk_dialog_tag");
    }

    public String sdkVersion() {
        // Fixed version string appended as sdk-version in fbFuns.
        return "1.8.1";
    }

    /**
     * 显示验证界面
     */
    public void showAccount() {
        // Shown on the FragmentManager cached by initFloatView.
        TOGameSDKValidateAccount toGameSDKValidateAccount = new TOGameSDKValidateAccount();
        toGameSDKValidateAccount.show(fragmentManager, "togamesdk_dialog_tag");
    }

    public void showActive(Activity activity) {
        // Requests banners only when TOGameSDKSharedPreferences.showToday returns true.
        if (TOGameSDKSharedPreferences.showToday(activity)) {
            requestBannerData(activity);
        }
    }

    /**
     * Fetches notice banners for this package and game version and shows them as a dialog when any
     * come back.
     */
    private void requestBannerData(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "android");
        map.put("package_name", TOGameSDKPackageUtils.getPackageName(context));
        map.put("game_version", gameVersion);

        Map<String, String> header = new HashMap<>();
        String signStr = TOGameSDK.getInstance().getSign();
        String secret_id = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        if (TextUtils.isEmpty(signStr)) {
            signStr = "";
        }
        header.put("sign", signStr);
        if (TextUtils.isEmpty(secret_id)) {
            secret_id = "";
        }
        header.put("secret-id", secret_id);
        TOGameSDKRequestData.requestPost(context, "https://mobi-api.gamenova.example/game/game_notice",
                map, header, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonListBean.class, TOGameSDKBannerBean.class)) {
                    @Override
                    public void onBody(String str) {
                        TOGameSDKLogUtils.d(str);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TOGameSDKLogUtils.e(e.getMessage() + "");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Null replies, non-1 codes, empty lists and a missing FragmentManager all
                        // end silently; only a successful non-empty list opens the dialog.
                        TOGameSDKCommonListBean<TOGameSDKBannerBean> statusBean = (TOGameSDKCommonListBean<TOGameSDKBannerBean>) response;
                        if (statusBean == null) {
                            return;
                        }
                        if (statusBean.getCode() == 1) {
                            ArrayList<TOGameSDKBannerBean> data = statusBean.getData();
                            if (data != null && data.size() > 0) {
                                TOGameSDKActive toGameSDKActive = new TOGameSDKActive();
                                toGameSDKActive.setData(data);
                                if (fragmentManager != null) {
                                    toGameSDKActive.show(fragmentManager, "togamesdk_dialog_tag");
                                }
                            }
                        }
                    }
                });
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void showLoginPanel(Activity activity) {
        // Dismisses any existing panel first so only one panel is referenced at a time.
        if (topGameLoginPanel != null) {
            hideLoginPanel();
        }
        // On the first call per instance the stored flag is forced to false before it is read, so
        // the first panel always gets false; later calls use whatever was stored since.
        if (isFirstShowProtocol) {
            isFirstShowProtocol = false;
            TOGameSDKSharedPreferences.saveIsShowProtocol(activity, false);
        }
        boolean isShowProtocol = TOGameSDKSharedPreferences.getIsShowProtocol(activity);
        // The panel is created with the stored protocol flag and kept so hideLoginPanel can
        // dismiss it.
        topGameLoginPanel = TopGameLoginPanel.newInstance(activity, isShowProtocol);
        topGameLoginPanel.show();
        // Reads the stored flag again only to log it.
        Log.d(TAG, "showLoginPanel isShowProtocol: " + TOGameSDKSharedPreferences.getIsShowProtocol(activity));
    }

    public void hideLoginPanel() {
        Log.d(TAG, "hideLoginPanel");
        if (topGameLoginPanel != null) {
            // The reference is cleared only after dismiss succeeds; if dismiss throws, the panel
            // stays referenced and the next hide call tries again.
            try {
                topGameLoginPanel.dismiss();
                topGameLoginPanel = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始绑定GOOGLE
     *
     * @param context Activity
     */
    public void startBindGoogle(Activity context) {
        // Delegates Google binding to TopGameLoginManager for this activity.
        TopGameLoginManager.getInstance(context).startGoogleBind();
    }

    /**
     * 开始绑定faceBook
     *
     * @param context Activity
     */
    public void startBindFaceBook(Activity context) {
        // Delegates Facebook binding to TopGameLoginManager for this activity.
        TopGameLoginManager.getInstance(context).startFaceBookBind();
    }

    /**
     * 开始重新登录
     *
     * @param context Activity
     */
    public void startReLogin(Activity context) {
        // Delegates re-login to TopGameLoginManager for this activity.
        TopGameLoginManager.getInstance(context).startRelogin();
    }

    /**
     * google 支付接口
     *
     * @param activity     activity
     * @param amount       amount
     * @param gameCurrency gameCurrency
     * @param sid          sid
     * @param role         role
     * @param productid    cp 商品id
     * @param roleId       role_id
     * @param gameextend   custom
     * @return TopGamePay 的调用结果
     */
    public boolean startGPay(@NonNull Activity activity, @NonNull String amount, @NonNull String gameCurrency, @NonNull String sid, @NonNull String role, @NonNull String productid, @NonNull String roleId, String gameextend) {
        // Returns TopGamePay's result unchanged; the amount is passed as a string here, unlike
        // recharge's int.
        return TopGamePay.getInstance().startGPay(activity, amount, gameCurrency, sid, role, productid, roleId, gameextend);
    }

    /**
     * 创建角色
     *
     * @param context  context
     * @param sid      sid
     * @param roleID   roleID
     * @param roleName roleName
     * @param remarks  remarks
     */
    public void createRole(Context context, String sid, String roleID, String roleName, String remarks) {
        // Goes through TopGameReport, unlike setRole, which posts directly and reports through the
        // create-role listener.
        TopGameReport.getInstance().createRole(context, sid, roleID, roleName, remarks);
    }

    /**
     * 选择区服
     *
     * @param context  context
     * @param sid      sid
     * @param callback TopGameChooseZoneCallback
     */
    public void chooseZoneService(Context context, String sid, TopGameChooseZoneCallback callback) {
        // Forwards to TopGameReport, which reports back through the given callback.
        TopGameReport.getInstance().chooseZoneService(context, sid, callback);
    }

    /**
     * 角色登入
     *
     * @param context     Context
     * @param roleBean    TOGameSDKRoleBean
     */
    public void enterGame(Context context, TOGameSDKRoleBean roleBean) {
        // Forwards the role bean to TopGameReport.
        TopGameReport.getInstance().enterGame(context, roleBean);
    }

    /**
     * 角色登入
     *
     * @param context  Context
     * @param sid      游戏服务器id只能是字符
     * @param roleID   role_id 创建游戏角色后的角色id
     * @param roleName 创建的游戏角色名称
     * @param vip      VIP等级
     * @param level    游戏等级
     * @param tili     体力
     * @param money    游戏币数值
     * @param balance  余额
     * @param remarks  备注
     */
    public void enterGame(@NonNull Context context, @NonNull String sid, @NonNull String roleID, @NonNull String roleName, @NonNull String vip, @NonNull String level, @NonNull String tili, @NonNull String money, @NonNull String balance, @NonNull String remarks) {
        // Forwards every field unchanged to TopGameReport.
        TopGameReport.getInstance().enterGame(context, sid, roleID, roleName, vip, level, tili, money, balance, remarks);
    }

    /**
     * 游戏启动
     *
     * @param context     Context
     * @param callback    TopGameGameOpenCallback
     */
    public void gameOpen(Context context, TopGameGameOpenCallback callback) {
        // Forwards to TopGameReport, which reports back through the given callback.
        TopGameReport.getInstance().gameOpen(context, callback);
    }

    // 判斷是否登入
    public boolean isLogin(Context context) {
        // Logged in means a non-empty stored uid; showLoginView instead checks the saved user
        // bean's uid.
        String userId = getInstance().getUserId(context);
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        return true;
    }

    /**
     * 释放支付资源
     */
    public void dispose() {
        // Releases pay resources held by TopGamePay.
        TopGamePay.getInstance().dispose();
    }
}
