/*
 * Persists the SDK's login, device, account-history and message state in Android
 * SharedPreferences, spread over several private preference files. Every public method is a static
 * get/update pair that takes a Context, opens its file, stores it in the shared static handle and
 * then reads or writes one key or one group of keys. Writes go through commit, so they reach disk
 * before the method returns. The user file holds the current login and is wiped by clearUserData.
 * The device, area-code, account-history and message files are separate, so they survive that
 * wipe.
 */
package com.draratec.togame.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.draratec.togame.utils.TOGameSDKUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * SDK中操作SP类
 */
public class TOGameSDKSharedPreferences {
    /**
     * Names of the preference files. The user file holds the login fields, the device file holds
     * the UUID and the daily-active timestamp, and the other-info file holds the area code. The
     * account history has its own file. The message file holds the read status, the per-uid
     * timestamps and the protocol flag.
     */
    private static final String TOGAMESDK_SP_USER_NAME = "to_game_sdk_user_sp_name";
    private static final String TOGAMESDK_SP_DEVICE_INFO = "to_game_sdk_device_info";
    private static final String TOGAMESDK_SP_OTHER_INFO = "to_game_sdk_other_info";
    private static final String TOGAMESDK_SP_MSG = "TOGAMESDK_SP_MSG";
    private static final String TOGAMESDK_SP_MSG_STATUS = "togamesdk_sp_msg_status";
    private static final String TOGAMESDK_SP_MSG_STATUS_TS = "togamesdk_sp_msg_status_ts";
    private static final String TOGAMESDK_ACCOUNT_HISTORY = "to_game_sdk_account_history";


    /**
     * Keys inside the user file; together they mirror the fields of TOGameUserBean.
     */
    private static final String UID = "togamesdk_uid";
    private static final String USERNAME = "togamesdk_username";
    private static final String REG_TYPE = "togamesdk_reg_type";
    private static final String GROUP_ID = "togamesdk_group_id";
    private static final String SESSION = "togamesdk_session";
    private static final String USER_STATE = "togamesdk_user_state";
    private static final String TIME = "togamesdk_time";
    private static final String SIGN = "togamesdk_sign";
    private static final String ACCESSTOKEN = "togamesdk_accesstoken";
    /**
     * These two keys live in the device file, not the user file, so clearing user data keeps them.
     */
    private static final String UUID = "togamesdk_device_uuid";
    private static final String ACTIVE = "togamesdk_device_active_show";
    private static final String AREA_CODE = "togamesdk_area_code";
    private static final String ACCOUNT_HISTORY = "togamesdk_account_history";
    private static final String IS_SHOW_PROTOCOL = "togamesdk_show_protocol";

    /**
     * Shared handle that every method reassigns before use, so no method depends on the file a
     * previous call opened.
     */
    private static SharedPreferences sp;

