/*
 * Reports game events to a remote reporting service by POST and passes each result on to a
 * callback. The events are opening the app, picking a server, creating a role and entering the
 * game. Every request method builds the same three headers: the sign from TOGameSDK, the secret ID
 * that getMetaValue returns, and the advertising ID from AdvertisingIdManager. It then hands the
 * form parameters to TOGameSDKRequestData.requestPost with an anonymous TOGameSDKCommonCallback,
 * which logs the raw body, reports transport errors and treats a response code of 1 as success.
 * gameOpen and chooseZoneService report to the callback passed in, while createRole and enterGame
 * report to callbacks registered on the TOGameSDK singleton.
 */
package com.draratec.na.report;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.draratec.na.adid.AdvertisingIdManager;
import com.draratec.na.bean.TopGameBean;
import com.draratec.na.callback.TopGameChooseZoneCallback;
import com.draratec.na.callback.TopGameGameOpenCallback;
import com.draratec.togame.TOGameSDK;
import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameSDKRoleBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.utils.TOGameSDKLogUtils;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Holds no per-request state in fields; each method builds its own maps and callback, so calls do
 * not depend on one another or on call order.
 */
public class TopGameReport {

    /**
     * Created lazily by getInstance and never reset afterwards.
     */
    private static TopGameReport sInstance;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private TopGameReport() {
    }

    public static TopGameReport getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (TopGameReport.class) {
                if (sInstance == null) {
                    sInstance = new TopGameReport();
                }
            }
        }
        return sInstance;
    }

    //上报打开游戏。
    public void gameOpen(Context context, final TopGameGameOpenCallback callback) {
        // Left empty: the open event carries no body fields and is identified only by its headers.
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        // TextUtils.isEmpty also covers null, so a missing sign or secret ID is sent as an empty
        // header value instead of a null map entry.
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        // The advertising ID is put exactly as returned, without the empty check applied to the
        // two headers above.
        headers.put("phone-adid", AdvertisingIdManager.getInstance().getAdvertisingId());
        // The type token built from TopGameBean is passed so that onResponse receives a
        // TopGameBean rather than raw text.
        TOGameSDKRequestData.requestPost(context, "https://report.example/game/open_app", params, headers, new TOGameSDKCommonCallback<TopGameBean>(TOGameSDKRefUtils.<TopGameBean>type(TopGameBean.class)) {
            @Override
            public void onBody(String body) {
                // Only logs the raw body; success or failure is decided in onResponse.
                TOGameSDKLogUtils.d(body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Appending an empty string turns a null exception message into the text null, so
                // the logger never receives null.
                TOGameSDKLogUtils.e(e.getMessage() + "");
                // The callback may be null; the error is then only logged.
                if (callback != null) {
                    callback.onGameOpenError(e);
                }
            }

            @Override
            public void onResponse(TopGameBean commonBean, int id) {
                // A code of 1 is the only success value; any other code, such as 0, is wrapped
                // with the server message in a TOGameSDKException and reported as an error.
                if (commonBean.getCode() == 1) {
                    if (callback != null) {
                        callback.onGameOpenSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onGameOpenError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg()));
                    }
                }
            }
        });
    }

//    上报所选区服，sid：区服id。
    public void chooseZoneService(Context context, String sid, final TopGameChooseZoneCallback callback) {
        Map<String, String> params = new HashMap<>();
        // sid is the only body field and is put without validation.
        params.put("sid", sid);
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        headers.put("phone-adid", AdvertisingIdManager.getInstance().getAdvertisingId());
        TOGameSDKRequestData.requestPost(context, "https://report.example/game/select_server", params, headers, new TOGameSDKCommonCallback<TopGameBean>(TOGameSDKRefUtils.<TopGameBean>type(TopGameBean.class)) {
            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.d(body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.e(e.getMessage() + "");
                if (callback != null) {
                    callback.onChooseZoneError(e);
                }
            }

            @Override
            public void onResponse(TopGameBean commonBean, int id) {
                // Same rule as gameOpen: only code 1 counts as success.
                if (commonBean.getCode() == 1) {
                    if (callback != null) {
                        callback.onChooseZoneSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onChooseZoneError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg()));
                    }
                }
            }
        });
    }

