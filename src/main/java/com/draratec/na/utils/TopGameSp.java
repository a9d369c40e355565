/*
 * Stores the current role and the cached advertising ID in private SharedPreferences, and passes
 * user info through to TOGameSDKSharedPreferences. Roles are kept in role_file and ad info in
 * adid_file. Each save overwrites the previous record with a synchronous commit. Each read
 * rebuilds a bean only when its key field (rid or adid) is non-empty, and returns null otherwise.
 */
package com.draratec.na.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draratec.na.adid.AdvertisingIdClient;
import com.draratec.togame.bean.TOGameSDKRoleBean;
import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;

public class TopGameSp {

    /**
     * Only one role is kept; saving replaces all ten fields of the previous role.
     */
    public static void saveRole(Context context, TOGameSDKRoleBean role) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("role_file", Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    // role_id is stored under rid and role_name under rname; getRole must read the
                    // same keys.
                    editor.putString("balance", role.getBalance());
                    editor.putString("level", role.getLevel());
                    editor.putString("money", role.getMoney());
                    editor.putString("remarks", role.getRemarks());
                    editor.putString("rid", role.getRole_id());
                    editor.putString("rname", role.getRole_name());
                    editor.putString("sid", role.getSid());
                    editor.putString("tili", role.getTili());
                    editor.putString("uid", role.getUid());
                    editor.putString("vip", role.getVip());
                    // commit writes synchronously on the calling thread, and its boolean result is
                    // ignored.
                    editor.commit();
                }
            }
        }
    }

    public static TOGameSDKRoleBean getRole(Context context) {
        // Stays null when context is null or when no role with a non-empty rid has been saved.
        TOGameSDKRoleBean roleBean = null;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("role_file", Context.MODE_PRIVATE);
            if (preferences != null) {
                String roleID = preferences.getString("rid", "");
                // rid doubles as the presence marker, so a role saved with an empty role id reads
                // back as null.
                if (!TextUtils.isEmpty(roleID)) {
                    roleBean = new TOGameSDKRoleBean();
                    // Fields that are missing come back as empty strings, not null.
                    roleBean.setBalance(preferences.getString("balance", ""));
                    roleBean.setLevel(preferences.getString("level", ""));
                    roleBean.setMoney(preferences.getString("money", ""));
                    roleBean.setRemarks(preferences.getString("remarks", ""));
                    roleBean.setRole_id(roleID);
                    roleBean.setRole_name(preferences.getString("rname", ""));
                    roleBean.setSid(preferences.getString("sid", ""));
                    roleBean.setTili(preferences.getString("tili", ""));
                    roleBean.setUid(preferences.getString("uid", ""));
                    roleBean.setVip(preferences.getString("vip", ""));
                }
            }
        }
        return roleBean;
    }

    public static void saveUserInfo(Context context, TOGameUserBean userBean) {
        // Delegates entirely; user info is not stored in either of this class's files.
        TOGameSDKSharedPreferences.saveUserInfo(context, userBean);
    }

    public static TOGameUserBean getUserInfo(Context context) {
        return TOGameSDKSharedPreferences.getUserInfo(context);
    }

    public static AdvertisingIdClient.AdInfo getAdInfo(Context context) {
        AdvertisingIdClient.AdInfo result = null;
        SharedPreferences preferences = context.getSharedPreferences("adid_file", Context.MODE_PRIVATE);
        String adId = preferences.getString("adid", "");
        // An empty stored adid counts as nothing cached, so null is returned.
        if (!TextUtils.isEmpty(adId)) {
            // Defaults to false only when an adid is stored but the flag is missing.
            boolean trackEnabled = preferences.getBoolean("trackEnabled", false);
            result = new AdvertisingIdClient.AdInfo(adId, trackEnabled);
        }
        return result;
    }

    public static void saveAdInfo(Context context, AdvertisingIdClient.AdInfo adInfo) {
        if (context != null && adInfo != null) {
            SharedPreferences preferences = context.getSharedPreferences("adid_file", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("adid", adInfo.getId());
            // Stores isLimitAdTrackingEnabled under trackEnabled, and getAdInfo passes it back as
            // the second AdInfo constructor argument.
            editor.putBoolean("trackEnabled", adInfo.isLimitAdTrackingEnabled());
            editor.commit();
        }
    }

}