    /**
     * Always opens the user file; the methods for the other files call getSharedPreferences
     * directly with their own names.
     */
    private static SharedPreferences getSp(Context context) {
        sp = context.getSharedPreferences(TOGAMESDK_SP_USER_NAME, Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * 保存用户信息
     *
     * @param context
     * @param userBean
     */
    public static void saveUserInfo(Context context, TOGameUserBean userBean) {
        // Empty or null strings are skipped, so a partial bean keeps the string values saved
        // earlier. The int and long fields are always written and overwrite the stored ones.
        if (context == null)
            return;
        sp = getSp(context);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        if (!TextUtils.isEmpty(userBean.getUid())) {
            editor.putString(UID, userBean.getUid());
        }
        if (!TextUtils.isEmpty(userBean.getUsername())) {
            editor.putString(USERNAME, userBean.getUsername());
        }

        editor.putInt(REG_TYPE, userBean.getReg_type());
        editor.putInt(GROUP_ID, userBean.getGroup_id());
        if (!TextUtils.isEmpty(userBean.getSession())) {
            editor.putString(SESSION, userBean.getSession());
        }
        editor.putInt(USER_STATE, userBean.getUser_state());
        editor.putLong(TIME, userBean.getTime());
        if (!TextUtils.isEmpty(userBean.getSign())) {
            editor.putString(SIGN, userBean.getSign());
        }
        if (!TextUtils.isEmpty(userBean.getAccesstoken())) {
            editor.putString(ACCESSTOKEN, userBean.getAccesstoken());
        }
        // commit writes synchronously; its boolean success result is ignored here and in every
        // other write.
        editor.commit();
    }

    /**
     * 获取对应的用户信息
     *
     * @param context
     * @return
     */
    public static TOGameUserBean getUserInfo(Context context) {
        if (context == null)
            return null;
        sp = getSp(context);
        if (sp == null)
            return null;
        // The getters of a fresh bean supply the defaults, so a missing key falls back to whatever
        // the bean starts with.
        TOGameUserBean userBean = new TOGameUserBean();
        String uid = sp.getString(UID, userBean.getUid());
        // With no stored uid the method returns null rather than a bean with only defaults.
        // Callers can treat null as "no saved user".
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        userBean.setUid(uid);
        userBean.setUsername(sp.getString(USERNAME, userBean.getUsername()));
        userBean.setReg_type(sp.getInt(REG_TYPE, userBean.getReg_type()));
        userBean.setGroup_id(sp.getInt(GROUP_ID, userBean.getGroup_id()));
        userBean.setSession(sp.getString(SESSION, userBean.getSession()));
        userBean.setUser_state(sp.getInt(USER_STATE, userBean.getUser_state()));
        userBean.setTime(sp.getLong(TIME, userBean.getTime()));
        userBean.setSign(sp.getString(SIGN, userBean.getSign()));
        userBean.setAccesstoken(sp.getString(ACCESSTOKEN, userBean.getAccesstoken()));
        return userBean;
    }

    /**
     * 获取uid
     *
     * @param context
     * @return
     */
    public static String getUid(Context context) {
        if (context == null)
            return null;
        sp = getSp(context);
        if (sp == null)
            return null;
        // Null both when the key is absent and when context is null.
        return sp.getString(UID, null);
    }

    /**
     * 更新uid
     *
     * @param context
     * @param uid
     */
    public static void updateUid(Context context, String uid) {
        if (context == null)
            return;
        sp = getSp(context);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        // Unlike saveUserInfo, this writes the value even when it is empty.
        editor.putString(UID, uid);
        editor.commit();
    }

    /**
     * 获取username
     *
     * @param context
     * @return
     */
    public static String getUsername(Context context) {
        if (context == null)
            return null;
        sp = getSp(context);
        if (sp == null)
            return null;
        return sp.getString(USERNAME, null);
    }

    /**
     * 更新username
     *
     * @param context
     * @param userName
     */
    public static void updateUsername(Context context, String userName) {
        if (context == null)
            return;
        sp = getSp(context);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USERNAME, userName);
        editor.commit();
    }

    /**
     * 获取用户状态
     *
     * @param context
     * @return
     */
    public static int getUserState(Context context) {
        if (context == null)
            return 0;
        sp = getSp(context);
        if (sp == null)
            return 0;
        // 0 is returned both when the state was never saved and when context is null.
        return sp.getInt(USER_STATE, 0);
    }

    /**
     * 更新用户状态
     */
    public static void updateUserState(Context context, int userState) {
        if (context == null)
            return;
        sp = getSp(context);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(USER_STATE, userState);
        editor.commit();
    }

    /**
     * 获取用户注册方式
     *
     * @param context
     * @return
     */
    public static int getRegType(Context context) {
        if (context == null)
            return -1;
        sp = getSp(context);
        if (sp == null)
            return -1;
        // -1 means the type was never stored or context is null. saveUserInfo always writes this
        // key, so after any save a real value is present.
        return sp.getInt(REG_TYPE, -1);
    }

    /**
     * 更新用户注册方式
     *
     * @param context
     * @param regType
     */
    public static void updateRegType(Context context, int regType) {
        if (context == null)
            return;
        sp = getSp(context);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(REG_TYPE, regType);
        editor.commit();
    }

    /**
     * 获取组id
     *
     * @param context
     * @return
     */
    public static int getGroupId(Context context) {
        if (context == null)
            return -1;
        sp = getSp(context);
        if (sp == null)
            return -1;
        // Same -1 convention as getRegType.
        return sp.getInt(GROUP_ID, -1);
    }

    /**
     * 更新组id
     *
     * @param context
     * @param groupId
     */
    public static void updateGroupId(Context context, int groupId) {
        if (context == null)
            return;
        sp = getSp(context);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(GROUP_ID, groupId);
        editor.commit();
    }

    /**
     * 获取session
     *
     * @param context
     * @return
     */
    public static String getSession(Context context) {
        if (context == null)
            return null;
        sp = getSp(context);
        if (sp == null)
            return null;
        return sp.getString(SESSION, null);
    }

    /**
     * 更新session
     *
     * @param context
     * @param session
     */
    public static void updateSession(Context context, String session) {
        if (context == null)
            return;
        sp = getSp(context);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SESSION, session);
        editor.commit();
    }