//    sid：区服id；role_id: 游戏内角色id；role_name：游戏内角色名。
    public void createRole(Context context, String sid, String roleID, String roleName, String remarks) {
        // The result goes to the create-role callback held by TOGameSDK, not to a parameter, so
        // nothing is reported unless one was registered there.
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("role_id", roleID);
        params.put("role_name", roleName);
        params.put("remarks", remarks);
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        headers.put("phone-adid", AdvertisingIdManager.getInstance().getAdvertisingId());
        // The response is parsed as a common wrapper around TOGameSDKRoleBean, and on success its
        // data is passed to the registered callback.
        TOGameSDKRequestData.requestPost(context, "https://report.example/game/create_role", params, headers, new TOGameSDKCommonCallback<TOGameSDKCommonBean<TOGameSDKRoleBean>>(TOGameSDKRefUtils.<TOGameSDKCommonBean<TOGameSDKRoleBean>>type(TOGameSDKCommonBean.class, TOGameSDKRoleBean.class)) {
            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.d(body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.e(e.getMessage() + "");
                // The getter is called again at response time, so the callback in use is whichever
                // one is registered when the response arrives, not when the request was sent.
                if (TOGameSDK.getInstance().getToGameSDKCreateRoleCallback() != null) {
                    TOGameSDK.getInstance().getToGameSDKCreateRoleCallback().onTOGameSDKCreateError(e);
                }
            }

            @Override
            public void onResponse(TOGameSDKCommonBean<TOGameSDKRoleBean> commonBean, int id) {
                if (commonBean.getCode() == 1) {
                    if (TOGameSDK.getInstance().getToGameSDKCreateRoleCallback() != null) {
                        TOGameSDK.getInstance().getToGameSDKCreateRoleCallback().onTOGameSDKCreate(commonBean.getData());
                    }
                } else {
                    if (TOGameSDK.getInstance().getToGameSDKCreateRoleCallback() != null) {
                        TOGameSDK.getInstance().getToGameSDKCreateRoleCallback().onTOGameSDKCreateError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg()));
                    }
                }
            }
        });
    }

//    上传角色状态。
    public void enterGame(Context context, TOGameSDKRoleBean role) {
        // A null role does nothing: no request is sent and no callback fires.
        if (role != null) {
            // Fields are passed by position, and every parameter is a String, so this order must
            // match the overload's parameter order; a swap would still compile.
            enterGame(context, role.getSid(), role.getRole_id(), role.getRole_name(), role.getVip(), role.getLevel(), role.getTili(), role.getMoney(), role.getBalance(), role.getRemarks());
        }
    }

//    sid：区服id；role_id: 游戏内角色id；role_name：游戏内角色名；vip：该角色在游戏内的VIP等级；level：该角色在游戏内的等级；tili：该角色在游戏内的体力; money：该角色在游戏内的金币；balance：该角色在游戏内的余额；remarks：备注。
    public void enterGame(@NonNull Context context, @NonNull String sid, @NonNull String roleID, @NonNull String roleName,
                          @NonNull String vip, @NonNull String level, @NonNull String tili, @NonNull String money, @NonNull String balance, @NonNull String remarks) {
        // sid, role_id and role_name are sent as top-level form fields, while the six role-state
        // values are nested into one JSON string under role_info.
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("role_id", roleID);
        params.put("role_name", roleName);
        Map<String, String> info = new HashMap<>();
        info.put("vip", vip);
        info.put("level", level);
        info.put("tili", tili);
        info.put("money", money);
        info.put("balance", balance);
        info.put("remarks", remarks);
        // Builds an object such as {"vip":"2","level":"30",...}; the key order follows HashMap
        // iteration and is not fixed.
        JSONObject json = new JSONObject(info);
        params.put("role_info", json.toString());
        Map<String, String> headers = new HashMap<>();
        String sign = TOGameSDK.getInstance().getSign();
        String secretID = TOGameSDKUtils.getMetaValue(context, "com.draratec.togame.TOGAMESDKSecretID");
        headers.put("sign", TextUtils.isEmpty(sign) ? "" : sign);
        headers.put("secret-id", TextUtils.isEmpty(secretID) ? "" : secretID);
        headers.put("phone-adid", AdvertisingIdManager.getInstance().getAdvertisingId());
        TOGameSDKRequestData.requestPost(context, "https://report.example/game/game_in", params, headers, new TOGameSDKCommonCallback<TOGameSDKCommonBean<TOGameSDKRoleBean>>(TOGameSDKRefUtils.<TOGameSDKCommonBean<TOGameSDKRoleBean>>type(TOGameSDKCommonBean.class, TOGameSDKRoleBean.class)) {
            @Override
            public void onBody(String body) {
                TOGameSDKLogUtils.d(body);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                TOGameSDKLogUtils.e(e.getMessage() + "");
                // Reports to the enter-game callback registered on TOGameSDK, reading it at the
                // time the response arrives.
                if (TOGameSDK.getInstance().getToGameSDKEnterGameCallback() != null) {
                    TOGameSDK.getInstance().getToGameSDKEnterGameCallback().onTOGameSDKEnterError(e);
                }
            }

            @Override
            public void onResponse(TOGameSDKCommonBean<TOGameSDKRoleBean> commonBean, int id) {
                // As in the other methods, only code 1 is success, and its data goes to
                // onTOGameSDKEnter.
                if (commonBean.getCode() == 1) {
                    if (TOGameSDK.getInstance().getToGameSDKEnterGameCallback() != null) {
                        TOGameSDK.getInstance().getToGameSDKEnterGameCallback().onTOGameSDKEnter(commonBean.getData());
                    }
                } else {
                    if (TOGameSDK.getInstance().getToGameSDKEnterGameCallback() != null) {
                        TOGameSDK.getInstance().getToGameSDKEnterGameCallback().onTOGameSDKEnterError(new TOGameSDKException(commonBean.getCode(), commonBean.getMsg()));
                    }
                }
            }
        });
    }

}
