/*
 * Entry point that game code reaches through a lazily created singleton. Each method forwards to
 * the login manager obtained for the given activity, so logout and the Google and Facebook binding
 * flows all share that manager's state.
 */
package com.draratec.na;

import android.app.Activity;

import com.draratec.na.login.TopGameLoginManager;

/**
 * TopGame SDK的入口类
 */
public class TopGameNA {

    private TopGameNA() {
    }

    private static TopGameNA sInstance;

    public static TopGameNA getInstance() {
        // The second null check inside the lock stops two threads that race past the first check
        // from each building an instance.
        if (null == sInstance) {
            synchronized (TopGameNA.class) {
                if (null == sInstance) {
                    sInstance = new TopGameNA();
                }
            }
        }
        return sInstance;
    }

    /**
     * 登出接口
     */
    public void logout(Activity activity) {
        TopGameLoginManager.getInstance(activity).logout();
    }

    /**
     * 开始google账号的绑定
     */
    public void startBindGoogle(Activity activity) {
        TopGameLoginManager.getInstance(activity).startGoogleBind();
    }

    /**
     * 开始facebook账号的绑定
     */
    public void startBindFaceBook(Activity activity) {
        TopGameLoginManager.getInstance(activity).startFaceBookBind();
    }


}