    /**
     * 获取accesstoken
     *
     * @param context
     * @return
     */
    public static String getAccessToken(Context context) {
        if (context == null)
            return null;
        sp = getSp(context);
        if (sp == null)
            return null;
        return sp.getString(ACCESSTOKEN, null);
    }

    /**
     * 更新accesstoken
     *
     * @param context
     * @param accessToken
     */
    public static void updateAccessToken(Context context, String accessToken) {
        if (context == null)
            return;
        sp = getSp(context);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ACCESSTOKEN, accessToken);
        editor.commit();
    }

    /**
     * 获取时间戳
     *
     * @param context
     * @return
     */
    public static long getTime(Context context) {
        if (context == null)
            return 0l;
        sp = getSp(context);
        if (sp == null)
            return 0l;
        // 0 is returned when no time was stored.
        return sp.getLong(TIME, 0l);
    }

    /**
     * 更新时间戳
     *
     * @param context
     * @param time
     */
    public static void updateTime(Context context, long time) {
        if (context == null)
            return;
        sp = getSp(context);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(TIME, time);
        editor.commit();
    }

    /**
     * 获取sign
     *
     * @param context
     * @return
     */
    public static String getSign(Context context) {
        if (context == null)
            return null;
        sp = getSp(context);
        if (sp == null)
            return null;
        return sp.getString(SIGN, null);
    }

    /**
     * 更新sign
     *
     * @param context
     * @param sign
     */
    public static void updateSign(Context context, String sign) {
        if (context == null)
            return;
        sp = getSp(context);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SIGN, sign);
        editor.commit();
    }


    /**
     * 清除用户信息
     */
    public static void clearUserData(Context context) {
        if (context == null)
            return;
        sp = getSp(context);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key of the user file only. The UUID, active time, area code, account
        // history and message data are in other files and stay.
        editor.clear();
        editor.commit();
    }

    /**
     * 获取UUID
     *
     * @param context
     * @return
     */
    public static String getUUID(Context context) {
        if (context == null)
            return null;
        // Uses the device file, so the UUID outlives clearUserData.
        sp = context.getSharedPreferences(TOGAMESDK_SP_DEVICE_INFO, Context.MODE_PRIVATE);
        if (sp == null)
            return null;
        String uuid = sp.getString(UUID, null);
        // Generated on the first call and persisted, so later calls return the same value until
        // the app's data is removed.
        if (TextUtils.isEmpty(uuid)) {
            uuid = TOGameSDKUtils.getDeviceUUID(context);
            sp.edit().putString(UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * 判断激活是否是今天
     *
     * @param context
     * @return true 今天没有激活；false 今天已经激活。
     */
    public static boolean showToday(Context context) {
        if (context == null)
            return true;
        sp = context.getSharedPreferences(TOGAMESDK_SP_DEVICE_INFO, Context.MODE_PRIVATE);
        if (sp == null)
            return true;
        // 0 means no activation time was ever recorded.
        long tm = sp.getLong(ACTIVE, 0l);
        // Returns true when nothing is stored or when the stored time is not today according to
        // TOGameSDKUtils.isToday. For example, a value recorded on an earlier day gives true, and
        // one recorded today gives false.
        if (tm == 0) {
            return true;
        } else if (!TOGameSDKUtils.isToday(tm)) {
            return true;
        }
        return false;
    }

    /**
     * 更新激活时间
     *
     * @param context
     * @param tm
     */
    public static void updateShowToday(Context context, long tm) {
        if (context == null)
            return;
        sp = context.getSharedPreferences(TOGAMESDK_SP_DEVICE_INFO, Context.MODE_PRIVATE);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        // The caller chooses the timestamp; it must be in the form TOGameSDKUtils.isToday expects,
        // or showToday will misjudge it.
        editor.putLong(ACTIVE, tm);
        editor.commit();
    }


    /**
     * 获取区域码信息
     */
    public static String getAreaCode(Context context) {
        if (context == null)
            return null;
        sp = context.getSharedPreferences(TOGAMESDK_SP_OTHER_INFO, Context.MODE_PRIVATE);
        if (sp == null)
            return null;
        // The area code is stored as the raw string given to updateAreaCode and is not parsed
        // here.
        return sp.getString(AREA_CODE, null);
    }

    /**
     * 更新保存区域代码的sp文件
     *
     * @param context
     * @param areaCodeJsonStr
     */
    public static void updateAreaCode(Context context, String areaCodeJsonStr) {
        if (context == null)
            return;
        sp = context.getSharedPreferences(TOGAMESDK_SP_OTHER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Overwrites the whole stored string each time.
        editor.putString(AREA_CODE, areaCodeJsonStr);
        editor.commit();
    }

    /**
     * 获取账号历史
     *
     * @param context
     * @return
     */
    public static ArrayList<TOGameUserBean> getAccountHistory(Context context) {
        if (context == null)
            return null;
        sp = context.getSharedPreferences(TOGAMESDK_ACCOUNT_HISTORY, Context.MODE_PRIVATE);
        if (sp == null)
            return null;
        String accountHistoryJson = sp.getString(ACCOUNT_HISTORY, null);
        // A missing or empty value returns null, not an empty list, so callers must check for
        // null.
        if (!TextUtils.isEmpty(accountHistoryJson)) {
            Gson gson = new Gson();
            // The element type is passed inside the Type so Gson builds TOGameUserBean objects;
            // with a bare ArrayList.class Gson would produce generic maps instead.
            ArrayList<TOGameUserBean> list = gson.fromJson(accountHistoryJson,
                    TOGameSDKRefUtils
                            .type(ArrayList.class, TOGameUserBean.class));
            return list;
        }
        return null;
    }

    /**
     * 更新账号历史
     *
     * @param context
     * @param list
     */
    public static void updateAccountHistory(Context context, ArrayList<TOGameUserBean> list) {
        if (list == null || context == null)
            return;

        // Duplicates are removed before saving. The result is a new list, so the caller's list is
        // left unchanged.
        list = getArrayList(list);
        sp = context.getSharedPreferences(TOGAMESDK_ACCOUNT_HISTORY, Context.MODE_PRIVATE);
        if (sp == null)
            return;
        Gson gson = new Gson();
        // The whole list is serialised and replaces the previous history; there is no size limit.
        sp.edit().putString(ACCOUNT_HISTORY, gson
                .toJson(list)).commit();
    }

    /**
     * 去重
     *
     * @param list
     * @return
     */
    public static ArrayList getArrayList(ArrayList<TOGameUserBean> list) {
        // Keeps the first occurrence of each element and preserves order: [A, B, A] becomes [A,
        // B]. contains relies on TOGameUserBean.equals, so elements count as duplicates only as
        // far as that equals treats them as equal. The check is quadratic in the list length.
        ArrayList<TOGameUserBean> newList = new ArrayList<TOGameUserBean>();
        Iterator<TOGameUserBean> it = list.iterator();
        while (it.hasNext()) {
            TOGameUserBean obj = it.next();
            if (!newList.contains(obj)) {
                newList.add(obj);
            }
        }
        return newList;
    }

    /**
     * 保存读取消息状态
     *
     * @param context
     * @param status
     */
    public static void saveMsgStatus(Context context, int status) {
        if (context == null)
            return;
        sp = context.getSharedPreferences(TOGAMESDK_SP_MSG, Context.MODE_PRIVATE);
        if (sp == null)
            return;
        // A single status for the whole device, not one per uid.
        sp.edit().putInt(TOGAMESDK_SP_MSG_STATUS, status).commit();
    }

    /**
     * 获取已读消息状态
     *
     * @param context
     * @return
     */
    public static int getMsgStatus(Context context) {
        if (context == null)
            return 0;
        sp = context.getSharedPreferences(TOGAMESDK_SP_MSG, Context.MODE_PRIVATE);
        if (sp == null)
            return 0;
        return sp.getInt(TOGAMESDK_SP_MSG_STATUS, 0);
    }

    /**
     * 保存已读消息最新时间
     *
     * @param context
     * @param timeStamp
     */
    public static void saveMsgStatusTs(Context context, long timeStamp) {
        if (context == null)
            return;
        // The timestamp is keyed by the current uid, so each account keeps its own value. Without
        // a stored uid nothing is saved.
        String uid = getUid(context);
        if (TextUtils.isEmpty(uid))
            return;
        sp = context.getSharedPreferences(TOGAMESDK_SP_MSG, Context.MODE_PRIVATE);
        if (sp == null)
            return;
        // The uid string itself is the key, in the same file as the status and protocol keys.
        sp.edit().putLong(uid, timeStamp).commit();
    }

    /**
     * 获取某个用户已读消息最新时间
     *
     * @param context
     * @return
     */
    public static long getMsgStatusTs(Context context) {
        // Every fallback is the current time in whole seconds, for example 1,700,000,000,123 ms
        // becomes 1,700,000,000. An account with no saved value is therefore treated as having
        // read everything up to now.
        if (context == null)
            return System.currentTimeMillis() / 1000;
        String uid = getUid(context);
        if (TextUtils.isEmpty(uid))
            return System.currentTimeMillis() / 1000;
        sp = context.getSharedPreferences(TOGAMESDK_SP_MSG, Context.MODE_PRIVATE);
        if (sp == null)
            return System.currentTimeMillis() / 1000;
        return sp.getLong(uid, System.currentTimeMillis() / 1000);
    }

    /**
     * 保存是否显示个人信息协议
     *
     * @param context
     * @param isShowProtocol
     */
    public static void saveIsShowProtocol(Context context, boolean isShowProtocol) {
        if (context == null)
            return;
        // Stored in the message file, not the user file, so clearUserData does not reset it.
        sp = context.getSharedPreferences(TOGAMESDK_SP_MSG, Context.MODE_PRIVATE);
        if (sp == null)
            return;
        sp.edit().putBoolean(IS_SHOW_PROTOCOL, isShowProtocol).commit();
    }

    /**
     * 获取是否显示个人信息保护协议
     *
     * @param context
     * @return
     */
    public static boolean getIsShowProtocol(Context context) {
        if (context == null)
            return false;
        sp = context.getSharedPreferences(TOGAMESDK_SP_MSG, Context.MODE_PRIVATE);
        if (sp == null)
            return false;
        // Defaults to false when the flag was never saved or context is null.
        return sp.getBoolean(IS_SHOW_PROTOCOL, false);
    }

}
